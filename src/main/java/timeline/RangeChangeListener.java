package timeline;

/** Hears the position of a playing video against the editor's timeline (its trim slider). */
public interface RangeChangeListener {
    void onPlaybackProgress(long positionMs, int durationMs, boolean finished);
}

package app.telbelor.edit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.LongSparseArray;

import app.audio.transcode.BackgroundTask;
import app.util.CrashReporter;

/**
 * Kind 0, posted once the editor's timeline is laid out: reads one frame of the video for each
 * square tile of the filmstrip, on a thread of its own, and hands them to the TileView (kind 26).
 */
public final class TimelinePost implements Runnable {
    public final AudioEditor editor;
    public final int kind;

    public TimelinePost(AudioEditor editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            new Thread(new TimelinePost(editor, 1)).start();
            return;
        }
        try {
            int height = Math.max(1, editor.timelineView.getHeight());
            int tiles = Math.max(1, editor.timelineView.getWidth() / height);
            LongSparseArray frames = new LongSparseArray();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(editor.path);
                for (int i = 0; i < tiles; i++) {
                    long timeUs = (long) editor.durationMs * 1000L * i / tiles;
                    Bitmap frame = retriever.getFrameAtTime(timeUs);
                    if (frame != null) frames.put(timeUs, frame);
                }
            } finally {
                retriever.release();
            }
            editor.activity.runOnUiThread(new BackgroundTask(editor.timelineView, frames, 26));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

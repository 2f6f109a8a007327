/*
 * Declares playback stop, start, and seekTo with a float position.
 */
package app.telbelor.edit;

public interface PlaybackControl {
    void stop();
    void start();
    void seekTo(float position);
}

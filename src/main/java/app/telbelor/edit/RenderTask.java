package app.telbelor.edit;

import app.call.ActionDispatcher;
import app.telbelor.editor.EditListener;

/**
 * Hears an edit or transcode job of the video engine for the dispatcher that started it, and
 * hands each step on to the dispatcher's PlaybackControl: seekTo with the progress, start when
 * the output is written, stop when the job failed.
 */
public final class RenderTask implements EditListener {
    public final ActionDispatcher dispatcher;

    public RenderTask(ActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onProgress(float progress) {
        ((PlaybackControl) dispatcher.data).seekTo(progress);
    }

    @Override
    public void onComplete() {
        ((PlaybackControl) dispatcher.data).start();
    }

    @Override
    public void onFailure() {
        ((PlaybackControl) dispatcher.data).stop();
    }
}

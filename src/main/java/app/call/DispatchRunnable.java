package app.call;

import app.telbelor.transcode.VideoTranscoder;

/** Runs a job on the executor it is handed to; kind 5 is a video transcode. */
public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DispatchRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            ((VideoTranscoder) target).transcode();
        }
    }
}

package app.audio.transcode;

import java.io.File;

/** Who hears of one transcode: its progress (0 to 1), the finished file, or its failure. */
public abstract class TranscodeListener {
    /** Told the progress; encoding covers 0 to 0.5. */
    public interface Progress {
        void onProgress(float progress);
    }

    public Progress progressCallback;

    public abstract void onFinished(File outputFile);

    public abstract void onFailed();
}

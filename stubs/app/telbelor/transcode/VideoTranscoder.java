// Stand-in for the video transcoder (video encoding is a device here, not rebuilt): the output is
// the input video, unchanged; bitrate, range and size are kept but not applied.
package app.telbelor.transcode;

import android.util.Size;

import app.telbelor.editor.EditListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;

public final class VideoTranscoder {
    public final String inputPath;
    public final String outputPath;
    public EditListener listener;
    public int bitrate;
    public int startTime;
    public int endTime;
    public Size outputSize;
    public Object runningTask;
    public ExecutorService executor;

    public VideoTranscoder(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    /** Runs on the caller's thread, telling the listener as it goes. */
    public void transcode() {
        runningTask = Thread.currentThread();
        try {
            Files.copy(new File(inputPath).toPath(), new File(outputPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            listener.onProgress(1f);
        } catch (Exception e) {
            runningTask = null;
            listener.onFailure();
            return;
        }
        runningTask = null;
        listener.onComplete();
    }
}

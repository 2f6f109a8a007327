/*
 * Drives one edit export. startProcessing configures a MediaFrameComposer from this runner's
 * surface, bitmaps and task, opens a cancelable progress dialog sized to the expected steps, and
 * submits the work to the executor. The composer's exportVideo calls back into completeTask, which
 * compresses the result, passes the task to the result callback, shuts the executor down and posts
 * a UI-thread follow-up. cancelTask stops the executor and the dialog from outside. Most failures
 * are reported through CrashReporter rather than thrown.
 */
package app.mediaedit;

import app.audio.transcode.BackgroundTask;
import app.base2.TaskProgressDialog;
import app.base2.TaskProgressModel;
import app.broadcast2.FrameRegion;
import app.call.CacheFileManager;
import app.call.UiTaskRunnable;
import app.ui.PhotoCompressor;
import app.telbelor.edit.AudioEditor;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util2.IntArrays;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.MediaEditListener;
import com.mobile.eris.activity.TelbeLorEditActivity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;

// Runs long edit operations on a background executor
public final class MediaTaskRunner {

    public TelbeLorEditActivity activity;
    /**
     * Shut down by completeTask and cancelTask, after which it accepts no new submissions.
     */
    public ExecutorService executor;
    /**
     * Set by startProcessing; exportVideo adds progress to it and stores the request id on its
     * model.
     */
    public TaskProgressDialog progressTask;
    public Bitmap background;
    public Bitmap overlay;
    public ViewGroup container;
    public float scale;
    /**
     * Set by startProcessing and called by completeTask.
     */
    public MediaEditListener resultCallback;
    public ProcessTask task;

    /**
     * Both steps share one try block, so a failing shutdown skips the dialog cancel.
     */
    public static void cancelTask(MediaTaskRunner self) {
        try {
            self.executor.shutdown();
            self.progressTask.cancel();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Compresses into a fixed cache file, which is created if absent. With forceWrite, the bitmap
     * loaded from sourceFile is first written to targetFile and that file is compressed; otherwise
     * sourceFile itself is compressed. resultFile is set only when the compressor returns an
     * existing file, so on failure it keeps its old value.
     */
    public final void compressPhoto(ProcessTask task, boolean forceWrite) {
        try {
            File compressedOut = CacheFileManager.getCacheFile("telbelor_compressed_photo");
            if (!compressedOut.exists()) compressedOut.createNewFile();

            File input = task.sourceFile;
            if (forceWrite) {
                input = task.targetFile;
                Bitmap bitmap = CacheFileManager.loadBitmap(activity, task.sourceFile);
                ImageLoader.getInstance().writeBitmapToFile(bitmap, input);
            }

            PhotoCompressor compressor = new PhotoCompressor(input, compressedOut);
            File result = compressor.compressToFile();
            if (result != null && result.exists()) {
                task.resultFile = result;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void startProcessing(MediaEditListener completionCallback) {
        resultCallback = completionCallback;

        // The composer shares references to this runner's container and bitmaps, and takes the
        // container's current size, which is 0 before layout.
        MediaFrameComposer composer = new MediaFrameComposer();
        composer.frameMap = new TreeMap<Integer, List<FrameRegion>>();
        composer.frameLists = new ArrayList<List<FrameRegion>>();
        TelbeLorEditActivity act = activity;
        ProcessTask t = task;
        composer.task = t;

        ViewGroup surface = container;
        composer.container = surface;

        Bitmap bg = background;
        composer.background = bg;

        File merged = CacheFileManager.getCacheFile("telbelor_merged_video");
        composer.mergedVideoFile = merged;
        composer.overlay = overlay;
        composer.width = surface.getWidth();
        composer.height = surface.getHeight();
        composer.bitmapConfig = Bitmap.Config.ARGB_8888;

        // Progress maximum: video types start at 10, or 20 when trimmed, then add 10 each for
        // background music, muted sound, and any background or child views. durationMs must be
        // non-null here because it is unboxed. Example: a trimmed clip with music, sound on and
        // one sticker gives 20+10+10=40.
        int totalSteps;
        if (IntArrays.matches(7, t.mediaType)
                || IntArrays.matches(3, t.mediaType)) {
            AudioEditor videoPlayer = act.videoPlayer;
            totalSteps = 10;
            if (videoPlayer.rangeLeft > 0
                    || videoPlayer.rangeRight < t.durationMs.intValue()) {
                totalSteps = 20;
            }
            if (videoPlayer.audioFile != null) {
                totalSteps += 10;
            }
            if (!videoPlayer.soundOn) {
                totalSteps += 10;
            }
            if ((bg != null && bg.getWidth() > 0 && bg.getHeight() > 0)
                    || surface.getChildCount() > 0) {
                totalSteps += 10;
            }
        } else {
            totalSteps = 10;
        }

        TaskProgressModel model = TaskProgressDialog.newModel(act);
        model.title = AppUtils.getString(R.string.media_task_progress_media_title);
        model.cancelButtonVisible = true;
        model.maxValue = totalSteps;
        TaskProgressDialog dialog = model.owner;
        dialog.show(false);
        progressTask = dialog;

        // Focused text fields lose focus and focusability before the job is submitted.
        for (int i = 0; i < surface.getChildCount(); i++) {
            View child = surface.getChildAt(i);
            if (child instanceof AppCompatEditText) {
                AppCompatEditText editText = (AppCompatEditText) child;
                if (editText.hasFocus()) {
                    child.setFocusable(false);
                    editText.clearFocus();
                }
            }
        }
        // exportVideo later expects its callback owner to be a BackgroundTask carrying the
        // composer and this runner.
        executor.submit(new BackgroundTask(this, composer, 22));
    }

    public final void completeTask(ProcessTask task) {
        try {
            // For media types 3 and 7, compressPhoto first writes the source's bitmap to
            // targetFile; other types compress sourceFile as it is.
            boolean needsCompression = IntArrays.matches(3, task.mediaType)
                    || IntArrays.matches(7, task.mediaType);
            compressPhoto(task, needsCompression);
            resultCallback.openStoryEditor(task);
            // Runs only after the callback; an exception in any step is reported and the remaining
            // steps are skipped.
            executor.shutdown();
            activity.runOnUiThread(new UiTaskRunnable(this, 14));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

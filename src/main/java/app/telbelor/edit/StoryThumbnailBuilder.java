/*
 * Re-encodes a video into a cache file with a moving watermark while a cancellable progress dialog
 * is shown. processVideo reads the size and duration from metadata, deletes any earlier output,
 * and passes the file to ActionDispatcher. createFilmstrip draws a single watermark bitmap, made
 * of the icon and app name, into the FrameLimiter's output list. It returns time ranges that each
 * pair that limiter with a placement rectangle. The filter's returned start time is stored on the
 * dialog model before the dialog task runs on the UI thread.
 */
package app.telbelor.edit;

import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.base2.TaskProgressDialog;
import app.base2.TaskProgressModel;
import app.broadcast2.FrameLimiter;
import app.broadcast2.FrameRange;
import app.call.ActionDispatcher;
import app.call.BroadcastOverlay;
import app.call.CacheFileManager;
import app.call.UiTaskRunnable;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.PurchaseCallback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;

public final class StoryThumbnailBuilder {
    /**
     * Reset to 0 at the start of each processVideo call.
     */
    public float progress = 0;

    public static ArrayList<FrameRange> createFilmstrip(BaseActivity activity, int width, int height,
                                                        long durationMS) {
        FrameLimiter frameLimiter = new FrameLimiter(1);
        // Every size derives from the width. For width 720: sizeX 240, sizeY 120, paddingPX 60 and
        // shadowPX 15.
        final int sizeX = width / 3;
        final int sizeY = sizeX / 2;
        final int paddingPX = sizeY / 2;
        final int shadowPX = paddingPX / 4;
        ArrayList<Bitmap> frames = new ArrayList<>();
        frameLimiter.setOutput(frames);

        // Watermark patch: app icon with the app name below it.
        Bitmap bitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
        frames.add(bitmap);
        Paint patchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas patchCanvas = new Canvas(bitmap);
        patchCanvas.drawColor(Color.TRANSPARENT);
        patchCanvas.save();

        String appName = ((MainActivity)CallbackTask.getInstance().payload).getPackageName();
        Bitmap appIcon = BitmapFactory.decodeResource(activity.getResources(),
                "com.mobile.android.eris".equals(appName) ? R.mipmap.ic_launcher_eris: R.mipmap.ic_launcher_erra);
        appIcon = ImageLoader.getInstance().resizeBitmap(appIcon, paddingPX, paddingPX, true);
        String app = AppUtils.getString(activity, R.string.app_name);

        patchPaint.setTextSize(48);
        Rect textBounds = new Rect();
        patchPaint.getTextBounds(app, 0, app.length(), textBounds);
        // Measured at 48 and then scaled linearly so the name spans 70% of paddingPX. For example,
        // 300px at 48 with paddingPX 60 gives 0.7*60*48/300 = 6.72.
        patchPaint.setTextSize((0.7f * paddingPX * 48) / (float) textBounds.width());
        patchPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        patchPaint.setColor(Color.WHITE);
        patchPaint.setAlpha(200);
        patchCanvas.drawBitmap(appIcon, 0, 0, patchPaint);
        patchPaint.setAlpha(220);
        // The icon is a paddingPX square at the origin, and the baseline sits at 1.4*paddingPX, so
        // the name is drawn below it. With paddingPX 60, the baseline is at y 84.
        patchCanvas.drawText(app, paddingPX * 0.1f, paddingPX * 1.4f, patchPaint);

        patchCanvas.restore();

        // Each 8000-unit segment moves the watermark to the next of four positions.
        ArrayList<FrameRange> frameRanges = new ArrayList<>();
        int part = 0;
        // The cap permits at most two ranges. For 12000 the ranges are 0-8000 and 8000-12000; past
        // 16000 no range covers the video.
        long maxDuration = durationMS > 16000 ? 16000 : durationMS;
        for (long i = 0; i < maxDuration; i+= 8000) {
            Rect rect = new Rect();
            // For 720x1280, position 0 is left 15, right 225, top 640+60 = 700 and bottom 820.
            if (part == 0) {
                rect.left = shadowPX;
                rect.right = sizeX - shadowPX;
                rect.top = height / 2 + paddingPX;
                rect.bottom = rect.top + sizeY;
            } else if (part == 1) {
                // For 720x1280, position 1 is left 645, right 720, top 1024+60 = 1084 and bottom
                // 1204.
                rect.left = width - paddingPX - shadowPX;
                rect.right = width;
                rect.top = (int) Math.round(height * 0.8) + paddingPX;
                rect.bottom = rect.top + sizeY;
            } else if (part == 2) {
                rect.left = width - paddingPX - shadowPX;
                rect.right = width;
                rect.top = shadowPX;
                rect.bottom = sizeY - shadowPX;
            } else if (part == 3) {
                rect.left = shadowPX;
                rect.right = paddingPX - shadowPX;
                rect.top = shadowPX;
                rect.bottom = sizeY - shadowPX;
            }

            long to = i + 8000;
            // Only the last range is shortened to the cap.
            if (to > maxDuration) to = maxDuration;
            FrameRange frameRange = new FrameRange();
            frameRange.frameLimiter = frameLimiter;
            frameRange.rect = rect;
            frameRange.from = i;
            frameRange.to = to;
            frameRanges.add(frameRange);

            // Positions cycle through 0 to 3.
            if (++part > 3) part = 0;
        }

        return frameRanges;
    }

    public final void processVideo(File file, AsyncCallback callback) {
        try {
            File outFile = CacheFileManager.getCacheFile("story_sharing");
            // Any earlier output is removed before the new file is written.
            if (outFile.exists()) outFile.delete();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int width;
            int height;
            long durationMS;
            try {
                retriever.setDataSource(file.getAbsolutePath());

                String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Missing width or height defaults to 720x1280. A non-numeric value throws and is
                // reported by the outer catch.
                width = widthString != null ? Integer.valueOf(widthString) : 720;
                height = heightString != null ? Integer.valueOf(heightString) : 1280;
                String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Metadata duration is in milliseconds. For example, 12000 stays 12000.
                // A missing or zero duration becomes 10000.
                durationMS = durationString != null ? Long.valueOf(durationString) : 0;
                if (durationMS <= 0) durationMS = 10000;
            } finally {
                // Released even when setDataSource or parsing throws.
                retriever.release();
            }

            BaseActivity activity = ActivityStack.getTopActivity();
            TaskProgressModel progressModel = TaskProgressDialog.newModel(activity);
            progressModel.title = AppUtils.getString(R.string.media_task_progress_media_title);
            progressModel.cancelButtonVisible = true;
            progressModel.maxValue = 1;
            TaskProgressDialog progressDialog = progressModel.owner;
            progress = 0;

            ActionDispatcher mediaHelper = new ActionDispatcher(activity,
                    new BroadcastOverlay(this, activity, progressDialog, callback, outFile));
            long startTime = mediaHelper.applyVideoFilter(file, outFile,
                    createFilmstrip(activity, width, height, durationMS), durationMS);
            progressDialog.model.startTime = startTime;
            progressDialog.cancelListener = new PurchaseCallback(20);
            // runOnUiThread runs the task at once if already on the UI thread; otherwise it posts
            // it.
            activity.runOnUiThread(new UiTaskRunnable(progressDialog, 16));

        } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }


}

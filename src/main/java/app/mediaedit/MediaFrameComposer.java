/*
 * Turns the edit surface into export material. It builds a static layer from the overlay, the
 * background and the non-GIF child views, plus a numbered sequence of per-frame region lists that
 * place each GIF's current frame. composeFrames steps all measured GIF children on a shared clock,
 * caches scaled and rotated frames in view tags, and fills frameMap and then frameLists in index
 * order. exportVideo reads those lists through the owning background task, wraps them in a
 * FrameLimiter and hands them, with trim and audio settings, to the video editor; saveImage
 * instead flattens one still to a 720x1280 PNG. GIF frames only reach the video if composeFrames
 * ran first, and GIF playback is stopped during composition and restarted afterward.
 */
package app.mediaedit;

import app.audio.transcode.BackgroundTask;
import app.broadcast2.FrameLimiter;
import app.broadcast2.FrameRegion;
import app.base2.TaskProgressDialog;
import app.call.ActionDispatcher;
import app.call.CacheFileManager;
import app.callback.ExportCallback;
import app.telbelor.edit.AudioEditor;
import app.telbelor.edit.VideoEdits;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.PurchaseCallback;
import app.util2.IntArrays;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.TelbeLorEditActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

// Composes overlay + GIF frames into per-frame region lists for FrameLimiter video export
public final class MediaFrameComposer {

    /**
     * Optional full-size image drawn at the origin; it is skipped when null or zero-sized.
     */
    public Bitmap background;
    /**
     * Surface whose direct children are scanned; each GifImageView child must hold a GifDrawable,
     * because every loop casts to it.
     */
    public ViewGroup container;
    /**
     * Parent job; exportVideo copies its duration into the new video task.
     */
    public ProcessTask task;
    public int width;
    public int height;
    /**
     * When null, exportVideo returns at once; its owner must be a BackgroundTask whose argument is
     * a composer and whose target is a MediaTaskRunner.
     */
    public ExportCallback callback;
    /**
     * Receives the PNG from saveImage and is set as the new video task's target file.
     */
    public File mergedVideoFile;
    public Bitmap overlay;
    public Bitmap.Config bitmapConfig;
    /**
     * Region lists keyed by output frame index, filled from 0 upward so the keys stay contiguous.
     */
    public TreeMap<Integer, List<FrameRegion>> frameMap;
    /**
     * The same lists in frame order, in the form exportVideo feeds into a FrameLimiter.
     */
    public ArrayList<List<FrameRegion>> frameLists;
    public File sourceFile;

    /**
     * Rebuilds frameMap and frameLists from scratch. includeToneMapped adds a full-size static
     * snapshot, drawn with the overlay when includeOverlay is set, as the first region of every
     * frame. forceSingleFrame fixes the time step at 33.333332 instead of the fastest GIF's frame
     * interval.
     */
    public final void composeFrames(boolean includeOverlay, boolean includeToneMapped,
                               boolean forceSingleFrame) {
        TreeMap<Integer, List<FrameRegion>> cache = frameMap;
        cache.clear();
        frameLists.clear();

        // Per-view state lives in view tags: chat_giphy_grid_item counts advances, chat_giphy_gif
        // holds the current GIF frame, gift_person_img caches regions by frame, and
        // telbelor_edit_overlay_layout marks a finished loop. Clearing them makes each call start
        // from frame 0.
        ViewGroup surface = container;
        for (int i = 0; i < surface.getChildCount(); i++) {
            View child = surface.getChildAt(i);
            if (!(child instanceof GifImageView)) continue;
            GifImageView gifView = (GifImageView) child;
            gifView.setTag(R.id.chat_giphy_grid_item, null);
            gifView.setTag(R.id.chat_giphy_gif, null);
            gifView.setTag(R.id.gift_person_img, null);
            gifView.setTag(R.id.telbelor_edit_overlay_layout, null);
        }
        // Stops every GIF drawable; the matching start call comes at the end of the method.
        toggleGifs(true);

        Matrix transform = new Matrix();
        // Built once and reused in every frame; null when not requested or when drawSnapshot drew
        // nothing.
        Bitmap snapshot = includeToneMapped ? drawSnapshot(includeOverlay) : null;

        int stride = Integer.MAX_VALUE;
        for (int i = 0; i < surface.getChildCount(); i++) {
            View child = surface.getChildAt(i);
            if (!(child instanceof GifImageView)) continue;
            GifDrawable gif = (GifDrawable) ((GifImageView) child).getDrawable();
            if (stride > gif.getDuration()) stride = gif.getDuration();
        }

        // Counts only measured GIF children, the same set the frame loop steps; the loop ends once
        // this many have each wrapped once.
        int gifCount = 0;
        for (int i = 0; i < surface.getChildCount(); i++) {
            View child = surface.getChildAt(i);
            if (child.getMeasuredHeight() <= 0) continue;
            if (child.getMeasuredHeight() <= 0) continue;
            if (child instanceof GifImageView) gifCount++;
        }

        // Holds milliseconds per output frame, not a rate: 33.333332 when forced, otherwise the
        // smallest integer duration/frames over all GIF children. Example: GIFs of 1000 ms over 10
        // frames and 900 ms over 30 frames give 100 and 30, so 30 is used.
        float outputFps = forceSingleFrame ? 33.333332f : Integer.MAX_VALUE;
        if (!forceSingleFrame) {
            int fps = Integer.MAX_VALUE;
            for (int i = 0; i < surface.getChildCount(); i++) {
                View child = surface.getChildAt(i);
                if (!(child instanceof GifImageView)) continue;
                GifDrawable gif = (GifDrawable) ((GifImageView) child).getDrawable();
                int msPerFrame = gif.getDuration() / gif.getNumberOfFrames();
                if (fps > msPerFrame) fps = msPerFrame;
            }
            outputFps = fps;
        }

        int frameIdx = 0;
        int completedGifs = 0;
        // At most 10000 output frames; with no measured GIFs the break below fires after frame 0,
        // which yields a single frame.
        while (frameIdx < 10000) {
            List<FrameRegion> regions;
            // Each index gets its own list even when nothing is added to it, so frameLists has no
            // gaps.
            if (cache.get(frameIdx) == null) {
                cache.put(frameIdx, new ArrayList<>());
            }
            if (snapshot != null) {
                Rect bounds = new Rect();
                bounds.right = width;
                bounds.bottom = height;
                FrameRegion snapshotRegion = new FrameRegion(snapshot, bounds);
                regions = cache.get(frameIdx);
                regions.add(snapshotRegion);
            }

            for (int i = 0; i < surface.getChildCount(); i++) {
                View child = surface.getChildAt(i);
                if (child.getMeasuredHeight() > 0 && child.getMeasuredHeight() > 0
                        && child instanceof GifImageView) {
                    GifImageView gifView = (GifImageView) child;
                    GifDrawable gif = (GifDrawable) gifView.getDrawable();
                    float msPerFrame = (float) gif.getDuration() / gif.getNumberOfFrames();

                    Object tag = gifView.getTag(R.id.chat_giphy_grid_item);
                    int loopCount = tag != null ? Integer.parseInt(tag.toString()) : 0;

                    // A GIF steps once the output clock reaches its next boundary,
                    // (loopCount+1)*msPerFrame. Example: with outputFps 30, a 100 ms/frame GIF
                    // steps at frameIdx 4 (120 >= 100), then at 7 (210 >= 200), then at 10 (300 >=
                    // 300).
                    boolean advance = frameIdx * outputFps >= (loopCount + 1) * msPerFrame;
                    if (advance) {
                        Integer currentGif = (Integer) gifView.getTag(R.id.chat_giphy_grid_item);
                        if (currentGif == null) currentGif = 0;
                        gifView.setTag(R.id.chat_giphy_grid_item, currentGif + 1);
                    }

                    int gifFrame = 0;
                    // The first visit shows frame 0 and ignores advance; later visits move one
                    // frame per step.
                    if (gifView.getTag(R.id.chat_giphy_gif) == null) {
                        gifView.setTag(R.id.chat_giphy_gif, 0);
                    } else {
                        gifFrame = Integer.parseInt(gifView.getTag(R.id.chat_giphy_gif).toString());
                        if (advance) {
                            gifFrame++;
                            // Stepping past the last frame returns to 0; the first wrap of each
                            // GIF is counted once, marked by the overlay-layout tag.
                            if (gifFrame >= gif.getNumberOfFrames()) {
                                if (gifView.getTag(R.id.telbelor_edit_overlay_layout) == null) {
                                    gifView.setTag(R.id.telbelor_edit_overlay_layout, "counted");
                                    completedGifs++;
                                }
                                gifFrame = 0;
                            }
                            gifView.setTag(R.id.chat_giphy_gif, gifFrame);
                        }
                    }

                    // Per-GIF cache of placed regions keyed by GIF frame index, so each frame is
                    // decoded, scaled and rotated at most once per call and the same FrameRegion
                    // is reused across output frames.
                    if (gifView.getTag(R.id.gift_person_img) == null) {
                        gifView.setTag(R.id.gift_person_img, new HashMap<Integer, FrameRegion>());
                    }
                    Map<Integer, FrameRegion> frameRegionCache =
                            (Map<Integer, FrameRegion>) gifView.getTag(R.id.gift_person_img);
                    FrameRegion cached = frameRegionCache.get(gifFrame);

                    if (cached == null) {
                        Bitmap rawFrame = gif.seekToFrameAndGet(gifFrame);
                        // sx and sy share the longer side as divisor, so aspect is kept only when
                        // the view is square. Example: a 200x100 frame in a 300x300 view divides
                        // by 200, giving 1.5 on both axes and a 300x150 bitmap.
                        int dominantDim = rawFrame.getWidth() > rawFrame.getHeight()
                                ? rawFrame.getWidth() : rawFrame.getHeight();
                        float sx = (float) child.getMeasuredWidth() / dominantDim;
                        float sy = (float) child.getMeasuredHeight() / dominantDim;

                        int scaledW = Math.round(rawFrame.getWidth() * sx);
                        int scaledH = Math.round(rawFrame.getHeight() * sy);
                        Bitmap scaled = Bitmap.createScaledBitmap(rawFrame, scaledW, scaledH, true);

                        // Rotation enlarges the bitmap to its rotated bounds, so the position
                        // below is centered on the final size instead of using the view's corner.
                        if (gifView.getRotation() != 0.0f) {
                            transform.reset();
                            transform.postRotate(gifView.getRotation());
                            scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(),
                                    scaled.getHeight(), transform, true);
                        }

                        Rect dstRect = new Rect();
                        // Centers the bitmap in the view's box: the 300x150 bitmap in a 300x300
                        // view at (10,20) gets left 10 and top 20+75=95.
                        dstRect.left = (int) child.getX() + (child.getMeasuredWidth() - scaled.getWidth()) / 2;
                        dstRect.top = (int) child.getY() + (child.getMeasuredHeight() - scaled.getHeight()) / 2;
                        dstRect.right = dstRect.left + scaled.getWidth();
                        dstRect.bottom = dstRect.top + scaled.getHeight();

                        cached = new FrameRegion(scaled, dstRect);
                        frameRegionCache.put(gifFrame, cached);
                    }
                    // Added after the snapshot region, in child order.
                    regions = cache.get(frameIdx);
                    regions.add(cached);
                }
            }

            frameIdx++;
            // Checked after the increment, so frameIdx equals the number of frames produced.
            if (completedGifs >= gifCount) break;
        }

        // Keys run from 0 to frameIdx-1 with no gaps, so get(i) yields every list in order.
        for (int i = 0; i < cache.size(); i++) {
            frameLists.add(cache.get(i));
        }
        toggleGifs(false);
    }

    /**
     * Draws the optional overlay, the background and captures of non-GIF children onto a
     * transparent width x height bitmap. It returns null only when none of these drew, because any
     * measured child, GIF or not, sets drewContent.
     */
    public final Bitmap drawSnapshot(boolean includeOverlay) {
        Bitmap composite = Bitmap.createBitmap(width, height, bitmapConfig);
        Canvas canvas = new Canvas(composite);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        // Color 0 is fully transparent, so undrawn areas stay clear.
        canvas.drawColor(0);
        boolean drewContent = false;

        if (includeOverlay) {
            canvas.drawBitmap(overlay, 0.0f, 0.0f, paint);
            drewContent = true;
        }

        // Drawn after the overlay, so it covers the overlay where the two overlap.
        Bitmap bg = background;
        if (bg != null && bg.getWidth() > 0 && bg.getHeight() > 0) {
            canvas.drawBitmap(bg, 0.0f, 0.0f, paint);
            drewContent = true;
        }

        Matrix transform = new Matrix();
        ViewGroup surface = container;
        for (int i = 0; i < surface.getChildCount(); i++) {
            View child = surface.getChildAt(i);
            if (child.getMeasuredHeight() <= 0) continue;
            if (child.getMeasuredHeight() <= 0) continue;

            // GIF views are not drawn here; their frames are composed separately
            if (!(child instanceof GifImageView)) {
                ImageLoader loader = ImageLoader.getInstance();
                // Captures the view at its measured size; the capture is placed at the view's x/y,
                // or centered on that box when rotated.
                Bitmap baked = loader.captureView(child.getMeasuredWidth(), child, child.getMeasuredHeight());

                Rect dstRect = new Rect();
                dstRect.left = (int) child.getX();
                dstRect.top = (int) child.getY();
                dstRect.right = dstRect.left + child.getMeasuredWidth();
                dstRect.bottom = dstRect.top + child.getMeasuredHeight();

                if (child.getRotation() != 0.0f) {
                    transform.reset();
                    transform.postRotate(child.getRotation());
                    baked = Bitmap.createBitmap(baked, 0, 0, baked.getWidth(), baked.getHeight(), transform, true);
                    dstRect.left = (int) child.getX() + (child.getMeasuredWidth() - baked.getWidth()) / 2;
                    dstRect.top = (int) child.getY() + (child.getMeasuredHeight() - baked.getHeight()) / 2;
                    dstRect.right = dstRect.left + baked.getWidth();
                    dstRect.bottom = dstRect.top + baked.getHeight();
                }

                canvas.drawBitmap(baked, null, dstRect, paint);
            }
            drewContent = true;
        }

        return drewContent ? composite : null;
    }

    /**
     * true stops every GIF drawable and false starts it; each GifImageView is assumed to hold a
     * GifDrawable.
     */
    public final void toggleGifs(boolean pause) {
        ViewGroup surface = container;
        for (int i = 0; i < surface.getChildCount(); i++) {
            View child = surface.getChildAt(i);
            if (!(child instanceof GifImageView)) continue;
            GifDrawable gif = (GifDrawable) ((GifImageView) child).getDrawable();
            if (pause) gif.stop();
            else gif.start();
        }
    }

    // Export: video with composed frames
    public final void exportVideo(int targetQuality) {
        ExportCallback cb = callback;
        if (cb == null) return;

        // New task whose mediaType is the quality argument; completeTask receives it on the
        // non-video path, and the CallbackTask receives it on the video path.
        ProcessTask videoTask = new ProcessTask();
        videoTask.targetFile = mergedVideoFile;
        videoTask.mediaType = targetQuality;
        videoTask.sourceFile = sourceFile;
        videoTask.durationMs = task.durationMs;

        app.audio.transcode.BackgroundTask bg =
                (app.audio.transcode.BackgroundTask) cb.owner;
        // The composer is taken from the owning task, not from this instance; drawSnapshot and
        // frameLists below are read from it.
        MediaFrameComposer self = (MediaFrameComposer) bg.argument;
        MediaTaskRunner dispatcher = (MediaTaskRunner) bg.target;
        TelbeLorEditActivity act = dispatcher.activity;
        ProcessTask parentTask = dispatcher.task;

        try {
            TaskProgressDialog dialog = dispatcher.progressTask;
            // Adds 10 toward the progress maximum set by startProcessing.
            dialog.addProgress(10.0f);

            // Only media types matching 7 or 3 go to the video editor; any other type completes
            // with the new task and no encoding.
            if (!IntArrays.matches(7, videoTask.mediaType)
                    && !IntArrays.matches(3, videoTask.mediaType)) {
                dispatcher.completeTask(videoTask);
                return;
            }

            AudioEditor editor = act.videoPlayer;
            VideoEdits params = new VideoEdits();
            // Integer division truncates: a 15500 ms duration compares as 15.0, so a range end of
            // 15.5 s takes the else branch and gives bgmEndMs 15500.
            float totalDur = parentTask.durationMs / 1000;
            if (totalDur == editor.rangeEndSec) {
                params.bgmEndMs = parentTask.durationMs;
            } else {
                params.bgmEndMs = Math.round(editor.rangeEndSec * 1000.0f);
            }
            params.bgmStartMs = Math.round(editor.rangeStartSec * 1000.0f);
            params.bgmFile = editor.audioFile;
            params.keepOriginalAudio = editor.soundOn;
            // Background music replaces the track unless mixing is enabled.
            params.replaceAudio = !editor.mixEnabled;
            params.inputFile = parentTask.sourceFile;

            // Any existing file at this path is deleted before it becomes the output.
            File outFile = CacheFileManager.createCacheFile("telbelor_processed_video");
            if (outFile.exists()) outFile.delete();
            params.outputFile = outFile;
            params.durationMs = parentTask.durationMs;
            params.startMs = editor.rangeLeft;
            params.endMs = editor.rangeRight;
            // Static layer without the overlay bitmap: the background plus captured non-GIF views.
            params.overlay = self.drawSnapshot(false);

            // Stays null when composeFrames produced no lists; otherwise it holds one entry per
            // output frame.
            FrameLimiter limiter = null;
            if (self.frameLists.size() > 0) {
                limiter = new FrameLimiter(self.frameLists.size());
                for (List<FrameRegion> list : self.frameLists) {
                    limiter.add(list);
                }
            }
            params.frameLimiter = limiter;
            // The new task's duration becomes the trimmed length; for example, a range from 2000
            // to 9000 gives 7000.
            videoTask.durationMs = params.endMs - params.startMs;

            CallbackTask videoCallback = new CallbackTask(dispatcher, 4, videoTask, params);
            ActionDispatcher ad = new ActionDispatcher(act, videoCallback);
            long reqId = ad.buildVideoEdits(params);

            // A negative id completes the parent task at once; otherwise the id is stored on the
            // dialog model and a cancel listener is installed.
            if (reqId < 0) {
                dispatcher.completeTask(parentTask);
            } else {
                dialog.model.startTime = reqId;
                dialog.cancelListener = new PurchaseCallback(19);
            }
        } catch (Exception e) {
            // Failures are reported, not rethrown, and the parent task is completed.
            CrashReporter.instance.reportSafely(e, true);
            dispatcher.completeTask(parentTask);
        }
    }

    // Export: image with overlay
    public final void saveImage(boolean overlayOnly) {
        // With overlayOnly false the still is drawSnapshot(true). Otherwise the overlay is
        // centered on a blank canvas (a 540x960 overlay on 720x1280 lands at 90,160), the
        // background is drawn at the origin over it, and a capture of the whole container is drawn
        // on top.
        Bitmap fullOverlay = overlay;
        int exportHeight = height;
        int exportWidth = width;
        Canvas canvas = null;
        Paint paint = null;
        Bitmap composite = null;

        try {
            if (!overlayOnly) {
                composite = drawSnapshot(true);
            } else {
                composite = Bitmap.createBitmap(exportWidth, exportHeight, bitmapConfig);
                paint = new Paint(1);
                canvas = new Canvas(composite);
                canvas.drawColor(0);
                canvas.drawBitmap(fullOverlay,
                        (exportWidth - fullOverlay.getWidth()) / 2,
                        (exportHeight - fullOverlay.getHeight()) / 2, paint);
            }

            Bitmap bg = background;
            // canvas and paint are set only in the overlayOnly branch, and only that branch draws
            // here.
            if (overlayOnly) {
                if (bg != null && bg.getWidth() > 0 && bg.getHeight() > 0) {
                    canvas.drawBitmap(bg, 0.0f, 0.0f, null);
                }
                ImageLoader loader = ImageLoader.getInstance();
                ViewGroup surface = container;
                Bitmap viewCapture = loader.captureView(exportWidth, surface, exportHeight);
                canvas.drawBitmap(viewCapture, 0.0f, 0.0f, paint);
            }

            // Whatever the surface size, the saved PNG is stretched to 720x1280.
            Bitmap scaled = Bitmap.createScaledBitmap(composite, 720, 1280, true);
            ImageLoader.saveAsPng(scaled, mergedVideoFile);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

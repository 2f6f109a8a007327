/*
 * Composites sticker drawables onto camera frames and routes the finished frame to a callback, a
 * GL renderer or the activity's frame context. enqueueFrames turns one frame into one FrameTask
 * per registered sticker and face and hands them to coordinateMapper. drawFrame draws each task
 * onto the shared compositeBitmap through canvas and, on the batch's last task, delivers the
 * result and recycles the source frame. registerSticker and removeSticker keep three maps in step:
 * key to sticker names, name to Drawable and name to effect handler. startFaceSwap separately
 * loads a source image or video for face swapping and sends images to face detection.
 */
package app.sticker;

import app.call.ActionDispatcher;

import app.util.CrashReporter;

import app.story.CheckBoxSyncListener;

import app.broadcast.GridPoint;

import app.util3.AppUtils;

import app.effect.DispatchRunnable;
import app.effect.EffectType;
import app.effect.FaceDetector;
import app.effect.FrameCallback;
import app.effect.FrameSink;

import app.candy.CandyBoardAnimator;

import animation.reaction.ConnectionHandler;

import app.facefilter.FrameProcessor;

import app.broadcast2.FrameLimiter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.common.nativecall.YuvNative;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.ImageLoader;
import com.pixpark.gpupixel.FaceNative;
import com.seu.magicfilter.base.GraphicFrame;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncoder;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Holds mutable rendering state shared across calls: canvas and compositeBitmap are reused from
 * frame to frame, so drawing methods depend on earlier calls having sized them.
 */
public final class StickerRenderer {

    /**
     * removeSticker holds this monitor while it edits the sticker maps and the per-key mode flags.
     */
    public static final Object LOCK = new Object();

    public Canvas canvas;
    public Paint fillPaint;
    public Paint maskPaint;

    /**
     * checkFrameLimit compares frameCount against this bound; frameCount only ever grows in the
     * shown code.
     */
    public int frameLimit;
    public int frameCount;

    /**
     * Maps an Integer key to a List of sticker names; registerSticker clears the list before
     * adding, so each key holds one name and enqueueFrames reads only entry 0.
     */
    public HashMap stickerIdsByKey;
    /**
     * Name to Drawable, holding both main sticker names and their sub-file names from
     * CandyController.subFiles.
     */
    public HashMap drawableCache;
    /**
     * Name to ConnectionHandler, filled only when registerSticker is given a non-null handler.
     */
    public HashMap effectCache;

    /**
     * Receives every FrameTask from enqueueFrames; drawMaskGif also uses its scale and mapY to
     * place the mouth overlay.
     */
    public CoordinateMapper coordinateMapper;
    /**
     * Shared as the key of every task in one enqueueFrames batch and advanced once per batch, so
     * pendingFrames groups tasks by frame.
     */
    public int sequenceId;
    /**
     * Created lazily by queueGlRender on the first valid bitmap.
     */
    public GlRenderer glView;

    /**
     * Output dimensions; resize calls pass y before x.
     */
    public GridPoint outputSize;

    public SrsCameraView cameraView;

    public HashMap pendingFrames;

    /**
     * Set true for the duration of removeSticker and cleared in its finally block.
     */
    public boolean busy;

    public LiveVideoBroadcastActivity activity;

    /**
     * bitPosition acts as an on/off flag for the mouth animation, bitEnd as the next GIF frame to
     * show, and source as the loaded GIF.
     */
    public CandyBoardAnimator maskState;

    /**
     * Set on every registerSticker call and cleared when key 0, 1 or 2 is removed.
     */
    public boolean maskActive;

    public FrameProcessor detectorConfig;

    /**
     * drawSticker overwrites this rectangle for every sticker instead of allocating one, so it
     * must be non-null before drawing.
     */
    public Rect drawRect;

    public boolean faceSwapping;

    /**
     * Built once by startFaceSwap and kept; removeSticker resets its worker but does not clear it.
     */
    public FaceSwapSession faceSwapSession;

    /**
     * When true, finished frames without a callback go to queueGlRender instead of the activity's
     * frame context; removing key 4 turns it off.
     */
    public boolean glRenderEnabled;

    /**
     * Value 1 makes processFaceSwapFrame and drawFrame pass frames through the OpenCV filter;
     * removing key 0 sets it back to 0.
     */
    public int outputMode;

    /**
     * Reused as the drawing target; drawFrame reallocates it only when missing, recycled, or a
     * different size from the incoming frame.
     */
    public Bitmap compositeBitmap;

    /**
     * Does nothing unless outputMode is 1. The input bitmap is recycled right after filtering, so
     * the caller must not use it afterwards; without a live source the filtered result is also
     * resized to outputSize before the callback gets it with true.
     */
    public final void processFaceSwapFrame(Bitmap bmp, FrameCallback callback) {
        if (outputMode != 1) return;

        ActionDispatcher dispatcher = ActionDispatcher.getInstance();
        LiveVideoBroadcastActivity activity = this.activity;
        Bitmap filtered = dispatcher.applyOpenCvFilter(activity, bmp);
        bmp.recycle();

        if (!activity.isLiveSourceActive()) {
            ImageLoader loader = ImageLoader.getInstance();
            GridPoint point = outputSize;
            filtered = ImageLoader.resizeBitmap(
                    filtered,
                    point.y,
                    point.x,
                    true
            );
        }

        callback.onFrame(filtered, true);
    }

    /**
     * Synchronized so two threads cannot both create glView. A bitmap that is null, zero-sized or
     * recycled is not rendered and only advances the frame counter.
     */
    public final synchronized void queueGlRender(Bitmap bmp) {
        try {
            if (!glRenderEnabled) return;

            if (bmp != null && bmp.getWidth() != 0 && bmp.getHeight() != 0 && !bmp.isRecycled()) {
                if (this.glView == null) {
                    GlRenderer glView = new GlRenderer();
                    this.glView = glView;
                    Activity activity = this.activity;

                    // The started flag keeps the UI-thread start runnable from being posted more
                    // than once for this renderer.
                    if (!glView.started) {
                        activity.runOnUiThread(new DispatchRunnable(glView, activity, 14));
                        glView.started = true;
                    }
                }

                // The bitmap is posted to the renderer's queue; a render is requested only once
                // the renderer reports ready, otherwise the queued work waits for it.
                this.glView.post(new DispatchRunnable(this, bmp, 15));
                GlRenderer renderer = this.glView;

                if (renderer.ready) {
                    renderer.surfaceView.requestRender();
                    return;
                }

                return;
            }

            this.checkFrameLimit(null);
        } catch (Exception exc) {
            CrashReporter.instance.reportSafely(exc, false);
        }
    }

    /**
     * Counts every call. The callback's frame is submitted to its owner only after the count
     * exceeds frameLimit, e.g. with frameLimit 3 the fourth and later calls submit; a null
     * callback just counts.
     */
    public final void checkFrameLimit(FrameCallback callback) {
        ++frameCount;

        if (frameCount > frameLimit) {
            if (callback != null) {
                FrameSink sink = callback.frame;
                callback.owner.submit(sink);
            }
        }
    }

    /**
     * Bounds come from the layout rounded to pixels, e.g. x 10.4 and width 20.3 give left 10 and
     * right Math.round(30.7) = 31. The layout matrix replaces the canvas matrix, which drawFrame
     * undoes with restore.
     */
    public final void drawSticker(StickerLayout layout, Drawable drawable) {
        int left = Math.round(layout.x);
        Rect rect = drawRect;
        rect.left = left;
        rect.top = Math.round(layout.y);
        rect.right = Math.round(layout.width + layout.x);
        rect.bottom = Math.round(layout.height + layout.y);
        Matrix matrix = layout.matrix;
        canvas.setMatrix(matrix);
        drawable.setBounds(rect);

        // GIFs are drawn from their current frame bitmap with maskPaint instead of Drawable.draw,
        // and that frame bitmap is recycled right after.
        if (!(drawable instanceof GifDrawable)) {
            drawable.draw(canvas);
            return;
        }

        Bitmap bmp = ((GifDrawable) drawable).getCurrentFrame();
        canvas.drawBitmap(bmp, null, rect, maskPaint);
        bmp.recycle();
    }

    /**
     * Called once per FrameTask. Tasks of one batch share key, frame and count, and index tells
     * where a task sits in the batch.
     */
    public final void drawFrame(FrameTask current) {
        HashMap pending = this.pendingFrames;

        try {
            // Lists are synchronized because tasks for the same key may be added while another
            // call iterates them.
            if (pending.get(current.key) == null) {
                pending.put(current.key, Collections.synchronizedList(new ArrayList()));
            }

            // A recycled source frame means the batch was already finished, so such a task draws
            // nothing.
            if (current.frame != null && !current.frame.isRecycled()) {
                ((List) pending.get(current.key)).add(current);

                Bitmap bmp = this.compositeBitmap;
                boolean needNew = bmp == null
                        || bmp.isRecycled()
                        || this.compositeBitmap.getWidth() != current.frame.getWidth()
                        || this.compositeBitmap.getHeight() != current.frame.getHeight();

                if (needNew) {
                    Bitmap old = this.compositeBitmap;

                    if (old != null && !old.isRecycled()) {
                        this.compositeBitmap.recycle();
                    }

                    this.compositeBitmap = Bitmap.createBitmap(
                            current.frame.getWidth(),
                            current.frame.getHeight(),
                            Bitmap.Config.ARGB_8888
                    );

                    this.canvas = new Canvas(this.compositeBitmap);
                }

                this.canvas.save();

                // Only the first task of a batch paints the camera frame as background; later
                // tasks draw on top of what the shared canvas already holds.
                if (current.index == 0) {
                    this.canvas.drawBitmap(current.frame, 0, 0, this.fillPaint);
                }

                // Every queued task is drawn with the current task's layout and its own drawable;
                // sub-file stickers are drawn only when both a layout map and a cached drawable
                // name are present.
                for (Object item : (List) pending.get(current.key)) {
                    FrameTask frameTask = (FrameTask) item;
                    drawSticker(current.layout, frameTask.drawable);

                    if (current.layouts != null) {
                        String name = frameTask.name;
                        String[] subFiles = CandyController.subFiles.get(name);

                        if (subFiles != null) {
                            for (String subName : subFiles) {
                                StickerLayout layout = (StickerLayout) current.layouts.get(subName);

                                if (layout != null) {
                                    drawSticker(layout, (Drawable) drawableCache.get(subName));
                                }
                            }
                        }
                    }
                }

                drawMaskGif(current);

                EffectType effectType = current.effectType;
                Bitmap result = effectType == null
                        ? this.compositeBitmap
                        : this.compositeBitmap;

                // Without an effect type and in output mode 1 the composite is filtered, which may
                // yield a new bitmap; otherwise the composite itself is delivered.
                if (effectType == null && this.outputMode == 1) {
                    ActionDispatcher dispatcher = ActionDispatcher.getInstance();
                    LiveVideoBroadcastActivity activity = this.activity;
                    result = dispatcher.applyOpenCvFilter(
                            activity,
                            this.compositeBitmap
                    );
                }

                this.canvas.restore();

                // Delivery happens once per batch, on the last index, e.g. 2 stickers and 3 faces
                // give count 6 and delivery at index 5.
                if (current.index == current.count - 1) {
                    FrameCallback callback = current.callback;

                    if (callback != null) {
                        // True when the filter returned a bitmap other than the composite.
                        boolean isJoined = !result.equals(this.compositeBitmap);
                        callback.onFrame(result, isJoined);
                    } else {
                        ImageLoader loader = ImageLoader.getInstance();
                        GridPoint point = this.outputSize;
                        Bitmap resized = ImageLoader.resizeBitmap(
                                result,
                                point.y,
                                point.x,
                                false
                        );

                        if (this.glRenderEnabled) {
                            queueGlRender(resized);
                        } else {
                            this.activity.getFrameContext().processFrame(
                                    resized,
                                    GraphicFrame.TYPE_FACEMASK,
                                    false
                            );
                        }
                    }

                    // Release the source frames queued under the current sequence id
                    if (pending != null) {
                        // All tasks in a batch hold the same source bitmap, so the isRecycled
                        // check keeps it from being recycled more than once.
                        List tasks = (List) pending.get(current.key);

                        if (tasks != null && tasks.size() > 0) {
                            Iterator iterator = tasks.iterator();

                            while (iterator.hasNext()) {
                                FrameTask task = (FrameTask) iterator.next();

                                if (!task.frame.isRecycled()) {
                                    task.frame.recycle();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exc) {
            CrashReporter.instance.reportSafely(exc, false);
        } finally {
            // The entry for this key is dropped after every call, success or failure.
            int key = current.key;
            pending.remove(key);
        }
    }

    /**
     * Any path containing ".gif" becomes an animated GifDrawable read from assets; others are
     * decoded through Resources. The stream is closed in finally even when decoding throws, and
     * IOException from opening the asset reaches the caller.
     */
    public final Drawable loadDrawable(String assetPath) throws IOException {
        if (assetPath.contains(".gif")) {
            GifDrawable gifDrawable = new GifDrawable(
                    this.activity.getAssets(),
                    assetPath
            );

            return gifDrawable;
        }

        LiveVideoBroadcastActivity activity = this.activity;
        Resources resources = activity.getResources();
        TypedValue typedValue = new TypedValue();
        Resources activityResources = activity.getResources();
        AssetManager assetManager = activityResources.getAssets();
        InputStream inputStream = assetManager.open(assetPath);

        try {
            return Drawable.createFromResourceStream(
                    resources,
                    typedValue,
                    inputStream,
                    null
            );
        } finally {
            inputStream.close();
        }
    }

    /**
     * Creates tasks for every pair of registered key and face in offsets, all sharing
     * this.sequenceId. count is keys times faces, e.g. 2 keys and 3 faces give 6 tasks with
     * indexes 0 to 5.
     */
    public final void enqueueFrames(
            Bitmap bmp,
            List offsets,
            EffectType effectType,
            FrameCallback callback
    ) {
        try {
            int baseKey = stickerIdsByKey.keySet().size() * offsets.size();
            int idx = 0;
            Iterator keyIter = stickerIdsByKey.keySet().iterator();

            while (keyIter.hasNext()) {
                Integer key = (Integer) keyIter.next();
                Iterator offsetIter = offsets.iterator();

                while (offsetIter.hasNext()) {
                    StickerFace listener = (StickerFace) offsetIter.next();
                    FrameTask task = new FrameTask();
                    task.target = listener;
                    // The sticker name is the first entry of the key's list; handler and drawable
                    // are looked up by that name and may be null if not cached.
                    String name = (String) ((List) stickerIdsByKey.get(key)).get(0);
                    task.name = name;
                    task.handler = (ConnectionHandler) effectCache.get(name);
                    task.drawable = (Drawable) drawableCache.get(name);
                    task.key = this.sequenceId;
                    task.index = idx;
                    task.count = baseKey;
                    task.frame = bmp;
                    task.effectType = effectType;
                    task.callback = callback;
                    this.coordinateMapper.submit(task);
                    idx++;
                }
            }

            // Advanced after the loops, so the next batch gets a fresh key even when offsets is
            // empty and no task was sent.
            this.sequenceId++;
        } catch (Exception exc) {
            CrashReporter.instance.reportSafely(exc, false);
        }
    }

    /**
     * When YuvNative.b() returns true it throws before any state changes. Otherwise faceSwapping
     * is set even if the session cannot be built, and the method returns early when
     * faceSwapSession is still null.
     */
    public final void startFaceSwap(String param) {
        if (YuvNative.b()) {
            throw new IllegalArgumentException(
                    "Face swapping not available for X86 devices"
            );
        }

        this.faceSwapping = true;

        // The session, OpenCV loading and worker are created only once; if anything here throws,
        // faceSwapSession stays null and the error is reported.
        if (this.faceSwapSession == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            GridPoint point = this.outputSize;
            FaceSwapSession session = new FaceSwapSession();
            session.type = 1;

            try {
                FaceSwapSession self = session;
                self.renderer = this;
                AppUtils.loadOpenCv();
                FaceSwapWorker worker = new FaceSwapWorker();
                worker.processed = 0;
                worker.pending = 0;
                worker.lock = new Object();
                worker.errors = 0;

                try {
                    worker.size = point;
                    worker.activity = activity;
                } catch (Exception exc) {
                    CrashReporter.instance.reportSafely(exc, true);
                }

                self.worker = worker;
                self.listener = new CheckBoxSyncListener();
                this.faceSwapSession = session;
            } catch (Exception exc) {
                CrashReporter.instance.reportSafely(exc, true);
            }
        }

        if (this.faceSwapSession == null) return;

        FaceSwapWorker swapWorker = faceSwapSession.worker;

        // Holding the worker's monitor keeps the reset, limiter replacement and new source load
        // from interleaving with another caller.
        synchronized (swapWorker) {
            try {
                FaceSwapWorker self = swapWorker;
                self.reset();
                FaceSwapWorker.cancelled = false;
                swapWorker.pending = 0;
                boolean isAsset;

                if (!param.contains("android_asset") && (param.startsWith("/") || param.startsWith("http"))) {
                    isAsset = false;
                } else {
                    isAsset = true;
                }

                // Relative paths are resolved against the app's assets
                String path = isAsset && !param.contains("android_asset") ? "file:///android_asset/" + param : param;

                // The type is guessed from the name's extension; an unrecognized extension yields
                // null and the resulting exception is reported by the catch below.
                String mime = URLConnection.guessContentTypeFromName(param);
                boolean isVideo = mime.startsWith("video");
                // Videos get a frame limit of 100, still images 1.
                int limit = isVideo ? 100 : 1;

                swapWorker.limiter = new FrameLimiter(limit);

                if (isVideo) {
                    // Videos are opened from the resolved path, while images below are loaded from
                    // the raw param.
                    swapWorker.processVideo(new File(path));
                } else {
                    Bitmap bmp;

                    if (isAsset) {
                        ImageLoader loader = ImageLoader.getInstance();
                        LiveVideoBroadcastActivity activity = swapWorker.activity;
                        bmp = ImageLoader.loadAssetBitmap(activity, param);
                    } else if (param.startsWith("http")) {
                        ImageLoader.getInstance();
                        bmp = ImageLoader.downloadBitmap(param);
                    } else {
                        bmp = BitmapFactory.decodeFile(param);
                    }

                    int targetWidth = SrsEncoder.FACE_SWAP_WIDTH;
                    // Images wider than FACE_SWAP_WIDTH are scaled down to that width and the
                    // original recycled; narrower ones are kept as is.
                    if (bmp != null && targetWidth < bmp.getWidth()) {
                        ImageLoader loader = ImageLoader.getInstance();
                        Bitmap scaled = ImageLoader.scaleToWidth(bmp, targetWidth);
                        bmp.recycle();
                        bmp = scaled;
                    }

                    // A failed decode or download leaves bmp null, and then no detection is
                    // started.
                    if (bmp != null) {
                        FaceDetector detector = FaceDetector.getInstance();
                        ActionDispatcher dispatcher = new ActionDispatcher(
                                swapWorker,
                                25,
                                bmp,
                                false);
                        detector.detect(
                                bmp,
                                false,
                                FaceNative.DetectionSource.SWAP_SOURCE,
                                dispatcher
                        );
                    }
                }
            } catch (Exception exc) {
                CrashReporter.instance.reportSafely(exc, true);
            }
        }
    }

    /**
     * With no drawable given, the name is the part after the first "/" and the drawable is loaded
     * from assets, e.g. "facemask/4_mask.gif" gives name "4_mask.gif". A given drawable is stored
     * under the full assetPath.
     */
    public final void registerSticker(
            int key,
            String assetPath,
            Drawable drawable,
            ConnectionHandler handler
    ) {
        try {
            this.maskActive = true;
            String name = assetPath;

            if (drawable == null) {
                name = assetPath.substring(assetPath.indexOf("/") + 1);
                drawable = loadDrawable(assetPath);
                String[] subFiles = CandyController.subFiles.get(name);

                if (subFiles != null) {
                    // The prefix is assetPath with the name removed, e.g. "facemask/", so
                    // sub-files load from the same folder.
                    String prefix = assetPath.replace(name, "");

                    for (String subName : subFiles) {
                        drawableCache.put(subName, loadDrawable(prefix + subName));
                    }
                }
            }

            HashMap ids = this.stickerIdsByKey;
            if (ids.get(key) == null) {
                ids.put(key, new ArrayList());
            }

            ((List) ids.get(key)).clear();
            ((List) ids.get(key)).add(name);
            this.drawableCache.put(name, drawable);

            if (handler != null) {
                this.effectCache.put(name, handler);
            }
        } catch (Exception exc) {
            CrashReporter.instance.reportSafely(exc, true);
        }
    }

    /**
     * Calls checkTimeout on the handler of the first name under every key; keys without a cached
     * handler are skipped.
     */
    public final void releaseEffects() {
        try {
            Set keys = this.stickerIdsByKey.keySet();
            Iterator iterator = keys.iterator();

            while (true) {
                if (!iterator.hasNext()) return;

                Integer id = (Integer) iterator.next();
                List ids = (List) this.stickerIdsByKey.get(id);
                String assetPath = (String) ids.get(0);
                ConnectionHandler handler = (ConnectionHandler) effectCache.get(assetPath);
                if (handler != null) {
                    handler.checkTimeout();
                }
            }
        } catch (Exception exc) {
            CrashReporter.instance.reportSafely(exc, false);
        }
    }

    /**
     * Removes the key's names, their sub-file drawables and handlers, then applies key-specific
     * resets: 3 ends face swap, 1 and 2 end the mask, 4 disables GL rendering, 0 resets all modes.
     * With a live source the matching effect types are re-enabled on the session.
     */
    public final void removeSticker(int key) {
        try {
            this.busy = true;

            synchronized (LOCK) {
                Object obj = this.stickerIdsByKey.get(key);

                if (obj != null) {
                    Iterator iterator = ((List) this.stickerIdsByKey.get(key)).iterator();

                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        this.drawableCache.remove(name);
                        String[] strings = CandyController.subFiles.get(name);
                        if (strings != null) {
                            for (String subName : strings) {
                                this.drawableCache.remove(subName);
                            }
                        }

                        this.effectCache.remove(name);
                    }

                    this.stickerIdsByKey.remove(key);
                }

                // Clearing the GIF forces drawMaskGif to reload it on the next mouth animation.
                this.maskState.source = null;
                this.checkFrameLimit(null);

                if (key == 3) {
                    FaceSwapSession self = this.faceSwapSession;
                    if (self != null) {
                        FaceSwapWorker worker = self.worker;
                        if (worker != null) {
                            worker.reset();
                        }
                    }

                    this.faceSwapping = false;

                    if (this.activity.isLiveSourceActive()) {
                        this.activity.getSessionHandle().enableEffects(
                                EffectType.FACE_SWAP
                        );
                    }
                }

                if (key == 1 || key == 2) {
                    this.maskActive = false;

                    if (this.activity.isLiveSourceActive()) {
                        this.activity.getSessionHandle().enableEffects(
                                EffectType.FACE_MASK,
                                EffectType.FACE_GIFT
                        );
                    }
                }

                if (key == 4) {
                    this.glRenderEnabled = false;
                }

                if (key == 0) {
                    this.faceSwapping = false;
                    this.maskActive = false;
                    this.outputMode = 0;

                    FaceSwapSession self = this.faceSwapSession;
                    if (self != null) {
                        FaceSwapWorker worker = self.worker;
                        if (worker != null) {
                            worker.reset();
                        }
                    }

                    if (this.activity.isLiveSourceActive()) {
                        this.activity.getSessionHandle().enableEffects(
                                EffectType.FACE_GIFT,
                                EffectType.FACE_SWAP,
                                EffectType.FACE_MASK,
                                EffectType.EFFECT
                        );
                    }
                }
            }
        } catch (Exception exc) {
            CrashReporter.instance.reportSafely(exc, true);
        } finally {
            this.busy = false;
        }
    }

    /**
     * Runs only without a live source or when the session queue holds at most one item. The mouth
     * animation starts only for an active target on one of the two mask GIFs while no animation is
     * running.
     */
    public final void drawMaskGif(FrameTask task) {
        try {
            if (!this.activity.isLiveSourceActive()
                    || this.activity.getSessionHandle().queue.size() <= 1) {
                if (task.target.active && this.maskState.bitPosition == 0
                        && (task.name.equals("4_mask.gif")
                        || task.name.equals("2_mask.gif"))) {
                    this.maskState.bitPosition = 1;
                    this.maskState.bitEnd = 0;
                }

                if (this.maskState.bitPosition == 1) {
                    if ((GifDrawable) this.maskState.source == null) {
                        Drawable drawable = loadDrawable("facemask/face_mouth_open.gif");

                        if (drawable instanceof GifDrawable) {
                            this.maskState.source = (GifDrawable) drawable;
                        }
                    }

                    CoordinateMapper mapper = this.coordinateMapper;
                    float scale = mapper.scale;
                    // x is scaled by mapper.scale while y goes through mapY, so both mouth points
                    // are in composite pixels.
                    float sx = task.layout.start.x * scale;
                    int x1 = Math.round(sx);

                    float sy1 = this.coordinateMapper.mapY(task.layout.start.y);
                    int y1 = Math.round(sy1);

                    CoordinateMapper mapper2 = this.coordinateMapper;
                    float sx2 = task.layout.end.x * mapper2.scale;
                    int x2 = Math.round(sx2);

                    float sy2 = this.coordinateMapper.mapY(task.layout.end.y);
                    int y2 = Math.round(sy2);

                    // The mouth overlay is sized relative to the distance between the two mouth points
                    int hw = (int) Math.round((x2 - x1) * 1.5D);

                    // With x1 100 and x2 140, hw is Math.round(40 * 1.5) = 60, x1 becomes 100 - 66
                    // = 34, and the rectangle spans x 34 to 200 and 60 pixels beyond both y
                    // points.
                    x1 -= (int) Math.round(hw * 1.1D);
                    y1 -= hw;
                    Rect rect = new Rect(x1, y1, x2 + hw, y2 + hw);
                    ((GifDrawable) this.maskState.source).setBounds(rect);
                    // The GIF is drawn by seeking to frame bitEnd and drawing that bitmap, which
                    // is recycled right after.
                    Bitmap bmp = ((GifDrawable) this.maskState.source).seekToFrameAndGet(this.maskState.bitEnd);
                    this.canvas.drawBitmap(bmp, null, rect, this.maskPaint);
                    bmp.recycle();
                    // Advances two frames per drawn frame. The animation stops when the GIF
                    // reports frame 0 after the first draw or bitEnd reaches the last index. With
                    // 30 frames, frames 0, 2, ... 28 are shown and it stops at bitEnd 30.
                    this.maskState.bitEnd += 2;

                    this.maskState.bitPosition = (
                            (this.maskState.bitEnd > 2 && ((GifDrawable) this.maskState.source).getCurrentFrameIndex() == 0)
                                    || this.maskState.bitEnd >= (
                                    (GifDrawable) this.maskState.source).getNumberOfFrames() - 1) ? 0 : 1;
                }
            }
        } catch (Exception exc) {
            // Drawing failures are reported without rethrowing, so drawFrame goes on to deliver
            // the frame.
            CrashReporter.instance.reportSafely(exc, false);
        }
    }
}

/*
 * Runs a gift reaction in which twenty small images fly from the sender's video tile to the
 * recipient's and turn into a splash on arrival. startFlyingAnimation parses the gift parameters,
 * finds both participants' view states, builds the image batch and restarts the FrameGrabber with
 * a SnapshotTask for both views. animateFlyingObjects takes a view state with its detected faces
 * and frame size. Sender frames place and reveal images at the sender's face; recipient frames set
 * the target and hand one image per pulse to a runnable. launchFlyingObject flies an image along
 * buildFlightPath, and landFlyingObject shows the splash and stops capture once every image has
 * landed.
 */
package animation.reaction;

import app.ui.AnimationListener;

import app.broadcast.BroadcastChatController;
import app.broadcast.LiveBroadcaster;
import app.broadcast.ViewState;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.AnimatorBuilder;

import app.ui.AnimationUpdater;
import app.ui.CallbackDispatcher;
import app.ui.DismissAnimationListener;
import app.call.ActionDispatcher;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.audio.transcode.ActionRunnable;
import app.effect.DispatchRunnable;
import app.broadcast.conference.ConferenceManager;
import app.broadcast.conference.ParticipantView;
import app.payout.NoOpCallback;
import app.sticker.StickerFace;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class FaceFlyAnimator {

    public LiveVideoBroadcastActivity activity;

    public BroadcastChatController dataManager;

    public FrameGrabber faceCache;

    public ViewGroup container;

    /**
     * Image edge length in pixels at launch. computeStartPoint sets it from the sender's face, or
     * from defaultSize when there is no face.
     */
    public int startSize;

    /**
     * Edge length computed for the recipient side. It is also the layout size images get when
     * first added to the container.
     */
    public int endSize;

    /**
     * Fallback size used for both startSize and endSize when no face is detected.
     */
    public int defaultSize;

    public Object pendingData;

    /**
     * True when the sender is the broadcaster on a front camera. It flips launch offsets, tilt
     * signs and arc direction.
     */
    public boolean mirrored;

    /**
     * Kept from the last startFlyingAnimation call so that removeFlyingViews can report failure
     * when no container exists.
     */
    public CallbackDispatcher failureCallback;

    /**
     * Time of the last launch at the sender. Null lets the next sender frame launch without the
     * 700 ms wait.
     */
    public Long lastFlyTime;

    /**
     * Time of the last recipient pulse that released an image.
     */
    public long lastPulseTime;

    /**
     * Collects tagged children first and removes them afterwards, because removing inside the
     * index loop would shift later children and skip some. With runOnUi true they are removed
     * right here, so the caller must be on the UI thread. With false, the list goes to a
     * DispatchRunnable posted to the UI thread. If there is no container and runOnUi is false, the
     * stored failureCallback is told instead.
     */
    public final void removeFlyingViews(boolean runOnUi) {
        try {
            if (container != null) {
                ArrayList<View> result = new ArrayList<>();
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if ("TAG_FACE_FLYING_OBJECT".equals(child.getTag())) {
                        result.add(child);
                    }
                }
                if (!runOnUi) {
                    activity.runOnUiThread(
                            new DispatchRunnable(this, result, 11));
                } else {
                    for (View flyingView : result) {
                        container.removeView(flyingView);
                    }
                }
            } else if (!runOnUi) {
                failureCallback.onFailed();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * giftId is read as a query string: f_from and f_to name the two participants, and f_type is
     * the grid index that picks the image treatment and splash. Any missing parameter fails the
     * callback at once. Non-numeric values make the parse calls below throw out of this method.
     */
    public final void startFlyingAnimation(String giftId, String gridUrl, CallbackDispatcher callback) {
        failureCallback = callback;
        String senderId = AppUtils.getQueryParam(0, giftId, "f_from");
        String recipientId = AppUtils.getQueryParam(0, giftId, "f_to");
        String gridType = AppUtils.getQueryParam(0, giftId, "f_type");
        if (senderId == null || recipientId == null || gridType == null) {
            callback.onFailed();
            return;
        }
        Long userId = Long.parseLong(senderId);
        Long broadcastId = Long.parseLong(recipientId);
        int gridIndex = Integer.parseInt(gridType);

        ViewState sender = null;
        ViewState recipient = null;
        ConferenceManager cm;

        // Each participant is looked up in the viewer slots first. Only if that fails and
        // conference mode is on are the conference seats searched.
        sender = dataManager.viewerList.findSlotByParticipant(userId);
        if (sender == null) {
            cm = activity.broadcastController.getConferenceManager();
            if (cm.conferenceEnabled) {
                ParticipantView pv = cm.seatsAdapter.getItem(userId);
                if (pv != null) {
                    sender = pv.state;
                }
            }
        }
        recipient = dataManager.viewerList.findSlotByParticipant(broadcastId);
        if (recipient == null) {
            cm = activity.broadcastController.getConferenceManager();
            if (cm.conferenceEnabled) {
                ParticipantView pv = cm.seatsAdapter.getItem(broadcastId);
                if (pv != null) {
                    recipient = pv.state;
                }
            }
        }

        // Without both tiles there is nowhere to launch from or land on, so the callback fails
        // before any views are built.
        if (sender == null || recipient == null) {
            callback.onFailed();
            return;
        }

        // Front camera sets mirrored, which flips the launch side, the tilt sign and the arc
        // direction for the whole batch.
        // Only the broadcaster's own camera is known here: the flight mirrors when it faces front.
        Boolean backCamera = LiveBroadcaster.cameraFacing.get(activity.getBroadcaster().cameraId);
        boolean frontCamera = userId.equals(dataManager.broadcast.getUserId()) && backCamera != null && !backCamera;
        mirrored = frontCamera;

        Context context = activity;
        ReactionItemState data = new ReactionItemState();
        try {
            data.item = sender;
            data.index = gridIndex;
            data.entries = new ArrayList<>();

            // The first 22 characters of gridUrl are dropped before the rest is loaded as an
            // asset. A shorter string throws and is reported below, which leaves the batch empty.
            android.graphics.Bitmap bitmap = ImageLoader.getInstance().loadAssetBitmap(
                    context, gridUrl.substring(22));
            android.graphics.Bitmap mirroredBitmap = bitmap;
            // Grid type 1 tilts the image by 45 degrees and makes the alternate image by turning
            // that tilted copy a further -180 degrees. Other types use one bitmap for both.
            if (gridIndex == 1) {
                bitmap = ImageLoader.getInstance().rotateBitmap(bitmap, 45);
                mirroredBitmap = ImageLoader.getInstance().rotateBitmap(bitmap, -180);
            }

            // Builds twenty entries. Draws below 14 (20 × 0.70 rounded) get the plain bitmap and a
            // tilt of 30 plus up to 20 degrees. The rest get the alternate bitmap, a tilt of 30
            // plus up to 30, and the visible flag, which later makes them start lower and fly
            // straight. Example: draws 5 then 10 on a back camera give rotation 40 and height -80.
            for (int i = 0; i < 20; i++) {
                ImageView imageView = new ImageView(context);
                boolean mirrored = false;
                int width;
                int height;
                int random = AppHelper.randomInRange(
                        0, 20);
                final int min = (int) Math.round(20 * 0.70d);
                if (random < min) {
                    random = 30 + AppHelper.randomInRange(
                            0, 20);
                    if (frontCamera) {
                        width = -random;
                        height = random * 2;
                    } else {
                        width = random;
                        height = -random * 2;
                    }
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageBitmap(mirroredBitmap);
                    random = 30 + AppHelper.randomInRange(
                            0, 30);
                    if (frontCamera) {
                        width = random;
                        height = -random * 2;
                    } else {
                        width = -random;
                        height = random * 2;
                    }
                    mirrored = true;
                }
                // The width field holds the tilt angle in degrees, and height is twice that angle
                // with the opposite sign.
                imageView.setRotation(width);
                // Images stay hidden until animateFlyingObjects has a target for them and fewer
                // than three are showing.
                imageView.setVisibility(View.INVISIBLE);
                ReactionViewState vs = new ReactionViewState();
                vs.imageView = imageView;
                vs.width = width;
                vs.height = height;
                vs.visible = mirrored;
                // landFlyingObject swaps this drawable in when the image lands. Types 2, 3 and 4
                // have their own splash; any other type uses the blast.
                if (gridIndex == 2) {
                    vs.drawable = context.getDrawable(R.drawable.icon_egg_splash);
                } else if (gridIndex == 3) {
                    vs.drawable = context.getDrawable(R.drawable.icon_snowball_splash);
                } else if (gridIndex == 4) {
                    vs.drawable = context.getDrawable(R.drawable.icon_apple_splash);
                } else {
                    vs.drawable = context.getDrawable(R.drawable.icon_blast);
                }
                data.entries.add(vs);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

        // Stops capture for any running batch and detaches its camera callback before the old
        // flying views are removed and the launch throttle is reset.
        if (faceCache == null) {
            FrameGrabber grabber = new FrameGrabber();
            grabber.stopped = true;
            faceCache = grabber;
        }
        faceCache.stopped = true;
        if (faceCache.cameraView != null) {
            faceCache.cameraView.setBufferCallback(null);
        }

        removeFlyingViews(true);
        lastFlyTime = null;

        // restart frame capture for the sender and recipient views
        FrameGrabber grabber = faceCache;
        // Capture runs for 600 ms per image, so 12000 ms for a full batch of twenty. An empty
        // batch gives a timeout of zero.
        int duration = data.entries.size() * 600;
        ActionDispatcher controller = new ActionDispatcher(this, 22, data, false);
        grabber.timeoutMillis = duration;
        grabber.startTime = System.currentTimeMillis();
        grabber.controller = controller;
        grabber.stopped = false;
        if (grabber.cameraView != null) {
            grabber.cameraView.setBufferCallback(null);
        }
        View senderView = sender.rootView;
        View recipientView = recipient.rootView;
        if (senderView != null && recipientView != null) {
            // A previous snapshot thread is interrupted and waited on for up to two seconds before
            // the new SnapshotTask starts on a fresh thread.
            Thread previousThread = grabber.workerThread;
            if (previousThread != null) {
                try {
                    if (!previousThread.isInterrupted()) {
                        grabber.workerThread.interrupt();
                        grabber.workerThread.join(2000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SnapshotTask task = new SnapshotTask(grabber, senderView, recipientView, sender, recipient);
            (grabber.workerThread = new Thread(task)).start();
        } else {
            // With either root view missing, any flying views are cleared on the UI thread instead
            // of starting capture.
            removeFlyingViews(false);
        }
    }

    /**
     * Returns the window position of an image's top-left corner. isStart selects the sender side
     * (launch) and writes startSize; otherwise it computes the recipient side (target) and writes
     * endSize. With no faces, both sizes are set. Faces are in frame pixels of width × height and
     * are scaled to the root view; only the first face is used.
     */
    public final Point computeStartPoint(boolean isStart, ViewState vs, ArrayList<StickerFace> faces, int width, int height) {
        Point startPoint = new Point();
        View rootView = vs.rootView;
        Point userRelativeLoc = AppUtils.getLocationInWindow(rootView);
        StickerFace face;
        Rect bounds;
        // With no faces, positions come from the view centre and defaultSize, with space as 20% of
        // it. Example, not mirrored, defaultSize 100, view at (0,0) sized 400×600: space 20,
        // launch x = 200 + 33 - 20 = 213, y = 300 - 50 - 20 = 230.
        if (faces == null || faces.size() <= 0) {
            int size = defaultSize;
            startSize = size;
            endSize = size;
            int space = Math.round(size * 0.2f);
            if (isStart) {
                if (mirrored) {
                    startPoint.x =
                            userRelativeLoc.x
                            + rootView.getWidth() / 2
                            - size + space;
                    startPoint.y =
                            userRelativeLoc.y
                            + rootView.getHeight() / 2
                            - size - space;
                } else {
                    startPoint.x =
                            userRelativeLoc.x
                            + rootView.getWidth() / 2
                            + size / 3
                            - space;
                    startPoint.y =
                            userRelativeLoc.y
                            + rootView.getHeight() / 2
                            - size / 2
                            - space;
                }
            } else {
                startPoint.x =
                        userRelativeLoc.x
                        + (rootView.getWidth() - size) / 2
                        + (mirrored ? -space : space);
                startPoint.y =
                        userRelativeLoc.y
                        + (rootView.getHeight() - size) / 2
                        - space;
            }
        } else {
            // These ratios convert frame pixels to view pixels. For example, a 360 px wide view
            // over a 720 px frame gives 0.5.
            float ratioWidth = (float) rootView.getWidth() / width;
            float ratioHeight = (float) rootView.getHeight() / height;
            face = faces.get(0);
            bounds = face.bounds;
            int w = Math.round((bounds.right - bounds.left) * ratioWidth);
            bounds = face.bounds;
            int h = Math.round((bounds.bottom - bounds.top) * ratioHeight);
            // The image is 70% of the scaled face height, and space is 20% of that. A 200 px face
            // at ratio 0.5 gives h 100, size 70 and space 14.
            int size = Math.round(h * 0.70f);
            int space = Math.round(size * 0.20f);
            if (isStart) {
                startSize = size;
            } else {
                endSize = size;
            }
            int x = 0;
            // The launch point sits at the face's left edge when mirrored and at its right edge
            // otherwise, inset by space. The target is centred on the face and shifted left by
            // space when mirrored, right otherwise.
            if (isStart) {
                if (mirrored) {
                    bounds = face.bounds;
                    x = userRelativeLoc.x
                            + Math.round(bounds.left * ratioWidth);
                    startPoint.x = space + x;
                } else {
                    bounds = face.bounds;
                    x = userRelativeLoc.x
                            + Math.round(bounds.right * ratioWidth);
                    startPoint.x = x - size / 2 - space;
                }
            } else {
                bounds = face.bounds;
                startPoint.x = userRelativeLoc.x
                        + Math.round(bounds.left * ratioWidth)
                        + (w - size) / 2
                        + (mirrored ? -space : space);
            }
            // On both sides the image is centred vertically on the face box and lifted by space.
            bounds = face.bounds;
            startPoint.y = userRelativeLoc.y
                    + Math.round(bounds.top * ratioHeight)
                    + (h - size) / 2 - space;
        }

        return startPoint;
    }

    /**
     * Handles one captured frame for one view. Frames of the sender (data.item) place the batch at
     * the launch point. Frames of any other view are used only after the first sender frame has
     * raised count; they set the target and release images one at a time. data.count goes to 1 on
     * the first sender frame, 2 on a release and 3 on a landing.
     */
    public static void animateFlyingObjects(FaceFlyAnimator flyAnimator, ReactionItemState data, ViewState vs, ArrayList<StickerFace> faces, int width, int height) {
        try {
            // The container is looked up lazily on the first frame. Until then, removeFlyingViews
            // finds no views.
            if (flyAnimator.container == null) {
                flyAnimator.container = flyAnimator.activity.findViewById(R.id.broadcast_gif_animation_view);
            }

            Point startPoint;
            ArrayList<ReactionViewState> viewList = data.entries;
            if (vs.equals(data.item)) {
                startPoint = flyAnimator.computeStartPoint(true, vs, faces, width, height);
                // On the first sender frame, every image not yet in the container is added with
                // the tag that removeFlyingViews searches for.
                if (data.count == 0) {
                    for (ReactionViewState iv : viewList) {
                        if (iv.imageView.getParent() == null) {
                            iv.imageView.setTag("TAG_FACE_FLYING_OBJECT");
                            iv.imageView.setLayoutParams(
                                    new RelativeLayout.LayoutParams(flyAnimator.endSize, flyAnimator.endSize));
                            flyAnimator.container.addView(iv.imageView);
                        }
                    }
                }
                // after the first frame, launches are throttled to one batch per 700 ms
                if (data.count != 0 && flyAnimator.lastFlyTime != null) {
                    long time = System.currentTimeMillis() - flyAnimator.lastFlyTime;
                    if (time < 700L) {
                        return;
                    }
                }
                flyAnimator.lastFlyTime = System.currentTimeMillis();
                int baseX = startPoint.x;
                int baseY = startPoint.y;
                for (ReactionViewState iv : viewList) {
                    // Offset 3 marks an image that has landed, so it is left where it is.
                    if (iv.offset == 3) {
                        continue;
                    }

                    iv.imageView.getLayoutParams().width = flyAnimator.startSize;
                    iv.imageView.getLayoutParams().height = flyAnimator.startSize;
                    // Each image is shifted sideways by a random amount up to half its size: right
                    // when mirrored, left otherwise. Entries with the visible flag also start one
                    // image height plus 2 dp lower.
                    int deep = flyAnimator.startSize / 2;
                    int depth = AppHelper.randomInRange(0, deep);
                    startPoint.x = baseX + (flyAnimator.mirrored ? depth : -depth);
                    if (iv.visible) {
                        startPoint.y = baseY + flyAnimator.startSize + AppUtils.dpToPx(flyAnimator.activity, 2);
                    } else {
                        startPoint.y = baseY;
                    }
                    iv.imageView.setX(startPoint.x);
                    iv.imageView.setY(startPoint.y);
                    // endPoint holds the launch position and startPoint the target, which is the
                    // order buildFlightPath draws them in.
                    iv.endPoint = new Point(startPoint);
                    // An image is revealed only when a recipient frame has given it a target, it
                    // is still hidden and attached, and fewer than three images are visible.
                    if (iv.startPoint != null
                            && iv.imageView.getVisibility() != View.VISIBLE
                            && iv.imageView.getParent() != null) {
                        int num = 0;
                        for (ReactionViewState view : viewList) {
                            if (view.imageView.getVisibility() == View.VISIBLE
                                    && view.imageView.getParent() != null) {
                                num++;
                            }
                        }
                        if (num < 3) {
                            iv.imageView.setVisibility(View.VISIBLE);
                            iv.imageView.setScaleX(0f);
                            iv.imageView.setScaleY(0f);
                            AnimatorBuilder builder = new AnimatorBuilder(iv.imageView);
                            HashMap holders = builder.props;
                            Reference viewRef = builder.viewRef;
                            builder.addListener(new DismissAnimationListener(iv, 13));
                            builder.setDuration(400L);
                            // The pop-in runs 400 ms from scale 0, growing by randomInRange(8, 10)
                            // tenths. It replaces any holders the builder already had for the two
                            // scale properties.
                            float scale = AppHelper.randomInRange(8, 10) * 0.1f;
                            // grow each axis by the same random amount from its current scale
                            Property<View, Float> scaleY = View.SCALE_Y;
                            if (builder.hasTarget()) {
                                float current = scaleY.get((View) viewRef.get()).floatValue();
                                holders.remove(scaleY);
                                holders.put(scaleY,
                                        PropertyValuesHolder.ofFloat(scaleY, current, current + scale));
                            }
                            Property<View, Float> scaleX = View.SCALE_X;
                            if (builder.hasTarget()) {
                                float current = scaleX.get((View) viewRef.get()).floatValue();
                                holders.remove(scaleX);
                                holders.put(scaleX,
                                        PropertyValuesHolder.ofFloat(scaleX, current, scale + current));
                            }
                            builder.start();
                        }
                    }
                }
                if (data.count == 0) {
                    data.count = 1;
                }
            } else if (data.count > 0) {
                // Every image gets this same new Point as its target, so an image launched later
                // reads the newest recipient position.
                startPoint = flyAnimator.computeStartPoint(false, vs, faces, width, height);
                for (ReactionViewState iv : viewList) {
                    iv.startPoint = startPoint;
                }
                // An image is released when the last release was more than 300 × scale ms ago,
                // where scale is randomInRange(4, 10) tenths; for example, 0.6 gives 180 ms. Only
                // the first image with offset 1 moves to offset 2 and is posted to its view's
                // queue.
                float scale = AppHelper.randomInRange(4, 10) * 0.1f;
                if (System.currentTimeMillis() - flyAnimator.lastPulseTime > (300 * scale)) {
                    data.count = 2;
                    flyAnimator.lastPulseTime = System.currentTimeMillis();
                    for (ReactionViewState iv : viewList) {
                        if (iv.offset == 1) {
                            iv.offset = 2;
                            iv.imageView.post(new ActionRunnable(
                                    flyAnimator, 25, data, iv));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Moves one image from its launch point to the target along buildFlightPath in 300 ms,
     * accelerating. If there is no path because a point is missing, every image is marked landed
     * and this one lands at once, which also stops frame capture.
     */
    public static void launchFlyingObject(FaceFlyAnimator flyAnimator, ReactionItemState data, ReactionViewState vs, NoOpCallback callback) {
        try {
            Path motionPath = flyAnimator.buildFlightPath(vs);
            if (motionPath == null) {
                for (ReactionViewState viewState : data.entries) {
                    viewState.offset = 3;
                }
                flyAnimator.landFlyingObject(data, vs, callback);
                return;
            }
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                    vs.imageView, View.X, View.Y, motionPath);
            objectAnimator.addUpdateListener(
                    new AnimationUpdater(
                            flyAnimator, vs, 2));
            objectAnimator.setInterpolator(new AccelerateInterpolator());
            objectAnimator.setDuration(300L);
            objectAnimator.addListener(
                    new TimedAnimatorListener(
                            flyAnimator, data, vs, callback));
            objectAnimator.start();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Returns null unless both points are set. Entries with the visible flag fly straight from
     * launch to target; the others follow a 90-degree arc of an oval twice the horizontal distance
     * wide. sweepa is passed as the start angle and startAngle as the sweep, so the arc turns +90
     * degrees when mirrored and -90 otherwise. Example, not mirrored, launch (100,500), target
     * (300,300): oval left -100, right 300, top 300, bottom 700, starting at 0 degrees.
     */
    public final Path buildFlightPath(ReactionViewState vs) {
        Path platformPath = new Path();
        if (vs.endPoint == null || vs.startPoint == null) {
            return null;
        }
        float minWidth = Math.abs(vs.endPoint.y - vs.startPoint.y) * 2;
        int startAngle = mirrored ? 90 : -90;
        int sweepa = 270;
        float left = vs.endPoint.x > vs.startPoint.x ? vs.startPoint.x : vs.endPoint.x;
        if (mirrored) {
            float diff = Math.abs(vs.startPoint.x - vs.endPoint.x);
            if (vs.endPoint.y < vs.startPoint.y) {
                left -= diff;
            } else {
                sweepa = 180;
            }
        } else {
            float diff = Math.abs(vs.startPoint.x - vs.endPoint.x);
            if (vs.endPoint.y > vs.startPoint.y) {
                left -= diff;
                sweepa = 0;
            }
        }
        float width = left
                + Math.abs(vs.startPoint.x - vs.endPoint.x) * 2;
        float top = vs.endPoint.y > vs.startPoint.y ? vs.startPoint.y : vs.endPoint.y;
        float bottom = vs.endPoint.y > vs.startPoint.y ? vs.startPoint.y + minWidth : vs.endPoint.y;
        if (!vs.visible) {
            platformPath.arcTo(new RectF(left, top, width, bottom), sweepa, startAngle);
        } else {
            platformPath.moveTo(vs.endPoint.x, vs.endPoint.y);
            platformPath.lineTo(vs.startPoint.x, vs.startPoint.y);
        }
        return platformPath;
    }

    /**
     * Marks the image landed, shows its splash from scale 0 and pops it to 1.2 in 70 ms. If this
     * first step throws, the pop is skipped.
     */
    public final void landFlyingObject(ReactionItemState data, ReactionViewState vs, NoOpCallback callback) {
        try {
            vs.offset = 3;
            data.count = 3;
            vs.imageView.setImageDrawable(vs.drawable);
            vs.imageView.setScaleX(0f);
            vs.imageView.setScaleY(0f);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
            return;
        }
        try {
            int num = 0;
            for (ReactionViewState iv : data.entries) {
                if (iv.offset == 3) {
                    num++;
                }
            }
            // Once every entry in the batch has landed, frame capture stops and the camera
            // callback is detached.
            if (num >= data.entries.size() && faceCache != null) {
                faceCache.stopped = true;
                if (faceCache.cameraView != null) {
                    faceCache.cameraView.setBufferCallback(null);
                }
            }
            AnimatorBuilder animator = new AnimatorBuilder(vs.imageView);
            animator.setDuration(70L);
            animator.addPropertyValue(View.SCALE_Y, 1.2f);
            animator.addPropertyValue(View.SCALE_X, 1.2f);
            animator.addListener(new AnimationListener(this, vs, 1));
            animator.start();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}

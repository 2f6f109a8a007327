/*
 * Runs one of many small UI and streaming jobs on a Runnable, chosen by taskType, with target
 * holding the context object whose concrete type each case casts to. The jobs include gift and
 * emoticon animations, camera frame conversion and submission, layout position math, face effects,
 * and closing activities once a state check passes. Several cases chain through a second instance
 * wrapping this one. Types 21, 6 and 2 post or hand over a type 20, 5 or 1 task, which reaches the
 * original object through target.target. Most cases report exceptions through ErrorReporter,
 * either inside the case or by breaking out to a shared report after the switch.
 */
package app.broadcast;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import animation.reaction.AnimationEndListener;
import animation.reaction.BroadcastEffects;
import animation.reaction.UiDispatchTask;
import animation.reaction.UiTask;
import app.audio.transcode.ActionRunnable;
import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.broadcast2.BroadcastController;
import app.call.ActionDispatcher;
import app.call.ResultCallback;
import app.convert.ConverterOptions;
import app.convert.FrameConverter;
import app.effect.DispatchRunnable;
import app.effect.FrameCallback;
import app.effect.FrameSink;
import app.effect.LiveSession;
import app.effect.SessionHandle;
import app.storage.ImageLoader;
import app.story.DeferredTask;
import app.story.TaskCallback;
import app.ui.CallbackDispatcher;
import app.ui.DismissAnimationListener;
import app.ui.TabsController;
import app.telbelor.edit.DialogActionListener;
import app.util.CallbackTask;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.PeriscopeLayout;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import pl.droidsonroids.gif.GifImageView;

public final class BroadcastTaskRunnable implements Runnable {
    /**
     * Selects the switch branch in run(); any value without its own case falls to the default
     * branch.
     */
    public final int taskType;
    /**
     * Context object for the chosen case; its real type depends entirely on taskType, so a
     * mismatched pair fails with a ClassCastException.
     */
    public final Object target;

    public BroadcastTaskRunnable(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    /**
     * Always builds a type 26 task around the given CallbackTask; the drawable argument is not
     * kept.
     */
    public BroadcastTaskRunnable(CallbackTask session, Drawable frameSet) {
        this.taskType = 26;
        this.target = session;
    }

    @Override // java.lang.Runnable
    public final void run() {
        UiTask animation;
        BroadcastEffects owner;
        LiveVideoBroadcastActivity activity;
        Exception e2;


        // Cases that catch and break store the exception in e2, which is reported once after the
        // switch.
        switch (this.taskType) {
            case 26:// AppContainer
                try {
                    BroadcastTaskRunnable target = (BroadcastTaskRunnable) ((CallbackTask) this.target).payload;

                    animation = (UiTask) target.target;
                    // URLs starting with "gifcc" get a zoom-in followed by a zoom-out; every other
                    // URL is slid in by BroadcastEffects.slideInGif.
                    boolean isZoomin = animation.url.startsWith("gifcc");
                    UiTask task = (UiTask) target.target;
                    RelativeLayout layout = (RelativeLayout) ((CallbackTask) this.target).owner;
                    GifImageView image = (GifImageView) ((CallbackTask) this.target).helper;
                    if (isZoomin) {
                        owner = task.owner;
                        BaseActivity activity2 = owner.activity;

                        Animation zoomin = AnimationUtils.loadAnimation(activity2, R.anim.live_stream_gift_zoom_in);
                        Animation zoomout = AnimationUtils.loadAnimation(activity2, R.anim.live_stream_gift_zoom_out);
                        // The zoom-in listener is given the zoom-out animation, and the zoom-out
                        // listener gets the layout and image. Both listeners are attached before
                        // the animation starts.
                        AnimationEndListener zoomListener = new AnimationEndListener(owner, image, zoomout);
                        zoomout.setAnimationListener(new AnimationEndListener(owner, layout, image));
                        zoomin.setAnimationListener(zoomListener);

                        // The view is made visible just before zooming in, since it may have been
                        // created hidden.
                        image.setVisibility(View.VISIBLE);
                        image.startAnimation(zoomin);
                    } else {
                        BroadcastEffects.slideInGif(task.owner, image, layout, ((UiTask) target.target).url);
                    }
                    return;
                } catch (Exception e3) {
                    e2 = e3;
                }
                break;
            case 24:
                ActionRunnable action = (ActionRunnable) this.target;
                BroadcastEffects actionOwner = (BroadcastEffects) action.owner;
                String emoticonName = (String) action.target;

                UiUtils.trackEvent(100);
                try {
                    // Stays null when the name is empty or the asset bitmap fails to load, and the
                    // null drawable is still passed to addDrawable.
                    Drawable contactView = null;
                    if (!UiUtils.isEmpty(emoticonName)) {
                        // Example: the name "smile" gives the asset path "emoticon/smile.png".
                        String imgPath = "emoticon/" + emoticonName + ".png";

                        Bitmap bitmap = com.mobile.eris.activity.ImageLoader.getInstance().loadAssetBitmap(actionOwner.activity, imgPath);
                        if (bitmap != null) {
                            contactView = new BitmapDrawable(actionOwner.activity.getResources(), bitmap);
                        }
                    }

                    // Ten copies of the same drawable are added to the PeriscopeLayout. Each add
                    // has its own try, so one failing add does not stop the rest.
                    for (int i = 0; i < 10; i++) {
                        try {
                            ((PeriscopeLayout) action.payload).addDrawable(contactView);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                    return;
                } catch (Exception e5) {
                    ErrorReporter.instance.reportSafely(e5, false);
                    return;
                }
            case 23: // DispatchRunnable
                DispatchRunnable frameSet = (DispatchRunnable) this.target;

                FrameSink payload = (FrameSink) frameSet.argument;
                SessionHandle session = (SessionHandle) frameSet.target;

                try {
                    // The frame is submitted first; if that throws, it is handed to pushFrame
                    // instead and the error is reported without rethrowing.
                    session.submit(payload);
                    return;
                } catch (Exception e6) {
                    session.pushFrame(payload);
                    ErrorReporter.instance.reportSafely(e6, false);
                    return;
                }
            case 22:
                FrameCallback session2 = (FrameCallback) this.target;
                LiveSession liveSession = session2.owner.session;
                FrameSink frame = session2.frame;

                try {
                    // The converter is created on the first frame and then reused for every later
                    // frame of this LiveSession.
                    if (liveSession.converter == null) {
                        BaseActivity hostActivity = liveSession.getHost().activity;
                        ConverterOptions options = new ConverterOptions(true, false);
                        liveSession.converter = new FrameConverter(options);
                    }
                    // four bytes per pixel
                    int size = frame.width * frame.height * 4;
                    Buffer buffer = liveSession.frameBuffer;
                    // Example: a 640x480 frame needs 1,228,800 bytes. The direct buffer is
                    // reallocated only when that size changes, so frames of a steady size share
                    // one buffer.
                    if (buffer == null || buffer.capacity() != size) {
                        liveSession.frameBuffer = ByteBuffer.allocateDirect(size);
                    }
                    liveSession.converter.convertFrame(frame.data, frame.width, frame.height, liveSession.frameBuffer);
                    // The frame's data is replaced with the converted bytes before the same frame
                    // object is pushed to the owner.
                    frame.data = liveSession.frameBuffer.array();
                    session2.owner.pushFrame(session2.frame);
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, false);
                }
                return;
            case 21:
                // Wraps this in a type 20 task and runs it on the main thread after 100 ms; case
                // 20 then reaches the TopListPage through target.target.
                new Handler(Looper.getMainLooper()).postDelayed(new BroadcastTaskRunnable(this, 20), 100L);
                return;

            case 20:
                ((TopListPage) ((BroadcastTaskRunnable) this.target).target).applyBackground();
                return;

            case 19:
                AnimationTask animationTask = (AnimationTask) this.target;

                NextMatchController controller = (NextMatchController) animationTask.host;

                try {
                    UiUtils.trackEvent(206);
                    // Nothing is drawn once the waiting view has been detached from its parent.
                    if (controller.waitingView.getParent() == null)
                        return;

                    // The position is re-read from the view when it has never been stored or the
                    // activity is not paused. While paused, the last stored values are reused.
                    if ((controller.queuePosition == null) || (!controller.activity.isPaused())) {
                        controller.queuePosition = new Point();
                        controller.queuePosition.x = Math.round(controller.waitingView.getX());
                        controller.queuePosition.y = Math.round(controller.waitingView.getY());
                    }

                    if ((controller.queueSize == null) || (!controller.activity.isPaused())) {
                        // The existing Point is reused and only its fields are overwritten.
                        if (controller.queueSize == null)
                            controller.queueSize = new Point();

                        controller.queueSize.x = controller.waitingView.getMeasuredWidth();
                        controller.queueSize.y = controller.waitingView.getMeasuredHeight();
                    }
                    // Hearts are placed around the waiting view using the stored position and
                    // size, on the sides listed in the last argument.
                    controller.messenger.addHeartsOnSides((RelativeLayout) animationTask.payload, controller.waitingView, controller.queuePosition, controller.queueSize, "L,B,T,R");
                    ImageView moonView = (ImageView) animationTask.extra;
                    if (moonView != null) {
                        ((RelativeLayout) animationTask.payload).addView(moonView);
                        // Centers the moon horizontally under the view. Example: view x 100, width
                        // 200, moon width 40 gives x 180; view y 300, height 150, moon height 40
                        // gives y 470.
                        moonView.setX((controller.queuePosition.x + (controller.queueSize.x / 2)) - (moonView.getLayoutParams().width / 2));
                        moonView.setY((controller.queuePosition.y + (controller.queueSize.y / 1)) + (moonView.getLayoutParams().height / 2));
                    }
                    NextMatchController.showQueueView(controller);
                    // The success callback is optional and runs only after the queue view has been
                    // shown.
                    CallbackDispatcher animationListener = (CallbackDispatcher) animationTask.extraTwo;
                    if (animationListener != null) {
                        animationListener.onSuccesfull();
                    }
                } catch (Exception e7) {
                    e2 = e7;
                    ErrorReporter.instance.reportSafely(e2, true);
                }
                return;
            case 18: // NextMatchController
                NextMatchController matchController = (NextMatchController) this.target;
                try {
                    // The waiting container is removed only while the connection reports that it
                    // is streaming; otherwise the layout is left unchanged.
                    if (matchController.activity.broadcastController.getConnection().isStreamingNow()) {
                        RelativeLayout playerLayout = (RelativeLayout) matchController.activity.findViewById(R.id.broadcast_join_player_layout);
                        View waitingContainer = playerLayout.findViewById(R.id.nextmatch_waiting_container);
                        if (waitingContainer != null) {
                            playerLayout.removeView(waitingContainer);
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                }
                return;
            case 17:// PlayerStateListener
                PlayerStateListener listener = (PlayerStateListener) this.target;
                try {
                    UiUtils.trackEvent(202);
                    // The activity finishes only when lastIndex is 4, the activity exists and is
                    // not finishing, and the active slot has a player.
                    if (listener.host.lastIndex == 4 && listener.host.activity != null && !listener.host.activity.isFinishing()) {
                        VideoState state = listener.host.activeSlot;
                        if (state != null && state.player != null) {
                            listener.host.activity.finish();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e8) {
                    e2 = e8;
                    ErrorReporter.instance.reportSafely(e2, true);
                    return;
                }
            case 16:
                try {
                    BroadcastAnnouncement announcement = (BroadcastAnnouncement) this.target;
                    ((LiveStreamPlayer) announcement.target).requestGiftDialog((VideoState) announcement.extra);
                    return;
                } catch (Exception e9) {
                    e2 = e9;
                    break;
                }
            case 15:
                try {
                    UiUtils.trackEvent(175);
                    // stopPublish runs while holding cameraLock, so it cannot overlap other code
                    // synchronized on the same lock.
                    synchronized (((LiveBroadcaster) this.target).cameraLock) {
                        ((LiveBroadcaster) this.target).publisher.stopPublish();
                        return;
                    }
                } catch (Exception e10) {
                    e2 = e10;
                    ErrorReporter.instance.reportSafely(e2, true);
                    return;
                }
            case 14:
                try {
                    ((LiveBroadcaster) ((BroadcastAnnouncement) this.target).target).connected = true;
                    Refreshable refreshable = (Refreshable) ((BroadcastAnnouncement) this.target).extra;
                    if (refreshable != null) {
                        refreshable.refresh();
                    }
                    ((LiveBroadcaster) ((BroadcastAnnouncement) this.target).target).activity.hideSnackBar();
                    ((LiveBroadcaster) ((BroadcastAnnouncement) this.target).target).connecting = false;
                    return;
                } catch (Exception e11) {
                    e2 = e11;
                    break;
                }
            case 13:
                try {
                    UiUtils.trackEvent(198);
                    // Tabs are set up on the MainActivity kept in the shared CallbackTask
                    // instance's payload, then the bottom message icon is highlighted.
                    TabsController.instance.setupTabs((MainActivity) CallbackTask.getInstance().payload);
                    ((BroadcastActionListener) this.target).broadcast.mainActivity.highlightClickedBottomIcon(((BroadcastActionListener) this.target).broadcast.mainActivity.findViewById(R.id.main_bottom_msg));
                    return;
                } catch (Exception e12) {
                    e2 = e12;
                    break;
                }
            case 12:
                CallbackTask session3 = (CallbackTask) this.target;
                try {
                    UiUtils.trackEvent(195);

                    ((BroadcastPanel) session3.payload).activity.getClass();
                    ((ImageLoader) MainActivity.loaders.imageLoader).loadAvatar((Booking) session3.helper, "mobileApp=true", (ImageViewObserver) session3.owner, "circle");
                    return;
                } catch (Exception e13) {
                    e2 = e13;
                    ErrorReporter.instance.reportSafely(e2, true);
                    return;
                }
            case 11:
                BroadcastSharingController sharingController = (BroadcastSharingController) this.target;
                try {
                    // Dimming is cleared and the background made fully transparent, so only the
                    // dialog content shows over the screen.
                    sharingController.sharingDialog.getWindow().addFlags(131112);
                    sharingController.sharingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    sharingController.sharingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    sharingController.sharingDialog.getWindow().setSoftInputMode(48);
                    return;
                } catch (Exception e14) {
                    e2 = e14;
                    break;
                }
            case 10:// BroadcastStateHandler
                try {
                    UiUtils.trackEvent(190);
                    // The activity is finished only when the handler is in its paused state and
                    // still has an activity.
                    if (((BroadcastStateHandler) this.target).paused) {
                        if (((BroadcastStateHandler) this.target).activity != null) {
                            activity = ((BroadcastStateHandler) this.target).activity;
                            activity.finish();
                        }
                    }
                    return;
                } catch (Exception e15) {
                    e2 = e15;
                    ErrorReporter.instance.reportSafely(e2, true);
                    return;
                }
            case 9:// AnimationStepListener
                try {
                    UiUtils.trackEvent(188);
                    AnimationStepListener listener2 = (AnimationStepListener) this.target;
                    // Moves the TextView's x position to listener2.count over 500 ms; when it
                    // ends, a type 7 DismissAnimationListener built on this task is notified.
                    ObjectAnimator animation1 = ObjectAnimator.ofFloat((TextView) ((AnimationTask) listener2.target).payload, "x", new float[]{listener2.count});
                    animation1.setDuration(500);
                    animation1.addListener(new DismissAnimationListener(this, 7));
                    animation1.start();
                    return;
                } catch (Exception e16) {
                    e2 = e16;
                    ErrorReporter.instance.reportSafely(e2, true);
                    return;
                }

            case 8:
                BroadcastRecorderService myBroListener = (BroadcastRecorderService) this.target;
                try {
                    UiUtils.trackEvent(183);
                    int[] l = new int[2];
                    myBroListener.bottomBar.getLocationOnScreen(l);
                    int[] l2 = new int[2];
                    myBroListener.activity.findViewById(R.id.live_video_view).getLocationInWindow(l2);

                    // Example: screen height 1920, bottom bar top at 1700 and video view top at
                    // 100 give pendingCount 1920 − 1700 − 100 = 120.
                    int y2 = myBroListener.screenSize.y - l[1];
                    myBroListener.pendingCount = y2 - l2[1];
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, false);
                }

                return;

            case 7:
                try {
                    UiUtils.trackEvent(182);
                    ((BroadcastRecorderService) ((DeferredTask) this.target).target).finishRecording();
                } catch (Exception e) {
                    e2 = e;
                    ErrorReporter.instance.reportSafely(e2, true);
                }
                return;

            case 6:
                ((BroadcastPanel) ((BroadcastController) ((TaskCallback) this.target).third).helper).activity.getMainHandler().postDelayed(new BroadcastTaskRunnable(this, 5), 100);
                return;

            case 5:
                try {
                    ((BroadcastPanel) ((BroadcastController) ((TaskCallback) ((BroadcastTaskRunnable) this.target).target).third).helper).scrollToLast(true, true, true);
                    return;
                } catch (Exception e18) {
                    e2 = e18;
                    break;
                }
            case 4:
                BroadcastAnnouncement container = (BroadcastAnnouncement) this.target;

                // This case has no try, so an exception here propagates to whoever runs the task.
                ViewerStreamManager.hideBufferingView((ViewerStreamManager) container.target, (VideoState) container.extra);
                return;

            case 3:
                try {
                    DialogActionListener listener3 = (DialogActionListener) this.target;
                    ((PeopleListPanel) listener3.owner).removeFromList((ChatMessage2) listener3.payloadC);
                    return;
                } catch (Exception e19) {
                    e2 = e19;
                    break;
                }
            case 2:
                ((BroadcastJoinerManager) this.target).activity.runOnUiThread(new BroadcastTaskRunnable(this, 1));
                return;

            case 1:
                try {
                    UiUtils.trackEvent(180);
                    ((BroadcastJoinerManager) ((BroadcastTaskRunnable) this.target).target).relayoutJoiners(false, false);
                    return;
                } catch (Exception e20) {
                    e2 = e20;
                    ErrorReporter.instance.reportSafely(e2, true);
                    return;
                }
            case 0:// PreviewZoomController
                try {
                    UiUtils.trackEvent(179);
                    ((PreviewZoomController) this.target).layoutState.relayoutJoiners(true, true);
                    return;
                } catch (Exception e21) {
                    e2 = e21;
                    break;
                }
            case 25:
                UiTask task = (UiTask) this.target;
                BroadcastEffects effects = task.owner;
                String fileNameOnServer = task.label;
                try {
                    UiUtils.trackEvent(106);
                    // Effects are only applied on the broadcaster's own activity; on any other
                    // activity the task does nothing.
                    if (!(effects.activity instanceof LiveVideoBroadcastActivity)) {
                        return;
                    }
                    LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) effects.activity;
                    if (fileNameOnServer.startsWith("file://") && (fileNameOnServer.contains("/facemask/") || fileNameOnServer.contains("faceswap"))) {
                        if (effects.workHandler == null) {
                            // Created once on demand; a Handler built without arguments binds to
                            // the looper of the thread running this task.
                            effects.workHandler = new Handler();
                        }
                        boolean isFaceswapMode = fileNameOnServer.contains("faceswap");
                        // drop the fixed 22-character file URL prefix
                        String filePath = fileNameOnServer.substring(22);
                        // Passing null clears every pending callback, so a 10-second timer left
                        // from an earlier effect cannot fire after the new one is applied.
                        effects.workHandler.removeCallbacksAndMessages(null);
                        broadcastActivity.broadcastController.resetFaceEffectMode();
                        if (isFaceswapMode) {
                            broadcastActivity.broadcastController.applyFaceSwap(filePath, false);
                        } else {
                            broadcastActivity.broadcastController.applyFaceEffect(filePath, null, null, false);
                        }
                        // A type 3 DispatchRunnable on the activity is scheduled 10 seconds after
                        // the effect is applied.
                        effects.workHandler.postDelayed(new DispatchRunnable(this, broadcastActivity, 3), 10000);
                        return;
                    }
                    ImageLoader imageLoader = (ImageLoader) MainActivity.loaders.imageLoader;


                    // Non-local sources are loaded as images, and the result is delivered to a
                    // type 19 ActionDispatcher along with the activity.
                    imageLoader.loadImage(fileNameOnServer, null, new ActionDispatcher(this, 19, broadcastActivity, false));
                    return;
                } catch (Exception e22) {
                    e2 = e22;
                    ErrorReporter.instance.reportSafely(e2, true);
                    return;
                }
            case 28:
                // Types 28 and 27 are handled by the helper methods below.
                loadAnimatedImage();
                return;

            case 27:
                showGifAnimation();
                return;

            default:
                // Any unlisted taskType treats target as a UiDispatchTask.
                UiDispatchTask uiDispatchTask = (UiDispatchTask) this.target;
                BroadcastEffects effects2 = uiDispatchTask.owner;
                try {
                    RelativeLayout container2 = (RelativeLayout) effects2.activity.findViewById(R.id.broadcast_gif_animation_view);
                    ResultCallback listener4 = new ResultCallback(this, container2, 10);
                    Point screenSize = UiUtils.getScreenSize(effects2.activity);
                    // The display rect covers the whole screen; for example, a 1080x1920 screen
                    // gives left 0, top 0, right 1080, bottom 1920.
                    Rect rect = new Rect();
                    rect.right = screenSize.x;
                    rect.bottom = screenSize.y;
                    app.util.AnimationLoader.getInstance().display(container2, uiDispatchTask.label, rect, 1, null, listener4, null);
                    return;
                } catch (Exception e23) {
                    e2 = e23;
                    ErrorReporter.instance.reportSafely(e2, true);
                    return;
                }
        }
        // Reached only by cases that broke out of the switch after storing their exception in e2.
        ErrorReporter.instance.reportSafely(e2, true);
        return;
    }

    /**
     * Plays the gift sound when a file name on disk is given, then builds a centered full-screen
     * animation in the gif container. tagName here is read as a repeat count, so "3" repeats three
     * times while a non-numeric value keeps the default of 1. When the animation finishes, a type
     * 22 CallbackDispatcher is notified.
     */
    private void loadAnimatedImage() {
        UiTask uiDispatch = (UiTask) this.target;
        BroadcastEffects effects = uiDispatch.owner;
        final String fileNameOnServer = uiDispatch.tagName;
        String fileNameOnDisk = uiDispatch.label;
        try {
            UiUtils.trackEvent(110);
            if (fileNameOnDisk != null) {
                effects.playGiftSound(uiDispatch.timestamp, fileNameOnDisk, false);
            }
            RelativeLayout container = (RelativeLayout) effects.activity.findViewById(R.id.broadcast_gif_animation_view);
            CallbackDispatcher listener = new CallbackDispatcher(this, 22);
            int repeatsCount = 1;
            if (UiUtils.isNumeric(fileNameOnServer)) {
                repeatsCount = Integer.parseInt(fileNameOnServer);
            }
            AnimationParams params = AnimationParams.createCentered();
            params.activity = effects.activity;
            params.container = container;
            params.source = uiDispatch.url;

            params.listener = listener;

            params.layoutMode = "FA";
            params.repeatCount = repeatsCount;

            AnimationLoader.INSTANCE.createView(params);
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Plays the gift sound when one is given, then creates a hidden GifImageView and loads the
     * image named by tagName into it. The image loader receives a type 12 CallbackTask that
     * carries the container and the new view, so later steps can show it.
     */
    private void showGifAnimation() {
        UiTask uiDispatch = (UiTask) this.target;
        BroadcastEffects effects = uiDispatch.owner;
        final String fileNameOnServer = uiDispatch.tagName;
        String fileNameOnDisk = uiDispatch.label;
        try {
            UiUtils.trackEvent(107);
            if (fileNameOnDisk != null) {
                effects.playGiftSound(uiDispatch.timestamp, fileNameOnDisk, false);
            }

            RelativeLayout container = (RelativeLayout) effects.activity.findViewById(R.id.broadcast_gif_animation_view);
            final GifImageView imageHolder = new GifImageView(effects.activity);
            // The view starts as GONE so it stays hidden until a later step makes it visible.
            imageHolder.setVisibility(View.GONE);

            ImageLoader imageLoader = (ImageLoader) MainActivity.loaders.imageLoader;
            imageLoader.loadImage(fileNameOnServer, imageHolder, new CallbackTask(this, 12, container, imageHolder));
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }
    }
}

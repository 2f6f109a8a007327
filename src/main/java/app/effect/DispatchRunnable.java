/*
 * Runs one of thirty small UI, GL and game tasks chosen by mode, so one Runnable class can be
 * posted to handlers, views, the GL thread or the UI thread. Each branch casts target and argument
 * to the types that its mode expects and reads or writes their fields, so whoever builds the task
 * must pair a mode with matching objects or the cast throws. Most branches catch any exception and
 * send it to CrashReporter, so it does not reach the thread running the task. Several branches
 * chain further work by building new task objects that receive this instance and another kind
 * number.
 */
package app.effect;

import app.util.CrashReporter;
import app.util.AppUtils;

import app.audio.transcode.ActionRunnable;

import app.story.AnimationCallback;
import app.story.PositionRunnable;


import app.broadcast.AnimationTask;
import app.broadcast.BroadcastGameOverlay;
import app.broadcast.BroadcastPanel;
import app.broadcast.BroadcastTaskRunnable;
import app.broadcast.FrameTaskRunnable;
import app.broadcast.ActionCallbackListener;
import app.broadcast.MediaResultCallback;

import animation.reaction.BroadcastEffects;
import animation.reaction.FaceFlyAnimator;
import animation.reaction.MatchBannerRunnable;
import animation.reaction.CoinCounterUpdateListener;
import animation.reaction.ViewTask;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;

import app.sticker.StickerRenderer;
import app.sticker.GlRenderer;

import app.broadcast.conference.ConferenceGridController;

import app.facefilter.FaceFilterPanel;
import app.facefilter.FrameProcessor;

import radialmenu.MenuPresenter;
import radialmenu.RadialMenuItem;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.ActivityActionHandler;
import com.mobile.eris.social.SocialNetwork;
import com.pixpark.gpupixel.GPUPixelSourceErra;

import app.broadcast.game.EmojiPuzzle;
import app.broadcast.game.AnimationEndListener;
import app.broadcast.game.BroadcastGameAnimator;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.game.ScoreUpdateListener;
import app.broadcast.game.MultiCallbackListener;
import app.broadcast.game.JBlockEffects;
import app.broadcast.game.BroadcastWordGame;
import app.broadcast.game.BlockDragController;
import app.broadcast.game.JBlockView;
import app.broadcast.game.UiTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.base2.AnimationParams;
import app.base2.AnimationLoader;

public final class DispatchRunnable implements Runnable {

    /**
     * Selects the branch in run(); any value outside 0 to 28 falls through to the word-game scroll
     * branch.
     */
    public final int mode;
    /**
     * Object the chosen branch works on; its expected type depends on mode.
     */
    public final Object target;
    /**
     * Second input, such as a view, bitmap, point or list, whose type also depends on mode.
     */
    public final Object argument;

    /**
     * The first argument becomes target and the second becomes argument, whatever the parameter
     * names suggest.
     */
    public DispatchRunnable(Object broadcasteffects, Object view, int mode) {
        this.mode = mode;
        this.target = broadcasteffects;
        this.argument = view;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0: {
                SessionHandle txt = (SessionHandle) target;
                try {
                    // Prepares the session, then queues BroadcastTaskRunnable kind 23 on the GL
                    // thread. Mode 14 sets RENDERMODE_WHEN_DIRTY, so a frame is drawn only on
                    // request. A render is requested here, but only once surfaceCreated shows that
                    // a surface exists.
                    txt.prepare();

                    txt.renderer.queueEvent(new BroadcastTaskRunnable(this, 23));
                    GlRenderer renderer = txt.renderer;
                    if (renderer.surfaceCreated) {
                        renderer.surfaceView.requestRender();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }

            case 1: {
                View view_ = (View) argument;
                SessionHandle txt = (SessionHandle) target;
                try {
                    // Runs only when the measured size differs from the stored one, so repeated
                    // layout passes at the same size do no work. The new size is stored first, so
                    // the next pass compares against it.
                    if (txt.lastWidth != view_.getMeasuredWidth() ||
                            txt.lastHeight != view_.getMeasuredHeight()) {

                        txt.lastWidth = view_.getMeasuredWidth();
                        txt.lastHeight = view_.getMeasuredHeight();

                        if (txt.isActive(EffectType.PHOTO)) {

                            EffectBuffer buffer_ = null;
                            EffectBuffer buffer;
                            // Takes only the first PHOTO buffer in the queue; any later ones are
                            // left as they are.
                            Iterator<EffectBuffer> iter = txt.queue.iterator();
                            while (iter.hasNext()) {
                                buffer = iter.next();

                                if (EffectType.PHOTO.equals(buffer.type)) {
                                    buffer_ = buffer;
                                    break;
                                }
                            }

                            // Skips the rebuild when there is no PHOTO buffer or its bitmap is
                            // missing or already recycled.
                            if (buffer_ != null && buffer_.bitmap != null && !buffer_.bitmap.isRecycled()) {

                                Bitmap bitmap_ = ImageLoader.getInstance().loadCachedBitmap(
                                        txt.imageResId, txt.photoPath);

                                // The old bitmap is kept until the new one is in the buffer, so
                                // the buffer never refers to a recycled bitmap. The old one is
                                // recycled after that to free its pixels.
                                Bitmap mata = buffer_.bitmap;
                                buffer_.bitmap = txt.renderBitmap(bitmap_, EffectType.PHOTO);
                                mata.recycle();
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }

            case 2:
                try {
                    // Delegates the whole step to LiveSession.process with the session and the
                    // frame sink.
                    LiveSession.process((LiveSession) target, (FrameSink) argument);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, false);
                }
                break;

            case 3:
                try {
                    LiveVideoBroadcastActivity liveVideo = (LiveVideoBroadcastActivity) argument;
                    // The face mask of the gift is taken off the camera before the effects still
                    // waiting are flushed.
                    liveVideo.broadcastController.resetFaceEffectMode();

                    // The owner is reached through the BroadcastTaskRunnable in target, which must
                    // hold an animation.reaction.UiTask.
                    BroadcastEffects.flushQueue(
                            ((animation.reaction.UiTask) ((BroadcastTaskRunnable) target).target).owner);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, false);
                }
                break;

            // Posts ViewTask kind 6 to the activity's UI thread instead of touching views here.
            case 4:
                try {
                    ((BroadcastEffects) target).activity.runOnUiThread(new ViewTask(this, 6));
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;

            // Same as mode 4, but posts ViewTask kind 7.
            case 5:
                try {
                    ((BroadcastEffects) target).activity.runOnUiThread(new ViewTask(this, 7));
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;

            case 6:
                try {
                    // Plays sound 121, then starts the given animation on the view held by the
                    // callback's ActionRunnable target.
                    AppUtils.playSound(121);
                    AnimationCallback animationCallback = (AnimationCallback) target;
                    ((View) ((ActionRunnable) animationCallback.target).target).startAnimation((Animation) argument);

                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, false);
                }
                break;

            case 7: {
                // The view is made visible before the zoom-out animation starts, because an
                // animation on a hidden view draws nothing. AnimationCallback kind 8 is set as the
                // animation's listener.
                View View_ = (TextView) argument;
                try {
                    View_.setVisibility(View.VISIBLE);
                    MatchBannerRunnable match = (MatchBannerRunnable) target;
                    // The activity used to load the animation comes from the third slot of the
                    // banner's payload.
                    BroadcastEffects effects = (BroadcastEffects) match.payload.third;

                    Animation anim_ = AnimationUtils.loadAnimation(effects.activity,
                            R.anim.live_stream_start_animation_zoom_out);

                    anim_.setAnimationListener(new AnimationCallback(this, 8));
                    View_.startAnimation(anim_);

                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }

            case 8: {
                MediaResultCallback anim = (MediaResultCallback) target;
                View View_ = (View) argument;
                try {
                    View_.setVisibility(View.VISIBLE);
                    View_.setTag(null);
                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, true);
                    // If showing the view throws, this break skips the reaction move below.
                    break;
                }

                Point counterPosition = ((Point) anim.key);
                try {
                    View reactionView = (View) anim.view;

                    // Shifts the stored point down by the reaction view's height. For example, y
                    // 200 with a 48 px view becomes 248. The Point held in key is changed in
                    // place.
                    counterPosition.y += reactionView.getMeasuredHeight();

                    Point counterViewPoint = (Point) anim.broadcast;
                    ((BroadcastEffects) anim.target)
                            .animateReactionSimple(View_,
                                    counterViewPoint, counterPosition, null, null, true);
                } catch (Exception innerEx) {

                    CrashReporter.instance.reportSafely(innerEx, true);
                }
                break;
            }

            case 9:
                try {
                    // Plays congratulation.zip once, centered in the given container, at 1.5 times
                    // speed; repeatCount 0 means no repeats. Mode 20 does the same for a
                    // BroadcastGameAnimator.
                    AnimationLoader loader = AnimationLoader.INSTANCE;
                    AnimationParams params = AnimationParams.createCentered();
                    params.activity = ((BroadcastEffects) target).activity;
                    params.container = (RelativeLayout) argument;
                    params.source = "congratulation.zip";
                    params.speed = 1.5f;
                    params.repeatCount = 0;

                    loader.createView(params);
                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;

            case 10: {
                CoinCounterUpdateListener updateListener = (CoinCounterUpdateListener) target;
                try {

                    // Plays sound 135, doubles the Lottie speed and starts the passed
                    // DynamicAnimation. It then tags the word-game layout with "end" under the
                    // diamond layout id as the tag key. Mode 19 does the same for the game layout.
                    AppUtils.playSound(135);

                    updateListener.lottieView.setSpeed(2.0f);

                    ((DynamicAnimation) argument).start();
                    updateListener.owner.layout.setTag(R.layout.broadcast_wordgame_diamond,
                            "end");
                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }

            case 11:
                try {
                    // Removes every face view from the container, then reports success. If any
                    // removal throws, the success callback is not called.
                    ArrayList<View> faces = (ArrayList<View>) argument;
                    Iterator<View> iterator = faces.iterator();

                    FaceFlyAnimator faceView = (FaceFlyAnimator) target;
                    while (iterator.hasNext()) {
                        View faceViews = iterator.next();

                        faceView.container.removeView(faceViews);
                    }


                    faceView.failureCallback.onSuccesfull();

                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;

            case 12:
                try {
                    View View_ = (View) argument;
                    int[] array = new int[2];
                    // getLocationOnScreen puts x at index 0 and y at index 1. The y is raised by
                    // 32 dp; for example, y 500 on a 2x screen becomes 500 - 64 = 436.
                    View_.getLocationOnScreen(array);

                    ConferenceGridController conferenceGrid = (ConferenceGridController) target;
                    conferenceGrid.zoomCount = array[0];
                    conferenceGrid.pendingTileCount = array[1] - AppUtils.dpToPx(conferenceGrid.activity, 32);
                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;

            case 13:
                try {
                    // Applies the new filter names, then wakes every thread waiting on the panel's
                    // lock. notifyAll must run while that lock is held or it throws
                    // IllegalMonitorStateException. If updateFilters throws, no thread is woken
                    // here.
                    GPUPixelSourceErra.get().updateFilters((String[]) argument);
                    synchronized (((FaceFilterPanel) target).lock) {
                        ((FaceFilterPanel) target).lock.notifyAll();
                    }
                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;

            //GL SurfaceView
            case 14: {
                BaseActivity activity = (BaseActivity) argument;
                GlRenderer glRenderer = (GlRenderer) target;
                try {
                    // Builds a 1x1 px GLSurfaceView for OpenGL ES 2, with 8 bits per color and
                    // alpha, a 16-bit depth buffer and no stencil.
                    glRenderer.surfaceView = new GLSurfaceView(activity);
                    glRenderer.surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
                    // The client version and config chooser must be set before setRenderer, and
                    // setRenderer must come before setRenderMode, or GLSurfaceView throws.
                    glRenderer.surfaceView.setEGLContextClientVersion(2);
                    glRenderer.surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                    glRenderer.surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

                    glRenderer.surfaceView.setRenderer(glRenderer);
                    glRenderer.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    // Asks GLSurfaceView to keep the EGL context across pause, so GL resources
                    // need not be rebuilt when the device allows it. The view is then added under
                    // live_video_view.
                    glRenderer.surfaceView.setPreserveEGLContextOnPause(true);

                    ((ViewGroup) activity.findViewById(R.id.live_video_view)).addView(glRenderer.surfaceView);
                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }

            case 15: {
                StickerRenderer renderer = (StickerRenderer) target;
                try {
                    // Creates the frame processor once, on first use.
                    if (renderer.detectorConfig == null)
                        renderer.detectorConfig = new FrameProcessor(renderer.activity);

                    FaceFilterPanel.runPendingActions();

                    Bitmap bitmap = (Bitmap) argument;

                    //Resize
                    ImageLoader loader = ImageLoader.getInstance();
                    // Resizes the bitmap to outputSize, passing y before x. FrameTaskRunnable kind
                    // 17 is set as the processor's listener before the upload.
                    Bitmap orginal = loader.resizeBitmap(bitmap, renderer.outputSize.y,
                            renderer.outputSize.x, true);

                    renderer.detectorConfig.listener = new FrameTaskRunnable(this, 17);

                    GPUPixelSourceErra.get().uploadBitmap(orginal);
                    // The resized bitmap is recycled right after the upload and must not be used
                    // again.
                    orginal.recycle();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, false);
                }
                break;
            }

            case 16: {

                RadialMenuItem item = (RadialMenuItem) argument;
                // retry until the button has been measured
                if (item.button.getMeasuredWidth() == 0) {
                    // post(this) reruns this same mode on the button's next queue turn. It repeats
                    // without limit until the button has a width.
                    item.button.post(this);
                } else {
                    // Stores the measured width as distance and the height as angle, shows the
                    // button, then removes it from the menu's content view.
                    item.distance = item.button.getMeasuredWidth();
                    item.angle = item.button.getMeasuredHeight();
                    item.button.setAlpha(1.0f);
                    ((ViewGroup) ((MenuPresenter) target).getContentView()).removeView(item.button);
                }
                break;
            }

            case 17: {

                GoogleIdTokenCredential credential = (GoogleIdTokenCredential) argument;
                try {
                    // The name falls back from display name to given name to family name whenever
                    // the current one is empty.
                    String email = credential.getDisplayName();
                    String idToken = credential.getId();

                    if (AppUtils.isEmpty(email)) {
                        email = credential.getGivenName();
                    }
                    if (AppUtils.isEmpty(email)) {
                        email = credential.getFamilyName();
                    }


                    // userId is the part of the id before the first "@". With no "@", indexOf
                    // returns -1, substring throws and the catch reports it.
                    String userId = idToken.substring(0, idToken.indexOf("@"));

                    String profile = null;
                    // The profile URL stays null when the credential has no picture.
                    if (credential.getProfilePictureUri() != null)
                        profile = credential.getProfilePictureUri().toString();

                    ActionCallbackListener loginActionCallback = (ActionCallbackListener) target;
                    // Passes the id, name, userId and picture to the sign-up field check, with
                    // three null arguments. It uses the login activity, flag and handler held by
                    // the callback.
                    SocialNetwork.getInstance().checkForSignUpMissingFields((LoginActivity) loginActionCallback.anchor,
                            loginActionCallback.enabled,
                            (ActivityActionHandler) loginActionCallback.owner,
                            idToken, email, userId, null, null, null, profile);

                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }

            case 18: {
                AnimationCallback anim = (AnimationCallback) target;
                PositionRunnable pos = (PositionRunnable) anim.target;
                try {
                    Point p1 = new Point();
                    Point p2 = new Point();
                    // Starts from the card's current position and targets a point 30 dp above it,
                    // with each coordinate clamped to 0. For example, y 20 on a 2x screen gives 20
                    // - 60 = -40, which is clamped to 0.
                    p1.x = (int) ((View) pos.contentView).getX();
                    p1.y = (int) ((View) pos.contentView).getY();

                    p2.x = p1.x;
                    p2.y = p1.y - AppUtils.dpToPx(((BroadcastGameAnimator) pos.owner).activity, 30);
                    if (p2.x < 0)
                        p2.x = 0;
                    if (p2.y < 0)
                        p2.y = 0;

                    View cardView = (View) pos.contentView;
                    DecelerateInterpolator interpolator = new DecelerateInterpolator();
                    MultiCallbackListener endTask = new MultiCallbackListener(this, 0);
                    try {
                        // Pins the card at its start position, then posts the move onto the view's
                        // queue with MultiCallbackListener kind 0 as the end task.
                        cardView.setX(p1.x);
                        cardView.setY(p1.y);
                        cardView.post(new AnimationTask(cardView, p2, interpolator, endTask));
                    } catch (Exception innerEx) {

                        CrashReporter.instance.reportSafely(innerEx, true);
                    }

                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, false);
                }
                break;
            }

            case 19: {
                ScoreUpdateListener animationListener = (ScoreUpdateListener) target;
                try {
                    AppUtils.playSound(135);

                    animationListener.animationView.setSpeed(2.0f);

                    ((DynamicAnimation) argument).start();
                    animationListener.owner.layout.setTag(R.layout.broadcast_game_diamond,
                            "end");
                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }

            case 20:
                try {
                    AnimationLoader loader = AnimationLoader.INSTANCE;
                    AnimationParams params = AnimationParams.createCentered();
                    params.activity = ((BroadcastGameAnimator) target).activity;
                    params.container = (RelativeLayout) argument;
                    params.source = "congratulation.zip";
                    params.speed = 1.5f;
                    params.repeatCount = 0;

                    loader.createView(params);
                } catch (Exception ex) {

                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;

            case 21: {

                // Scrolls the frame to its end, then posts ViewTask kind 24 on it after one
                // second. Like modes 16 and 22, this branch has no catch, so an exception reaches
                // the thread running the task.
                FrameLayout scroll = (FrameLayout) argument;
                BroadcastGameOverlay.scrollToEnd((BroadcastGameOverlay) target, scroll);

                scroll.postDelayed(new ViewTask(this, 24), 1000L);
                break;
            }

            case 22:
                ((BroadcastGameOverlay) target).animateAvatarBorder((View) argument);
                break;

            case 23: {
                List<View> list;
                try {
                    // A failed cast is reported and ends this mode.
                    list = (List<View>) argument;
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                    break;
                }

                BroadcastGameOverlay p = (BroadcastGameOverlay) target;
                try {

                    // A null or empty list gives the container an inset of 0; otherwise the inset
                    // is 44 dp.
                    if (list == null || list.size() <= 0) {
                        ((GameBroadcastController) p.game).currentGame.updateContainer(0);
                    } else {
                        int p1 = AppUtils.dpToPx(p.activity, 44);
                        boolean updated = (((GameBroadcastController) p.game).currentGame.updateContainer(p1));
                        // Only when updateContainer returns true is the visible stream layout "3"
                        // narrowed to the container width minus the inset. For example, a rect
                        // from 0 to 1080 on a 3x screen gives 1080 - 132 = 948.
                        if (updated) {
                            View view = p.findStreamLayout("3");
                            if (view != null && view.getVisibility() == View.VISIBLE &&
                                    view.getLayoutParams() != null) {
                                Rect p2 = p.getContainerRect(0);
                                view.getLayoutParams().width = p2.right - p2.left - p1;
                                // setLayoutParams is called again so that the changed width
                                // triggers a new layout.
                                view.setLayoutParams(view.getLayoutParams());
                            }
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }

                break;
            }

            case 24: {
                Point p = (Point) argument;
                UiTask layout = (UiTask) target;
                final JBlockEffects jblockeffects = (JBlockEffects) layout.target;
                try {
                    // Shows the drag layout and slides it to the point, using a separate 100 ms
                    // animator for each axis.
                    jblockeffects.placementDragLayout.setVisibility(View.VISIBLE);

                    ObjectAnimator animatorX = ObjectAnimator.ofFloat
                            (jblockeffects.placementDragLayout, "translationX",
                                    p.x);
                    animatorX.setDuration(100L);
                    animatorX.setInterpolator(new DecelerateInterpolator());
                    // pendingDx is cleared before the animations start. AnimationEndListener kinds
                    // 0 and 1 receive the X and Y ends.
                    jblockeffects.pendingDx = 0;
                    animatorX.addListener(new AnimationEndListener(this, 0));
                    animatorX.start();

                    ObjectAnimator animatorY = ObjectAnimator.ofFloat
                            (jblockeffects.placementDragLayout, "translationY",
                                    p.y);
                    animatorY.setDuration(100L);
                    animatorY.setInterpolator(new DecelerateInterpolator());

                    animatorY.addListener(new AnimationEndListener(this, 1));
                    animatorY.start();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }

            case 25:
                removeJblockCells();
                break;

            case 26: {
                View View_ = (View) argument;
                BlockDragController jbLayoutController = (BlockDragController) target;

                try {

                    // Records screen bounds for the whole layout, the main box, the board and the
                    // bottom bar.
                    jbLayoutController.layoutOrigin = AppUtils.getViewBounds(View_);
                    jbLayoutController.boardOrigin = AppUtils.getViewBounds
                            (View_.findViewById(R.id.broadcast_jblock_mainbox));
                    jbLayoutController.boardBounds = AppUtils.getViewBounds(jbLayoutController.boardLayout);

                    jbLayoutController.spareOrigin = AppUtils.getViewBounds
                            (View_.findViewById(R.id.broadcast_jblock_bottombar));
                } catch (Exception e) {

                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }

            case 27:
                refreshFlexbox();
                break;

            case 28:
                updateWindowPosition();
                break;

            default:

                try {
                    // Kind 29: a new word game reply came in first (index 0); the replies row
                    // scrolls back to show it.
                    View replies = ((BroadcastWordGame) target).rootLayout.findViewById(R.id.broadcast_wordgame_replies_scroll);
                    // The instanceof test skips the scroll when the view is missing or of another
                    // type, since instanceof is false for null.
                    if (replies instanceof android.widget.HorizontalScrollView) {
                        ((android.widget.HorizontalScrollView) replies).smoothScrollTo(0, 0);
                    }
                } catch (Exception e) {

                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }

    /**
     * Collects the children tagged "jblock-cell-animation" from the game container, posts a view
     * task for each, then calls the AnimationEndCallback in argument.
     */
    private final void removeJblockCells() {
        JBlockEffects target = (JBlockEffects) this.target;
        try {
            ArrayList<View> cells = new ArrayList<>();
            // The container is looked up again for the loop test and for each child.
            for (int i = 0;
                 i < ((ViewGroup) target.gameState.gameHost.controller
                         .currentGame.gameView.findViewById(R.id.broadcast_game_container)).getChildCount(); i++) {
                View v = ((ViewGroup) target.gameState.gameHost.controller.currentGame.gameView.findViewById(R.id.broadcast_game_container)).getChildAt(i);
                if ("jblock-cell-animation".equals(v.getTag())) {
                    cells.add(v);
                }
            }

            // Tasks are posted only after the scan, so the child loop is not affected by anything
            // postViewTask does. The end callback follows the last post and is skipped if anything
            // throws.
            for (View view : cells) {

                JBlockEffects.postViewTask(target, view);
            }


            ((app.broadcast.game.AnimationEndCallback) argument).onAnimationEnd();
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Shows the rotate hint through the view's session, using the flexbox in argument.
     */
    private final void refreshFlexbox() {

        try {
            JBlockView blockView = (JBlockView) target;
            blockView.session.showRotateHint(blockView.rootView,
                    (FlexboxLayout) argument);

        } catch (Exception ex) {

            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Uses the same screen-position math as mode 12, storing the results as tileCount and
     * selectedTile. It then widens the dialog window to the full screen width.
     */
    private final void updateWindowPosition() {
        EmojiPuzzle puzzle = (EmojiPuzzle) target;
        try {
            int[] position = new int[2];
            ((View) argument).getLocationOnScreen(position);
            puzzle.tileCount = position[0];
            puzzle.selectedTile = position[1] - AppUtils.dpToPx(puzzle.activity,
                    32);
            // Window attributes are read, changed and written back, because the new width takes
            // effect only through setAttributes.
            WindowManager.LayoutParams params = puzzle.dialog.getWindow().getAttributes();
            Point p = AppUtils.getScreenSize(puzzle.activity);
            params.width = p.x;
            puzzle.dialog.getWindow().setAttributes(params);
        } catch (Exception e) {

            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

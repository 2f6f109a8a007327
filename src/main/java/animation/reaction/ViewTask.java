/*
 * Runs one of many UI steps for broadcast reactions, banners, gifts, games and dialogs, picked by
 * kind, with payload cast to whatever type that kind expects. Several kinds build views or
 * animations and pass this task into a new listener with a code of its own, so later stages come
 * back holding this ViewTask and read its payload again, as kinds 4 and 14 do. Most work sits
 * inside a try that logs to CrashReporter instead of throwing; kinds 0, 1, 2, 6 and 7 log with
 * false, the rest with true. Several kinds end by removing a view through
 * BroadcastEffects.removeViewAndNotify.
 */
package animation.reaction;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.EffectOverlayView;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Participant;

import java.util.ArrayList;

import capture.CapturedArgs;

import app.audio.transcode.ActionRunnable;
import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.base2.AsyncCallback;
import effects.BatchCounter;
import app.broadcast.BroadcastGameOverlay;
import app.broadcast.conference.ConferenceGridController;
import app.broadcast.game.BroadcastGameAnimator;
import app.broadcast.game.GameActionRunnable;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.game.JBlockEffects;
import app.broadcast.game.MultiCallbackListener;
import app.broadcast.game.RankEntry;
import app.broadcast.game.SpringEndListener;
import app.broadcast.game.SpringMoveTask;
import app.broadcast.game.Tile;
import app.broadcast.game.UiTask;
import app.broadcast2.BroadcastController;
import app.call.ActionDispatcher;
import app.call.BroadcastOverlay;
import app.call.ResultCallback;
import app.effect.DispatchRunnable;
import app.sticker.FaceSwapWorker;
import app.storage.ImageLoader;
import app.story.AnimationCallback;
import app.story.PositionRunnable;
import app.story.TaskCallback;
import app.ui.CallbackDispatcher;
import app.ui.DismissAnimationListener;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import radialmenu.MenuPresenter;

import pl.droidsonroids.gif.GifImageView;

import xyz.schwaab.avvylib.AvatarView;

public final class ViewTask implements Runnable {
    /**
     * Selects the branch in run; 0 to 28 have their own case, and any other value, negative
     * included, falls to the default particle cleanup.
     */
    public final int kind;
    /**
     * Its runtime type must match kind. Most kinds cast it before entering their try, and kinds
     * 14, 17 and 24 have no try, so a wrong type throws ClassCastException out of run rather than
     * being logged.
     */
    public final Object payload;

    /**
     * Argument order is payload first, kind second, the reverse of the field order.
     */
    public ViewTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Kind 21: payload is a MultiCallbackListener wrapping another whose payload is an
     * ImageLoadCallback; its source CapturedArgs supplies animator, queue, container and size, and
     * its view field is the target Point. Builds a column of holder.observer over a size-by-size
     * FrameLayout, places it at that point and loads the reaction animation into the FrameLayout.
     */
    private final void showEmoji() {
        MultiCallbackListener params = (MultiCallbackListener) ((MultiCallbackListener) this.payload).payload;

        try {
            ImageLoadCallback cb = (ImageLoadCallback) params.payload;
            CapturedArgs holder = (CapturedArgs) cb.source;
            BroadcastGameAnimator animator = (BroadcastGameAnimator) holder.animator;
            ArrayList items = (ArrayList) holder.queue;
            Point point = (Point) cb.view;
            int slot = holder.index;

            // Runs on holder.queue before container2 is appended further down, so the new column
            // is not part of that layout pass.
            BroadcastGameAnimator.layoutGameViews(animator, items, point, slot, true);

            LinearLayout container2 = new LinearLayout(((BroadcastGameAnimator) holder.animator).activity);
            ((GameBroadcastController) holder.controller).currentGame.getClass();
            container2.setTag(99883322, "game");
            container2.setGravity(Gravity.CENTER);
            ((ImageViewObserver) holder.observer).setVisibility(View.VISIBLE);
            ((ImageViewObserver) holder.observer).setX(0.0F);
            ((ImageViewObserver) holder.observer).setY(0.0F);
            // addView throws if the image view still has a parent, so holder.observer must be
            // detached. The reset to visible at 0,0 makes its position relative to the new
            // container.
            container2.addView((ImageViewObserver) holder.observer);
            FrameLayout container3 = new FrameLayout(((BroadcastGameAnimator) holder.animator).activity);
            // A square slot of holder.size pixels on each side with a 2 dp gap below; the
            // animation loader receives the same size as its minimum width and height.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(holder.size, holder.size);
            lp1.bottomMargin = AppUtils.dpToPx(((BroadcastGameAnimator) holder.animator).activity, 2);
            container3.setLayoutParams(lp1);
            container2.addView(container3);
            ((RelativeLayout) holder.container).addView(container2);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setLayoutDirection(1);
            container2.setLayoutParams(lp);
            // setX and setY come after addView and setLayoutParams, placing the column's top-left
            // at the same point handed to layoutGameViews.
            container2.setX((float) ((Point) cb.view).x);
            container2.setY((float) ((Point) cb.view).y);
            ((ArrayList) holder.queue).add(container2);

            String emoji = holder.reaction;

            float speed;

            String location;
            // Known reactions play a bundled animation; anything else is loaded as an image
            if ("angry".equals(emoji)) {
                speed = 3.0F;
                location = "angry.zip";
            } else if ("laughemoji".equals(emoji)) {
                speed = 1.0F;

                location = "laughemoji.zip";
            } else if ("shocked".equals(emoji)) {
                speed = 2.0F;
                location = "shocked.zip";
            } else if ("loveheart".equals(emoji)) {
                speed = 2.0F;

                location = "loveheart.zip";
            } else if ("fearemoji".equals(emoji)) {
                speed = 2.0F;

                location = "fearemoji.zip";
            } else if ("cryemoji".equals(emoji)) {
                speed = 2.0F;

                location = "cryemoji.zip";
            } else if ("clap".equals(emoji)) {
                speed = 2.5F;

                location = "clapping_hands.zip";
            } else {
                // Unknown reactions play at speed 1. A value beginning with "http" (which covers
                // "https") is used as the URL; anything else is appended with no separator to the
                // stored base URL plus "/img", so "/x.gif" becomes base + "/img/x.gif". A null
                // reaction throws on startsWith and the whole emoji step is logged and dropped.
                speed = 1.0F;

                if (!emoji.startsWith("http")) {
                    location = AppHelper.getStoredBaseUrl() + "/img" + emoji;
                } else {
                    location = emoji;
                }

            }

            // Configures the loader with container3 as target, the chosen source and speed,
            // delayMillis 7000 and repeatCount 50. The ResultCallback carries this task and
            // container2 under code 14, so whatever the loader calls back can reach the column
            // built above.
            AnimationParams params1 = AnimationParams.createCentered();
            params1.activity = ((BroadcastGameAnimator) holder.animator).activity;
            params1.container = container3;
            params1.source = location;
            params1.minWidth = holder.size;
            params1.minHeight = holder.size;
            params1.delayMillis = 7000L;
            params1.speed = speed;
            params1.repeatCount = 50;
            params1.listener = new ResultCallback(this, container2, 14);
            AnimationLoader.INSTANCE.createView(params1);
            Object rank = holder.payload;
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }

    }

    /**
     * Kind 25: payload is the AvatarView whose animation is turned off.
     */
    private final void stopAvatarAnimation() {
        try {
            ((AvatarView) this.payload).setAnimating(false);
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }

    }

    /**
     * Kind 26: dismisses the MenuPresenter held as the owner of the ActionDispatcher payload,
     * passing true.
     */
    private final void setSpeakingEnabled() {
        try {
            ActionDispatcher disp = (ActionDispatcher) this.payload;
            ((MenuPresenter) disp.owner).dismiss(true);
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }

    }

    /**
     * Kind 27: reports success with a null result to the AsyncCallback stored in the UiTask
     * payload's extra.
     */
    private final void notifySuccess() {
        try {
            AsyncCallback cb = (AsyncCallback) ((UiTask) this.payload).extra;
            cb.onSuccesfull(null);
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }

    }

    /**
     * Kind 28: resets the tile cell for the callback's view and state, then empties the overlay
     * layer's particles, redraws it and hides it; with no overlay layer only the cell reset
     * happens.
     */
    private final void clearParticles() {
        AnimatorCallback callback = (AnimatorCallback) this.payload;
        JBlockEffects effects = (JBlockEffects) callback.owner;

        try {
            effects.resetCell((ImageView) callback.view, (Tile) callback.state);
            EffectOverlayView overLayView = effects.overlayLayer;
            if (overLayView != null) {
                overLayView.particles.clear();
                overLayView.invalidate();
                effects.overlayLayer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            CrashReporter.instance.log(ex, true);
        }

    }

    @Override
    public void run() {
        switch (this.kind) {
            // Kinds 0 and 1 differ only in image size (50 dp versus 40 dp), tracked event and the
            // code given to ActionDispatcher, 20 or 21; the image at task.label is loaded as a
            // bitmap and its change is reported through that dispatcher with this task attached.
            case 0: {
                UiDispatchTask task = (UiDispatchTask) this.payload;
                BroadcastEffects effects = task.owner;

                try {
                    AppUtils.trackEvent(111);
                    int size = AppUtils.dpToPx(effects.activity, 50);
                    ImageViewObserver observer = new ImageViewObserver(effects.activity);
                    observer.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                    observer.setImageChangeListener(new ActionDispatcher(this, 20, observer, false));
                    ((MainActivity) CallbackTask.getInstance().payload).getClass();
                    ((ImageLoader) MainActivity.sharedState.loader).load(task.label, observer, "loadAsBitmap");
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, false);
                }

                return;
            }
            case 1: {
                UiDispatchTask task = (UiDispatchTask) this.payload;
                BroadcastEffects effects = task.owner;

                try {
                    AppUtils.trackEvent(112);
                    ImageViewObserver observer = new ImageViewObserver(effects.activity);
                    int size = AppUtils.dpToPx(effects.activity, 40);
                    observer.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                    observer.setImageChangeListener(new ActionDispatcher(this, 21, observer, false));
                    ((MainActivity) CallbackTask.getInstance().payload).getClass();
                    ((ImageLoader) MainActivity.sharedState.loader).load(task.label, observer, "loadAsBitmap");
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, false);
                }

                return;
            }
            case 2: {
                UiDispatchTask task = (UiDispatchTask) this.payload;
                BroadcastEffects effects = task.owner;

                try {
                    String label = task.label;
                    // Example: a label "pre_omix_star_Hi_link" gives sticker "star", caption "Hi"
                    // and url "link"; when no second or third part follows the underscore split,
                    // caption or url is null.
                    String[] args = label.substring(label.indexOf("omix_") + 5).split("_");
                    String sticker = args[0];
                    String caption = args.length > 1 ? args[1] : null;
                    String url = args.length > 2 ? args[2] : null;
                    RelativeLayout layout = (RelativeLayout) effects.activity.findViewById(R.id.broadcast_gif_animation_view);
                    // BatchCounter draws into broadcast_gif_animation_view and is given a
                    // CallbackDispatcher holding this task with code 23.
                    new BatchCounter(effects.activity, layout, sticker, caption, url, new CallbackDispatcher(this, 23)).start();
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, false);
                }

                return;
            }
            case 3: {
                BroadcastOverlay overlay = (BroadcastOverlay) this.payload;

                try {
                    AppUtils.trackEvent(113);
                    View layout = (ImageViewObserver) overlay.secondary;
                    BroadcastEffects effects = (BroadcastEffects) overlay.primary;
                    // The created animation view is stored as the tag of overlay.secondary, which
                    // keeps a reference to it on that view.
                    layout.setTag(AnimationLoader.INSTANCE.createView((AnimationParams) overlay.extra));
                    Point screen = AppUtils.getScreenSize(effects.activity);
                    View gridWrapper = effects.activity.findViewById(R.id.broadcast_chat_grid_wrapper);

                    View reactionView = (View) overlay.view;
                    // Places the reaction view so its bottom sits 40 dp above the top of the grid
                    // wrapper, and at x equal to the screen width, just off the right edge.
                    reactionView.setY(gridWrapper.getY() - reactionView.getMeasuredHeight()
                            - AppUtils.dpToPx(effects.activity, 40));
                    reactionView.setX((float) screen.x);
                    reactionView.setVisibility(View.VISIBLE);
                    Point startPoint = new Point();
                    Point endPoint = new Point();
                    startPoint.x = screen.x;
                    startPoint.y = Math.round(reactionView.getY());
                    // End x centres the view horizontally while y stays the same, so the move is
                    // purely sideways; for a 1080 px wide screen and a 200 px view the start x is
                    // 1080 and the end x 440. The TaskCallback with code 2 carries both points.
                    endPoint.x = screen.x / 2 - reactionView.getMeasuredWidth() / 2;
                    endPoint.y = startPoint.y;
                    ((BroadcastEffects) overlay.primary).animateReaction(reactionView, startPoint, endPoint,
                            new TaskCallback(this, 2, startPoint, endPoint), 3000L, false, 0.5F, 50.0F, null, null);
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 4: {
                try {
                    AppUtils.trackEvent(116);
                    // Kind 4: the listener's payload is a ViewTask whose payload is the
                    // BroadcastController, the same type kind 5 takes. Its helper layout slides up
                    // over 300 ms to y = -height, fully above its parent's top, then a
                    // DismissAnimationListener coded 8 carrying this task takes over.
                    DismissAnimationListener lay2 = (DismissAnimationListener) this.payload;
                    BroadcastController ctrl = (BroadcastController) ((ViewTask) lay2.payload).payload;
                    RelativeLayout layout = (RelativeLayout) ctrl.helper;
                    ObjectAnimator anim = ObjectAnimator.ofFloat(layout, "y", new float[]{(float) (-layout.getMeasuredHeight())});
                    anim.setDuration(300L);
                    anim.addListener(new DismissAnimationListener(this, 8));
                    anim.start();
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 5: {
                BroadcastController controller = (BroadcastController) this.payload;

                try {
                    AppUtils.trackEvent(115);
                    BroadcastEffects effects = (BroadcastEffects) controller.dataSource;
                    Point point = AppUtils.getScreenSize(effects.activity);
                    RelativeLayout layout = (RelativeLayout) controller.helper;
                    // Centres the helper layout horizontally and parks it one height above the
                    // top, then drops it to the vertical centre. For a 1080 by 1920 screen and a
                    // 600 by 400 layout: x 240, start y -400, end y 760. Code 9 on the
                    // DismissAnimationListener picks the next step.
                    layout.setX((float) (point.x / 2 - layout.getMeasuredWidth() / 2));
                    layout.setY((float) (-layout.getMeasuredHeight()));
                    layout.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(layout, "y", new float[]{(float) (point.y / 2 - layout.getMeasuredHeight() / 2)});
                    anim.setDuration(300L);
                    anim.addListener(new DismissAnimationListener(this, 9));
                    anim.start();
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            // Kinds 6 and 7 hand the DispatchRunnable's argument to static BroadcastEffects
            // helpers for a new joiner message or a group welcome; failures are logged with false
            // like kinds 0 to 2.
            case 6: {
                try {
                    AppUtils.trackEvent(117);
                    DispatchRunnable args = (DispatchRunnable) this.payload;
                    BroadcastEffects.showNewJoiner((BroadcastEffects) args.target, (ChatMessage2) args.argument);
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, false);
                }

                return;
            }
            case 7: {
                try {
                    AppUtils.trackEvent(119);
                    DispatchRunnable args = (DispatchRunnable) this.payload;
                    BroadcastEffects.showGroupWelcome((BroadcastEffects) args.target, (Participant) args.argument);
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, false);
                }

                return;
            }
            case 8: {
                // Kind 8: the AnimationCallback's target is a DispatchRunnable whose target is a
                // MatchBannerRunnable; the activity comes from that banner's BroadcastEffects in
                // payload.third, and the zoom-in animation plays on the DispatchRunnable's
                // TextView argument with an AnimationCallback coded 7 listening.
                DispatchRunnable dispatch = (DispatchRunnable) ((AnimationCallback) this.payload).target;

                try {
                    Animation anim = AnimationUtils.loadAnimation(
                            ((BroadcastEffects) ((MatchBannerRunnable) dispatch.target).payload.third).activity,
                            R.anim.live_stream_start_animation_zoom_in);
                    anim.setAnimationListener(new AnimationCallback(this, 7));
                    ((TextView) dispatch.argument).startAnimation(anim);
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 9: {
                SpringStartTask staskk = ((RemovalEndListener) this.payload).task;

                try {
                    // Clearing the tag comes first, so it stays cleared even when removal or the
                    // callback below throws.
                    staskk.target.setTag(null);
                    AppUtils.trackEvent(126);
                    // The target view is removed only when isUser is set and springState is not
                    // settled; otherwise it stays attached. callback2, when set, then receives
                    // springState in both cases unless removal threw.
                    if (staskk.isUser && !staskk.springState.settled) {
                        BroadcastEffects host = staskk.host;
                        RelativeLayout parent = (RelativeLayout) staskk.target.getParent();
                        View target = staskk.target;
                        host.getClass();
                        BroadcastEffects.removeViewAndNotify(parent, target, null);
                    }

                    AsyncCallback callback = staskk.callback2;
                    if (callback != null) {
                        callback.onSuccesfull(staskk.springState);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 10: {
                // Kind 10: starts the listener's stored animation on its icon.
                try {
                    GiftSenderAnimationListener listener = (GiftSenderAnimationListener) this.payload;
                    listener.icon.startAnimation(listener.animation);
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 11: {
                DismissAnimationListener listener = (DismissAnimationListener) this.payload;

                // A failure in trackEvent alone ends this kind early, so the view is then not
                // removed.
                try {
                    AppUtils.trackEvent(128);
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                    return;
                }

                ActionRunnable action = (ActionRunnable) listener.payload;
                try {
                    BroadcastEffects owner = (BroadcastEffects) action.owner;
                    // Removes action.target from its current parent, which must be a
                    // RelativeLayout or the cast fails and is logged.
                    RelativeLayout parent = (RelativeLayout) ((View) action.target).getParent();
                    View target = (View) action.target;
                    owner.getClass();
                    BroadcastEffects.removeViewAndNotify(parent, target, null);
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 12: {
                PositionRunnable listener = (PositionRunnable) this.payload;

                try {
                    AppUtils.trackEvent(130);
                    BroadcastEffects owner = (BroadcastEffects) listener.owner;
                    RelativeLayout container = (RelativeLayout) listener.parentLayout;
                    TextView view = (TextView) listener.contentView;
                    owner.getClass();
                    // Kinds 12 and 13 remove the content view before calling onSuccesfull, so the
                    // callback runs after removal and is skipped when removal throws; they differ
                    // in the view type and the callback class, CallbackDispatcher or TaskCallback.
                    BroadcastEffects.removeViewAndNotify(container, view, null);
                    ((CallbackDispatcher) listener.payload).onSuccesfull();
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 13: {
                PositionRunnable listener = (PositionRunnable) this.payload;

                try {
                    AppUtils.trackEvent(137);
                    BroadcastEffects owner = (BroadcastEffects) listener.owner;
                    RelativeLayout container = (RelativeLayout) listener.parentLayout;
                    ImageView imageView = (ImageView) listener.contentView;
                    owner.getClass();
                    BroadcastEffects.removeViewAndNotify(container, imageView, null);
                    ((TaskCallback) listener.payload).onSuccesfull();
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 14: {
                AppUtils.trackEvent(104);
                // Kind 14 has no try: the DismissAnimationListener's payload is a ViewTask holding
                // a DelayedAnimatorListener, whose gif view is removed from its layout, and any
                // exception leaves run.
                DismissAnimationListener listener = (DismissAnimationListener) this.payload;
                DelayedAnimatorListener vh = (DelayedAnimatorListener) ((ViewTask) listener.payload).payload;
                GifImageView gifView = vh.gifView;
                vh.host.getClass();
                BroadcastEffects.removeViewAndNotify(vh.layout, gifView, null);
                return;
            }
            case 15: {
                DelayedAnimatorListener vh = (DelayedAnimatorListener) this.payload;
                String label = vh.label;
                boolean centered;

                try {
                    AppUtils.trackEvent(103);
                    // Only "giftc" counts as centered; a failure in trackEvent returns before any
                    // exit animation.
                    centered = "giftc".equals(label);
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                    return;
                }

                View gifView = vh.gifView;
                try {
                    ObjectAnimator anim;
                    // Picks the exit: centered or repeatable gifs rise to y = -height, "giflc"
                    // moves right to target.x plus width, "gifrc" moves left to x = -width, and
                    // any other label returns with the gif left in place. Example: a 300 px wide
                    // "gifrc" gif ends at x -300. Each exit lasts 400 ms and hands off to a
                    // listener coded 11.
                    if (centered || vh.repeatable) {
                        anim = ObjectAnimator.ofFloat(gifView, "y", new float[]{(float) (-gifView.getLayoutParams().height)});
                    } else if ("giflc".equals(label)) {
                        anim = ObjectAnimator.ofFloat(gifView, "x", new float[]{vh.target.x + gifView.getLayoutParams().width});
                    } else {
                        if (!"gifrc".equals(label)) {
                            return;
                        }

                        anim = ObjectAnimator.ofFloat(gifView, "x", new float[]{(float) (-gifView.getLayoutParams().width)});
                    }

                    anim.setDuration(400L);
                    anim.addListener(new DismissAnimationListener(this, 11));
                    anim.start();
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 16: {
                try {
                    AppUtils.trackEvent(105);
                    // Kind 16: plays the Animation kept in the listener's extra on its
                    // GifImageView.
                    AnimationEndListener listener = (AnimationEndListener) this.payload;
                    ((GifImageView) listener.view).startAnimation((Animation) listener.extra);
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 17: {
                ((CallbackTask) this.payload).releaseTextures();
                return;
            }
            case 18: {
                ConferenceGridController grid = (ConferenceGridController) this.payload;

                try {
                    // Adjusts the conference zoom dialog's window: adds the given flag set,
                    // removes dimming behind it, makes its background a fully transparent
                    // ColorDrawable and sets a soft input mode.
                    grid.zoomDialog.getWindow().addFlags(131112);
                    grid.zoomDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    grid.zoomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    grid.zoomDialog.getWindow().setSoftInputMode(48);
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 19: {
                try {
                    ((FaceSwapWorker) this.payload).start();
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 20: {
                try {
                    AppUtils.trackEvent(282);
                    // The DialogInterface payload must be a Dialog for show() to be reached;
                    // otherwise the ClassCastException is logged.
                    Dialog dialog = (Dialog) ((DialogInterface) this.payload);
                    dialog.show();
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 21: {
                showEmoji();
                return;
            }
            case 22: {
                // Kind 22: the game view is untagged, removed from its RelativeLayout parent
                // through removeGameView, then the stored target is notified; the payload cast
                // sits outside the try.
                SpringMoveTask stask = ((SpringEndListener) this.payload).owner;

                try {
                    stask.view.setTag(null);
                    stask.owner.removeGameView((RelativeLayout) stask.view.getParent(), stask.view, null);
                    stask.target.onSuccesfull();
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 23: {
                ResultCallback listener = (ResultCallback) this.payload;
                BroadcastGameAnimator animator = (BroadcastGameAnimator) listener.obj;

                try {
                    // Looks in stream layout "3" for a first child holding at least one view; that
                    // view is made visible and, if its RankEntry tag has rank 1, the overlay timer
                    // starts. A null tag there throws, which also skips the diamond update below.
                    BroadcastGameOverlay overlay = animator.gameHost.currentGame.state;
                    ViewGroup layout2 = overlay.findStreamLayout("3");
                    if (layout2 != null && layout2.getChildCount() > 0) {
                        ViewGroup container = (LinearLayout) layout2.getChildAt(0);
                        if (container.getChildCount() > 0) {
                            container.getChildAt(0).setVisibility(View.VISIBLE);
                            if (((RankEntry) container.getChildAt(0).getTag()).rank == 1) {
                                overlay.startTimer();
                            }
                        }
                    }

                    // Runs whether or not the layout was found, passing listener.value as the
                    // RankEntry and a MultiCallbackListener coded 3 carrying this task.
                    animator.gameHost.currentGame.controls.updateDiamondCount((RankEntry) listener.value, new MultiCallbackListener(this, 3));
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
            case 24: {
                DispatchRunnable dr = (DispatchRunnable) this.payload;
                // Kind 24 has no try; errors in scrollToEnd leave run.
                BroadcastGameOverlay.scrollToEnd((BroadcastGameOverlay) dr.target, (FrameLayout) dr.argument);
                return;
            }
            case 25: {
                stopAvatarAnimation();
                return;
            }
            case 26: {
                setSpeakingEnabled();
                return;
            }
            case 27: {
                notifySuccess();
                return;
            }
            case 28: {
                clearParticles();
                return;
            }
            default: {
                // Default, for any kind above 28 or below 0: the DismissAnimationListener's
                // payload is a GameActionRunnable whose target DeferredRunnable names an image and
                // its parent group. The image loses its drawable and is removed from that group
                // before the scan below for other particle animations.
                GameActionRunnable action = (GameActionRunnable) ((DismissAnimationListener) this.payload).payload;

                try {
                    ((ImageView) ((DeferredRunnable) action.target).target).setImageDrawable(null);
                    DeferredRunnable item = (DeferredRunnable) action.target;
                    ((ViewGroup) item.view).removeView((ImageView) item.target);
                    DeferredRunnable item2 = (DeferredRunnable) action.target;
                    JBlockEffects effects2 = (JBlockEffects) item2.owner;
                    ViewGroup view2 = (ViewGroup) item2.view;
                    effects2.getClass();
                    if (view2 != null) {
                        // Keep the particle layer while another particle animation is still running
                        for (int i = 0; i < view2.getChildCount(); i++) {
                            if ("particle-animation".equals(view2.getChildAt(i).getTag())) {
                                return;
                            }
                        }
                    }

                    // Reached when view2 is null or no child is tagged "particle-animation": the
                    // particle layer is emptied, redrawn and hidden.
                    EffectOverlayView particleLayer = ((JBlockEffects) ((DeferredRunnable) action.target).owner).particleLayer;
                    particleLayer.particles.clear();
                    particleLayer.invalidate();
                    ((JBlockEffects) ((DeferredRunnable) action.target).owner).particleLayer.setVisibility(View.GONE);
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }

                return;
            }
        }
    }
}

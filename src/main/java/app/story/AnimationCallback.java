/*
 * A single Animation.AnimationListener serves many screens. The int kind picks a branch in
 * onAnimationStart and onAnimationEnd, and each branch casts target to the type it expects. If
 * kind and target do not match, a ClassCastException follows; it is reported when the branch has a
 * try block and propagates otherwise. Some kinds chain: a kind-6 end builds an animation whose
 * kind-5 callback wraps this one, and a kind-12 end builds one whose kind-11 callback does the
 * same. Repeat events do nothing.
 */
package app.story;

import app.ui.ActionDispatcher;

import app.broadcast.DeferredAction;
import app.broadcast.RouletteDialog;
import app.broadcast.RouletteState;
import app.broadcast.ShowPanelRunnable;
import app.broadcast.game.BroadcastGameAnimator;

import animation.reaction.AnimationDoneListener;
import animation.reaction.AnimationEndListener;
import animation.reaction.BroadcastEffects;
import animation.reaction.MatchBannerRunnable;
import animation.reaction.StartAnimationTask;
import animation.reaction.ViewTask;

import app.audio.transcode.ActionRunnable;
import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.base2.AsyncCallback;
import app.effect.DispatchRunnable;
import app.payout.NoOpCallback;
import app.util.CrashReporter;

import popup.DismissListener;
import popup.PopupDismissTask;
import popup.PopupView;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.story.StoriesProgressView;

public final class AnimationCallback implements Animation.AnimationListener {
    /**
     * Values 0 to 13 have their own branches. In onAnimationEnd any other value takes the default
     * branch, which acts like kind 4. In onAnimationStart any other value does nothing.
     */
    public final int kind;
    /**
     * The runtime type depends on kind. For example, it is an AnimatedFrameLayout for 0, a
     * RouletteDialog for 2, a PositionRunnable for 9, 10 and 12, and another AnimationCallback for
     * 5 and 11.
     */
    public final Object target;

    public AnimationCallback(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    private final void skipStoryRepeat(Animation animation) {
    }

    private final void skipPanelRepeat(Animation animation) {
    }

    private final void skipRouletteRepeat(Animation animation) {
    }

    private final void skipFadeRepeat(Animation animation) {
    }

    private final void skipSlideRepeat(Animation animation) {
    }

    private final void skipBannerRepeat(Animation animation) {
    }

    private final void skipIntroRepeat(Animation animation) {
    }

    private final void skipMatchRepeat(Animation animation) {
    }

    private final void skipDelayRepeat(Animation animation) {
    }

    private final void skipSparkleRepeat(Animation animation) {
    }

    private final void skipGameRepeat(Animation animation) {
    }

    private final void skipGameEndRepeat(Animation animation) {
    }

    private final void skipGameIntroRepeat(Animation animation) {
    }

    private final void skipPopupRepeat(Animation animation) {
    }

    private final void skipPanelStart(Animation animation) {
    }

    private final void skipFadeStart(Animation animation) {
    }

    private final void skipSlideStart(Animation animation) {
    }

    private final void skipBannerStart(Animation animation) {
    }

    private final void skipMatchStart(Animation animation) {
    }

    private final void skipDelayStart(Animation animation) {
    }

    private final void skipGameEndStart(Animation animation) {
    }

    private final void skipDefaultStart(Animation animation) {
    }

    private final void skipDefaultRepeat(Animation animation) {
    }

    private final void skipDefaultEnd(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        switch (this.kind) {
            case 0:
                // The story segment has finished, so the next story starts. Without a listener
                // nothing happens.
                ActionDispatcher actionDispatcher = ((AnimatedFrameLayout) this.target).listener;
                if (actionDispatcher != null) {
                    actionDispatcher.nextStory();
                    return;
                }
                return;
            case 1:
                DeferredAction deferredAction = (DeferredAction) this.target;
                try {
                    ((RelativeLayout) deferredAction.argument).clearAnimation();
                    ((RelativeLayout) deferredAction.argument).setTag(null);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            case 2:
                RouletteDialog rouletteDialog = (RouletteDialog) this.target;
                // The start button is shown again only while the dialog is active, which mirrors
                // the hiding done in onAnimationStart.
                if (rouletteDialog.isActive) {
                    rouletteDialog.startButton.setVisibility(View.VISIBLE);
                }
                // Turns the total rotation into an angle from 1 to 360. For example, degree 730
                // gives 730 % 360 = 10, and 360 - 10 = 350. A multiple of 360 gives 360.
                int intValue = 360 - (rouletteDialog.state.degree.intValue() % 360);
                // Map the final wheel angle to one of the 37 slots.
                String str = null;
                int i = 0;
                do {
                    int i2 = i * 2;
                    // Slot i covers [(2i+1)*4.864865, (2i+3)*4.864865), and each range is about
                    // 9.73 degrees wide. For 350: i=35 gives [345.41, 355.14), so
                    // shuffledSlots[35] is chosen.
                    if (intValue >= (i2 + 1) * 4.864865f && intValue < (i2 + 3) * 4.864865f) {
                        str = RouletteDialog.shuffledSlots[i];
                    }
                    i++;
                    // The loop stops at the first matching slot or after all 37 indices.
                    if (str != null) {
                        break;
                    }
                } while (i < 37);
                // Angles below the first range, such as 1 to 4, match no slot and become "0".
                if (str == null) {
                    str = "0";
                }
                rouletteDialog.resultView.setText(str);
                try {
                    // A slot string that is not a number throws here. The exception is reported,
                    // and neither the counters nor the spin button are updated.
                    int parseInt = Integer.parseInt(str);
                    // expected1 to expected4 are checked in order. Only the first match increments
                    // its success counter and calls onWin, so a number equal to two expectations
                    // counts once.
                    if (Integer.valueOf(parseInt).equals(rouletteDialog.state.expected1)) {
                        RouletteState rouletteState = rouletteDialog.state;
                        rouletteState.success1 = Integer.valueOf(rouletteState.success1.intValue() + 1);
                        rouletteDialog.onWin();
                    } else if (Integer.valueOf(parseInt).equals(rouletteDialog.state.expected2)) {
                        RouletteState rouletteState2 = rouletteDialog.state;
                        rouletteState2.success2 = Integer.valueOf(rouletteState2.success2.intValue() + 1);
                        rouletteDialog.onWin();
                    } else if (Integer.valueOf(parseInt).equals(rouletteDialog.state.expected3)) {
                        RouletteState rouletteState3 = rouletteDialog.state;
                        rouletteState3.success3 = Integer.valueOf(rouletteState3.success3.intValue() + 1);
                        rouletteDialog.onWin();
                    } else if (Integer.valueOf(parseInt).equals(rouletteDialog.state.expected4)) {
                        RouletteState rouletteState4 = rouletteDialog.state;
                        rouletteState4.success4 = Integer.valueOf(rouletteState4.success4.intValue() + 1);
                        rouletteDialog.onWin();
                    } else if (parseInt == 0) {
                        rouletteDialog.onTrialEnded();
                    } else {
                        // Any other number shows the losing result only when the trials are used
                        // up and successCount is still 0.
                        if (rouletteDialog.state.currentTrial.intValue() >= rouletteDialog.state.trialCount.intValue() && rouletteDialog.state.successCount.intValue() == 0) {
                            rouletteDialog.showResult(false);
                        }
                    }
                    // This runs after every parsed result, whether it was a win, a zero or a miss.
                    rouletteDialog.updateSpinButton(false);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.report(e2, true);
                    return;
                }
            case 3:
                View view = (RelativeLayout) this.target;
                try {
                    // The view is hidden once its animation finishes.
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.report(e3, true);
                    return;
                }
            case 4:
                ShowPanelRunnable showPanelRunnable = (ShowPanelRunnable) this.target;
                try {
                    // Kind 4 and the default branch do the same cleanup.
                    showPanelRunnable.layout.clearAnimation();
                    showPanelRunnable.layout.setTag(null);
                    return;
                } catch (Exception e4) {
                    CrashReporter.instance.report(e4, true);
                    return;
                }
            case 5:
                try {
                    // target is the kind-6 callback made in case 6, so the ActionRunnable sits one
                    // level deeper.
                    ActionRunnable actionRunnable = (ActionRunnable) ((AnimationCallback) this.target).target;
                    BroadcastEffects broadcastEffects = (BroadcastEffects) actionRunnable.owner;
                    RelativeLayout relativeLayout = (RelativeLayout) actionRunnable.payload;
                    View view2 = (View) actionRunnable.target;
                    // getClass() here only forces a NullPointerException when the owner is null.
                    broadcastEffects.getClass();
                    BroadcastEffects.removeViewAndNotify(relativeLayout, view2, null);
                    return;
                } catch (Exception e5) {
                    CrashReporter.instance.report(e5, false);
                    return;
                }
            case 6:
                ActionRunnable actionRunnable2 = (ActionRunnable) this.target;
                BroadcastEffects broadcastEffects2 = (BroadcastEffects) actionRunnable2.owner;
                try {
                    // After the first animation ends, a zoom animation is prepared. Its kind-5
                    // callback removes the view when the zoom ends, and the zoom is handed to a
                    // DispatchRunnable that is posted 3000 ms later.
                    Animation loadAnimation = AnimationUtils.loadAnimation(broadcastEffects2.activity, R.anim.live_stream_start_animation_zoom_in);
                    loadAnimation.setAnimationListener(new AnimationCallback(this, 5));
                    broadcastEffects2.getMainHandler().postDelayed(new DispatchRunnable(this, loadAnimation, 6), 3000L);
                    return;
                } catch (Exception e6) {
                    CrashReporter.instance.report(e6, true);
                    return;
                }
            case 7:
                try {
                    // Walks a chain of objects: the ViewTask's payload is an AnimationCallback,
                    // whose target is a DispatchRunnable, whose target is a MatchBannerRunnable.
                    // If any link has a different type, the exception is reported.
                    DispatchRunnable dispatchRunnable = (DispatchRunnable) ((AnimationCallback) ((ViewTask) this.target).payload).target;
                    MatchBannerRunnable matchBannerRunnable = (MatchBannerRunnable) dispatchRunnable.target;
                    BroadcastEffects broadcastEffects3 = (BroadcastEffects) matchBannerRunnable.payload.third;
                    RelativeLayout relativeLayout2 = matchBannerRunnable.container;
                    TextView textView = (TextView) dispatchRunnable.argument;
                    broadcastEffects3.getClass();
                    BroadcastEffects.removeViewAndNotify(relativeLayout2, textView, null);
                    return;
                } catch (Exception e7) {
                    CrashReporter.instance.report(e7, true);
                    return;
                }
            case 8:
                // Posts a ViewTask that wraps this callback 4000 ms later on the main looper. This
                // branch has no try block.
                new Handler(Looper.getMainLooper()).postDelayed(new ViewTask(this, 8), 4000L);
                return;
            case 9:
                PositionRunnable positionRunnable = (PositionRunnable) this.target;
                RelativeLayout relativeLayout3 = (RelativeLayout) positionRunnable.contentView;
                RelativeLayout relativeLayout4 = (RelativeLayout) positionRunnable.animatedLayout;
                LinearLayout linearLayout = (LinearLayout) positionRunnable.parentLayout;
                AsyncCallback callback2 = (AsyncCallback) positionRunnable.payload;
                BroadcastEffects broadcastEffects4 = (BroadcastEffects) positionRunnable.owner;
                BaseActivity baseActivity = broadcastEffects4.activity;
                // The zoom waits 3000 ms when a parent layout exists, because sparkles play first,
                // and 2000 ms otherwise.
                int i3 = linearLayout != null ? 3000 : 2000;
                try {
                    Animation loadAnimation2 = AnimationUtils.loadAnimation(baseActivity, R.anim.live_stream_start_animation_zoom_in);
                    loadAnimation2.setAnimationListener(new AnimationDoneListener(broadcastEffects4, callback2, relativeLayout3, relativeLayout4));
                    // Two sparkle animations play once each, centered in the content view, and a
                    // kind-9 DispatchRunnable for that view is posted 3000 ms later.
                    if (linearLayout != null) {
                        AnimationParams createCentered = AnimationParams.createCentered();
                        createCentered.activity = baseActivity;
                        createCentered.container = relativeLayout3;
                        createCentered.source = "sparkle2.zip";
                        createCentered.repeatCount = 1;
                        AnimationLoader animationLoader = AnimationLoader.INSTANCE;
                        animationLoader.createView(createCentered);
                        AnimationParams createCentered2 = AnimationParams.createCentered();
                        createCentered2.activity = baseActivity;
                        createCentered2.container = relativeLayout3;
                        createCentered2.source = "sparkle.zip";
                        createCentered2.repeatCount = 1;
                        animationLoader.createView(createCentered2);
                        broadcastEffects4.getMainHandler().postDelayed(new DispatchRunnable(broadcastEffects4, relativeLayout3, 9), 3000L);
                    }
                    // The delay is posted on the content view, and StartAnimationTask then starts
                    // the zoom on animatedLayout.
                    relativeLayout3.postDelayed(new StartAnimationTask(relativeLayout4, loadAnimation2, 0), i3);
                    return;
                } catch (Exception e8) {
                    CrashReporter.instance.report(e8, true);
                    return;
                }
            case 10:
                PositionRunnable positionRunnable2 = (PositionRunnable) this.target;
                RelativeLayout relativeLayout5 = (RelativeLayout) positionRunnable2.contentView;
                RelativeLayout relativeLayout6 = (RelativeLayout) positionRunnable2.animatedLayout;
                LinearLayout linearLayout2 = (LinearLayout) positionRunnable2.parentLayout;
                NoOpCallback noOpCallback = (NoOpCallback) positionRunnable2.payload;
                BroadcastGameAnimator broadcastGameAnimator = (BroadcastGameAnimator) positionRunnable2.owner;
                broadcastGameAnimator.getClass();
                // Works like kind 9 but through BroadcastGameAnimator, with playSparkle handling
                // the sparkle work. The same 3000 or 2000 ms rule applies.
                int i4 = linearLayout2 != null ? 3000 : 2000;
                try {
                    Animation loadAnimation3 = AnimationUtils.loadAnimation(broadcastGameAnimator.activity, R.anim.live_stream_start_animation_zoom_in);
                    loadAnimation3.setAnimationListener(new AnimationEndListener(broadcastGameAnimator, noOpCallback, relativeLayout5, relativeLayout6));
                    broadcastGameAnimator.playSparkle(relativeLayout5, linearLayout2);
                    relativeLayout5.postDelayed(new StartAnimationTask(relativeLayout6, loadAnimation3, 1), i4);
                    return;
                } catch (Exception e9) {
                    CrashReporter.instance.report(e9, true);
                    return;
                }
            case 11:
                try {
                    // target is the kind-12 callback, so the PositionRunnable sits one level
                    // deeper. The content view is removed from the parent layout.
                    PositionRunnable positionRunnable3 = (PositionRunnable) ((AnimationCallback) this.target).target;
                    ((BroadcastGameAnimator) positionRunnable3.owner).removeGameView((ViewGroup) positionRunnable3.parentLayout, (View) positionRunnable3.contentView, null);
                    return;
                } catch (Exception e10) {
                    CrashReporter.instance.report(e10, false);
                    return;
                }
            case 12:
                PositionRunnable positionRunnable4 = (PositionRunnable) this.target;
                try {
                    Animation loadAnimation4 = AnimationUtils.loadAnimation(((BroadcastGameAnimator) positionRunnable4.owner).activity, R.anim.live_stream_start_animation_zoom_in);
                    loadAnimation4.setAnimationListener(new AnimationCallback(this, 11));
                    // The delay grows with the text length: 60 ms per character plus 1000. A
                    // 20-character string gives 2200 ms. new Handler() uses the looper of the
                    // calling thread.
                    new Handler().postDelayed(new DispatchRunnable(this, loadAnimation4, 18), (((String) positionRunnable4.payload).length() * 60) + 1000);
                    return;
                } catch (Exception e11) {
                    CrashReporter.instance.report(e11, true);
                    return;
                }
            case 13:
                PopupView popupView = (PopupView) this.target;
                // The popup is hidden at once, PopupDismissTask runs 200 ms later, and the dismiss
                // listener is told right away.
                popupView.setVisibility(View.GONE);
                popupView.handler.postDelayed(new PopupDismissTask(popupView, 1), 200L);
                DismissListener dismissListener = popupView.dismissListener;
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                    return;
                }
                return;
            default:
                ShowPanelRunnable showPanelRunnable2 = (ShowPanelRunnable) this.target;
                try {
                    showPanelRunnable2.layout.clearAnimation();
                    showPanelRunnable2.layout.setTag(null);
                    return;
                } catch (Exception e12) {
                    CrashReporter.instance.report(e12, true);
                    return;
                }
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
        // Repeat events have no effect for any kind.
        int i = this.kind;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
        switch (this.kind) {
            case 0:
                AnimatedFrameLayout animatedFrameLayout = (AnimatedFrameLayout) this.target;
                try {
                    // The animated view is revealed as the grow begins. The progress owner then
                    // gets the segment index and is marked as started.
                    animatedFrameLayout.animatedView.setVisibility(View.VISIBLE);
                    ActionDispatcher actionDispatcher = animatedFrameLayout.listener;
                    if (actionDispatcher != null) {
                        StoriesProgressView storiesProgressView = (StoriesProgressView) actionDispatcher.owner;
                        storiesProgressView.currentIndex = actionDispatcher.target;
                        storiesProgressView.started = true;
                    }
                    // If animating was set to true before the start, the segment is paused at once
                    // and begins frozen.
                    if (animatedFrameLayout.animating) {
                        animatedFrameLayout.pause();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            case 1:
                return;
            case 2:
                RouletteDialog rouletteDialog = (RouletteDialog) this.target;
                // The previous result is cleared, and the start button is hidden during the spin
                // while the dialog is active.
                rouletteDialog.resultView.setText("");
                if (rouletteDialog.isActive) {
                    rouletteDialog.startButton.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                ((View) ((ActionRunnable) this.target).target).setVisibility(View.VISIBLE);
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                ((RelativeLayout) ((PositionRunnable) this.target).animatedLayout).setVisibility(View.VISIBLE);
                return;
            case 10:
                ((RelativeLayout) ((PositionRunnable) this.target).animatedLayout).setVisibility(View.VISIBLE);
                return;
            case 11:
                return;
            case 12:
                ((View) ((PositionRunnable) this.target).contentView).setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }
}

/*
 * Dispatches animator events according to an integer kind fixed at construction, with target
 * holding the object that kind acts on. Only kind 0 does anything on start. End events do the
 * work: they schedule a roulette step, count paired animations before firing a callback, sync a
 * candy controller to a level number, or fire an end or reset callback. count is a
 * finished-animation counter for the paired kinds and a level number for kind 2. Cancel and repeat
 * events do nothing.
 */
package app.broadcast;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

import app.broadcast.game.AnimationEndCallback;
import app.broadcast.game.MultiCallbackListener;
import app.broadcast.game.ViewTranslateRunnable;
import app.broadcast.game.WordGamePanel;
import app.candy2.ControllerHolder;
import app.game.CandyViewController;
import app.game.ResetListener;
import app.util.CrashReporter;

public final class AnimationStepListener implements Animator.AnimatorListener{

    /**
     * 0 is a roulette reveal, 1 a paired MultiCallbackListener callback, 2 a level offset sync, 3
     * a paired end callback, and any other value a paired reset callback.
     */
    public final int kind;
    /**
     * Left non-final because the paired kinds increment it on each end event; kind 2 only reads it
     * as the level number.
     */
    public int count;
    public final Object target;

    /**
     * next seeds count, which is the level number for kind 2 or the starting point of the end
     * counter for the paired kinds.
     */
    public AnimationStepListener(Object referent, int next, int type){
        this.kind = type;
        this.target = referent;
        this.count = next;

    };
    /**
     * count starts at zero, so a paired kind fires on its second end event.
     */
    public AnimationStepListener(Runnable run, int type){
        this.kind = type;
        this.target = run;
        this.count = 0;

    };
    private void onRevealCancel(Animator animator) {

    }

    private void onRevealRepeat(Animator animator) {

    }

    private void onPairCancel(Animator animator) {

    }

    private void onPairRepeat(Animator animator) {

    }

    private void onPairStart(Animator animator) {

    }

    private void onStarsCancel(Animator animator) {

    }

    private void onStarsRepeat(Animator animator) {

    }

    private void onStarsStart(Animator animator) {

    }

    private void onCallbackCancel(Animator animator) {

    }
    private void onCallbackRepeat(Animator animator) {

    }
    private void onCallbackStart(Animator animator) {

    }
    private void onResetCancel(Animator animator) {

    }
    private void onResetRepeat(Animator animator) {

    }

    private void onResetStart(Animator animator) {

    }

    @Override
    public final void onAnimationCancel(Animator animator){
    }

    @Override
    public final void onAnimationEnd(Animator animator){
        switch(this.kind){
            case 0:{
                AnimationTask pl = (AnimationTask)this.target;
                RouletteDialog rg = (RouletteDialog)pl.host;
                // After the reveal ends, waits 1000 ms on the activity's main handler and then
                // runs BroadcastTaskRunnable kind 9 with this listener.
                rg.activity.getMainHandler().postDelayed(new BroadcastTaskRunnable(this, 9), 1000L);
                break;
            }
            case 1:
                // both animations have to finish before the callback runs
                if (++this.count == 2) {
                    // The task's host must be a MultiCallbackListener; with count starting at 0,
                    // the first end makes it 1 and the second makes it 2, which triggers
                    // onSuccesfull once.
                    AnimationTask task = (AnimationTask)this.target;
                    ((MultiCallbackListener)task.host).onSuccesfull();
                }
                break;

            case 2: {
                try {
                    ControllerHolder holder = ((WordGamePanel)this.target).game.candyDialogHolder;
                    int levelNumber = this.count;
                    CandyViewController controller = holder.getMainController().presenter;
                    // The compare and the update run under controller.lock, so the layout and
                    // surface are redrawn only when the level really changes; a repeated end with
                    // the same level does no work.
                    synchronized (controller.lock) {
                        if (levelNumber != controller.offset) {
                            controller.offset = levelNumber;
                            controller.updateLayout();
                            controller.refreshSurfaceView();
                        }
                    }
                } catch (Exception err) {
                    CrashReporter.instance.reportSafely(err, true);
                }
                break;
            }
                case 3:
                    final ViewTranslateRunnable run = (ViewTranslateRunnable)this.target;


                    try {
                        // One listener is shared by two animators: count goes from 0 to 1 on the
                        // first end and to 2 on the second, so the callback runs once both have
                        // ended, and any later end passes 2 and does nothing.
                        if (++this.count == 2) {
                            AnimationEndCallback cb = (AnimationEndCallback) run.tag;

                            // A null tag still counts the end but calls nothing.
                            if (cb != null) {
                                cb.onAnimationEnd();
                            }
                        }
                        // This break leaves the switch from inside the try; the break after the
                        // catch is reached only after an error is reported.
                        break;
                    } catch (Exception err) {
                        CrashReporter.instance.reportSafely(err, true);
                    }
                break;
            // Uses the same two-end counting as kind 3, but the tag is a ResetListener and onReset
            // is called.
            default:

                final ViewTranslateRunnable runner = (ViewTranslateRunnable)this.target;

                try {
                    if (++this.count == 2) {
                        ResetListener  cb2 = (ResetListener) runner.tag;
                        if (cb2 != null) {
                            cb2.onReset();
                        }
                    }
                } catch (Exception err) {
                    CrashReporter.instance.reportSafely(err, true);
                }

        }

    }

    @Override
    public final void onAnimationRepeat(Animator animator){
    }

    @Override
    public final void onAnimationStart(Animator animator){
        switch(this.kind){
            case 0: {
                AnimationTask task = (AnimationTask)this.target;
                // Before the reveal runs, shows the payload text and hides both extra views.
                try {
                    ((TextView)task.payload).setVisibility(View.VISIBLE);
                    ((View)task.extra).setVisibility(View.INVISIBLE);
                    ((View)task.extraTwo).setVisibility(View.INVISIBLE);
                } catch (Exception err) {
                    CrashReporter.instance.reportSafely(err, true);
                }

                break;
            }

            default:
        }


    }
    }

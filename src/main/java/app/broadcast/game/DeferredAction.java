/*
 * Runnable with two delayed jobs, picked by constructor. Mode 0 animates a block game
 * RoundedProgressBar from its current progress to a target value, and gives the animator the bar's
 * offset from the game's root view. Mode 1 records event 221, calls an optional callback and, when
 * value is 0, sets the word game reply area's left margin and may post a slide-in task. Each step
 * that throws is reported. In mode 1 a failure in tracking or in the callback ends the run early.
 */
package app.broadcast.game;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.ProgressBarAnimation;
import com.mobile.eris.custom.RoundedProgressBar;

import app.broadcast.FaceCallback;
import app.candy.CandyBoardAnimator;
import app.effect.DispatchRunnable;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class DeferredAction implements Runnable {

    public final View view;
    public final Object first;
    public final Object second;
    public final int value;
    public final int mode;

    public DeferredAction(JBlockView view, RoundedProgressBar roundedProgressBar, int toValue, TextView textView) {
        this.mode = 0;
        this.first = view;
        this.second = roundedProgressBar;
        this.value = toValue;
        this.view = textView;
    }

    public DeferredAction(BroadcastWordGame broadcastWordGame, FaceCallback textResponseActionListener, View view, int value) {
        this.mode = 1;
        this.first = broadcastWordGame;
        this.second = textResponseActionListener;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                JBlockView view = (JBlockView) this.first;
                RoundedProgressBar roundedProgressBar = (RoundedProgressBar) this.second;
                try {
                    // The offset is taken in screen coordinates. For example, a bar at (300, 900)
                    // with the root at (0, 100) gives xd 300 and yd 800.
                    int xd = (AppUtils.getScreenLocation(roundedProgressBar).x) - AppUtils.getScreenLocation(view.rootView).x;
                    int yd = AppUtils.getScreenLocation(roundedProgressBar).y - AppUtils.getScreenLocation(view.rootView).y;
                    // Animates from the bar's current progress to value over 500 ms. toProgress
                    // holds the end value.
                    int currentProgress = (roundedProgressBar).getProgress();
                    int toProgress = value;

                    // The animator gets this runnable plus the offset, so it can place effects
                    // relative to the root view while the progress animation runs.
                    CandyBoardAnimator listener = new CandyBoardAnimator(this, xd, yd);
                    ProgressBarAnimation anim = new ProgressBarAnimation();
                    anim.progressBar = (roundedProgressBar);
                    anim.animator = (listener);
                    anim.from = (currentProgress);
                    anim.to = (toProgress);
                    anim.setDuration(500);
                    roundedProgressBar.startAnimation(anim);
                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                BroadcastWordGame wordGame = (BroadcastWordGame) this.first;
                try {
                    // If tracking fails the run returns, so the callback and the layout change are
                    // both skipped.
                    AppUtils.trackEvent(221);
                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                FaceCallback callback = (FaceCallback) this.second;
                // A null callback is allowed and simply skipped. Its absence later decides whether
                // the slide-in task is posted.
                if (callback != null) {
                    try {
                        callback.onSuccesfull();
                    } catch (final Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                        return;
                    }
                }
                View slideIn2View = this.view;
                if (slideIn2View != null) {
                    try {
                        // Only value 0 changes the layout. Any other value leaves the view as it
                        // is after the callback.
                        if (value == 0) {
                            View scrollView = wordGame.rootLayout.findViewById(R.id.broadcast_wordgame_replies_scroll);
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                            int leftmargin = lp.leftMargin;
                            // Sets the left margin to the pixel value of 15 dp, and stores that
                            // same value as a tag keyed by the scroll view's own id.
                            scrollView.setTag(R.id.broadcast_wordgame_replies_scroll, lp.leftMargin = AppUtils.dpToPx(wordGame.activity, 15));
                            // Setting the modified params back is what makes the view request a
                            // new layout with the new margin.
                            scrollView.setLayoutParams(scrollView.getLayoutParams());
                            // The slide-in (DispatchRunnable kind 29) is posted on the view only
                            // when no callback was supplied.
                            if (callback == null) {
                                slideIn2View.post(new DispatchRunnable(wordGame, slideIn2View, 29));
                            }
                        }

                    } catch (final Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                }
        }
    }


}

/*
 * Runnable for the block game view that chooses between continuing and ending. When all three
 * flags are true, it posts a UiTask (action 6) on the first flexbox layout. That task gets the
 * board's effects helper and an AppUpdateCallback bound to the other two layouts. Otherwise it
 * ends the game with endGame(true). Exceptions from either path are reported, not thrown.
 */
package app.broadcast.game;

import com.google.android.flexbox.FlexboxLayout;

import app.dialogs.AppUpdateCallback;
import app.util.CrashReporter;

public final class FlexStateRunnable implements Runnable {
    public final boolean first;
    public final boolean second;
    public final boolean third;
    public final FlexboxLayout flexA;
    public final FlexboxLayout flexB;
    public final FlexboxLayout flexC;
    public final JBlockView owner;

    public FlexStateRunnable(JBlockView view, boolean firstState, boolean secondState, boolean thirdState, FlexboxLayout flexALayout, FlexboxLayout flexBLayout, FlexboxLayout flexCLayout) {
        this.owner = view;
        this.first = firstState;
        this.second = secondState;
        this.third = thirdState;
        this.flexA = flexALayout;
        this.flexB = flexBLayout;
        this.flexC = flexCLayout;
    }

    @Override
    public void run() {
        try {
            JBlockView view = this.owner;
            if (this.first) {
                // The flags act as a single AND. For example, (true, true, false) falls through to
                // endGame(true). On the posting path the method returns, so the game is not ended
                // there.
                if ((this.second) && (this.third)) {
                    JBlockEffects effects = view.board.helper;
                    FlexboxLayout layout1 = this.flexA;
                    FlexboxLayout layout2 = this.flexB;
                    FlexboxLayout layout3 = this.flexC;
                    AppUpdateCallback listener = new AppUpdateCallback(this, layout2 , layout3);

                    layout1.post(new UiTask(6, layout1, effects, listener));
                    return;
                }
            }
            view.endGame(true);
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

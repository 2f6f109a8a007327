/*
 * Click handler for one answer entry that either opens the answering player's profile or reveals
 * the solution, depending on a mode fixed at construction. Each branch catches and reports its own
 * exception, so a failing click does not propagate into the view system.
 */
package app.broadcast.game;

import android.view.View;

import app.util.CrashReporter;

public final class AnswerClickListener implements View.OnClickListener {
    public final QuestionEntry item;
    public final BroadcastWordGame presenter;

    @Override
    public void onClick(View view) {
        // Modes 0, 1 and 2 all open the profile of the entry's player; mode 3 and any other value,
        // such as 7 or -1, show the solution.
        switch (this.mode) {
            case 0:
                try {
                    presenter.controller.showProfileView(item.player);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 1:
                try {
                    presenter.controller.showProfileView(item.player);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 2:
                try {
                    presenter.controller.showProfileView(item.player);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 3:
                try {
                    // The solution is revealed with the flag set when the entry is either selected
                    // or active.
                    presenter.gameMode.showSolution(item.name, item.selected||item.active);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                try {
                    presenter.gameMode.showSolution(item.name, item.selected||item.active);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
    /**
     * Picks the branch taken in onClick; it is set once in the constructor, so each behaviour
     * needs its own listener instance.
     */
    public final int mode;

    public AnswerClickListener(BroadcastWordGame broadcastWordGame, QuestionEntry questionEntry, int i) {
        this.mode = i;
        this.presenter = broadcastWordGame;
        this.item = questionEntry;
    }

}

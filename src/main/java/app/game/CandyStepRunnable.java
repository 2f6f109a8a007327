/*
 * DismissListener action on a BaseActivity move. Kind 0 starts the move and finishes it with true;
 * if either step throws, it cancels the move and reports the error. Any other kind applies the
 * move and only reports a failure, without cancelling.
 */
package app.game;

import app.broadcast.GameHelper;
import app.util.CrashReporter;

public final class CandyStepRunnable implements DismissListener {
    public final int kind;
    public final BaseActivity owner;
    public final GameHelper move;

    public CandyStepRunnable(BaseActivity owner, GameHelper move, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.move = move;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 0:
                GameHelper move = this.move;
                BaseActivity owner = this.owner;
                try {
                    // startMove is static and takes the activity explicitly; finishMove runs only
                    // if it returns normally.
                    BaseActivity.startMove(owner, move);
                    owner.finishMove(true);
                } catch (Exception e2) {
                    owner.cancelMove(move);
                    CrashReporter.instance.reportSafely(e2, true);
                }
                break;
            default:
                try {
                    this.owner.applyMove(this.move);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
}

/*
 * ResetListener that clears the board's animating flag under board.lock, so the idle pulse loop
 * may start its next pulse.
 */
package app.game;

public final class ResetFlagListener implements ResetListener {

    public final BoardAnimationRunnable owner;

    public ResetFlagListener(final BoardAnimationRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onReset() {
        synchronized (this.owner.board.lock) {
            owner.board.animating = false;
        }
    }
}

/*
 * Ends the progress dialog held by a BroadcastOverlay. Mode 0 marks it complete; any other mode
 * marks it failed. The secondary field must hold a TaskProgressDialog or the cast throws.
 */
package app.telbelor.edit;

import app.base2.TaskProgressDialog;
import app.call.BroadcastOverlay;

public final class RunnableTask implements Runnable {

    public final int mode;
    public final BroadcastOverlay owner;

    public RunnableTask(BroadcastOverlay owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((TaskProgressDialog)owner.secondary).complete();
                return;
            default:
                ((TaskProgressDialog)owner.secondary).fail();
                return;
        }
    }
}

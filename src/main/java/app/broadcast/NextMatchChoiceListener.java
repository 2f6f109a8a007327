/*
 * Click handler that passes its participant to the controller's request state as a choice result.
 * Mode 0 sends false as the second argument, any other mode sends true, and the third argument is
 * false in both cases. Exceptions from the call are reported, not thrown.
 */
package app.broadcast;

import android.view.View;

import com.mobile.eris.model.Participant;

import app.util.CrashReporter;

public final class NextMatchChoiceListener implements View.OnClickListener {
    public final Participant item;
    public final BroadcastJoinerManager owner;
    /**
     * Only 0 is told apart, and all other values act the same.
     */
    public final int mode;

    public NextMatchChoiceListener(BroadcastJoinerManager owner, Participant item, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                try {
                    this.owner.controller.requestState.handleChoiceResult(this.item, false, false);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                try {
                    this.owner.controller.requestState.handleChoiceResult(this.item, true, false);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
        }
    }

}

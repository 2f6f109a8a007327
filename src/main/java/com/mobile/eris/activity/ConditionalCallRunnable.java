/*
 * When run, finishes the TaskProgressDialog stored in the target's helper field: mode 0 marks it
 * complete and any other mode marks it failed. The helper must already hold a TaskProgressDialog,
 * or the cast throws.
 */
package com.mobile.eris.activity;

import app.base2.TaskProgressDialog;
import app.util.CallbackTask;

public final class ConditionalCallRunnable implements Runnable {

    public final int mode;

    public final CallbackTask target;

    public ConditionalCallRunnable(CallbackTask target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            case 0: {
                ((TaskProgressDialog) target.helper).complete();
                break;
            }
            default: {
                ((TaskProgressDialog) target.helper).fail();
                break;
            }
        }
    }
}

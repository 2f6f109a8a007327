/*
 * Runs a CallbackTask's follow-up and ends the TaskProgressDialog held in its helper field: mode 0
 * marks it complete, and any other mode marks it failed.
 */
package com.mobile.eris.activity;

import app.base2.TaskProgressDialog;
import app.util.CallbackTask;

public final class CallbackRunner implements Runnable {

    public final int mode;
    public final CallbackTask target;

    public CallbackRunner(CallbackTask task, int controller) {
        this.mode = controller;
        this.target = task;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ((TaskProgressDialog) target.helper).complete();
                break;
            default:
                ((TaskProgressDialog) target.helper).fail();
                break;
        }
    }
}

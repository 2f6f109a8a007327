/*
 * Routes chat-screen clicks to ChatActivity using an integer action fixed at construction. Actions
 * 0 and 1 store one of two query codes in pendingQuery, run the media-call permission check and
 * close the call-type dialog. Action 2 opens the presenter's footer dialog, 3 finishes the
 * activity, and any other value shows the call-type dialog. Except for 3, each branch reports
 * exceptions to CrashReporter and swallows them.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.util.CrashReporter;

/**
 * A [View.OnClickListener] that delegates click handling to a [ChatActivity] method.
 */
public final class ChatActivityClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch; any value outside 0 to 3 falls through to the call-type dialog.
     */
    public final int action;
    public final ChatActivity activity;

    public ChatActivityClickListener(final ChatActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0: {
                final ChatActivity chatActivity = this.activity;
                try {
                    // Stored before the permission check, so the check runs with this code already
                    // in place.
                    chatActivity.pendingQuery = "CRV";
                    chatActivity.checkMediaCallPermission();
                    // Runs only after the check returns; if the check throws, the dialog stays
                    // open and the exception is reported.
                    chatActivity.callTypeDialog.dismiss();
                }
                catch (Exception ex) {
                    CrashReporter.instance.report(ex, true);
                }
                return;
            }
            case 1: {
                final ChatActivity chatActivity2 = this.activity;
                try {
                    chatActivity2.pendingQuery = "CRA";
                    chatActivity2.checkMediaCallPermission();
                    chatActivity2.callTypeDialog.dismiss();
                }
                catch (Exception ex2) {
                    CrashReporter.instance.report(ex2, true);
                }
                return;
            }
            case 2: {
                try {
                    this.activity.presenter.footerView.showDialog(null, null);
                }
                catch (Exception ex3) {
                    CrashReporter.instance.report(ex3, true);
                }
                return;
            }
            case 3: {
                // Unlike the other branches this has no try/catch, so an exception from finish()
                // propagates out of onClick.
                this.activity.finish();
                return;
            }
            default: {
                try {
                    this.activity.showCallTypeDialog();
                }
                catch (Exception ex4) {
                    CrashReporter.instance.report(ex4, true);
                }
                return;
            }
        }
    }
}

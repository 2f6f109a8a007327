/*
 * Handles keys for the shared progress dialog by forwarding a back key release to the dialog's
 * owner activity as a back press.
 */
package com.mobile.eris.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.util.CrashReporter;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        try {
            // The key action is checked, so this runs only once, on key up.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                BaseActivity.progressDialog.getOwnerActivity().onBackPressed();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                // The menu key is consumed by returning true, while every other key returns false
                // so the dialog handles it normally.
                return true;
            }
        } catch (final Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        return false;
    }
}

/*
 * Focuses a text field and then brings up the keyboard, in two runs chosen by action. Any action
 * other than 0 requests focus and posts a new action-0 runnable 200 ms later. Action 0 asks the
 * input method service to show the keyboard for the field.
 */
package com.mobile.eris.activity;

import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.CrashReporter;

public final class EditTextFocusRunnable implements Runnable {
    public final int action;
    public final RelationListActivity activity;
    public final EditText text;

    public EditTextFocusRunnable(RelationListActivity relationListActivity, EditText editText, int i) {
        action = i;
        activity = relationListActivity;
        text = editText;
    }

    @Override
    public final void run() {
        RelationListActivity relationListActivity = activity;
        EditText editText = text;
        switch (action) {
            case 0:
                ((InputMethodManager) relationListActivity.getSystemService("input_method")).showSoftInput(editText, 0);
                return;
            default:
                int i = RelationListActivity.UNSET;
                try {
                    // new Handler() binds to the current thread's Looper, so run must be called on
                    // a thread that has one, such as the UI thread. On any other thread the catch
                    // reports the error.
                    editText.requestFocus();
                    // show the keyboard a little later, once the field has focus
                    new Handler().postDelayed(new EditTextFocusRunnable(relationListActivity, editText, 0), 200);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
        }
    }
}

package app.ui;

import android.content.DialogInterface;

import app.storage.ImageLoader;
import app.util.CrashReporter;

import com.mobile.eris.activity.MainActivity;

/**
 * The button listener of the app's simple dialogs (OK, No, Cancel, Later). Every kind closes the
 * dialog; kind 12, the policy warning's "do not show again", also stores that answer, which
 * LoginTask reads before showing the warning again.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public DialogActionListener(int kind) {
        this(null, kind);
    }

    public DialogActionListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (kind == 12) {
                ((ImageLoader) MainActivity.session.prefs).putValue("POLICY_WARNING", "No");
            }
            dialog.dismiss();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }
}

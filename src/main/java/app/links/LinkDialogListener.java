/*
 * Handles a positive click by closing the dialog, then asking the system to view the stored url.
 * The manager and kind fields are kept but never read here.
 */
package app.links;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.dialogs.DialogManager;
import app.util.CrashReporter;

/**
 * The "yes" of the new-app dialog (kind 1): the dialog closes and the app's page opens.
 */
public final class LinkDialogListener implements DialogInterface.OnClickListener {

    public final DialogManager manager;
    public final int kind;
    public final Activity activity;
    public final String url;

    public LinkDialogListener(DialogManager manager, int kind, Activity activity, String url) {
        this.manager = manager;
        this.kind = kind;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            // If no installed app can open the link, startActivity throws, and the error goes to
            // CrashReporter instead of ending the click.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

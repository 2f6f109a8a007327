/*
 * Dismisses the dialog whose button was clicked, whichever button it was, and reports any
 * exception from dismiss() to the crash reporter instead of letting it propagate.
 */
package app.story;

import android.content.DialogInterface;

import app.util.CrashReporter;

public final class DialogDismissListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            dialog.dismiss();
        }
        catch (Exception exception2)
        {
            CrashReporter.instance.report(exception2, true);
        }
    }
}

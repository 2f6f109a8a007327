/*
 * Confirms a privacy switch: any button dismisses the dialog and then calls setBroadcastActive
 * with the stored makePrivate flag and both menu items. The which argument is never read, and a
 * failure is reported rather than thrown.
 */
package app.broadcast;

import android.content.DialogInterface;
import android.view.MenuItem;

import app.util.AppGlobals.ErrorReporter;

public final class PrivacyConfirmListener
        implements DialogInterface.OnClickListener
{
    public final BroadcastPanel broadcast;
    public final boolean makePrivate;
    public final MenuItem firstItem;
    public final MenuItem secondItem;

    public PrivacyConfirmListener(BroadcastPanel broadcast, boolean makePrivate, MenuItem item1, MenuItem item2)
    {
        this.broadcast = broadcast;
        this.makePrivate = makePrivate;
        this.firstItem = item1;
        this.secondItem = item2;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which)
    {
        try
        {
            dialog.dismiss();
            BroadcastPanel.setBroadcastActive(broadcast, makePrivate, firstItem, secondItem);
        }
        catch (Exception ex)
        {
            ErrorReporter.logger.report(ex,true);
        }
    }
}

/*
 * Handles a group dialog button for the signed-in account: kind 0 sends a join request, and any
 * other kind removes the account from the group, clears the group's premium flag and refreshes the
 * adapter. Both paths show a snackbar and dismiss the dialog, and errors are reported.
 */
package app.broadcast;

import android.content.DialogInterface;

import app.base2.SessionState;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.model.UserInfo;

public final class GroupDialogClickListener
        implements DialogInterface.OnClickListener
{
    public final UserInfo group;
    public final GroupListAdapter adapter;
    public final int kind;

    public GroupDialogClickListener(GroupListAdapter adapter, UserInfo info, int type)
    {
        this.kind = type;
        this.adapter = adapter;
        this.group = info;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which)
    {
        // which is never read, so every button of the dialog runs the branch chosen by kind.
        switch (kind)
        {
            case 0:
                try
                {
                    adapter.presenter.processMember(group.getUserId(),
                            SessionState.DEFAULT.account.getId(), "request");
                    adapter.activity.showSnackBar(UiUtils.getString(R.string.broadcast_group_join_requested));
                    dialog.dismiss();
                }
                catch (Exception ex)
                {
                    ErrorReporter.logger.report(ex,true);
                }
                break;
            default:
                try
                {
                    adapter.presenter.processMember(group.getUserId(),
                            SessionState.DEFAULT.account.getId(), "remove");
                    adapter.activity.showSnackBar(UiUtils.getString(R.string.broadcast_group_leave_confirmed));
                    dialog.dismiss();
                    // Set after processMember and the dismiss and before notifyDataSetChanged, so
                    // the list redraws with the flag cleared; if an earlier call throws, neither
                    // the flag nor the list changes.
                    group.setPremium(false);
                    adapter.notifyDataSetChanged();
                }
                catch (Exception ex)
                {
                    ErrorReporter.logger.report(ex,true);
                }
        }
    }
}

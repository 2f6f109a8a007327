/*
 * Handles the confirm button of input dialogs, with mode deciding what target and view hold. Mode
 * 0 sends a boost request built from a Filter, and modes 1 and 2 run a group or group-member
 * search typed into the dialog view. Any other mode sends a password reminder for the e-mail typed
 * into an edit text. The search modes keep the dialog open and show a toast when the text is
 * blank.
 */
package com.mobile.eris.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Filter;

import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class MultiDialogConfirmListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final Object target;
    /**
     * Holds an AppCompatEditText, a layout View or a Filter, depending on mode.
     */
    public final Object view;

    public MultiDialogConfirmListener(Object target, Object view, int mode)
    {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        switch(mode)
        {
            default:

                // Both casts sit outside the try, so a mismatched view or target throws from
                // onClick instead of being reported.
                final AppCompatEditText editText = (AppCompatEditText)this.view;
                final PasswordReminderClickListener listener = (PasswordReminderClickListener)target;

                try
                {
                    // The typed address is stored on the login activity before action 6 is sent
                    // with the same text. The dialog is dismissed only if sending succeeds.
                    listener.loginActivity.emailText = editText.getText().toString();
                    ((ImageLoader)MainActivity.instance.actionHandler).sendAction(listener.activity, 6, true, editText.getText().toString());
                    dialog.dismiss();
                }

                catch(Throwable e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;

            case 2:

                final GroupMembersActivity activity = (GroupMembersActivity)target;

                try
                {
                    // The search text is stored before the blank check, so a blank entry still
                    // replaces the activity's previous searchText.
                    activity.searchText = ((EditText)((View)view).findViewById(R.id.group_member_name_for_search)).getText().toString();

                    if(!AppUtils.isBlank(activity.searchText))
                    {
                        try
                        {
                            // put replaces earlier values for these keys, so each search
                            // overwrites the previous member name in loadParams.
                            activity.loadParams.put("searchType", "details");
                            activity.loadParams.put("memberName", activity.searchText);
                            activity.memberLoader.initGrid(activity, activity.group, activity.loadType, activity.loadParams);
                            // Dismiss comes after initGrid, so a failing load keeps the dialog
                            // open for another try.
                            dialog.dismiss();
                        }

                        catch(Exception e)
                        {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                    }

                    else
                        activity.showToast(AppUtils.getString(R.string.signup_name_error));
                }

                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;

            case 1:

                final GroupListActivity groupListActivity = (GroupListActivity)target;

                try
                {
                    groupListActivity.searchText = ((EditText)((View)view).findViewById(R.id.broadcast_group_name_for_search)).getText().toString();

                    if(!AppUtils.isBlank(groupListActivity.searchText))
                    {
                        try
                        {
                            groupListActivity.searchParams.put("searchType", "details");
                            groupListActivity.searchParams.put("groupName", groupListActivity.searchText);
                            // As in mode 2, the dialog closes only after setupGroupGrid returns
                            // without throwing.
                            groupListActivity.searchLoader.setupGroupGrid(groupListActivity, groupListActivity.searchParams);
                            dialog.dismiss();
                        }

                        catch(Exception e)
                        {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                    }

                    else
                        groupListActivity.showToast(AppUtils.getString(R.string.broadcast_group_definename));
                }

                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;

            case 0:

                // In this mode view carries a Filter, not a View.
                final Filter typedFilter = (Filter)view;
                final BoostUpProfileActivity boostUpActivity = (BoostUpProfileActivity)target;

                // The dialog is dismissed before the try, so it closes even if sending action 85
                // fails.
                dialog.dismiss();

                try
                {
                    ((ImageLoader)MainActivity.instance.actionHandler).sendAction(boostUpActivity, 85, true, typedFilter.getTitle(), String.valueOf(typedFilter.getType()), typedFilter.getValue());
                }

                //çökme
                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;
        }
    }
}

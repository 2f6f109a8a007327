/*
 * Shows a dialog with a grid of accounts and asks the user to confirm the account that is marked
 * in the grid. showAccountChooser must run first, because it stores the top activity in
 * hostActivity and installs the grid adapter, and confirmAccountChoice reads both of these. The
 * confirmation's Yes button passes the chosen Booking and the ids of the other items to a
 * DialogActionListener with action code 6. No only closes the confirmation.
 */
package com.mobile.eris.profile;

import app.broadcast.DismissListener;
import app.base2.ActivityStack;
import app.base2.BaseGridController;
import app.telbelor.edit.DialogActionListener;
import app.util.AppUtils;
import app.util.CrashReporter;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.Booking;

public final class MultipleAccountsDialog extends BaseGridController
{
    /**
     * Set from the top of the activity stack on each showAccountChooser call. confirmAccountChoice
     * uses it as the context for its confirmation dialog and for its toast.
     */
    public BaseActivity hostActivity;
    /**
     * The chooser dialog built and shown by showAccountChooser.
     */
    public AlertDialog accountDialog;

    /**
     * The first account with score 2 (the mark a tap in the grid sets) is the chosen one. Every other item's id, including
     * later type-2 items, joins otherIds. Example: ids 5 (type 2), 7, 9 give chosen 5 and otherIds
     * "7,9".
     */
    public static void confirmAccountChoice(MultipleAccountsDialog dialog)
    {
        // Stays null when the grid holds only the chosen item, and that null is passed to the
        // listener as the other ids.
        String otherIds = null;
        Booking chosen = null;
        StringBuilder builder = null;
        int i = 0;

        try
        {
            // An exception is reported and nothing is shown. This covers a null adapter and an
            // item that is not a Booking.
            for (; i < dialog.adapter.getCount(); i++)
            {
                Booking item = (Booking) dialog.adapter.getItem(i);

                // An item with a null score counts as not chosen, so its id goes into otherIds.
                if (chosen == null && item.getScore() != null && item.getScore().intValue() == 2)
                {
                    chosen = item;
                }
                else
                {
                    if (builder == null)
                    {
                        builder = new StringBuilder();
                    }

                    builder.append(item.getId() + ",");
                }
            }

            if (chosen != null)
            {
                if (builder != null)
                {
                    // Drops the trailing comma left by the loop. builder is non-null only after at
                    // least one append, so there is always a comma to remove.
                    builder.deleteCharAt(builder.length() - 1);
                    otherIds = builder.toString();
                }

                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(dialog.hostActivity, R.style.RoundedDialog);
                confirmBuilder.setPositiveButton(AppUtils.getString(R.string.general_yes), new DialogActionListener(dialog, 6, chosen, otherIds));
                confirmBuilder.setNegativeButton(AppUtils.getString(R.string.general_no), new app.broadcast.DismissListener(0));
                confirmBuilder.setMessage(AppUtils.getString(R.string.multiple_accounts_confirmchoose, chosen.getUsername()));
                confirmBuilder.create().show();
                return;
            }

            // No item has score 2, so only a toast is shown.
            dialog.hostActivity.showToast(AppUtils.getString(R.string.multiple_accounts_nochoose));
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Builds the grid from accountList, shows it inside an OK/Cancel dialog, and attaches the
     * click handlers.
     */
    public final void showAccountChooser(Booking[] accountList)
    {
        this.hostActivity = ActivityStack.getTopActivity();
        View view = hostActivity.getViewFromLayout(R.layout.multiple_accounts_grid_view, null);
        TextView textView = (TextView) view.findViewById(R.id.multiple_accounts_info_view);
        GridView gridView = (GridView) view.findViewById(R.id.multiple_accounts_grid_view);
        MultipleAccountsAdapter accountsAdapter = new MultipleAccountsAdapter(accountList);
        accountsAdapter.tooltipView = textView;
        this.adapter = accountsAdapter;

        // Grid taps go to ProfileItemClickListener with code 1. The adapter is assigned before
        // attachGrid, so the grid is attached with its data already in place.
        gridView.setOnItemClickListener(new ProfileItemClickListener(this, 1));
        this.attachGrid(gridView);

        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, R.style.RoundedDialog);
        // The OK button gets a null listener here, and its real handler is set after show(). An
        // AlertDialog closes itself only through its own button handler, so this keeps the dialog
        // open on OK. getButton returns null before show().
        builder.setPositiveButton(AppUtils.getString(R.string.general_okay), null);
        builder.setNegativeButton(AppUtils.getString(R.string.general_cancel), new DismissListener(16));
        builder.setView(view);

        this.accountDialog = builder.create();
        this.accountDialog.show();

        Button button = this.accountDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new ProfileViewClickListener2(this, 0));
    }

    /**
     * Left empty. The grid's items come only from the array given to showAccountChooser.
     */
    @Override
    public final void loadPage(int pageIndex)
    {
    }

}

/*
 * On click, builds a rounded yes/no dialog that asks whether to clear the chat history. Yes goes
 * to ActionClickListener kind 8 with this listener, no goes to DismissListener kind 4, and
 * dismissal goes to DialogDismissHandler kind 6. The dialog is created and shown only while the
 * panel's activity is not finishing. Errors are reported.
 */
package app.broadcast;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.ActionClickListener;
import app.ui.DialogDismissHandler;
import app.util.AppUtils;
import app.util.CrashReporter;
import com.mobile.android.eris.R;

public final class ClearHistoryClickListener implements  View.OnClickListener{
    public final View passedView;
    public final BroadcastPanel profilePage;

    public ClearHistoryClickListener (BroadcastPanel page, View passedView){
        this.profilePage = page;
        this.passedView = passedView;
    }
    @Override
    public final void onClick(final View v) {
        BroadcastPanel bp = this.profilePage;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(bp.activity, R.style.RoundedDialog);
             builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new ActionClickListener(this, 8))
                    .setNegativeButton(AppUtils.getString(R.string.general_no), new DismissListener(4));
            // Android rejects showing a dialog for an activity that is finishing, so the dialog is
            // skipped in that case.
            if (!bp.activity.isFinishing()) {
                Dialog dlg = builder.setTitle(AppUtils.getString(R.string.clear_chat_history_title))
                        .setMessage(AppUtils.getString(R.string.clear_chat_history_body)).create();
                dlg.setOnDismissListener(new DialogDismissHandler(this, 6));
                 dlg.show();
            }
        } catch (Exception err) {
            CrashReporter.instance.reportSafely(err, true);
            return;
        }

    }
}

/*
 * Runs the email verification part of the payout flow: it builds the email dialog and, as a
 * ResponseHandler, turns requests 135, 137 and 138 into server URLs in onPreExecute and reacts to
 * their replies in onPostExecute. PayoutFragment creates it lazily and sets screen and the join
 * dialog. A successful 135 reply goes back to the fragment through screen.loadInfo. Errors from
 * 137 and 138 appear in the error label of the latest email dialog, held in emailError.
 */
package app.payout;

import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.ui.ClickActionListener;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.FormClickListener;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ServerResponse;

public final class EmailVerificationController implements ResponseHandler {
    public AlertDialog joinDialog;
    public AlertDialog emailDialog;
    /**
     * Set by PayoutFragment before it shows the join dialog; it must be non-null when a successful
     * request 135 reply arrives.
     */
    public PayoutFragment screen;
    public final BaseActivity activity;
    /**
     * Null until showEmailDialog first runs; while it is null, showError does nothing.
     */
    public TextView emailError;
    public boolean emailVerifying;

    public EmailVerificationController(BaseActivity parentActivity) {
        activity = parentActivity;
    }

    /**
     * Each call builds a new dialog view and starts it with an empty, hidden error label; callback
     * is handed only to the verify button's listener.
     */
    public void showEmailDialog(String mailCode, AsyncCallback callback) {
        try {
            emailVerifying = false;
            View dialog_view = activity.getViewFromLayout(R.layout.mon_email_verification_view, null);
            AppCompatEditText mon_email_address = dialog_view.findViewById(R.id.mon_email_address);
            AppCompatButton mon_email_send_code = dialog_view.findViewById(R.id.mon_email_send_code);
            View mon_email_code_layout = dialog_view.findViewById(R.id.mon_email_code_layout);
            // The code-entry and action sections start hidden and are passed to the send-code
            // button's listener.
            mon_email_code_layout.setVisibility(View.GONE);
            AppCompatEditText mon_email_code = dialog_view.findViewById(R.id.mon_email_code);
            AppCompatButton mon_email_verify = dialog_view.findViewById(R.id.mon_email_verify);
            View mon_email_action_layout = dialog_view.findViewById(R.id.mon_email_action_layout);
            mon_email_action_layout.setVisibility(View.GONE);

            emailError = dialog_view.findViewById(R.id.mon_email_error);
            showError(null);

            // A non-null mailCode is shown as the address, and ChangeEmailMenuListener passes the
            // wallet summary's email here; with null, the session account's email is used.
            if (mailCode != null)
                mon_email_address.setText(mailCode);
            else
                mon_email_address.setText(SessionState.DEFAULT.account.getEmail());

            mon_email_send_code.setOnClickListener(new FormClickListener(this, mon_email_address, mailCode, dialog_view, mon_email_code_layout, mon_email_action_layout, 2));

            dialog_view.findViewById(R.id.mon_email_cancel).setOnClickListener(new DialogButtonListener(this, 0));

            mon_email_verify.setOnClickListener(new ClickActionListener(this, callback, dialog_view, mon_email_code, 1, false));

            AlertDialog.Builder joining = new AlertDialog.Builder(activity, R.style.RoundedDialog);
            joining.setView(dialog_view);
            // emailDialog is replaced on each call, so the cancel button's listener dismisses the
            // most recent dialog.
            emailDialog = joining.create();
            emailDialog.show();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onPostExecute(MainActivity parentActivity, int requestId, ServerResponse result) {
        // Join reply: on success it reloads the wallet through loadInfo, which sends request 134,
        // and toasts any message; a failed join shows nothing.
        if (requestId == 135) {
            if (result.isSuccess()) {
                screen.loadInfo();
                if (result.getMessage() != null) {
                    parentActivity.showToast(result.getMessage());
                }
            }
        } else if (requestId == 137) {
            // Send-code reply: success runs the AsyncCallback at index 2 of the result's
            // parameters, and failure shows the server message in the dialog.
            if (result.isSuccess()) {
                ((AsyncCallback) result.getParams()[2]).onSuccesfull();
            } else {
                if (result.getMessage() != null) {
                    showError(result.getMessage());
                }
            }
        } else if (requestId == 138) {
            // Change-email reply: works like 137, but the callback sits at index 3 and a success
            // message is also shown as a toast.
            if (result.isSuccess()) {
                if (result.getMessage() != null) {
                    parentActivity.showToast(result.getMessage());
                }
                ((AsyncCallback) result.getParams()[3]).onSuccesfull();
            } else {
                if (result.getMessage() != null) {
                    showError(result.getMessage());
                }
            }
        }
    }

    @Override
    public String onPreExecute(MainActivity parentActivity, int requestId, Object... postData) {
        if (requestId == 135) {
            String uri = AppUtils.getString(R.string.server_mon_joinprogram);

            String sqcn = (String) postData[0];
            String sqpass = (String) postData[1];
            String mn = (String) postData[2];

            if (!AppUtils.isEmpty(sqcn) && !AppUtils.isEmpty(sqpass) && !AppUtils.isEmpty(mn))
                uri += "?email=" + sqcn + "&mailCode=" + sqpass + "&enteredCode=" + mn;

            return uri;
        } else if (requestId == 137) {
            return AppUtils.getString(R.string.server_mon_sendemailcode) + "?email=" + postData[0] + "&code=" + postData[1];
        } else if (requestId == 138) {
            String uri = AppUtils.getString(R.string.server_mon_changeemail);

            String sqcn = (String) postData[0];
            String sqpass = (String) postData[1];
            String mn = (String) postData[2];

            if (!AppUtils.isEmpty(sqcn) && !AppUtils.isEmpty(sqpass) && !AppUtils.isEmpty(mn))
                uri += "?email=" + sqcn + "&mailCode=" + sqpass + "&enteredCode=" + mn;

            return uri;
        }

        return null;
    }

    public void showError(String error) {
        if (emailError != null) {
            if (error != null) {
                emailError.setText(error);
                emailError.setVisibility(View.VISIBLE);
            } else {
                emailError.setText("");
                emailError.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Reacts to the payout screen's popup menu. Choosing the change-email item opens the email
 * verification dialog, prefilled with the email from the screen's wallet summary, and any
 * exception is reported instead of escaping.
 */
package app.payout;

import app.call.ResultCallback;
import app.util.CrashReporter;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;

public final class ChangeEmailMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final PayoutFragment screen;

    public ChangeEmailMenuListener(PayoutFragment remoteScreen) {
        screen = remoteScreen;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            if (item.getItemId() == R.id.mon_menu_change_email) {
                EmailVerificationController controller = screen.emailDialogController;
                controller.showEmailDialog(screen.summary.getEmail(), new ResultCallback(controller, new NoOpCallback(0), 2));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // False is returned for every item, including the handled one.
        return false;
    }
}

/*
 * Asks for confirmation before clearing the drawing, in a rounded dialog without a title, with
 * separate yes and no handlers. Any failure while building or showing the dialog goes to the crash
 * reporter and does not escape the click.
 */
package drawing;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.ActionClickListener;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.profile.DialogDismissListener;

public final class ClearClickListener implements View.OnClickListener {
    public final DrawingController controller;

    public ClearClickListener(DrawingController controller) {
      this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
      try {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(controller.activity, R.style.RoundedDialogNoTitle);
        builder.setMessage(R.string.drawing_clear_confirm);
        // The yes handler receives this listener, not the controller, so it reaches the controller
        // through the public field.
        builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new ActionClickListener(this, 12));
        builder.setNegativeButton(AppUtils.getString(R.string.general_no), new DialogDismissListener(11));
        builder.create().show();
      } catch (Exception e) {
        CrashReporter.instance.reportSafely(e, true);
      }
    }
  }

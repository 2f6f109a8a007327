/*
 * Asks the user to confirm closing the drawing, with yes and no handlers built from action codes.
 * The dialog is only created and shown while the controller's activity is not finishing.
 */
package drawing;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.ActionClickListener;
import app.util.AppUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.profile.DialogDismissListener;

public final class CloseClickListener implements View.OnClickListener {
  public final DrawingController controller;

  public CloseClickListener(DrawingController controller) {
    this.controller = controller;
  }

  @Override
  public final void onClick(View view) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.controller.activity, R.style.RoundedDialog);
    DrawingController controller = this.controller;
    builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new ActionClickListener(this, 13))
        .setNegativeButton(AppUtils.getString(R.string.general_no), new DialogDismissListener(12))
        .setMessage(R.string.drawing_close);
    // Skipping the dialog here keeps a window from being attached to an activity that is on its
    // way out.
    if (!controller.activity.isFinishing()) {
      AlertDialog dialog = builder.create();
      dialog.show();
    }
  }
}

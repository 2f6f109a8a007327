/*
 * Asks for confirmation before the drawing is cleared. A click builds a yes/no dialog on the
 * toolbar's activity. The positive button gets an ActionClickListener holding this listener, and
 * the negative button gets a DialogActionListener. The clicked button is marked selected right
 * after the dialog is shown, whatever the user later answers. Any failure goes to the crash
 * reporter.
 */
package app.drawing;

import app.util.AppUtils;
import app.util.CrashReporter;

import app.ui.ActionClickListener;
import app.ui.DialogActionListener;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

public final class ClearClickListener implements View.OnClickListener {

    public final DrawingToolbar owner;

    public ClearClickListener(DrawingToolbar toolbar) {
        this.owner = toolbar;
    }

    @Override
    public void onClick(View v) {
        DrawingToolbar owner = this.owner;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity, R.style.RoundedDialogNoTitle);
            builder.setMessage(R.string.drawing_clear_confirm);
            builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new ActionClickListener(this, 3));
            builder.setNegativeButton(AppUtils.getString(R.string.general_no), new DialogActionListener(5));
            builder.create().show();
            DrawingToolbar.selectToolButton(owner, v);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

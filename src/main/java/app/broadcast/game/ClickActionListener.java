/*
 * Click handler for the block game view, with three actions picked by mode. Mode 0 passes the
 * click to the view's refresh handler. Mode 1 opens the help dialog with an OK button. Any other
 * mode dismisses the dialog kept in the root view's tag and ends the game with endGame(false).
 */
package app.broadcast.game;

import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.profile.DialogDismissListener;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class ClickActionListener implements View.OnClickListener {
    public final JBlockView owner;
    public final int mode;

    public ClickActionListener(JBlockView view, int screenX) {
        this.mode = screenX;
        this.owner = view;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                this.owner.onRefreshClicked(v);
                break;
            case 1:                final LiveVideoBroadcastActivity activity = owner.activity;
                try {
                    // The help dialog is sized to 90% of the screen width and 70% of its height.
                    // For example, a 1080×1920 screen gives 972×1344. DialogSizer kind 0 applies
                    // these sizes in its show callback.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                    builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogDismissListener(1));
                    final View view = activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_jblock_help), null);
                    final Point screenSize = AppUtils.getScreenSize(activity);
                    final int dialogWidth = Math.round(screenSize.x * 0.9f);
                    final int dialogHeight = Math.round(screenSize.y * 0.7f);
                    builder.setView(view);
                    AlertDialog tmp = builder.create();
                    Window window = tmp.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.windowAnimations = R.style.DialogAnimationTheme;
                    window.setAttributes(lp);
                    tmp.setOnShowListener(new DialogSizer(tmp, dialogWidth, dialogHeight, 0));
                    // The dialog is not shown once the activity is finishing, because a window
                    // cannot be added for an activity that is going away.
                    if (!activity.isFinishing())
                        tmp.show();

                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            // The dismiss sits outside the try block. So an exception from a missing or wrong tag
            // goes up to the caller, and endGame is not reached.
            default:                final JBlockView controller = this.owner;
                ((AlertDialog) controller.rootView.getTag()).dismiss();
                try {
                    controller.endGame(false);
                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }

    }
}

/*
 * Opens a small popup of emoticon rows next to a long-pressed view, shared through the panel's
 * activeDialog field. The first long press builds five rows through the panel, turns off the dim,
 * positions the window and shows it. Later presses only show the saved dialog again. Any error
 * goes to the crash reporter. Every path returns false, so the long press is not consumed.
 */
package app.broadcast;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class EmoticonLongClickListener implements View.OnLongClickListener {
    public final BroadcastPanel picker;

    public EmoticonLongClickListener(BroadcastPanel broadcastPanel) {
        this.picker = broadcastPanel;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        BroadcastPanel broadcastPanel = this.picker;
        try {
            Dialog dialog = broadcastPanel.activeDialog;
            // A dialog that was built before is reused as it is, so it keeps its first position
            // even if a different view is pressed later.
            if (dialog != null) {
                dialog.show();
                return false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(broadcastPanel.activity, R.style.TransparentPopupDialog5);
            LinearLayout linearLayout = (LinearLayout) broadcastPanel.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_emoticon_list), null);
            int iconSize = AppUtils.dpToPx(broadcastPanel.activity, 40);
            int spacing = AppUtils.dpToPx(broadcastPanel.activity, 5);
            for (int i = 0; i < 5; i++) {
                linearLayout.addView(broadcastPanel.createEmoticonRow(iconSize, spacing, i, linearLayout));
            }
            builder.setView(linearLayout);
            // The check comes before create(), so a finishing activity gets no dialog and
            // activeDialog stays null for a later try.
            if (broadcastPanel.activity.isFinishing()) {
                return false;
            }
            AlertDialog alertDialogCreate = builder.create();
            broadcastPanel.activeDialog = alertDialogCreate;
            linearLayout.setTag(alertDialogCreate);
            // With unspecified size limits the popup reports its natural size, which the x and y
            // sums below need.
            linearLayout.measure(0, 0);
            broadcastPanel.activeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            int[] iArr = {0, 0};
            view.getLocationOnScreen(iArr);
            Window window = broadcastPanel.activeDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setBackgroundDrawable(broadcastPanel.activity.getDrawable(R.drawable.rounded_background_level4));
            // 51 is Gravity.TOP | Gravity.LEFT (48 | 3), so x and y count from the screen's
            // top-left corner.
            attributes.gravity = 51;
            // place the popup above the pressed view, right-aligned with it
            attributes.x = (iArr[0] - linearLayout.getMeasuredWidth()) + view.getMeasuredWidth();
            // Example: view at (300, 800), 100 wide and 50 high; popup 250 by 400. x = 300 - 250 +
            // 100 = 150, y = 800 - 400 - 50 = 350.
            attributes.y = (iArr[1] - linearLayout.getMeasuredHeight()) - view.getMeasuredHeight();
            window.setAttributes(attributes);
            broadcastPanel.activeDialog.show();
            return false;
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
            return false;
        }
    }
}

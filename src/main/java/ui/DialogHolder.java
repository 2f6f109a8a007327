package ui;

import android.app.Dialog;

/**
 * The dialog that the tooltip being shown belongs to, or null when it belongs to the activity.
 * AppHelper.showTooltipWithStyle sets it from the anchor view before it shows the tooltip.
 */
public final class DialogHolder {
    public static Dialog dialog;

    private DialogHolder() {
    }
}

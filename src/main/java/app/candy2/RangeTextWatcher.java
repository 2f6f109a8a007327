/*
 * Checks one numeric field of the candy dialog as the user types. Values inside the inclusive
 * range go to the option listener; bad text or out-of-range values show a tooltip, at most once
 * per field. Only fields tagged "clicked" are checked. A second tag on the input marks that the
 * tooltip has been shown.
 */
package app.candy2;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;

import tooltip.BannerPlacement;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.android.eris.R;

public final class RangeTextWatcher implements TextWatcher {

    public final BroadcastCandyDialog owner;
    public final AppCompatEditText input;
    public final int minValue;
    public final int maxValue;
    public final CandyOptionListener callback;
    public final String tooltipText;

    public RangeTextWatcher(BroadcastCandyDialog surface, AppCompatEditText source, int min, int max, CandyOptionListener listener, String tooltip) {
        this.owner = surface;
        this.input = source;
        this.minValue = min;
        this.maxValue = max;
        this.callback = listener;
        this.tooltipText = tooltip;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {

        BroadcastCandyDialog dialog = owner;
        AppCompatEditText input = this.input;

        try {
            String str = input.getText().toString().trim();
            Object tag = input.getTag();

            // Without the "clicked" tag the change is ignored, neither checked nor passed on.
            if ("clicked".equals(tag)) {

                boolean isValid = AppUtils.isValidNumber(str);
                BannerPlacement pos = BannerPlacement.TOP;
                int duration = 4000;
                // The diamond field's view id is only the tag key for the once-only marker, and
                // every watcher uses this same key.
                int style = R.id.broadcast_candy_definition_diamond;
                String tooltipText = this.tooltipText;

                AlertDialog previewDialog = dialog.previewDialog;

                if (isValid) {
                    int num = Integer.parseInt(str);

                    // The bounds are inclusive: with min 5 and max 300, 300 is passed on and 301
                    // is not. Out-of-range values never reach the listener, so it keeps its last
                    // value.
                    if (num < minValue || num > maxValue) {
                        tag = input.getTag(style);

                        // The range tooltip is shown only once per field
                        if (tag == null) {
                            int requestCounter = AppHelper.requestCounter;
                            int dialogID = R.id.input_dialog;

                            // The preview dialog is stored on the input under the input_dialog key
                            // before the tooltip is shown.
                            input.setTag(dialogID, previewDialog);

                            AppHelper.showTooltipWithStyle(input, tooltipText, pos, duration, R.style.ToolTipLayoutHoianStyle2);
                            // Nothing here clears the marker, so later bad values in this field
                            // show no tooltip.
                            input.setTag(style, "tipped");
                        }

                        return;
                    }

                    callback.setValue(num);
                }
                else {
                    Object mark = input.getTag(style);

                    if (mark == null) {
                        int requestCounter = AppHelper.requestCounter;
                        int dialogID = R.id.input_dialog;

                        input.setTag(dialogID, previewDialog);

                        AppHelper.showTooltipWithStyle(input, tooltipText, pos, duration, R.style.ToolTipLayoutHoianStyle2);
                        input.setTag(style, "tipped");
                    }
                }
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }
}

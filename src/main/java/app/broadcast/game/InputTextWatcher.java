/*
 * Copies numeric text typed into the wait-time field into savedWaitTime, but only once the field's
 * tag is "clicked", which EditTextTouchListener sets on a touch; text set before any touch is
 * ignored.
 */
package app.broadcast.game;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class InputTextWatcher implements TextWatcher {

    public final WordGameController host;

    public InputTextWatcher(WordGameController controller) {
        this.host = controller;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        WordGameController controller = this.host;
        if (charSequence != null) {
            try {
                if ("clicked".equals(controller.waitTimeEditText.getTag()) && AppUtils.isNumeric(charSequence.toString())) {
                    // If parseInt throws, the failure is reported and savedWaitTime keeps its
                    // previous value.
                    controller.savedWaitTime = Integer.parseInt(charSequence.toString());
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, false);
            }
        }
    }
}

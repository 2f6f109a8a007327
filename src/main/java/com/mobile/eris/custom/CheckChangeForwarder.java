/*
 * Relays a compound button's checked state to the LabelWithCheckBox's result listener, passing the
 * label's label text along with it.
 */
package com.mobile.eris.custom;

import android.widget.CompoundButton;

public final class CheckChangeForwarder implements CompoundButton.OnCheckedChangeListener {
    public final LabelWithCheckBox label;

    public CheckChangeForwarder(LabelWithCheckBox label) {
        this.label = label;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        LabelWithCheckBox label = this.label;
        // Skipped while no listener is set or while checkListenerDisabled is true; the boolean the
        // listener returns is ignored.
        if (label.resultListener != null && label.checkListenerDisabled == false) {
            label.resultListener.onValueChanged(label.label, checked);
        }
    }

}

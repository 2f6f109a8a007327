/*
 * Styles a SwitchCompat as a labeled toggle and routes checked changes to a CheckChangeForwarder
 * that is given this view. bind sets the shown text, the checked state and a separate label
 * string, and setup only delegates to it.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import app.util.AppUtils;

import com.mobile.android.eris.R;

public class LabelWithCheckBox extends SwitchCompat {

    public boolean checkListenerDisabled;
	public OnValueChangeListener resultListener;
	public String label;

    public LabelWithCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        float size = getResources().getDimension(R.dimen.checkbox_label);
        // getDimension returns pixels while setTextSize(float) expects sp, so the value is
        // converted first.
        setTextSize(AppUtils.pxToSp(context, (int)size));
        setTextColor(getResources().getColor(R.color.checkbox_label));
        
        setOnCheckedChangeListener(new CheckChangeForwarder(this));
	}

	public final void bind(String label, String text, boolean checked, boolean clickable) {
		setText(text);
        // The listener set in the constructor is already in place, so a change of state here also
        // reaches the forwarder.
        setChecked(checked);
        // Only disabling happens here: passing true keeps whatever clickability the view already
        // had.
        if (!clickable) {
        	setClickable(clickable);
        	setFocusable(clickable);
        }
        
        this.label = label;
    }

    /** bind under the name the settings screens call it. */
    public final void setup(String label, String text, boolean checked, boolean clickable) {
        bind(label, text, checked, clickable);
    }

    public OnValueChangeListener getResultListener() {
		return this.resultListener;
	}

    public void setCheckListenerDisabled(boolean disabled) {
        this.checkListenerDisabled = disabled;
    }

    public void setResultListener(OnValueChangeListener listener) {
		this.resultListener = listener;
	}
}

/*
 * Mirrors a typed number into another TextView as the user edits a field. Any edit that is not
 * numeric, or that exceeds maxValue, shows "0".
 */
package com.mobile.eris.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import app.base2.SessionState;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class MaxValueWatcher implements TextWatcher {
	public final int mode;
	/**
	 * The comparison unboxes this value, so it is expected to be non-null when mode 0 or the
	 * default path runs.
	 */
	public final Integer maxValue;
	public final TextView target;

	public MaxValueWatcher(Integer maxV, TextView toUpdate, int type) {
		mode = type;
		maxValue = maxV;
		target = toUpdate;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		// mode 0 shows the percentage share of the value, other modes echo the value
		switch (mode) {
			case 0:
				try {
					String inP = String.valueOf(s);
					if (AppUtils.isNumeric(inP)) {
						int val = Integer.parseInt(inP);
						// A value equal to maxValue is still accepted; only larger values reset
						// the target.
						if (val > maxValue) {
							target.setText("0");
						}
						else {
							// The result uses integer division, so with a rate of 80 an input of
							// 250 shows 250*80/100 = 200 and an input of 1 shows 0.
							target.setText(String.valueOf( val * SessionState.DEFAULT.settings.getRate().getValue().intValue() /100 ));
						}
					} else {
						target.setText("0");
					}
				} catch (Exception ex) {
					CrashReporter.instance.reportSafely(ex, true);
				}
				break;
			// Every mode other than 0 copies the parsed value back unchanged, with no leading
			// zeros, after the same checks.
			default:
				try {
					String inP = String.valueOf(s);
					if (AppUtils.isNumeric(inP)) {
						int val = Integer.parseInt(inP);
						if (val > maxValue) {
							target.setText("0");
						}
						else {
							target.setText(String.valueOf(val));
						}
					} else {
						target.setText("0");
					}
				} catch (Exception ex) {
					CrashReporter.instance.reportSafely(ex, true);
				}
				break;
		}
	}
}

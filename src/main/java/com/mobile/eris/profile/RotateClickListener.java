/*
 * Passes one of three scaled values to AccountFragment.confirmVipConversion, together with both
 * dialogs and baseValue. Index 0 sends stepValue with 30, index 1 sends three times stepValue with
 * 90, and any other index sends six times stepValue with 180.
 */
package com.mobile.eris.profile;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.AppGlobals.ErrorLogger;

public final class RotateClickListener implements View.OnClickListener {
	public final int index;

	public final AccountFragment owner;

	public final AlertDialog dialogA;

	public final AlertDialog dialogB;

	public final Integer baseValue;

	public final Integer stepValue;

	public RotateClickListener(AccountFragment accountFragment, AlertDialog alertDialog, AlertDialog dialog, Integer base, Integer rate, int index) {
		this.index = index;
		this.owner = accountFragment;
		this.dialogA = alertDialog;
		this.dialogB = dialog;
		this.baseValue = base;
		this.stepValue = rate;
	}

	@Override
	public void onClick(View view) {
		// Example: stepValue 10 gives 10, 30 or 60. With a null stepValue, the multiplying cases
		// fail on unboxing and the error is logged.
		switch (index) {
		default: {
			try {
				AccountFragment.confirmVipConversion(owner, dialogA, dialogB, baseValue, stepValue * 6, 180);
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 0: {
			try {
				AccountFragment.confirmVipConversion(owner, dialogA, dialogB, baseValue, stepValue, 30);
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 1: {
			try {
				AccountFragment.confirmVipConversion(owner, dialogA, dialogB, baseValue, stepValue * 3, 90);
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
		}
		}
	}
}

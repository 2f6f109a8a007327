/*
 * Performs a profile-screen layout task chosen by index. Indexes 0 and 2 only hop onto the UI
 * thread to start the matching ProfileRunnable. Index 1 sizes the profile scroll view, and any
 * other index stretches a dialog window to the screen height.
 */
package com.mobile.eris.profile;

import android.app.Dialog;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.PhotoActivity;

public final class ProfileLayoutRunnable implements Runnable {
	public final int index;

	public final Object owner;

	public final KeyEvent.Callback target;

	public ProfileLayoutRunnable(Object owner, KeyEvent.Callback target, int index) {
		this.index = index;
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void run() {

		switch (index) {
		default: {
			final Dialog dialog = (AlertDialog) target;

			try {
				final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				// Changes only the height, setting it to the screen height from getScreenSize; the
				// other window attributes stay as they were.
				params.height = AppUtils.getScreenSize(((OtherProfilePage) owner).activity).y;
				dialog.getWindow().setAttributes(params);
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 0: {
			try {
				AppUtils.diary(271);
				((PhotoActivity) target).runOnUiThread(new ProfileRunnable(this, 0));
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 2: {
			try {
				AppUtils.diary(274);
				((OtherProfilePage) owner).activity.runOnUiThread(new ProfileRunnable(this, 2));
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 1: {
			// Created by ProfileRunnable index 2, so owner.target is the index-2
			// ProfileLayoutRunnable holding the root profile view and the OtherProfilePage, and
			// target is the chat bottom frame.
			final ProfileRunnable owner = (ProfileRunnable) this.owner;

			try {
				AppUtils.diary(276);
				ScrollView scrollView = ((View) ((ProfileLayoutRunnable) owner.target).target).findViewById(R.id.profile_scrollview);
				if (scrollView.getLayoutParams() != null) {
					Point size = AppUtils.getScreenSize(((OtherProfilePage) ((ProfileLayoutRunnable) owner.target).owner).activity);
					// The scroll view gets the screen height minus the chat frame: a screen height
					// of 1920 and a frame of 144 leave 1776. This runs from chatFrame.post, after
					// the bar was inflated into the frame.
					scrollView.getLayoutParams().height = size.y - ((FrameLayout) target).getMeasuredHeight();
					scrollView.invalidate();
				}
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, false);

			}
		}
		}
	}
}

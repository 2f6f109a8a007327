/*
 * Handles taps on the photo-capture screen's buttons, with `kind` choosing the action. Kind 0
 * switches the camera, kind 1 takes a picture, kind 2 returns from review to capture, and any
 * other kind uploads the saved photo. Taking a picture leads to PhotoShotPictureCallback, which
 * saves the file and clears `isBusy` that the upload branch sets.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.base2.SessionState;
import app.storage.ImageLoader;
import app.util.CrashReporter;

public final class PhotoShotClickListener implements View.OnClickListener {

	public final int kind;
	public final PhotoShotActivity activity;

	public PhotoShotClickListener(PhotoShotActivity act, int def) {
		this.kind = def;
		this.activity = act;
	}

	@Override
	public final void onClick(View arg) {
		switch(this.kind){
			case 0:
				try {
					this.activity.switchCamera(true);
				} catch (Exception ex) {
					CrashReporter.INSTANCE.reportSafely(ex, true);
				}
				return;
			case 1:
				try {
					PhotoShotActivity activity = this.activity;
					activity.getClass();
					try {
						// Shutter and raw callbacks are null, so only the third callback receives
						// the JPEG data.
						activity.camera.takePicture(null, null, activity.cameraHelper);
					} catch (Exception ex) {
						CrashReporter.INSTANCE.reportSafely(ex, true);
					}
				} catch (Exception ex) {
					CrashReporter.INSTANCE.reportSafely(ex, true);
				}
				return;
			case 2:

				try {
					PhotoShotActivity activity = this.activity;
					// Undoes the review layout that the picture callback sets up, showing the
					// camera surface and capture controls again.
					activity.retryButton.setVisibility(View.GONE);
					activity.okButton.setVisibility(View.GONE);
					activity.previewImage.setVisibility(View.GONE);
					activity.surfaceView.setVisibility(View.VISIBLE);
					activity.takeShotIcon.setVisibility(View.VISIBLE);
					activity.switchCameraIcon.setVisibility(View.VISIBLE);
					activity.resultText.setVisibility(View.GONE);
					PhotoShotActivity.updatePreviewLayout(activity, false);
					activity.switchCamera(false);
				} catch (Exception ex) {
					CrashReporter.INSTANCE.reportSafely(ex, true);
				}
				return;
			default:
				try {
					PhotoShotActivity activity = this.activity;
					// Nothing is uploaded until a picture has been saved, and `isBusy` blocks
					// repeat taps. If the upload call throws, `isBusy` stays true until the next
					// picture clears it.
					if(activity.photoFile != null && !activity.isBusy){
						activity.isBusy = true;
						// The path is passed with a trailing "|" exactly as built here.
						String photoPath = activity.photoFile.getAbsolutePath() + "|";
						try {
							activity.mainActivity.getClass();
							((ImageLoader) MainActivity.serviceHub.mediaService).uploadFile(activity, 7, String.valueOf(SessionState.DEFAULT.account.getId()), photoPath, "verificationPhoto");
						} catch (Throwable e) {
							CrashReporter.INSTANCE.reportSafely(e, true);
						}
					}
				} catch (Exception ex) {
					CrashReporter.INSTANCE.reportSafely(ex, true);
				}
				return;
		}
	}

}

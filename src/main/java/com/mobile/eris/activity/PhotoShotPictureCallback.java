/*
 * Turns the captured JPEG into the photo shown for review. It reads the EXIF rotation, decodes the
 * image, rotates it, mirrors front-camera shots, and saves the result to a temp file. The file is
 * recorded on both FileUploader and the activity, and the screen switches to review mode. When any
 * step fails, the screen stays in capture mode.
 */
package com.mobile.eris.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;

import app.chat.image.FileUploader;
import app.imaging.ExifHelper;
import app.util.CallbackTask;

import java.io.File;

public final class PhotoShotPictureCallback implements Camera.PictureCallback {
	public final PhotoShotActivity activity;
	
	public PhotoShotPictureCallback(PhotoShotActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		PhotoShotActivity activity = this.activity;
		try {
			// Cleared on every new shot, so the OK button can upload again.
			activity.isBusy = false;
			// Read from the raw bytes, because the decoded bitmap carries no EXIF orientation.
			int bitmapRotation = ExifHelper.getRotation(data);
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);                            
			android.hardware.Camera.CameraInfo dataCamera = new Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(activity.cameraId, dataCamera);
            Matrix mat = new Matrix();
            mat.postRotate((float)bitmapRotation);
			// mirror front camera shots
			if(dataCamera.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 
				mat.postScale(-1, 1);

			// A 90 degree rotation turns a 4000x3000 image into 3000x4000. If decoding returned
			// null, this call fails and the catch block runs.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
			FileUploader uploader = FileUploader.instance;
			File file = FileUploader.createTempFile((MainActivity) CallbackTask.getInstance().payload, "tempFile");
			uploader.cameraFile = file;
			// This file is what the OK button uploads.
			activity.photoFile = file;
			ImageLoader.saveBitmap(bitmap, file);
			PhotoShotActivity.updatePreviewLayout(activity, true);
			camera.stopPreview();
			activity.previewing = false;
			activity.retryButton.setVisibility(View.VISIBLE);
			activity.okButton.setVisibility(View.VISIBLE);
			activity.previewImage.setVisibility(View.VISIBLE);
			activity.resultText.setVisibility(View.VISIBLE);
			activity.surfaceView.setVisibility(View.GONE);
			activity.takeShotIcon.setVisibility(View.GONE);
			activity.switchCameraIcon.setVisibility(View.GONE);
		} catch (Exception e) {
			// Failures are printed and shown, and the screen stays in capture mode with the preview restarted.
			e.printStackTrace();
			activity.showToast("Could not save the photo, please try again");
			camera.startPreview();
			activity.previewing = true;
		}
	}
}

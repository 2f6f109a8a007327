/*
 * Handles taps on the camera screen's controls, and type selects the action. Type 0 toggles the
 * activity's isBusy flag, which picks the flash-on or flash-off icon and is passed to
 * cameraController.configure. Type 1 releases the camera, and any other value captures. Capture
 * reads the activity's currentMode and recordingState, and in mode 1 moves recordingState between
 * 0 and 1. Each branch reports its exceptions to CrashReporter instead of letting them leave
 * onClick.
 */
package com.mobile.eris.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class CameraControlListener implements View.OnClickListener{
	public final TelbeLorPickerActivity activity;
	public final ImageView view;
	public final int type;
	
	public CameraControlListener(TelbeLorPickerActivity activity, ImageView view, int type) {
    	this.type = type;
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public final void onClick(View view) {
		TelbeLorPickerActivity activity = this.activity;
		ImageView imageView = this.view;
      switch (type) {
			case 0:
                try {
				   activity.isBusy = !activity.isBusy;
				   imageView.setImageDrawable(activity.getDrawable(activity.isBusy ? R.drawable.icon_flash_on : R.drawable.icon_flash_off));
				   // configure receives currentMode == 1 and the isBusy value already toggled
				   // above, so the icon and the camera setting change together.
				   activity.cameraController.configure(activity.currentMode == 1, activity.isBusy);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
				break;
			case 1:
                try {
				   activity.cameraController.release();
				   // The camera is released first. A capture in progress (recordingState 1) is
				   // then reset with true, while the capture button's own stop path passes false.
				   if(activity.recordingState == 1) TelbeLorPickerActivity.resetCaptureState(activity, imageView, true);
                } catch (Exception ex) {
                     CrashReporter.instance.reportSafely(ex, true);
                }
				break;

			default:
                try {
                    if(activity.currentMode == 1) {
                        if(activity.recordingState == 0) {
                            try {
                                // The start task runs 50 ms later, but recordingState becomes 1
                                // and icon 2 is set at once. A second tap before the task runs
                                // therefore takes the stop branch.
                                new Handler().postDelayed(new UiTaskRunnable(activity, 12), 50L);
                                activity.recordingState = 1;
                                activity.setCaptureIcon(imageView, 2);
                            } catch(Exception ex) {
                                CrashReporter.instance.reportSafely(ex, true);
                            }
                        }else if(activity.recordingState == 1) TelbeLorPickerActivity.resetCaptureState(activity, imageView, false);
                    }else if(activity.currentMode == 0) {
                        try {
                            // Photo mode reconfigures with true as the first flag before
                            // takePicture, and the result is delivered to
                            // cameraController.pictureCallback.
                            activity.cameraController.configure(true, activity.isBusy);
                            activity.cameraController.camera.takePicture(null, null, activity.cameraController.pictureCallback);
                        } catch(Exception ex) {
                            CrashReporter.instance.reportSafely(ex, true);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
		}
		
	}
}

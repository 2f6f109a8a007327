/*
 * Takes a verification photo with the android.hardware.Camera API on a SurfaceView while showing a
 * gesture reference image, loaded from the server, that is chosen by the account's gender. The
 * SurfaceHolder callbacks drive the camera: surfaceCreated opens the front camera when there are
 * at least two, configureCamera sets orientation and sizes, and surfaceChanged starts the preview.
 * surfaceDestroyed, onDestroy and switchCamera release it, and the previewing flag records whether
 * stopPreview is needed first. On a successful server response onPostExecute returns the first id
 * in fileIds to the caller as VERIFICATION_FILE_ID and closes the screen.
 */
package com.mobile.eris.activity;

import app.broadcast.GridPoint;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.model.ServerResponse;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

public class PhotoShotActivity extends BaseActivity implements ResponseHandler, SurfaceHolder.Callback {

	/**
	 * Taken from CallbackTask's payload in onCreate; used for its image loader and for failure
	 * toasts.
	 */
	public MainActivity mainActivity;

	public ImageView gestureImage;
	public SurfaceView surfaceView;
	public SurfaceHolder surfaceHolder;
	public Camera camera;
	/**
	 * Holds a CAMERA_FACING_* constant (0 for back, 1 for front) that is passed straight to
	 * Camera.open as the camera index.
	 */
	public int cameraId;
	public ImageView previewImage;
	public AppCompatButton retryButton;
	public AppCompatButton okButton;
	public TextView resultText;
	public ImageView switchCameraIcon;
	public ImageView takeShotIcon;
	public PhotoShotPictureCallback cameraHelper;
	public boolean isBusy = false;
	/**
	 * True only between a successful startPreview and the next stopPreview or release;
	 * releaseCamera and onPause use it to call stopPreview only on a running preview.
	 */
	public boolean previewing;
	/**
	 * Read by updatePreviewLayout, which decodes it for the preview image, so it must point to a
	 * file before that call.
	 */
	public File photoFile;

    /* - - - - - - - activity methods - - - - - - - - - - - - */

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.activity_photo_shot);
            // The payload is cast without a check and must be a MainActivity, since initViews uses
            // its image loader straight away.
            mainActivity = (MainActivity) CallbackTask.getInstance().payload;

			initViews();

		} catch (Throwable e) {
			CrashReporter.instance.reportSafely(e, true);
		}

	}

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Frees the camera if the surface callbacks have not already; releaseCamera does nothing
        // when camera is null.
        releaseCamera();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        try {

            int itemId = item.getItemId();
            // Home finishes the activity; both branches return the superclass result, and a
            // throwable is reported with true returned as handled.
            if (itemId == android.R.id.home) {
                finish();
                return super.onOptionsItemSelected(item);
            } else
                return super.onOptionsItemSelected(item);

        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }

        return true;
    }
    
    @Override
    public final void onPause() {
        super.onPause();
        // The preview is stopped but the camera stays open; clearing previewing makes a later
        // releaseCamera skip stopPreview.
        if (previewing) {
        	camera.stopPreview();
        }
        previewing = false;
    }

	/* - - - - - - - - - - - - - - other methods/callbacks - - - - - - - - - - - - - - */

    public final void initViews() {

        try {

            isBusy = false;

            gestureImage = (ImageView) findViewById(R.id.photo_validator_gesture);
            ((ImageLoader) mainActivity.loaderHolder.imageLoader).load(
            	AppHelper.getStoredBaseUrl() + "/img/gestures/" + SessionState.DEFAULT.account.getGender() + ".jpg",
            	gestureImage
           	);

            surfaceView = (SurfaceView) findViewById(R.id.photo_shot_camera);
            SurfaceHolder holder = surfaceView.getHolder();
            // Registering this activity as the holder callback is what opens the camera:
            // surfaceCreated and surfaceChanged do that work once the surface exists.
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            previewImage = (ImageView) findViewById(R.id.photo_shot_preview);
            retryButton = (AppCompatButton) findViewById(R.id.take_shot_retry);
            resultText = (TextView) findViewById(R.id.verify_photo_result_confirm_ask);
            okButton = (AppCompatButton) findViewById(R.id.take_shot_ok);
            // All four controls share one listener type, told apart by code: 0 for the switch
            // icon, 1 for the shot icon, 2 for retry and 3 for ok.
            retryButton.setOnClickListener(new PhotoShotClickListener(this, 2));
            okButton.setOnClickListener(new PhotoShotClickListener(this, 3));

            cameraHelper = new PhotoShotPictureCallback(this);

            switchCameraIcon = (ImageView) findViewById(R.id.switch_camera_icon);
            switchCameraIcon.setOnClickListener(new PhotoShotClickListener(this, 0));

            takeShotIcon = (ImageView) findViewById(R.id.take_shot_icon);
            takeShotIcon.setOnClickListener(new PhotoShotClickListener(this, 1));

        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

	/**
	 * With toSwitch true the camera toggles between back and front; with false the same cameraId
	 * is reopened and reconfigured. The old camera is released first, because the legacy API lets
	 * only one client hold a camera open.
	 */
	public final void switchCamera(boolean toSwitch) {
		try {
		    if (previewing) {
		    	camera.stopPreview();
		    }

			releaseCamera();// Close previous instance of camera
          
		    // Get next camera index
		    if (toSwitch) {
			    if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			        cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			    } else {
			        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			    }
			}
            
            camera = Camera.open(cameraId);
            configureCamera();
            
            // A failure to attach the surface is only printed, so startPreview is still attempted
            // and its own failure is reported by the outer catch.
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
		 	camera.startPreview();
		 	previewing = true;

		} catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
	}

    /**
     * The null check makes repeated calls from onDestroy, surfaceDestroyed and error paths do
     * nothing after the first; stopPreview precedes release, and the flag is cleared with the
     * handle.
     */
    public final void releaseCamera() {
        if (camera != null) {
        	if (previewing) {
            	camera.stopPreview();
            }
            camera.release();
            camera = null;
            previewing = false;
        }
    }
	
    /**
     * Derives orientation from the display shape and rotation, opening the camera when it is null.
     * An exception after the parameters were read falls back to a fixed portrait setup with 90°
     * display and picture rotation.
     */
    public final void configureCamera() {
        Camera.Parameters parameters = null;
        int display_orientation, rotation, degrees = 0;

        try {
            int screenOrientation;
            Display display = getWindowManager().getDefaultDisplay();
            // Orientation comes from the current display width and height, not the configuration:
            // equal sides count as square, and a narrower width counts as portrait.
            if (display.getWidth() == display.getHeight())
                screenOrientation = Configuration.ORIENTATION_SQUARE;
            else if (display.getWidth() < display.getHeight())
                screenOrientation = Configuration.ORIENTATION_PORTRAIT;
            else screenOrientation = Configuration.ORIENTATION_LANDSCAPE;

            Camera.CameraInfo info = new Camera.CameraInfo();
            if (camera == null) {
            	camera = Camera.open(cameraId);
            }

            parameters = camera.getParameters();
            Camera.getCameraInfo(cameraId, info);

            try {
                // Rotation maps to 0, 90, 180 or 270; an unknown value or a failure leaves degrees
                // at -1.
                rotation = getWindowManager().getDefaultDisplay().getRotation();
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                    default:
                        degrees = -1;

                }
            } catch (Exception e) {
                e.printStackTrace();
                degrees = -1;
            }

            // Angles used when rotation is unknown: in portrait a back sensor at 90 gives (90 +
            // 360) % 360 = 90, and a front sensor at 270 gives (360 - 270) % 360 = 90; a square
            // display uses 90.
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    display_orientation = (360 - info.orientation % 360) % 360;
                } else {
                    display_orientation = (info.orientation + 360) % 360;
                }
            } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    display_orientation = (360 - (info.orientation - 90) % 360) % 360;
                } else {
                    display_orientation = (info.orientation + 90) % 360;
                }
            } else {
                display_orientation = 90;
            }

            // With a known rotation the angle comes from the sensor orientation and the display
            // rotation, e.g. a back sensor at 90 at ROTATION_90 gives 0. Unknown (-1) skips this step.
            if (degrees >= 0)
                display_orientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;

            if (null != parameters) {
                camera.setDisplayOrientation(display_orientation);
                parameters.set("orientation", "portrait");
                // The picture rotation adds the display rotation for the front camera and
                // subtracts it for the back one, e.g. at ROTATION_0 a back sensor at 90 gives 90
                // and a front sensor at 270 gives (270 + 360) % 360 = 270.
                parameters.setRotation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (info.orientation + 360 + degrees) % 360 : (info.orientation + 360 - degrees) % 360);
            }

            // A null result makes the next lines throw, which ends in the fallback below. The
            // picture size is set equal to the preview size when the camera accepts it.
            GridPoint preview_ratio = chooseBestPreviewSize();
            parameters.setPreviewFormat(ImageFormat.NV21);

            parameters.setPreviewSize(preview_ratio.x, preview_ratio.y);
            // This call applies everything set on parameters so far, including orientation and
            // rotation; a rejected preview size throws here and leads to the fallback.
            camera.setParameters(parameters);
            try {
                // The picture size has its own catch, so a camera that rejects it keeps the
                // preview settings already applied.
                parameters.setPictureSize(preview_ratio.x, preview_ratio.y);
                camera.setParameters(parameters);
            } catch (Exception pictureSizeException) {
                pictureSizeException.printStackTrace();
            }
        } catch (Exception e) {
            // The fallback runs only when parameters had been read, which means the camera was
            // open; it fetches fresh parameters and forces portrait, 90° display orientation and
            // 90° rotation.
            if (null != parameters) {
                parameters = camera.getParameters();
                parameters.set("orientation", "portrait");
                camera.setDisplayOrientation(90);
                parameters.setRotation(90);
                camera.setParameters(parameters);
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns the chosen size in the camera's own width and height order, or null when there is no
     * camera, the size list is empty, or an exception is reported.
     */
    public final GridPoint chooseBestPreviewSize() {
	    try {
            if (camera != null) {
			    List preview_sizes = camera.getParameters().getSupportedPreviewSizes();
		        Collections.sort(preview_sizes, new SortComparator(0));
		        // find the size whose shorter side is closest to the wanted width
		        int preview_width = 720;
		        int preview_height = 1280;
		        int best_preview_width_diff = Integer.MAX_VALUE;
		        GridPoint resolution_exact = null;
		        for (int i = 0; i < preview_sizes.size(); i++) {
		            Camera.Size candidate_preview_size = (Camera.Size) preview_sizes.get(i);
		            int candidate_size =
		                    candidate_preview_size.width > candidate_preview_size.height
		                            ? candidate_preview_size.height
		                            : candidate_preview_size.width;
		            // On a tie the first size in the sorted list is kept, because only a strictly
		            // smaller difference replaces the choice.
		            int diff = Math.abs(candidate_size - preview_width);
		            if (diff < best_preview_width_diff) {
		                best_preview_width_diff = diff;
		                resolution_exact =
		                        new GridPoint(candidate_preview_size.width,
		                                candidate_preview_size.height);
		            }
		        }

		        // among sizes with the same shorter side, pick the one closest to the wanted proportion
		        if (null != resolution_exact) {
		            // The target ratio is 1280/720 ≈ 1.778. Example: for 1280x720, 960x720 and
		            // 1920x1080 the first pass finds shorter side 720; here 1280x720 (ratio 1.778,
		            // diff 0) beats 960x720 (ratio 1.333, diff 0.444), and 1920x1080 is skipped.
		            float ratio =
		                    (float) preview_height / (float) preview_width;
		            int candidate_size =
		                    resolution_exact.x > resolution_exact.y ? resolution_exact.y
		                            : resolution_exact.x;
		
		            float best_ratio_diff = 1000;
		            for (int i = 0; i < preview_sizes.size(); i++) {
		                Camera.Size candidate_preview_size = (Camera.Size) preview_sizes.get(i);
		                int candidate_width =
		                        candidate_preview_size.width > candidate_preview_size.height
		                                ? candidate_preview_size.width
		                                : candidate_preview_size.height;
		                int candidate_height =
		                        candidate_preview_size.width > candidate_preview_size.height
		                                ? candidate_preview_size.height
		                                : candidate_preview_size.width;
		                // Only sizes sharing the shorter side found above compete, so the first
		                // pass fixes the resolution and this pass picks only the proportion.
		                if (candidate_size == candidate_height) {
		                    float proportion =
		                            (float) candidate_width / (float) candidate_height;
		                    float candidate_ratio_diff = proportion - ratio;
		                    if (Math.abs(candidate_ratio_diff) < best_ratio_diff) {
		                        best_ratio_diff = Math.abs(candidate_ratio_diff);
		                        resolution_exact =
		                                new GridPoint(candidate_preview_size.width,
		                                        candidate_preview_size.height);
		                    }
		                }
		            }
		        }
		        return resolution_exact;
		    }
	    } catch (Exception e) { CrashReporter.instance.reportSafely(e, false); }
	    return null;
	}

	/**
	 * With updateToPreview the captured photoFile is shown and the preview and gesture images get
	 * the same size; otherwise only the gesture image is reset to 100dp wide with wrapped height.
	 */
	public static void updatePreviewLayout(PhotoShotActivity activity, boolean updateToPreview) {
		
		try {
			
			int hSize, vSize;
	        
			if (updateToPreview) {
				
				Point screenSize = AppUtils.getScreenSize(activity);
				
	        	// Each image takes half the screen width less 10dp, in a 3:4 box; e.g. on a 1080px
	        	// screen where 10dp is 30px this gives 540 - 30 = 510px wide and 510 * 4 / 3 =
	        	// 680px high.
	        	hSize = (screenSize.x / 2) - AppUtils.dpToPx(activity, 10);
	        	vSize = hSize * 4 / 3;
	        	
	        	com.mobile.eris.activity.ImageLoader bu = com.mobile.eris.activity.ImageLoader.getInstance();
            	// The photo is decoded from photoFile's path and passed through limitSize with
            	// vSize before it is shown.
            	Bitmap bmpPreview = BitmapFactory.decodeFile(activity.photoFile.getAbsolutePath());
	        	bmpPreview = bu.limitSize(bmpPreview, vSize, false, false);
	        	 
	        	activity.previewImage.setImageBitmap(bmpPreview);
				LinearLayout.LayoutParams 	
		            tvParams = new LinearLayout.LayoutParams(
		            	hSize, // width 	
		            	vSize  // height
		            );
		        activity.previewImage.setLayoutParams(tvParams);
			
			} else {
				hSize = AppUtils.dpToPx(activity, 100);
				vSize = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
        	
	        LinearLayout.LayoutParams 	
	            tvParams = new LinearLayout.LayoutParams(
	            	hSize,  // width 	
	            	vSize   // height
	            );
	        activity.gestureImage.setLayoutParams(tvParams); 

		} catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
	}

	@Override
	public final String onPreExecute(MainActivity mainActivity, int requestCode, Object... params) {
		return null;
	}
	 
	/**
	 * A null response is ignored. A successful one finishes the screen, setting RESULT_OK only
	 * when a non-blank first id is found; a failed one keeps the screen open and shows a toast
	 * with the server message.
	 */
	@Override 
	public final void onPostExecute(MainActivity mainActivity, final int requestCode, ServerResponse response) throws JSONException {

		if (response != null) {
			if (response.isSuccess()) {
				
				String[] ids = null;
				if (response.getData() != null && response.getData().get("fileIds") != null && response.getData().get("fileIds").toString().length() > 0) {
					// fileIds is split on a literal pipe, escaped because split takes a regex;
					// e.g. "123|456" yields 123 as VERIFICATION_FILE_ID.
					ids = response.getData().get("fileIds").toString().split("\\|");
				}
				
				if (ids != null && ids.length > 0 && !AppUtils.isBlank(ids[0])) {
					Intent intent = new Intent();
					intent.putExtra("VERIFICATION_FILE_ID", Long.parseLong(ids[0]));
					setResult(RESULT_OK, intent);
				}
			
				finish();
				return;
		    	
		    } else {
		    	mainActivity.showToast(AppUtils.getString(R.string.photo_choose_failed) + ": " + response.getMessage());
		    }
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		try {
			// The holder is kept so switchCamera can attach a reopened camera to the same surface.
			surfaceHolder = holder;
			
			// With two or more cameras the front one is used, otherwise the back one at index 0;
			// the preview starts in surfaceChanged, not here.
			if (Camera.getNumberOfCameras() >= 2) {
              cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
            	cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
			camera = Camera.open(cameraId);
			configureCamera();
            camera.setPreviewDisplay(holder);
            
		} catch (Throwable e) {
			CrashReporter.instance.reportSafely(e, true);
            // A failed open or setup releases any half-opened camera.
            releaseCamera();
        }

	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
            // Runs on every surface change; configureCamera reopens the camera if an earlier
            // failure released it.
            configureCamera();
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
            releaseCamera();
        }
	}

	@Override	
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is freed as soon as its surface goes away; a later releaseCamera from
		// onDestroy then does nothing.
		releaseCamera();
	}

}

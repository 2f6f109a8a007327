/*
 * Shows a camera preview in a dialog; the Runnable inflates the recorder layout, sizes its
 * SurfaceView to the camera preview's aspect ratio, and registers the owner as the surface
 * callback. When an anchor is given, the dialog is placed just above it; otherwise it is centred.
 * The owner's state is shared both ways: previewSize is read only after
 * ActivityFinisher.openCamera(finisher) has run, and the created dialog is stored in
 * finisher.dialog. Any exception is passed to CrashReporter.
 */
package app.call;

import app.broadcast.GridPoint;

import android.graphics.Point;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class CameraPreviewTask implements Runnable {
    /**
     * Optional anchor. Null means a centred preview half the screen high; otherwise its width,
     * gravity, x and y place the dialog.
     */
    public final WindowManager.LayoutParams anchorParams;
    public final ActivityFinisher owner;

    public CameraPreviewTask(ActivityFinisher activityFinisher, WindowManager.LayoutParams layoutParams) {
        this.owner = activityFinisher;
        this.anchorParams = layoutParams;
    }

    @Override
    public final void run() {
        ActivityFinisher finisher = this.owner;
        WindowManager.LayoutParams layoutParams = this.anchorParams;
        try {
            AppUtils.trackEvent(249);
            View viewFromLayout = finisher.activity.getViewFromLayout(Integer.valueOf(R.layout.media_camera_recorder_view), null);
            SurfaceView surfaceView = (SurfaceView) viewFromLayout.findViewById(R.id.surface_camera);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            if (layoutParams2 == null) {
                // -2 is WRAP_CONTENT. It is only a fallback object, because width and height are
                // overwritten below.
                layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
            }
            Point screenSize = AppUtils.getScreenSize(surfaceView.getContext());
            // Opens the camera before previewSize is read, so both size branches use the owner's
            // value as it stands after this call.
            ActivityFinisher.openCamera(finisher);
            // Without an anchor the preview takes half the screen height; otherwise it matches the anchor's width.
            int height;
            int width;
            if (layoutParams == null) {
                height = screenSize.y / 2;
                GridPoint previewSize = finisher.previewSize;
                // Example: a 1920-pixel screen gives a height of 960, and a 640x480 preview gives
                // a width of round(640*960/480) = 1280.
                width = Math.round((float) previewSize.x * height / previewSize.y);
            } else {
                width = layoutParams.width;
                GridPoint previewSize = finisher.previewSize;
                // Example: an anchor width of 300 and a 640x480 preview give a height of
                // round(480*300/640) = 225.
                height = Math.round((float) previewSize.y * width / previewSize.x);
            }
            layoutParams2.width = width;
            layoutParams2.height = height;
            viewFromLayout.setLayoutParams(layoutParams2);
            // The owner gets the surface's created, changed and destroyed events through its
            // SurfaceHolder.Callback methods.
            surfaceView.getHolder().addCallback(finisher);
            AlertDialog.Builder builder = new AlertDialog.Builder(finisher.activity, R.style.RoundedDialogNoFitSize);
            builder.setView(viewFromLayout);
            finisher.dialog = builder.create();
            WindowManager.LayoutParams attributes = finisher.dialog.getWindow().getAttributes();
            if (layoutParams != null) {
                attributes.gravity = layoutParams.gravity;
                attributes.x = layoutParams.x;
                // Moves the dialog up by its own height so it ends where the anchor starts. For
                // example, anchor y 800 with height 225 gives 575.
                attributes.y = layoutParams.y - height;
                finisher.dialog.getWindow().setAttributes(attributes);
            } else {
                // 17 is Gravity.CENTER. In this branch the attributes object is changed without a
                // setAttributes call.
                attributes.gravity = 17;
            }
            finisher.dialog.setOwnerActivity(finisher.activity);
            // The dialog is still built and stored in finisher.dialog, but it is not shown on an
            // activity that is finishing.
            if (finisher.activity.isFinishing()) {
                return;
            }
            finisher.dialog.show();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

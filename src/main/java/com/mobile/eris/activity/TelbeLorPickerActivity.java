/*
 * Lets the user take a photo, record a video or pick from the gallery, then passes the result as a
 * MediaClipList to resultHandler. onCreate configures a RecorderController for a 720x1280 preview
 * on the SurfaceView, and bindViews wires the capture, switch, flash, gallery, close and
 * mode-toggle buttons to listener codes. currentMode (0 photo, 1 video) and recordingState are
 * shared with those listeners and reset by toggleCaptureMode and resetCaptureState. While
 * recording, a java.util.Timer ticks every 300 ms. Gallery images are scaled to fit 720x1280 and
 * written back over the picked file. Gallery videos are copied into cache and handed to
 * processVideo, which transcodes or copies them before reporting.
 */
package com.mobile.eris.activity;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import camera.RecorderCallback;
import app.ui.TouchDispatcher;
import camera.RecorderController;
import config.AppState;
import app.util2.IntArrays;
import app.chat.image.FileUploader;
import app.call.ActionDispatcher;
import app.call.CacheFileManager;
import app.mediaedit.EditSettings;
import app.mediaedit.MediaClipList;
import app.mediaedit.ProcessTask;
import app.base2.TaskProgressDialog;
import app.base2.TaskProgressModel;
import app.audio.transcode.ActionRunnable;
import app.audio.transcode.AudioModeRunnable;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.circleprogress.CircleProgressView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;

public class TelbeLorPickerActivity extends BaseActivity {

    /**
     * 0 means photo mode and 1 video mode, as set by toggleCaptureMode.
     */
    public int currentMode;
    /**
     * Value 1 means a recording is in progress; toggleCaptureMode and resetCaptureState set it
     * back to 0.
     */
    public int recordingState;

    public float progressValue;

    /**
     * Non-null only between startRecordingTimer and cancelRecordingTimer.
     */
    public Timer recordTimer;

    public CircleProgressView progressView;
    public TextView timeText;
    public boolean isRecording;

    public RecorderController cameraController;
    /**
     * Receives picked media through onMediaPicked and also serves as the camera controller's
     * callback.
     */
    public ActivityActionHandler resultHandler;
    /**
     * Shared AppState.appScope: width sets both the maximum video length in seconds and the
     * progress maximum, and a quality matching 5 removes video mode.
     */
    public EditSettings mediaConfig;

    public boolean isBusy;

    public static final int UNUSED_FLAGS = 0;

    public TelbeLorPickerActivity() {
        this.currentMode = 0;
        this.recordingState = 0;
        progressValue = 0;
    }

    /**
     * Posts AudioModeRunnable (code 5) with the enabled flag after 5 ms, then clears
     * recordingState and restores the idle video icon.
     */
    public static void resetCaptureState(TelbeLorPickerActivity activity, ImageView captureIcon, boolean enabled) {
        try {
            new Handler().postDelayed(new AudioModeRunnable(5, activity, enabled), 5L);
            activity.recordingState = 0;
            activity.setCaptureIcon(captureIcon, 1);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Switches between photo and video mode. The chosen mode's chooser is centred and the other is
     * placed LEFT_OF it. Each old rule is removed before the new one is added, so the two never
     * conflict. The time label is shown only in video mode and always reset to zero.
     */
    public static void toggleCaptureMode(TelbeLorPickerActivity activity, View photoChooser, View videoChooser, ImageView captureIcon, TextView timeLabel) {
        try {
            // Cancelled first so no tick from a previous recording updates the UI after the
            // switch.
            activity.cancelRecordingTimer();
            RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) photoChooser.getLayoutParams();
            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoChooser.getLayoutParams();
            if (activity.currentMode == 0) {
                if (activity.recordingState == 1) {
                    activity.recordingState = 0;
                    activity.cancelRecordingTimer();
                    activity.cameraController.stopRecording();
                }
                // video mode
                activity.currentMode = 1;
                videoParams.removeRule(RelativeLayout.LEFT_OF);
                videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                photoParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                photoParams.addRule(RelativeLayout.LEFT_OF, videoChooser.getId());
                photoChooser.setBackground(activity.getDrawable(R.drawable.rounded_background_level1));
                videoChooser.setBackground(activity.getDrawable(R.drawable.rounded_background_sharing));
                timeLabel.setVisibility(View.VISIBLE);
                activity.setCaptureIcon(captureIcon, 1);
            } else {
                // photo mode
                activity.currentMode = 0;
                videoParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                videoParams.addRule(RelativeLayout.LEFT_OF, photoChooser.getId());
                photoParams.removeRule(RelativeLayout.LEFT_OF);
                photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                photoChooser.setBackground(activity.getDrawable(R.drawable.rounded_background_sharing));
                videoChooser.setBackground(activity.getDrawable(R.drawable.rounded_background_level1));
                activity.setCaptureIcon(captureIcon, 0);
                timeLabel.setVisibility(View.GONE);
                activity.recordingState = 0;
                activity.cameraController.stopRecording();
            }
            // The params are written back so the rule changes take effect and the LayoutTransition
            // animates them.
            photoChooser.setLayoutParams(photoParams);
            videoChooser.setLayoutParams(videoParams);
            timeLabel.setText(DateUtils.formatDuration(0));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_telbelor_picker);
            // Assigned before bindViews and setMaxValue, because both read it.
            mediaConfig = AppState.appScope;

            SurfaceView previewView = findViewById(R.id.telbelor_camera);
            ViewGroup bottomLayout = findViewById(R.id.telbelor_bottom_icons_layout);

            this.resultHandler = new ActivityActionHandler(this, 15);
            Point screenSize = AppUtils.getScreenSize(this);
            // Measured with unspecified specs, so a measured size exists before the first layout
            // pass.
            bottomLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            Object lock = RecorderController.LOCK;
            ActivityActionHandler handler = this.resultHandler;
            RecorderController controller = new RecorderController();
            controller.zoomLevel = 0f;
            controller.surfaceView = previewView;
            controller.context = this;
            AppUtils.getScreenSize(this);
            controller.callback = handler;
            // Portrait 720x1280 target; gallery images are also fitted to this same box.
            controller.videoHeight = 1280;
            controller.videoWidth = 720;
            cameraController = controller;
            // Camera setup has its own try, so a failure is reported but the buttons below are
            // still bound.
            try {
                controller.release();
                previewView.getHolder().addCallback(controller);
                previewView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                controller.recorderCallback = new RecorderCallback(controller);
                previewView.setOnTouchListener(new TouchDispatcher(controller, 4));
            } catch (Throwable e) {
                CrashReporter.instance.reportSafely(e, true);
            }

            this.bindViews();
            this.changeStatusBarColor(R.color.black);
            this.changeNavigationBarColor(R.color.black);

            progressView = findViewById(R.id.telbelor_recording_progress);
            // Progress runs to mediaConfig.width, the same number that caps video length in
            // seconds.
            progressView.setMaxValue(mediaConfig.width);

            View maskView = findViewById(R.id.telbelor_photo_video_choose_layout);
            // Posted so the task runs after layout, with the preview, the screen size and the
            // chooser layout.
            maskView.post(new ActionRunnable(29, previewView, screenSize, maskView));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Only gallery picks (request 26) are handled; every other result is ignored.
            if (requestCode == 26 && resultCode == RESULT_OK) {
                FileUploader uploader = FileUploader.instance;
                String[] paths = uploader.extractPaths(TelbeLorPickerActivity.this, data);
                if (paths != null && paths.length > 0) {

                    MediaClipList content = new MediaClipList();
                    content.clips = new ArrayList<>();

                    for (String path : paths) {
                        ProcessTask pi = new ProcessTask();
                        // The clip is added before its type is known, so a path that is neither
                        // image nor video leaves a bare ProcessTask in the list.
                        content.clips.add(pi);

                        File file = new File(path);

                        // The type is guessed from the file name's extension only; null means it
                        // is unknown.
                        String l_contentType = URLConnection.guessContentTypeFromName(path);
                        if (l_contentType != null && l_contentType.startsWith("image")) {
                            pi.mediaType = 6;
                            Bitmap b = BitmapFactory.decodeFile(file.getPath());

                            int width = b.getWidth();
                            int height = b.getHeight();

                            // scaleWidth is the shorter side and scaleHeight the longer one, so
                            // portrait and landscape images are tested against the same limits.
                            int scaleWidth, scaleHeight;
                            if (width > height) {
                                scaleWidth = height;
                                scaleHeight = width;
                            } else {
                                scaleWidth = width;
                                scaleHeight = height;
                            }

                            int newWidth = 0, newHeight = 0;
                            // Short side over 720 sets the width to 720 and the height in
                            // proportion, rounded down to a multiple of 16. A 1080x1920 image
                            // gives 1920*720/1080 = 1280, so 720x1280. A 1920x1080 image gives
                            // 405, rounded to 400, so 720x400.
                            if (scaleWidth > 720) {
                                newWidth = 720;
                                newHeight = 1280;

                                int d3 = height * newWidth / width;
                                // round down to a multiple of 16
                                d3 = d3 / 16 * 16;

                                if (d3 <= 1280) newHeight = d3;
                            } else if (scaleHeight > 1280) {
                                newHeight = 1280;
                                newWidth = 720;

                                int d3 = width * newHeight / height;
                                d3 = d3 / 16 * 16;

                                if (d3 <= 720) newWidth = d3;
                            } else {
                                // Within both limits, the image keeps its size and the file is not
                                // rewritten.
                                newHeight = height;
                                newWidth = width;
                            }

                            Point targetSize = new Point();
                            targetSize.x = newWidth;
                            targetSize.y = newHeight;

                            if (width != newWidth || height != newHeight) {
                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, newWidth, newHeight, true);
                                // The scaled bitmap overwrites the picked file in place.
                                ImageLoader.getInstance().writeBitmapToFile(scaledBitmap, file);
                            }

                            pi.sourceFile = file;

                            // Called once per image path, each time with the whole list built so
                            // far.
                            resultHandler.onMediaPicked(content);
                        } else if (l_contentType != null && l_contentType.startsWith("video")) {
                            pi.mediaType = 7;

                            // The picked video is copied into a cache file, which becomes
                            // targetFile. sourceFile is a fresh temp file that processVideo fills
                            // or replaces.
                            File file2 = CacheFileManager.createNewOutputFile("telbelor_recorded_video");
                            if (file2.exists()) file2.delete();
                            CacheFileManager.copyFile(cameraController.context, file, file2);

                            pi.targetFile = file2;
                            int videoDuration = (int) CacheFileManager.getVideoDuration(file.getAbsolutePath());

                            File rv = CacheFileManager.getTempOutputFile("telbelor_recorded_video");
                            if (rv.exists()) rv.delete();
                            pi.sourceFile = rv;
                            // The cap in ms is 1000 × mediaConfig.width. With width 15, a 20000 ms
                            // video gets durationMs 15000, while a 9000 ms video keeps 9000.
                            int maxVideoDuration = 1000;
                            maxVideoDuration *= mediaConfig.width;
                            if (videoDuration > maxVideoDuration) {
                                pi.durationMs = maxVideoDuration;
                            } else {
                                pi.durationMs = videoDuration;
                            }

                            // The uncapped duration is passed here; processVideo receives the cap
                            // separately.
                            processVideo(content, videoDuration, file, rv, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void finish() {
        super.finish();
        // Released after super.finish, while the activity object is still usable.
        cameraController.release();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Released here too, for destruction that does not go through finish.
        cameraController.release();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem l_Item) {
        try {
            // The action-bar home item closes the screen; the call still falls through to the
            // superclass.
            if (l_Item.getItemId() == android.R.id.home) this.finish();
            return super.onOptionsItemSelected(l_Item);
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
            return true;
        }
    }

    /**
     * The progress ring is hidden first. Only value 2 (recording) shows it again, reset to 0.
     * Values other than 0, 1 and 2 leave the icon as it was.
     */
    public final void setCaptureIcon(ImageView icon, int positionOnTap) {
        progressView.setVisibility(View.GONE);

        if (positionOnTap == 0) {
            // photo mode
            Drawable photoDrawable = this.getDrawable(R.drawable.icon_telbelor_take_photo);
            icon.setImageDrawable(photoDrawable);
        } else if (positionOnTap == 1) {
            // video mode
            Drawable videoDrawable = this.getDrawable(R.drawable.icon_telbelor_record_video);
            icon.setImageDrawable(videoDrawable);
        } else if (positionOnTap == 2) {
            Drawable l_Drawable = this.getDrawable(R.drawable.icon_telbelor_recoding_video);
            icon.setImageDrawable(l_Drawable);
            progressView.setValue(0f);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * CameraControlListener codes: 0 flash, 1 switch camera, 2 capture. MediaPickerClickListener
     * codes: 0 gallery, 1 close. MediaPickerToggleListener codes: 0 photo, 1 video.
     */
    public final void bindViews() {
        timeText = findViewById(R.id.telbelor_time_text);
        ImageView takeShotIcon = findViewById(R.id.telbelor_take_shot_icon);

        View switchIcon = findViewById(R.id.telbelor_switch_camera_icon_wrapper);
        switchIcon.setOnClickListener(new CameraControlListener(this, takeShotIcon, 1));

        View galleryIcon = findViewById(R.id.telbelor_gallery_icon_wrapper);
        galleryIcon.setOnClickListener(new MediaPickerClickListener(this, 0));

        takeShotIcon.setOnClickListener(new CameraControlListener(this, takeShotIcon, 2));

        ViewGroup topIconLayout = findViewById(R.id.telbelor_photo_video_choose_layout);
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        topIconLayout.setLayoutTransition(layoutTransition);

        View closeIcon = findViewById(R.id.telbelor_close_icon);
        closeIcon.setOnClickListener(new MediaPickerClickListener(this, 1));

        timeText.setVisibility(View.GONE);

        View photoChooseLayout = findViewById(R.id.telbelor_photo_choose_wrapper);
        View videoChooseLayout = findViewById(R.id.telbelor_video_choose_wrapper);

        photoChooseLayout.setOnClickListener(new MediaPickerToggleListener(this, photoChooseLayout, videoChooseLayout, takeShotIcon, 0));
        // With a quality matching 5, the video chooser is removed and has no listener, so the
        // screen is photo-only.
        if (IntArrays.matches(5, mediaConfig.quality)) {
            videoChooseLayout.setVisibility(View.GONE);
        } else {
            videoChooseLayout.setOnClickListener(new MediaPickerToggleListener(this, photoChooseLayout, videoChooseLayout, takeShotIcon, 1));
        }

        ImageView flashIcon = findViewById(R.id.telbelor_flash_icon);
        // The flash button is hidden on cameras without a flash.
        if (cameraController.hasFlash()) {
            flashIcon.setOnClickListener(new CameraControlListener(this, flashIcon, 0));
        } else {
            flashIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Any running timer is cancelled first, so only one ever ticks. java.util.Timer runs
     * MediaPickerTimerTask on its own thread, starting at once and then every 300 ms, with the
     * start time used to measure elapsed time.
     */
    public final void startRecordingTimer() {
        try {
            this.cancelRecordingTimer();

            recordTimer = new Timer();
            this.isRecording = true;
            progressView.setValue(0f);

            long currentTime = DateUtils.currentTimeMillis();
            recordTimer.schedule(new MediaPickerTimerTask(this, currentTime), 0, 300);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Safe to call repeatedly; the field is nulled so later calls do nothing.
     */
    public final void cancelRecordingTimer() {
        try {
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Points the last clip's sourceFile at destFile and sets up a cancellable progress dialog with
     * maximum 10. The dispatcher then decides whether to transcode, with CallbackTask code 17
     * carrying the content and dialog. If it does not transcode, the file is copied on a new
     * thread, or the original is used directly.
     */
    public final void processVideo(final MediaClipList content, int dur, final File sourceFile, final File destFile, boolean allowCopy) {
        ProcessTask item = content.clips.get(content.clips.size() - 1);
        item.sourceFile = destFile;

        final TaskProgressModel modal = TaskProgressDialog.newModel(this);
        modal.title = AppUtils.getString(R.string.media_task_progress_loadingvideo_title);
        modal.cancelButtonVisible = true;
        modal.maxValue = 10;
        progressValue = 0;

        int maxVideoDuration = 1000;
        maxVideoDuration *= mediaConfig.width;

        final TaskProgressDialog dialog = modal.owner;
        CallbackTask ca = new CallbackTask(this, 17, content, dialog);

        ActionDispatcher dispatcher = new ActionDispatcher(this, ca);
        // A negative dur means the caller has none, so the clip's stored durationMs is used
        // instead.
        boolean isTranscodeWorking = dispatcher.transcodeIfNeeded(dialog, sourceFile, destFile, (dur < 0) ? item.durationMs : dur, maxVideoDuration, allowCopy);

        if (!isTranscodeWorking) {
            if (allowCopy) {
                // transcoding not done, copy the file instead
                dialog.show(false);
                // The copy reports no progress, so the dialog only spins until FileCopyTask
                // finishes.
                dialog.progressView.startSpinning();

                Runnable r = new FileCopyTask(this, sourceFile, destFile, dialog, content, 1);

                new Thread(r).start();
                return;
            } else {
                // use the original file as is
                item.sourceFile = sourceFile;
                resultHandler.onMediaPicked(content);
                return;
            }
        }
    }
}

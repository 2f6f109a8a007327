package camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.eris.activity.ActivityActionHandler;

import app.call.CacheFileManager;
import app.mediaedit.EditSettings;
import app.mediaedit.MediaClipList;
import app.mediaedit.ProcessTask;
import app.util.CrashReporter;
import app.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The camera of the story picker (the device's camera through android.hardware.Camera): the
 * preview on the picker's surface, a photo, or a video recorded with MediaRecorder up to the
 * settings' length; what was taken goes to callback as picked media.
 */
public final class RecorderController implements SurfaceHolder.Callback {

    public static final Object LOCK = new Object();

    public float zoomLevel;
    public SurfaceView surfaceView;
    public Context context;
    public ActivityActionHandler callback;
    public int videoWidth, videoHeight;
    public RecorderCallback recorderCallback;
    public Camera camera;
    public MediaRecorder recorder;
    public File videoFile;
    public long recordingStart;
    public float lastPinchDistance;

    /** The distance between the first two fingers of a pinch on the preview. */
    public static float getPinchDistance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** A photo taken: written to a file and handed on as a picked photo (media type 6). */
    public final Camera.PictureCallback pictureCallback = (data, taken) -> {
        try {
            File file = CacheFileManager.getTempFile("telbelor_temp_photo_file");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            ProcessTask photo = new ProcessTask();
            photo.mediaType = 6;
            photo.sourceFile = file;
            deliver(photo);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    };

    private void deliver(ProcessTask media) {
        MediaClipList content = new MediaClipList();
        content.clips = new ArrayList<>();
        content.clips.add(media);
        callback.onMediaPicked(content);
    }

    private void open() throws Exception {
        synchronized (LOCK) {
            if (camera == null) {
                camera = Camera.open();
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            }
        }
    }

    public final boolean hasFlash() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /** Sets the flash: a torch while filming, on for a photo, or off. */
    public final void configure(boolean video, boolean flash) throws Exception {
        open();
        Camera.Parameters parameters = camera.getParameters();
        String mode = !flash ? Camera.Parameters.FLASH_MODE_OFF : video ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON;
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** Starts recording a video of at most the settings' length (width, in seconds). */
    public final void configure(EditSettings settings, boolean flash) throws Exception {
        configure(true, flash);
        videoFile = CacheFileManager.createNewOutputFile("telbelor_recorded_video");
        camera.unlock();
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        mediaRecorder.setVideoSize(videoHeight, videoWidth);
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        mediaRecorder.setMaxDuration(settings.width * 1000);
        mediaRecorder.setOnInfoListener(recorderCallback);
        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            mediaRecorder.release();
            camera.lock();
            throw e;
        }
        recorder = mediaRecorder;
        recordingStart = DateUtils.currentTimeMillis();
    }

    /** Ends a recording under way and hands the video on (media type 3); nothing when none runs. */
    public final void stopRecording() {
        MediaRecorder mediaRecorder = recorder;
        if (mediaRecorder == null) return;
        recorder = null;
        try {
            mediaRecorder.stop();
            ProcessTask video = new ProcessTask();
            video.mediaType = 3;
            video.sourceFile = videoFile;
            video.targetFile = CacheFileManager.getTempOutputFile("telbelor_processed_video");
            video.durationMs = (int) (DateUtils.currentTimeMillis() - recordingStart);
            deliver(video);
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet.
            CrashReporter.instance.reportSafely(e, false);
        } finally {
            mediaRecorder.release();
            if (camera != null) camera.lock();
        }
    }

    /** Lets the camera go (a recording under way is dropped); the next use opens it again. */
    public final void release() {
        synchronized (LOCK) {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            open();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }
}

/*
 * Foreground service that records the live broadcast screen and microphone to an MP4 in the cache
 * directory, then offers the clip for playback and sharing. onStartCommand ties the service to the
 * top LiveVideoBroadcastActivity, enters the foreground and calls showRecorderDialog, which shows
 * a bottom bar with a progress bar and start and cancel controls. startRecording prepares a
 * MediaRecorder and mirrors the screen into its surface through a VirtualDisplay from
 * mediaProjection, while startProgressTimer drives the progress bar with a Timer. finishRecording
 * cancels the timer, tears everything down through stopRecording and, if the file exists, shows a
 * result dialog with a preview and share list. State is shared through public fields that the
 * listener objects built here reach via the service passed to them.
 */
package com.mobile.eris.broadcast;

import app.audio.transcode.ActionRunnable;

import app.call.CacheFileManager;
import app.call.ActionClickListener;
import app.call.VideoPreparedListener;

import app.util.CrashReporter;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.PlatformCompat;

import app.ui.DismissClickListener;
import app.ui.DialogDismissHandler;

import app.story.DeferredTask;

import app.dialogs.NotificationReceiver;

import app.broadcast.ProjectionStopCallback;
import app.broadcast.BroadcastTaskRunnable;
import app.broadcast.TouchListener;

import app.broadcast.NoOpDismissListener;
import app.broadcast.DispatchClickListener;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.social.SocialNetwork;

import java.io.File;
import java.util.Timer;

import app.base2.ActivityStack;

import net.ossrs.yasea.SrsEncoder;

import app.chat.image.FileUploader;

public class BroadcastRecorderService extends Service {
    /**
     * Filled once by the static block; SparseIntArray.get returns 0 for any key it does not hold.
     */
    public static final SparseIntArray ORIENTATION_HINTS = new SparseIntArray();
    public LiveVideoBroadcastActivity activity;
    /**
     * The bottom bar's tag holds its AlertDialog, set in showRecorderDialog and read in
     * finishRecording to dismiss it.
     */
    public View bottomBar;
    /**
     * Created on the main looper only when the bottom bar dialog is actually shown;
     * createVirtualDisplay passes it for the virtual display's callbacks.
     */
    public Handler handler;
    public MediaProjection mediaProjection;
    public ProjectionStopCallback projectionCallback;
    /**
     * Null when no recording is set up; stopRecording releases and clears it.
     */
    public MediaRecorder recorder;
    /**
     * finishRecording builds the result dialog only while this is still set, and stopRecording
     * clears it.
     */
    public boolean recording;
    public File outputFile;
    public ProgressBar progressBar;
    public int resultCode;
    public Intent resultData;
    public Point screenSize;
    public long startTime;
    /**
     * A cancelled Timer cannot be scheduled again, so finishRecording sets this back to null and
     * startProgressTimer then creates a new one.
     */
    public Timer timer;
    public int timerIntervalMs;
    public int pendingCount;
    public boolean stopped;
    public boolean finishing;
    public VirtualDisplay virtualDisplay;

    // Display rotation to recorder orientation hint
    static {
        ORIENTATION_HINTS.append(0, 90);
        ORIENTATION_HINTS.append(1, 0);
        ORIENTATION_HINTS.append(2, 270);
        ORIENTATION_HINTS.append(3, 180);
    }

    public BroadcastRecorderService() {
        recording = false;
        timerIntervalMs = 500;
    }

    /**
     * Resets the progress state and schedules DeferredTask with code 3 at once and then every 200
     * ms on the service's timer. progressBar must already exist, so showRecorderDialog has to have
     * run first. An existing timer is reused, which works only because finishRecording nulls it
     * after cancelling.
     */
    public static void startProgressTimer(BroadcastRecorderService service) {
        if (service.timer == null) {
            service.timer = new Timer();
        }
        service.startTime = DateUtils.currentTimeMillis();
        service.progressBar.setProgress(0);
        service.stopped = false;
        service.finishing = false;
        service.timer.schedule(new DeferredTask(service, 3), 0L, 200L);
    }

    /**
     * Cancels the timer and, if a recording was running, dismisses the bottom bar dialog, stops
     * the recorder and shows a result dialog for the saved file. When the timer is already null
     * nothing happens beyond leaving it null, so repeated calls do no further work.
     */
    public final void finishRecording() {
        if (this.timer != null) {
            this.timer.cancel();
            if (this.recording) {
                this.recording = false;
                ((AlertDialog) this.bottomBar.getTag()).dismiss();
                stopRecording();
                // No result dialog is shown when there is no output file on disk.
                if (!(this.outputFile == null || !this.outputFile.exists())) {
                    View buildViewFromLayout = this.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_recorder_result), null);
                    VideoView videoView = (VideoView) buildViewFromLayout.findViewById(R.id.broadcast_recorder_result_videoview);
                    // The preview takes three quarters of each screen dimension, e.g. a 1080 x
                    // 1920 screen gives an 810 x 1440 video view; the bottom layout and dialog
                    // window reuse this width.
                    videoView.getLayoutParams().width = (this.screenSize.x * 3) / 4;
                    videoView.getLayoutParams().height = (this.screenSize.y * 3) / 4;
                    videoView.setLayoutParams(videoView.getLayoutParams());
                    videoView.setVideoURI(FileUploader.toShareableUri(this.outputFile));
                    videoView.setOnPreparedListener(new VideoPreparedListener(videoView, 1));
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.TransparentPopupDialog4);
                    RelativeLayout closeLayout = (RelativeLayout) buildViewFromLayout.findViewById(R.id.broadcast_recorder_result_close_layout);
                    RelativeLayout bottomLayout = (RelativeLayout) buildViewFromLayout.findViewById(R.id.broadcast_recorder_result_bottom);
                    ViewGroup socialMediaLayout = (RelativeLayout) buildViewFromLayout.findViewById(R.id.broadcast_recorder_social_media);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                    TextView textView = (TextView) buildViewFromLayout.findViewById(R.id.broadcast_recorder_save);
                    ImageView imageView = (ImageView) buildViewFromLayout.findViewById(R.id.broadcast_recorder_close);
                    layoutParams.width = videoView.getLayoutParams().width;
                    bottomLayout.setLayoutParams(layoutParams);
                    bottomLayout.post(new ActionRunnable(this, 19, bottomLayout, layoutParams));
                    int width = videoView.getLayoutParams().width;
                    // The close row is 10 dp wider than the video, e.g. 810 px plus 10 dp
                    // converted to pixels for the device density.
                    int closeWidth = AppUtils.dpToPx(this.activity, 10) + width;
                    closeLayout.setLayoutParams(new RelativeLayout.LayoutParams(closeWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    View sharableList = SocialNetwork.getInstance().getSharableList(this.activity, "android.intent.extra.STREAM", this.outputFile.getAbsolutePath(), "video/*");
                    if (sharableList != null) {
                        socialMediaLayout.addView(sharableList);
                    }
                    textView.setOnClickListener(new DispatchClickListener(this, buildViewFromLayout, 4));
                    imageView.setOnClickListener(new DismissClickListener(buildViewFromLayout, 1));
                    builder.setView(buildViewFromLayout);
                    Dialog create = builder.create();
                    // The dialog is stored on its root view's tag, the same way bottomBar carries
                    // its dialog, so code handed only the view can reach the dialog.
                    buildViewFromLayout.setTag(create);
                    Window window = create.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.gravity = Gravity.CENTER;
                    attributes.width = videoView.getLayoutParams().width;
                    window.setAttributes(attributes);
                    create.setOnDismissListener(new DialogDismissHandler(this, 5));
                    create.show();
                }
            }
        }
        // Runs whether or not anything was recorded, so the next startProgressTimer builds a fresh
        // Timer.
        this.timer = null;
    }

    /**
     * Mirrors the screen into the recorder's input surface at screenSize and the display's
     * density. The recorder must already be prepared, because MediaRecorder only exposes a usable
     * surface after prepare, and mediaProjection, screenSize and handler must be set.
     */
    public final VirtualDisplay createVirtualDisplay() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display defaultDisplay = this.activity.getWindowManager().getDefaultDisplay();
        defaultDisplay.getMetrics(displayMetrics);
        return this.mediaProjection.createVirtualDisplay("LiveStream", this.screenSize.x, this.screenSize.y, displayMetrics.densityDpi, 16, this.recorder.getSurface(), null, this.handler);
    }

    /**
     * Builds and shows the bottom-bar recording dialog and sets screenSize, progressBar and
     * handler, which startRecording, startProgressTimer and createVirtualDisplay rely on. Any
     * failure is reported with the flag true and the dialog is not shown.
     */
    public final void showRecorderDialog() {
        try {
            this.screenSize = AppUtils.getScreenSize(this.activity);
            this.bottomBar = this.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_recorder_bottombar), null);
            this.progressBar = (ProgressBar) this.bottomBar.findViewById(R.id.broadcast_recorder_progress);
            // mutate gives this progress bar its own drawable state, so the colour filter does not
            // tint other views that share the same drawable.
            Drawable progressDrawable = this.progressBar.getProgressDrawable().mutate();
            progressDrawable.setColorFilter(-65536, PorterDuff.Mode.SRC_IN);
            this.progressBar.setProgressDrawable(progressDrawable);
            ((TextView) this.bottomBar.findViewById(R.id.broadcast_recorder_cancel)).setOnClickListener(new ActionClickListener(this, 10));
            ImageView imageView = (ImageView) this.bottomBar.findViewById(R.id.broadcast_recorder_start);
            TextView textView = (TextView) this.bottomBar.findViewById(R.id.broadcast_recorder_recordinfo);
            imageView.setOnTouchListener(new TouchListener(this, textView, 1));
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.TransparentPopupDialog3);
            builder.setView(this.bottomBar);
            // Nothing is shown and handler stays unset when the activity is finishing, since
            // showing a dialog on a finishing activity's window can fail.
            if (!this.activity.isFinishing()) {
                Dialog create = builder.create();
                // finishRecording reads this tag to dismiss the dialog.
                this.bottomBar.setTag(create);
                // Clearing the dim flag keeps the live video behind the bar from being darkened.
                create.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                Window window = create.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = Gravity.BOTTOM;
                window.setAttributes(attributes);
                create.setOnDismissListener(new NoOpDismissListener(1));
                this.bottomBar.post(new BroadcastTaskRunnable(this, 8));
                create.show();
                this.handler = new Handler(Looper.getMainLooper());
            }
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    /**
     * Sets up MediaRecorder for a fixed file name in the cache directory, reused on every run,
     * then creates the virtual display and starts. MediaRecorder needs this order: sources, then
     * output format, then file, size and encoders, then prepare, and only then the surface and
     * start. Any failure is reported and leaves the recorder as far as it got, for stopRecording
     * to release.
     */
    public final void startRecording() {
        try {
            File file = new File(CacheFileManager.getCacheDirectory(), "live_recording.mp4");
            this.outputFile = file;
            if (!file.exists()) {
                this.outputFile.createNewFile();
            }
            View findViewById = this.activity.findViewById(R.id.live_video_view);
            this.recorder = new MediaRecorder();
            this.recorder.setAudioSource(1);
            // Sample rate, audio bitrate and channel count all come from SrsEncoder, with the
            // bitrate looked up for the chosen sample rate.
            int supportedSampleRate = SrsEncoder.getSupportedSampleRate();
            this.recorder.setAudioSamplingRate(supportedSampleRate);
            this.recorder.setAudioEncodingBitRate(SrsEncoder.getSupportedAudioBitrate(supportedSampleRate));
            this.recorder.setAudioChannels(SrsEncoder.getSupportedChannelCount());
            this.recorder.setVideoSource(2);
            this.recorder.setOutputFormat(2);
            this.recorder.setOutputFile(this.outputFile.getAbsolutePath());
            // 2097152 bits per second is 2 x 1024 x 1024, about 2 Mbit/s, at 30 frames per second.
            this.recorder.setVideoEncodingBitRate(2097152);
            this.recorder.setVideoFrameRate(30);
            // The video size is the current measured size of live_video_view, so that view must
            // already have been laid out.
            this.recorder.setVideoSize(findViewById.getMeasuredWidth(), findViewById.getMeasuredHeight());
            this.recorder.setVideoEncoder(2);
            this.recorder.setAudioEncoder(3);
            // Recording is capped at 60000 ms, one minute.
            this.recorder.setMaxDuration(60000);
            this.recorder.setOrientationHint(ORIENTATION_HINTS.get(this.activity.getWindowManager().getDefaultDisplay().getRotation() + 90));
            this.recorder.prepare();
            // The display is created after prepare and before start, because the recorder surface
            // it renders into only exists after prepare.
            this.virtualDisplay = createVirtualDisplay();
            this.recorder.start();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }

    /**
     * Releases the recorder, virtual display and media projection in that order, each in its own
     * try so one failure does not keep the others from being released, then clears recording. Any
     * of them that is already null is skipped.
     */
    public final void stopRecording() {
        try {
            if (this.recorder != null) {
                try {
                    // stop throws when nothing valid was recorded; release in the finally block
                    // still runs and the field is nulled either way.
                    this.recorder.stop();
                    this.recorder.reset();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                } finally {
                    this.recorder.release();
                    this.recorder = null;
                }
            }
            if (this.virtualDisplay != null) {
                try {
                    this.virtualDisplay.release();
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, false);
                }
            }
            if (this.mediaProjection != null) {
                try {
                    // The stop callback is unregistered before stop so it is not invoked for this
                    // stop.
                    this.mediaProjection.unregisterCallback(this.projectionCallback);
                    this.mediaProjection.stop();
                    this.mediaProjection = null;
                } catch (Exception e22) {
                    CrashReporter.instance.reportSafely(e22, false);
                }
            }
            this.recording = false;
        } catch (Exception e3) {
            CrashReporter.instance.reportSafely(e3, false);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Expects the top activity to be a LiveVideoBroadcastActivity and the intent to carry
     * resultCode and data extras; any other activity type makes the cast throw, which is reported.
     * The service enters the foreground with notification id 2 before showing the dialog, and
     * START_STICKY asks the system to restart it after it is killed.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        try {
            this.activity = (LiveVideoBroadcastActivity) ActivityStack.getTopActivity();
            this.resultCode = intent.getIntExtra("resultCode", -1);
            this.resultData = (Intent) intent.getParcelableExtra("data");
            this.activity.recorderService = this;
            NotificationReceiver notificationReceiver = new NotificationReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android Q and later the foreground start goes through PlatformCompat; earlier
                // versions call startForeground directly with the same notification.
                PlatformCompat.startRecorderForeground(this, notificationReceiver.buildScreenCaptureNotification(this.activity));
            } else {
                startForeground(2, notificationReceiver.buildScreenCaptureNotification(this.activity));
            }
            showRecorderDialog();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return Service.START_STICKY;
    }

    /**
     * Leaves every field at its Java default, so timerIntervalMs is 0 here instead of 500.
     */
    public BroadcastRecorderService(int i) {}
}

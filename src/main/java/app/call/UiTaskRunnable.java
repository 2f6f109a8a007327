/*
 * Runs one of many small UI, media and call actions, chosen by an integer mode, on whatever thread
 * executes it. The target is cast to a different type in each case, so the mode and the target's
 * type must be paired correctly by the code that builds the runnable. Some modes only hop threads:
 * mode 1 posts a new runnable with mode 0 to the UI thread, 23 posts 22, and 25 posts 24. Each hop
 * wraps the current runnable as the new target, so the receiving case unwraps one level to reach
 * the real object. Mode 5 is the largest: it probes a video's rotation and size, fills in the
 * composer's missing settings and starts composing.
 */
package app.call;

import app.async.PendingTask;
import app.audio.transcode.AudioModeRunnable;
import app.audio.transcode.BackgroundTask;
import app.broadcast.BroadcastBattleView;
import app.broadcast.BroadcastRecorder;
import app.broadcast.DeferredAction2;
import app.broadcast.DelayedHideListener;
import app.broadcast.DispatchClickListener;
import app.broadcast.FacemaskPagerAdapter;
import app.broadcast.GameHelper;
import app.broadcast.ViewAnimationCallback;
import app.call2.ReconnectHandler;
import app.call2.ResponseCallback;
import app.base2.SessionState;
import app.base2.TaskProgressDialog;
import app.chat.messaging.ChatActionTask;
import app.drawing.DrawingToolbar;
import app.mediaedit.MediaTaskRunner;
import app.story.StoryActions;
import app.storage.ImageLoader;
import app.ui.CallbackDispatcher;
import app.ui.ChatWindow;
import app.ui.DialogClickHandler;
import app.ui.DismissAnimationListener;
import app.ui.EmoticonPanel;
import app.ui.ReactionEmojiDialog;
import app.telbelor.edit.ActionRunner;
import app.telbelor.edit.PlayerSetup;
import app.telbelor.edit.PlaybackControl;
import app.telbelor.edit.ProgressTicker;
import app.telbelor.edit.StoryUploader;
import app.telbelor.edit.ViewTask;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DeferredUiTask;
import app.video2.VideoCallSession;
import compose.ComposerEngine;
import compose.VideoComposer;
import filters.DefaultFilter;
import helpers.ValueUtils;
import com.google.android.gms.tasks.OnCanceledListener;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.opengl.EGL14;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.AnimatorBuilder;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.model.Profile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

import pl.droidsonroids.gif.GifImageView;

/**
 * Runs one of several deferred actions; {@code mode} selects the action and {@code target} holds its subject.
 */
public final class UiTaskRunnable implements Runnable {
    /**
     * Selects the switch case in run(); any value without its own case falls through to the
     * default branch.
     */
    public final int mode;
    /**
     * Subject of the action; its runtime type depends on mode, and for modes 0, 22 and 24 it is
     * another UiTaskRunnable wrapping the real subject.
     */
    public final Object target;

    /**
     * Stores the pair unchanged; nothing is checked until run() casts the target for the chosen
     * mode.
     */
    public UiTaskRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Dispatches on mode and returns after the one action. Most cases catch failures and hand them
     * to CrashReporter. A few cases have no catch block (21, 3, 7, 9, 14, 17, 18, 23, default), so
     * a bad cast or null there propagates to the caller.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            // Moves the animated GIF badge to the right edge of the screen, just below the
            // broadcast profile layout.
            case 26:
                CallbackTask task = (CallbackTask) this.target;
                int screenX;
                // If the payload is not a battle view, the failure is reported and the method
                // returns before the GIF view is touched.
                try {
                    screenX = ((BroadcastBattleView) task.payload).screenSize.x;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                GifImageView gifView = (GifImageView) task.helper;
                try {
                    // Leaves room of 1.2 times the badge width from the right edge; for example,
                    // screen width 1080 and measured width 100 give round(120.0) = 120, so X =
                    // 960.
                    int width1 = screenX
                            - (int) Math.round(gifView.getMeasuredWidth() * 1.2);
                    int xAnimate1 = width1;
                    ViewGroup profileLayout = (ViewGroup) ((BroadcastBattleView) task.payload).activity.findViewById(R.id.broadcast_profile_layout);
                    // Y is the layout's on-screen top plus its measured height, so the badge lands
                    // at the layout's lower edge.
                    int yAnimate1 = AppUtils.getLocationOnScreen(profileLayout).y
                            + Math.round(profileLayout.getMeasuredHeight());
                    AnimatorBuilder badgeAnimator = new AnimatorBuilder(gifView);
                    badgeAnimator.addPropertyValue(View.X, xAnimate1);
                    badgeAnimator.addPropertyValue(View.Y, yAnimate1);
                    badgeAnimator.setDuration(300L);
                    badgeAnimator.start();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            // Reached only through case 1, which passes itself as the target; the CacheFileManager
            // therefore sits one wrapper deeper.
            case 0:
                try {
                    AppUtils.markStep(250);
                    CacheFileManager manager = (CacheFileManager) ((UiTaskRunnable) this.target).target;
                    // Locking the manager makes the dismiss and the reset to null happen together,
                    // and the null check turns a second run into a no-op.
                    synchronized (manager) {
                        AppCompatDialog dialog = manager.dialog;
                        if (dialog != null) {
                            dialog.dismiss();
                            manager.dialog = null;
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            // Moves the dialog dismissal of case 0 onto the activity's UI thread, wrapping this
            // runnable so case 0 can reach the manager.
            case 1:
                ((CacheFileManager) this.target).activity.runOnUiThread(new UiTaskRunnable(this, 0));
                return;

            // Resumes the video call held in the callback's obj field; there is no catch here, so
            // a failure propagates.
            case 21:
                ((VideoCallSession) ((ResultCallback) this.target).obj).resumeCall();
                return;

            case 2:
                try {
                    AppUtils.markStep(253);
                    MediaViewHolder.updateProgress((MediaViewHolder) this.target);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            // Ends the current call's session using the remote name and label from its call
            // request; the reply goes to a ResponseCallback with mode 1.
            case 20:
                ReconnectHandler handler = (ReconnectHandler) this.target;
                try {
                    // The stale session is ended at the signaling URL; its answer reconnects.
                    ReconnectHandler.endSession(handler, handler.session.callRequest.remoteName, handler.session.callRequest.remoteLabel,
                            new ResponseCallback(this, 1));
                } catch (Exception e) {
                    // The pending flag is cleared only when the request could not even be issued;
                    // on success it stays set until the reply path handles it.
                    handler.pending = false;
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            case 3:
                ((PeerCall) this.target).release();
                return;

            // Stops the pulsator animation first and then detaches the pulsator from its parent
            // group.
            case 4:
                DeferredUiTask pulsatorTask = (DeferredUiTask) this.target;
                try {
                    ((CirclePulsator) pulsatorTask.source).stopAnimation();
                    ((ViewGroup) pulsatorTask.target).removeView(((CirclePulsator) pulsatorTask.source));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            // The engine is created and given a progress listener before any metadata is read, so
            // later steps and failure paths find composer.engine already set.
            case 5:
                VideoComposer composer = (VideoComposer) this.target;
                composer.engine = new ComposerEngine(composer.callback);
                composer.engine.progressListener = new ImageLoader(this, 5);
                Size resolution = null;
                Integer rotation = null;
                MediaMetadataRetriever retriever = null;
                // First pass reads the rotation key; a missing key leaves rotation null, which
                // aborts the job further down.
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource((FileDescriptor) composer.source.value);
                    String rotationValue = retriever.extractMetadata(24);
                    if (rotationValue != null) {
                        rotation = Integer.valueOf(rotationValue);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("MediaMetadataRetriever",
                            new StringBuilder().append("getVideoRotation IllegalArgumentException").toString(),
                            e);
                    rotation = 0;
                } catch (RuntimeException e) {
                    Log.e("MediaMetadataRetriever",
                            new StringBuilder().append("getVideoRotation RuntimeException").toString(),
                            e);
                    rotation = 0;
                } catch (Exception e) {
                    Log.e("MediaMetadataRetriever", new StringBuilder().append("getVideoRotation Exception").toString(),
                            e);
                    rotation = 0;
                } finally {
                    try {
                        if (retriever != null) {
                            retriever.release();
                        }
                    } catch (Exception e) {
                        Log.e("f", "Failed to release mediaMetadataRetriever.", e);
                    }
                }
                retriever = null;
                // Second pass opens a fresh retriever on the same descriptor for width and height;
                // a resolution is built only when both are present and parse as integers.
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource((FileDescriptor) composer.source.value);
                    String widthValue = retriever.extractMetadata(18);
                    String heightValue = retriever.extractMetadata(19);

                    if (widthValue != null && heightValue != null) {
                        int width = Integer.parseInt(widthValue);
                        int height = Integer.parseInt(heightValue);
                        resolution = new Size(width, height);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("MediaMetadataRetriever",
                            new StringBuilder().append("getVideoResolution IllegalArgumentException").toString(),
                            e);
                } catch (RuntimeException e) {
                    Log.e("MediaMetadataRetriever",
                            new StringBuilder().append("getVideoResolution RuntimeException").toString(),
                            e);
                } catch (Exception e) {
                    Log.e("MediaMetadataRetriever", new StringBuilder().append("getVideoResolution Exception").toString(),
                            e);
                } finally {
                    try {
                        if (retriever != null) {
                            retriever.release();
                        }
                    } catch (Exception e) {
                        Log.e("f", "Failed to release mediaMetadataRetriever.", e);
                    }
                }

                Size inputSize = resolution;
                Integer rotationDegrees = rotation;
                // Stops the job when either probe produced nothing; notifyFailed reports the
                // failure and nothing else below runs.
                if (inputSize == null || rotationDegrees == null) {
                    new UnsupportedOperationException(
                            new StringBuilder().append("File type unsupported, path: ").append(composer.source).toString());
                    VideoComposer.notifyFailed(composer);
                    return;
                }

                if (composer.filter == null) {
                    composer.filter = new DefaultFilter();
                }
                // An explicit output size is kept as set; otherwise it is derived from the input
                // size and rotation.
                if (composer.outputResolution == null) {
                    int onOrientation = ValueUtils.rotationFromDegrees(rotationDegrees);
                    // Orientations 2 and 4 (logged below as ROTATION_90 and ROTATION_270) swap the
                    // dimensions, so a 1920x1080 input becomes 1080x1920; other orientations keep
                    // the input size.
                    if (onOrientation != 2 && onOrientation != 4) {
                        composer.outputResolution = inputSize;
                    } else {
                        composer.outputResolution = new Size(inputSize.getHeight(), inputSize.getWidth());
                    }
                }
                // Clamps the speed factor to the range 0.125 to 8; for example, 10 becomes 8 and
                // 0.05 becomes 0.125.
                if (composer.timeScale < 0.125f) {
                    composer.timeScale = 0.125f;
                } else if (composer.timeScale > 8.0f) {
                    composer.timeScale = 8.0f;
                }

                // A missing EGL context is replaced with EGL_NO_CONTEXT so compose() always
                // receives a non-null context.
                if (composer.eglContext == null) {
                    composer.eglContext = EGL14.EGL_NO_CONTEXT;
                }

                String tag = "f";
                StringBuilder rotationLog = new StringBuilder().append("rotation = ").append(rotationDegrees.intValue());
                Log.d(tag, rotationLog.toString());
                StringBuilder sb = new StringBuilder().append("rotation = ");
                // Maps the same orientation code used above to a readable name for the debug log;
                // unknown codes print "null".
                switch (ValueUtils.rotationFromDegrees(rotationDegrees)) {
                    case 1:
                        sb.append("NORMAL");
                        break;
                    case 2:
                        sb.append("ROTATION_90");
                        break;
                    case 3:
                        sb.append("ROTATION_180");
                        break;
                    case 4:
                        sb.append("ROTATION_270");
                        break;
                    default:
                        sb.append("null");
                        break;
                }
                Log.d(tag, sb.toString());
                Log.d(tag, new StringBuilder().append("inputResolution width = ").append(inputSize.getWidth()).append(" height = ").append(inputSize.getHeight()).toString());
                Log.d(tag, new StringBuilder().append("outputResolution width = ").append(composer.outputResolution.getWidth()).append(" height = ").append(composer.outputResolution.getHeight()).toString());
                Log.d(tag, new StringBuilder().append("fillMode = ").append("PRESERVE_ASPECT_FIT").toString());

                try {
                    // A negative bitrate means none was set, and the fixed default is used
                    // instead.
                    if (composer.bitrate < 0) {
                        composer.outputResolution.getWidth();
                        composer.outputResolution.getHeight();
                        composer.bitrate = 1572864;
                    }
                    // Passes the mapped orientation code, not the raw degrees, together with the
                    // original input size.
                    composer.engine.compose(composer.source, composer.destination, composer.outputResolution, composer.filter, composer.bitrate, ValueUtils.rotationFromDegrees(rotationDegrees), inputSize, composer.timeScale, composer.flipVertical, composer.flipHorizontal, composer.eglContext);
                } catch (Exception e) {
                    // Codec errors and all other errors differ only in the logged message; both
                    // report failure and return.
                    if (e instanceof MediaCodec.CodecException) {
                        Log.e("f", "This devicel cannot codec with that setting. Check width, height, bitrate and video format.", e);
                        VideoComposer.notifyFailed(composer);
                    } else {
                        Log.e("f", "Unable to compose the engine", e);
                        VideoComposer.notifyFailed(composer);
                    }
                    return;
                }

                // After a successful compose, starts playback on the listener owner's control when
                // a listener is attached, then shuts down the composer's executor and drops the
                // finished engine.
                if (composer.listener != null) {
                    ((PlaybackControl) composer.listener.owner.control).start();
                }
                composer.executor.shutdown();
                composer.engine = null;
                return;

            // Reached through case 23, which wraps this runnable; the listener is one level
            // deeper, and its label is set to selected.
            case 22:
                try {
                    ((DelayedHideListener) ((UiTaskRunnable) this.target).target).label.setSelected(true);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            case 6:
                try {
                    AppUtils.markStep(260);
                    ((EmoticonPanel) this.target).setBroadcastPanelVisible(true);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            // Sets the chat grid's transcript mode to 2; no catch, so a failure propagates.
            case 7:
                ((ChatWindow) ((ImageLoader) this.target).owner).messageGrid.setTranscriptMode(2);
                return;

            case 8:
                // Copies the view's tag into its text; a null tag leaves the existing text
                // untouched.
                TextView textView = (TextView) this.target;
                try {
                    AppUtils.markStep(268);
                    if (textView.getTag() != null) {
                        textView.setText(String.valueOf(textView.getTag()));
                    }
                } catch (Exception e1) {
                    CrashReporter.instance.reportSafely(e1, true);
                }
                return;

            case 9:
                ((CustomTabLayout) this.target).equalizeTabWidths();
                return;

            case 10:
                try {
                    ((ReactionEmojiDialog) this.target).reactionDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            // Catches Throwable rather than Exception, so Errors raised while updating the status
            // line are also reported.
            case 11:
                try {
                    AppUtils.markStep(289);
                    ((ChatActionTask) this.target).chatActivity.updateStatusLine(((ChatActionTask) this.target).chatId, false);
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            case 12:
                // The progress bar is shown before the story file is prepared; the result arrives
                // through a CallbackDispatcher with mode 4.
                StoryActions storyActions = (StoryActions) this.target;
                try {
                    storyActions.activity.showProgressBar();
                    storyActions.prepareStoryFile(new CallbackDispatcher(this, 4));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            case 13:
                // The observer is read and called while holding the task's lock, so code that
                // changes it under the same lock cannot swap it mid-call; a null observer means
                // nothing is notified.
                synchronized (((PendingTask) this.target).lock) {
                    OnCanceledListener cancelListener = (OnCanceledListener) ((PendingTask) this.target).observer;
                    if (cancelListener != null) {
                        cancelListener.onCanceled();
                    }
                }
                return;

            case 14:
                ((MediaTaskRunner) this.target).progressTask.complete();
                return;

            case 15:
                // Saves the drawing canvas to the file path carried by the click handler.
                DialogClickHandler clickHandler = (DialogClickHandler) this.target;
                String path = (String) clickHandler.arg;
                DrawingToolbar toolbar = (DrawingToolbar) clickHandler.target;
                BaseActivity act = toolbar.activity;
                try {
                    File file = CacheFileManager.createFile(path);
                    toolbar.canvas.setDrawingCacheEnabled(true);
                    Bitmap bitmap = toolbar.canvas.getMainbitmap();
                    // PNG is lossless, so the quality value of 100 has no effect on output size.
                    // The stream is closed by try-with-resources before the file is added to the
                    // gallery.
                    try (FileOutputStream stream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    }
                    File savedFile = file;
                    // Any failure in creating, writing or registering the file is reported, and
                    // the success toast is not shown.
                    AppUtils.addToGallery(act, savedFile, "P");
                    act.showToast(AppUtils.getString(R.string.photo_gallery_downloaded));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            case 16:
                try {
                    ((TaskProgressDialog) this.target).show(false);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            case 17:
                PlayerSetup playerSetup = (PlayerSetup) this.target;
                playerSetup.owner.skipForward(false);
                return;

            // Runs without a catch; the target's owner supplies the preview image view that
            // receives the bitmap.
            case 18:
                BackgroundTask bitmapTask = (BackgroundTask) this.target;
                StoryUploader uploader = ((ViewTask) ((ActionDispatcher) bitmapTask.target).data).owner;
                Bitmap previewBitmap = (Bitmap) bitmapTask.argument;

                // Makes the preview visible before the bitmap is set and the preview is refreshed.
                uploader.previewImage.setVisibility(View.VISIBLE);
                StoryUploader.setPreviewBitmap(uploader.previewImage, previewBitmap);
                uploader.refreshPreview();
                return;

            // One playback tick: it does nothing unless the runner is playing, and each tick first
            // refreshes the elapsed position from playback.
            case 19:
                ProgressTicker ticker = (ProgressTicker) this.target;
                ActionRunner runner = ticker.owner;
                try {
                    if (runner.playing) {
                        ticker.elapsedMs = runner.playback.getPosition();
                        // Playback state 1 posts an audio-mode update with false to the UI thread;
                        // the tick keeps running afterwards.
                        if (runner.playback.state == 1) {
                            runner.activity.runOnUiThread(new AudioModeRunnable(2, runner, false));
                        }
                        // Always resolves to the runner's duration.
                        int limit = ticker.totalMs != runner.duration ? runner.duration : ticker.totalMs;
                        // State 0 or reaching the limit ends playback; for example, with a
                        // duration of 15000 ms and elapsed 15020 ms, the update is posted with
                        // true and playing is cleared, so later ticks stop early.
                        if (runner.playback.state == 0 ||
                                ticker.elapsedMs >= limit) {
                            runner.activity.runOnUiThread(new AudioModeRunnable(2, runner, true));
                            runner.playing = false;
                        }
                    }
                } catch (Exception e) {
                    // Reported with the false flag, unlike most other cases here.
                    CrashReporter.instance.reportSafely(e, false);
                }
                return;

            // Moves case 22 onto the fragment activity's UI thread, wrapping this runnable as its
            // target.
            case 23:
                ((DelayedHideListener) this.target).fragment.activity.runOnUiThread(new UiTaskRunnable(this, 22));
                return;

            case 24:
                // Reached through case 25, so the recorder is unwrapped from the enclosing
                // runnable.
                BroadcastRecorder recorder = (BroadcastRecorder) ((UiTaskRunnable) this.target).target;
                String savedVideoFilePath = recorder.countDownTimer.videoFile.getAbsolutePath();
                // The progress value is divided as an int before rounding; for example, progress
                // 157 gives 15, stored as the text "15".
                String duration = String.valueOf(Math.round(recorder.progressBar.getProgress() / 10));
                // A Profile is used only as a carrier: name marks the clip kind, city carries the
                // message type, phone the duration and address the file path.
                Profile profile = new Profile(0);
                if (recorder.hasCameraTag()) {
                    profile.setName("BVM");
                    profile.setCity(String.valueOf(SessionState.DEFAULT.settings.getVideoMessageType()));
                    // If thumbnail creation fails, the method returns without showing any popup.
                    if (!recorder.countDownTimer.createThumbnail(null, 50, recorder.countDownTimer.videoFile)) {
                        return;
                    }
                    // The gift popup reads the clip's thumbnail path from the email field (GalroVexController.showMediaMessage).
                    profile.setEmail(recorder.countDownTimer.thumbnailFile.getAbsolutePath());
                } else {
                    // Recordings without the camera tag are sent as audio messages and carry no
                    // thumbnail path.
                    profile.setName("BAM");
                    profile.setCity(String.valueOf(SessionState.DEFAULT.settings.getAudioMessageType()));
                }
                profile.setPhone(duration);
                profile.setAddress(savedVideoFilePath);
                LiveVideoBroadcastActivity broadcastActivity = recorder.activity;
                // The clip goes out like a paid gift: the gift panel closes and the gift popup
                // shows the clip for confirmation (GalroVexController.sendGiftViaApi uploads it).
                broadcastActivity.broadcastController.hideInfoLayout(false);
                broadcastActivity.broadcastController.giftController.showGiftPopup(profile, savedVideoFilePath, profile.getCity(),
                        new GameHelper(recorder, 0));
                return;

            case 25:
                // Acts only when a countdown timer exists: it stops the timer and then posts case
                // 24 to the UI thread to offer the recording.
                BroadcastRecorder broadcastRecorder = (BroadcastRecorder) this.target;
                try {
                    AppUtils.markStep(164);
                    if (broadcastRecorder.countDownTimer != null) {
                        if (broadcastRecorder.hasCameraTag())
                            broadcastRecorder.countDownTimer.stop();
                        else
                            broadcastRecorder.countDownTimer.stop();

                        broadcastRecorder.activity
                                .runOnUiThread(new UiTaskRunnable(this, 24));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            // Removes the payload layout held by the dismiss listener's action from the battle
            // container; failures are reported with the false flag.
            case 27:
                try {
                    DeferredAction2 deferredAction = (DeferredAction2) ((DismissAnimationListener) this.target).action;
                    ((BroadcastBattleView) deferredAction.target).battleContainer.removeView(((LinearLayout) deferredAction.payload));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                }
                return;

            case 28:
                // Starts two accelerating moves with fixed durations, using the callback's fields
                // as target coordinates exactly as they are stored.
                ViewAnimationCallback animation = (ViewAnimationCallback) this.target;
                try {
                    AnimatorBuilder firstAnimator = new AnimatorBuilder(animation.first);
                    firstAnimator.interpolator = new AccelerateInterpolator();
                    firstAnimator.addPropertyValue(View.X, animation.width);
                    firstAnimator.addPropertyValue(View.Y, animation.height);
                    firstAnimator.setDuration(200);
                    firstAnimator.start();
                    // The second view's move lasts 350 ms against 200 ms for the first, so it
                    // finishes later.
                    AnimatorBuilder secondAnimator = new AnimatorBuilder(animation.second);
                    secondAnimator.interpolator = new AccelerateInterpolator();
                    secondAnimator.addPropertyValue(View.X, animation.offset);
                    secondAnimator.addPropertyValue(View.Y, animation.delay);
                    secondAnimator.setDuration(350);
                    secondAnimator.start();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;

            // Also handles every mode not listed above, so a mismatched target type fails here
            // with an uncaught cast error.
            default:
                AppUtils.markStep(178);
                ((FacemaskPagerAdapter) ((DispatchClickListener) this.target).target)
                        .pendingRefresh = false;
        }
    }
}

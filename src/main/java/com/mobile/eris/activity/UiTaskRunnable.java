/*
 * Runs one of many UI jobs chosen by action, casting target to the type that job needs. The jobs
 * cover chat setup, closing dialogs and delivering FileCopyTask results, pausing a live broadcast,
 * the login progress dialog, a notification permission request, call-screen controls and elapsed
 * time, photo-stack and picker setup, and a wallpaper menu. Actions 3, 11 and 14 post a new
 * UiTaskRunnable wrapping this one with actions 2, 10 and 13. Those inner jobs reach the original
 * object through target.target. Most branches report exceptions to CrashReporter rather than
 * throw.
 */
package com.mobile.eris.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.broadcast.BroadcastStateHandler;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.PollTask;

import com.mobile.android.eris.R;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.model.Person;

import net.ossrs.yasea.SrsPublisher;

import tooltip.BannerPlacement;

/**
 * A [Runnable] that performs one of several activity UI tasks, selected by [action],
 * on the object held in [target].
 */
public final class UiTaskRunnable implements Runnable {
    public final int action;
    /**
     * Its type depends on action; a mismatch raises ClassCastException, which escapes run()
     * wherever the cast sits outside a try block.
     */
    public final Object target;

    public UiTaskRunnable(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        final Object receiver = this.target;
        switch (this.action) {
            case 0: {
                // Target is a ChatDelayedTask; the chat activity is reached through its activity
                // field.
                final ChatDelayedTask task = (ChatDelayedTask)receiver;
                try {
                    AppUtils.logStep(150);
                    final FrameLayout viewById = (FrameLayout)task.activity.findViewById(R.id.chat_bottom_frame);
                    // The bottom bar is inflated into the frame before chatController.init
                    // receives the coordinator view and profile id; the frame is made visible only
                    // after init returns.
                    task.activity.getLayoutInflater().inflate(R.layout.chat_bottom_bar, viewById);
                    final ChatActivity chatActivity = task.activity;
                    chatActivity.chatController.init(chatActivity, chatActivity.findViewById(R.id.coordinatorActivityChat), task.activity.profileId);
                    viewById.setVisibility(View.VISIBLE);
                    final com.mobile.eris.model.Booking profile = task.activity.profile;
                    // With an active session the video-call icon is hidden, and the message-field
                    // tooltip appears only outside group chats.
                    if (profile != null && profile.isActiveSession()) {
                        task.activity.findViewById(R.id.chat_video_call_icon).setVisibility(View.GONE);
                        if (!task.activity.isGroupChat()) {
                            AppHelper.showTooltip((TextView)task.activity.findViewById(R.id.message_text), AppUtils.getString(R.string.admin_msg_hint), BannerPlacement.TOP);
                        }
                    }
                }
                catch (Exception ex) {
                    CrashReporter.instance.report(ex, true);
                }
                return;
            }
            case 1: {
                try {
                    AppUtils.logStep(151);
                    final ChatActivity chatActivity = ((ChatDelayedTask)receiver).activity;
                    // Binds the chat with the profile id, last message id, unread count and tab
                    // index held by the activity when this runs.
                    chatActivity.presenter.bindChat(chatActivity, chatActivity.profileId, chatActivity.lastMessageId, chatActivity.lastUnreadCount, chatActivity.msgTabIndex);
                }
                catch (Exception ex2) {
                    CrashReporter.instance.report(ex2, true);
                }
                return;
            }
            case 2: {
                ((FileCopyTask)((UiTaskRunnable)receiver).target).callback.dialog.dismiss();
                return;
            }
            case 3: {
                final FileCopyTask task = (FileCopyTask)receiver;
                final ExternalSharingActivity activity = (ExternalSharingActivity)task.host;
                try {
                    // Asks for the dialog to close through a nested runnable with action 2, then
                    // hands the probing listener to processClip.
                    activity.runOnUiThread(new UiTaskRunnable(this, 2));
                    ExternalSharingActivity.processClip(activity, task.probingListener);
                }
                catch (Exception ex2) {
                    CrashReporter.instance.report(ex2, true);
                }
                return;
            }
            case 4: {
                final LiveVideoRestoreTask task = (LiveVideoRestoreTask)receiver;
                try {
                    AppUtils.logStep(152);
                }
                catch (Exception ex4) {
                    CrashReporter.instance.report(ex4, true);
                    return;
                }
                final LiveVideoBroadcastActivity activity = task.activity;
                try {
                    // If picture-in-picture was already requested or enterPip succeeds, the resume
                    // is only marked suppressed; otherwise the pause goes to the service
                    // connection if present.
                    if (activity.pipRequested || activity.enterPip()) {
                        activity.resumeSuppressed = true;
                    }
                    else {
                        final BroadcastStateHandler serviceConnection = activity.serviceConnection;
                        if (serviceConnection != null) {
                            serviceConnection.onStreamPaused(activity.broadcastType, activity.destroyed);
                        }
                        else {
                            // With no service connection, the secondary broadcaster's publisher is
                            // paused only when broadcastType is not 1 and both objects exist.
                            final boolean suppressBroadcastEnter = activity.broadcastType != 1;
                            if (suppressBroadcastEnter) {
                                final BroadcasterService secondaryBroadcaster = activity.secondaryBroadcaster;
                                if (secondaryBroadcaster != null) {
                                    final SrsPublisher srsPublisher = secondaryBroadcaster.serviceHelper.publisher;
                                    if (srsPublisher != null) {
                                        srsPublisher.setActivityPaused(true);
                                    }
                                }
                            }
                        }
                    }
                    // Cleared on every path that does not throw, so one request affects a single
                    // pause.
                    activity.pipRequested = false;
                }
                catch (Exception ex3) {
                    CrashReporter.instance.report(ex3, true);
                }
                return;
            }
            case 5: {
                final LoginActivity activity = (LoginActivity)receiver;
                try {
                    AppUtils.logStep(154);
                    // The previous dialog is dismissed before the field is overwritten, so it is
                    // not left on screen with no reference.
                    final Dialog progressDialog = activity.progressDialog;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    activity.progressDialog = new ProgressDialog(activity, R.style.AppTheme_Dark_Dialog);
                    activity.progressDialog.setIndeterminate(true);
                    activity.progressDialog.setMessage(AppUtils.getString(R.string.login_authentication));
                    // show() is skipped while the activity is finishing; the dialog is still
                    // created and stored.
                    if (!activity.isFinishing()) {
                        activity.progressDialog.show();
                    }
                }
                catch (Exception ex5) {
                    CrashReporter.instance.report(ex5, false);
                }
                return;
            }
            case 6: {
                final MainActivity activity = (MainActivity)receiver;
                try {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so
                    // older devices skip the request.
                    if (!activity.isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activity.requestPermission(new String[] { "android.permission.POST_NOTIFICATIONS" }, new NoOpCallbacks());
                    }
                }
                catch (Exception ex2) {
                    CrashReporter.instance.report(ex2, true);
                }
                return;
            }
            case 7: {
                final UiUpdateTask task = (UiUpdateTask)receiver;
                // Without a try block, a failed cast or an exception from toggleSpeaker propagates
                // out of run().
                final MediaCallActivity activity = (MediaCallActivity)task.target;
                final ImageView imageView = (ImageView)task.data;
                activity.toggleSpeaker(imageView);
                return;
            }
            case 8: {
                final PollTask task = (PollTask)receiver;
                try {
                    // task.manager holds a start time in milliseconds. For 3,725,000 ms elapsed:
                    // 3725 s gives 5 s, 62 min gives 2 min, and 1 h, shown as three formatted
                    // parts joined by colons.
                    final long totalSeconds = (DateUtils.currentTimeMillis() - (Long)task.manager) / 1000L;
                    final long n = totalSeconds >= 60L ? totalSeconds % 60L : totalSeconds;
                    final long totalMinutes = totalSeconds / 60L;
                    final long n2 = totalMinutes >= 60L ? totalMinutes % 60L : totalMinutes;
                    long n3 = totalMinutes / 60L;
                    if (n3 >= 24L) {
                        n3 %= 24L;
                    }
                    final StringBuilder sb = new StringBuilder();
                    // The hour part and its colon are added only when nonzero, so 125 s shows as
                    // minutes and seconds alone.
                    if (n3 > 0L) {
                        sb.append(MediaCallActivity.formatTimeUnit((MediaCallActivity)task.target, n3) + ":");
                    }
                    final StringBuilder text = sb.append(MediaCallActivity.formatTimeUnit((MediaCallActivity)task.target, n2) + ":")
                            .append(MediaCallActivity.formatTimeUnit((MediaCallActivity)task.target, n));
                    ((TextView)task.extra).setText(text.toString());
                }
                catch (Exception ex6) {
                    CrashReporter.instance.report(ex6, false);
                }
                return;
            }
            case 9: {
                ((MediaCallActivity)receiver).callRecorder.stop();
                return;
            }
            case 10: {
                try {
                    AppUtils.logStep(158);
                    // Target is the wrapping UiTaskRunnable posted by action 11, whose own target
                    // is the PhotoStackActivity.
                    final PhotoStackActivity activity = (PhotoStackActivity)((UiTaskRunnable)receiver).target;
                    ((app.storage.ImageLoader) MainActivity.services.taskService).startBackgroundProcess(activity, 62, false);
                }
                catch (Exception ex7) {
                    CrashReporter.instance.report(ex7, true);
                }
                return;
            }
            case 11: {
                ((PhotoStackActivity)receiver).runOnUiThread(new UiTaskRunnable(this, 10));
                return;
            }
            case 12: {
                final TelbeLorPickerActivity activity = (TelbeLorPickerActivity)receiver;
                try {
                    // The camera is configured with the activity's media config and busy flag
                    // before the recording timer starts.
                    activity.cameraController.configure(activity.mediaConfig, activity.isBusy);
                    activity.startRecordingTimer();
                }
                catch (Exception ex7) {
                    CrashReporter.instance.report(ex7, true);
                }
                return;
            }
            case 13: {
                ((FileCopyTask)((UiTaskRunnable)receiver).target).callback.dialog.dismiss();
                return;
            }
            case 14: {
                final FileCopyTask task = (FileCopyTask)receiver;
                final TelbeLorPickerActivity pickerActivity = (TelbeLorPickerActivity)task.host;
                try {
                    // As in action 3: the dialog's dismissal is requested through a nested
                    // runnable with action 13, then the result goes to the picker's result
                    // handler.
                    pickerActivity.runOnUiThread(new UiTaskRunnable(this, 13));
                    pickerActivity.resultHandler.onMediaPicked(task.probingListener);
                }
                catch (Exception ex8) {
                    CrashReporter.instance.report(ex8, true);
                }
                return;
            }
            default: {
                try {
                    // Any action above 14 treats the target as a WallpaperActivity and opens its
                    // options menu.
                    AppUtils.logStep(160);
                    ((WallpaperActivity)receiver).openOptionsMenu();
                }
                catch (Exception ex9) {
                    CrashReporter.instance.report(ex9, true);
                }
                return;
            }
        }
    }
}

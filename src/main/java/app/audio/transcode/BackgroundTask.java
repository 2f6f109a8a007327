/*
 * Decodes an audio file to raw PCM on two worker threads, and runs a wide set of unrelated UI,
 * call, chat and task-callback jobs, each picked by taskId in run(). The object a job works on and
 * its input sit in the untyped target and argument slots, and each branch casts them to the types
 * it expects. For decoding, task 0 calls configureDecoder, starts task 1 on the shared
 * ExecutorHolder executor and then feeds samples. Task 1 drains decoded buffers into the session's
 * bufferQueue and releases the decoder when it finishes. Both workers share one TranscodeSession
 * through its decoder and durationMs fields, so the decoder must be configured before the output
 * worker is built. Most other branches catch their exceptions and report them through
 * CrashReporter.
 */
package app.audio.transcode;

import app.async.PendingTask;
import app.base2.ActivityStack;
import app.base2.SessionState;
import app.broadcast.BroadcastListController;
import app.broadcast.invite.ContactListController;
import app.broadcast2.ExecutorHolder;
import app.ui.TaskCallback;
import app.call.ActionDispatcher;
import app.call.CacheFileManager;
import app.call.CallSignaler;
import app.call.PeerObserver;
import app.call.ResultCallback;
import app.call.UiTaskRunnable;
import app.dialogs.NotificationHelper;
import app.dialogs.NotificationReceiver;
import app.drawing.DrawingToolbar;
import app.drawing.EditOverlay;
import app.loader.ContentLoader;
import app.mediaedit.MediaFrameComposer;
import app.callback.ExportCallback;
import app.mediaedit.MediaTaskRunner;
import app.mediaedit.ProcessTask;
import app.chat.request.SendMessageTask;
import app.story.StoryController;
import app.story.StoryGroup;
import app.story.ImageLoadCallback;
import tooltip.BannerPlacement;
import app.ui.PhotoCompressor;
import app.ui.ChatInputPanel;
import app.ui.ChatWindow;
import app.ui.WallpaperHelper;
import app.ui.WordListUpdater;
import app.util.AppHelper;
import app.util.DataCacheManager;
import app.util.LocationHelper;
import com.mobile.eris.model.ChatItem;
import com.mobile.eris.model.ChatMessageList;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Credentials;
import org.json.JSONArray;
import app.ui.ItemClickListener;
import app.ui.ReactionEmojiDialog;
import app.ui.ReactionGridAdapter;
import app.telbelor.edit.StoryItem;
import app.telbelor.edit.StoryUploader;
import app.telbelor.edit.ViewTask;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.VersusSession;
import app.util2.IntArrays;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.TelbeLorEditActivity;
import com.mobile.eris.custom.circleprogress.CircleProgressView;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage;
import com.mobile.eris.model.Conversation;
import com.mobile.eris.model.ConversationList;
import com.mobile.eris.model.FeedItem;
import com.mobile.eris.model.FollowEntry;
import com.mobile.eris.model.ListEntry;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.ProfileVisit;
import com.mobile.eris.model.ResultSet;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.Order;
import com.mobile.eris.umedia.video.frame.TileView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.webrtc.IceCandidate;

import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * One runnable type shared by many jobs; the constructor used decides which slot holds which
 * object, so a new job must match the casts in its run() branch.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Fixed at construction and read only by run() and the constructors; it never changes
     * afterwards.
     */
    public final int taskId;
    /**
     * The object a job acts on. Its type depends on taskId, for example TranscodeSession for ids 0
     * and 1 and PendingTask for ids 17 and 18.
     */
    public final Object target;
    /**
     * Left non-final because the decoding path replaces it: configureDecoder stores a
     * MediaExtractor here, task 0 nulls it after release, and task 1 keeps the reused BufferInfo
     * here.
     */
    public Object argument;

    // The boolean only distinguishes this overload from the (Object, Object, int) one.
    public BackgroundTask(Object obj, int i, Object obj2, boolean marker) {
        // The parameter order is the reverse of the (Object, Object, int) constructor: the first
        // object becomes the argument and the last becomes the target.
        this.taskId = i;
        this.argument = obj;
        this.target = obj2;
    }

    /**
     * Most jobs use this form, with the target first and the argument second; task 5 builds task 6
     * this way, passing the ChatWindow and the status set.
     */
    public BackgroundTask(Object obj, Object obj2, int i) {
        this.taskId = i;
        this.target = obj;
        this.argument = obj2;
    }

    /**
     * Builds the decode workers. For id 1 the session's decoder must already exist, because it is
     * called here, and one BufferInfo is created that drainDecoderOutput reuses for every dequeue.
     */
    public BackgroundTask(TranscodeSession transcodeSession, int i) {
        this.taskId = i;
        switch (i) {
            case 1:
                this.target = transcodeSession;
                transcodeSession.decoder.getOutputBuffers();
                this.argument = new MediaCodec.BufferInfo();
                return;
            default:
                this.target = transcodeSession;
                return;
        }
    }

    /**
     * Task 19. The observer is read and invoked while holding the PendingTask's lock, so reading
     * the listener and calling it happen as one step, and the argument Task's getResult is passed
     * on.
     */
    private final void notifySuccess() {
        PendingTask pendingTask = (PendingTask) this.target;
        synchronized (pendingTask.lock) {
            OnSuccessListener observer = (OnSuccessListener) pendingTask.observer;
            if (observer != null) {
                observer.onSuccess(((Task) this.argument).getResult());
            }
        }
    }

    /**
     * Task 21. For media types 3 and 7, the source is copied to a storage file and the target to a
     * temp file, both named "telbelor_original_file". Every other type copies only the source to
     * the temp file.
     */
    private final void copyOriginalFiles() {
        ProcessTask processTask = (ProcessTask) this.argument;
        try {
            if (IntArrays.matches(3, processTask.mediaType) || IntArrays.matches(7, processTask.mediaType)) {
                File fileCreate = CacheFileManager.getStorageFile("telbelor_original_file");
                File fileCreate2 = CacheFileManager.getTempFile("telbelor_original_file");
                // Each destination is created when missing, so the copy always has an existing
                // file to write into.
                if (!fileCreate.exists()) {
                    fileCreate.createNewFile();
                }
                if (!fileCreate2.exists()) {
                    fileCreate2.createNewFile();
                }
                AppUtils.copyFile(processTask.sourceFile, fileCreate);
                AppUtils.copyFile(processTask.targetFile, fileCreate2);
            } else {
                File fileCreate3 = CacheFileManager.getTempFile("telbelor_original_file");
                if (!fileCreate3.exists()) {
                    fileCreate3.createNewFile();
                }
                AppUtils.copyFile(processTask.sourceFile, fileCreate3);
            }
            ((MediaTaskRunner) this.target).executor.shutdown();
        } catch (Exception e) {
            // The executor shutdown sits inside the try, so any failure while creating or copying
            // files leaves the runner's executor running.
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Task 22. The ExportCallback wrapping this task is installed on the composer before any
     * export starts. If saving or exporting throws, the task behind the callback's owner is
     * cancelled through its MediaTaskRunner target.
     */
    private final void prepareEditing() {
        ExportCallback callback = new ExportCallback(this);
        MediaFrameComposer mediaEditor = (MediaFrameComposer) this.argument;
        ProcessTask processTask = mediaEditor.task;
        mediaEditor.callback = callback;
        try {
            // Media types 3 and 7 save the overlay alone and export the source video with the GIF
            // frames. All other types save the composed picture and export that file.
            if (!IntArrays.matches(7, processTask.mediaType) && !IntArrays.matches(3, processTask.mediaType)) {
                mediaEditor.saveImage(false);
                mediaEditor.sourceFile = mediaEditor.mergedVideoFile;
                mediaEditor.exportVideo(processTask.mediaType);
                return;
            }
            mediaEditor.saveImage(true);
            mediaEditor.sourceFile = processTask.sourceFile;
            mediaEditor.composeFrames(false, false, true);
            mediaEditor.exportVideo(processTask.mediaType);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            MediaTaskRunner.cancelTask((MediaTaskRunner) ((BackgroundTask) callback.owner).target);
        }
    }

    /**
     * Task 23. The frame view is sized and placed around the current view with a 10dp margin on
     * every side and copies its rotation. With 10dp at 20px, a 300x200 view at (50,80) gives a
     * 340x240 frame at (30,60).
     */
    private final void alignView() {
        View view = (View) this.argument;
        EditOverlay editOverlay = (EditOverlay) this.target;
        try {
            int iDpToPx = AppUtils.dpToPx(editOverlay.container.getContext(), 10);
            int measuredWidth = editOverlay.currentView.getMeasuredWidth();
            int measuredHeight = (iDpToPx * 2) + editOverlay.currentView.getMeasuredHeight();
            int i = iDpToPx * 2;
            view.getLayoutParams().width = measuredWidth + i;
            view.getLayoutParams().height = measuredHeight;
            view.setLayoutParams(view.getLayoutParams());
            view.setX(editOverlay.currentView.getX() - iDpToPx);
            view.setY(editOverlay.currentView.getY() - iDpToPx);
            view.setRotation(editOverlay.currentView.getRotation());
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Task 24. The ImageView's current drawable is turned into a bitmap and replaced with
     * ImageLoader.circleDrawable of that bitmap, built with the toolbar's activity.
     */
    private final void applyBlurEffect() {
        ImageView imageView = (ImageView) this.argument;
        try {
            TelbeLorEditActivity telbeLorEditActivity = ((DrawingToolbar) this.target).activity;
            Bitmap bitmapDrawableToBitmap = ImageLoader.drawableToBitmap(imageView.getDrawable());
            imageView.setImageDrawable(ImageLoader.circleDrawable(telbeLorEditActivity, bitmapDrawableToBitmap));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Task 25. If making the preview visible throws, the job stops there. Otherwise the view is
     * tagged with the story item's id and the bitmap is shown only once the view has a measured
     * width.
     */
    private final void showStoryPreview() {
        ActionDispatcher actionDispatcher = (ActionDispatcher) this.target;
        try {
            ((ViewTask) actionDispatcher.data).owner.previewImage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }
        ViewTask viewTask = (ViewTask) actionDispatcher.data;
        try {
            viewTask.owner.previewImage.setTag(R.id.story_preview_img, ((StoryItem) actionDispatcher.owner).id);
            if (viewTask.owner.previewImage.getMeasuredWidth() > 0) {
                StoryUploader storyUploader = viewTask.owner;
                Bitmap bitmap = (Bitmap) this.argument;
                storyUploader.previewImage.setVisibility(View.VISIBLE);
                // The argument is the bitmap to show; refreshPreview runs after it is set so the
                // uploader redraws with it.
                StoryUploader.setPreviewBitmap(storyUploader.previewImage, bitmap);
                storyUploader.refreshPreview();
                return;
            }
            // Not laid out yet: retry once the view has been measured.
            viewTask.owner.previewImage.post(new UiTaskRunnable(this, 18));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Task 27. The notification data is read from the fields of the VersusSession target, and the
     * argument supplies the bitmap.
     */
    private final void showNotification() {
        try {
            AppUtils.trackEvent(163);
            VersusSession versusSession = (VersusSession) this.target;
            NotificationReceiver notificationReceiver = (NotificationReceiver) versusSession.timer;
            // The fields the notification's VersusSession constructor sets (NotificationReceiver.onReceive).
            Context context = (Context) versusSession.host;
            String str = (String) versusSession.iChatHelper;
            String str2 = (String) versusSession.helper;
            String str3 = (String) versusSession.payload;
            Long l = (Long) versusSession.owner;
            String str4 = (String) versusSession.view;
            Bitmap bitmap = (Bitmap) this.argument;
            try {
                Notification notificationBuildNotification = notificationReceiver.buildNotification(context, str, str2, str3, l, str4, bitmap, false);
                // A null result from buildNotification means nothing is posted, with no error
                // reported.
                if (notificationBuildNotification != null) {
                    // The notification id is the Long truncated to int, so two values 2^32 apart
                    // share one id; for example, 4294967297 gives 1.
                    notificationReceiver.getNotificationManager(context).notify(l.intValue(), notificationBuildNotification);
                }
            } catch (Throwable th) {
                CrashReporter.instance.reportSafely(th, true);
                try {
                    // If building or posting fails, every notification of that manager is
                    // cancelled after the failure is reported.
                    notificationReceiver.getNotificationManager(context).cancelAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
    }

    /**
     * Task 28. Routes the launch intent by its "notificationType" extra to chat, live invitation,
     * live stream or story handling; any other type does nothing but remove the extra.
     */
    private final void handleNotificationIntent() {
        NotificationHelper notificationHelper = (NotificationHelper) this.target;
        BaseActivity baseActivity = (BaseActivity) this.argument;
        try {
            String string = baseActivity.getIntent().getExtras().getString("notificationType");
            if ("chat".equals(string)) {
                // A missing or non-numeric PROFILE_ID throws here, so the catch reports it and the
                // notificationType extra is left in place.
                Long lValueOf = Long.valueOf(Long.parseLong(baseActivity.getIntent().getExtras().getString("PROFILE_ID")));
                String string2 = baseActivity.getIntent().getExtras().getString("GROUP_ID");
                Intent intent = new Intent(baseActivity, ChatActivity.class);
                // A blank GROUP_ID opens a private chat with the profile; otherwise the parsed
                // group id opens a group chat.
                if (AppUtils.isBlank(string2)) {
                    intent.putExtra("PROFILE_ID", lValueOf);
                    intent.putExtra("SOURCE", "NOTIFIER");
                } else {
                    intent.putExtra("GROUP_ID", Long.parseLong(string2));
                    intent.putExtra("SOURCE", "GROUP");
                }
                List<BaseActivity> chatActivities = new ArrayList<>();
                ArrayList activities = ActivityStack.activities;
                if (activities.size() > 0) {
                    // The activity stack is walked from the last index down, collecting every
                    // ChatActivity currently open.
                    for (int i = activities.size() - 1; i >= 0; i--) {
                        BaseActivity activity = (BaseActivity) activities.get(i);
                        if (activity.getClass().getName().equals(ChatActivity.class.getName())) {
                            chatActivities.add(activity);
                        }
                    }
                }
                for (BaseActivity baseActivity2 : chatActivities) {
                    if (!equals(baseActivity2)) {
                        baseActivity2.finish();
                    }
                }
                // When the notification's profile is the signed-in user's own, that profile is put
                // under "PERSON" in the CallbackTask map before the chat starts.
                if (lValueOf.equals(SessionState.currentSession.settings.getProfile().getId())) {
                    ((HashMap) CallbackTask.getInstance().owner).put("PERSON", SessionState.currentSession.settings.getProfile());
                }
                intent.setFlags(4325376);
                baseActivity.startActivity(intent);
            } else if ("liveinvitation".equals(string)) {
                new ContactListController(baseActivity).showNextInvitation(null, true);
            } else if ("livestream".equals(string)) {
                // The BroadcastListController is created once and kept in the helper's
                // cachedState, so later live-stream notifications reuse it.
                if (notificationHelper.cachedState == null) {
                    notificationHelper.cachedState = new BroadcastListController(baseActivity);
                }
                Long lValueOf2 = Long.valueOf(Long.parseLong(baseActivity.getIntent().getExtras().getString("PROFILE_ID")));
                String string3 = baseActivity.getIntent().getExtras().getString("NAME");
                // A Participant is built from the notification alone: the profile id serves as
                // user id, profile id and booking id, and NAME becomes the booking name.
                Participant participant = new Participant();
                participant.setUserId(lValueOf2);
                participant.setProfileId(lValueOf2);
                Booking booking = new Booking();
                booking.setBookingId(lValueOf2);
                booking.setName(string3);
                participant.setBooking(booking);
                BroadcastListController broadcastListController = notificationHelper.cachedState;
                broadcastListController.currentBroadcast = participant;
                broadcastListController.openBroadcast(participant, false);
            } else if ("story".equals(string)) {
                // Any StoryActivity already open is finished, so only the new one opened for the
                // story post is left.
                BaseActivity baseActivityFindActivityByClass = ActivityStack.findActivityByClass(StoryActivity.class);
                if (baseActivityFindActivityByClass != null) {
                    baseActivityFindActivityByClass.finish();
                }
                Long storyPostId = Long.valueOf(Long.parseLong(baseActivity.getIntent().getExtras().getString("STORY_POST_ID")));
                Intent intent2 = new Intent(baseActivity, StoryActivity.class);
                intent2.putExtra("source", "external");
                intent2.putExtra("storyPostId", storyPostId);
                baseActivity.startActivity(intent2);
            }
            // Removing the extra after handling stops the same intent from being routed again, for
            // example when the activity reads it a second time.
            baseActivity.getIntent().removeExtra("notificationType");
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Runs on the input worker after configureDecoder. It feeds compressed samples until the end
     * of the track or of durationMs, then queues an end-of-stream buffer and returns.
     */
    public void feedDecoderInput() {
        MediaExtractor mediaExtractor = (MediaExtractor) this.argument;
        TranscodeSession transcodeSession = (TranscodeSession) this.target;
        // Mode 2 is MediaExtractor.SEEK_TO_CLOSEST_SYNC, so decoding starts from the sync sample
        // closest to time zero.
        mediaExtractor.seekTo(0L, 2);
        while (true) {
            // The timeout is in microseconds. A negative index means no input buffer was free
            // within 5ms, and the loop simply tries again.
            int iDequeueInputBuffer = transcodeSession.decoder.dequeueInputBuffer(5000L);
            if (iDequeueInputBuffer >= 0) {
                ByteBuffer inputBuffer = transcodeSession.decoder.getInputBuffer(iDequeueInputBuffer);
                int sampleData = ((MediaExtractor) this.argument).readSampleData(inputBuffer, 0);
                long sampleTime = ((MediaExtractor) this.argument).getSampleTime();
                // durationMs is in milliseconds and sample times are in microseconds, hence the
                // factor of 1000. With durationMs 3000, a sample at 3,000,023µs is treated as the
                // end.
                if (sampleTime > transcodeSession.durationMs * 1000) {
                    sampleData = -1;
                }
                // readSampleData returns -1 when the track is exhausted. A zero-length read also
                // ends input here.
                if (sampleData <= 0) {
                    Log.d("AudioTransCoder", "Decode input reach eos.");
                    // Flag 4 is MediaCodec.BUFFER_FLAG_END_OF_STREAM. It lets the output worker
                    // see the end through the flags of its BufferInfo.
                    transcodeSession.decoder.queueInputBuffer(iDequeueInputBuffer, 0, 0, sampleTime, 4);
                    return;
                } else {
                    transcodeSession.decoder.queueInputBuffer(iDequeueInputBuffer, 0, sampleData, sampleTime, 0);
                    ((MediaExtractor) this.argument).advance();
                }
            }
        }
    }

    /**
     * Runs on the output worker. It dequeues decoded buffers with a 5ms timeout and hands each one
     * to the session's bufferQueue as a RawBuffer until a buffer carries the end-of-stream flag.
     */
    public void drainDecoderOutput() throws InterruptedException {
        while (true) {
            TranscodeSession transcodeSession = (TranscodeSession) this.target;
            int iDequeueOutputBuffer = transcodeSession.decoder.dequeueOutputBuffer((MediaCodec.BufferInfo) this.argument, 5000L);
            // The codes -3, -2 and -1 are INFO_OUTPUT_BUFFERS_CHANGED, INFO_OUTPUT_FORMAT_CHANGED
            // and INFO_TRY_AGAIN_LATER. Only a non-negative value is a real buffer index.
            if (iDequeueOutputBuffer != -3) {
                if (iDequeueOutputBuffer == -2) {
                    Log.d("AudioTransCoder", "decodeOutput20: INFO_OUTPUT_FORMAT_CHANGED");
                    MediaFormat outputFormat = transcodeSession.decoder.getOutputFormat();
                    // The decoded sample rate and channel count are passed to a FormatChangeTask,
                    // which runs on the shared executor instead of this thread.
                    FormatChangeTask formatChangeTask = new FormatChangeTask(transcodeSession);
                    int integer = outputFormat.getInteger("sample-rate");
                    int integer2 = outputFormat.getInteger("channel-count");
                    formatChangeTask.sampleRate = integer;
                    formatChangeTask.channelCount = integer2;
                    ExecutorHolder.executor.execute(formatChangeTask);
                } else if (iDequeueOutputBuffer == -1) {
                    Log.d("AudioTransCoder", "dequeueOutputBuffer timed out!");
                } else {
                    if ((((MediaCodec.BufferInfo) this.argument).flags & 4) != 0) {
                        // The end-of-stream buffer is queued as a RawBuffer with null data and its
                        // last flag set, so the consumer sees the end after all the PCM buffers.
                        transcodeSession.bufferQueue.put(new RawBuffer(null, ((MediaCodec.BufferInfo) this.argument).presentationTimeUs, true));
                    } else {
                        ByteBuffer outputBuffer = transcodeSession.decoder.getOutputBuffer(iDequeueOutputBuffer);
                        // The PCM bytes are copied out into a new array of BufferInfo.size bytes,
                        // because the codec's buffer is handed back by releaseOutputBuffer just
                        // after.
                        byte[] bArr = new byte[((MediaCodec.BufferInfo) this.argument).size];
                        outputBuffer.get(bArr, 0, bArr.length);
                        transcodeSession.bufferQueue.put(new RawBuffer(bArr, ((MediaCodec.BufferInfo) this.argument).presentationTimeUs, false));
                    }
                    // Every dequeued buffer is released without rendering, including the
                    // end-of-stream one, so the codec can reuse it.
                    transcodeSession.decoder.releaseOutputBuffer(iDequeueOutputBuffer, false);
                }
            } else {
                Log.d("AudioTransCoder", "decodeOutput20: INFO_OUTPUT_BUFFERS_CHANGED");
            }
            // Checked after every dequeue, info codes included. The loop ends only once a dequeued
            // buffer has set the end-of-stream flag in the shared BufferInfo.
            if ((((MediaCodec.BufferInfo) this.argument).flags & 4) != 0) {
                Log.d("AudioTransCoder", "Decode output reach eos.");
                return;
            }
        }
    }

    /**
     * Opens the input file and selects its first track whose mime starts with "audio". It sets
     * durationMs when unknown, then creates, configures and starts a decoder for that mime type.
     */
    public void configureDecoder() throws IOException {
        TranscodeSession transcodeSession = (TranscodeSession) this.target;
        MediaExtractor mediaExtractor = new MediaExtractor();
        // The extractor is stored in argument before anything can throw, so task 0's finally
        // releases it even when setup fails later.
        this.argument = mediaExtractor;
        mediaExtractor.setDataSource(transcodeSession.inputFile.getAbsolutePath());
        int trackCount = ((MediaExtractor) this.argument).getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = ((MediaExtractor) this.argument).getTrackFormat(i);
            String string = trackFormat.getString("mime");
            if (!TextUtils.isEmpty(string) && string.startsWith("audio")) {
                ((MediaExtractor) this.argument).selectTrack(i);
                // A durationMs set in advance is kept. Otherwise durationUs is converted to
                // milliseconds, for example 5,432,100µs gives 5432.
                if (transcodeSession.durationMs == 0) {
                    try {
                        transcodeSession.durationMs = trackFormat.getLong("durationUs") / 1000;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When the track format has no duration, a MediaPlayer prepared on the
                        // same file supplies getDuration in milliseconds, and the player is always
                        // released.
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(transcodeSession.inputFile.getAbsolutePath());
                            mediaPlayer.prepare();
                            transcodeSession.durationMs = mediaPlayer.getDuration();
                        } finally {
                            mediaPlayer.release();
                        }
                    }
                }
                // A duration still at zero would end input at once in feedDecoderInput, so setup
                // stops with an exception.
                if (transcodeSession.durationMs == 0) {
                    throw new IllegalStateException("We can not get duration info from input file: " + transcodeSession.inputFile);
                }
                transcodeSession.decoder = MediaCodec.createDecoderByType(string);
                // No output surface is given, so the decoder delivers raw bytes into ByteBuffers.
                transcodeSession.decoder.configure(trackFormat, null, null, 0);
                transcodeSession.decoder.start();
                return;
            }
        }
    }

    /**
     * Stops and releases the decoder, then clears the field. The null check turns a second call
     * into a no-op.
     */
    public void releaseDecoder() {
        TranscodeSession transcodeSession = (TranscodeSession) this.target;
        MediaCodec mediaCodec = transcodeSession.decoder;
        if (mediaCodec != null) {
            mediaCodec.stop();
            transcodeSession.decoder.release();
            transcodeSession.decoder = null;
        }
    }

    // Each task id selects one of the jobs this runnable is shared between.
    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                boolean outputStarted = false;
                try {
                    // configureDecoder must finish first, because the output worker's constructor
                    // uses the session's decoder.
                    configureDecoder();
                    BackgroundTask outputWorker = new BackgroundTask((TranscodeSession) target, 1);
                    // The output worker runs on another thread while this one feeds input. The
                    // decoder frees input buffers only as its output is drained.
                    ExecutorHolder.executor.execute(outputWorker);
                    outputStarted = true;
                    feedDecoderInput();
                } catch (Exception e) {
                    e.printStackTrace();
                    TranscodeListener inputListener = ((TranscodeSession) target).listener;
                    if (!outputStarted && inputListener != null) {
                        inputListener.onFailed();
                    }
                } finally {
                    // The extractor belongs to the input worker and is released here on every
                    // path, even if configureDecoder never created one.
                    MediaExtractor mediaExtractor = (MediaExtractor) this.argument;
                    if (mediaExtractor != null) {
                        mediaExtractor.release();
                        this.argument = null;
                    }
                }
                Log.d("AudioTransCoder", "Decode input worker done.");
                return;
            }
            case 1: {
                try {
                    drainDecoderOutput();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures on the output side reach errorListener. Failures in the input
                    // worker reach it only when the output worker was never started.
                    TranscodeListener errorListener = ((TranscodeSession) target).listener;
                    if (errorListener != null) {
                        errorListener.onFailed();
                    }
                } finally {
                    // The output worker owns the decoder's release, after it reaches end of stream
                    // or fails.
                    releaseDecoder();
                }
                Log.d("AudioTransCoder", "Decode output worker done.");
                return;
            }
            case 2:
                try {
                    AppUtils.trackEvent(251);
                    ((app.storage.ImageLoader) MainActivity.callController.actionCallback).request((CallSignaler) this.argument, 51, true, String.valueOf(((CallSignaler) target).targetUserId));
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 3:
                try {
                    AppUtils.trackEvent(254);
                    PeerObserver peerObserver = (PeerObserver) target;
                    IceCandidate iceCandidate = (IceCandidate) this.argument;
                    // Task 3. The ICE candidate is sent through the CallSignaler held by the
                    // observer's call. The inner catch covers the send itself, and the outer one
                    // covers the casts.
                    CallSignaler callSession = (CallSignaler) peerObserver.call.callback;
                    try {
                        callSession.sendIceCandidate(iceCandidate);
                    } catch (Throwable e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 4: {
                // A list just loaded (BaseGridController.submitItems) refreshes the people of the
                // last-contacts list (DataCacheManager.cachedList): a changed name, avatar, status
                // text or city is taken over, and a deleted or banned profile's entry goes. The list
                // is saved only when something changed.
                ChatMessageList contacts = DataCacheManager.cachedList;
                Object[] changedItems = (Object[]) this.argument;
                // Nothing is done when there is no cached contact list, the list is empty, or no
                // items were passed in.
                if (contacts == null || contacts.getItems() == null || contacts.getItems().isEmpty()
                        || changedItems == null || changedItems.length <= 0) {
                    return;
                }
                try {
                    boolean changed = false;
                    List<Object> removed = new ArrayList<>();
                    for (Object entry : contacts.getItems()) {
                        ChatRecord summary = ((ChatItem) entry).getRecord();
                        // Contacts without a record or a status profile cannot be compared and are
                        // skipped.
                        if (summary == null || summary.getStatus() == null) {
                            continue;
                        }
                        Booking user = summary.getStatus();
                        for (Object item : changedItems) {
                            // Each loaded item is mapped to its profile by type: a ChatRecord's
                            // status, a Booking itself, or a ProfileVisit's or FollowEntry's user.
                            // Any other type gives null and is skipped.
                            Booking profile = item instanceof ChatRecord ? ((ChatRecord) item).getStatus()
                                    : item instanceof Booking ? (Booking) item
                                    : item instanceof ProfileVisit ? ((ProfileVisit) item).getUser()
                                    : item instanceof FollowEntry ? ((FollowEntry) item).getUser() : null;
                            // The item is skipped when it is for another id, or when the profile
                            // is alive and the name, avatar, status text and city all match. A
                            // changed city alone is enough to update.
                            if (profile == null || !user.getId().equals(profile.getId())
                                    || (!profile.isDeleted() && !profile.isBanned()
                                    && java.util.Objects.equals(user.getName(), profile.getName())
                                    && java.util.Objects.equals(user.getAvatar(), profile.getAvatar())
                                    && java.util.Objects.equals(user.getStatusText(), profile.getStatusText())
                                    && java.util.Objects.equals(user.getCity(), profile.getCity()))) {
                                continue;
                            }
                            if (profile.isDeleted() || profile.isBanned()) {
                                // Deleted or banned entries are collected and removed after the
                                // loop, because removing from getItems while iterating it would
                                // break the iteration.
                                removed.add(entry);
                            } else {
                                // The whole status profile is replaced by the loaded one, not only
                                // the changed fields.
                                summary.setStatus(profile);
                            }
                            changed = true;
                        }
                    }
                    if (changed) {
                        contacts.getItems().removeAll(removed);
                        // The trimmed and updated list is saved asynchronously under the
                        // contact-people cache key.
                        LocationHelper.putCacheAsync(DataCacheManager.contactPeopleKey(), contacts, null);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 5:
                try {
                    ChatWindow controller = (ChatWindow) ((TaskCallback) target).target;
                    Set statusChanges = (Set) this.argument;
                    try {
                        // While a bottom panel of the input bar is open, the changes are posted
                        // to the bottom frame as task 6 instead of being applied now.
                        if (controller.activity.chatController.visible) {
                            controller.activity.findViewById(R.id.chat_bottom_frame).post(new BackgroundTask(controller, statusChanges, 6));
                        } else {
                            controller.updateReplyBar(statusChanges);
                        }
                        // The translator bar is refreshed in both branches, even when the reply
                        // bar update is posted for later.
                        controller.updateTranslatorBar();
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 6:
                ((ChatWindow) target).updateReplyBar((Set) this.argument);
                return;
            case 7: {
                // Packet 32 (the other side deleted a message): the shown message is marked
                // deleted ("D"), the list redrawn and the conversation saved.
                ChatWindow controller = (ChatWindow) target;
                try {
                    AppUtils.trackEvent(264);
                    Object[] items = controller.adapter.items;
                    if (items != null) {
                        for (Object item : items) {
                            if (!(item instanceof ChatRecord)) {
                                continue;
                            }
                            ChatRecord message = (ChatRecord) item;
                            // The argument is the deleted message's id as a string, compared with
                            // each message's messageId and extraId as strings. Only the first
                            // match is marked.
                            if (String.valueOf(message.getMessageId()).equals(this.argument) || String.valueOf(message.getExtraId()).equals(this.argument)) {
                                message.setType("D");
                                controller.refreshAdapter();
                                controller.persistMessages(false);
                                return;
                            }
                        }
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 8:
                try {
                    AppUtils.trackEvent(266);
                    ((ChatWindow) target).adapter.setItems((Object[]) this.argument);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 9:
                try {
                    TaskCallback loader = (TaskCallback) target;
                    // A loaded part of the compression: only the first element of the argument
                    // array is handed on, with the part index.
                    PhotoCompressor.onPartLoaded((PhotoCompressor) loader.target, (ResultSet) ((Object[]) this.argument)[0], loader.position);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 10:
                try {
                    ((WordListUpdater) target).owner.updateBottomBar((Set) this.argument);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 11: {
                View view = (View) this.argument;
                ReactionEmojiDialog dialog = (ReactionEmojiDialog) target;
                try {
                    GridView gridView = (GridView) view.findViewById(R.id.reaction_emoji_grid);
                    // The adapter and dialog are linked both ways before populateGrid fills the
                    // grid.
                    ReactionGridAdapter adapter = new ReactionGridAdapter(null);
                    adapter.gridConfig = dialog;
                    dialog.adapter = adapter;
                    dialog.populateGrid(view, gridView);
                    gridView.getLayoutParams().height = dialog.gridHeight;
                    // Mode 4 shows the grid at once. Any other mode sets the column count and
                    // keeps the grid hidden.
                    if (dialog.mode == 4) {
                        ReactionEmojiDialog.showGrid(dialog, gridView);
                    } else {
                        gridView.setNumColumns(dialog.columnCount);
                        gridView.setVisibility(View.GONE);
                    }
                    // The height change takes effect only when the layout params are set again.
                    gridView.setLayoutParams(gridView.getLayoutParams());
                    gridView.setOnItemClickListener(new ItemClickListener(this, 2));
                    dialog.attachGrid(gridView);
                    // In mode 1, a tooltip with the broadcast reaction info is shown above the
                    // view.
                    if (dialog.mode == 1) {
                        AppHelper.showTooltip(view, AppUtils.getString(R.string.broadcast_reaction_info), BannerPlacement.TOP);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 12:
                try {
                    AppUtils.trackEvent(270);
                    // The wallpapers (request 83): each item's path is kept as the entry's password.
                    JSONArray data = ((ServerResponse) this.argument).getBody().getJSONArray("data");
                    // One entry per element of "data". An element without "path" throws, and then
                    // no wallpapers are loaded at all.
                    Credentials[] entries = new Credentials[data.length()];
                    for (int i = 0; i < entries.length; i++) {
                        entries[i] = new Credentials();
                        entries[i].setPassword(data.getJSONObject(i).getString("path"));
                    }
                    ((WallpaperHelper) target).loadWallpapers(entries);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 13: {
                ChatInputPanel panel = (ChatInputPanel) this.argument;
                try {
                    AppUtils.trackEvent(280);
                    // A message refused with 1012 (membership needed): the coin/membership prompt
                    // shows the server's text; memberSetText is only set while it is built.
                    panel.memberSetText = ((ServerResponse) target).getMessage();
                    // Here the roles are reversed: the target is the server response and the
                    // argument is the panel.
                    panel.checkCoinFilter(panel.sourceText, false);
                    panel.memberSetText = null;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 14: {
                SendMessageTask progressController = (SendMessageTask) target;
                try {
                    AppUtils.trackEvent(281);
                    // Task 14. The dialog is kept in the SendMessageTask's progressDialog field
                    // and can be cancelled by the user.
                    progressController.progressDialog = new ProgressDialog((BaseActivity) this.argument, R.style.RoundedDialog);
                    progressController.progressDialog.setIndeterminate(false);
                    progressController.progressDialog.setCancelable(true);
                    progressController.progressDialog.setMessage(AppUtils.getString(R.string.general_wait));
                    progressController.progressDialog.setProgressStyle(0);
                    progressController.progressDialog.show();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 15: {
                ChatRecord message = (ChatRecord) target;
                ChatActivity chatActivity = (ChatActivity) this.argument;
                try {
                    AppUtils.trackEvent(284);
                    ChatWindow controller = chatActivity.presenter;
                    if (controller != null) {
                        // A message that arrived for the open chat is shown, and kept in the
                        // cached conversation of its sender. Nothing happens if the chat has no
                        // message list yet.
                        controller.appendMessage(message);
                        // The message is also added with the chat's group flag.
                        controller.addMessage(message, chatActivity.isGroupChat(), true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 16: {
                // Task 16. Shows a story thumbnail in three steps. A failure in either of the
                // first two, reading the bitmap or setting the circle image, stops the job.
                ImageLoadCallback thumbnailTask = (ImageLoadCallback) target;
                Bitmap bitmap;
                ImageView imageView;
                try {
                    bitmap = (Bitmap) ((Object[]) this.argument)[0];
                    imageView = thumbnailTask.imageView;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                View container = thumbnailTask.thumbnail;
                View imageFrame = thumbnailTask.imageView;
                StoryController storyController = thumbnailTask.owner;
                try {
                    imageView.setImageDrawable(ImageLoader.circleDrawable(storyController.activity, bitmap));
                    container.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                boolean compact = thumbnailTask.animate;
                try {
                    // Without animate or result, the ring shows unseen stories. With 5 stories of
                    // which 2 are seen, the max is 5 and it animates to 3 over 500ms.
                    if (!compact && !thumbnailTask.result) {
                        StoryGroup group = thumbnailTask.listener;
                        CircleProgressView progressView = (CircleProgressView) container.findViewById(R.id.story_timed_post_img_circle);
                        Iterator iterator = group.stories.iterator();
                        int unseenCount = 0;
                        while (iterator.hasNext()) {
                            if (!((Order) iterator.next()).isSeen()) {
                                unseenCount++;
                            }
                        }
                        progressView.setMaxValue(group.stories.size());
                        progressView.animateTo(500L, unseenCount);
                    } else {
                        // Otherwise the action view is hidden. In compact mode the image frame is
                        // also resized to a 46dp square.
                        thumbnailTask.action.setVisibility(View.GONE);
                        if (compact) {
                            int size = AppUtils.dpToPx(storyController.activity, 46);
                            imageFrame.getLayoutParams().width = size;
                            imageFrame.getLayoutParams().height = size;
                            imageFrame.setLayoutParams(imageFrame.getLayoutParams());
                        }
                    }
                    ResultCallback callback = thumbnailTask.callback;
                    // The callback runs after either branch, but not after an earlier failure has
                    // returned.
                    if (callback != null) {
                        callback.onSuccesfull();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 17:
                // Task 17. Under the PendingTask's lock, the observer is treated as an
                // OnCompleteListener and given the completed Task.
                synchronized (((PendingTask) target).lock) {
                    OnCompleteListener listener = (OnCompleteListener) ((PendingTask) target).observer;
                    if (listener != null) {
                        listener.onComplete((Task) this.argument);
                    }
                }
                return;
            case 18:
                // Task 18. Under the same lock, the observer is treated as an OnFailureListener
                // and given the Task's exception.
                synchronized (((PendingTask) target).lock) {
                    OnFailureListener listener = (OnFailureListener) ((PendingTask) target).observer;
                    if (listener != null) {
                        listener.onFailure(((Task) this.argument).getException());
                    }
                }
                return;
            case 19:
                notifySuccess();
                return;
            case 20: {
                // Task 20. The Callable's return value is dropped. The TaskCompletionSource gets a
                // null result on success, or the thrown exception.
                TaskCompletionSource completer = (TaskCompletionSource) this.argument;
                try {
                    ((Callable) target).call();
                    completer.setResult(null);
                } catch (Exception e) {
                    completer.setException(e);
                }
                return;
            }
            case 21:
                copyOriginalFiles();
                return;
            case 22:
                prepareEditing();
                return;
            case 23:
                alignView();
                return;
            case 24:
                applyBlurEffect();
                return;
            case 25:
                showStoryPreview();
                return;
            case 26:
                try {
                    TileView tileView = (TileView) target;
                    // Task 26. The tile view's frame cache is replaced, and invalidate then
                    // redraws it with the new frames.
                    tileView.frameCache = (LongSparseArray) this.argument;
                    tileView.invalidate();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 27:
                showNotification();
                return;
            case 28:
                handleNotificationIntent();
                return;
            // Any taskId with no case of its own, negative or above 28, ends here and loads the
            // ContentLoader with the argument as its callback.
            default:
                try {
                    ((ContentLoader) target).load((ResultCallback) this.argument);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
        }
    }
}

/*
 * Runs the screen for one audio or video call with a single contact. onCreate requests camera,
 * audio and network permissions and looks up the proximity sensor. setupCallUi then wires the
 * buttons, picks audio-only or video mode and fills in the contact's name, note and picture.
 * During the call, toggleVideo, toggleSpeaker and the proximity callback change media state, while
 * showAudioProfile and hideAudioProfile swap the audio-only view in and out and start or stop the
 * one-second call timer. finish() detours once through endCall, which tears down the session,
 * timer and recorder before the activity actually closes.
 */
package com.mobile.eris.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.audio.transcode.AudioModeRunnable;
import app.base2.ActivityStack;
import app.broadcast.AnimationTask;
import app.call.MediaCallController;
import com.mobile.android.eris.R;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Booking;
import app.recorder.CallRecorder;
import app.storage.ImageLoader;
import app.ui.ActionClickListener2;
import app.ui.CallsGridController;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.PollTask;
import app.util.ViewHelper;

import java.util.Map;
import java.util.Timer;

public class MediaCallActivity extends BaseActivity implements SensorEventListener {

    public static final int DEFAULT_STATE = 0;
    public MainActivity mainActivity = null;
    /**
     * Call type code compared against CRV, CAV, CRA and CAA; CRV and CAV make videoCall true in
     * setupCallUi and set the vid flag in updateNotification.
     */
    public String callType;
    public boolean paused = false;
    /**
     * Copied from videoCall in setupCallUi; showAudioProfile and hideAudioProfile test it together
     * with videoCall.
     */
    public boolean videoCallActive;
    /**
     * Set by endCall so that the next finish() goes to super.finish() instead of entering endCall
     * again.
     */
    public boolean finishing = false;
    public Vibrator vibrator = null;
    public Booking contact;
    /**
     * Set from the "video" parameter in setupCallUi rather than from callType; it gates proximity
     * handling and the speaker default for outgoing calls.
     */
    public boolean audioOnly = false;
    /**
     * Current video state; toggleVideo flips it before calling showAudioProfile or
     * hideAudioProfile, which read it.
     */
    public boolean videoCall;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    /**
     * Held only while the proximity sensor reports something near during an audio-only call;
     * released on a far reading and in onPause.
     */
    public PowerManager.WakeLock wakeLock;

    public CallRecorder callRecorder;

    public MediaCallController callSession;
    public CallsGridController notifier;
    /**
     * Replaced on each startCallTimer call and cancelled by hideAudioProfile and endCall; a
     * cancelled Timer cannot schedule again, so a new one is built each time.
     */
    public Timer callTimer;

    /**
     * Entry id stored for the 'M' case of updateNotification, cleared on 'S', and used by 'R' to
     * mark that entry read.
     */
    public Long notificationId = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            String[] permissions = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS};
            ActivityActionHandler listener = new ActivityActionHandler(this, 6);
            // Permissions are requested before the rest is set up; if any step in this block
            // throws, it is reported and the activity stays open with only the fields assigned so
            // far.
            requestPermission(permissions, listener);
            notifier = new CallsGridController();
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // getDefaultSensor returns null on a device with no proximity sensor; onResume
            // registers whatever is stored here.
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Maps the call state to a one-letter code and updates the call list. The char literals are
     * 'X' (88), 'R' (82), 'S' (83) and 'M' (77), and val takes priority over callType, so val true
     * always gives 'R'. Example: callType "CAA" with val false gives 'M', so the default case
     * stores the new entry id; a later call with val true marks that id read.
     */
    public static void updateNotification(MediaCallActivity fragment, boolean val) {
        try {

            char val2 = 88;

            boolean vid = "CRV".equals(fragment.callType) || "CAV".equals(fragment.callType);
            if (val) {
                val2 = 82;
            } else if ("CRV".equals(fragment.callType) || "CRA".equals(fragment.callType)) {
                val2 = 83;
            } else if ("CAV".equals(fragment.callType) || "CAA".equals(fragment.callType)) {
                val2 = 77;
            }

            // Any other callType, null included, keeps 'X' and nothing is recorded.
            switch (val2) {
                case 'S':
                    // The returned id is dropped and notificationId cleared, so a later 'R' has no
                    // entry to mark.
                    CallsGridController.createCallEntry(fragment.contact, val2, vid);
                    fragment.notificationId = null;
                    break;
                case 'R':
                    if (fragment.notificationId != null) {
                        CallsGridController.markCallRead(fragment.notificationId);
                    }
                    break;
                case 'X':
                    break;
                default:
                    fragment.notificationId = CallsGridController.createCallEntry(fragment.contact, val2, vid);
                    break;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    // Pads single-digit values with a leading zero
    public static String formatTimeUnit(MediaCallActivity activity, long value) {
        // Every value at or below 9, negatives included, takes this branch; 42 falls through and
        // becomes "42".
        if (value <= 9L) {
            return androidx.datastore.preferences.protobuf.a_2.p("0", value);
        }
        return String.valueOf(value);
    }

    @Override
    public final void finish() {
        // On the first call finishing is false, so this goes to endCall, which sets finishing and
        // calls finish() again from its finally block; that second pass reaches super.finish().
        if (!finishing) {
            endCall();
        } else {
            super.finish();
        }
        paused = false;
    }

    @Override
    public final boolean isPaused() {
        return paused;
    }

    public final boolean isOutgoing() {
        // Only CRA and CRV count as not outgoing; any other value, null included, is treated as
        // outgoing.
        return !"CRA".equals(callType) && !"CRV".equals(callType);
    }

    @Override
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Builds the call screen for the current contact and callType. parameters must hold a non-null
     * Boolean under "video", because it is unboxed without a check, and contact must already be
     * set. Exceptions here are not caught, so they reach the caller.
     */
    public final void setupCallUi(boolean rejectable, boolean incoming, Map<String, Object> parameters) {

        if (!incoming && isOutgoing()) {//outgoing call
            try {
                AudioManager mode = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (mode != null && (mode.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || mode.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)) {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // The pattern waits 2000 ms, vibrates 1000 ms, waits 3000 ms and vibrates 1000
                    // ms; repeat index 0 loops it until stopVibration cancels it. Silent ringer
                    // mode skips it.
                    vibrator.vibrate(new long[]{2000, 1000, 3000, 1000}, 0);
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }

        ImageView receiverImage = findViewById(R.id.media_call_receiver_person_img);
        ImageView reject = findViewById(R.id.media_call_sender_decline);
        ImageView accept = findViewById(R.id.media_call_sender_accept);
        TextView appTitle = findViewById(R.id.media_call_app_title);
        ImageView cameraSwitch = findViewById(R.id.media_call_switch_camera);
        ImageView openChat = findViewById(R.id.media_call_open_chat);
        ImageView muteSwitch = findViewById(R.id.media_call_microphone);
        ImageView videoSwitch = findViewById(R.id.media_call_video_onoff);
        ImageView speakerSwitch = findViewById(R.id.media_call_speaker);
        TextView personName = findViewById(R.id.media_call_profile_name);
        TextView personLocation = findViewById(R.id.media_call_profile_location);
        TextView callStatus = findViewById(R.id.media_call_type);

        // Only a rejectable screen gets the accept button and the block-person and reject-all
        // actions.
        if (rejectable) {
            findViewById(R.id.media_call_reject_layout).setVisibility(View.VISIBLE);
            accept.setOnClickListener(new ActionClickListener2(this, 16, accept, callStatus));
            accept.setVisibility(View.VISIBLE);
            callStatus.setText(AppUtils.getString(R.string.media_call_in_calling));
            TextView blockPerson = findViewById(R.id.media_call_block_person);
            TextView rejectAllCalls = findViewById(R.id.media_call_reject_all_calls);
            blockPerson.setOnClickListener(new MediaCallActionListener(this, 1));
            rejectAllCalls.setOnClickListener(new MediaCallActionListener(this, 2));
        } else {
            findViewById(R.id.media_call_reject_layout).setVisibility(View.GONE);
            accept.setVisibility(View.GONE);
            callStatus.setText(AppUtils.getString(R.string.media_call_out_calling));
        }

        Boolean isvideo = (Boolean) parameters.get("video");
        // audioOnly is set here from the parameter, while videoCall below comes from callType, so
        // the two flags are set independently.
        if (isvideo) {
            String app = AppUtils.getString(R.string.media_call_app_video, AppUtils.getString(R.string.app_name).toUpperCase());
            appTitle.setText(app);
            cameraSwitch.setVisibility(View.VISIBLE);
            audioOnly = false;
        } else {
            String app = AppUtils.getString(R.string.media_call_app_audio, AppUtils.getString(R.string.app_name).toUpperCase());
            appTitle.setText(app);
            cameraSwitch.setVisibility(View.GONE);
            audioOnly = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        reject.setOnClickListener(new MediaCallActionListener(this, 3));

        cameraSwitch.setOnClickListener(new MediaCallActionListener(this, 4));

        muteSwitch.setTag(false);
        muteSwitch.setOnClickListener(new MediaCallControlListener(this, muteSwitch, 0));

        // The icon is chosen from videoCall with the same mapping toggleVideo applies after each
        // flip.
        videoCall = "CRV".equals(callType) || "CAV".equals(callType);
        videoCallActive = videoCall;
        if (videoCall) {
            videoSwitch.setImageDrawable(getDrawable(R.drawable.icon_video_off));
        } else {
            videoSwitch.setImageDrawable(getDrawable(R.drawable.icon_video_on));
        }

        videoSwitch.setOnClickListener(new MediaCallControlListener(this, videoSwitch, 1));

        // toggleSpeaker reads this Boolean as the current state and flips it, so the tag must be
        // set before the first click.
        speakerSwitch.setTag(true);
        speakerSwitch.setOnClickListener(new MediaCallControlListener(this, speakerSwitch, 2));

        // Only audio-only calls of type CRA or CRV get the delayed task; new Handler() binds to
        // the calling thread's looper, so this must run on a looper thread such as the main
        // thread.
        if (audioOnly && !isOutgoing()) {
            Handler mainHandler = new Handler();
            Runnable myRunnable = new UiUpdateTask(this, speakerSwitch, 1);
            mainHandler.postDelayed(myRunnable, 1000);
        }

        openChat.setOnClickListener(new MediaCallActionListener(this, 0));

        ((ImageLoader) MainActivity.components.imageLoader).load(contact, "smallImage=true", receiverImage, "circle");

        // Without a note the layout's existing location text stays.
        if (!AppUtils.isEmpty(contact.getNote())) {
            personLocation.setText(contact.getNote());
        }
        ViewHelper.applyTextFix(personName);
        personName.setText(AppUtils.formatName(contact.getName(), contact.getAge(), contact.isVisible()));

    }

    /**
     * Shows the audio-only profile view and starts the call timer, doing nothing if either video
     * flag is set. videoCallActive is assigned in this class only by setupCallUi, so a call that
     * started as video returns here even after toggleVideo turns video off.
     */
    public final void showAudioProfile() {

        try {
            if (this.videoCall || videoCallActive) {
                return;
            }

            ViewGroup shadow = findViewById(R.id.media_call_audio_profile_shadow);
            ImageViewObserver profileImage = findViewById(R.id.media_call_audio_profile_img);
            profileImage.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.VISIBLE);

            startCallTimer();

            findViewById(R.id.media_call_time_text).setVisibility(View.VISIBLE);

            if (profileImage.getDrawable() == null) {
                adjustProfileLayout();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Proceeds when either video flag is set and returns only when both are false, the opposite of
     * the check in showAudioProfile.
     */
    public final void hideAudioProfile() {
        try {
            if (!this.videoCall) {
                if (!videoCallActive) {
                    return;
                }
            }

            ViewGroup shadow = findViewById(R.id.media_call_audio_profile_shadow);
            ImageViewObserver profileImage = findViewById(R.id.media_call_audio_profile_img);
            profileImage.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);

            if (callTimer != null) {
                callTimer.cancel();
            }

            findViewById(R.id.media_call_time_text).setVisibility(View.GONE);

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * videoCall is flipped before the branches because the helpers read it: turning video off must
     * see false so showAudioProfile can run, and turning it on must see true so hideAudioProfile
     * proceeds. Both callSession and its inner callSession must be non-null.
     */
    public final void toggleVideo(ImageView videoSwitch) {
        try {
            boolean wasVideo = videoCall;
            videoCall = !wasVideo;
            if (wasVideo) {
                callSession.callSession.setVideoEnabled(false);

                // The status code goes to the peer with the contact's profile id: CSA when video
                // turns off here, CSV below when it turns on.
                callSession.callInfo.sendCallStatus("CSA", contact.getProfileId());

                showAudioProfile();

            } else {
                callSession.callSession.setVideoEnabled(true);

                hideAudioProfile();

                callSession.layoutRenderer(callSession.localRenderer, false);

                callSession.callInfo.sendCallStatus("CSV", contact.getProfileId());
            }

            if (videoCall) {
                videoSwitch.setImageDrawable(getDrawable(R.drawable.icon_video_off));
            } else {
                videoSwitch.setImageDrawable(getDrawable(R.drawable.icon_video_on));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * PollTask mode 3 gets the text view and the start time; delay 0 and period 1000 make it fire
     * at once and then every second.
     */
    public final void startCallTimer() {

        try {
            TextView callTimerText = findViewById(R.id.media_call_time_text);
            callTimerText.setVisibility(View.VISIBLE);

            Long startTime = DateUtils.currentTimeMillis();
            callTimer = new Timer();

            callTimer.schedule(new PollTask(3, callTimerText, this, startTime), 0, 1000);
            // For outgoing audio-only calls the tag is forced to true so that toggleSpeaker takes
            // its true branch: it stores false, sets the non-speaker mode and turns the
            // speakerphone off, whatever the tag held before.
            if (audioOnly && isOutgoing()) {
                ImageView speakerSwitch = findViewById(R.id.media_call_speaker);
                speakerSwitch.setTag(true);
                toggleSpeaker(speakerSwitch);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Hides the profile view during video; otherwise it posts AnimationTask to the parent's
     * message queue, so the task runs later on the UI thread rather than inside this call. The
     * parent must be a RelativeLayout, or the cast throws and is reported.
     */
    public final void adjustProfileLayout() {

        try {
            ViewGroup shadow = findViewById(R.id.media_call_audio_profile_shadow);
            ImageViewObserver profileImage = findViewById(R.id.media_call_audio_profile_img);

            if (videoCall) {
                profileImage.setVisibility(View.GONE);
                shadow.setVisibility(View.GONE);
                return;
            }

            RelativeLayout layout = (RelativeLayout) profileImage.getParent();
            layout.post(new AnimationTask(this, profileImage, layout, shadow, 4));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        try {
            // Proximity readings matter only for audio-only calls.
            if (!this.audioOnly) {
                return;
            }

            // A reading below the sensor's maximum range counts as near; with a 5 cm range, 0
            // acquires the lock and 5 releases it.
            if (event.values[0] < proximitySensor.getMaximumRange()) {
                try {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // A lock is acquired only when none is held, so repeated near readings at the
                    // fastest sensor rate do not stack locks.
                    if (powerManager != null && (wakeLock == null || !wakeLock.isHeld())) {
                        int field = 0x00000020;
                        wakeLock = powerManager.newWakeLock(field, getClass().getName());
                        if (wakeLock != null) {
                            wakeLock.acquire();
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                }
            } else {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The tag holds the state from before the click and is flipped first. Example on API 31 (S) or
     * later: tag true sets MODE_NORMAL, shows icon_sound_off, turns the speakerphone off and posts
     * AudioModeRunnable with false; tag false sets MODE_IN_COMMUNICATION and turns the
     * speakerphone on unless Bluetooth A2DP is on.
     */
    public final void toggleSpeaker(ImageView speakerSwitch) {

        try {

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            boolean tag = (boolean) speakerSwitch.getTag();
            speakerSwitch.setTag(!tag);

            MediaPlayer mediaPlayer = callSession.callSession.ringtonePlayer;
            boolean build = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
            int value = 0;
            if (build) {
                value = AudioManager.MODE_IN_COMMUNICATION;
            } else {
                value = AudioManager.MODE_IN_CALL;
            }

            if (tag) {
                // value is MODE_IN_COMMUNICATION exactly on S and later, so this picks MODE_NORMAL
                // there and MODE_IN_CALL below S.
                audioManager.setMode(value == AudioManager.MODE_IN_COMMUNICATION ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
                speakerSwitch.setImageResource(R.drawable.icon_sound_off);
                if (mediaPlayer != null) {
                    mediaPlayer.isPlaying();
                }
            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                speakerSwitch.setImageResource(R.drawable.icon_sound_on);
                if (mediaPlayer != null) {
                    mediaPlayer.isPlaying();
                }
            }

            // Equivalent to !tag && !A2DP: the speaker turns on only when leaving the true state
            // with no Bluetooth A2DP output.
            audioManager.setSpeakerphoneOn(tag || audioManager.isBluetoothA2dpOn() ? false : true);

            if (build) {
                Handler handler = new Handler();
                handler.post(new AudioModeRunnable(4, audioManager, !tag));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Tears down the call: vibration, session, timer, the chat screen task and the recorder.
     * finishing is set early so that the finish() in finally, which runs even when a step throws,
     * reaches super.finish() instead of coming back here.
     */
    public final void endCall() {
        try {
            stopVibration();

            finishing = true;

            if (callSession != null) {
                callSession.endCall(true);
            }

            if (callTimer != null) {
                callTimer.cancel();
            }

            ChatActivity fragment = ActivityStack.findActivityByClass(ChatActivity.class);
            if (fragment != null) {
                if (!fragment.isFinishing()) {
                    // The task runs on the chat activity's UI thread, and only while that activity
                    // is still live.
                    fragment.runOnUiThread(new ChatDelayedTask(fragment, 0));
                }
            }

            if (callRecorder != null) {
                // The recorder is always stopped on the main thread: directly when already there,
                // otherwise through UiTaskRunnable posted to the main looper, which runs after
                // this method returns.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callRecorder.stop();
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new UiTaskRunnable(this, 9));
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        } finally {
            finish();
        }
    }

    public final void stopVibration() {
        try {
            if (vibrator != null) {
                vibrator.cancel();
                // Nulling the field makes later calls, such as onPause after endCall, do nothing.
                vibrator = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }

    @Override
    public final void onPause() {
        try {
            super.onPause();
            paused = true;
            stopVibration();
            // The listener is registered only between onResume and onPause, and releasing the wake
            // lock here keeps it from outliving the visible screen.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }

    @Override
    public final void onResume() {

        try {
            super.onResume();
            paused = false;
            // SENSOR_DELAY_FASTEST asks for readings as often as the hardware allows.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}

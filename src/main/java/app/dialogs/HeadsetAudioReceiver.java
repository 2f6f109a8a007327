/*
 * Reacts to three system broadcasts to keep audio routing and volume in step with the app's calls
 * and broadcasts. A Bluetooth adapter connection change starts or stops SCO through the shared
 * AudioRouteManager, and a wired headset plug toggles the speakerphone. A volume change, while a
 * LiveVideoBroadcastActivity is on top, mirrors the voice-call volume onto the music stream and,
 * in RTMP mode, pushes the new volume to each conference session's audio track. One AudioManager
 * is cached across broadcasts, and every failure is reported rather than thrown.
 */
package app.dialogs;

import app.base2.ActivityStack;
import app.broadcast.AudioRouteManager;
import app.broadcast.BroadcastChatController;
import app.conference.ConferenceRegistry;
import app.player.PlayerSession;
import app.player.PlayerSession;
import app.util.CrashReporter;
import app.util.PurchaseCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.Collection;

public final class HeadsetAudioReceiver extends BroadcastReceiver {
    /**
     * Fetched from the broadcast activity on the first volume change that needs it and reused
     * afterwards; it stays null until then.
     */
    public AudioManager audioManager;

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // An intent without an action throws here, and the outer catch reports it.
            if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")) {
                AudioRouteManager routeManager = AudioRouteManager.instance;
                // Bluetooth changes are ignored unless the route manager is active; it is
                // initialized with this context on first use.
                if (routeManager.active) {
                    if (!routeManager.initialized) {
                        routeManager.initialize(context);
                    }
                    try {
                        if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")) {
                            int connectionState = intent.getExtras().getInt("android.bluetooth.adapter.extra.CONNECTION_STATE");
                            // Connection state 2 is BluetoothAdapter.STATE_CONNECTED and 0 is
                            // STATE_DISCONNECTED; the connecting and disconnecting states leave
                            // SCO as it is.
                            if (connectionState == 2) {
                                routeManager.startSco();
                            } else if (connectionState == 0) {
                                routeManager.stopSco();
                            }
                        }
                    } catch (Exception e2) {
                        CrashReporter.instance.reportSafely(e2, true);
                    }
                }
            } else if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                int headsetState = intent.getIntExtra("state", -1);
                AudioManager systemAudioManager = (AudioManager) context.getSystemService("audio");
                // Only state 1, a plugged-in headset, turns the speaker off. Unplugged (0) and a
                // missing extra (-1) both route audio to the speaker.
                if (headsetState == 0) {
                    systemAudioManager.setSpeakerphoneOn(true);
                } else if (headsetState != 1) {
                    systemAudioManager.setSpeakerphoneOn(true);
                } else {
                    systemAudioManager.setSpeakerphoneOn(false);
                }
            } else if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                BaseActivity topActivity = ActivityStack.getTopActivity();
                if (topActivity instanceof LiveVideoBroadcastActivity) {
                    LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) topActivity;
                    // Stream 0 is the voice-call stream; only its changes are copied onto the
                    // music stream.
                    if (streamType == 0) {
                        BroadcastChatController broadcastChatController = liveVideoBroadcastActivity.broadcastController;
                        if (this.audioManager == null) {
                            this.audioManager = (AudioManager) liveVideoBroadcastActivity.getSystemService("audio");
                        }
                        AudioManager cachedManager = this.audioManager;
                        int streamVolume = cachedManager != null ? cachedManager.getStreamVolume(streamType) : -1;
                        if (streamType == 0) {
                            AudioManager musicManager = (AudioManager) broadcastChatController.activity.getSystemService("audio");
                            int musicVolume;
                            // A voice volume of 1 or less, including -1 when no AudioManager is
                            // available, mutes the music stream.
                            if (streamVolume <= 1) {
                                musicVolume = 0;
                            } else {
                                // scale the voice-call volume onto the music stream's range
                                double streamMaxVolume = musicManager.getStreamMaxVolume(3);
                                double streamMaxVolume2 = musicManager.getStreamMaxVolume(0);
                                // For example, a music maximum of 15 and a voice maximum of 5 turn
                                // voice volume 3 into round(15 / 5 * 3) = 9.
                                musicVolume = (int) Math.round(streamMaxVolume / streamMaxVolume2 * streamVolume);
                            }
                            // Stream 3 is the music stream; flag 0 sets it without showing the
                            // volume UI or playing a sound.
                            musicManager.setStreamVolume(3, musicVolume, 0);
                        }
                    }
                    // This branch runs for any stream type, not only voice calls, and passes that
                    // type along with its volume.
                    if (liveVideoBroadcastActivity.isRtmpMode) {
                        if (this.audioManager == null) {
                            this.audioManager = (AudioManager) liveVideoBroadcastActivity.getSystemService("audio");
                        }
                        AudioManager rtmpManager = this.audioManager;
                        int streamVolume2 = rtmpManager != null ? rtmpManager.getStreamVolume(streamType) : -1;
                        // A -1 volume means no AudioManager was found, so the session tracks are
                        // left untouched.
                        if (streamVolume2 >= 0) {
                            // Each session is a PlayerSession. A session of another type
                            // throws, which ends the loop and is reported by the outer handler.
                            for (PlayerSession playerSession : (Collection<PlayerSession>) ConferenceRegistry.getInstance().sessions.values()) {
                                PurchaseCallback.getBillingInstance().setTrackVolume(liveVideoBroadcastActivity, playerSession.audioTrack, streamType, streamVolume2);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

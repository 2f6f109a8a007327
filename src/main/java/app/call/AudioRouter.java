/*
 * Puts device audio into call mode and later restores it. start takes a snapshot of the mode, the
 * speakerphone and mic-mute settings, unmutes the mic, and routes sound to the speaker unless a
 * wired or Bluetooth A2DP headset is connected. close writes the snapshot back. The active flag
 * makes both calls idempotent, and close only acts after start.
 */
package app.call;

import android.media.AudioManager;
import android.util.Log;

import app.broadcast.AudioRouteManager;

import com.mobile.eris.activity.MediaCallActivity;

public final class AudioRouter {
    public AudioManager audioManager;
    public MediaCallActivity activity;
    /**
     * Snapshot written by start and read only by close while active is true.
     */
    public int savedMode;
    public boolean savedSpeakerphone;
    public boolean savedMicMute;
    public boolean active;
    
    public final void close() {
        Log.d("AppRTCAudioManager", "close");
        if (!this.active) {
            return;
        }
        AudioManager audioManager = this.audioManager;
        audioManager.setMode(this.savedMode);
        if (audioManager.isSpeakerphoneOn() != this.savedSpeakerphone) {
            audioManager.setSpeakerphoneOn(this.savedSpeakerphone);
        }
        if (audioManager.isMicrophoneMute() != this.savedMicMute) {
            audioManager.setMicrophoneMute(this.savedMicMute);
        }
        AudioRouteManager.instance.stop();
        this.active = false;
    }

    public final void start() {
        Log.d("AppRTCAudioManager", "init");
        if (this.active) {
            return;
        }
        AudioManager audio = this.audioManager;
        this.savedMode = audio.getMode();
        this.savedSpeakerphone = audio.isSpeakerphoneOn();
        this.savedMicMute = audio.isMicrophoneMute();
        // Speaker is the default; a wired headset or an A2DP device keeps the audio off the
        // speaker.
        boolean useSpeaker = true;
        if (audio.isWiredHeadsetOn() || audio.isBluetoothA2dpOn()) {
            useSpeaker = false;
        }
        if (audio.isSpeakerphoneOn() != useSpeaker) {
            audio.setSpeakerphoneOn(useSpeaker);
        }
        if (audio.isMicrophoneMute()) {
            audio.setMicrophoneMute(false);
        }
        // 3 is AudioManager.MODE_IN_COMMUNICATION, the mode meant for voice-over-IP calls.
        audio.setMode(3);
        this.active = true;
        AudioRouteManager.instance.start(this.activity);
    }
}

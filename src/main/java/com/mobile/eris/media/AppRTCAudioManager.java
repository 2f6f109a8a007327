package com.mobile.eris.media;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Switches audio to communication mode for a call and restores the previous mode, speakerphone and
 * mute state on close.
 */
public class AppRTCAudioManager
{
    private static final String TAG = "AppRTCAudioManager";
    private AudioManager audioManager;
    private boolean initialized = false;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;

    private AppRTCAudioManager(Context context)
    {
        Log.d(TAG, "AppRTCAudioManager");
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    public static AppRTCAudioManager create(Context context)
    {
        return new AppRTCAudioManager(context);
    }

    /**
     * A second init without close does nothing. This keeps the saved state from being overwritten
     * by this class's own settings.
     */
    public void init()
    {
        Log.d(TAG, "init");
        if (initialized)
        {
            return;
        }

        // store current audio state so we can restore it when we close
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();

        // toggle speaker and mic
        setSpeakerphoneOn(!audioManager.isWiredHeadsetOn());
        // The speaker is used only when no wired headset is plugged in, and the microphone is
        // always unmuted for the call.
        setMicrophoneMute(false);

        // set audio mode
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // Set last, so close only restores after the state above was saved.
        initialized = true;
    }

    /**
     * Does nothing unless init ran. Speaker and mute are restored before the saved audio mode is
     * set back.
     */
    public void close()
    {
        Log.d(TAG, "close");
        if (!initialized)
        {
            return;
        }
        // restore previously stored audio states
        setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);

        initialized = false;
    }

    /** Turns the speakerphone on or off if it is not already in that state. */
    private void setSpeakerphoneOn(boolean on)
    {
        boolean wasOn = audioManager.isSpeakerphoneOn();
        if (wasOn == on)
        {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }

    /** Mutes or unmutes the microphone if it is not already in that state. */
    private void setMicrophoneMute(boolean on)
    {
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted == on)
        {
            return;
        }
        audioManager.setMicrophoneMute(on);
    }
}

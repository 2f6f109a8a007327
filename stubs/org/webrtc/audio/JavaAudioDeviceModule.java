// Stand-in for the modified WebRTC's JavaAudioDeviceModule (not served; microphones and speakers are devices): a
// plain stand-in that records and plays nothing.
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioAttributes;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    private final AudioRecordState audioRecord = new AudioRecordState();

    private JavaAudioDeviceModule() {
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    /** The recorder of the module (a member of the modified WebRTC). */
    public AudioRecordState getAudioRecord() {
        return audioRecord;
    }

    @Override
    public void setSpeakerMute(boolean mute) {
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
    }

    @Override
    public void release() {
    }

    /** The recorder (a member of the modified WebRTC); nothing is recorded here. */
    public static final class AudioRecordState {
        /** Whether echo cancellation starts off. */
        public void setInitialEchoDisabled(boolean disabled) {
        }
    }

    public static final class Builder {
        /** The listener of recorded audio; nothing is recorded here. */
        public Builder setAudioRecordDataCallback(Object callback) {
            return this;
        }

        /** The listener of played audio (a member of the modified WebRTC); nothing is played here. */
        public Builder setAudioTrackDataCallback(Object callback) {
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            return this;
        }

        public Builder setUseStereoInput(boolean stereo) {
            return this;
        }

        public Builder setUseStereoOutput(boolean stereo) {
            return this;
        }

        public Builder setAudioSource(int source) {
            return this;
        }

        public Builder setAudioAttributes(AudioAttributes attributes) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }
}

// Stand-in for a JNI wrapper of WebRTC's mobile echo canceller (native, not served; a device-side audio filter): a
// plain stand-in that takes the loudspeaker audio and hands the microphone audio back unchanged.
package com.echo;

public class JNIEcho {
    public enum AggressiveMode {
        MILD, MEDIUM, HIGH, AGGRESSIVE, MOST_AGGRESSIVE
    }

    public JNIEcho(int sampleRate, AggressiveMode mode) {
    }

    /** The loudspeaker audio that the microphone may hear back. */
    public void farendBuffer(short[] farend, int samples) {
    }

    /** The microphone audio (samples of it) with the echo taken out: here, as it came. */
    public short[] echoCancellation(short[] mic, short[] nearNoiseSuppressed, int samples, short delayMs) {
        return java.util.Arrays.copyOf(mic, samples);
    }
}

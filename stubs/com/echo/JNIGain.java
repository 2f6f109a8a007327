// Stand-in for a JNI wrapper of WebRTC's gain control (native, not served): a plain stand-in that keeps the level.
package com.echo;

public class JNIGain {
    public JNIGain(int sampleRate) {
    }

    public short[] process(short[] samples) {
        return samples;
    }
}

// Stand-in for a JNI wrapper of WebRTC's noise suppression (native, not served): a plain stand-in that keeps the audio.
package com.echo;

public class JNINoise {
    public JNINoise(int sampleRate) {
    }

    public void init() {
    }

    public short[] process(short[] samples) {
        return samples;
    }
}

// Stand-in for the echo library's listener of processed microphone audio (not in the tree).
package com.echo;

public interface AudioDataListener {
    /** 16-bit little-endian PCM. */
    void onAudioData(byte[] data);
}

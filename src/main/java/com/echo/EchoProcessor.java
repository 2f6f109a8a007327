/*
 * Cleans microphone audio against far-end playback audio with native echo cancellation, gain
 * control and noise suppression, then hands it to a listener as bytes. configure sets the priming
 * delay, setEnabled allocates the buffers and processors, and processAudio is called separately
 * for each stream with that stream's own buffer and queue. The two streams share primed and
 * pendingFrames: far-end frames prime the queue and raise the count, while mic frames lower it and
 * are ignored until primed.
 */
package com.echo;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;

import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import helpers.ValueUtils;

import net.ossrs.yasea.BufferUtil;
import net.ossrs.yasea.SrsPublisher;

public final class EchoProcessor {
    public volatile ArrayList<short[]> farendQueue;
    public JNIEcho echoCanceller;
    public JNIGain gainControl;
    public JNINoise noiseSuppressor;

    public Long startTime;
    public Long lastTime;

    public AudioDataListener listener;
    public boolean enabled, primed;

    public volatile int pendingFrames;

    public volatile ArrayList<short[]> pendingQueue;
    public ShortBuffer micBuffer, farendBuffer;

    public int sampleRate;
    public int delay;
    public int outputLatency;
    public int elapsed;

    public Context context;

    /**
     * Output latency comes from a reflective AudioManager call and stays 0 if that call fails.
     * delay is derived from it and from the larger record buffer size plus n, and processAudio
     * compares delay with the queued frame count times 320.
     */
    public final void configure(final int n) {
        int latency = 0;

        try {
            AudioManager systemService = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

            final Method declaredMethod = systemService.getClass().getMethod("getOutputLatency", Integer.TYPE);
            latency = (Integer) declaredMethod.invoke(systemService, AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.outputLatency = latency;
        final int minRecordBufferSize = AudioRecord.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        int bufferMax = Math.max(minRecordBufferSize, SrsPublisher.micInputBufferSize);
        bufferMax += n;
        this.delay = ValueUtils.scaleInt(320, this.outputLatency, 10, bufferMax);
    }

    public final void processAudio(byte[] array, ShortBuffer shortBuffer, ArrayList<short[]> list, boolean farend) {
        shortBuffer.put(BufferUtil.toShortArray(array, array.length));
        final int position = shortBuffer.position();
        ((Buffer) shortBuffer).position(0);

        // This is integer division, so the Math.round has no effect: 400 buffered samples give 2
        // frames of 160, and the 80 left over are kept for the next call.
        final int frames = Math.round(position / 160);
        short[] echoBuffer;

        for (int i = 0; i < frames; ++i) {
            short[] micBuffer = new short[160];
            shortBuffer.get(micBuffer);

            if (farend) { // Farend
                list.add(micBuffer);
                // Each queued frame counts 320 toward delay, so with delay 1000 the fourth frame
                // (1280) primes. After that every added frame is matched by removing the oldest
                // one, so the queue holds a fixed lag.
                if (!this.primed && list.size() * 320 > delay) {
                    this.primed = true;
                }

                if (this.primed) {
                    echoBuffer = list.remove(0);
                    if (echoBuffer != null) {
                        this.echoCanceller.farendBuffer(echoBuffer, 160);
                    }

                    ++this.pendingFrames;
                }
            } else if (this.primed) {
                // pendingFrames may go negative when mic frames outrun far-end ones. startTime
                // must already be set, because it is unboxed below.
                --this.pendingFrames;

                // Time passed since the last reference point
                this.elapsed = (int) (System.currentTimeMillis() - this.startTime);

                // Compensate for processing delay
                short streamDelay = (short) (Math.round(this.elapsed / 10.0F) * 10);
                // Example: an elapsed 37 ms rounds to 40, and 3 pending frames add 30, giving 70;
                // the result is then clamped to 0..500.
                streamDelay = (short) ((short) (this.pendingFrames * 10) + streamDelay);

                if (streamDelay > 500) {
                    streamDelay = 500;
                }

                if (streamDelay < 0) {
                    streamDelay = 0;
                }

                echoBuffer = this.echoCanceller.echoCancellation(micBuffer, null, 160, streamDelay);
                if (echoBuffer != null) {
                    echoBuffer = gainControl.process(echoBuffer);
                    echoBuffer = noiseSuppressor.process(echoBuffer);

                    // Stream this audio
                    this.listener.onAudioData(BufferUtil.toByteArray(echoBuffer));
                }
            }
        }

        // Moves the unread tail to the start and leaves the position after it, so the next put
        // appends behind the leftover samples.
        short[] buffer = new short[position - shortBuffer.position()];
        shortBuffer.get(buffer);
        ((Buffer) shortBuffer).position(0);
        shortBuffer.put(buffer);
    }

    /**
     * Leaves primed, pendingFrames and the native processors as they are.
     */
    public final void reset() {
        // Reset the state
        if (this.micBuffer != null) ((Buffer) this.micBuffer).clear();
        if (this.farendBuffer != null) ((Buffer) this.farendBuffer).clear();

        this.farendQueue.clear();
        this.pendingQueue.clear();
    }

    public final void setEnabled(boolean value) {
        if (value) {
            this.pendingFrames = 0;

            if (this.micBuffer == null) {
                this.micBuffer = ShortBuffer.allocate(16000);
            }

            if (this.farendBuffer == null) {
                this.farendBuffer = ShortBuffer.allocate(16000);
            }

            final int sampleRate = this.sampleRate;

            try {
                // The three processors are built together, and only while echoCanceller is null;
                // an exception here is only printed.
                if (this.echoCanceller == null) {
                    final JNIEcho.AggressiveMode mode = JNIEcho.AggressiveMode.MOST_AGGRESSIVE;
                    this.echoCanceller = new JNIEcho(sampleRate, mode);

                    final JNINoise noiseSuppressor = new JNINoise(sampleRate);
                    this.noiseSuppressor = noiseSuppressor;
                    noiseSuppressor.init();

                    this.gainControl = new JNIGain(sampleRate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.reset();
        }

        this.enabled = value;
    }
}

/*
 * MediaCodec audio renderer that plays decoded audio as usual and also copies output PCM buffers
 * to the broadcaster's publisher while a broadcast is connecting in echo mode 1. The copy is taken
 * before the superclass handles the buffer, and it is forwarded only if the superclass reports the
 * buffer as processed. The broadcaster is looked up from the activity and cached once found.
 * updateBufferSize works out the buffer size and, with it, whether copying is on, which happens
 * only for mono audio at 16 kHz or less.
 */
package app.broadcast;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioTrackBufferSizeProvider;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.Util;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcasterService;

import java.nio.ByteBuffer;

import app.util.CrashReporter;

public final class SpeakerAudioRenderer extends MediaCodecAudioRenderer {
    /**
     * Must be assigned before output buffers arrive. Without it the echo check throws, the error
     * is reported and nothing is copied.
     */
    public LiveVideoBroadcastActivity activity;

    public boolean speakerEnabled;
    public BroadcasterService broadcaster;
    /**
     * -1 means not yet computed. updateBufferSize then replaces it with a byte size, or with 0
     * when copying is off.
     */
    public int bufferSize;
    public AudioSink audioSink;

    public SpeakerAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector, Handler eventHandler, AudioRendererEventListener eventListener, AudioSink audioSink) {
        super(context, mediaCodecSelector, eventHandler, eventListener, audioSink);
    }

    /**
     * Tries the secondary broadcaster first, then the active service if a service connection
     * exists. A non-null result is kept. A null result is returned as is, and the lookup is tried
     * again on the next call.
     */
    public final BroadcasterService getBroadcaster() {
        // Get service broadcaster
        if (this.broadcaster == null) {
            if (this.activity.secondaryBroadcaster != null) {
                broadcaster = this.activity.secondaryBroadcaster;
            } else if (this.activity.serviceConnection != null) {
                if (this.activity.getActiveService() != null)
                    broadcaster = this.activity.getActiveService();
            }
        }
        return broadcaster;
    }

    public final void updateBufferSize(Format format) {
        if (this.bufferSize == -1) {
            // Example: 16000 Hz mono turns copying on, while 44100 Hz or stereo turns it off.
            this.speakerEnabled = ((format.sampleRate <= 16000) && (format.channelCount == 1)); // Only for smaller audio samples

            if (this.speakerEnabled) {
                DefaultAudioTrackBufferSizeProvider bufferSizeProvider = new DefaultAudioTrackBufferSizeProvider.Builder().build();

                int channelConfig = Util.getAudioTrackChannelConfig(format.channelCount);
                int sampleRate = format.sampleRate;
                // 16-bit PCM uses 2 bytes per channel, so a mono frame is 2 bytes.
                int pcmFrameSize = Util.getPcmFrameSize(C.ENCODING_PCM_16BIT, format.channelCount);
                int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, C.ENCODING_PCM_16BIT);
                // Derives the size from the platform's minimum AudioTrack buffer for PCM output at
                // speed 1.0.
                this.bufferSize = bufferSizeProvider.getBufferSizeInBytes(minBufferSize, C.ENCODING_PCM_16BIT, DefaultAudioSink.OUTPUT_MODE_PCM, pcmFrameSize, sampleRate, format.bitrate, 1.0);
            } else {
                this.bufferSize = 0;
            }
        }
    }

    @Override
    public final boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodecAdapter codec, ByteBuffer buffer, int bufferIndex, int bufferFlags, int sampleCount, long bufferPresentationTimeUs, boolean isDecodeOnlyBuffer, boolean isLastBuffer, Format format) throws ExoPlaybackException {
        byte[] bufferBytes = null;

        // Copy the speaker PCM buffer while a broadcast is in progress
        try {
            // Copying needs echo mode 1 and a broadcaster whose helper is connecting. Otherwise
            // bufferBytes stays null and nothing is forwarded.
            if (this.activity.getBroadcaster().echoMode == 1) {
                if ((this.getBroadcaster() != null) && this.getBroadcaster().serviceHelper.connecting) {
                    this.updateBufferSize(format);

                    if (this.speakerEnabled) {
                        // Copies from index 0 up to the limit, then restores the position so the
                        // superclass sees the buffer unchanged.
                        int position = buffer.position();
                        buffer.position(0);
                        bufferBytes = new byte[buffer.remaining()];
                        buffer.get(bufferBytes);
                        buffer.position(position);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }

        // Send to decoder as usual first
        boolean processed = super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, bufferIndex, bufferFlags, sampleCount, bufferPresentationTimeUs, isDecodeOnlyBuffer, isLastBuffer, format);
        // If the superclass returns false, this copy is dropped. The same buffer can come again on
        // a later call and is copied then.
        if (processed && (bufferBytes != null)) {
            BroadcasterService broadcaster = this.getBroadcaster();
            // The computed bufferSize is passed along with the copied bytes.
            broadcaster.serviceHelper.publisher.feedSpeakerBuffer(bufferBytes, this.bufferSize);
        }
        return processed;
    }

}

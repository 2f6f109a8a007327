/*
 * Extends ExoPlayer's MediaCodecAudioRenderer so a live broadcast activity can build it with its
 * own audio sink and processor chain. The constructor forwards the activity as the context, along
 * with the codec selector, decoder fallback flag, event handler, listener and sink. It also keeps
 * the sink, activity and processor chain in fields of this class. Every decoded output buffer goes
 * through processOutputBuffer, which hands it to the superclass unchanged.
 */
package com.mobile.eris.broadcast;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.nio.ByteBuffer;

public class CustomMediaCodecAudioRenderer extends MediaCodecAudioRenderer {
    DefaultAudioSink audioSink;
    BroadcasterService broadcastService = null;
    LiveVideoBroadcastActivity currentActivity;
    DefaultAudioSink.DefaultAudioProcessorChain audioProcessorChain;

    public CustomMediaCodecAudioRenderer(LiveVideoBroadcastActivity currentActivity, boolean service, DefaultAudioSink.DefaultAudioProcessorChain audioProcessorChain, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, @Nullable Handler eventHandler, @Nullable AudioRendererEventListener eventListener, DefaultAudioSink audioSink) {
        super(currentActivity, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, audioSink);

        this.audioSink = audioSink;
        this.currentActivity = currentActivity;
        this.audioProcessorChain = audioProcessorChain;
    }



    /**
     * Returns the superclass result, which tells the codec loop whether this output buffer was
     * fully handled and may be released.
     */
    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodecAdapter codec, ByteBuffer buffer, int bufferIndex, int bufferFlags, int sampleCount, long bufferPresentationTimeUs, boolean isDecodeOnlyBuffer, boolean isLastBuffer, Format format) throws ExoPlaybackException {
        return super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, bufferIndex, bufferFlags, sampleCount, bufferPresentationTimeUs, isDecodeOnlyBuffer, isLastBuffer, format);
    }
}

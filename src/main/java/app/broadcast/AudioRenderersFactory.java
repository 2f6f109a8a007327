/*
 * Builds the player's audio renderers through the default factory, then swaps the first
 * MediaCodecAudioRenderer in the resulting list for a SpeakerAudioRenderer tied to the owning
 * player's broadcast activity and the same audio sink. Other renderers keep their places in the
 * list.
 */
package app.broadcast;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.ArrayList;

public final class AudioRenderersFactory extends DefaultRenderersFactory {

    public final LiveStreamPlayer owner;

    public AudioRenderersFactory(LiveStreamPlayer player, Context context) {
        super(context);
        this.owner = player;
    }

    @Override
    public final void buildAudioRenderers(Context context, int i, MediaCodecSelector mediaCodecSelector, boolean z, AudioSink audioSink, Handler handler, AudioRendererEventListener audioRendererEventListener, ArrayList arrayList) {
        // The superclass fills arrayList first; the scan below can only replace what that call
        // added, so it must run before the loop.
        super.buildAudioRenderers(context, i, mediaCodecSelector, z, audioSink, handler, audioRendererEventListener, arrayList);

        int size = arrayList.size();
        int i3;
        for (i3 = 0; i3 < size; i3++) {
            if (arrayList.get(i3) instanceof MediaCodecAudioRenderer) {
                LiveVideoBroadcastActivity liveVideoBroadcastActivity = this.owner.activity;
                MediaCodecSelector mediaCodecSelector2 = MediaCodecSelector.DEFAULT;
                Handler handler2 = null;

                // The replacement uses the default codec selector and null for the handler and the
                // next argument, so the selector, handler and listener passed into this method are
                // not forwarded to it.
                SpeakerAudioRenderer speakerAudioRenderer = new SpeakerAudioRenderer(liveVideoBroadcastActivity, mediaCodecSelector2, handler2, null, audioSink);

                speakerAudioRenderer.broadcaster = null;
                speakerAudioRenderer.bufferSize = -1;
                speakerAudioRenderer.activity = liveVideoBroadcastActivity;
                speakerAudioRenderer.audioSink = audioSink;
                arrayList.set(i3, speakerAudioRenderer);
                // Returning on the first match means at most one renderer is replaced, even if the
                // list holds several codec audio renderers.
                return;
            }
        }
    }
}

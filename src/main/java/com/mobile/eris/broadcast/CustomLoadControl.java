/*
 * Supplies ExoPlayer buffering rules built for a fast start: playback may begin once 50 ms is
 * buffered, loading never pauses, and no back buffer is kept. Whenever tracks are selected, the
 * allocator's target size is recomputed by summing a default byte size for each selected
 * renderer's type. The prepare, stop and release callbacks do nothing, so the allocator keeps its
 * state across them.
 */
package com.mobile.eris.broadcast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class CustomLoadControl implements LoadControl {

 /**
  * The single allocator handed out by getAllocator; its trimOnReset flag is true, and each
  * allocation uses the default segment size.
  */
 private DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);


    public boolean shouldStartPlayback(long bufferedDurationUs,
                                       float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        // Speed, rebuffering and live offset are ignored. For example, 40,000 µs buffered gives
        // false and 50,000 µs gives true.
        return (bufferedDurationUs >= 50000);  // play as the buffer ready >50ms
    }

    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        // Always true, so reaching the allocator's target size never stops loading here.
        return true;
    }

    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        // Only renderers with a selection count, and trackSelections is indexed like renderers.
        // Selecting audio and video gives DEFAULT_AUDIO_BUFFER_SIZE plus
        // DEFAULT_VIDEO_BUFFER_SIZE; selecting nothing gives 0.
        int targetBufferSize = 0;
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelections[i] != null) {
                targetBufferSize += getDefaultBufferSize(renderers[i].getTrackType());
            }
        }
        allocator.setTargetBufferSize(targetBufferSize);
    }

    /**
     * The default buffer size of a track type, in bytes.
     */
    private static int getDefaultBufferSize(int trackType) {
        // Any type not listed, such as text or metadata, gets the text buffer size.
        switch (trackType) {
            case C.TRACK_TYPE_DEFAULT: return DefaultLoadControl.DEFAULT_MUXED_BUFFER_SIZE;
            case C.TRACK_TYPE_AUDIO: return DefaultLoadControl.DEFAULT_AUDIO_BUFFER_SIZE;
            case C.TRACK_TYPE_VIDEO: return DefaultLoadControl.DEFAULT_VIDEO_BUFFER_SIZE;
            case C.TRACK_TYPE_NONE: return 0;
            default: return DefaultLoadControl.DEFAULT_TEXT_BUFFER_SIZE;
        }
    }

    public Allocator getAllocator() {
        return allocator;
    }

    public long getBackBufferDurationUs() {
        // Zero means no media behind the playback position is kept for seeking back.
        return 0;
    }

    public boolean retainBackBufferFromKeyframe() {
        return false;
    }

    @Override
    public void onReleased() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onStopped() {

    }
}

package com.mobile.eris.broadcast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Util;

/**
 * Load control tuned for low latency. It starts early and never pauses loading.
 */
public class CustomLoadControl implements LoadControl {

 /**
  * The allocator is set to trim on reset, with default segment sizes.
  */
 private DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);


    public boolean shouldStartPlayback(long bufferedDurationUs,
                                       float playbackSpeed, boolean rebuffering) {
        // 50,000 µs is 50 ms. This check ignores speed and rebuffering.
        return (bufferedDurationUs >= 50000);  // play as the buffer ready >50ms
    }

    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        return true;
    }

    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // The target is the sum of the default buffer sizes for each renderer type that has a
        // selected track. Renderers without a selection add nothing.
        int targetBufferSize = 0;
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelections.get(i) != null) {
                targetBufferSize += Util.getDefaultBufferSize(renderers[i].getTrackType());
            }
        }
        allocator.setTargetBufferSize(targetBufferSize);
    }

    public Allocator getAllocator() {
        return allocator;
    }

    public long getBackBufferDurationUs() {
        // No back buffer is kept, so seeking back always reloads.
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

/*
 * Builds a SimpleExoPlayer from a caller-supplied renderers factory, track selector and load
 * control, and can switch off video rendering so only the other tracks play. The constructor
 * stores the selector and the hideCamera flag before calling updateTrackSelector, because that
 * method reads both. The method is public and can run again later; it does nothing unless
 * hideCamera is set.
 */
package com.mobile.eris.broadcast;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;

public class CustomExoPlayer extends SimpleExoPlayer {

    DefaultTrackSelector trackSelector;
    boolean hideCamera = false;

    protected CustomExoPlayer(Context context, RenderersFactory renderersFactory, DefaultTrackSelector trackSelector, LoadControl loadControl, @Nullable DrmSessionManager drmSessionManager, boolean hideCamera) {
        // The remaining components are fixed: a default media source factory, the shared bandwidth
        // meter, an analytics collector and player on the default clock, and the current thread's
        // looper, or the main looper if there is none.
        super(context, renderersFactory, trackSelector, new DefaultMediaSourceFactory(context), loadControl, DefaultBandwidthMeter.getSingletonInstance(context), new DefaultAnalyticsCollector(Clock.DEFAULT), true, Clock.DEFAULT, Util.getCurrentOrMainLooper());
        this.trackSelector = trackSelector;
        this.hideCamera = hideCamera;
        updateTrackSelector();
    }

    /**
     * Disables the first renderer that reports the video type, through a copy of the selector's
     * parameters. Returning right after it leaves any later video renderer enabled. This never
     * re-enables a renderer.
     */
    public void updateTrackSelector() {
        if (hideCamera && trackSelector != null) {
            for (int i = 0; i < getRendererCount(); i++) {
                if (getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                    DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters();
                    parametersBuilder.setRendererDisabled(i, true);
                    trackSelector.setParameters(parametersBuilder);
                    return;
                }
            }
        }
    }
}

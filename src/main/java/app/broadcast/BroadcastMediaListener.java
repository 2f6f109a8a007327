/*
 * Adapts the media stack's event interface to a LiveBroadcaster, so each query or command from
 * MediaStack is answered either by the publisher's encoder or by the activity's source listener.
 * The frame-rate and audio-profile calls choose the path by the activity's isRtmpMode flag. The
 * video-message calls choose it by isLiveSourceActive(). Every method except isWebRtc catches its
 * own exceptions, reports them and falls back to a fixed answer instead of throwing back into the
 * media stack.
 */
package app.broadcast;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.base2.SessionState;
import app.effect.EffectType;
import app.effect.SessionHandle;

import net.ossrs.yasea.MediaStack;
import net.ossrs.yasea.SrsEncoder;
import app.util.AppGlobals;

public final class BroadcastMediaListener implements MediaStack.IMediaEventListener
{
    public final LiveBroadcaster sharingHost;
    /**
     * Chooses the effect type restored when embedding is switched off: true gives VIDEO_MESSAGE,
     * false gives VIDEO_SHARING.
     */
    public final boolean videoSharing;

    public BroadcastMediaListener(final LiveBroadcaster sharingHost, final boolean videoSharing) {
        this.sharingHost = sharingHost;
        this.videoSharing = videoSharing;
    }

    @Override
    public final boolean isWebRtc() {
        // Reports the activity's isRtmpMode flag as is; the frame-rate and audio-profile methods
        // below take the encoder path when that flag is false.
        return this.sharingHost.activity.isRtmpMode;
    }

    @Override
    public final int getStreamingFrameRate() {
        final LiveBroadcaster sharingHost = this.sharingHost;
        // Fallback rate, kept when the device settings lookup throws.
        int frameRate = 28;
        try {
            final LiveVideoBroadcastActivity activity = sharingHost.activity;
            if (!activity.isRtmpMode) {
                // The encoder is fetched and its result not used; if this call throws, the outer
                // catch reports it and the method returns 28 instead of SrsEncoder.VFPS.
                sharingHost.publisher.getEncoder();
                return SrsEncoder.VFPS;
            }
            if (activity.getSourceListener() != null) {
                try {
                    frameRate = SessionState.DEFAULT.settings.getDevice().getFrameRate();
                }
                catch (final Exception ex) {
                    AppGlobals.ErrorReporter.instance.reportSafely(ex, false);
                }
                return frameRate;
            }
        }
        catch (final Exception ex2) {
            AppGlobals.ErrorReporter.instance.reportSafely(ex2, false);
        }
        // Reached in RTMP mode with no source listener, or after any exception from the outer
        // block.
        return 28;
    }

    @Override
    public final boolean isLowProfileAudioStreaming() {
        final LiveBroadcaster sharingHost = this.sharingHost;
        try {
            final LiveVideoBroadcastActivity activity = sharingHost.activity;
            if (!activity.isRtmpMode) {
                return sharingHost.publisher.getEncoder().isLowProfileAudioStreaming();
            }
            if (activity.getSourceListener() != null) {
                try {
                    SessionState.DEFAULT.settings.getDevice().applyLowProfile();
                }
                catch (final Exception ex) {
                    AppGlobals.ErrorReporter.instance.reportSafely(ex, false);
                }
            }
        }
        catch (final Exception ex2) {
            AppGlobals.ErrorReporter.instance.reportSafely(ex2, false);
        }
        // True is the answer on every path except the encoder one: in RTMP mode after the
        // low-profile setting is applied, when there is no listener, and after any exception.
        return true;
    }

    @Override
    public final boolean isVideoMessageEmbedding() {
        final LiveBroadcaster sharingHost = this.sharingHost;
        try {
            // Unlike the two methods above, the route here depends on whether a live source is
            // active, not on RTMP mode.
            if (!sharingHost.activity.isLiveSourceActive()) {
                return sharingHost.publisher.getEncoder().isVideoMessageEmbedding();
            }
            if (sharingHost.activity.getSourceListener() != null) {
                return sharingHost.activity.getSourceListener().animating;
            }
        }
        catch (final Exception ex) {
            AppGlobals.ErrorReporter.instance.reportSafely(ex, false);
        }
        // False when a live source is active but has no listener, or on error.
        return false;
    }

    @Override
    public final void setVideoMessageEmbedding(final boolean b) {
        final LiveBroadcaster sharingHost = this.sharingHost;
        try {
            if (sharingHost.activity.isLiveSourceActive()) {
                if (sharingHost.activity.getSourceListener() != null) {
                    final app.util.ActionHandler listener = sharingHost.activity.getSourceListener();
                    final boolean videoSharing = this.videoSharing;
                    try {
                        // The flag is set before the cast below, so it stays set even if the
                        // target is not a SessionHandle and the cast throws into the inner catch.
                        listener.animating = b;
                        // Only switching embedding off touches the effect type; switching it on
                        // just sets the flag.
                        if (!b) {
                            ((SessionHandle)listener.target).setEffectType(videoSharing ? EffectType.VIDEO_MESSAGE : EffectType.VIDEO_SHARING);
                        }
                    }
                    catch (final Exception ex) {
                        AppGlobals.ErrorReporter.instance.reportSafely(ex, false);
                    }
                }
            }
            else {
                sharingHost.publisher.getEncoder().setVideoMessageEmbedding(b);
            }
        }
        catch (final Exception ex2) {
            AppGlobals.ErrorReporter.instance.reportSafely(ex2, false);
        }
    }

    @Override
    public final void embedVideoMessageFrameBuffer(final byte[] array, final int n, final int n2, final boolean b, final int n3, final int n4) {
        final LiveBroadcaster sharingHost = this.sharingHost;
        try {
            // Frames go to the publisher when no live source is active, to the source listener
            // otherwise, and are dropped when that listener is missing.
            if (!sharingHost.activity.isLiveSourceActive()) {
                sharingHost.publisher.embedVideoMessageFrameBuffer(array, n, n2, b, n3, n4);
            }
            else if (sharingHost.activity.getSourceListener() != null) {
                sharingHost.activity.getSourceListener().sendVideoFrame(array, n, n2, b, n3, n4);
            }
        }
        catch (final Exception ex) {
            AppGlobals.ErrorReporter.instance.reportSafely(ex, false);
        }
    }
}

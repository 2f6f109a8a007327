/*
 * Plays one remote WebRTC stream through a CallSession, feeding its audio and video tracks to a
 * renderer and restarting the connection when media stalls. It reuses the peer held by the
 * StreamSession when there is one, otherwise it creates its own, and in both cases it registers
 * itself as that connection's listener. onAddStream delivers the tracks, and onFirstPacketReceived
 * schedules restart tasks on a main-looper handler. checkStats feeds audio receiver statistics to
 * an RtcStatsMonitor that watches for stalled packets. The muted flag changes the volume, stats
 * polling, renderer release and disconnect handling, while the closed flag, guarded by lock, makes
 * the teardown in closeSession happen once.
 */
package app.player;

import app.base2.ActivityStack;
import app.call2.CallListener;
import app.call2.CallSession;
import app.call2.RtcManager;
import app.call2.StreamSession;
import app.chat.image2.CallCounters;
import app.conference.ConferenceRegistry;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpReceiver;
import org.webrtc.VideoTrack;

public final class PlayerSession implements CallListener
{
    /** The stream's call request: signaling URL (remoteName), stream path (remoteLabel), call id, renderer. */
    public final CallCounters host;
    /**
     * Guards the closed flag and teardown in closeSession.
     */
    public final Object lock;
    public final StreamSession callInfo;
    public final CallSession connection;
    public boolean muted;
    /** The remote stream carries audio only (its renderer stays empty). */
    public boolean audioOnly;
    /**
     * The RtcStatsMonitor updates this timestamp and lastPacketCount whenever the received audio
     * packet count rises.
     */
    public long lastPacketTime;
    public long lastPacketCount;
    /**
     * DeferredRestartTask reads this flag to decide whether to reconnect.
     */
    public boolean videoPacketReceived;
    public boolean firstPacketReceived;
    /**
     * Throttles checkStats to one stats request per 6000 ms.
     */
    public long lastStatsTime;
    public boolean closed;
    public AudioTrack audioTrack;
    public VideoTrack videoTrack;
    public CustomSurfaceViewRenderer renderer;
    public final RtcStatsMonitor statsCallback;
    
    public PlayerSession(final StreamSession callInfo, final CallCounters host) {
        this.lock = new Object();
        this.statsCallback = new RtcStatsMonitor(this);
        this.host = host;
        this.callInfo = callInfo;
        if (this.callInfo != null && this.callInfo.peer != null) {
            this.connection = this.callInfo.peer;
        }
        else {
            // Without an existing peer, a new connection is created and given its own
            // RtcStatsMonitor bound to this session.
            this.connection = new CallSession(new RtcStatsMonitor(this));
        }
        // This is also set on a reused peer, replacing any listener it already had.
        this.connection.listener = this;
        if (host != null) {
            // A null host keeps the connection's existing call request.
            this.connection.callRequest = host;
        }
        ActivityStack.getTopActivity();
        this.connection.h264Enabled = false;
    }
    
    public final synchronized void closeSession() {
        try {
            synchronized (this.lock) {
                // Repeat calls do nothing once closed is set. RtcStatsMonitor.reconnect also reads
                // this flag and refuses to restart.
                if (!this.closed) {
                    this.closed = true;
                    if (this.renderer != null) {
                        final LiveVideoBroadcastActivity activeBroadcastActivity = ConferenceRegistry.getActiveBroadcastActivity();
                        // Uses releaseInternal when the broadcast screen is finishing or the
                        // session is muted, and release otherwise.
                        if ((activeBroadcastActivity != null && activeBroadcastActivity.finishing) || this.muted) {
                            this.renderer.releaseInternal();
                        }
                        else {
                            this.renderer.release();
                        }
                        this.renderer = null;
                    }
                    this.connection.disposePeerConnection();
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    /**
     * Detaches the old renderer from the video track, releases it and hides it. The new renderer
     * is initialised with the shared EGL context and a FirstFrameHandler. A null argument only
     * removes the old renderer.
     */
    public final void setRenderer(final CustomSurfaceViewRenderer renderer) {
        if (this.renderer != null) {
            if (this.videoTrack != null) {
                this.videoTrack.removeSink(this.renderer);
            }
            this.renderer.release();
            this.renderer.setVisibility(View.GONE);
        }
        if (renderer != null) {
            (this.renderer = renderer).init(RtcManager.getInstance().eglContext, new FirstFrameHandler(this));
            this.renderer.setVisibility(View.VISIBLE);
            // The track is attached now only if it has already arrived and is not disposed;
            // otherwise onAddStream attaches it later.
            if (this.videoTrack != null && !this.videoTrack.isDisposed()) {
                this.videoTrack.addSink(renderer);
            }
        }
    }
    
    @Override
    public final CustomSurfaceViewRenderer getRenderer() {
        return this.renderer;
    }
    
    @Override
    public final void setConnected(final boolean b) {
        try {
            // A disconnect while unmuted sets the reconnect stopped flag. A muted session, or a
            // call with true, leaves the flag as is.
            if (!b && !this.muted) {
                this.connection.reconnect.stopped = true;
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    @Override
    public final void onAddStream(final MediaStream mediaStream) {
        if (!mediaStream.audioTracks.isEmpty()) {
            this.audioTrack = mediaStream.audioTracks.get(0);
            // Prefers the renderer's context and falls back to the top activity.
            final Context context = this.renderer != null ? this.renderer.getContext() : ActivityStack.getTopActivity();
            try {
                final AudioManager audioManager = (AudioManager)context.getSystemService("audio");
                final int streamVolume = audioManager.getStreamVolume(3);
                if (streamVolume >= 0) {
                    // Stream 3 is AudioManager.STREAM_MUSIC. The track volume is 10 times the
                    // media volume fraction, so 5 of 15 gives 10*5/15 ≈ 3.33. max(1, …) prevents
                    // division by zero.
                    this.audioTrack.setVolume(10.0 * streamVolume / Math.max(1, audioManager.getStreamMaxVolume(3)));
                }
            }
            catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
            // Muting is applied after the scaling, so it overrides the computed volume.
            if (this.muted) {
                this.audioTrack.setVolume(0.0);
            }
        }
        if (!mediaStream.videoTracks.isEmpty()) {
            this.videoTrack = mediaStream.videoTracks.get(0);
            if (this.renderer != null) {
                this.videoTrack.addSink(this.renderer);
            }
        }
    }
    
    @Override
    public final void onRemoveStream() {
    }
    
    /**
     * With b true, the close is posted to the main thread as PlayerTask action 2, unless the
     * broadcast screen has already requested a stop. In that case, and whenever b is false, the
     * session closes on the calling thread.
     */
    public final void requestStop(final boolean b) {
        if (b) {
            final LiveVideoBroadcastActivity activeBroadcastActivity = ConferenceRegistry.getActiveBroadcastActivity();
            if (activeBroadcastActivity == null || !activeBroadcastActivity.stopRequested) {
                AppUtils.runOnMainThread(new PlayerTask(this, 2));
                return;
            }
        }
        this.closeSession();
    }
    
    public final void checkStats() {
        try {
            // Polls at most once per 6000 ms and never while muted. The time is stamped before the
            // connection checks, so a skipped poll still waits a full window.
            if (!this.muted && System.currentTimeMillis() - this.lastStatsTime >= 6000L) {
                this.lastStatsTime = System.currentTimeMillis();
                synchronized (this.connection.lock) {
                    // Reads the peer under the connection's lock and stops if the peer is missing,
                    // disposed or not connected.
                    if (this.connection.peerConnection == null || this.connection.peerConnection.isDisposed() || !this.connection.isConnected()) {
                        return;
                    }
                    final RtpReceiver audioReceiver = this.connection.peerConnection.getAudioReceiver();
                    if (audioReceiver != null) {
                        // Only audio receiver stats are requested; statsCallback watches their
                        // packet counts.
                        this.connection.peerConnection.getStats(audioReceiver, this.statsCallback);
                    }
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, false);
        }
    }
    
    @Override
    public final void onFirstPacketReceived(final MediaStreamTrack.MediaType mediaType) {
        try {
            if (MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO.equals(mediaType)) {
                this.videoPacketReceived = true;
                this.firstPacketReceived = true;
            }
            else {
                final RtcManager instance = RtcManager.getInstance();
                // The shared handler is created lazily on the main looper, so the tasks posted to
                // it run on the main thread.
                if (instance.handler == null) {
                    instance.handler = new Handler(Looper.getMainLooper());
                }
                instance.handler.postDelayed(new DeferredRestartTask(this), 100L);
            }
            final RtcManager instance2 = RtcManager.getInstance();
            if (instance2.handler == null) {
                instance2.handler = new Handler(Looper.getMainLooper());
            }
            instance2.handler.postDelayed(new RestartTask(this), 2000L);
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}

package app.conference;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.Participant;

import java.util.HashMap;
import java.util.Iterator;

import app.base2.AsyncCallback;
import app.broadcast.VideoState;
import app.call2.StreamSession;
import app.effect.LiveSession;
import app.effect.SessionHandle;
import app.player.PlayerSession;
import app.video2.AudioTrackInfo;
import app.video2.VideoCallSession;
import app.broadcast.GridPoint;

/**
 * The WebRTC calls of the live screen in its WebRTC mode (isRtmpMode): the local publishing call
 * (a VideoCallSession under the user's own id) and the remote streams played (PlayerSessions under
 * their ids), one map read under several names. The media themselves are WebRTC's.
 */
public final class ConferenceRegistry {
    private static ConferenceRegistry instance;

    public final HashMap sessions = new HashMap();
    public final HashMap streams = sessions;
    public final HashMap callSessions = sessions;
    public final HashMap videoSessions = sessions;
    public final HashMap remoteTracks = sessions;
    public final HashMap audioTracks = sessions;
    public final HashMap videoTracks = sessions;
    public LiveVideoBroadcastActivity host;
    public Long localUserId;
    public boolean busy;
    public boolean onHold;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ConferenceRegistry getInstance() {
        if (instance == null) {
            instance = new ConferenceRegistry();
        }
        return instance;
    }

    /** The registry of the live screen that is open, or null. */
    public static ConferenceRegistry getCurrent() {
        return instance;
    }

    public static ConferenceRegistry getActive() {
        return getInstance();
    }

    public static ConferenceRegistry getController() {
        return getInstance();
    }

    public static LiveVideoBroadcastActivity getActiveBroadcastActivity() {
        return instance == null ? null : instance.host;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final Activity getActivity() {
        return host;
    }

    /** No call waits or is on hold any more. */
    public final void reset() {
        busy = false;
        onHold = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** The local publishing call, if one runs. */
    public final VideoCallSession getLocalTrack() {
        Object session = localUserId == null ? null : sessions.get(localUserId);
        return session instanceof VideoCallSession ? (VideoCallSession) session : null;
    }

    public final VideoCallSession getActiveCall() {
        return getLocalTrack();
    }

    public final VideoCallSession getActiveSession() {
        return getLocalTrack();
    }

    public final AudioTrackInfo getActiveTrack() {
        return getLocalTrack();
    }

    public final AudioTrackInfo getTrack() {
        return getLocalTrack();
    }

    /** The video processing of the local call. */
    public final LiveSession getSession() {
        VideoCallSession call = getLocalTrack();
        return call == null ? null : call.getVideoProcessor();
    }

    public final SessionHandle getCurrentSession() {
        LiveSession session = getSession();
        return session == null ? null : session.getHandle();
    }

    /** The size the local camera is captured in. */
    public final GridPoint getLocalSource() {
        VideoCallSession call = getLocalTrack();
        if (call == null || call.renderer == null) {
            return new GridPoint(0, 0);
        }
        return new GridPoint(call.renderer.getWidth(), call.renderer.getHeight());
    }

    /** Registers the local call of the user and shows its camera on the renderer. */
    public final void attachRenderer(CustomSurfaceViewRenderer renderer, Long userId, String streamKey, boolean audioOnly) {
        localUserId = userId;
        VideoCallSession call = (VideoCallSession) sessions.get(userId);
        if (call == null) {
            call = new VideoCallSession();
            sessions.put(userId, call);
        }
        call.setRenderer(renderer);
        setAudioOnly(userId, audioOnly);
    }

    public final void setAudioOnly(Long userId, boolean audioOnly) {
        Object session = sessions.get(userId);
        if (session instanceof VideoCallSession && ((VideoCallSession) session).videoTrack != null) {
            ((VideoCallSession) session).videoTrack.setEnabled(!audioOnly);
        }
    }

    /** Starts or holds the local call's capture. */
    public final void setActive(Long userId, boolean active) {
        Object session = sessions.get(userId);
        if (session instanceof VideoCallSession) {
            if (active) {
                ((VideoCallSession) session).resumeCall();
            } else {
                ((VideoCallSession) session).releaseCapture();
            }
        }
    }

    public final void restartStream(Long userId, boolean keepRenderer) {
        Object session = sessions.get(userId);
        if (session instanceof VideoCallSession) {
            ((VideoCallSession) session).releaseCapture();
            ((VideoCallSession) session).resumeCall();
        }
    }

    public final void switchCamera() {
        VideoCallSession call = getLocalTrack();
        if (call != null && call.capturer != null) {
            call.capturer.switchCamera(null);
        }
    }

    /** Plays a remote stream: its session is kept under the streamer's id. */
    public final PlayerSession connect(Object streamDetail, CustomSurfaceViewRenderer renderer, VideoState slot, AsyncCallback events) {
        // A list preview's session (RTC_EXT_CONN) already negotiates; otherwise the stream's
        // request is built as StreamSession.start builds it, and the offer goes out.
        boolean started = streamDetail instanceof StreamSession && ((StreamSession) streamDetail).peer != null;
        app.chat.image2.CallCounters request = null;
        if (!started) {
            Participant stream = slot.model;
            request = new app.chat.image2.CallCounters();
            request.remoteName = stream.getStreamUrl() == null ? null : stream.getStreamUrl().replace("#streamname", String.valueOf(stream.getId()));
            request.callId = stream.getCallId();
            request.remoteLabel = app.base2.SessionState.DEFAULT.settings.getDevice().getStreamPath(String.valueOf(stream.getId()));
            request.renderer = renderer;
        }
        PlayerSession session = new PlayerSession(started ? (StreamSession) streamDetail : new StreamSession(), request);
        session.setRenderer(renderer);
        if (!started) {
            session.connection.createPeerConnection();
            session.connection.createOffer();
        }
        sessions.put(slot.model.getProfileId(), session);
        return session;
    }

    /** A list preview of a conference broadcast (muted). */
    public final PlayerSession startSession(Participant stream, CustomSurfaceViewRenderer renderer, VideoState state, AsyncCallback events) {
        PlayerSession session = new PlayerSession(new StreamSession(), null);
        session.setRenderer(renderer);
        session.muted = true;
        sessions.put(state.streamId, session);
        return session;
    }

    public final void disconnect(Long streamId, boolean disposing) {
        Object session = sessions.remove(streamId);
        if (session instanceof PlayerSession) {
            ((PlayerSession) session).closeSession();
        }
    }

    /** Closes the remote sessions: the one of the stream, or all of them for null. */
    public final void closeSessions(Long streamId, boolean disposing) {
        Iterator it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
            if (entry.getValue() instanceof PlayerSession && (streamId == null || streamId.equals(entry.getKey()))) {
                ((PlayerSession) entry.getValue()).closeSession();
                it.remove();
            }
        }
    }

    public final void schedulePlayerRetry(Long callId, boolean retry) {
        if (retry && sessions.get(callId) instanceof PlayerSession) {
            PlayerSession session = (PlayerSession) sessions.get(callId);
            handler.postDelayed(() -> session.requestStop(false), 3000L);
        }
    }

    public final void scheduleVideoRetry(Long callId, boolean retry) {
        if (retry && sessions.get(callId) instanceof VideoCallSession) {
            VideoCallSession call = (VideoCallSession) sessions.get(callId);
            handler.postDelayed(call::resumeCall, 3000L);
        }
    }

    /** The live screen closes: every call ends. */
    public final void release(Object memberId, boolean stopped) {
        handler.removeCallbacksAndMessages(null);
        closeSessions(null, true);
        VideoCallSession call = getLocalTrack();
        if (call != null) {
            call.releaseCapture();
        }
        sessions.clear();
        localUserId = null;
        host = null;
    }
}

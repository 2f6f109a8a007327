/*
 * Owns one WebRTC peer connection for a call and drives its offer/answer exchange over HTTP
 * signaling. createPeerConnection builds the connection under lock, and createOffer gives its
 * result to an SdpHandler. sendDescription sends the local SDP with an AnswerHandler, and
 * handleSdpResult stores the remote SDP and posts a SetRemoteTask. StatsCollector.pollStats takes
 * the same lock, so polling never overlaps creation or disposal. PeerObserver writes iceState,
 * which isConnected reads, and disposePeerConnection stops the ReconnectHandler until the next
 * createPeerConnection.
 */
package app.call2;

import app.broadcast.GameHelper;
import app.base2.PrefsManager;
import app.player.PlayerSession;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.broadcast.conference.ConferenceListener;
import app.video2.VideoCallSession;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import app.conference.ConferenceRegistry;
import app.chat.image2.CallCounters;
import app.chat.image2.CallState;

import java.util.HashMap;

import org.json.JSONObject;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;

public final class CallSession
{
	public PeerConnection peerConnection;
	public CallListener listener;
	public final HttpSender signaling;
	public final ReconnectHandler reconnect;
	public final StatsCollector statsCollector;
	public CallState callRequest;
	public GameHelper sessionHandle;
	public final MediaConstraints offerConstraints;
	/**
	 * Guards creation and disposal of peerConnection and the stats polling that reads it.
	 */
	public final Object lock;
	/**
	 * Starts at NEW and is replaced by PeerObserver on each ICE state change.
	 */
	public PeerConnection.IceConnectionState iceState;
	public SdpHandler sdpHandler;
	/**
	 * The SDP that sendDescription sends; handleSdpResult clears it once a remote description
	 * arrives.
	 */
	public SessionDescription localDescription;
	public SessionDescription remoteDescription;
	public boolean h264Enabled;
	public boolean audioOnly;
	public SessionDescription sessionDescription;

	/**
	 * Wires a ReconnectHandler and a StatsCollector back to this session, both sharing its one
	 * HttpSender. Their timestamps start at now, so the 16 s pending window and the 100 ms poll
	 * throttle count from construction; the stats callback only clears pending.
	 */
	public CallSession(ReconnectListener reconnectListener)
	{
		this.offerConstraints = new MediaConstraints();
		this.lock = new Object();
		this.iceState = PeerConnection.IceConnectionState.NEW;
		this.signaling = new HttpSender();
		ReconnectHandler reconnectHandler = new ReconnectHandler();
		reconnectHandler.lastAttemptTime = System.currentTimeMillis();
		reconnectHandler.signaling = this.signaling;
		reconnectHandler.listener = reconnectListener;
		reconnectHandler.session = this;
		this.reconnect = reconnectHandler;
		StatsCollector collector = new StatsCollector();
		collector.lastPollTime = System.currentTimeMillis();
		collector.statsCallback = report -> collector.pending = false;
		collector.session = this;
		this.statsCollector = collector;
		// The offer asks to receive both audio and video.
		this.offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
		this.offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
	}

	/**
	 * Returns without sending when shouldWaitForRetry has scheduled a later retry. A null
	 * localDescription or any other failure is caught and reported instead of thrown.
	 */
	public static void sendDescription(SdpHandler sdpHandler, CallSession callSession, CallState callRequest, SessionDescription.Type descType)
	{
		try
		{
			if (callSession.shouldWaitForRetry())
				return;

			String sdpData = callSession.localDescription.description;
			try
			{
				// When the codec table holds no H264 entry, the SDP is rewritten to prefer H264;
				// if that rewrite throws, the failure is reported and the unmodified SDP is sent.
				if (!SdpUtils.codecs.containsKey("H264"))
				{
					sdpData = SdpUtils.preferCodec("H264", sdpData);
				}
			}
			catch (Exception ex)
			{
				CrashReporter.instance.reportSafely(ex, true);
			}

			HashMap<String, String> data = new HashMap<String, String>();
			data.put("streamurl", callRequest.remoteLabel);
			data.put("sdp", sdpData);
			RtcManager.getInstance();
			// Each request carries a fresh transaction id: TID followed by a generated unique id.
			data.put("tid", "TID" + DateUtils.generateUniqueId());
			callSession.signaling.send(callRequest.callId, callRequest.remoteName, new JSONObject(data), new AnswerHandler(sdpHandler, callSession, callRequest, descType));
		}
		catch (Exception ex)
		{
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	/**
	 * Any state other than COMPLETED or CONNECTED, including the initial NEW, counts as not
	 * connected.
	 */
	public final boolean isConnected()
	{
		return this.iceState.equals(PeerConnection.IceConnectionState.COMPLETED) || this.iceState.equals(PeerConnection.IceConnectionState.CONNECTED);
	}

	/**
	 * Does nothing once the connection is null or disposed; the new SdpHandler is kept in
	 * sdpHandler and receives the createOffer result.
	 */
	public final void createOffer()
	{
		if (!this.isClosed())
		{
			CallState request = this.callRequest;
			SessionDescription.Type descType = SessionDescription.Type.ANSWER;
			this.sdpHandler = new SdpHandler(this, request, descType);
			this.peerConnection.createOffer(this.sdpHandler, this.offerConstraints);
		}
	}

	/**
	 * Both transceivers share one SEND_RECV init, so audio and video are each sent and received.
	 */
	public final void createPeerConnection()
	{
		Object lock = this.lock;
		synchronized (lock)
		{
			RtcManager manager = RtcManager.getInstance();
			PeerObserver observer = new PeerObserver(this);
			this.peerConnection = manager.createConnection(observer);
			RtpTransceiver.RtpTransceiverInit recvParams = new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
			this.peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, recvParams);
			this.peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, recvParams);
			// Re-arms the reconnect handler that disposePeerConnection stopped.
			this.reconnect.stopped = false;
			// audioOnly follows a PlayerSession listener; for any other listener it keeps its
			// earlier value.
			if (this.listener instanceof PlayerSession)
			{
				this.audioOnly = ((PlayerSession) this.listener).audioOnly;
			}
		}
	}

	/**
	 * savedRenderer is cleared before locking; attachRenderer saves and restores it around this
	 * call.
	 */
	public final void disposePeerConnection()
	{
		StatsCollector statsCollector = this.statsCollector;
		if (statsCollector != null)
		{
			statsCollector.savedRenderer = null;
		}
		Object storage = this.lock;
		synchronized (storage)
		{
			if (this.peerConnection != null)
			{
				RtcManager dependency = RtcManager.instance;
				// The connection is disposed only while the RtcManager and its factory exist, but
				// the field is nulled either way, so isClosed reports true afterwards.
				if (dependency != null && dependency.factory != null)
				{
					this.peerConnection.disposeSecurely();
					RtcManager.getInstance().removeConnection(this.peerConnection);
				}
				this.peerConnection = null;
			}
			ReconnectHandler reconnectHandler = this.reconnect;
			if (reconnectHandler != null)
			{
				// Makes start, scheduleRetry, retry and endSession return early.
				reconnectHandler.stopped = true;
			}
		}
	}

	/**
	 * Returns true only after scheduling a retry, which makes sendDescription skip sending. A set
	 * sessionHandle or audioOnly never waits, and neither does a current conference that is
	 * neither busy nor on hold. Otherwise, for example with no current conference and a
	 * PlayerSession listener, schedulePlayerRetry is called with this callId and true is returned.
	 * A listener of any other type gives false without scheduling.
	 */
	public final boolean shouldWaitForRetry()
	{
		if (this.sessionHandle != null || this.audioOnly)
		{
			return false;
		}
		ConferenceRegistry.getInstance();
		if (ConferenceRegistry.getCurrent() != null)
		{
			ConferenceRegistry.getInstance();
			if (!ConferenceRegistry.getCurrent().busy)
			{
				ConferenceRegistry.getInstance();
				if (!ConferenceRegistry.getCurrent().onHold)
				{
					return false;
				}
			}
		}
		CallListener listener = this.listener;
		if (listener instanceof PlayerSession)
		{
			ConferenceRegistry.getInstance().schedulePlayerRetry(this.callRequest.callId, true);
			return true;
		}
		if (listener instanceof VideoCallSession)
		{
			ConferenceRegistry.getInstance().scheduleVideoRetry(this.callRequest.callId, true);
			return true;
		}
		return false;
	}

	public final boolean isClosed()
	{
		return this.peerConnection == null || this.peerConnection.isDisposed();
	}

	/**
	 * Ignored once the connection is closed.
	 */
	public final void handleSdpResult(SdpHandler sdpHandler, String sdp, SessionDescription.Type descType, String webrtcSession)
	{
		if (this.isClosed())
			return;

		boolean hasH264 = this.h264Enabled;
		// With H264 enabled, the remote SDP is passed through adjustSdp and the connection is
		// reconfigured before the description is built.
		if (hasH264)
		{
			sdp = SdpUtils.adjustSdp(sdp, false, hasH264);
			RtcManager mgr = RtcManager.getInstance();
			mgr.configureConnection(this.peerConnection);
		}
		this.remoteDescription = new SessionDescription(descType, sdp);
		// The session id is stored under WEBRTC_SESSION, which ReconnectHandler.endSession later
		// sends as sessionid; a storage failure is reported without stopping the answer.
		if (this.callRequest instanceof CallCounters && !AppUtils.isEmpty(webrtcSession))
		{
			PrefsManager prefs = PrefsManager.getInstance();
			try
			{
				prefs.prefs.putValue("WEBRTC_SESSION", webrtcSession);
			}
			catch (Exception ex)
			{
				CrashReporter.instance.reportSafely(ex, false);
			}
		}
		// The local SDP is dropped, and a SetRemoteTask for this session and handler is posted to
		// run later.
		this.localDescription = null;
		AppUtils.post(new SetRemoteTask(this, sdpHandler));
	}

	/**
	 * Replaces the live connection with a fresh one and initialises the given renderer with the
	 * shared EGL context and no-op events; nothing happens if the connection is already closed.
	 */
	public final void attachRenderer(CustomSurfaceViewRenderer surfaceViewRenderer)
	{
		if (!this.isClosed())
		{
			// The saved listener is copied out because disposePeerConnection clears it, then
			// restored after the rebuild.
			ConferenceListener conferenceListener = null;
			StatsCollector statsCollector = this.statsCollector;
			if (statsCollector != null)
			{
				conferenceListener = statsCollector.savedRenderer;
			}
			this.disposePeerConnection();
			this.createPeerConnection();
			if (surfaceViewRenderer != null)
			{
				RtcManager mgr = RtcManager.getInstance();
				surfaceViewRenderer.init(mgr.eglContext, new EmptyRendererEvents());
			}
			if (statsCollector != null)
			{
				statsCollector.savedRenderer = conferenceListener;
			}
		}
	}
}

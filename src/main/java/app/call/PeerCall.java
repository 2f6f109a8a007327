/*
 * Sets up and drives one WebRTC audio/video call. The constructor switches audio to call mode and
 * builds a PeerConnectionFactory with the CodecAwareEncoderFactory and a default decoder factory.
 * It opens a PeerConnection from RtcConfig's ICE servers and constraints, then adds a camera track
 * and, when requested, a microphone track. createOffer sends its result to sdpObserver. The camera
 * pipeline (capturer, source, texture helper, local track) is shared by createCameraTrack,
 * disposeCapture, setVideoEnabled and switchCamera. release tears everything down.
 */
package app.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import app.base2.SessionState;
import app.broadcast.GridPoint;
import app.security.AppUtils;
import app.storage.ImageLoader;
import app.util.CrashReporter;
import app.video2.CodecAwareEncoderFactory;

import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.Device;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultBlacklistedVideoDecoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public final class PeerCall {
    /**
     * Requests both audio and video from the remote side, whichever local tracks exist.
     */
    public MediaConstraints offerConstraints;
    /**
     * Taken from RtcConfig; when null the local video track stays disabled and switchCamera does
     * nothing.
     */
    public MediaConstraints videoConstraints;
    public PeerConnectionFactory peerFactory;
    public PeerConnection peerConnection;

    public CameraVideoCapturer cameraCapturer;
    public VideoSource videoSource;
    public SurfaceTextureHelper surfaceHelper;
    public VideoTrack localVideoTrack;
    public AudioTrack audioTrack;
    /**
     * Sets the order in renegotiateAfterSwitch: local description first when true, remote first
     * when false.
     */
    public boolean localOfferFirst;
    /**
     * Sender of the camera track; switchCamera swaps the track on this sender instead of adding a
     * second one.
     */
    public RtpSender videoSender;

    public final CallListener callback;
    public final MediaCallActivity activity;
    public final CustomSurfaceViewRenderer localRenderer;
    public final CustomSurfaceViewRenderer remoteRenderer;
    public final EglBase.Context eglContext;
    /**
     * Candidates held until drainIceCandidates applies them, after which this stays null.
     */
    public ConcurrentLinkedQueue pendingCandidates = null;
    public MediaPlayer ringtonePlayer;
    public VideoTrack remoteVideoTrack;

    /**
     * Facing that createCameraTrack and findCaptureFormat look for; switchCamera flips it.
     */
    public boolean frontCamera = true;
    /**
     * Local description kept for renegotiateAfterSwitch, which rewrites the track ids inside it.
     */
    public SessionDescription sessionDescription = null;
    public AudioRouter audioRouter = null;
    public final SdpCallback sdpObserver;

    public PeerCall(final MediaCallActivity activity, final CustomSurfaceViewRenderer localRenderer,
                    final CustomSurfaceViewRenderer remoteRenderer, final RtcConfig config, final CallListener listener, final Map mediaTypes, MediaCallController mediaCallController, EglBase.Context eglContext){
        PeerObserver peerObserver = new PeerObserver(this);
        this.sdpObserver = new SdpCallback(this);
        this.release();
        this.activity = activity;
        this.eglContext = eglContext;
        this.localRenderer = localRenderer;
        this.remoteRenderer = remoteRenderer;
        this.callback = listener;
        this.sessionDescription = null;
        this.pendingCandidates = new ConcurrentLinkedQueue();
        try {
            this.ringtonePlayer = mediaCallController.createRingtonePlayer();
            this.offerConstraints = new MediaConstraints();
            this.offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            this.offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            this.videoConstraints = config.videoConstraints;
            if (this.audioRouter == null) {
                AudioRouter router = new AudioRouter();
                router.active = false;
                router.savedMode = -2;
                router.savedSpeakerphone = false;
                router.savedMicMute = false;
                Log.d("AppRTCAudioManager", "AppRTCAudioManager");
                router.audioManager = (AudioManager) activity.getSystemService("audio");
                router.activity = activity;
                this.audioRouter = router;
            }
            // Routing is switched before any WebRTC object exists, so the snapshot holds the
            // pre-call settings.
            this.audioRouter.start();
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(activity).setEnableInternalTracer(true).createInitializationOptions());
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            final CodecAwareEncoderFactory encoderFactory = new CodecAwareEncoderFactory(eglContext, true);
            this.peerFactory = PeerConnectionFactory.builder().setOptions(options).setVideoDecoderFactory(new DefaultBlacklistedVideoDecoderFactory(eglContext, true)).setVideoEncoderFactory(encoderFactory).createPeerConnectionFactory();
            this.peerConnection = this.peerFactory.createPeerConnection(config.iceServers, config.peerConstraints, peerObserver);
            // On failure the constructor stops here, leaving videoSender and audioTrack unset.
            if (this.peerConnection == null) return;
            encoderFactory.applyBitrate(this.peerConnection, false);
            // The camera track is always created and added, even when video is off; in that case
            // it is disabled and capture stopped below, so setVideoEnabled(true) can restart it
            // later.
            this.videoSender = this.peerConnection.addTrack(this.createCameraTrack(this.frontCamera));
            // mediaTypes must map "video" to a Boolean; a missing key throws on unboxing, and the
            // catch reports it.
            if (this.videoConstraints != null && ((Boolean) mediaTypes.get("video")).booleanValue()) {
                this.localVideoTrack.setEnabled(true);
            } else {
                this.localVideoTrack.setEnabled(false);
                this.cameraCapturer.stopCapture();
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }
        try {
            // Audio is added only when RtcConfig has audio constraints and mediaTypes marks
            // "audio" true.
            if (config.audioConstraints == null) return;
            if (!((Boolean) mediaTypes.get("audio")).booleanValue()) return;
            this.audioTrack = this.peerFactory.createAudioTrack("101", this.peerFactory.createAudioSource(config.audioConstraints));
            this.peerConnection.addTrack(this.audioTrack);
            return;
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Applies queued candidates in arrival order and then nulls the queue, so it drains at most
     * once; a failure part way is reported and leaves the queue in place.
     */
    public static void drainIceCandidates(PeerCall call) {
        try {
            ConcurrentLinkedQueue candidates = call.pendingCandidates;
            if (candidates != null) {
                for (IceCandidate candidate : (ConcurrentLinkedQueue<IceCandidate>) candidates) {
                    call.peerConnection.addIceCandidate(candidate);
                }
                call.pendingCandidates = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The callback must be a CallSignaler or the cast throws; the message goes both to the crash
     * reporter and to a toast.
     */
    public static void showError(PeerCall call, String message) {
        CrashReporter.instance.sendReport(message, message, false);
        ((CallSignaler) call.callback).context.activity.showToast(message);
    }

    // Moves the ISAC/16000 payload type to the front of the m=audio line.
    public static String preferIsac(String sdp) {
        String[] lines = sdp.split("\r\n");
        // Captures the payload number from an ISAC 16000 Hz rtpmap line and allows a trailing
        // carriage return.
        Pattern isacPattern = Pattern.compile("^a=rtpmap:(\\d+) ISAC/16000[\r]?$");
        String isacPayload = null;
        int audioLineIndex = -1;
        // Stops once both are found; until then a later m=audio line or ISAC match replaces the
        // earlier one.
        for (int index = 0; index < lines.length && (audioLineIndex == -1 || isacPayload == null); index++) {
            if (lines[index].startsWith("m=audio ")) {
                audioLineIndex = index;
            } else {
                Matcher matcher = isacPattern.matcher(lines[index]);
                if (matcher.matches()) {
                    isacPayload = matcher.group(1);
                }
            }
        }
        if (audioLineIndex == -1) {
            Log.e("webrtc_client", "No m=audio line, so can't prefer iSAC");
            return sdp;
        }
        if (isacPayload == null) {
            Log.d("webrtc_client", "No ISAC/16000 line, so can't prefer iSAC");
            return sdp;
        }
        // An m= line is "m=audio <port> <proto> <payloads>", so parts 0 to 2 are kept and ISAC
        // goes first with its old spot dropped: with ISAC as 103, "m=audio 9 RTP/SAVPF 111 103
        // 104" becomes "m=audio 9 RTP/SAVPF 103 111 104".
        String[] parts = lines[audioLineIndex].split(" ");
        StringBuilder audioLine = new StringBuilder();
        audioLine.append(parts[0]).append(" ").append(parts[1]).append(" ").append(parts[2]).append(" ").append(isacPayload);
        for (int index = 3; index < parts.length; index++) {
            if (!parts[index].equals(isacPayload)) {
                audioLine.append(" ").append(parts[index]);
            }
        }
        lines[audioLineIndex] = audioLine.toString();
        // CRLF follows every line, so the result always ends in CRLF even if the input did not.
        StringBuilder result = new StringBuilder();
        for (String line : lines) {
            result.append(line).append("\r\n");
        }
        return result.toString();
    }

    /**
     * Each resource gets its own try block so one failure does not stop the rest; the factory goes
     * last because the other WebRTC objects were made from it.
     */
    public final synchronized void release() {
        try {
            try {
                AudioRouter audioRouter = this.audioRouter;
                if (audioRouter != null) {
                    audioRouter.close();
                    this.audioRouter = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                MediaPlayer ringtone = this.ringtonePlayer;
                if (ringtone != null) {
                    ringtone.stop();
                    ringtone.release();
                    this.ringtonePlayer = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                PeerConnection connection = this.peerConnection;
                if (connection != null) {
                    connection.close();
                    this.peerConnection.dispose();
                    this.peerConnection = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // true also disposes the local video track, unlike switchCamera, which keeps it.
            disposeCapture(true);
            try {
                PeerConnectionFactory factory = this.peerFactory;
                if (factory != null) {
                    factory.dispose();
                    this.peerFactory = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Asynchronous: the offer arrives at sdpObserver. Does nothing when the connection was never
     * created or was already released.
     */
    public final synchronized void createOffer() {
        try {
            PeerConnection connection = this.peerConnection;
            if (connection != null) {
                connection.createOffer(this.sdpObserver, this.offerConstraints);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Takes the first camera with the requested facing and feeds it through a SurfaceTextureHelper
     * into a new VideoSource. Capture starts at findCaptureFormat's size and 30 fps, and the track
     * also renders to localRenderer. It overwrites the four pipeline fields, so old ones need
     * disposing first, as switchCamera does. With no matching camera, capturer stays null and
     * isScreencast throws, which the callers' catch blocks report.
     */
    public final VideoTrack createCameraTrack(boolean frontCamera) {
        CameraVideoCapturer capturer = null;
        Camera2Enumerator enumerator = new Camera2Enumerator(activity);
        for (String deviceName : enumerator.getDeviceNames()) {
            if (frontCamera && enumerator.isFrontFacing(deviceName)) {
                capturer = enumerator.createCapturer(deviceName, null);
                break;
            } else if (!frontCamera && enumerator.isBackFacing(deviceName)) {
                capturer = enumerator.createCapturer(deviceName, null);
                break;
            }
        }
        this.cameraCapturer = capturer;

        this.videoSource = this.peerFactory.createVideoSource(this.cameraCapturer.isScreencast());
        localRenderer.setStreaming(true);
        localRenderer.setCropRatio(null, SessionState.DEFAULT.settings.getDevice().getCropRatio());

        String suffix = frontCamera ? "frontFacing" : "backFacing";
        surfaceHelper = SurfaceTextureHelper.create("CaptureThread", eglContext);
        cameraCapturer.initialize(surfaceHelper, activity, videoSource.getCapturerObserver());

        GridPoint format = this.findCaptureFormat(this.localRenderer.getContext());
        this.cameraCapturer.startCapture(format.x, format.y, 30);

        // The id is "102" plus the facing, e.g. "102frontFacing", so a camera switch changes the
        // id that renegotiateAfterSwitch puts into the SDP.
        this.localVideoTrack = this.peerFactory.createVideoTrack("102" + suffix, this.videoSource);
        this.localVideoTrack.addSink(this.localRenderer);
        return this.localVideoTrack;
    }

    /**
     * With false, localVideoTrack is left alone; switchCamera relies on that because the old track
     * is still on videoSender until setTrack replaces it.
     */
    public final void disposeCapture(boolean disposeTrack) {
        try {
            if (cameraCapturer != null) {
                cameraCapturer.stopCapture();
                cameraCapturer.dispose();
                cameraCapturer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (localVideoTrack != null && disposeTrack) {
                localVideoTrack.dispose();
                localVideoTrack = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (surfaceHelper != null) {
                surfaceHelper.stopListening();
                surfaceHelper.dispose();
                surfaceHelper = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the track, the preview view and camera capture together, and recomputes the size on
     * restart; does nothing without a local video track.
     */
    public final void setVideoEnabled(boolean enabled) throws InterruptedException {
        MediaStreamTrack vt = this.localVideoTrack;
        if (vt != null) {
            vt.setEnabled(enabled);
            View view = this.localRenderer;
            if (enabled) {
                view.setVisibility(View.VISIBLE);
                GridPoint fmt = this.findCaptureFormat(view.getContext());
                this.cameraCapturer.startCapture(fmt.x, fmt.y, 30);
                return;
            } else {
                view.setVisibility(View.GONE);
                this.cameraCapturer.stopCapture();
                return;
            }
        }
    }

    /**
     * Returns chooseCameraSize's pick for the current facing and the configured width and height.
     * Falls back to 1280x720 when no camera has that facing or the pick is null or has a
     * non-positive side.
     */
    public final GridPoint findCaptureFormat(Context context) {
        GridPoint fallback = new GridPoint(1280, 720);

        Camera2Enumerator enumerator = new Camera2Enumerator(activity);
        String deviceName = null;
        for (String candidate : enumerator.getDeviceNames()) {
            if ((frontCamera && enumerator.isFrontFacing(candidate)) || (!frontCamera && enumerator.isBackFacing(candidate))) {
                deviceName = candidate;
                break;
            }
        }

        if (deviceName != null) {
            Device builder = SessionState.DEFAULT.settings.getDevice();
            GridPoint picked = AppUtils.chooseCameraSize(context, deviceName,
                    builder.getVideoWidth(), builder.getVideoHeight(), true);
            if (picked != null && picked.x > 0 && picked.y > 0) {
                return picked;
            }
        }
        return fallback;
    }

    /**
     * Runs only when video is configured, a connection exists and signaling is STABLE; otherwise
     * it returns unchanged.
     */
    public final void switchCamera() {
        try {
            if (this.videoConstraints == null) {
                return;
            }
            PeerConnection peerConnection = this.peerConnection;
            if (peerConnection == null) {
                return;
            }
            if (peerConnection.signalingState() != PeerConnection.SignalingState.STABLE) {
                Log.e("webrtc_client", "Switching camera during negotiation is not handled.");
                return;
            }
            // The old id is read before the track is replaced, so the stored SDP can be rewritten
            // to the new one.
            String oldTrackId = this.localVideoTrack.id();
            this.disposeCapture(false);
            this.frontCamera = !this.frontCamera;
            this.localVideoTrack = this.createCameraTrack(this.frontCamera);
            // true hands ownership of the new track to the sender.
            this.videoSender.setTrack(this.localVideoTrack, true);
            this.renegotiateAfterSwitch(oldTrackId);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Reapplies the stored local description, with the old track id replaced, and the current
     * remote description in the order localOfferFirst gives. Returns early when either is missing.
     * replaceAll treats the old id as a regular expression; ids like "102frontFacing" hold no
     * special characters.
     */
    public final void renegotiateAfterSwitch(String oldTrackId) {
        SessionDescription remote = this.peerConnection.getRemoteDescription();
        SessionDescription local = this.sessionDescription;
        if (local == null || remote == null) {
            Log.d("webrtc_client", "Switching camera before the negotiation started.");
            return;
        }
        if (oldTrackId != null) {
            // For example, after switching to the back camera every "102frontFacing" becomes
            // "102backFacing".
            String replaced = local.description.replaceAll(oldTrackId, this.localVideoTrack.id());
            local = new SessionDescription(local.type, replaced);
            this.sessionDescription = local;
        }
        if (this.localOfferFirst) {
            this.peerConnection.setLocalDescription(new ImageLoader(this, 3), local);
            this.peerConnection.setRemoteDescription(new ImageLoader(this, 3), remote);
        } else {
            this.peerConnection.setRemoteDescription(new ImageLoader(this, 3), remote);
            this.peerConnection.setLocalDescription(new ImageLoader(this, 3), local);
        }
    }

}

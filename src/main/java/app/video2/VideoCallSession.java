/*
 * Owns the local media of a video call: a camera capturer feeds a video source through a
 * LiveSession processor into a video track drawn on a renderer, plus a lazily created audio track.
 * startLocalCapture builds that chain and releaseCapture tears it down. restartCapture and
 * resumeCall rebuild it around the peer connection held by connectionHolder. addLocalTracks needs
 * videoTrack and a peer connection before it creates the offer.
 */
package app.video2;

import android.view.View;

import app.util.CrashReporter;
import app.util.AppUtils;
import app.util.CallbackTask;

import app.call2.CallListener;
import app.call2.CallSession;
import app.call2.RtcManager;
import app.call2.StatsCollector;
import app.call2.SwipeMove;
import app.effect.LiveSession;
import app.base2.AsyncCallback;
import app.broadcast.conference.ConferenceListener;
import app.call.ResultCallback;
import app.storage.ImageLoader;

import app.chat.image2.CallCounters;

import app.conference.ConferenceRegistry;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public final class VideoCallSession implements AudioTrackInfo, CallListener {
  public VideoSource videoSource;
  public SurfaceTextureHelper surfaceHelper;
  public VideoTrack videoTrack;
  public AudioTrack audioTrack;
  public CallCounters binding;
  public LiveSession videoProcessor;
  public CallSession connectionHolder;
  public CameraVideoCapturer capturer;
  /**
   * Renderer currently sinking videoTrack; setRenderer replaces it and releaseCapture releases and
   * clears it.
   */
  public CustomSurfaceViewRenderer renderer;

  @Override
  public final void onAddStream(MediaStream mediaStream) {
  }

  @Override
  public final void onFirstPacketReceived(MediaStreamTrack.MediaType type) {
  }

  @Override
  public final void onRemoveStream() {
  }

  @Override
  public final CustomSurfaceViewRenderer getRenderer() {
	return this.renderer;
  }

  @Override
  public final void setConnected(boolean connected) {
	if (connected) {
	  binding.session.onSuccesfull();
	  return;
	}
	// getClass() throws if session is null, so a missing session stops the reconnect from
	// starting.
	binding.session.getClass();
	connectionHolder.reconnect.start();
  }

  /**
   * Tears down capture, the processor and the peer connection in that order, then runs the
   * callback. If any step throws, the error is reported and the callback never runs.
   */
  public final void restartCapture(AsyncCallback callback) {
	try {
	  releaseCapture();
	  LiveSession liveSession = videoProcessor;
	  if (liveSession != null) {
		liveSession.release(true);
	  }
	  connectionHolder.disposePeerConnection();
	  callback.onSuccesfull();
	} catch (Exception e) {
	  CrashReporter.instance.reportSafely(e,true);
	}
  }

  public final void startLocalCapture() {
	CallCounters callCounters = binding;
	if (!callCounters.muted) {
	  callCounters.renderer.setVisibility(View.VISIBLE);
	} else {
	  callCounters.renderer.setVisibility(View.GONE);
	}

	CustomSurfaceViewRenderer customSurfaceViewRenderer = callCounters.renderer;
	customSurfaceViewRenderer.init(RtcManager.getInstance().eglContext, new NoOpRendererEvents());

	MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
	mainActivity.getClass();

	// With no camera stored under the selected-camera key, the front camera is used; otherwise the
	// id from AppUtils.getCameraId() picks the Camera2 device.
	if (AppUtils.isBlank(((ImageLoader) MainActivity.appState.imageLoader).getValue(app.util.AppUtils.getSelectedCameraKey(true)))) {
	  capturer = createFrontCapturer();
	} else {

	  String cameraId = String.valueOf(app.util.AppUtils.getCameraId());

	  if (cameraId != null) {
		CustomSurfaceViewRenderer customSurfaceViewRenderer2 = callCounters.renderer;
		capturer = new Camera2Enumerator(customSurfaceViewRenderer2.getContext()).createCapturer(cameraId, null);
	  } else {
		capturer = createFrontCapturer();
	  }
	}
	videoSource = RtcManager.getInstance().factory.createVideoSource(capturer.isScreencast());

	callCounters.renderer.setStreaming(true);

	// The texture helper survives restarts until releaseCapture clears it, and the old processor
	// is released with false before a new one is bound to the source.
	if (surfaceHelper == null) {
	  surfaceHelper = SurfaceTextureHelper.create("CaptureThread", RtcManager.getInstance().eglContext);
	}

	LiveSession videoProcessor2 = videoProcessor;
	if (videoProcessor2 != null) {
	  videoProcessor2.release(false);
	}
	LiveSession videoProcessor3 = new LiveSession(this, callCounters, surfaceHelper);
	videoProcessor = videoProcessor3;
	videoSource.setVideoProcessor(videoProcessor3);
	int i = callCounters.chatCount;
	// Output is adapted only when chatCount and giftCount are both positive. Per
	// VideoSource.adaptOutputFormat, giftCount is the width, chatCount the height and
	// groupMessageCount the frame rate.
	if (i > 0) {
	  int i2 = callCounters.giftCount;
	  if (i2 > 0) {
		videoSource.adaptOutputFormat(i2, i, callCounters.groupMessageCount);
	  }
	}
	CameraVideoCapturer cameraVideoCapturer = capturer;
	SurfaceTextureHelper surfaceTextureHelper = surfaceHelper;
	CustomSurfaceViewRenderer customSurfaceViewRenderer3 = callCounters.renderer;
	// The capturer must be initialized with the helper and the source's observer before
	// startCapture can run.
	cameraVideoCapturer.initialize(surfaceTextureHelper, customSurfaceViewRenderer3.getContext(), videoSource.getCapturerObserver());
	PeerConnectionFactory peerConnectionFactory = RtcManager.getInstance().factory;
	RtcManager.getInstance();
	VideoTrack createVideoTrack = peerConnectionFactory.createVideoTrack("102", videoSource);
	videoTrack = createVideoTrack;
	createVideoTrack.addSink(callCounters.renderer);
	renderer = callCounters.renderer;
	// A muted call disables the track instead of starting the camera. Otherwise alarmCount,
	// messageCount and visitorCount are passed as width, height and frame rate.
	if (callCounters.muted) {
	  videoTrack.setEnabled(false);
	} else {
	  capturer.startCapture(callCounters.alarmCount, callCounters.messageCount, callCounters.visitorCount);
	}
	try {
	  ConferenceRegistry.getInstance().getClass();
	} catch (Exception e) {
	  CrashReporter.instance.reportSafely(e, true);
	}
  }

  public final void releaseCapture() {
	// Each resource is freed in its own try, so one failure does not leave the rest alive. The
	// capturer stops before the source and helper it feeds are disposed, and nulling each field
	// makes a second call a no-op.
	try {
	  CameraVideoCapturer cameraVideoCapturer = capturer;
	  if (cameraVideoCapturer != null) {
		cameraVideoCapturer.stopCapture();
		capturer.dispose();
		capturer = null;
	  }
	} catch (Exception e) {
	  CrashReporter.instance.reportSafely(e,false);
	}
	try {
	  VideoSource videoSource2 = videoSource;
	  if (videoSource2 != null) {
		videoSource2.dispose();
		videoSource = null;
	  }
	} catch (Exception e2) {
	  CrashReporter.instance.reportSafely(e2, false);
	}
	try {
	  SurfaceTextureHelper surfaceTextureHelper = surfaceHelper;
	  if (surfaceTextureHelper != null) {
		surfaceTextureHelper.stopListening();
		surfaceHelper.dispose();
		surfaceHelper = null;
	  }
	} catch (Exception e3) {
	  CrashReporter.instance.reportSafely(e3, false);
	}
	try {
	  CustomSurfaceViewRenderer customLocalSurfaceViewRenderer = renderer;
	  if (customLocalSurfaceViewRenderer != null) {
		customLocalSurfaceViewRenderer.release();
		renderer = null;
	  }
	} catch (Exception e4) {
	  CrashReporter.instance.reportSafely(e4, false);
	}
  }

  /**
   * Returns the first front-facing Camera2 device, or null when there is none.
   */
  public final CameraVideoCapturer createFrontCapturer() {
	Camera2Enumerator camera2Enumerator = new Camera2Enumerator(binding.renderer.getContext());
	for (String str : camera2Enumerator.getDeviceNames()) {
	  if (camera2Enumerator.isFrontFacing(str)) {
		return camera2Enumerator.createCapturer(str, null);
	  }
	}
	return null;
  }

  public final LiveSession getVideoProcessor() {
	// Created lazily with the current texture helper, which is null until startLocalCapture has
	// run.
	if (videoProcessor == null) {
	  videoProcessor = new LiveSession(this, binding, surfaceHelper);
	}
	return videoProcessor;
  }

  public final void setRenderer(CustomSurfaceViewRenderer remote) {
	// Does nothing unless a track exists and a renderer is given. The old sink is removed before
	// it is released, so no frames reach a released renderer.
	if (videoTrack != null && remote != null) {
	  if (renderer != null) {
		videoTrack.removeSink(renderer);
		renderer.release();
		renderer.setVisibility(View.GONE);
	  }
	  renderer = remote;
	  CustomSurfaceViewRenderer customSurfaceViewRenderer = renderer;
	  customSurfaceViewRenderer.init(RtcManager.getInstance().eglContext, new NoOpRemoteRendererEvents());
	  renderer.setVisibility(View.VISIBLE);
	  videoTrack.addSink(remote);
	}
  }

  public final void rebindRenderer() {
	// Skipped once the connection is closed. Otherwise the current renderer is copied into the
	// binding so the rebuilt capture draws on it, and the stats collector's saved renderer, or
	// null, goes to the callback.
	if (connectionHolder.isClosed()) {
	  return;
	}

	StatsCollector statsCollector = connectionHolder.statsCollector;
	ConferenceListener localBitrate = statsCollector != null ? statsCollector.savedRenderer : null;
	CustomSurfaceViewRenderer localRenderer = renderer;
	binding.renderer = localRenderer;

	ResultCallback resultCallback = new ResultCallback(this, localBitrate, 9);
	restartCapture(resultCallback);
  }

  public final void resumeCall() {
	try {
	  SwipeMove swipeMove = RtcManager.getInstance().callbackHolder;
	  swipeMove.firstIndex = 0;
	  swipeMove.state = null;
	  // Capture is rebuilt only when the video track was disposed; a peer connection is then
	  // always created before the tracks are added and the microphone is unmuted.
	  if (videoTrack.isDisposed()) {
		releaseCapture();
		startLocalCapture();
	  }
	  connectionHolder.createPeerConnection();
	  addLocalTracks();
	  ConferenceRegistry.getInstance().getClass();
	  if (RtcManager.getInstance().audioModule != null) {
		RtcManager.getInstance().audioModule.setMicrophoneMute(false);
	  }
	} catch (Exception e) {
	  CrashReporter.instance.reportSafely(e, false);
	}
  }

  public final void addLocalTracks() {
	// The audio track, id 103, is created once and reused on each new peer connection. The offer
	// is created only after both tracks are added.
	if (audioTrack == null) {
	  AudioSource createAudioSource = RtcManager.getInstance().factory.createAudioSource(new org.webrtc.MediaConstraints());
	  PeerConnectionFactory peerConnectionFactory = RtcManager.getInstance().factory;
	  audioTrack = peerConnectionFactory.createAudioTrack("103", createAudioSource);
	}
	CallSession callSession = connectionHolder;
	callSession.peerConnection.addTrack(audioTrack);
	callSession.peerConnection.addTrack(videoTrack);
	callSession.createOffer();
  }

}

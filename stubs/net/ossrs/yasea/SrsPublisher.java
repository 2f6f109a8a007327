// Stand-in for the Yasea RTMP publisher (a modified fork, not served; cameras, microphones, encoders and the RTMP
// media server are devices and hosts): a plain stand-in that lets the code run. It opens the camera on its view,
// keeps its settings, and on startPublish reports the stream as connecting and connected through its RtmpHandler;
// no audio or video is captured, encoded or sent.
package net.ossrs.yasea;

import android.app.Activity;
import android.media.AudioRecord;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.seu.magicfilter.base.GraphicFrame;
import com.seu.magicfilter.utils.MagicFilterType;

public class SrsPublisher {
    /** The lowest video bitrate, bits a second. */
    public static int MIN_VIDEO_BITRATE = 300 * 1024;
    /** The microphone's read buffer, in bytes. */
    public static int micInputBufferSize = 4096;

    private final SrsCameraView cameraView;
    private final SrsEncoder encoder = new SrsEncoder();
    private int cameraId;
    private RtmpHandler rtmpHandler;
    private PhotoShareInfo photoShareInfo;
    private boolean publishing;
    private int maxVideoBitrate = 1200 * 1024;
    private int currentVideoBitrate = maxVideoBitrate;

    /**
     * @param dataListener the listener of captured data, and logListener the listener of the publisher's log;
     *                     nothing is captured here, so neither hears anything
     */
    public SrsPublisher(Object dataListener, Object logListener, SrsCameraView view, int cameraId) {
        this.cameraView = view;
        this.cameraId = cameraId;
    }

    public interface EchoListener {
        void onChanged(AudioRecord recorder, boolean running, int result);
    }

    public SrsEncoder getEncoder() {
        return encoder;
    }

    public void setStreamConfig(int width, int height, int videoBitrate, int audioBitrate) {
        maxVideoBitrate = videoBitrate;
        currentVideoBitrate = videoBitrate;
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setOutputResolution(int width, int height) {
    }

    public void setActivityPaused(boolean paused) {
    }

    public void setUseHevc(boolean useHevc) {
    }

    public void setFrameRate(int framesPerSecond) {
    }

    public void setFrameInterval(int seconds) {
    }

    public void setGain(double gain) {
    }

    public void setEchoGain(double gain) {
    }

    public void setStreamedMuted(boolean muted) {
    }

    /** Echo cancellation on or off; the listener hears of the microphone's state (no microphone: not running). */
    public void enableDisableEcho(boolean enabled, boolean conferenceMode, boolean streamMode, EchoListener listener) {
        if (listener != null) {
            listener.onChanged(null, false, 0);
        }
    }

    /** Audio-only on or off; the callback is the caller's. */
    public void modifyAudioOnlyMode(boolean audioOnly, Object callback) {
        encoder.setLowProfileAudioStreaming(audioOnly);
    }

    public boolean switchCameraFilter(MagicFilterType type, Object callback) {
        return cameraView.switchCameraFilter(type, callback);
    }

    /** Opens the camera of cameraId on the view. */
    public void startCamera(Object callback) {
        cameraView.openCamera(cameraId);
    }

    public void stopCamera() {
        cameraView.releaseCamera();
    }

    public void switchCameraFace(int id) {
        cameraId = id;
        if (cameraView.getCamera() != null) {
            cameraView.openCamera(id);
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setRtmpHandler(RtmpHandler handler, boolean recording) {
        rtmpHandler = handler;
    }

    /** The listener of encoder events; nothing is encoded here. */
    public void setEncodeHandler(SrsEncodeHandler handler, int encodeMode) {
    }

    /** Starts the stream to the RTMP address: reported connecting, then connected. */
    public void startPublish(String url) {
        publishing = true;
        if (rtmpHandler != null) {
            rtmpHandler.notifyRtmpConnecting("connecting to " + url);
            rtmpHandler.notifyRtmpConnected("connected to " + url);
        }
    }

    public void stopPublish() {
        if (publishing && rtmpHandler != null) {
            rtmpHandler.notifyRtmpStopped();
        }
        publishing = false;
    }

    /** Publishes again on the same address after the activity came back. */
    public void restartBroadcasting(Activity activity) {
    }

    public PhotoShareInfo getPhotoShareInfo() {
        return photoShareInfo;
    }

    public void setPhotoShareInfo(PhotoShareInfo info) {
        photoShareInfo = info;
    }

    /** An overlay frame to draw over the camera; nothing is drawn here. */
    public void feedGraphicFilter(GraphicFrame frame) {
    }

    /** Loudspeaker audio for the echo canceller; nothing is captured here. */
    public void feedSpeakerBuffer(byte[] pcm, int size) {
    }

    /** A video message frame to mix into the stream; nothing is sent here. */
    public void embedVideoMessageFrameBuffer(byte[] frame, int width, int height, boolean flip, int rotation, int format) {
    }

    /** The network's bitrate changed: the video follows it, from MIN_VIDEO_BITRATE up to the configured maximum. */
    public void handleBitrateChanged(long bitrate, String reason) {
        currentVideoBitrate = (int) Math.max(MIN_VIDEO_BITRATE, Math.min(maxVideoBitrate, bitrate));
    }

    public void performNormalBitrate() {
        currentVideoBitrate = maxVideoBitrate;
    }

    public void performLowBitrate() {
        currentVideoBitrate = MIN_VIDEO_BITRATE;
    }

    public int getMaxVBitrate() {
        return maxVideoBitrate;
    }

    public int getCurrentVBitrate() {
        return currentVideoBitrate;
    }
}

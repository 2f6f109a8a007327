package app.effect;

import android.view.View;

import java.nio.ByteBuffer;

import app.convert.FrameConverter;
import app.video2.VideoCallSession;
import app.chat.image2.CallCounters;
import org.webrtc.SurfaceTextureHelper;

/**
 * The video processing of one outgoing stream: camera frames come in (process), go through the
 * effects of its SessionHandle when effects are on, and are handed to the view and encoder of the
 * stream (the sink).
 */
public final class LiveSession implements org.webrtc.VideoProcessor {
    public final VideoCallSession owner;
    public final CallCounters binding;
    public final SurfaceTextureHelper textureHelper;
    public FrameConverter converter;
    public ByteBuffer frameBuffer;
    public View renderView;
    public boolean effectsEnabled;
    public boolean enabled = true;
    private final FrameSink sink = new FrameSink();
    private SessionHandle handle;

    public LiveSession(VideoCallSession owner, CallCounters binding, SurfaceTextureHelper textureHelper) {
        this.owner = owner;
        this.binding = binding;
        this.textureHelper = textureHelper;
    }

    /** A camera frame: through the effects when they are on, else straight to the sink. */
    public static void process(LiveSession session, FrameSink frame) {
        if (!session.enabled) {
            return;
        }
        if (session.effectsEnabled && session.handle != null) {
            session.handle.submit(frame);
        } else {
            session.deliver(frame);
        }
    }

    final void deliver(FrameSink frame) {
        sink.data = frame.data;
        sink.width = frame.width;
        sink.height = frame.height;
        if (sink.renderer != null) {
            sink.renderer.postInvalidate();
        }
    }

    /** Whether frames go on at all (false while the stream is blocked). */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final FrameSink getSink() {
        return sink;
    }

    public final SessionHandle getHandle() {
        return handle;
    }

    public final void setHandle(SessionHandle handle) {
        this.handle = handle;
    }

    public final SessionHandle getHost() {
        return handle;
    }

    /** Drops the frames and effects; with keepView the view stays attached. */
    public final void release(boolean keepView) {
        frameBuffer = null;
        converter = null;
        if (handle != null) {
            handle.queue.clear();
        }
        if (!keepView) {
            sink.renderer = null;
        }
    }

    // ---- the camera capturer's observer (WebRTC VideoProcessor): frames go on to the video source's sink ----
    private org.webrtc.VideoSink videoSink;

    @Override
    public void setSink(org.webrtc.VideoSink sink) {
        this.videoSink = sink;
    }

    @Override
    public void onCapturerStarted(boolean success) {
    }

    @Override
    public void onCapturerStopped() {
    }

    @Override
    public void onFrameCaptured(org.webrtc.VideoFrame frame) {
        if (enabled && videoSink != null) {
            videoSink.onFrame(frame);
        }
    }
}

// Stand-in for the modified WebRTC's TextureViewRenderer (not served; a renderer is a device): a TextureView that
// takes video frames as a sink and tells its events of the first frame and of size changes; it draws nothing.
package org.webrtc;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class TextureViewRenderer extends TextureView implements VideoSink {
    private RendererCommon.RendererEvents events;
    private RendererCommon.GlDrawer drawer;
    private volatile boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean streaming;

    public TextureViewRenderer(Context context) {
        super(context);
    }

    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes,
                     RendererCommon.GlDrawer glDrawer) {
        events = rendererEvents;
        drawer = glDrawer;
        firstFrameRendered = false;
    }

    public void release() {
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        events = null;
    }

    /** The surface the renderer draws to: none, as it draws nothing. */
    public Surface getProxySurface() {
        return null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents e = events;
        if (e == null) {
            return;
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            e.onFirstFrameRendered();
        }
        if (frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight
                || frame.getRotation() != frameRotation) {
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
            e.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
        }
    }

    /** How much of each frame is cropped away (0 none); nothing is drawn here. */
    public void setCropRatio(float ratio) {
    }

    /** The crop, applied through the converter when there is one; nothing is drawn here. */
    public void setCropRatio(YuvConverter converter, float ratio) {
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** Whether the view sits over other media views; a TextureView is drawn in order anyway. */
    public void setZOrderMediaOverlay(boolean overlay) {
    }

    /** The size of the surface the frames are fitted to; nothing is drawn here. */
    public void updateAspectRatio(Point size) {
    }
}

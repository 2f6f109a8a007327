// Stand-in for the modified WebRTC's RendererCommon (not served; renderers are devices).
package org.webrtc;

public final class RendererCommon {
    private RendererCommon() {
    }

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public interface GlDrawer {
        /** The renderer this drawer draws for (a member of the modified WebRTC). */
        void setSurfaceViewRenderer(TextureViewRenderer renderer);

        void release();
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }
}

// Stand-in for the modified WebRTC's GlRectDrawer (not served; GL drawing is a device): draws nothing.
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
    @Override
    public void setSurfaceViewRenderer(TextureViewRenderer renderer) {
    }

    @Override
    public void release() {
    }
}

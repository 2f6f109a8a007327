/*
 * Renderer event callbacks that ignore first-frame and resolution-change notifications.
 */
package app.call2;

import org.webrtc.RendererCommon;

public final class EmptyRendererEvents implements RendererCommon.RendererEvents {
    public void onFirstFrameRendered() {
    }

    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
    }
}

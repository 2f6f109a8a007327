/*
 * Renderer events listener ignoring first-frame and resolution changes; passed when setRenderer
 * attaches a renderer.
 */
package app.video2;

import org.webrtc.RendererCommon;

public final class NoOpRemoteRendererEvents implements RendererCommon.RendererEvents {
  @Override
  public final void onFirstFrameRendered() {
  }

  @Override
  public final void onFrameResolutionChanged(int width, int height, int rotation) {
  }
}

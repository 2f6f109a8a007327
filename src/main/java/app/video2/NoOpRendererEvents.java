/*
 * Renderer events listener ignoring both callbacks; used when startLocalCapture initializes the
 * preview renderer.
 */
package app.video2;

import org.webrtc.RendererCommon;

public final class NoOpRendererEvents implements RendererCommon.RendererEvents {
  @Override
  public final void onFirstFrameRendered() {
  }

  @Override
  public final void onFrameResolutionChanged(int width, int height, int rotation) {
  }
}

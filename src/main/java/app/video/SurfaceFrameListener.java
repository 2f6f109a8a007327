/*
 * Forwards frame-available events to a FrameCallback, passing the stored texture field rather than
 * the callback's argument; nothing happens while listener is null.
 */
package app.video;

import android.graphics.SurfaceTexture;

import app.render.FrameCallback;

public final class SurfaceFrameListener implements SurfaceTexture.OnFrameAvailableListener {
	public SurfaceTexture texture;
	public FrameCallback listener;

	@Override
	public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
		if (listener != null) {
			listener.onFrameAvailable(texture);
		}
	}
}

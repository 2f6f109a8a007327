/*
 * Callbacks a call owner supplies; PeerObserver forwards added and removed streams to it and calls
 * setConnected(true) once ICE connects.
 */
package app.call2;

import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;

public interface CallListener
{
	public void onAddStream(MediaStream stream);
	public void onRemoveStream();
	public void onFirstPacketReceived(MediaStreamTrack.MediaType type);
	public CustomSurfaceViewRenderer getRenderer();
	public void setConnected(boolean on);
}

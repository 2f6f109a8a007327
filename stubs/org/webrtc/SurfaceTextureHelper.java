// Stand-in for the modified WebRTC's SurfaceTextureHelper (not served; GL textures are a device): a plain stand-in
// with its converter.
package org.webrtc;

public class SurfaceTextureHelper {
    private final YuvConverter yuvConverter = new YuvConverter();

    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public YuvConverter getYuvConverter() {
        return yuvConverter;
    }

    /** Stops taking frames; none come here. */
    public void stopListening() {
    }

    public void dispose() {
    }
}

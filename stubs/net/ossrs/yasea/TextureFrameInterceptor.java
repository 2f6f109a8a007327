// Stand-in for the Yasea fork's receiver of processed camera frames (not served).
package net.ossrs.yasea;

public interface TextureFrameInterceptor {
    /** The RGBA frame to show and stream in place of the camera's (width x height); null for the camera's own. */
    void applyFrame(byte[] rgba, int width, int height);
}

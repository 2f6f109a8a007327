// Stand-in for the modified WebRTC's GlUtil (not served; GL is a device): hands out texture names without a GL context.
package org.webrtc;

import java.util.concurrent.atomic.AtomicInteger;

public final class GlUtil {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private GlUtil() {
    }

    /** A new texture name for the target. */
    public static int generateTexture(int target) {
        return NEXT.getAndIncrement();
    }
}

// Stand-in for the modified WebRTC's YuvConverter (not served; a GPU converter): holds its GPU drawer.
package org.webrtc;

import gpu.GpuDrawer;

public class YuvConverter {
    private final GpuDrawer gpuDrawer = new GpuDrawer();

    public GpuDrawer getGpuDrawer() {
        return gpuDrawer;
    }
}

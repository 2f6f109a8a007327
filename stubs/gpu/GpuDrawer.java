// Stand-in for the modified WebRTC's GPU drawer of a YuvConverter under the name the code gives it (gpu.GpuDrawer;
// not served; a GPU renderer): holds the beauty drawer; draws nothing.
package gpu;

public class GpuDrawer {
    public BeautyDrawer beautyDrawer;
}

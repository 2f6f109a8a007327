// Stand-in for the modified WebRTC's beauty drawer under the name the code gives it (gpu.BeautyDrawer; not served;
// a GPU renderer): a plain stand-in that draws nothing.
package gpu;

public class BeautyDrawer {
    /** @param mirror and external are drawing options of the renderer; nothing is drawn here */
    public BeautyDrawer(boolean mirror, boolean external) {
    }

    /** Takes up the shared beauty settings again. */
    public void updateBeautySettings(boolean on) {
    }
}

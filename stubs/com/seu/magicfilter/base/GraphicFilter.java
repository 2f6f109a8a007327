// Stand-in for the Yasea fork's picture-overlay filter (not served; a GPU renderer): a plain stand-in that draws
// nothing.
package com.seu.magicfilter.base;

import com.seu.magicfilter.base.gpuimage.GPUImageFilter;

public class GraphicFilter extends GPUImageFilter {
    /** Whether the beauty settings apply under the overlay. */
    public void updateBeautySettings(boolean on) {
    }
}

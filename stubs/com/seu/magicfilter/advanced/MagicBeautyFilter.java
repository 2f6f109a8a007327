// Stand-in for MagicFilter's beauty filter (part of the Yasea publisher, not served; a GPU renderer): a plain
// stand-in with its shared settings.
package com.seu.magicfilter.advanced;

import com.seu.magicfilter.base.gpuimage.GPUImageFilter;

public class MagicBeautyFilter extends GPUImageFilter {
    public static float defaultBeautyLevel = 0.5f;
    public static float defaultBrightLevel = 0.5f;
    public static float defaultToneLevel = 0.5f;
    public static float defaultStepoffset = 0.5f;

    /** Takes up the shared settings again. */
    public void updateBeautySettings(boolean on) {
    }
}

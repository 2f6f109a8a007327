// Stand-in for MagicFilter's GPU filter base (part of the Yasea publisher, not served; a GPU renderer): a plain
// stand-in that draws nothing.
package com.seu.magicfilter.base.gpuimage;

public class GPUImageFilter {
}

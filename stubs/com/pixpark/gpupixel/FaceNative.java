// Stand-in for GPUPixel's face detection entry (native, not served): only the detection sources the code names.
package com.pixpark.gpupixel;

public final class FaceNative {
    private FaceNative() {
    }

    public enum DetectionSource {
        SWAP_SOURCE, OBJECT_FLY
    }
}

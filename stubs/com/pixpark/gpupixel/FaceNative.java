// Stand-in for GPUPixel's face detection entry (native, not served): the detection sources the code names, and a
// detector that finds no face (nine values a face: box left, top, right, bottom, mouth corners x, y x, y, mouth open).
package com.pixpark.gpupixel;

import android.graphics.Bitmap;

public final class FaceNative {
    private FaceNative() {
    }

    public enum DetectionSource {
        SWAP_SOURCE, OBJECT_FLY
    }

    public static float[] detect(Bitmap bitmap, DetectionSource source) {
        return new float[0];
    }
}

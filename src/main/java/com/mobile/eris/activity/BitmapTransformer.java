/*
 * Crops a bitmap to a circle whose diameter is the bitmap's smaller side.
 */
package com.mobile.eris.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/** A gift picture cut to a circle (BroadcastController kind 5). */
public final class BitmapTransformer {
    private BitmapTransformer() {
    }

    public static Bitmap transform(Context context, Bitmap bitmap) {
        // For a 200x120 bitmap, size is 120, so the circle shows the top-left 120x120 of the
        // picture, not its centre.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}

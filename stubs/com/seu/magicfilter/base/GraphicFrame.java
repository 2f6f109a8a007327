// Stand-in for the Yasea fork's overlay frame (not served): a picture drawn over the camera, with where it goes.
package com.seu.magicfilter.base;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Mutable holder of one overlay: its picture as a Bitmap or ByteBuffer, a placement box, a recycle
 * flag and an int type, which the setter does not restrict to the TYPE constants.
 */
public class GraphicFrame {
    public static final int TYPE_PAINT = 1;
    public static final int TYPE_FACEMASK = 2;
    public static final int TYPE_FACESWAP = 3;

    private Bitmap bitmap;
    private ByteBuffer byteBuffer;
    private boolean recycle;
    private int translatedX;
    private int translatedY;
    private int translatedWidth;
    private int translatedHeight;
    private int type;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public void setByteBuffer(ByteBuffer byteBuffer) {
        this.byteBuffer = byteBuffer;
    }

    public boolean isRecycle() {
        return recycle;
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    public int getTranslatedX() {
        return translatedX;
    }

    public void setTranslatedX(int translatedX) {
        this.translatedX = translatedX;
    }

    public int getTranslatedY() {
        return translatedY;
    }

    public void setTranslatedY(int translatedY) {
        this.translatedY = translatedY;
    }

    public int getTranslatedWidth() {
        return translatedWidth;
    }

    public void setTranslatedWidth(int translatedWidth) {
        this.translatedWidth = translatedWidth;
    }

    public int getTranslatedHeight() {
        return translatedHeight;
    }

    public void setTranslatedHeight(int translatedHeight) {
        this.translatedHeight = translatedHeight;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

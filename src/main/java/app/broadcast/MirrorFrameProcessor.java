/*
 * Prepares overlay images as a GraphicFrame and hands it to the active service's publisher graphic
 * filter, doing nothing while a live source is active. processFrame can scale a bitmap from
 * preview to output size, then passes it on either as a bitmap or, for face-mask and face-swap
 * types, as an RGBA byte buffer; processBytes passes raw bytes on as given. Both reuse one frame
 * object, set its translation to the full image size at the origin, and set its type before
 * feeding it.
 */
package app.broadcast;

import android.graphics.Bitmap;
import android.graphics.Point;

import app.media.FrameSize;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.seu.magicfilter.base.GraphicFrame;

import java.nio.ByteBuffer;

import app.util.CrashReporter;

public final class MirrorFrameProcessor {

    public LiveVideoBroadcastActivity activity;
    /**
     * One frame object is reused for every call; volatile makes a newly assigned reference visible
     * across threads, though the setters below change that same object.
     */
    public volatile GraphicFrame frame;
    public GridPoint previewSize;
    public Point screenSize;
    public FrameSize outputSize;

    public final void processFrame(Bitmap bitmap, int type, boolean scale) {
        try {
            if (this.activity.isLiveSourceActive()) {
                return;
            }

            if (scale) {
                // Each axis scales by output size over preview size, multiplying first to keep
                // precision; e.g. a 360 px wide bitmap with preview 720 and output 1280 gives 640.
                // The results are then capped at the output size.
                int targetWidth = bitmap.getWidth() * this.outputSize.width / this.previewSize.x;
                int targetHeight = bitmap.getHeight() * this.outputSize.height / this.previewSize.y;
                Bitmap resized;
                if (targetWidth > this.outputSize.width) {
                    targetWidth = this.outputSize.width;
                }
                if (targetHeight > this.outputSize.height) {
                    targetHeight = this.outputSize.height;
                }

                // Bilinear filtering is turned off only for the paint type.
                resized = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, GraphicFrame.TYPE_PAINT != type);
                bitmap = resized;
            }

            applyTranslation(bitmap.getWidth(), bitmap.getHeight());
            // Other types pass the bitmap itself and mark it for recycling.
            if (GraphicFrame.TYPE_FACEMASK != type && GraphicFrame.TYPE_FACESWAP != type) {
                this.frame.setBitmap(bitmap);
                this.frame.setRecycle(true);
            } else {
                this.frame.setBitmap(null);
                int imageWidth = bitmap.getWidth();
                int imageHeight = bitmap.getHeight();
                // getPixels yields packed ARGB ints; the loop below rewrites each as four bytes in
                // R, G, B, A order.
                int m = imageWidth * imageHeight;
                int pixels[] = new int[m];

                bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                byte[] rgbaArray = new byte[m * 4];

                for (int j = 0; j < m; j++) {
                    rgbaArray[j * 4] = (byte) ((pixels[j] >> 16) & 0xFF);// red
                    rgbaArray[j * 4 + 1] = (byte) ((pixels[j] >> 8) & 0xFF);// green
                    rgbaArray[j * 4 + 2] = (byte) ((pixels[j]) & 0xFF);// blue
                    rgbaArray[j * 4 + 3] = (byte) ((pixels[j] >> 24) & 0xFF);// Alpha
                }
                this.frame.setByteBuffer(ByteBuffer.wrap(rgbaArray));
                // The bitmap in hand, the scaled copy when scaling ran, is recycled here since the
                // frame now holds only the byte copy.
                bitmap.recycle();
            }

            this.frame.setType(type);
            activity.getActiveService().serviceHelper.publisher.feedGraphicFilter(this.frame);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The bytes are wrapped, not copied, so later changes to the array show through the frame's
     * buffer.
     */
    public final void processBytes(byte[] bytes, int width, int height, int type) {
        if (this.activity.isLiveSourceActive()) {
            return;
        }

        applyTranslation(width, height);
        this.frame.setBitmap(null);
        this.frame.setByteBuffer(ByteBuffer.wrap(bytes));
        this.frame.setType(type);
        this.activity.getActiveService().serviceHelper.publisher.feedGraphicFilter(this.frame);
    }

    /**
     * Sets the translation to the full width and height at (0, 0); rounding int and zero values
     * leaves them unchanged.
     */
    public final void applyTranslation(int width, int height) {
        float x = 0;
        float y = 0;

        this.frame.setTranslatedHeight(Math.round(height));
        this.frame.setTranslatedWidth(Math.round(width));
        this.frame.setTranslatedX(Math.round(x));
        this.frame.setTranslatedY(Math.round(y));
    }
}

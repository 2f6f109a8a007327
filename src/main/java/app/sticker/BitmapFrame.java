package app.sticker;

import android.graphics.Bitmap;

/** One frame of a block game blast (BitmapAnimator.nextFrame). */
public final class BitmapFrame {
    public Bitmap bitmap;
}

package app.pool;

import android.graphics.Bitmap;

/** A bitmap drawn from a BitmapPool. */
public final class PooledBitmap {
    public final Bitmap bitmap;

    public PooledBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

// Stand-in for the confetti library's BitmapConfetto under a renamed name: a bitmap drawn from a
// BitmapPool; hands on to the served one.
package app.pool;

import android.graphics.Bitmap;

import com.github.jinatonic.confetti.confetto.BitmapConfetto;

public final class PooledBitmap extends BitmapConfetto {
    public PooledBitmap(Bitmap bitmap) {
        super(bitmap);
    }
}

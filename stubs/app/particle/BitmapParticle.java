// Stand-in for the confetti library's bitmap particle under a renamed name: a bitmap drawn where
// the particle is, started at a random point between the two bounds.
package app.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class BitmapParticle extends Particle {
    public final Bitmap bitmap;

    public BitmapParticle(Bitmap bitmap, int from, int to, Random random) {
        this.bitmap = bitmap;
        this.x = to > from ? from + random.nextInt(to - from) : from;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, x, y, null);
    }
}

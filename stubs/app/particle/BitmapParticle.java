// Stand-in for the confetti library's shimmering confetto under a renamed name: the bitmap tinted
// back and forth between the two colours; hands on to the served ShimmeringConfetto.
package app.particle;

import android.graphics.Bitmap;

import com.github.jinatonic.confetti.confetto.ShimmeringConfetto;

import java.util.Random;

public class BitmapParticle extends ShimmeringConfetto implements Particle {
    /** One shimmer, from the first colour to the second and back, in milliseconds. */
    static final long WAVE_LENGTH = 1000L;

    public BitmapParticle(Bitmap bitmap, int fromColor, int toColor, Random random) {
        super(bitmap, fromColor, toColor, WAVE_LENGTH, random);
    }
}

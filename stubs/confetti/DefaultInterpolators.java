// Stand-in for the confetti library's Utils under a renamed name: where its default fade-out
// interpolator is kept once made.
package confetti;

import android.view.animation.Interpolator;

public class DefaultInterpolators {
    public static Interpolator linear;
}

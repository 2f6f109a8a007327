// Stand-in for the confetti library's default fade-out interpolator under a renamed name; hands
// on to the served one (Utils.getDefaultAlphaInterpolator).
package confetti;

import android.view.animation.Interpolator;

import com.github.jinatonic.confetti.Utils;

public class LinearInterpolator2 implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return Utils.getDefaultAlphaInterpolator().getInterpolation(input);
    }
}

/*
 * Holds the paired x and y spring animations for one view, plus whether the motion has settled.
 */
package animation.reaction;

import androidx.dynamicanimation.animation.SpringAnimation;

public final class SpringHolder {
    public SpringAnimation xSpring;
    public SpringAnimation ySpring;
    public boolean settled;
}

/*
 * Static wrappers that construct a WindowInsetsAnimation and its Bounds from the given arguments;
 * both classes exist only from API level 30.
 */
package app.util;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

/**
 * Wrappers around the {@link WindowInsetsAnimation} constructors.
 */
public abstract class WindowInsetsHelper {

    public static WindowInsetsAnimation createAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    // intentionally empty
    public static void noOp() {}
}

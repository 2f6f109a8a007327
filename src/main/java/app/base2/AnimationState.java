/*
 * Pairs a float progress value with an ImageLoader reference.
 */
package app.base2;

import app.storage.ImageLoader;

public final class AnimationState {

    public float progress;
    public ImageLoader interpolator;

}

/*
 * Callback that is run once, with no arguments, when an animation finishes.
 */
package app.broadcast.game;

public interface AnimationEndCallback {
    void onAnimationEnd();
}

package capture;

/**
 * What one word game (or game) reply animation works on: the game it belongs to, the effects
 * layer that animates it, the layout the reply views sit in, the reply's image and the row of
 * replies already shown. ImageLoadCallback carries it from the image load to the animation.
 */
public final class CapturedArgs {
    public Object payload;
    // WordGameController or GameBroadcastController
    public Object controller;
    // BroadcastEffects or BroadcastGameAnimator
    public Object animator;
    // RelativeLayout holding the reply views
    public Object container;
    // ImageViewObserver of the reply's picture
    public Object observer;
    // ArrayList of the reply rows on screen
    public Object queue;
    public int index;
    public int size;
    public String reaction;
}

/*
 * Media and effect kinds; DispatchRunnable matches PHOTO to find photo buffers in a session's
 * queue.
 */
package app.effect;

public enum EffectType {
    NONE,
    PHOTO,
    SCREEN_SHARING,
    VIDEO_SHARING,
    VIDEO_MESSAGE,
    FACE_MASK,
    FACE_SWAP,
    FACE_GIFT,
    FACE_FILTER,
    SMOOTH_SKIN,
    BACKGROUND,
    DRAWING,
    EFFECT, BLUR, VNN_DISNEY_FACE, VNN_3DGAME_FACE, VNN_COMIC, VNN_CARTOON, VNN_HAIR_SEG;

}

/*
 * Names five constants and carries no fields or methods of its own.
 */
package app.broadcast;

public enum BeautyParameter {
    STEP_OFFSET,
    TONE_LEVEL,
    BEAUTY_LEVEL,
    BRIGHTNESS_LEVEL,
    CROP_LEVEL;
}

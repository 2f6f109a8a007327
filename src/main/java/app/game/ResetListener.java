/*
 * Single callback fired through onReset; ResetFlagListener uses it to end an animation.
 */
package app.game;

public interface ResetListener {

    void onReset();
}

/*
 * Callback that receives an integer progress value; IntFieldSetter implements it.
 */
package app.broadcast.game;

public interface IntSetter {
    void setProgress(int i);
}

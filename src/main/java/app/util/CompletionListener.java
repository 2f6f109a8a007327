/*
 * Single-method callback that the integrity check invokes once it has finished.
 */
package app.util;

public interface CompletionListener
{
    void onComplete2();
}

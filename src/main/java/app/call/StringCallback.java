/*
 * Receives a single path string from whoever completes the work.
 */
package app.call;

public interface StringCallback {
   public abstract void accept(String path);
}

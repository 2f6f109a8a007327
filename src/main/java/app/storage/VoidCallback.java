/*
 * Callback for a write that either succeeds or fails.
 */
package app.storage;

public interface VoidCallback {

    void onSuccess();

    void onFailure();
}

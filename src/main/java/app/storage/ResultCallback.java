/*
 * Callback for a read that yields an object or fails.
 */
package app.storage;

public interface ResultCallback {

    void onSuccess(Object obj);

    void onFailure();
}

/*
 * Callback that receives the start time of a progress task when it is cancelled.
 */
package app.base2;

public interface CancelListener {
    void onCancel(long startTime);
}

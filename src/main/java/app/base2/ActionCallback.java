/*
 * Callback pair for a user choice; the coin popup's cancel button calls onCancel.
 */
package app.base2;

public interface ActionCallback {
    void onConfirm();
    void onCancel();
}

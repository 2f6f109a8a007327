/*
 * Settings that TaskProgressDialog.show reads, plus a link back to the dialog.
 */
package app.base2;

public final class TaskProgressModel {
    public TaskProgressDialog owner;
    public String title;
    public int maxValue;
    public boolean cancelButtonVisible;
    public boolean cancelable;
    /**
     * Passed to CancelListener.onCancel when the dialog is cancelled; the dialog never sets it.
     */
    public long startTime;
}

/*
 * Delayed task that InsideNotifyTask posts. It asks the task's controller to dismiss the banner
 * and passes along the task's handler.
 */
package app.dialogs;

public final class NotifyRunnable implements Runnable {

    public final InsideNotifyTask controller;

    public NotifyRunnable(InsideNotifyTask controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        InsideNotifyTask pointer = controller;
        pointer.controller.dismissDialog(pointer.handler);
    }
}

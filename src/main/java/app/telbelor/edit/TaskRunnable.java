package app.telbelor.edit;

/**
 * A Runnable whose work depends on kind. Kind 13 runs the device fingerprint query
 * (MultiPurposeHandler.launchOnIo) on the fingerprint executor.
 */
public final class TaskRunnable implements Runnable {
    public final Object owner;
    public final int kind;

    public TaskRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 13:
                ((Runnable) this.owner).run();
                break;
            default:
                break;
        }
    }
}

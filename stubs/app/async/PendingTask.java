// Stand-in: a Google Play services Tasks internal under a renamed name (the holder of one listener
// of a Task and the lock it is called under). The listeners and results are the served
// com.google.android.gms.tasks types.
package app.async;

public class PendingTask {
    public final Object lock = new Object();
    public Object observer;
}

// Stand-in for the tasks library's cancel dispatch (an internal of play-services-tasks under a
// renamed name): the listener, a com.google.android.gms.tasks.OnCanceledListener, is told under lock.
package tasks;

public final class CancelDispatcher {
    public final Object lock = new Object();
    public Object listener;
}

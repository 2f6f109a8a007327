package app.base2;

/**
 * The default view holder VersusSession.initDefaults builds: the two values configure hands it.
 */
public final class TaskCache {
    public Object first;
    public Object second;

    public void configure(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}

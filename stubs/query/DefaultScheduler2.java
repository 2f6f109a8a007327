// Stand-in for the device fingerprint library's shared scheduler (not served): queries run on
// executor.ExecutorHolder.executor.
package query;

public final class DefaultScheduler2 {
    public static final Object shared = executor.ExecutorHolder.executor;

    private DefaultScheduler2() {
    }
}

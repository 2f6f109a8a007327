package app.lifecycle;

/**
 * A role ActionDispatcher plays; nothing calls through it.
 */
public interface LifecycleListener {
}

/*
 * Interface for a deferred value: getValue yields it, and isInitialized reports whether it exists
 * yet.
 */
package util;

public interface Lazy {

    Object getValue();

    boolean isInitialized();
}

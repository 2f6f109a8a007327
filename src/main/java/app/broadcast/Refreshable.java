/*
 * Declares one no-argument refresh hook for implementers.
 */
package app.broadcast;

public interface Refreshable {
    void refresh();
}

/*
 * Immutable holder for two strings, with no equality of its own.
 */
package app.device2;

public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}

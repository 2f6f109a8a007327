/*
 * Unchecked exception with constructors for no detail, a message, or a wrapped cause.
 */
package util;

public final class UnsupportedStateException extends RuntimeException {
    public UnsupportedStateException() { super(); }
    public UnsupportedStateException(String str) { super(str); }
    public UnsupportedStateException(Throwable cause) { super(cause); }
}

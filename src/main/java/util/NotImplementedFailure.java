/*
 * Error for operations with no implementation; the no-argument form uses a fixed message.
 */
package util;

public final class NotImplementedFailure extends Error {
    public NotImplementedFailure() { super("An operation is not implemented: Not yet implemented"); }
    public  NotImplementedFailure(String str) { super(str); }
}

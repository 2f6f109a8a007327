/*
 * A coroutine frame that exposes its caller frame and a stack trace element.
 */
package continuation;

public interface CoroutineStackFrame {

    CoroutineStackFrame getCallerFrame();

    StackTraceElement getStackTraceElement();
}

/*
 * invokeSuspend hands the resume value to SecurityUtilsKt.throwIfFailure and then returns it as
 * is; the constructor only forwards the continuation.
 */
package app.coroutines.intrinsics;

import app.coroutines.Continuation;

import app.security.SecurityUtilsKt;

public final class SuspendInvoker extends continuation.SuspendLambdaWithContext {
 @Override
 public final Object invokeSuspend(Object obj) {
  SecurityUtilsKt.throwIfFailure(obj);
  return obj;
 }

 public SuspendInvoker(Continuation kContinuation) {
  super(kContinuation);
 }
}

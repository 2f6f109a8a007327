/*
 * Works like SuspendInvoker, but the SuspendLambda base is built with an explicit CoroutineContext
 * as well as the continuation; invokeSuspend checks the resume value with throwIfFailure and
 * returns it.
 */
package app.coroutines.intrinsics;

import app.coroutines.Continuation;
import app.coroutines.CoroutineContext;

import app.security.SecurityUtilsKt;

public final class SuspendInvokerWithContext extends continuation.SuspendLambda {
 @Override
 public final Object invokeSuspend(Object obj) {
  SecurityUtilsKt.throwIfFailure(obj);
  return obj;
 }

 public SuspendInvokerWithContext(Continuation kContinuation, CoroutineContext coroutineContext) {
  super(kContinuation, coroutineContext);
 }
}

/*
 * Thread whose only work is the single DebugProbesImpl.a call.
 */
package app.debug;

import kotlinx.coroutines.debug.internal.DebugProbesImpl;

public final class ProbesDumpThread extends Thread {
 @Override
 public final void run() {
  DebugProbesImpl.a();
 }
}

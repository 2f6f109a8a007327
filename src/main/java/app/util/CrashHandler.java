package app.util;

/**
 * Hands uncaught exceptions to the crash reporter on a separate thread.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Reporting runs on its own thread. If that thread cannot start, the failure is only printed
	 * and never rethrown.
	 */
	@Override
	public final void uncaughtException(final Thread t, final Throwable e) {
		try {
			new CrashReporterThread(CrashReporter.instance, e, t).start();
		} 
		catch (final Exception anotherException) {
			anotherException.printStackTrace();
		}
	}
}

package com.mobile.eris.misc;

import app.util.CrashReporter;

/**
 * The old code's error handler. handle reports an error the way the rest of the program does
 * (CrashReporter.report: throttled, sent to the server); handleSoft only records it, without the
 * info screen and without sending it.
 */
public class ExceptionHandler {

	static ExceptionHandler instance = new ExceptionHandler();

	public static ExceptionHandler getInstance() {
		return instance;
	}

	public void handle(Throwable throwable) {
		CrashReporter.instance.report(throwable);
	}

	public void handleSoft(Throwable throwable) {
		CrashReporter.instance.reportSafely(throwable, false);
	}
}

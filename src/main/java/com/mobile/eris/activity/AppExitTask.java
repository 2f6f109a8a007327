/*
 * Runs one of two jobs picked by which constructor built it. The no-argument constructor sets mode
 * 0, which logs an event, kills this process and exits the VM. The constructor taking an activity
 * sets mode 1, which logs another event and reloads product ids. Failures in either job go to the
 * crash reporter.
 */
package com.mobile.eris.activity;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class AppExitTask implements Runnable {

  public final int mode;

  public AppExitTask() {
    mode = 0;
  }

  public AppExitTask(TopUpCoinsActivity activity) {
    mode = 1;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        // Kill the app process
        try {
          AppUtils.logEvent(157);
          int s = AppHelper.requestCounter;
          android.os.Process.killProcess(android.os.Process.myPid());
          System.exit(1);
        } catch (Exception e) {
          CrashReporter.instance.reportSafely(e, true);
        }
        break;
      default:
        try {
          AppUtils.logEvent(159);
          TopUpCoinsActivity.loadProductIds();
        } catch (Exception e) {
          CrashReporter.instance.reportSafely(e, true);
        }
        break;
    }
  }
}

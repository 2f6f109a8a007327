/*
 * Builds text crash reports and sends them to a server endpoint. Every alias method and static
 * `report` call goes through `reportSafely` into `reportError`. `reportError` drops reports that
 * arrive within 5 seconds of the last one. It builds the report from device details and the stack
 * trace, and for one account in one package it also shows a toast and an info screen. `sendReport`
 * checks the settings flags and a version gate, then issues request 52 with this object as
 * handler. `onPreExecute` builds the request URL for that id, and `onPostExecute` may restart the
 * app. All static alias fields hold the same instance.
 */
package app.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.InfoActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.AppConfig;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ServerResponse;

import java.io.File;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

public class CrashReporter implements ResponseHandler {
    /**
     * The static block sets every field before publishing the object, so any code reading
     * `instance` sees the fields initialised.
     */
    public static final CrashReporter instance;
    /**
     * Null until the first report passes the time check; `reportError` measures its 5-second
     * window from this value.
     */
    public Long lastReportTime;
    /**
     * Receives each exception that takes the toast path in `reportError`.
     */
    public Stack pendingErrors;
    public int errorCount;

    static {
        CrashReporter crashReporter = new CrashReporter();
        crashReporter.lastReportTime = null;
        crashReporter.pendingErrors = new Stack<>();
        crashReporter.errorCount = 0;
        instance = crashReporter;
    }

    /** The other names callers use for the one instance. */
    public static final CrashReporter INSTANCE = instance;
    public static final CrashReporter Companion = instance;
    public static final CrashReporter logger = instance;
    public static final CrashReporter reporter = instance;
    public static final CrashReporter ErrorReporter = instance;

    public static CrashReporter getInstance() {
        return instance;
    }


    @Override
    public final void onPostExecute(MainActivity activity, int requestId, ServerResponse response) {
        if (requestId == 52 && activity != null) {
            Object[] results = response.getResults();
            if (results.length >= 3) {
                Object resultObj = results[2];
                if ((Boolean) resultObj) {
                    CallbackTask.restartApp(activity);
                }
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int requestId, Object... params) {
        // Returns null for any other request id or a null activity. With no account, `personId`
        // stays 0.
        if (requestId == 52 && activity != null) {
            Long personId = 0L;
            SessionState session = SessionState.DEFAULT;
            Booking booking = session.account;
            if (booking != null) {
                personId = booking.getBookingId();
            }

            String baseUrl = AppUtils.getString(R.string.server_error_save);
            // Expects at least two params, the summary first and the detail second. Every '&' in
            // them becomes '^' so it cannot end the value early; the request encodes each value.
            return new StringBuilder()
                    .append(baseUrl)
                    .append("?personId=")
                    .append(personId)
                    .append("&source=")
                    .append("android.eris")
                    .append("&summary=")
                    .append(String.valueOf(params[0]).replace("&", "^"))
                    .append("&detail=")
                    .append(String.valueOf(params[1]).replace("&", "^"))
                    .toString();
        }
        return null;
    }

    /**
     * Takes the activity from the `CallbackTask` payload. If that payload is null, the lookup
     * inside the try fails and the catch then calls `getPackageName` on null again, so the
     * exception escapes to `buildReport`, which returns null.
     */
    public static void appendDeviceInfo(Thread thread, StringBuilder sb) {
        MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
        Locale locale = Locale.getDefault();
        sb.append("Locale: ");
        sb.append(locale);
        sb.append('\n');
        try {
            PackageManager packageManager = activity.getPackageManager();
            String packageName = activity.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // The thread line sits after `getPackageInfo`, so when the package lookup fails the
            // thread name is left out as well.
            if (thread != null) {
                sb.append("Thread: ");
                sb.append(thread.getName());
                sb.append('\n');
            }
            sb.append("Version: ");
            sb.append(packageInfo.versionName);
            sb.append('\n');
            sb.append("Package: ");
            sb.append(packageInfo.packageName);
            sb.append('\n');
        } catch (Throwable ignored) {
            sb.append("Could not get Version information for ");
            sb.append(activity.getPackageName());
        }

        sb.append("Phone Model ");
        String productModel = Build.MODEL;
        sb.append(productModel);

        sb.append('\n');
        sb.append("Device Id : ");
        sb.append(DeviceInfo2.INSTANCE.androidId);
        sb.append('\n');
        sb.append("Android Version : ");
        sb.append(Build.VERSION.RELEASE);
        sb.append('\n');
        sb.append("Board: ");
        sb.append(Build.BOARD);
        sb.append('\n');
        sb.append("Brand: ");
        sb.append(Build.BRAND);
        sb.append('\n');
        sb.append("Device: ");
        sb.append(Build.DEVICE);
        sb.append('\n');
        sb.append("Host: ");
        sb.append(Build.HOST);
        sb.append('\n');
        sb.append("ID: ");
        sb.append(Build.ID);
        sb.append('\n');
        sb.append("Model: ");
        sb.append(productModel);
        sb.append('\n');
        sb.append("Product: ");
        sb.append(Build.PRODUCT);
        sb.append('\n');
        sb.append("Type: ");
        sb.append(Build.TYPE);
        sb.append('\n');

        // Internal memory
        File dataDir = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDir.getPath());
        // Both factors are widened to long before multiplying, which avoids int overflow. For
        // example, 4096 × 1,000,000 gives 4,096,000,000 bytes.
        long blockSize1 = (long) statFs.getBlockSize();
        long blockCount1 = (long) statFs.getBlockCount();
        long totalMemory = blockSize1 * blockCount1;

        sb.append("Total Internal memory: ");
        sb.append(totalMemory);
        sb.append('\n');

        long blockSize2 = (long) statFs.getBlockSize();
        long availableBlocks1 = (long) statFs.getAvailableBlocks();
        // Uses the same block size with only the available blocks, so it never exceeds the total
        // above.
        long availableMemory = blockSize2 * availableBlocks1;

        sb.append("Available Internal memory: ");
        sb.append(availableMemory);
        sb.append('\n');
    }

    /**
     * Returns null on any Throwable, for example when no activity is available. `reportError`
     * treats a null report as "do not send".
     */
    public static String buildReport(Thread thread, Throwable exception) {
        try {
            StringBuilder sb = new StringBuilder();
            Date now = new Date();
            sb.append("Error Report collected on : ");
            sb.append(now.toString());
            sb.append("\n\nInformations :\n");
            appendDeviceInfo(thread, sb);
            sb.append('\n');
            sb.append('\n');
            sb.append('\n');
            sb.append('\n');
            sb.append("Stack:\n");
            StringWriter stringWriter = new StringWriter();
            java.io.PrintWriter printWriter = new java.io.PrintWriter(stringWriter);
            exception.printStackTrace(printWriter);
            sb.append(stringWriter.toString());
            printWriter.close();
            sb.append('\n');
            String report = sb.toString();
            // Truncate if too long
            if (report.length() > 5000) {
                // Keeps only the first 5000 characters, so a 7200-character report loses the tail
                // of its stack trace.
                report = report.substring(0, 5000);
            }
            return report;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * When `flag` is false, the report is still built and `lastReportTime` is still updated, but
     * nothing is sent and no info screen opens.
     */
    public final void reportError(Throwable exception, boolean flag) {
        try {
            // Calls inside the window are dropped, not queued. For example, after a report at
            // t=1000, a call at t=4000 is ignored and one at t=6000 proceeds.
            if (this.lastReportTime == null || DateUtils.currentTimeMillis() - this.lastReportTime >= 5000L) {
                SessionState session = SessionState.DEFAULT;
                Booking account = session.account;
                boolean isErisPackage = false;
                if (account != null) {
                    // With an account but no activity payload, this throws. The outer catch then
                    // swallows the exception before `lastReportTime` is updated, so the next call
                    // is not rate-limited.
                    MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
                    String packageName = activity.getPackageName();
                    isErisPackage = "com.erra.social.web".equals(packageName);
                }
                boolean showToast = false;
                if (isErisPackage) {
                    Booking acc = session.account;
                    Long bookingId = acc.getBookingId();
                    Long test = 2L;
                    // `Long.equals` compares values, so the match does not depend on
                    // boxed-instance identity.
                    if (bookingId != null && bookingId.equals(test)) {
                        showToast = true;
                    }
                }
                if (showToast) {
                    // record error in pending stack
                    this.pendingErrors.push(exception);
                    // update UI if needed
                    BaseActivity top = ActivityStack.getTopActivity();
                    if (top != null) {
                        String msg = exception.getMessage();
                        top.showToast(msg);
                    }
                }
                // build stack report
                Thread current = Thread.currentThread();
                String message = exception.getMessage();
                String report = buildReport(current, exception);
                // The info screen opens only on the toast path and only when `flag` is set; it
                // receives the full report text.
                if (showToast && flag) {
                    BaseActivity baseActivity = ActivityStack.getTopActivity();
                    if (baseActivity != null) {
                        Intent intent = new Intent(baseActivity, InfoActivity.class);
                        intent.putExtra("INFO_ID", 1002);
                        intent.putExtra("SERVER_MSG", report);
                        baseActivity.startActivity(intent);
                    }
                }
                Long nowMillis = DateUtils.currentTimeMillis();
                // Set before the send filters run, so a report that is filtered out still starts a
                // new 5-second window.
                this.lastReportTime = nowMillis;
                // An exception with a null message is never sent. The check skips messages
                // containing one fixed substring and reports mentioning one source file.
                boolean allowSend = message != null && report != null && flag;
                if (allowSend && !message.contains("gprc") && !report.contains("Geo.java")) {
                    this.sendReport(message, report, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The static form always passes true for the flag.
     */
    public static void report(Throwable exception) {
        reportSafely(exception, true);
    }

    // The names callers use for reportSafely; the flag says whether the report is sent.
    public final void report(Throwable exception, boolean notify) {
        reportSafely(exception, notify);
    }

    public final void e(Throwable exception, boolean notify) {
        reportSafely(exception, notify);
    }

    public final void log(Throwable exception, boolean notify) {
        reportSafely(exception, notify);
    }

    public final void logError(Throwable exception, boolean notify) {
        reportSafely(exception, notify);
    }

    public final void logException(Throwable exception, boolean notify) {
        reportSafely(exception, notify);
    }

    public final void logHandledException(Throwable exception, boolean notify) {
        reportSafely(exception, notify);
    }

    public final void reportException(Throwable exception, boolean notify) {
        reportSafely(exception, notify);
    }

    public final void handleError(Throwable exception, boolean notify) {
        reportSafely(exception, notify);
    }

    public final void stop(Throwable exception, boolean notify) {
        reportSafely(exception, notify);
    }

    /**
     * `reportError` already catches Exception, so this catch adds a second guard. Errors that are
     * not Exceptions still propagate from both.
     */
    public static void reportSafely(Throwable exception, boolean notify) {
        try {
            instance.reportError(exception, notify);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs an activity payload; falls back to a default `AppConfig` and a new `ImageLoader` when
     * none is shared. `reportError` passes `bypass` as false, so on that path only `getSecure`
     * decides.
     */
    public final void sendReport(String summary, String detail, boolean bypass) {
        try {
            MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
            if (activity != null) {
                SessionState session = SessionState.DEFAULT;
                AppConfig config = session.settings;
                if (config == null) {
                    config = new AppConfig();
                }

                Object loaderObj = MainActivity.appState.imageLoader;
                ImageLoader imageLoader = (ImageLoader) loaderObj;
                if (imageLoader == null) {
                    imageLoader = new ImageLoader(13);
                }

                boolean allowedSecure = config.getSecure();
                if (allowedSecure || (bypass && config.getOnline())) {
                    boolean versionOk = true;

                    // With no loaded settings, `versionOk` stays true, because the fallback config
                    // above is a separate object.
                    AppConfig cfg2 = session.settings;
                    if (cfg2 != null) {
                        // a loaded config without a version value blocks sending
                        versionOk = false;
                        Integer maxConnections = cfg2.getMaxConnections();
                        if (maxConnections != null) {
                            int maxVersion = maxConnections;
                            PackageManager pm = activity.getPackageManager();
                            String packageName = activity.getPackageName();
                            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
                            int currentVersion = pkgInfo.versionCode;
                            // Sends only when the configured value does not exceed the installed
                            // `versionCode`. For example, 40 against 42 passes, while 45 against
                            // 42 blocks.
                            versionOk = maxVersion <= currentVersion;
                        }
                    }

                    if (versionOk && !summary.contains("grpc failed")) {
                        // Request id 52 is the one `onPreExecute` and `onPostExecute` check for.
                        // `summary` and `detail` become its first two parameters.
                        imageLoader.request(this, 52, true, summary, detail, bypass);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

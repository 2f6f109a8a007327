package app.util;

/**
 * One place for the other names callers use for the app-wide helpers of this package. Each nested
 * name stands for the helper it extends, so its static members are that helper's: AppUtils, UiUtils
 * and Resources2 for AppUtils, ViewUtils for ViewHelper, TimeUtils for DateUtils, the reporter names for
 * CrashReporter, and the holder names for the shared CallbackTask. None of them is instantiated.
 */
public final class AppGlobals {
    public static final app.util.CrashReporter errorReporter = app.util.CrashReporter.instance;

    private AppGlobals() {
    }

    /** The shared holder; payload (also read as mainActivity, activity, ...) is the MainActivity. */
    public static app.util.CallbackTask getInstance() {
        return app.util.CallbackTask.getInstance();
    }

    public abstract static class AppUtils extends app.util.AppUtils {
    }

    public abstract static class UiUtils extends app.util.AppUtils {
    }

    public abstract static class Resources2 extends app.util.AppUtils {
    }

    public abstract static class ViewHelper extends app.util.ViewHelper {
    }

    public abstract static class ViewUtils extends app.util.ViewHelper {
    }

    public abstract static class AppHelper extends app.util.AppHelper {
    }

    public abstract static class DateUtils extends app.util.DateUtils {
    }

    public abstract static class TimeUtils extends app.util.DateUtils {
    }

    public abstract static class CrashReporter extends app.util.CrashReporter {
    }

    public abstract static class ErrorReporter extends app.util.CrashReporter {
    }

    public abstract static class ErrorLogger extends app.util.CrashReporter {
    }

    public abstract static class ErrorHandler extends app.util.CrashReporter {
    }

    public abstract static class AppContainer extends app.util.CallbackTask {
    }

    public abstract static class AppSession extends app.util.CallbackTask {
    }

    public abstract static class ActivityHolder extends app.util.CallbackTask {
    }

    public abstract static class ActivityHelper extends app.util.CallbackTask {
    }

    public abstract static class AppState extends app.util.CallbackTask {
    }
}

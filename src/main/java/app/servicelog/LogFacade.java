/*
 * Sends error, info and warning logs to the ServiceVerifyLog adaptor when the AppGallery
 * LogAdaptor class is present, and otherwise to android.util.Log. The choice is made once, while
 * the singleton is built, and each method checks it on every call.
 */
package app.servicelog;

import android.util.Log;

import com.huawei.appgallery.log.LogAdaptor;

public final class LogFacade {

    public static final LogFacade instance;

    /**
     * Fixed after class initialisation; every log method branches on it.
     */
    public boolean hasAdaptor;

    // Use the AppGallery log adaptor only when it is on the classpath.
    static {
        LogFacade facade = new LogFacade();
        try {
            Class.forName("com.huawei.appgallery.log.LogAdaptor");
            facade.hasAdaptor = true;
        } catch (ClassNotFoundException ignore) {
            facade.hasAdaptor = false;
        }
        instance = facade;
    }

    public final void logError(String tag, String msg) {
        if (hasAdaptor) {
            ((LogAdaptor) ServiceVerifyLog.instance).e(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    public final void logErrorWithThrowable(String tag, String msg, Exception throwable) {
        if (hasAdaptor) {
            ((LogAdaptor) ServiceVerifyLog.instance).e(tag, msg, throwable);
        } else {
            Log.e(tag, msg, throwable);
        }
    }

    public final void logInfo(String tag, String msg) {
        if (hasAdaptor) {
            ((LogAdaptor) ServiceVerifyLog.instance).i(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    /**
     * Warnings always use the fixed tag X509CertUtil, whatever the caller.
     */
    public final void logWarning(String msg) {
        String tag = "X509CertUtil";
        if (hasAdaptor) {
            ((LogAdaptor) ServiceVerifyLog.instance).w(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }
}

// Stand-in for Huawei AppGallery's log adaptor (not served): writes to android.util.Log under its tag.
package com.huawei.appgallery.log;

import android.util.Log;

public class LogAdaptor {
    private final String tag;
    private final int level;

    /** @param level the lowest priority written: 1 debug and up, ..., as android.util.Log counts less 2 */
    public LogAdaptor(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }

    private boolean writes(int priority) {
        return priority >= level + Log.VERBOSE;
    }

    public void e(String subTag, String message) {
        if (writes(Log.ERROR)) Log.e(tag, subTag + " " + message);
    }

    public void e(String subTag, String message, Throwable error) {
        if (writes(Log.ERROR)) Log.e(tag, subTag + " " + message, error);
    }

    public void i(String subTag, String message) {
        if (writes(Log.INFO)) Log.i(tag, subTag + " " + message);
    }

    public void w(String subTag, String message) {
        if (writes(Log.WARN)) Log.w(tag, subTag + " " + message);
    }
}

// Stand-in for R8-made helpers that the code reaches under the name androidx.datastore.preferences.protobuf.a_2
// (string building; no DataStore API is used): x appends a string resource of the app and a suffix,
// A, D and p join text.
package androidx.datastore.preferences.protobuf;

import android.app.ActivityThread;
import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    /** Appends the text of the app's string resource resId (formatted with args, when there are any), then suffix. */
    public static void x(int resId, Object[] args, StringBuilder sb, String suffix) {
        Context context = ActivityThread.currentApplication();
        sb.append(args == null || args.length == 0 ? context.getString(resId) : context.getString(resId, args));
        sb.append(suffix);
    }

    /** The four texts joined. */
    public static String A(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    /** The number's text. */
    public static String D(int value) {
        return String.valueOf(value);
    }

    /** The text followed by the number. */
    public static String p(String prefix, long value) {
        return prefix + value;
    }
}

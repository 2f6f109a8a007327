// Stand-in for an R8-made helper under androidx.datastore.preferences.protobuf (no DataStore API is used):
// appends a string resource of the app and a suffix, as a_2.x does.
package androidx.datastore.preferences.protobuf;

public final class ResourceStrings {
    private ResourceStrings() {
    }

    /** Appends the text of the app's string resource resId (formatted with args, when there are any), then suffix. */
    public static void appendFormatted(int resId, Object[] args, StringBuilder sb, String suffix) {
        a_2.x(resId, args, sb, suffix);
    }
}

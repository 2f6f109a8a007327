// Stand-in for the device fingerprint library (not served): the context and the signal version the
// fingerprinter is built with.
package query;

import android.content.Context;

public final class ContextHolder {
    public final Context context;
    public final int version;

    public ContextHolder(Context context, int version) {
        this.context = context;
        this.version = version;
    }
}

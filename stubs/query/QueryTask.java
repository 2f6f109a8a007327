// Stand-in for the device fingerprint library's fingerprint query (not served): hashes the device's
// hardware and build signals (STABLE) plus its locale, time zone and display (OPTIMAL) with SHA-256
// and hands the hex text to the listener, or "" when the hashing fails.
package query;

import android.os.Build;
import android.content.res.Resources;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import kotlin.jvm.functions.Function1;
import mode.StableMode;

public final class QueryTask implements Runnable {
    public final Object source;
    public final Function1<Object, ?> listener;
    public final Function1<Object, ?> errorListener;
    public final StableMode mode;
    public final Object hasher;

    @SuppressWarnings("unchecked")
    public QueryTask(Object source, Function1<?, ?> listener, Function1<?, ?> errorListener, StableMode mode, Object hasher) {
        this.source = source;
        this.listener = (Function1<Object, ?>) listener;
        this.errorListener = (Function1<Object, ?>) errorListener;
        this.mode = mode;
        this.hasher = hasher;
    }

    @Override
    public void run() {
        StringBuilder signals = new StringBuilder()
                .append(Build.MANUFACTURER).append('|').append(Build.MODEL).append('|').append(Build.BOARD)
                .append('|').append(Build.HARDWARE).append('|').append(Build.BRAND).append('|')
                .append(Runtime.getRuntime().availableProcessors());
        if (mode == StableMode.OPTIMAL) {
            signals.append('|').append(Build.VERSION.SDK_INT).append('|').append(Build.FINGERPRINT).append('|')
                    .append(Locale.getDefault()).append('|').append(TimeZone.getDefault().getID()).append('|')
                    .append(Resources.getSystem().getDisplayMetrics().densityDpi);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signals.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            listener.invoke(hex.toString());
        } catch (Exception e) {
            errorListener.invoke("");
        }
    }
}

/*
 * Each time window insets are dispatched, sets the view's height to the top status-bar inset so
 * the view matches that bar. Errors are reported, and the same insets object is returned in every
 * case.
 */
package app.util;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class StatusBarInsetListener implements OnApplyWindowInsetsListener {
    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        try {
            view.getLayoutParams().height = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            // Setting the same params object again requests a new layout, so the changed height
            // takes effect.
            view.setLayoutParams(view.getLayoutParams());
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
        return windowInsetsCompat;
    }
}

/*
 * Starts a given Intent from MainActivity after writing the tab to open into its activeTabIndex
 * extra; values 0 to 4 pass through unchanged and any other value becomes 5.
 */
package app.base2;

import android.content.Intent;
import android.view.View;

import app.util.CrashReporter;

import com.mobile.eris.activity.MainActivity;

public final class TabIntentClickListener implements View.OnClickListener {

    /**
     * The Intent can be shared: UserSettings gives one UpdateUserActivity intent to six listeners.
     * Each click writes activeTabIndex on that shared object right before starting it, so only the
     * latest value is sent.
     */
    public final Intent intent;
    public final int active;
    public final MainActivity activity;

    public TabIntentClickListener(Intent intent, MainActivity activity, int active) {

        this.active = active;
        this.intent = intent;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        // Example: active 5 and active 9 both start with activeTabIndex 5, which is how the
        // notifications row in UserSettings reaches tab 5. A failed start is reported and does not
        // crash the click.
        switch (active) {

            case 0:
                try {
                    intent.putExtra("activeTabIndex", 0);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    CrashReporter.INSTANCE.reportSafely(ex, true);
                }
                break;

            case 1:
                try {
                    intent.putExtra("activeTabIndex", 1);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    CrashReporter.INSTANCE.reportSafely(ex, true);
                }
                break;

            case 2:
                try {
                    intent.putExtra("activeTabIndex", 2);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    CrashReporter.INSTANCE.reportSafely(ex, true);
                }
                break;

            case 3:
                try {
                    intent.putExtra("activeTabIndex", 3);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    CrashReporter.INSTANCE.reportSafely(ex, true);
                }
                break;

            case 4:
                try {
                    intent.putExtra("activeTabIndex", 4);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    CrashReporter.INSTANCE.reportSafely(ex, true);
                }
                break;

            default:
                try {
                    intent.putExtra("activeTabIndex", 5);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    CrashReporter.INSTANCE.reportSafely(ex, true);
                }
        }
    }
}

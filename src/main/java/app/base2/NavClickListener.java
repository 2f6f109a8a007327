/*
 * Opens a secondary screen when a view is clicked. Type 0 opens the terms screen, type 1 opens the
 * same screen with the TYPE_CHILD_ABUSE extra, and any other type opens search settings with
 * searchType "search".
 */
package app.base2;

import android.content.Intent;
import android.view.View;

import app.util.CrashReporter;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.SearchSettingsActivity;
import com.mobile.eris.activity.TermsActivity;

public final class NavClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; UserSettings passes 2 for its search settings row.
     */
    public final int type;
    public final MainActivity activity;

    public NavClickListener(MainActivity activity, int type) {

        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        // A failure to start the screen, such as an undeclared activity, is reported instead of
        // ending the click with a crash.
        switch (type) {

            case 0:
                try {
                    Intent intent = new Intent(activity, TermsActivity.class);
                    // Both terms cases set TYPE_BRODCASTING to false.
                    intent.putExtra("TYPE_BRODCASTING", false);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    CrashReporter.INSTANCE.reportSafely(ex, true);
                }
                break;

            case 1:
                try {
                    Intent intent = new Intent(activity, TermsActivity.class);
                    intent.putExtra("TYPE_BRODCASTING", false);
                    intent.putExtra("TYPE_CHILD_ABUSE", true);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    CrashReporter.INSTANCE.reportSafely(ex, true);
                }
                break;

            default:
                try {
                    Intent intent = new Intent(activity, SearchSettingsActivity.class);
                    intent.putExtra("searchType", "search");
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    CrashReporter.INSTANCE.reportSafely(ex, true);
                }
        }
    }
}

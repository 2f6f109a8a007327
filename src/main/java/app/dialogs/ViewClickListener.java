/*
 * View click handler whose target object depends on the type. With type 0 the target is a
 * BaseActivity, and the click opens TermsActivity with the TYPE_BRODCASTING extra set to true;
 * this is the broadcast warning's bottom link. With any other type the target is an
 * InsideNotifyTask, and the click asks its controller to dismiss the banner with a null handler.
 * Cast or start failures are reported through CrashReporter.
 */
package app.dialogs;

import app.util.CrashReporter;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.TermsActivity;

public final class ViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0: {
                BaseActivity activity = (BaseActivity) target;
                try {
                    Intent intent = new Intent(activity, TermsActivity.class);
                    intent.putExtra("TYPE_BRODCASTING", true);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.reportSafely(e, true);
                }
                return;
            }
            default: {
                try {
                    ((InsideNotifyTask) target).controller.dismissDialog(null);
                } catch (Exception e) {
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.reportSafely(e, true);
                }
            }
        }
    }

    public final Object target;
    public final int type;

    public ViewClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}

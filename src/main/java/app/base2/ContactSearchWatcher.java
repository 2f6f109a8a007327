package app.base2;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import app.util.CrashReporter;

/**
 * A posted task whose work depends on kind: 0 asks for the location permissions again
 * (LocationHelper.requestLocation's retry; owner the LocationHelper), 1 starts a Lottie animation
 * after its delay (AnimationLoader), 2 scrolls the settings page back to its top (UserSettings), 3
 * closes a progress dialog after its cancel text has shown (TaskProgressDialog.cancel).
 * locationHelper is the helper a location permission request (TaskCallback.openPicker) hands the
 * fix to.
 */
public final class ContactSearchWatcher implements Runnable {
    public final Object owner;
    public final int kind;
    public Object locationHelper;

    public ContactSearchWatcher(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            switch (this.kind) {
                case 0:
                    this.locationHelper = this.owner;
                    ActivityStack.getTopActivity().requestPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.ACCESS_FINE_LOCATION"}, new TaskCallback(this, 4));
                    break;
                case 1:
                    ((LottieAnimationView) this.owner).playAnimation();
                    break;
                case 2:
                    ((View) this.owner).scrollTo(0, 0);
                    break;
                case 3:
                    ((TaskProgressDialog) this.owner).dialog.dismiss();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}

/*
 * Runs one task on a RouletteDialog, chosen by kind. Kind 0 and every kind other than 1 log an
 * analytics event and dismiss the dialog; the two differ only in the event number. Kind 1 logs an
 * event and shrinks the wheel when the start button, plus a 40 dp margin, reaches past the live
 * video view's height. Each branch reports errors instead of throwing.
 */
package app.broadcast;

import android.widget.RelativeLayout;

import app.util.AppUtils;
import app.util.CrashReporter;
import com.mobile.android.eris.R;

public final class DialogLayoutRunnable implements Runnable {
    public final RouletteDialog wheel;
    public final int kind;


    public  DialogLayoutRunnable(RouletteDialog wheel, int kind) {
        this.kind = kind;
       this.wheel = wheel;
    }

    @Override
    public final void run() {
        switch(this.kind){
            case 0: {
                RouletteDialog rg = wheel;

                try {
                    AppUtils.trackEvent(189);
                    rg.dialog.dismiss();
                } catch (Exception err) {
                    CrashReporter.instance.reportSafely(err, true);
                }
            }
            break;
            case 1: {
                RouletteDialog rg = wheel;

                try {
                    AppUtils.trackEvent(185);
                    int maxH = rg.activity.findViewById(R.id.live_video_view).getMeasuredHeight();
                    int[] loc = new int[2];
                    rg.startButton.getLocationOnScreen(loc);
                    // Example: button top at 1500 px, height 120 px and 40 dp equal to 120 px give
                    // 1740; with a video height of 1600, delta is 140, so the wheel's width and
                    // height each lose 140 px.
                    int th = loc[1] + rg.startButton.getMeasuredHeight() + AppUtils.dpToPx(rg.activity, 40);
                    // shrink the wheel when the button would go past the video view
                    if (th > maxH) {
                        int delta = th - maxH;
                        RelativeLayout.LayoutParams hs = (RelativeLayout.LayoutParams) rg.wheelView.getLayoutParams();
                        hs.width = rg.wheelView.getMeasuredWidth() - delta;
                        hs.height = rg.wheelView.getMeasuredHeight() - delta;
                        rg.wheelView.setLayoutParams(hs);
                    }
                    // A normal run leaves the switch here; the break after the catch runs only
                    // after an error is reported.
                    break;
                } catch (Exception err) {
                    CrashReporter.instance.reportSafely(err, true);
                }
            }
            break;
            default: {
                RouletteDialog rg = wheel;

                try {
                    AppUtils.trackEvent(186);
                    rg.dialog.dismiss();
                } catch (Exception err2) {
                    CrashReporter.instance.reportSafely(err2, true);
                }
            }
        }
    }

}

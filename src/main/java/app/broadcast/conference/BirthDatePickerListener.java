package app.broadcast.conference;

import android.view.MotionEvent;
import android.view.View;

import app.base2.DatePickerFragment;
import app.util.CrashReporter;

import com.mobile.eris.activity.BaseActivity;

/**
 * The birth date field of the social sign-up's missing-fields dialog (SocialNetwork): lifting the
 * finger opens the date picker, once; every touch is consumed, so the field takes no typing.
 */
public final class BirthDatePickerListener implements View.OnTouchListener {
    public final DatePickerFragment picker;
    public final BaseActivity activity;

    public BirthDatePickerListener(DatePickerFragment picker, BaseActivity activity) {
        this.picker = picker;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && !this.picker.isAdded()) {
                this.picker.show(this.activity.getSupportFragmentManager(), "date_picker");
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return true;
    }
}

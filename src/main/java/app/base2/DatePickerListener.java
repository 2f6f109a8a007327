/*
 * Passes a picked date, as one day/month/year string, to the method held in the method field,
 * called on target; any failure is reported rather than thrown.
 */
package app.base2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.util.CrashReporter;

import java.lang.reflect.Method;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public Object target;
    public Method method;
    
    @Override
    public final void onDateSet(final DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
        // DatePicker months count from 0, so month 0 becomes 1 in the string; the day comes first.
        final String string = dayOfMonth + "/" + (month + 1) + "/" + year;
        try {
            this.method.invoke(this.target, string);
        }
        catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }
}

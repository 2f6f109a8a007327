/*
 * Builds a date picker dialog once per fragment, and the confirmed value is written to target
 * through the reflective setter. onCreateDialog inflates a spinner layout through the MainActivity
 * held by CallbackTask, limits the selectable range according to adultOnly, and attaches
 * DatePickerClickListener to both buttons. The dialog is cached in dialog and returned again on
 * later calls. If building fails, a platform DatePickerDialog carrying target and setter is used
 * instead.
 */
package app.base2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.AppGlobals.Resources2;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment {

    /**
     * Start date for the picker; when it is null, the current date is used.
     */
    public Date selectedDate = null;
    public Dialog dialog = null;
    public String dateText = null;
    /**
     * These defaults survive only if building fails before the calendar is read, and month uses
     * Calendar's zero-based numbering.
     */
    public int year = 1996;
    public int month = 1;
    public int day = 1;
    public boolean adultOnly = false;
    public boolean showAgeWarning;
    public final Object lock = new Object();
    public Object target;
    public Method setter;

    public DatePickerFragment() {

    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Object lockObject = lock;
        // Calls are serialized on lock, so concurrent calls share one cached dialog rather than
        // each building its own.
        synchronized(lockObject) {
            try {
                if(this.dialog != null) {
                    return this.dialog;
                }

                Calendar calendar = Calendar.getInstance();
                if(this.selectedDate != null) {
                    calendar.setTime(this.selectedDate);
                }

                this.year = calendar.get(Calendar.YEAR);
                this.month = calendar.get(Calendar.MONTH);
                this.day = calendar.get(Calendar.DAY_OF_MONTH);
                // CallbackTask's payload must be a MainActivity; otherwise the cast throws and the
                // fallback dialog is built.
                View view = ((MainActivity)CallbackTask.getInstance().payload).getViewFromLayout(R.layout.datepicker_spinner, null);
                DatePicker picker = (DatePicker)view.findViewById(R.id.datePicker);
                // A failure while showing the age warning is reported, but the dialog is still
                // built.
                if(this.showAgeWarning) {
                    try {
                        TextView text = (TextView)view.findViewById(R.id.datepicker_age_warning);
                        View layout = view.findViewById(R.id.datepicker_age_warning_layout);
                        String warning = Resources2.getString(R.string.app_register_age_warning, new Object[]{String.valueOf(18)});
                        text.setText(warning);
                        layout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                }

                // Adult mode allows dates between 90 and 18 years ago. Otherwise the range runs
                // from 1 to 365 days ahead.
                if(this.adultOnly) {
                    picker.setMinDate(DateUtils.timestampAfterYears(-90).getTime());
                    picker.setMaxDate(DateUtils.timestampAfterYears(-18).getTime());
                } else {
                    picker.setMinDate(DateUtils.timestampAfterDays(1).getTime());
                    picker.setMaxDate(DateUtils.timestampAfterDays(365).getTime());
                }

                picker.init(this.year, this.month, this.day, new ChatFragment(this));
                FragmentActivity activity = this.getActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PickerDialog);
                builder.setPositiveButton(Resources2.getString(R.string.general_okay), new DatePickerClickListener(this, 1)).setNegativeButton(Resources2.getString(R.string.general_cancel), new DatePickerClickListener(this, 0));
                builder.setView(view);
                this.dialog = builder.create();
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
                Object  target = this.target;
                Method setter = this.setter;
                DatePickerListener listener = new DatePickerListener();
                listener.target = target;
                listener.method = setter;
                FragmentActivity activity = this.getActivity();
                int year = this.year;
                int month = this.month;
                int day = this.day;
                this.dialog = new DatePickerDialog(activity, listener, year, month, day);
            }

            return this.dialog;
        }
    }
}

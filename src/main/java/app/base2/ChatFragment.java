package app.base2;

import android.widget.DatePicker;

/**
 * The date picker's change listener of a DatePickerFragment: the picked day becomes the fragment's
 * date and its dateText ("day/month/year", month from 1), which the OK button hands on.
 */
public final class ChatFragment implements DatePicker.OnDateChangedListener {
    public final DatePickerFragment fragment;

    public ChatFragment(DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.fragment.year = year;
        this.fragment.month = monthOfYear;
        this.fragment.day = dayOfMonth;
        this.fragment.dateText = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
    }
}

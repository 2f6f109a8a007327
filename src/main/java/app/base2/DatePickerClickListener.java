/*
 * Handles both buttons of the DatePickerFragment dialog. Type 0 only dismisses, and any other type
 * commits the chosen date to the fragment's target before dismissing.
 */
package app.base2;

import android.app.Dialog;
import android.content.DialogInterface;

import app.util.CrashReporter;
import app.util.DateUtils;

import java.sql.Timestamp;

public final class DatePickerClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (buttonType) {
            case 0: {
                if (this.picker.dialog != null && picker.dialog.isShowing()) {
                    picker.dialog.dismiss();
                }
                break;
            }
            default: {
                try {
                    // When no dateText is stored, one is built as day/month/year from the fields.
                    // The month gets 1 added because the fields hold Calendar's zero-based month.
                    if (this.picker.dateText == null) {
                        this.picker.dateText = this.picker.day + "/" + (this.picker.month + 1) + "/" + this.picker.year;
                    }

                    // The text goes to target through the reflective setter first. selectedDate is
                    // then parsed from the same text, so a newly built dialog starts on it. Any
                    // failure is reported and leaves the dialog open.
                    this.picker.setter.invoke(this.picker.target, this.picker.dateText);
                    this.picker.selectedDate = new Timestamp(DateUtils.parseDate(this.picker.dateText).getTime());

                    if (this.picker.dialog != null && picker.dialog.isShowing()) {
                        picker.dialog.dismiss();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
        }
    }

    public final int buttonType;
    public final DatePickerFragment picker;

    public DatePickerClickListener(DatePickerFragment picker, int buttonType) {
        this.buttonType = buttonType;
        this.picker = picker;
    }
}

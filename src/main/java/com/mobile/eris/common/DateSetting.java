/*
 * Receives a date chosen in a date picker and passes it as a single "day/month/year" String to a
 * method invoked by reflection on a given object.
 */
package com.mobile.eris.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.mobile.eris.misc.ExceptionHandler;

import java.lang.reflect.Method;

public class DateSetting implements DatePickerDialog.OnDateSetListener {

    Object obj = null;
    Method method = null;
    Context context = null;

    public DateSetting (Context context, Object param, Method met) {
        this.context = context;
        this.obj = param;
        this.method = met;
    }
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, hence the +1, and no zero padding is added: day 7 with
        // monthOfYear 0 gives "7/1/" followed by the year.
        String day = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        try {
            // The target method must take exactly one String; any reflection or invocation error
            // goes to ExceptionHandler.
            this.method.invoke(this.obj, day);
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }
}

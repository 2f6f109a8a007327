/*
 * When position is above 0, keeps the phone validator's country spinner fixed on that position.
 * Selecting any other country restores it and shows the verify_phone_na_country toast, while with
 * position 0 or less every choice is accepted silently.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.mobile.android.eris.R;

import app.util.AppUtils;

/**
 * phone validator ülkeler listesinde değişim yapılınca
 */
public final class PhoneCountrySpinnerListener implements AdapterView.OnItemSelectedListener
{
    public final PhoneValidatorActivity activity;
    public final int position;
    public final Spinner spinner;

    public PhoneCountrySpinnerListener(PhoneValidatorActivity activity, int position, Spinner spinner)
    {
        this.activity = activity;
        this.position = position;
        this.spinner = spinner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        //ülke işlem izni verilmedi...
        if(position > 0 && pos != position)
        {
            // If the restored selection is reported back here, pos equals position and nothing
            // happens, so the toast is not repeated.
            spinner.setSelection(position);
            final String message = AppUtils.getString(R.string.verify_phone_na_country);

            activity.showToast(message);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {

    }
}

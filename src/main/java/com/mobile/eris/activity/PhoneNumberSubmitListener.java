/*
 * Submits the number typed in the phone validator. It takes the country code from the spinner's
 * selected entry, joins it with the typed digits into the activity's selectedCountry, and asks the
 * user to confirm that number. A yes goes to DialogActionListener mode 3, which sends the number
 * on, and a blank number only shows a toast.
 */
package com.mobile.eris.activity;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

import java.util.ArrayList;

import app.util.AppUtils;
import app.util.CrashReporter;

/**
 * phone verification gönder
 */
public final class PhoneNumberSubmitListener implements View.OnClickListener
{
    public final PhoneValidatorActivity activity;
    public final EditText editText;
    public final ArrayList<String> countryCodes;
    public final Spinner spinner;

    public PhoneNumberSubmitListener(PhoneValidatorActivity activity, final EditText editText, final ArrayList<String> countryCodes, final Spinner spinner)
    {
        this.activity = activity;
        this.editText = editText;
        this.countryCodes = countryCodes;
        this.spinner = spinner;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            final Editable editable = editText.getText();
            final PhoneValidatorActivity activity = this.activity;
            final EditText editText = this.editText;

            // Both the Editable and its text are checked, so null or blank input goes to the
            // empty-number toast.
            if(editable != null && !AppUtils.isBlank(editText.getText().toString()))
            {
                final ArrayList<String> countryCodes = this.countryCodes;
                final int position = this.spinner.getSelectedItemPosition();
                String selected;
                String countryCode;

                // Spinner and list are matched by index; a position past the end of countryCodes
                // leaves countryCode null.
                if(position < countryCodes.size())
                    countryCode = countryCodes.get(position);

                else
                    countryCode = null;

                // The code is the text between the first "(" and the first ")". For an entry
                // "Country (+12)" and the typed digits "3456789", selectedCountry becomes
                // "+123456789".
                if(countryCode != null)
                    selected = countryCode.substring(countryCode.indexOf("(") + 1, countryCode.indexOf(")"));

                else
                    selected = countryCode;

                // DialogActionListener reads selectedCountry when yes is pressed, so it must be
                // set before the dialog is shown.
                activity.selectedCountry = selected + editText.getText();
                // The dialog cannot be closed by back or an outside touch, so the user must
                // answer. The no button has no listener and only closes it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);

                /**
                 * ülke onay dialog'u göster
                 */
                builder.setMessage(AppUtils.getString(R.string.phone_validator_check_number, activity.selectedCountry))
                        .setCancelable(false)
                        .setPositiveButton(AppUtils.getString(R.string.general_yes), new DialogActionListener(this, 3))
                        .setNegativeButton(AppUtils.getString(R.string.general_no), null).show();
            }

            //telefon numarası bulunamadı
            else
                activity.mainActivity.showToast(AppUtils.getString(R.string.phone_validator_number_empty));

        }

        //çökme
        catch(Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

/*
 * Binds the payment method chosen in a spinner. The selected position picks a FriendItem from the
 * model list, and its type is matched against the saved ProfileDetail entries. The match, or a new
 * detail holding the activity's email, is passed with the item to
 * PaymentMethodActivity.bindPaymentMethod.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.AdapterView;

import com.mobile.eris.model.FriendItem;
import com.mobile.eris.model.ProfileDetail;
import com.mobile.eris.model.ProfileList;

import app.util.CrashReporter;

/**
 * payment method değişiminde
 */
public final class PaymentMethodSpinnerListener implements AdapterView.OnItemSelectedListener
{
    public final PaymentMethodActivity activity;
    public final ProfileList models;

    public PaymentMethodSpinnerListener(PaymentMethodActivity activity, ProfileList models)
    {
        this.activity = activity;
        this.models = models;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            // position must index models.getFriends(). An out-of-range position or a null list
            // throws and is reported to CrashReporter, so nothing is bound.
            final FriendItem item = models.getFriends().get(position);
            final PaymentMethodActivity http = activity; final String code = item.getType();
            ProfileDetail detail = null;

            // A null or empty profile list skips the search, which leads to the new-detail branch
            // below.
            if(models.getProfiles() != null && models.getProfiles().size() > 0)
            {
                // Picks the first saved method whose type equals the selected payment type.
                for(final ProfileDetail pd : models.getProfiles())
                {
                    if(code.equals(pd.getType()))
                    {
                        detail = pd;
                        break;
                    }
                }
            }

            // With no match, a new ProfileDetail is bound instead, carrying the activity's email
            // as its e-mail address.
            if(detail == null)
            {
                detail = new ProfileDetail(0);
                detail.setEmailAddress(http.email);
            }

            /**
             * payment method bind et
             */
            PaymentMethodActivity.bindPaymentMethod(activity, detail, item);
        }

        //çökme
        catch(Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Clearing the selection leaves the last bound method in place.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {

    }
}

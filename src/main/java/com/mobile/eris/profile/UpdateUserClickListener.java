/*
 * Handles clicks on two fields of the profile fragment, chosen by type. setupViews registers type
 * 0 on the location field and type 1 on the gender field. Type 0 starts LocationSelectorActivity
 * for a result with request code 7, passing the account's country code. Any other type shows the
 * age change toast. Both branches do nothing when the fragment has no activity, and they report
 * exceptions rather than throwing them.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LocationSelectorActivity;
import app.base2.SessionState;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;

public final class UpdateUserClickListener implements View.OnClickListener {
    // 0 opens the location selector, any other value shows the age change hint
    public final int type;
    public final UpdateUserProfileFragment fragment;

    public UpdateUserClickListener(UpdateUserProfileFragment updateUserProfileFragment, int type) {
        this.type = type;
        this.fragment = updateUserProfileFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                UpdateUserFragment updateUserFragment = this.fragment;
                try {
                    // With no activity set there is nothing to start the selector from, so the
                    // click is silently ignored.
                    if (updateUserFragment.updateUserActivity != null) {
                        Intent intent = new Intent(view.getContext(), (Class<?>) LocationSelectorActivity.class);
                        // The country code is read from the session account at click time, not
                        // when the listener is built.
                        intent.putExtra("COUNTRY_CODE", SessionState.DEFAULT.account.getCountryCode());
                        updateUserFragment.updateUserActivity.startActivityForResult(intent, 7);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                    return;
                }
            default:
                // The same null check as the location branch applies, so with no activity the
                // click shows no toast.
                UpdateUserProfileFragment updateUserProfileFragment = this.fragment;
                try {
                    BaseActivity activity = updateUserProfileFragment.updateUserActivity;
                    if (activity != null) {
                        activity.showToast(AppUtils.getString(R.string.profile_age_change_msg));
                    }
                    return;
                } catch (Exception e2) {
                    ErrorLogger.instance.reportSafely(e2, true);
                    return;
                }
        }
    }
}

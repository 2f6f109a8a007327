/*
 * Turns a click into one activity launch, chosen by the action code fixed at construction. The
 * clicked view v is never read: every Intent gets its context from the view stored with the
 * listener. Every branch reports its own exception to ErrorLogger with the second argument true,
 * so a failed launch does not escape onClick.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.VipActivity;

import app.util.AppGlobals.ErrorLogger;

/**
 * Click listener for profile navigation elements
 */
public final class AccountNavigationClickListener implements View.OnClickListener {
    /**
     * Action 0 opens VIP, 1 boost, 2 coin top-up. Any other value also opens VIP.
     */
    public final int action;
    public final AccountFragment owner;
    /**
     * Only its context is used, to build each Intent.
     */
    public final View view;

    public AccountNavigationClickListener(AccountFragment owner, View view, int action) {
        this.action = action;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // The code is final, so one listener always opens the same screen; build a new listener to
        // change it.
        switch (action) {
            case 0: {
                try {
                    // The intent is built from the stored view's context but started through the
                    // fragment. Fragment.startActivity throws when the fragment is not attached,
                    // and the catch reports that.
                    Intent intent = new Intent(this.view.getContext(), VipActivity.class);
                    owner.startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            case 1: {
                try {
                    Intent intent = new Intent(this.view.getContext(), BoostUpProfileActivity.class);
                    owner.startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            case 2: {
                try {
                    Intent intent = new Intent(this.view.getContext(), TopUpCoinsActivity.class);
                    owner.startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            // Unknown codes such as 3 or -1 land here and open VipActivity, the same as case 0.
            default: {
                try {
                    Intent intent = new Intent(this.view.getContext(), VipActivity.class);
                    owner.startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
            }
        }

    }
}

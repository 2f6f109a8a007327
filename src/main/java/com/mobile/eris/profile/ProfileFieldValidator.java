package com.mobile.eris.profile;

import android.util.Patterns;
import android.view.View;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.ActionListener;
import com.mobile.eris.model.Rule;

import app.base2.PrefsManager;
import app.util.AppUtils;

import java.util.List;

public final class ProfileFieldValidator implements ActionListener, ProfileMarker {

    public final AccountFragment owner;

    public ProfileFieldValidator(AccountFragment owner) {
        this.owner = owner;
    }

    /**
     * Validate profile fields before sending them to server.
     *
     * @param source Source view component
     * @param type   The field type, as a key
     * @param value  The new value, if the field passed the validation
     * @param items  List of available options in case of spinners
     * @return true on success, false otherwise
     */
    @Override
    public boolean onInputConfirmed(View source, String type, String value, List items) {
        // The empty check runs first, so none of the type checks below ever see an empty value.
        if (AppUtils.isEmpty(value)) {
            owner.activity.showToast(AppUtils.getString(R.string.general_error_empty_value));
            return false;
        } else {
            if (("text_email".equals(type)) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                owner.activity.showToast(AppUtils.getString(R.string.signup_email_error));
                return false;
            }

            // Passwords must be 4 to 15 characters inclusive: "abc" fails, 15 characters pass, 16
            // fail.
            if (("text_password".equals(type)) && ((value.length() < 4) || (value.length() > 15))) {
                owner.activity.showToast(AppUtils.getString(R.string.signup_password_error));
                return false;
            }

            if (("text_name".equals(type)) && value.length() < 3) {
                owner.activity.showToast(AppUtils.getString(R.string.signup_name_error));
                return false;
            }

            // The language is saved locally and never sent to the server. The result is true even
            // when no option is selected.
            if ("combo_application_language".equals(type)) {
                final Rule option = owner.getSelectedOption(items);
                if (option != null) {
                    // PurchaseCallback.getDefaultLanguage/applyLocale read it back.
                    PrefsManager.getInstance().prefs.putString("DEFAULT_LANGUAGE", option.getKey());
                }
                return true;
            }

            // Only values that passed every check reach the server, under the key mapped from the
            // field type.
            owner.updateUserData(source, "account", owner.geyKeyFromType(type), value, null);
            return true;
        }
    }
}

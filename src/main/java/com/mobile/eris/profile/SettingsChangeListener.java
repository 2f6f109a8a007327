/*
 * Turns edits on the filter screen into saved user data through FilterFragment.updateUserData,
 * with keys taken from host.geyKeyFromType. onInputConfirmed handles text and list inputs, and
 * onValueChanged handles switches. Two switches are special: turning on the verified-people filter
 * needs status "VE", and the my-country switch is saved as ALLOWED_COUNTRIES instead of under its
 * own key.
 */
package com.mobile.eris.profile;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.dialogs.DialogClickListener;
import app.dialogs.DialogManager;
import app.ui.DialogActionListener;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.ActionListener;
import com.mobile.eris.custom.OnValueChangeListener;
import com.mobile.eris.model.Rule;
import com.mobile.eris.model.SelectOptions;

import java.util.List;

public final class SettingsChangeListener implements ActionListener, OnValueChangeListener {

    public SettingsChangeListener(FilterFragment host) {
        this.host = host;
    }

    @Override
    public boolean onInputConfirmed(View view, String id, String s, List keyList) {
        // Ids starting with "list_" take both value and label from keyList through the host. Other
        // ids save s with a null label.
        boolean isList = id.startsWith("list_");

        String key = this.host.geyKeyFromType(id);
        String source = "setting";
        // Only the "distance" key is saved under the "person" source; every other key is saved
        // under "setting".
        if ("distance".equals(key)) {
           source = "person";
        }

        String value = s;
        if (isList) {
            value = host.getValueFromKeyList(keyList);
        }

        String label = null;
        if (isList) {
            label = host.getLabelFromKeyList(keyList);
        }

        host.updateUserData(view, source, key, value, label);
        return true;
    }

    @Override
    public boolean onValueChanged(String id, boolean value){
        String key = host.geyKeyFromType(id);
        // Turning ONLY_VERIFIED_PEOPLE on without status "VE" unchecks the switch, offers the
        // verification dialog and returns false without saving. Turning it off, or on with status
        // "VE", falls through to the general save at the end.
        if("ONLY_VERIFIED_PEOPLE".equals(key) && value){
            if(!"VE".equals(SessionState.DEFAULT.account.getVerificationStatus())){
                SwitchCompat widget = host.verifiedCheckBox;
                if(widget != null){
                    widget.setChecked(false);
                }
                try{
                    BaseActivity activity = ActivityStack.getTopActivity();
                    if(activity != null){
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                        builder.setPositiveButton(AppUtils.getString(R.string.general_yes),
                                new DialogClickListener(activity))
                                .setNegativeButton(AppUtils.getString(R.string.general_later), new DialogActionListener(14));
                        // The dialog is stored in DialogManager.secondaryDialog and shown only
                        // while the top activity is not finishing. A null top activity means no
                        // dialog is shown.
                        DialogManager.instance.secondaryDialog = builder
                                .setTitle(AppUtils.getString(R.string.verify_photo_dialog_title))
                                .setMessage(AppUtils.getString(R.string.verify_photo_dialog_msg)).create();
                        if(!activity.isFinishing()){
                            AlertDialog dialog = DialogManager.instance.secondaryDialog;
                            dialog.show();
                        }
                    }
                }catch (Throwable e){
                    ErrorLogger.instance.reportSafely(e, true);
                }
                return false;
            }

        }else if("ONLY_MY_COUNTRY".equals(key)){
            // Finds the rule whose value equals the account country and uses that rule's key. A
            // null country or a null options list leaves country null.
            String selectedCountry =  SessionState.DEFAULT.account.getCountry();

            List list =SelectOptions.getOptions(SelectOptions.COUNTRIES, false);
            String country = null;
            if(list != null && selectedCountry != null) {
                for (Object item : list) {
                    final Rule rule = (Rule) item;
                    if (selectedCountry.equals(rule.getValue())) {
                        country = rule.getKey();
                        break;
                    }
                }
            }

            // With no match nothing is saved, but true is still returned. Turning the switch off
            // saves an empty ALLOWED_COUNTRIES. Turning it on also clears a non-blank
            // BLOCKED_COUNTRIES before the country fields are refreshed.
            if(country != null) {
                if (!value) {
                    country = "";
                }

                host.updateUserData(null, "setting", "ALLOWED_COUNTRIES", country, null);
                String blockedCountries = host.getUserSettingValue(SessionState.DEFAULT.account.getSettings(), "BLOCKED_COUNTRIES");
                if(value && !AppUtils.isBlank(blockedCountries)){
                    host.updateUserData(null, "setting", "BLOCKED_COUNTRIES", "", null);
                }
                host.updateCountryFields(value, true);

            }
            return true;
        }


        // Any other switch is saved under its key as "true" or "false".
        host.updateUserData(null, "setting", key, String.valueOf(value), null);
        return true;
    }

    public final FilterFragment host;
}

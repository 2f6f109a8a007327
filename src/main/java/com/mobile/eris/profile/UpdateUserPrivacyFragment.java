/*
 * Shows the logged-in user's privacy toggles, each a LabelWithCheckBox keyed "checkbox_" plus a
 * setting key, all sharing one result listener. Auto-login is read from and written to the
 * device's app storage. Show-my-age starts from the inverse of isHideMyAge, and the other toggles
 * start from checkForNotification over the user's setting list. Every change except auto-login is
 * sent through updateUserData as a "setting" update.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.android.eris.R;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.cons.UserSettingsKeys;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;

public class UpdateUserPrivacyFragment extends UpdateUserFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null when inflation throws, so a null view is returned after the handler runs.
        View v = null;

        try {
            v = inflater.inflate(R.layout.update_user_privacy_fragment, container, false);
            initControls(inflater, v);
        }catch (Throwable t) {
            ExceptionHandler.getInstance().handle(t);
        }

        return v;
    }

    private void initControls(LayoutInflater inflater, View v){
        // With no loaded user, the layout is shown with no values or listeners set.
        if(UserData.getInstance().getUser() != null){
            LabelWithCheckBox.IResult resultListener = new LabelWithCheckBox.IResult() {
                @Override
                public boolean handle(String key, boolean value) {
                    // The key is compared only after going through geyKeyFromType; only AUTO_LOGIN
                    // is written to app storage, and every other key goes to updateUserData.
                    key = geyKeyFromType(key);
                    if(AppStorageTypes.AUTO_LOGIN.equals(key))
                        mainActivity.getDelegator().getAppStorage().putAsync(AppStorageTypes.AUTO_LOGIN, String.valueOf(value));
                    else
                        updateUserData("setting", key, String.valueOf(value), null);
                    // Returns true for every change, whichever branch ran.
                    return true;
                }
            };

            ((LabelWithCheckBox)v.findViewById(R.id.privacy_share_location)).setValues("checkbox_" + UserSettingsKeys.SHARE_LOCATION, StringUtil.getString(R.string.privacy_share_location),
                    checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.SHARE_LOCATION)).setResultListener(resultListener);

            // Any stored value other than "false", including no value at all, starts the
            // auto-login box checked.
            boolean autoLogin = !"false".equals(mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.AUTO_LOGIN));
            ((LabelWithCheckBox)v.findViewById(R.id.privacy_auto_login)).setValues("checkbox_" + AppStorageTypes.AUTO_LOGIN, StringUtil.getString(R.string.privacy_auto_login),
                    autoLogin).setResultListener(resultListener);

            ((LabelWithCheckBox)v.findViewById(R.id.privacy_accept_comments)).setValues("checkbox_" + UserSettingsKeys.ACCEPT_COMMENTS, StringUtil.getString(R.string.privacy_accept_comments),
                    checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.ACCEPT_COMMENTS)).setResultListener(resultListener);

            ((LabelWithCheckBox)v.findViewById(R.id.privacy_accept_media_messages)).setValues("checkbox_" + UserSettingsKeys.ACCEPT_MEDIA_MESSAGES, StringUtil.getString(R.string.privacy_accept_media_messages),
                    checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.ACCEPT_MEDIA_MESSAGES)).setResultListener(resultListener);

            ((LabelWithCheckBox)v.findViewById(R.id.privacy_accept_media_calls)).setValues("checkbox_" + UserSettingsKeys.RECEIVE_MEDIA_CALL, StringUtil.getString(R.string.privacy_accept_media_calls),
                    checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.RECEIVE_MEDIA_CALL)).setResultListener(resultListener);

            ((LabelWithCheckBox)v.findViewById(R.id.privacy_show_me_online)).setValues("checkbox_" + UserSettingsKeys.SHOW_ME_ONLINE, StringUtil.getString(R.string.privacy_show_me_online),
                    checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.SHOW_ME_ONLINE)).setResultListener(resultListener);

            ((LabelWithCheckBox)v.findViewById(R.id.privacy_show_my_profile_visit)).setValues("checkbox_" + UserSettingsKeys.SHOW_MY_PROFILE_VISIT, StringUtil.getString(R.string.privacy_show_my_profile_visit),
                    checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.SHOW_MY_PROFILE_VISIT)).setResultListener(resultListener);

            ((LabelWithCheckBox)v.findViewById(R.id.privacy_show_my_age)).setValues("checkbox_" + UserSettingsKeys.SHOW_MY_AGE, StringUtil.getString(R.string.privacy_show_my_age),
                    !UserData.getInstance().getUser().isHideMyAge()).setResultListener(resultListener);

            ((LabelWithCheckBox)v.findViewById(R.id.privacy_allow_adult_content)).setValues("checkbox_" + UserSettingsKeys.ALLOW_ADULT_CONTENT, StringUtil.getString(R.string.privacy_allow_adult_content),
                    checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.ALLOW_ADULT_CONTENT)).setResultListener(resultListener);
        }
    }
}

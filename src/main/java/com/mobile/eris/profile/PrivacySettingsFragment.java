/*
 * Builds the privacy settings screen. Each checkbox is filled from one of three sources (the
 * signed-in account's options, a local setting or the story preferences) and wired to a listener
 * that saves changes. Most boxes share one PrivacyResultListener, which tells them apart by the
 * box's tag. The two story boxes use their own EffectsHelper handlers. When no account is signed
 * in, binding is skipped and the layout keeps its defaults.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.LabelWithCheckBox;

import app.base2.PrefsManager;
import app.base2.SessionState;
import app.broadcast.EffectsHelper;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;

public class PrivacySettingsFragment extends UpdateUserFragment
{
    public final void bindPrivacyOptions(View view)
    {
        SessionState state = SessionState.DEFAULT;

        // With no signed-in account nothing is bound, so the boxes keep their layout state and
        // have no listener attached.
        if (state.account == null)
        {
            return;
        }

        // Type 0 is shared by every account-backed box below. Each box's tag is what lets the
        // listener find the matching setting key.
        PrivacyResultListener listener = new PrivacyResultListener(this, 0);

        LabelWithCheckBox shareLocation = (LabelWithCheckBox) view.findViewById(R.id.privacy_share_location);
        // Share location reads its option through hasTrueValue, while the other account options
        // use checkForNotification.
        shareLocation.setup("checkbox_SHARE_LOCATION", AppUtils.getString(R.string.privacy_share_location), this.hasTrueValue(state.account.getOptions(), "SHARE_LOCATION"), true);
        shareLocation.setResultListener(listener);
        // Auto login counts as on unless the stored value is exactly "false", so a missing value
        // also shows as checked.
        boolean checked = !"false".equals(((ImageLoader) MainActivity.services.settings).getValue("AUTO_LOGIN"));
        LabelWithCheckBox autoLogin = (LabelWithCheckBox) view.findViewById(R.id.privacy_auto_login);
        autoLogin.setup("checkbox_AUTO_LOGIN", AppUtils.getString(R.string.privacy_auto_login), checked, true);
        autoLogin.setResultListener(listener);
        LabelWithCheckBox comments = (LabelWithCheckBox) view.findViewById(R.id.privacy_accept_comments);
        comments.setup("checkbox_ACCEPT_COMMENTS", AppUtils.getString(R.string.privacy_accept_comments), this.checkForNotification(state.account.getOptions(), "ACCEPT_COMMENTS"), true);
        comments.setResultListener(listener);
        LabelWithCheckBox mediaMessages = (LabelWithCheckBox) view.findViewById(R.id.privacy_accept_media_messages);
        mediaMessages.setup("checkbox_ACCEPT_MEDIA_MESSAGES", AppUtils.getString(R.string.privacy_accept_media_messages), this.checkForNotification(state.account.getOptions(), "ACCEPT_MEDIA_MESSAGES"), true);
        mediaMessages.setResultListener(listener);
        LabelWithCheckBox mediaCalls = (LabelWithCheckBox) view.findViewById(R.id.privacy_accept_media_calls);
        mediaCalls.setup("checkbox_RECEIVE_MEDIA_CALL", AppUtils.getString(R.string.privacy_accept_media_calls), this.checkForNotification(state.account.getOptions(), "RECEIVE_MEDIA_CALL"), true);
        mediaCalls.setResultListener(listener);
        LabelWithCheckBox onlineStatus = (LabelWithCheckBox) view.findViewById(R.id.privacy_show_me_online);
        onlineStatus.setup("checkbox_SHOW_ME_ONLINE", AppUtils.getString(R.string.privacy_show_me_online), this.checkForNotification(state.account.getOptions(), "SHOW_ME_ONLINE"), true);
        onlineStatus.setResultListener(listener);
        LabelWithCheckBox profileVisit = (LabelWithCheckBox) view.findViewById(R.id.privacy_show_my_profile_visit);
        profileVisit.setup("checkbox_SHOW_MY_PROFILE_VISIT", AppUtils.getString(R.string.privacy_show_my_profile_visit), this.checkForNotification(state.account.getOptions(), "SHOW_MY_PROFILE_VISIT"), true);
        profileVisit.setResultListener(listener);

        LabelWithCheckBox showFollowingList = (LabelWithCheckBox) view.findViewById(R.id.privacy_show_my_following_list);
        showFollowingList.setup("checkbox_SHOW_FOLL_LIST", AppUtils.getString(R.string.privacy_show_my_following_list), this.checkForNotification(state.account.getOptions(), "SHOW_FOLL_LIST"), true);
        showFollowingList.setResultListener(listener);

        LabelWithCheckBox showStories = (LabelWithCheckBox) view.findViewById(R.id.privacy_show_stories);
        // Shown from the story preferences, and changes go to EffectsHelper with code 12 instead
        // of the shared listener.
        showStories.setup("checkbox_show_stories",AppUtils.getString(R.string.story_showstories_desc), PrefsManager.getInstance().storyStore.isShowStories(), true);
        showStories.setResultListener(new EffectsHelper(12));

        // The stealth-mode box is bound only while stories are shown, with changes going to
        // EffectsHelper code 13. Otherwise it is hidden.
        if(PrefsManager.getInstance().storyStore.isShowStories()){
            LabelWithCheckBox storyStealthMode = (LabelWithCheckBox) view.findViewById(R.id.privacy_show_mystory_visits);
            storyStealthMode.setup("checkbox_show_story_visits",AppUtils.getString(R.string.story_stealthmode_desc), PrefsManager.getInstance().storyStore.getStealthMode(), true);
            storyStealthMode.setResultListener(new EffectsHelper(13));
        }else{
            view.findViewById(R.id.privacy_show_mystory_visits).setVisibility(View.GONE);
        }

        LabelWithCheckBox showMyAge = (LabelWithCheckBox) view.findViewById(R.id.privacy_show_my_age);
        // The checked state is the negation of isVisible, so an account whose visible flag is true
        // shows this box unchecked.
        showMyAge.setup("checkbox_SHOW_MY_AGE", AppUtils.getString(R.string.privacy_show_my_age), !state.account.isVisible(), true);
        showMyAge.setResultListener(listener);
        LabelWithCheckBox adultContent = (LabelWithCheckBox) view.findViewById(R.id.privacy_allow_adult_content);
        adultContent.setup("checkbox_ALLOW_ADULT_CONTENT", AppUtils.getString(R.string.privacy_allow_adult_content), this.checkForNotification(state.account.getOptions(), "ALLOW_ADULT_CONTENT"), true);
        adultContent.setResultListener(listener);
        LabelWithCheckBox screenshotEnabled = (LabelWithCheckBox) view.findViewById(R.id.privacy_enable_screenshot_onchat);
        screenshotEnabled.setup("checkbox_SCRN_C", AppUtils.getString(R.string.privacy_enable_screenshot_onchat), this.checkForNotification(state.account.getOptions(), "SCRN_C"), true);
        screenshotEnabled.setResultListener(listener);
    }

    @Override
    public final View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;

        try
        {
            // Inflation and binding share one try block. After a failure is reported, the method
            // returns either null or a partly bound view.
            view = inflator.inflate(R.layout.update_user_privacy_fragment, container, false);
            this.bindPrivacyOptions(view);
        }
        catch (Throwable e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }

        return view;
    }
}

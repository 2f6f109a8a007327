/*
 * Routes callbacks from settings and profile widgets to their owner, and each callback casts owner
 * to the type it expects. A checkbox change goes to the privacy fragment, except auto login, which
 * is stored as a local setting. Confirmed input goes to the profile edit fragment as a person or
 * person-option update. openPicker chooses by type between starting a media call and opening the
 * photo picker. owner must be the type the called callback casts to, or the cast throws.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.custom.ActionListener;
import com.mobile.eris.custom.OnValueChangeListener;

import java.util.List;

import app.storage.ImageLoader;
import app.ui.PhotoGridAdapter;
import app.util.CallbackTask;
import app.util.CrashReporter;

public final class PrivacyResultListener implements OnValueChangeListener, PickerCallback, ActionListener
{
    public final Object owner;
    public final int type;

    public PrivacyResultListener(Object owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onEmpty()
    {
    }

    @Override
    public boolean onValueChanged(String tag, boolean checked)
    {
        UpdateUserFragment fragment = (PrivacySettingsFragment) owner;

        try
        {
            // The tag is mapped to a setting key. AUTO_LOGIN is kept only in local settings, and
            // every other key is sent to the account through updateUserData with the checked state
            // as text.
            String type = fragment.geyKeyFromType(tag);
            String strChecked = String.valueOf(checked);

            if ("AUTO_LOGIN".equals(type))
            {
                ((ImageLoader) MainActivity.services.settings).setValue("AUTO_LOGIN", String.valueOf(checked));
            }
            else
            {
                ((PrivacySettingsFragment) owner).updateUserData(null, "setting", type, strChecked, null);
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }

        return true;
    }

    @Override
    public boolean onInputConfirmed(View view, String tag, String value, List list)
    {
        // For sex and for keys in fieldKeys, the value comes from the selected list entries rather
        // than from the typed value.
        UpdateUserProfileFragment fragment = (UpdateUserProfileFragment) owner;
        String type = fragment.geyKeyFromType(tag);
        String detail = null;
        String userSetting = "person";

        if ("sex".equals(type))
        {
            value = fragment.getValueFromKeyList(list);
        }

        if (fragment.fieldKeys.contains(type))
        {
            userSetting = "personOption";
            // fieldKeys entries are sent as personOption with the first letter upper-cased, for
            // example a key "height" becomes "Height". The label of the selected entry is sent
            // along as detail.
            type = type.substring(0, 1).toUpperCase() + type.substring(1);
            value = fragment.getValueFromKeyList(list);
            detail = fragment.getLabelFromKeyList(list);
        }
        else if ("tags_profileHeader".contains(type))
        {
            value = fragment.getValueFromKeyList(list);
        }

        ((UpdateUserProfileFragment) owner).updateUserData(view, userSetting, type, value, detail);

        return true;
    }

    @Override
    public void openPicker()
    {
        // Type 2 starts a media call with the owning profile page's user. Every other type opens
        // the photo picker through the update-user activity.
        switch (type)
        {
            case 2:
            {
                try
                {
                    OtherProfilePage fragment = (OtherProfilePage) owner;
                    CallbackTask.getInstance().startMediaCall(fragment.profileUser, fragment.pageTag, false);
                }
                catch (Throwable e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            default:
            {
                try
                {
                    PhotoGridAdapter adapter = (PhotoGridAdapter) ((ProfileViewClickListener2) owner).target;
                    UpdateUserActivity activity = ((UpdateUserActivity) adapter.activity);
                    Intent intent = activity.photosFragment.getPhotoAdapter().buildPhotoIntent(false, false, false, false);
                    // The picker result returns to the activity under request code 3.
                    activity.startActivityForResult(intent, 3);
                }
                catch (Throwable e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;
            }
        }
    }
}

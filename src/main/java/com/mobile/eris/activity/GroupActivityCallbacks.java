/*
 * Serves three callback interfaces for a GroupActivity. Every change is passed to
 * GroupActivity.saveGroupField with the activity, a field key and the value as a string.
 */
package com.mobile.eris.activity;

import android.view.View;

import java.util.List;

import com.mobile.eris.custom.ActionListener;
import com.mobile.eris.custom.OnValueChangeListener;

import app.chat.image.FileIdCallback;

public final class GroupActivityCallbacks implements FileIdCallback, ActionListener, OnValueChangeListener {

    public final GroupActivity activity;

    public GroupActivityCallbacks(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onValueChanged(String key, boolean value) {
        GroupActivity.saveGroupField(activity, key, String.valueOf(value));
        // Returns true whatever the save returns, whereas onInputConfirmed passes on the save's
        // own result.
        return true;
    }

    @Override
    public boolean onInputConfirmed(View view, String key, String value, List args) {
        return GroupActivity.saveGroupField(activity, key, value);
    }

    @Override
    public void onFileIdReady(Long id) {
        GroupActivity groupActivity = this.activity;
        // The in-memory group and its photo are updated first, and the new id is then saved under
        // the key "text_groupPhoto".
        groupActivity.group.setPhotoId(id);
        groupActivity.loadGroupPhoto();
        String key = "text_groupPhoto";
        String groupPhotoValue = String.valueOf(id);
        GroupActivity.saveGroupField(groupActivity, key, groupPhotoValue);
    }
}

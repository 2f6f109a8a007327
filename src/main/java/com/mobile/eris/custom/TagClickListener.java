/*
 * On click, opens the tag dialog for the account. The value from the account's getUnit is passed
 * both as the ids and, through applySelection, as the preselected choice; the picked tags go to
 * the callback.
 */
package com.mobile.eris.custom;

import android.view.View;

import com.mobile.eris.profile.ProfileTagsHelper;

import app.base2.SessionState;
import app.util.CrashReporter;

/**
 * Opens the tag picker for a "tags_" TextWithLabel, with the account's tags (its profile's tagIds) chosen.
 */
public final class TagClickListener implements View.OnClickListener {
    public final TextWithLabel view;
    public final String type;
    public final TagSelectCallback callback;

    public TagClickListener(TextWithLabel view, String type, TagSelectCallback callback) {
        this.view = view;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        try {
            // This reads SessionState.DEFAULT at click time, so it reflects the account as it is
            // when the user taps.
            String ids = SessionState.DEFAULT.account.getUnit();
            ProfileTagsHelper.INSTANCE.showTagDialog(ids, ProfileTagsHelper.INSTANCE.applySelection(ids), this.callback);
        } catch (Throwable th) {
            // Any failure here, including an absent account, is reported instead of thrown.
            CrashReporter.instance.reportSafely(th, true);
        }
    }
}

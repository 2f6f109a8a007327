/*
 * Handles three click actions fixed at construction, and the meaning of target and flag depends on
 * the action. Action 0 opens the user update screen on its first tab unless flag is set. Action 1
 * unblocks the page's user when flag is set and otherwise asks the dialog manager for a block
 * confirmation. Any other action restyles the clicked TextView through a ProfileTagsHelper. Errors
 * inside each branch go to the global error handler.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mobile.eris.profile.OtherProfilePage;
import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.profile.ProfileTagsHelper;

import app.util.AppGlobals.ErrorHandler;
import app.dialogs.DialogManager;
import app.base2.SessionState;

public final class UserClickListener implements View.OnClickListener {

    public final Object target;
    public final int action;
    public final boolean flag;

    public UserClickListener(int action, Object target, boolean flag) {
        this.action = action;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // The casts of target run before any try block, so a target of the wrong type throws
            // out of onClick instead of being reported.
            case 0 -> onEditProfilePressedStatic((BaseMainActivity) target, flag);
            case 1 -> onBlockUserClickedInternal((OtherProfilePage) target, flag);
            default -> {
                try {
                    ((ProfileTagsHelper) target).styleTagView((TextView) v, true, flag);
                } catch (Exception e) {
                    ErrorHandler.instance.handleError(e, true);
                }
            }
        }
    }

    private static void onEditProfilePressedStatic(final BaseMainActivity main, boolean expanded) {
        try {
            // A true flag turns the click into a no-op.
            if (expanded) {
                return;
            }
            final Intent update_profile_intent = new Intent(main.getApplicationContext(), UpdateUserActivity.class);
            update_profile_intent.putExtra("activeTabIndex", 0);
            main.startActivity(update_profile_intent);
        } catch (Exception e) {
            ErrorHandler.instance.handleError(e, true);
        }
    }

    private void onBlockUserClickedInternal(OtherProfilePage page, boolean blocked) {
        try {
            if (blocked) {
                // An already blocked user is unblocked at once, with no confirmation dialog.
                ProfileActions.instance.setBlocked(page.userId, false, null);
                return;
            }
            DialogManager.instance.showBlockConfirm(SessionState.DEFAULT.account.getCurrentUser(), page.userId, null, null);
        } catch (Exception e) {
            ErrorHandler.instance.handleError(e, true);
        }
    }
}

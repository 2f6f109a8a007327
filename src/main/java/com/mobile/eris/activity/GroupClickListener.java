/*
 * Handles clicks on GroupListActivity, with the action fixed at construction. Action 0 opens
 * GroupActivity, 1 reloads the group grid with the user's own groups, 2 reloads it with the
 * default search, and any other value closes the list. Actions 1 and 2 rewrite the activity's
 * shared searchParams and pass them to searchLoader.setupGroupGrid.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import app.base2.SessionState;
import app.util.CallbackTask;
import app.util.CrashReporter;

public final class GroupClickListener implements View.OnClickListener {
    public final int action;
    public final GroupListActivity activity;

    public GroupClickListener(GroupListActivity groupListActivity, int i) {
        action = i;
        activity = groupListActivity;
    }

    @Override
    public final void onClick(View view) {
        GroupListActivity groupListActivity = activity;
        switch (action) {
            case 0:
                try {
                    Intent intent = new Intent(groupListActivity.getApplicationContext(), GroupActivity.class);
                    // no group is handed over, so the group screen starts empty
                    ((HashMap) CallbackTask.getInstance().values).put("GROUP", null);
                    // "GROUP" is set in the shared CallbackTask values before startActivity, so
                    // the entry is already in place when GroupActivity starts.
                    groupListActivity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 1:
                try {
                    // searchParams is shared between clicks, so it is cleared first (as action 2
                    // does) and no gender or name of an earlier search filters the own groups.
                    groupListActivity.searchParams.clear();
                    groupListActivity.searchParams.put("searchType", "user_groups");
                    groupListActivity.searchParams.put("profileId", String.valueOf(SessionState.instance.account.getProfileId()));
                    groupListActivity.searchLoader.setupGroupGrid(groupListActivity, groupListActivity.searchParams);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                    return;
                }
            case 2:
                try {
                    // Clearing drops the searchType and profileId that action 1 left behind, so
                    // the default search is not limited to one user's groups.
                    groupListActivity.searchParams.clear();
                    groupListActivity.searchParams.put("searchType", "default");
                    groupListActivity.searchLoader.setupGroupGrid(groupListActivity, groupListActivity.searchParams);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                    return;
                }
            default:
                // Any action outside 0 to 2, such as 3, just closes the list screen.
                groupListActivity.finish();
                return;
        }
    }
}

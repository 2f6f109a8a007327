/*
 * Maps a menu click to one of five screens, chosen by the action code fixed at construction. Codes
 * 0 and 1 open the user update screen on tab 0 or tab 2. Code 2 opens the VIP page, and code 3
 * asks the ImageLoader singleton to show the shop. Any other value opens search settings. Each
 * branch runs in its own try and sends failures to the global error handler.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;

import app.util.AppGlobals.ErrorHandler;
import app.storage.ImageLoader;

public final class MainMenuClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int action;

    public MainMenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0 -> openProfileTab(this.activity);
            case 1 -> onSettingsClickedStatic(this.activity);
            case 2 -> onSearchMenuItemClickedInternal(this.activity);
            case 3 -> openShop(this.activity);
            default -> openSearchSettings(this.activity);
        }
    }

    private static void openProfileTab(MainActivity activity) {
        try {
            // The intent is built from the application context but started from the activity, so
            // the new screen joins the activity's task without needing FLAG_ACTIVITY_NEW_TASK.
            Intent update_profile_intent = new Intent(activity.getApplicationContext(), UpdateUserActivity.class);
            // UpdateUserActivity reads activeTabIndex in onCreate and selects that tab; 0 is the
            // first tab it adds, the account tab.
            update_profile_intent.putExtra("activeTabIndex", 0);
            activity.startActivity(update_profile_intent);
        } catch (Exception ex) {
            ErrorHandler.instance.handleError(ex, true);
        }
    }

    private static void onSettingsClickedStatic(MainActivity activity) {
        try {
            Intent update_profile_intent = new Intent(activity.getApplicationContext(), UpdateUserActivity.class);
            // Index 2 is the third tab added in UpdateUserActivity's pager.
            update_profile_intent.putExtra("activeTabIndex", 2);
            activity.startActivity(update_profile_intent);
        } catch (Exception ex) {
            ErrorHandler.instance.handleError(ex, true);
        }
    }

    private static void onSearchMenuItemClickedInternal(MainActivity activity) {
        try {
            // No extras are added, so VipActivity gets no extras bundle and leaves profileId and
            // profileName null.
            Intent vipPageIntent = new Intent(activity.getApplicationContext(), VipActivity.class);
            activity.startActivity(vipPageIntent);
        } catch (Exception ex) {
            ErrorHandler.instance.handleError(ex, true);
        }
    }

    private static void openShop(MainActivity activity) {
        try {
            ImageLoader.getInstance().showShop(activity);
        } catch (Exception ex) {
            ErrorHandler.instance.handleError(ex, true);
        }
    }

    private static void openSearchSettings(MainActivity activity) {
        try {
            Intent destination2 = new Intent(activity.getApplicationContext(), SearchSettingsActivity.class);
            destination2.putExtra("searchType", "search");
            activity.startActivity(destination2);
        } catch (Exception ex) {
            ErrorHandler.instance.handleError(ex, true);
        }
    }
}

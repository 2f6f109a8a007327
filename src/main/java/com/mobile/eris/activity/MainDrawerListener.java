/*
 * Keeps the main navigation drawer current. Opening the drawer refreshes the follow and
 * recent-contact sections and may show the stories item. Each slide step scrolls the menu to its
 * top and reapplies the header's top margin. The state-changed and closed callbacks do nothing.
 */
package com.mobile.eris.activity;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base2.PrefsManager;
import app.util.CrashReporter;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;

public final class MainDrawerListener implements DrawerLayout.DrawerListener {

    public final BaseMainActivity activity;

    public final NavigationView navigationView;

    public MainDrawerListener(BaseMainActivity activity, NavigationView navigationView) {
        this.activity = activity;
        this.navigationView = navigationView;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {

        final BaseMainActivity baseMainActivity = this.activity;

        try {
            baseMainActivity.updateFollowLayout();
            baseMainActivity.updateLastContacts();
            // This listener only sets the My Stories item visible and never hides it.
            if (PrefsManager.getInstance().storyStore.isShowStories()) {
                NavigationView view = this.navigationView;
                try {
                    // When no NavigationView was passed in, it is looked up by id on the activity.
                    // If that lookup also finds nothing, the item update is skipped.
                    if (view == null) {
                        view = (NavigationView) baseMainActivity.findViewById(R.id.nav_view);
                    }
                    if (view != null) {
                        view.getMenu().findItem(R.id.nav_my_stories).setVisible(true);
                    }
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
            }
        } catch (final Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    @Override
    public final void onDrawerStateChanged(final int newState) {
    }

    @Override
    public final void onDrawerSlide(final View drawerView,
                                    final float slideOffset) {

        final NavigationView view = this.navigationView;

        try {
            // Expects the navigation view's first child to be a RecyclerView with a
            // LinearLayoutManager. Any exception here, including a failed cast, is swallowed
            // without being reported.
            final RecyclerView recyclerView = (RecyclerView) view.getChildAt(0);
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPosition(0);
            BaseMainActivity.applyHeaderTopMargin(this.activity, view);
        } catch (final Exception ex) {
        }
    }

    @Override
    public final void onDrawerClosed(final View drawerView) {
    }
}

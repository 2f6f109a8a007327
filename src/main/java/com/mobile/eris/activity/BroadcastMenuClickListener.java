/*
 * Maps each broadcast filter menu item to a reload of the broadcast list through the shared
 * PagerController. Four boolean filters are passed, and at most one of them is true. "All" clears
 * every filter, and the girls, guys, my-country and games items set the first, second, third and
 * fourth flag respectively.
 */
package com.mobile.eris.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.broadcast.PagerController;
import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class BroadcastMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    @Override
    public final boolean onMenuItemClick(final MenuItem item) {

        final int id = item.getItemId();
        switch (id) {
            // Unknown item ids do nothing.
            default: {
                break;
            }
            case R.id.broadcast_menu_all: {

                try {
                    // Load failures are reported with CrashReporter and never reach the menu.
                    PagerController.instance.loadList(false, false, false, false);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case R.id.broadcast_menu_girls: {

                try {
                    PagerController.instance.loadList(true, false, false, false);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case R.id.broadcast_menu_guys: {

                try {
                    PagerController.instance.loadList(false, true, false, false);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case R.id.broadcast_menu_mycountry: {

                try {
                    PagerController.instance.loadList(false, false, true, false);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case R.id.broadcast_menu_games: {

                try {
                    PagerController.instance.loadList(false, false, false, true);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
        }
        // Returns false for every item, handled or not, so the click is never reported as
        // consumed.
        return false;
    }
}

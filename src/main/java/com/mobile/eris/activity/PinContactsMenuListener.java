/*
 * Toggles the "AUTOMATICALLY_PIN_CONTACTS" value when the show/hide item of the contacts popup is
 * clicked. It then refreshes that item through BaseMainActivity.updatePinContactsItem. The value
 * is read and written through the ImageLoader held in MainActivity.session.controller.
 */
package com.mobile.eris.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.VersusSession;

import com.mobile.android.eris.R;

public final class PinContactsMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final MainActivity activity;

    public final PopupMenu menu;

    public PinContactsMenuListener(MainActivity activity, PopupMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem item) {

        if (item.getItemId() == R.id.action_contact_menu_showhide) {

            try {
                final CallbackTask task = CallbackTask.getInstance();
                // The CallbackTask payload must be a MainActivity. getClass() only makes a null
                // payload throw NullPointerException, which the catch reports.
                final MainActivity mainActivity = (MainActivity) task.payload;

                mainActivity.getClass();

                final VersusSession session = MainActivity.session;
                final ImageLoader loader = (ImageLoader) session.controller;
                final String cached = loader.getValue("AUTOMATICALLY_PIN_CONTACTS");
                final BaseActivity activity = this.activity;

                // Only the exact string "false" turns pinning on, and any other value turns it
                // off. A key that was never stored, for example, is written as "false" on the
                // first click.
                if ("false".equals(cached)) {
                    final CallbackTask haw = CallbackTask.getInstance();
                    final MainActivity yow = (MainActivity) haw.payload;
                    yow.getClass();

                    final VersusSession offline = MainActivity.session;
                    final ImageLoader controller = (ImageLoader) offline.controller;
                    controller.putValue("AUTOMATICALLY_PIN_CONTACTS", "true");
                    activity.showToast(AppUtils.getString(R.string.contact_menu_show_done));
                } else {

                    final CallbackTask callbackTask = CallbackTask.getInstance();
                    final MainActivity karpuz = (MainActivity) callbackTask.payload;
                    karpuz.getClass();

                    final VersusSession meyve = MainActivity.session;
                    final ImageLoader yemek = (ImageLoader) meyve.controller;
                    final String sebze = "AUTOMATICALLY_PIN_CONTACTS";
                    yemek.putValue(sebze, "false");

                     activity.showToast(AppUtils.getString(R.string.contact_menu_hide_done));
                }
                PopupMenu menu = this.menu;
                activity.getClass();
                // Runs after the write in either branch.
                BaseMainActivity.updatePinContactsItem(menu, item);
            } catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
        // Returns false even for the handled item.
        return false;
    }
}

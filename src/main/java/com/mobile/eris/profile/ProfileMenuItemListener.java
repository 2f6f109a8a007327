/*
 * Handles clicks on the profile popup built by ProfileActions.createProfileMenu. Block, unblock,
 * follow and unfollow go through the shared ProfileActions with a MenuVisibilityUpdater that
 * points back at this listener, so the four stored menu items flip only after the server confirms.
 * Other items open activities, dialogs or helpers directly for the stored profile. The
 * add/remove-member item changes the chat's match entry and relabels itself through the
 * ChatActivity. Every path returns false.
 */
package com.mobile.eris.profile;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.broadcast.DismissListener;
import app.util.AppUtils;
import app.util.DataCacheManager;
import app.util.AppGlobals.ErrorLogger;
import app.story.TaskCallback;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.activity.WallpaperActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatRecord;

public final class ProfileMenuItemListener implements PopupMenu.OnMenuItemClickListener {
  /**
   * MenuVisibilityUpdater reads the four block/follow items through these fields after a request
   * completes.
   */
  public final MenuItem blockItem;
  public final ChatActivity activity;
  public final MenuItem followItem;
  public final ProfileActions helper;
  public final Booking profile;
  public final PopupMenu popupMenu;
  public final MenuItem unblockItem;
  public final MenuItem unfollowItem;

  public ProfileMenuItemListener(
      ProfileActions callback,
      ChatActivity activity,
      Booking profile,
      MenuItem blockItem,
      MenuItem unblockItem,
      MenuItem followItem,
      MenuItem unfollowItem,
      PopupMenu popupMenu) {
    this.helper = callback;
    this.activity = activity;
    this.profile = profile;
    this.blockItem = blockItem;
    this.unblockItem = unblockItem;
    this.followItem = followItem;
    this.unfollowItem = unfollowItem;
    this.popupMenu = popupMenu;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item) {
    int itemId = item.getItemId();
    ChatActivity activity = this.activity;
    ProfileActions activityBaseCallback = this.helper;
    Booking profile = this.profile;

    switch (itemId) {
      case R.id.action_block:
        // Mode 0 makes the updater mark the profile blocked, unfollowed and unmuted once the block
        // succeeds.
        activityBaseCallback.setBlocked(
            profile.getBookingId(), true, new MenuVisibilityUpdater(this, 0));

        return false;
      case R.id.action_broadcast_groups:
        Intent groupIntent = new Intent(activity, GroupListActivity.class);
        groupIntent.putExtra("PROFILE_ID", profile.getBookingId());
        groupIntent.putExtra("MEMBER_GROUPS", "true");
        activity.startActivity(groupIntent);
        return false;
      case R.id.action_broadcast_top_diamonds:
        Intent intent = new Intent(activity, TopListActivity.class);
        intent.putExtra("PROFILE_ID", profile.getBookingId());
        intent.putExtra("TOPLIST_TYPE", "TDI");
        activity.startActivity(intent);
        return false;
      case R.id.action_clear_chat:
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);

        builder
            .setPositiveButton(
                AppUtils.getString(R.string.general_yes),
                new ProfileOptionsClickListener(activity, 1))
            .setNegativeButton(AppUtils.getString(R.string.general_no), new DismissListener(18));

        if (!activity.isFinishing()) {
          builder
              .setTitle(AppUtils.getString(R.string.clear_chat_history_title))
              .setMessage(AppUtils.getString(R.string.clear_chat_history_body))
              .create()
              .show();
        }

        break;
      case R.id.action_contact_menu_addremove_member:
        PopupMenu popup = this.popupMenu;

        try {
          // When updateAddRemoveMemberItem returns true, the profile is removed from the match
          // cache with a TaskCallback for this popup item, and the scan below is skipped. The
          // success toast appears only if removeMatch returns true.
          boolean itemUpdated = activity.updateAddRemoveMemberItem(popup, item);

          if (itemUpdated) {
            boolean isRemoved =
                DataCacheManager.getInstance()
                    .removeMatch(
                        activity.profile.getBookingId(),
                        true,
                        new TaskCallback(activity, 6, popup, item));
            if (isRemoved) activity.showToast(AppUtils.getString(R.string.general_successful));
            break;
          }

          BaseItemAdapter defaultAdapter = activity.presenter.adapter;
          int i = 0;
          ChatRecord mostRecent = null;

          // Walk the chat from the newest entry; count own messages, remember the others' oldest one
          if (defaultAdapter != null && defaultAdapter.getCount() > 0) {
            // Example with records at indices 0..3 from other, self, other, self: j=3 counts 1,
            // j=2 picks index 2, j=1 counts 2, j=0 picks index 0. That leaves i=2 and mostRecent
            // at index 0. A null sender id counts as one of the user's own messages.
            for (int j = activity.presenter.adapter.getCount() - 1; j >= 0; j--) {
              Object record = activity.presenter.adapter.getItem(j);
              if (record instanceof ChatRecord) {
                ChatRecord chatRecord = (ChatRecord) record;

                if (chatRecord.getSenderId() == null
                    || chatRecord
                        .getSenderId()
                        .equals(SessionState.DEFAULT.account.getBookingId())) {
                  i++;
                } else {
                  mostRecent = (ChatRecord) record;
                }
              }
            }
          }

          if (mostRecent != null) {
            // The own-message count is stored on the chosen record, which is then queued into the
            // cache before the item is relabelled. With no message from the other side, the user
            // gets the cannot-contact toast instead.
            mostRecent.setTotalCount(Long.parseLong(String.valueOf(i)));

            DataCacheManager.getInstance().enqueue(mostRecent, true);
            activity.updateAddRemoveMemberItem(popup, item);

            activity.showToast(AppUtils.getString(R.string.general_successful));

          } else {
            activity.showToast(AppUtils.getString(R.string.info_msg_cannotcontact));
          }
        } catch (Exception exception) {
          ErrorLogger.instance.reportSafely(exception, true);
        }

        break;
      case R.id.action_follow:
        activityBaseCallback.follow(profile, new MenuVisibilityUpdater(this, 2));
        return false;
      case R.id.action_report_abuse:
        // Opens the abuse type picker for this profile with type "CH".
        new ProfileReporter(activity, profile.getBookingId(), null).showAbuseTypePicker("CH", null);
        return false;
      case R.id.action_screen_disable:
        ProfileActions.confirmScreenshotChange(activityBaseCallback, false);
        return false;
      case R.id.action_screen_enable:
        ProfileActions.confirmScreenshotChange(activityBaseCallback, true);
        return false;
      case R.id.action_send_gift:
        new SendGiftDialog(activity, profile.getBookingId()).showDialog();
        return false;
      case R.id.action_show_interest:
        ProfileMenu.getInstance().showInterest(profile.getBookingId());
        return false;
      case R.id.action_show_on_map:
        // With no profile, the case breaks and the method still returns false.
        if (profile != null) {
          activityBaseCallback.showOnMap(profile);
          return false;
        }

        break;
      case R.id.action_unblock:
        activityBaseCallback.setBlocked(
            profile.getBookingId(), false, new MenuVisibilityUpdater(this, 1));

        return false;
      case R.id.action_unfollow:
        // Mode 3 falls into the updater's default branch, which clears following.
        activityBaseCallback.unfollow(profile, new MenuVisibilityUpdater(this, 3));
        return false;
      case R.id.action_wallpaper:
        Intent intent2 = new Intent(activity, WallpaperActivity.class);
        // The wallpaper result returns to the activity under request code 13.
        activity.startActivityForResult(intent2, 13);
        return false;
    }

    return false;
  }
}

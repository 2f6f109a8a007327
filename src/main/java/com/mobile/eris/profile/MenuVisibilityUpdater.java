/*
 * Reacts to a successful block, unblock, follow or unfollow request by updating the cached
 * relationship flags on the listener's profile and re-showing the matching pair of popup menu
 * items. ProfileMenuItemListener creates one instance per click with a mode number, and
 * ProfileActions stores it as its callback. ProfileActions calls onComplete only after the server
 * reports success. Every branch reads the helper, profile and menu items from the listener, so the
 * listener must still be reachable when the response arrives.
 */
package com.mobile.eris.profile;

import android.view.MenuItem;

import app.chat.request.ActionCallback;
import app.util.AppGlobals.ErrorLogger;

import com.mobile.eris.model.Body;
import com.mobile.eris.model.Booking;

public final class MenuVisibilityUpdater implements ActionCallback {
  /**
   * Selects the branch in onComplete: 0 after block, 1 after unblock, 2 after follow. Any other
   * value, including the 3 the listener passes, is treated as unfollow.
   */
  public final int _switching_field;
  public final ProfileMenuItemListener menuListener;

  public MenuVisibilityUpdater(ProfileMenuItemListener listener, int i) {
    this._switching_field = i;
    this.menuListener = listener;
  }

  @Override
  public final void onComplete() {
    switch (this._switching_field) {
      case 0:
        {
          ProfileMenuItemListener listener = menuListener;
          ProfileActions actions = listener.helper;
          Booking booking = listener.profile;

          try {
            // Nothing changes when the profile has no schedule Body, because the flag setters and
            // both visibility helpers work on it.
            if (booking.getSchedule() != null) {
              // Blocking also clears following and muted locally, so both the block pair and the
              // follow pair are refreshed below.
              booking.getSchedule().setBlocked(true);
              booking.getSchedule().setFollowing(false);
              booking.getSchedule().setMuted(false);
              MenuItem blockItem = listener.blockItem;
              MenuItem unblockItem = listener.unblockItem;
              Body body = booking.getSchedule();
              actions.getClass();
              ProfileActions.updateBlockVisibility(blockItem, unblockItem, body);
              MenuItem followItem = listener.followItem;
              MenuItem unfollowItem = listener.unfollowItem;
              Body schedule = booking.getSchedule();
              actions.getClass();
              ProfileActions.updateFollowVisibility(followItem, unfollowItem, schedule);
            }
          } catch (Exception exception) {
            // Any exception from the flag updates or menu calls is reported and swallowed, so the
            // menu keeps whatever state it had reached.
            ErrorLogger.instance.reportSafely(exception, true);
          }

          break;
        }
      case 1:
        {
          ProfileMenuItemListener listener = menuListener;
          Booking booking = listener.profile;

          try {
            if (booking.getSchedule() != null) {
              // Unblocking touches only the blocked flag, so only the Block/Unblock pair is
              // refreshed and following stays as it was.
              booking.getSchedule().setBlocked(false);
              ProfileActions actions = listener.helper;
              MenuItem blockItem = listener.blockItem;
              MenuItem unblockItem = listener.unblockItem;
              Body body = booking.getSchedule();
              actions.getClass();
              ProfileActions.updateBlockVisibility(blockItem, unblockItem, body);
            }
          } catch (Exception exception) {
            ErrorLogger.instance.reportSafely(exception, true);
          }

          break;
        }
      case 2:
        {
          ProfileMenuItemListener listener = menuListener;
          ProfileActions actions = listener.helper;
          Booking booking = listener.profile;

          try {
            if (booking.getSchedule() != null) {
              // Following clears blocked and refreshes both pairs. For example, a blocked profile
              // that is then followed ends with Block shown, Unblock hidden, Follow hidden and
              // Unfollow shown.
              booking.getSchedule().setFollowing(true);
              booking.getSchedule().setBlocked(false);
              MenuItem blockItem = listener.blockItem;
              MenuItem unblockItem = listener.unblockItem;
              Body body = booking.getSchedule();
              actions.getClass();
              ProfileActions.updateBlockVisibility(blockItem, unblockItem, body);
              MenuItem followItem = listener.followItem;
              MenuItem unfollowItem = listener.unfollowItem;
              Body schedule = booking.getSchedule();
              actions.getClass();
              ProfileActions.updateFollowVisibility(followItem, unfollowItem, schedule);
            }
          } catch (Exception exception) {
            ErrorLogger.instance.reportSafely(exception, true);
          }

          break;
        }
      default:
        {
          ProfileMenuItemListener listener = menuListener;
          Booking booking = listener.profile;

          try {
            if (booking.getSchedule() != null) {
              // Unfollow only clears following and refreshes the Follow/Unfollow pair.
              booking.getSchedule().setFollowing(false);
              ProfileActions actions = listener.helper;
              MenuItem followItem = listener.followItem;
              MenuItem unfollowItem = listener.unfollowItem;
              Body body = booking.getSchedule();
              actions.getClass();
              ProfileActions.updateFollowVisibility(followItem, unfollowItem, body);
            }
          } catch (Exception exception) {
            ErrorLogger.instance.reportSafely(exception, true);
          }
        }
    }
  }
}

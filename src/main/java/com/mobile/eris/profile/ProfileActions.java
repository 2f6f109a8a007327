/*
 * Runs the actions behind the profile popup menu: block, stream block, follow, unfollow, show on
 * map and moderation confirmation, and it also builds that menu. Each request method stores the
 * caller's ActionCallback in the shared callback field, then queues a numbered request through
 * MainActivity.requestHub.imageLoader with this object as the handler. onPreExecute turns the
 * request number and its arguments into a server URL, and onPostExecute handles the response,
 * calling the stored callback only on success. One static instance holds a single callback and a
 * single pair of coordinates, so each new request replaces the values an earlier pending one
 * stored. The static visibility helpers are reused by MenuVisibilityUpdater once a request
 * completes.
 */
package com.mobile.eris.profile;

import app.broadcast.DismissListener;
import app.base2.ActivityStack;
import app.base2.SessionState;
import app.chat.request.ActionCallback;
import app.chat.request.ResponseHandler;
import app.util.AppGlobals.AppSession;
import app.util.AppUtils;
import app.util.DataCacheManager;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.ViewUtils;
import app.dialogs.DialogManager;
import app.storage.ImageLoader;

import android.app.Activity;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.AbuseTypeCallback;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Body;
import com.mobile.eris.model.ServerResponse;

public final class ProfileActions implements ResponseHandler {
  /**
   * Shared instance. Static initialisation leaves callback null, so onPostExecute skips the
   * callback until some request sets one.
   */
  public static final ProfileActions instance;

  static {
    ProfileActions actions = new ProfileActions();
    actions.callback = null;
    instance = actions;
  }

  /**
   * Callback of the most recently started request. onPostExecute calls it on success for codes 34,
   * 36, 16, 97 and 107, and it is not cleared after use.
   */
  public ActionCallback callback;
  /**
   * Coordinates captured by showOnMap and read back when request 58 succeeds.
   */
  public Double latitude;
  public Double longitude;

  /**
   * Asks for confirmation before changing the screenshot setting. The message is the
   * allow-screenshots or secured string followed by a question mark, and ScreenCaptureUpdater
   * receives the chosen flag for the confirm action.
   */
  public static void confirmScreenshotChange(
      ProfileActions actions, boolean allowed) {
    actions.getClass();
    String message =
        new StringBuilder()
            .append(
                AppUtils.getString(
                    allowed
                        ? R.string.story_definition_share_allowscreenshots
                        : R.string.broadcast_settings_secured))
            .append("?")
            .toString();

    DialogManager dialogs = DialogManager.instance;
    DialogManager.showConfirmDialog(
        null, message, new ScreenCaptureUpdater(allowed));
  }

  /**
   * Shows exactly one of Block or Unblock, based on body.isBlocked(): blocked shows Unblock,
   * otherwise Block is shown. If any argument is null nothing changes, so a profile without
   * schedule data keeps the menu's inflated visibility.
   */
  public static void updateBlockVisibility(
      MenuItem blockItem, MenuItem unblockItem, Body body) {
    if (blockItem == null || unblockItem == null || body == null) {
      return;
    }

    if (body.isBlocked()) {
      unblockItem.setVisible(true);
      blockItem.setVisible(false);
    } else {
      blockItem.setVisible(true);
      unblockItem.setVisible(false);
    }
  }

  /**
   * Same pattern for following: following shows Unfollow and hides Follow. A null item or body
   * leaves both items untouched.
   */
  public static void updateFollowVisibility(
      MenuItem followItem, MenuItem unfollowItem, Body body) {
    if (followItem == null || unfollowItem == null || body == null) {
      return;
    }

    if (body.isFollowing()) {
      followItem.setVisible(false);
      unfollowItem.setVisible(true);
    } else {
      followItem.setVisible(true);
      unfollowItem.setVisible(false);
    }
  }

  /**
   * Queues request 16 with the three values as strings, which onPreExecute reads back as
   * args[0..2]. For example, fromId 5, profileId 9 and block true give the query
   * fromProfileId=5&profileId=9&block=true.
   */
  public final void sendBlockRequest(
      Long fromId, Long profileId, boolean block, ActionCallback actionCallback) {
    try {
      this.callback = actionCallback;
      MainActivity mainActivity = (MainActivity) AppSession.getInstance().mainActivity;
      ((ImageLoader) MainActivity.requestHub.imageLoader).execute(
          this,
          16,
          false,
          String.valueOf(fromId),
          String.valueOf(profileId),
          String.valueOf(block));

      // This runs in the same call as execute, not in onPostExecute, so the match-cache removal
      // does not depend on the server's answer.
      if (block) DataCacheManager.getInstance().removeMatch(profileId, false, null);
    } catch (Throwable throwable) {
      ErrorLogger.instance.reportSafely(throwable, true);
    }
  }

  /** Blocks the profile from a live stream (request 97) for seconds ("-1": until the stream ends). */
  public final void requestBlock(Long fromId, Long profileId, String streamId, String seconds, ActionCallback actionCallback) {
    // There is no try/catch here, unlike sendBlockRequest, so an exception while queuing reaches
    // the caller. The block flag is always sent as true.
    this.callback = actionCallback;
    ((ImageLoader) MainActivity.requestHub.imageLoader).execute(this, 97, false, String.valueOf(fromId), String.valueOf(profileId), "true", streamId, seconds);
  }

  public final void setBlocked(
      Long profileId, boolean block, ActionCallback actionCallback) {
    // Uses the signed-in account's booking id as fromProfileId.
    sendBlockRequest(SessionState.DEFAULT.account.getBookingId(), profileId, block, actionCallback);
  }

  /**
   * Builds the popup for a profile on a chat screen. It inflates profile_top_menu, sets item
   * visibility from the activity and the profile, sets icons, and wires a ProfileMenuItemListener
   * that holds the four block/follow items so later responses can flip them.
   */
  public final PopupMenu createProfileMenu(
      ChatActivity activity, View anchorView, Booking booking) {
    PopupMenu popupMenu = ViewUtils.createPopupMenu(activity, anchorView);
    popupMenu.inflate(R.menu.profile_top_menu);
    // Group dividers are only available from API 28, so older devices skip this call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      popupMenu.getMenu().setGroupDividerEnabled(true);
    }

    MenuItem unblockItem = popupMenu.getMenu().findItem(R.id.action_unblock);
    MenuItem blockItem = popupMenu.getMenu().findItem(R.id.action_block);
    MenuItem followItem = popupMenu.getMenu().findItem(R.id.action_follow);
    MenuItem unfollowItem = popupMenu.getMenu().findItem(R.id.action_unfollow);
    MenuItem wallpaperItem = popupMenu.getMenu().findItem(R.id.action_wallpaper);
    MenuItem clearChatItem = popupMenu.getMenu().findItem(R.id.action_clear_chat);
    MenuItem addRemoveMemberItem =
        popupMenu.getMenu().findItem(R.id.action_contact_menu_addremove_member);
    // Compares class names, so only an activity whose runtime class is exactly ChatActivity, not a
    // subclass, shows the wallpaper, clear-chat and add/remove-member items.
    if (activity.getClass().getName().equals(ChatActivity.class.getName())) {
      wallpaperItem.setVisible(true);
      clearChatItem.setVisible(true);
      addRemoveMemberItem.setVisible(true);
      activity.updateAddRemoveMemberItem(popupMenu, addRemoveMemberItem);
    }

    // The initial block and follow states come from the profile's schedule Body. If it is null,
    // the items keep their inflated visibility.
    updateBlockVisibility(blockItem, unblockItem, booking.getSchedule());
    updateFollowVisibility(followItem, unfollowItem, booking.getSchedule());

    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(), R.id.action_send_gift, R.drawable.icon_gift, 8, R.color.monsoon);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(), R.id.action_block, R.drawable.icon_block, 7, -1);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(), R.id.action_unblock, R.drawable.icon_unblock, 7, R.color.monsoon);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(), R.id.action_report_abuse, R.drawable.icon_warning, 8, -1);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(), R.id.action_follow, R.drawable.icon_follow, 8, R.color.monsoon);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(),
        R.id.action_unfollow,
        R.drawable.icon_unfollow,
        8,
        R.color.monsoon);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(),
        R.id.action_clear_chat,
        R.drawable.icon_edit_tools_remove,
        6,
        R.color.monsoon);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(),
        R.id.action_broadcast_top_diamonds,
        R.drawable.icon_diamond_blue,
        8,
        -1);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(),
        R.id.action_wallpaper,
        R.drawable.icon_add_photo2,
        8,
        R.color.monsoon);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(),
        R.id.action_broadcast_groups,
        R.drawable.icon_groups,
        8,
        R.color.monsoon);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(),
        R.id.action_show_on_map,
        R.drawable.icon_geo_location,
        8,
        R.color.monsoon);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(),
        R.id.action_screen_enable,
        R.drawable.icon_screenshots_enabled,
        8,
        R.color.monsoon);
    ViewUtils.setMenuItemIcon(
        popupMenu.getMenu(),
        R.id.action_screen_disable,
        R.drawable.icon_screenshots_disabled,
        8,
        R.color.monsoon);

    ProfileMenuItemListener listener =
        new ProfileMenuItemListener(
            this,
            activity,
            booking,
            blockItem,
            unblockItem,
            followItem,
            unfollowItem,
            popupMenu);
    popupMenu.setOnMenuItemClickListener(listener);
    // Clicks on the anchor go to ProfileViewClickListener2 with this popup, and the popup is also
    // returned to the caller.
    anchorView.setOnClickListener(new ProfileViewClickListener2(popupMenu, 2));
    return popupMenu;
  }

  /**
   * Queues request 34 with the Booking itself as the argument. onPreExecute reads its booking id,
   * while onPostExecute takes the followed profile from the response payload.
   */
  public final void follow(Booking booking, ActionCallback actionCallback) {
    try {
      this.callback = actionCallback;
      MainActivity mainActivity = (MainActivity) AppSession.getInstance().mainActivity;
      ((ImageLoader) MainActivity.requestHub.imageLoader).execute(
          this, 34, false, booking);
    } catch (Throwable th) {
      ErrorLogger.instance.reportSafely(th, true);
    }
  }

  /**
   * Shows a yes/no dialog on the top activity before a moderation action. Type "W" builds "Warn
   * <name>?"; "S" and every other type use text from AppUtils.decodeString, then a space, the name
   * and a question mark.
   */
  public final void confirmModeration(
      Booking booking, String moderationType, ActionCallback actionCallback) {
    this.callback = actionCallback;
    Activity activity = ActivityStack.getTopActivity();

    String message;
    if ("W".equals(moderationType)) {
      message = new StringBuilder().append("Warn ").append(booking.getName()).append("?").toString();
    } else if ("S".equals(moderationType)) {
      message =
          new StringBuilder()
              .append(
                  AppUtils.decodeString(
                      "S78ba0FfrQeFHqkvNOz3DvcBsOlSbD4LB486kp0OcLcdqXDYL02FTw=="))
              .append(" ")
              .append(booking.getName())
              .append("?")
              .toString();
    } else {
      message =
          new StringBuilder()
              .append(
                  AppUtils.decodeString(
                      "S78ba0FfrQeFHqkvNOz3DpTo1uSWTfIigaZo5CEcU2R1z3rhDZwV/AU1MCYpJ1sf"))
              .append(" ")
              .append(booking.getName())
              .append("?")
              .toString();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);

    // The Yes button hands the type, callback and booking to AbuseTypeCallback. The callback field
    // was already replaced before the dialog opened.
    builder.setPositiveButton(
            AppUtils.getString(R.string.general_yes),
            new AbuseTypeCallback(this, moderationType, actionCallback, booking, 1))
        .setNegativeButton(AppUtils.getString(R.string.general_no), new DismissListener(19));

    // The dialog is shown only while the top activity is not finishing. Otherwise nothing appears,
    // but callback has still been replaced.
    if (!activity.isFinishing()) {
      builder
          .setTitle(AppUtils.getString(R.string.general_confirmation))
          .setMessage(message)
          .create()
          .show();
    }
  }

  /**
   * showOnMap does not touch callback. onPostExecute opens the map with these stored fields, not
   * with anything from the response, so a later showOnMap before the answer changes the place
   * shown.
   */
  public final void showOnMap(Booking booking) {
    try {
      this.latitude = booking.getDiscount();
      this.longitude = booking.getFinalPrice();

      MainActivity mainActivity = (MainActivity) AppSession.getInstance().mainActivity;
      ((ImageLoader) MainActivity.requestHub.imageLoader).execute(
          this, 58, true, String.valueOf(booking.getBookingId()));
    } catch (Throwable th) {
      ErrorLogger.instance.reportSafely(th, true);
    }
  }

  /**
   * Mirrors follow, using request 36.
   */
  public final void unfollow(Booking booking, ActionCallback actionCallback) {
    try {
      this.callback = actionCallback;

      MainActivity mainActivity = (MainActivity) AppSession.getInstance().mainActivity;
      ((ImageLoader) MainActivity.requestHub.imageLoader).execute(
          this, 36, false, booking);
    } catch (Throwable th) {
      ErrorLogger.instance.reportSafely(th, true);
    }
  }

  @Override
  public final void onPostExecute(
      MainActivity activity, int requestCode, ServerResponse serverResponse) {
    // Request 58: on success, opens the map at the coordinates saved by showOnMap.
    if (requestCode == 58) {

      if (serverResponse != null && serverResponse.isSuccessful()) {
        app.util.CallbackTask session = AppSession.getInstance();
        Double lat = this.latitude;
        Double lng = this.longitude;

        session.getClass();
        AppSession.openLocationMap(lat, lng);
      }
    } else {
      if (requestCode == 34) {

        if (serverResponse != null && serverResponse.isSuccessful()) {
          // The first payload element must be a Booking; any other type throws ClassCastException.
          Booking booking = (Booking) serverResponse.getPayload()[0];
          activity.getClass();
          Object dispatcher = MainActivity.requestHub.dispatcher;

          Long bookingId = booking.getBookingId();
          dispatcher.getClass();

          // A status with code 46 is sent for the followed booking id only when the account has no
          // active session.
          if (!SessionState.DEFAULT.account.isActiveSession()) {
            ((MainActivity) AppSession.getInstance().mainActivity)
                .getNotificationHelper()
                .sendStatus(bookingId, "", 46);
          }

          ActionCallback callback = this.callback;
          // The callback runs before the count update. updateCounts gets true here for follow and
          // false below for unfollow.
          if (callback != null) callback.onComplete();
          ViewUtils.updateCounts(1, true, booking);
        }

      } else {
        if (requestCode == 36) {

          if (serverResponse != null && serverResponse.isSuccessful()) {
            Booking booking = (Booking) serverResponse.getPayload()[0];
            ActionCallback callback = this.callback;
            if (callback != null) callback.onComplete();
            ViewUtils.updateCounts(1, false, booking);
          }

        } else if (requestCode == 16 || requestCode == 97 || requestCode == 107) {

          // Block, stream block and request 107 only notify the callback on success. A failed or
          // null response does nothing.
          if (serverResponse != null && serverResponse.isSuccessful()) {
            ActionCallback callback = this.callback;
            if (callback != null) callback.onComplete();
          }
        }
      }
    }
  }

  @Override
  public final String onPreExecute(MainActivity mainActivity, int requestCode, Object... args) {
    if (requestCode == 16) {
      StringBuilder builder = new StringBuilder();
      androidx.datastore.preferences.protobuf.a_2.x(
          R.string.server_profile_block, new Object[0], builder, "?fromProfileId=");
      return builder
          .append(args[0])
          .append("&profileId=")
          .append(args[1])
          .append("&block=")
          .append(args[2])
          .toString();
    }

    if (requestCode == 97) {
      StringBuilder builder = new StringBuilder();
      androidx.datastore.preferences.protobuf.a_2.x(
          R.string.server_profile_blockfromstream, new Object[0], builder, "?fromProfileId=");
      // Request 97 uses args[0..4]. For example, requestBlock(5, 9, "s1", "-1") gives
      // fromProfileId=5&profileId=9&block=true&id=s1&seconds=-1.
      return builder
          .append(args[0])
          .append("&profileId=")
          .append(args[1])
          .append("&block=")
          .append(args[2])
          .append("&id=")
          .append(args[3])
          .append("&seconds=")
          .append(args[4])
          .toString();
    }

    if (requestCode == 34) {
      StringBuilder builder = new StringBuilder();
      androidx.datastore.preferences.protobuf.a_2.x(
          R.string.server_profile_follow, new Object[0], builder, "?profileId=");
      return builder
          .append(((Booking) args[0]).getBookingId())
          .toString();
    }

    if (requestCode == 36) {
      StringBuilder builder = new StringBuilder();
      androidx.datastore.preferences.protobuf.a_2.x(
          R.string.server_profile_unfollow, new Object[0], builder, "?profileId=");
      return builder
          .append(((Booking) args[0]).getBookingId())
          .toString();
    }

    if (requestCode == 58) {
      StringBuilder builder = new StringBuilder();
      androidx.datastore.preferences.protobuf.a_2.x(
          R.string.server_profile_show_onmap, new Object[0], builder, "?profileId=");
      return builder
          .append(args[0])
          .toString();
    }

    // Request 107 expects a profile id as args[0] and a type as args[1].
    if (requestCode == 107) {
      StringBuilder builder = new StringBuilder();
      androidx.datastore.preferences.protobuf.a_2.x(
          R.string.server_profile_acaction, new Object[0], builder, "?profileId=");
      return builder
          .append(args[0])
          .append("&type=")
          .append(args[1])
          .toString();
    }

    return null;
  }
}

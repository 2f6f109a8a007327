/*
 * Shows a dialog where the user picks a gift image from the session's gift list, types an optional
 * note and sends it to one profile. showDialog builds the view through buildLayout and wires the
 * send and cancel buttons. As a ResponseHandler, onPreExecute builds the send request from the
 * chosen photo and the note field, and onPostExecute reacts to a successful reply. Both handlers
 * read the photo and messageField fields, so buildLayout must have run and a photo must be chosen
 * before the request is made.
 */
package com.mobile.eris.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import app.base2.SessionState;
import app.broadcast.DismissListener;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.telbelor.edit.DialogActionListener;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.AppHelper;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Photo;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.socket.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public final class SendGiftDialog implements ResponseHandler {
   public final BaseActivity activity;

   /**
    * The gift the user has picked; it stays null until a choice is made, and while it is null
    * onPreExecute returns no request.
    */
   public Photo photo = null;
   /**
    * Created anew on every buildLayout call; onPreExecute reads its text, so it must exist before
    * a request is built.
    */
   public EditText messageField = null;
   public final Long profileId;

   public SendGiftDialog(BaseActivity activity, Long profileId) {
      super();
      this.activity = activity;
      this.profileId = profileId;
   }

   public final LinearLayout buildLayout() {
      Point point;
      LinearLayout info7;
      LinearLayout info2;
      int i = -2;
      int itemsCount = 0;
      int nItemsInRow = 3;
      MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
      Context context = this.activity;

      // Create scroll panel
      LinearLayout info = new LinearLayout(context);
      info.setOrientation(LinearLayout.VERTICAL);
      ScrollView scroll = new ScrollView(context);
      // The panel is three quarters of the screen height and the screen width minus 80dp; for
      // example, a 1080x1920 screen gives a height of 1440 px.
      int h = (point = app.util.AppUtils.getScreenSize(context)).y * 3 / 4;
      int y = (point = app.util.AppUtils.getScreenSize(context)).x - app.util.AppUtils.dpToPx(context.getApplicationContext(), 80);
      // The scroll area gets the panel height minus 160dp, which leaves room below it for the 50dp
      // message field.
      int z = h - app.util.AppUtils.dpToPx(context, 160);
      info2 = new LinearLayout(context);
      info7 = new LinearLayout(context);
      info2.setOrientation(LinearLayout.VERTICAL);
      info7.setOrientation(LinearLayout.HORIZONTAL);
      info.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(y, h));
      info7.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT));
      info2.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT));
      scroll.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, z));

      // Load photos
      ArrayList<View> photos = new ArrayList();
      // The listener receives the same list that every gift view is added to below, along with
      // this dialog.
      ProfileViewClickListener listener = new ProfileViewClickListener(this, photos, 1);
      SessionState state = SessionState.DEFAULT;
      // With no gift list in the settings, the dialog shows only an empty scroll area and the
      // message field.
      if (state.settings.getGifts() != null) {
         List<Photo> photoList = state.settings.getGifts();
         Iterator iterator = photoList.iterator();
         while (iterator.hasNext()) {
            Photo p = (Photo) iterator.next();
            GifImageView gifImageView = new GifImageView(context);
            // Names containing ".gif" are loaded as animated GIFs and all others as bitmaps; both
            // kinds go into a GifImageView.
            if (p.getImageName().contains(".gif")) {
               mainActivity.getClass();
               ((ImageLoader) MainActivity.appState.imageLoader).loadGif(
                  AppHelper.getImageBaseUrl() + "/" + p.getImagePath(), gifImageView);
            } else {
               mainActivity.getClass();
               ((ImageLoader) MainActivity.appState.imageLoader).loadImage(
                  AppHelper.getImageBaseUrl() + "/" + p.getImagePath(), gifImageView, "loadAsBitmap");
            }
            // The view id is the gift's numeric id, narrowed to an int.
            gifImageView.setId(p.getId().intValue());
            gifImageView.setPadding(2, 2, 2, 2);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(app.util.AppUtils.dpToPx(context, 60), app.util.AppUtils.dpToPx(context, 120));
            layout.setMargins(10, 10, 10, 10);
            layout.weight = 1;
            layout.gravity = Gravity.CENTER;
            gifImageView.setLayoutParams(layout);
            photos.add(gifImageView);
            gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            gifImageView.setOnClickListener(listener);
            info7.addView(gifImageView);
            itemsCount = itemsCount + 1;
            // A row is closed after every third gift and a fresh horizontal row is started; for
            // example, 7 gifts give rows of 3, 3 and 1.
            if (itemsCount % nItemsInRow == 0) {
               info2.addView(info7);
               info7 = new LinearLayout(context);
               info7.setOrientation(LinearLayout.HORIZONTAL);
               info7.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, i));
            }
         }
         // Adds the last, partly filled row; when the count is an exact multiple of three, this
         // row is empty.
         info2.addView(info7);
      }

      // Add created layer
      scroll.addView(info2);
      info.addView(scroll);

      // Create message view
      this.messageField = new EditText(context);
      this.messageField.setId(AppHelper.generateViewId());
      this.messageField.setHint(app.util.AppUtils.getString(R.string.text_type_message));
      this.messageField.setPadding(app.util.AppUtils.dpToPx(context, 16), 0, 0, 0);
      android.widget.RelativeLayout.LayoutParams layout = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
         app.util.AppUtils.dpToPx(context, 50));
      this.messageField.setLayoutParams(layout);
      info.addView(this.messageField);

      return info;
   }

   public final void showDialog() {
      Activity host = this.activity;

      try {
         MainActivity app = (MainActivity) CallbackTask.getInstance().payload;
         AlertDialog.Builder ab = new AlertDialog.Builder(host, R.style.RoundedDialog);
         Map bindings = new HashMap();
         ab.setView(this.buildLayout());
         DialogActionListener okListener = new DialogActionListener(this, 7, app, this);
         ab.setPositiveButton(AppUtils.getString(R.string.profile_menu_send_gift), okListener);
         DismissListener cancelListener = new DismissListener(17);
         ab.setNegativeButton(AppUtils.getString(R.string.general_cancel), cancelListener);
         Dialog alert = ab.create();
         // The dialog is shown only while the host activity is not finishing.
         if (!host.isFinishing()) {
            alert.show();
         }
      } catch (Throwable e) {
         // Any failure while building or showing the dialog is reported and not rethrown, so the
         // caller continues.
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   @Override
   public final void onPostExecute(MainActivity context, int tag, ServerResponse response) {
      // Only a successful reply to request tag 15, the same tag onPreExecute builds for, is
      // handled.
      if (tag == 15 && response != null && response.isSuccess()) {
         context.getClass();
         MainActivity.appState.dispatcher.getClass();
         // The status over the web socket goes out only when the account is not incognito.
         if (!SessionState.DEFAULT.account.isIncognito()) {
            WebSocket socket = ((MainActivity) CallbackTask.getInstance().payload).getWebSocket();
            socket.sendStatus(this.profileId, "", Integer.valueOf(44));
         }
         // When the host is a profile screen, its gift display is refreshed with the sent image
         // name, which requires photo to still be set.
         if (this.activity instanceof ProfileActivity) {
            ((ProfileActivity) this.activity).profile.showGifts(this.photo.getImageName());
         }

      }
   }

   @Override
   public final String onPreExecute(MainActivity context, int tag, Object ... args) {
      // A request is built only for tag 15 and only when a gift is chosen; otherwise null is
      // returned.
      if (tag == 15 && this.photo != null) {
         StringBuilder url = new StringBuilder();
         androidx.datastore.preferences.protobuf.a_2.x(R.string.server_msg_sendgift, new Object[0], url,
            "?accountId=");
         SessionState sd = SessionState.DEFAULT;
         url.append(sd.account.getAccountId());
         url.append("&profileId=");
         url.append(this.profileId);
         url.append("&note=");
         // Each '&' in the note becomes '^', so the note cannot end its own query parameter and
         // add new ones.
         url.append(this.messageField.getText().toString().replace("&", "^"));
         url.append("&imageName=");
         url.append(this.photo.getImageName());
         url.append("&lang=");
         url.append(sd.account.getLanguage());
         return url.toString();
      } else {
         return null;
      }
   }
}

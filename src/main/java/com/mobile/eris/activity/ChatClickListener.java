/*
 * Opens ChatActivity from a click in one of two ways, chosen by the mode passed to the
 * constructor. Mode 0 opens the chat for the fixed profile id -100, then clears the unread count
 * and hides the badge. Any other mode reads a Booking from the clicked view's tag and opens that
 * booking's chat with source "CONTACT". Exceptions in either path are reported to CrashReporter
 * and never reach the caller.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.base2.SessionState;
import app.util.CrashReporter;

import com.mobile.eris.model.Booking;

public final class ChatClickListener implements View.OnClickListener {

   public final TextView badge;
   public final BaseMainActivity fragment;
   public final int mode;

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0: {
         TextView badge = this.badge;
         BaseActivity activity = this.fragment;
         try {
            Intent intent = new Intent(activity, ChatActivity.class);
            // Mode 0 ignores the clicked view and always uses the same fixed id.
            intent.putExtra("PROFILE_ID", Long.valueOf(-100L));
            activity.startActivity(intent);
            // The unread reset and badge update run only after startActivity succeeds; if it
            // throws, the catch skips them and the badge keeps its count.
            SessionState.DEFAULT.balance.setUnreadCount(0);
            badge.setText("0");
            badge.setVisibility(View.GONE);
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
         }
         return;
      }
      default: {
         BaseMainActivity activity = this.fragment;
         try {
            // The tag must be a Booking. Another type throws ClassCastException, and a null tag
            // fails on getBookingId; both are caught, so no chat opens.
            Booking user = (Booking)view.getTag();
            Intent intent = new Intent(activity.getApplicationContext(), ChatActivity.class);
            intent.putExtra("PROFILE_ID", user.getBookingId());
            intent.putExtra("SOURCE", "CONTACT");
            activity.startActivity(intent);
            // Unlike mode 0, the badge text and the unread count are left as they are; only the
            // visibility changes.
            this.badge.setVisibility(View.GONE);
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
         }
         return;
      }
      }
   }

   public ChatClickListener(BaseMainActivity fragment, TextView badge, int mode) {
      this.mode = mode;
      this.fragment = fragment;
      this.badge = badge;
   }
}

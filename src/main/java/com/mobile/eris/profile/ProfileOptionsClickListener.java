/*
 * Handles a dialog button press whose action depends on mode, with payload carrying the object
 * that action needs. Mode 0 clears every account choice in a MultipleAccountsDialog, and mode 1
 * opens a chat for a ChatActivity's profile. Mode 2 opens VipActivity and any other mode opens
 * TopUpCoinsActivity, both for the profile shown by an OtherProfilePage reached through the
 * confirm listener in payload.
 */
package com.mobile.eris.profile;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDialog;

import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.model.Booking;

import app.storage.ImageLoader;
import app.util.AppGlobals.ErrorLogger;

public final class ProfileOptionsClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    /**
     * Its type must match mode. Modes 0 and 2 and the default cast it outside their try blocks, so
     * a mismatched payload throws to the caller.
     */
    public final Object payload;

    public ProfileOptionsClickListener(Object obj, int i) {
        this.mode = i;
        this.payload = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        switch (mode) {
            case 0:
                final MultipleAccountsDialog multipleAccountsDialog = ((MultipleAccountsDialog) payload);
                try {
                    dialogInterface.dismiss();

                    // Setting every score to 0 makes MultipleAccountsAdapter draw each row
                    // unchosen with a transparent background once it is notified.
                    for(int i1 = 0; i1 < multipleAccountsDialog.adapter.getCount(); i1++) {
                        ((Booking) multipleAccountsDialog.adapter.getItem(i1)).setScore(0);
                    }
                    multipleAccountsDialog.adapter.notifyDataSetChanged();

                } catch (Exception ex) { ErrorLogger.instance.logError(ex, true); }
                return;

            case 1:
                try {
                    final ChatActivity chatActivity = ((ChatActivity) payload);
                    // The inner catch lets the dialog still close when opening the chat fails.
                    try {
                        ((ImageLoader) MainActivity.instance.imageLoader).openChat(chatActivity, 20, true, String.valueOf(chatActivity.profile.getId()));
                    } catch (Throwable th) {
                        ErrorLogger.instance.logError(th, true);
                    }
                    dialogInterface.dismiss();

                } catch (Exception ex) { ErrorLogger.instance.logError(ex, true); }
                return;

            case 2:
                VipConfirmClickListener vipConfirmClickListener = (VipConfirmClickListener) payload;
                final OtherProfilePage otherProfilePage = vipConfirmClickListener.presenter;
                try {
                    // The clicked dialog closes first; the page's own dialog, when present, closes
                    // after the activity starts.
                    dialogInterface.dismiss();
                    Intent intent = new Intent(otherProfilePage.activity, VipActivity.class);
                    // Both the VIP and top-up screens receive the profile id under PROFILE_ID and
                    // the confirm listener's message under NAME.
                    intent.putExtra("PROFILE_ID", otherProfilePage.profileUser.getId());
                    intent.putExtra("NAME", vipConfirmClickListener.message);
                    otherProfilePage.activity.startActivity(intent);
                    AppCompatDialog appCompatDialog = otherProfilePage.dialog;
                    if (appCompatDialog != null) {
                        appCompatDialog.dismiss();
                    }

                } catch (Exception ex) { ErrorLogger.instance.logError(ex, true); }
                return;

            default:
                CoinConfirmClickListener coinConfirmClickListener = (CoinConfirmClickListener) payload;
                final OtherProfilePage otherProfilePage2 = coinConfirmClickListener.presenter;
                try {

                    // Unlike mode 2, this branch does not dismiss the clicked dialog; it closes
                    // only the page's dialog, if there is one.
                    Intent intent2 = new Intent(otherProfilePage2.activity, TopUpCoinsActivity.class);
                    intent2.putExtra("PROFILE_ID", otherProfilePage2.profileUser.getId());
                    intent2.putExtra("NAME", coinConfirmClickListener.message);
                    otherProfilePage2.activity.startActivity(intent2);
                    AppCompatDialog appCompatDialog2 = otherProfilePage2.dialog;
                    if (appCompatDialog2 != null) {
                        appCompatDialog2.dismiss();
                    }

                } catch (Exception ex) { ErrorLogger.instance.logError(ex, true); }
        }
    }
}

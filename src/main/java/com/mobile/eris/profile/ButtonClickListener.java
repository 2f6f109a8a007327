/*
 * Turns a tap on one of the buttons of another user's profile page into an action on the
 * OtherProfilePage it was built with; the action code is fixed at construction. Code 0 shows that
 * profile's story posts in a dialog, 1 opens a chat with the profile, 2 shows the payment dialog,
 * 3 and 4 request a media call, 5 shows the gift dialog, and any other code shares the profile's
 * summary. Each case reads the page's activity, profileUser, userId or pageTag at tap time. Every
 * case except 3 and 4 hands an Exception to ErrorLogger instead of letting it leave onClick.
 */
package com.mobile.eris.profile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.story.StoryController;
import app.util.AppGlobals.AppSession;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;

import java.util.HashMap;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final OtherProfilePage presenter;

    public ButtonClickListener(OtherProfilePage p, int a) {
        this.action = a;
        this.presenter = p;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                OtherProfilePage p = this.presenter;
                try {
                    ProfileActivity activity = p.activity;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.TransparentPopupDialog3);
                    // A new StoryController is made for each tap. Its storyData must hold the
                    // profile before createStoryView runs, and createStoryView is then passed that
                    // same profile's booking id and history.
                    StoryController slideshowManager = new StoryController(activity);
                    slideshowManager.storyData = p.profileUser;
                    ViewGroup photoView = (ViewGroup) slideshowManager.createStoryView(p.profileUser.getBookingId(), 1, slideshowManager.storyData.getHistory());
                    TextView titleView = new TextView(activity);
                    titleView.setText(AppUtils.getString(R.string.story_posts_long));
                    titleView.setGravity(Gravity.CENTER);
                    // Converts 6 dp to pixels for this screen and uses the result for all four
                    // sides of the title.
                    int paddingPx = AppUtils.dpToPx(activity, 6);
                    titleView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    titleView.setBackgroundColor(ContextCompat.getColor(activity, R.color.oil));
                    titleView.setTextColor(ContextCompat.getColor(activity, R.color.material_colorAccent));
                    dialog.setCustomTitle(titleView);
                    dialog.setView(photoView);
                    Dialog dialog2 = dialog.create();
                    // The dialog is not shown on an activity that is finishing, but the layout
                    // runnable below is posted either way.
                    if (!activity.isFinishing()) {
                        dialog2.show();
                    }
                    // ProfileLayoutRunnable kind 3 receives the page and the built dialog. Posting
                    // queues it on the view, so it runs after this click handler has returned.
                    photoView.post(new ProfileLayoutRunnable(p, dialog2, 3));
                } catch (Exception ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                }
                return;
            case 1:
                p = this.presenter;
                try {
                    // The profile is handed over through the shared session map under "PERSON",
                    // which is written before startActivity; the Intent carries no extra. The
                    // Intent uses the main activity as its context but is started from the profile
                    // activity.
                    Intent intent = new Intent((MainActivity) AppSession.getInstance().mainActivity, ChatActivity.class);
                    ((HashMap) AppSession.getInstance().sessionData).put("PERSON", p.profileUser);
                    p.activity.startActivity(intent);
                } catch (Exception ex2) {
                    ErrorLogger.instance.reportSafely(ex2, true);
                }
                return;
            case 2:
                try {
                    OtherProfilePage.showPaymentDialog(this.presenter);
                } catch (Exception ex22) {
                    ErrorLogger.instance.reportSafely(ex22, true);
                }
                return;
            case 3:
                // Cases 3 and 4 differ only in the page tag (video or audio call) written before the request.
                this.presenter.pageTag = "CRV";
                // Cases 3 and 4 have no try, so an exception from requestMediaCall leaves onClick
                // instead of reaching ErrorLogger.
                OtherProfilePage.requestMediaCall(this.presenter);
                return;
            case 4:
                this.presenter.pageTag = "CRA";
                OtherProfilePage.requestMediaCall(this.presenter);
                return;
            case 5:
                try {
                    new SendGiftDialog(this.presenter.activity, this.presenter.userId).showDialog();
                } catch (Exception ex222) {
                    ErrorLogger.instance.reportSafely(ex222, true);
                }
                return;
            // Any code other than 0 to 5 shares the profile's summary text, with null for
            // shareText's other two arguments.
            default:
                try {
                    AppUtils.shareText(this.presenter.profileUser.getSummary(), null, null);
                } catch (Exception ex2222) {
                    ErrorLogger.instance.reportSafely(ex2222, true);
                }
                return;
        }
    }
}

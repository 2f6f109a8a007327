/*
 * Lets the broadcaster choose which audiences to notify and keeps a summary line in step with that
 * choice. The choice lives in selectedTargets as integer codes. showPopup turns those codes into
 * checkbox states in an anchored popup. applySelection turns the checkboxes back into codes, and
 * updateSummary renders the codes as HTML in summaryText. showPopup must run before
 * applySelection, because it assigns the checkbox and status fields that applySelection reads.
 * showContactsDialog builds a centred contact picker once and reuses it on later calls.
 */
package app.broadcast;

import android.app.Dialog;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;

import app.story.PickerPage;
import app.story.PositionRunnable;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

import java.util.ArrayList;

public final class NotifyShareDialog {
    // Target codes: 0 friends, 1 followers, 2 contacts, 3 chosen contacts, 4 group members
    public ArrayList selectedTargets;
    /**
     * Only its size is read here, to show a count next to the chosen-contacts label.
     */
    public ArrayList chosenContacts;
    public boolean groupMembersEnabled;
    public BaseActivity activity;
    public TextView summaryText;
    public TextView statusText;
    public CheckBox contactsCheckbox;
    public CheckBox followersCheckbox;
    public CheckBox friendsCheckbox;
    public CheckBox groupMembersCheckbox;
    public CheckBox chosenContactsCheckbox;
    /**
     * Holds the popup built by showPopup; each call replaces it with a new dialog.
     */
    public AlertDialog chosenDialog;
    /**
     * Created on the first showContactsDialog call and shown again as-is on later calls.
     */
    public AlertDialog contactsDialog;

    public final void updateTargets(boolean b1, boolean b2)
    {
        ArrayList addressedTargetsBuilder;
        try
        {
            addressedTargetsBuilder = this.selectedTargets;

            // The list is rebuilt from scratch, so earlier codes, including 3 for chosen contacts,
            // are dropped.
            addressedTargetsBuilder.clear();
            // When b1 is true nothing is added and the summary falls back to the bare title; when
            // b1 is false friends, followers and contacts are always added, and group members only
            // when b2 is true.
            if (!b1) {
                addressedTargetsBuilder.add((Object)0);
                addressedTargetsBuilder.add((Object)1);
                addressedTargetsBuilder.add((Object)2);
                if (b2) {
                    addressedTargetsBuilder.add((Object)4);
                }
            }

            this.updateSummary();
            return;
        }
        catch (Exception e) {
            // Any failure is reported instead of thrown, so the summary may keep showing the
            // previous targets.
            ErrorReporter.instance.reportSafely(e, true);
            return;
        }
    }

    public final void updateSummary() {
        TextView addressedTargetsBuilder3 = this.summaryText;
        // Does nothing until a summary view has been assigned.
        if (addressedTargetsBuilder3 != null) {
            String titleString = UiUtils.getString(R.string.user_settings_notifications);
            ArrayList addressedTargetsBuilder2 = this.selectedTargets;
            String targetsAll;
            // The chosen-contacts label replaces all the others only when code 3 is selected and
            // at least one contact is chosen, e.g. 5 contacts gives the label followed by "(5)".
            // With code 3 but no contacts, the other labels are used and code 3 adds nothing.
            if (addressedTargetsBuilder2.contains((Object)3) && this.chosenContacts.size() > 0) {
                targetsAll = UiUtils.getString(R.string.story_definition_share_chosen_contacts) + "(" + this.chosenContacts.size() + ")";
            } else {
                String targetsFriendsString = "";
                if (addressedTargetsBuilder2.contains((Object)0)) {
                    targetsFriendsString = UiUtils.getString(R.string.story_definition_share_friends) + ", ";
                }
                if (addressedTargetsBuilder2.contains((Object)1)) {
                    targetsFriendsString = new StringBuilder(targetsFriendsString).append(UiUtils.getString(R.string.story_definition_share_followers)).append(", ").toString();
                }
                if (addressedTargetsBuilder2.contains((Object)2)) {
                    targetsFriendsString = new StringBuilder(targetsFriendsString).append(UiUtils.getString(R.string.story_definition_share_contacts)).append(", ").toString();
                }
                if (addressedTargetsBuilder2.contains((Object)4)) {
                    targetsFriendsString = new StringBuilder(targetsFriendsString).append(UiUtils.getString(R.string.notification_list_group_members)).append(", ").toString();
                }
                // Each label is appended with a trailing ", ", so cutting at the last ", " removes
                // only the final separator: "Friends, Followers, " becomes "Friends, Followers".
                // With no matching codes the string stays empty and targetsAll is null.
                if (!UiUtils.isEmpty(targetsFriendsString)) {
                    targetsAll = targetsFriendsString.substring(0, targetsFriendsString.lastIndexOf(", "));
                } else {
                    targetsAll = null;
                }
            }
            // With targets, the title, the target list and small coloured font markup are passed
            // to a_2.A; without targets, the plain title is used.
            String summaryString = targetsAll != null ? androidx.datastore.preferences.protobuf.a_2.A(titleString, "<br/><font color='#c0f227'><small> ", targetsAll, "</small></font>") : titleString;
            addressedTargetsBuilder3.setText(Html.fromHtml(summaryString));
        }
    }

    public final void showPopup(View anchorView) {
        BaseActivity anchorViewBuilder = this.activity;
        try {
            AlertDialog.Builder layoutBuilder = new AlertDialog.Builder(anchorViewBuilder, R.style.TransparentPopupDialog6);
            View layout = anchorViewBuilder.getViewFromLayout(R.layout.broadcast_start_notify_view, null);
            this.groupMembersCheckbox = (CheckBox) layout.findViewById(R.id.notify_share_groupmembers_checkbox);
            this.friendsCheckbox = (CheckBox) layout.findViewById(R.id.notify_share_friends_checkbox);
            this.followersCheckbox = (CheckBox) layout.findViewById(R.id.notify_share_followers_checkbox);
            this.contactsCheckbox = (CheckBox) layout.findViewById(R.id.notify_share_contacts_checkbox);
            this.chosenContactsCheckbox = (CheckBox) layout.findViewById(R.id.notify_share_chosencontacts_checkbox);
            this.statusText = (TextView) layout.findViewById(R.id.notify_share_chosencontacts_text);
            // The group-members row gets listeners only when enabled; otherwise its whole wrapper
            // is hidden.
            if (this.groupMembersEnabled) {
                this.groupMembersCheckbox.setOnClickListener(new FilterClickListener(this, 4));
                layout.findViewById(R.id.notify_share_groupmembers_checkbox_wrapper).setOnClickListener(new FilterClickListener(this, 5));
            } else {
                layout.findViewById(R.id.notify_share_groupmembers_checkbox_wrapper).setVisibility(View.GONE);
            }
            // Each checkbox and each wrapper row gets its own FilterClickListener with a distinct
            // integer code, so taps on the box and on the row can be handled separately.
            this.friendsCheckbox.setOnClickListener(new FilterClickListener(this, 6));
            this.followersCheckbox.setOnClickListener(new FilterClickListener(this, 7));
            this.contactsCheckbox.setOnClickListener(new FilterClickListener(this, 8));
            layout.findViewById(R.id.notify_share_friends_checkbox_wrapper).setOnClickListener(new FilterClickListener(this, 9));
            layout.findViewById(R.id.notify_share_followers_checkbox_wrapper).setOnClickListener(new FilterClickListener(this, 10));
            layout.findViewById(R.id.notify_share_contacts_checkbox_wrapper).setOnClickListener(new FilterClickListener(this, 11));
            this.chosenContactsCheckbox.setOnClickListener(new FilterClickListener(this, 12));
            layout.findViewById(R.id.notify_share_chosencontacts_checkbox_wrapper).setOnClickListener(new FilterClickListener(this, 0));
            View applyButton = (AppCompatButton) layout.findViewById(R.id.notify_definition_share_applychanges);
            applyButton.setVisibility(View.VISIBLE);
            applyButton.setOnClickListener(new FilterClickListener(this, 1));
            ArrayList selectedArrayListBuilder = this.selectedTargets;

            // Restores the saved codes as checked boxes; boxes whose codes are absent keep the
            // layout's default state.
            if (selectedArrayListBuilder.contains((Object)0)) {
                this.friendsCheckbox.setChecked(true);
            }

            if (selectedArrayListBuilder.contains((Object)1)) {
                this.followersCheckbox.setChecked(true);
            }

            if (selectedArrayListBuilder.contains((Object)2)) {
                this.contactsCheckbox.setChecked(true);
            }

            if (selectedArrayListBuilder.contains((Object)3)) {
                this.chosenContactsCheckbox.setChecked(true);
            }

            if (selectedArrayListBuilder.contains((Object)4)) {
                this.groupMembersCheckbox.setChecked(true);
            }

            layoutBuilder.setView(layout);
            // Skips creating and showing the window when the activity is finishing; the views and
            // listeners are still built.
            if (!anchorViewBuilder.isFinishing()) {
                AlertDialog alertDialog = layoutBuilder.create();
                this.chosenDialog = alertDialog;

                // Stores the dialog on the root view.
                layout.setTag(this.chosenDialog);

                // Measuring with unspecified specs fills in the measured sizes that positionPopup
                // reads; without this step they would still be zero when the popup is placed.
                layout.measure(0, 0);
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                alertDialog = this.chosenDialog;
                Window dialogWindow = alertDialog.getWindow();
                WindowManager.LayoutParams displayMetrics = dialogWindow.getAttributes();
                dialogWindow.setBackgroundDrawable(anchorViewBuilder.getDrawable(R.drawable.rounded_background_level2));
                // Must run before setAttributes, so the computed gravity, x and y are applied to
                // the window.
                this.positionPopup(anchorView, layout, displayMetrics, false);
                dialogWindow.setAttributes(displayMetrics);
                // Each flag is passed as both value and mask, so only that bit is switched on and
                // the other window flags are unchanged.
                dialogWindow.setFlags(32, 32);
                dialogWindow.setFlags(262144, 262144);
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                // Defers a PositionRunnable through the view's message queue, so it runs after the
                // current call returns.
                layout.post(new PositionRunnable(this, displayMetrics, anchorView, layout, dialogWindow, 2));

                alertDialog.show();
                return;
            }
            return;
        }
        catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * With an anchor, gravity TOP | LEFT makes x the popup's left edge on screen
     * and y an offset from the top. Example: anchor at x=300 with width 100 and a popup 400
     * wide gives 300 - 300/2 = 150. With anchor top 1200, anchor height 100, popup height 500 and
     * 16dp = 48px, y is 552. Without an anchor the popup is centred.
     */
    public final void positionPopup(View anchorView, View popupView, WindowManager.LayoutParams layoutParams, boolean horizontalCenter) {
        if (anchorView != null) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            int[] anchorViewBuilder = new int[2];
            anchorView.getLocationOnScreen(anchorViewBuilder);

            int targetsContentsBuilder;
            if (horizontalCenter) {
                // In centred mode the half-width shift uses the window's requested width instead
                // of the popup-minus-anchor difference.
                targetsContentsBuilder = layoutParams.width;
            } else {
                targetsContentsBuilder = popupView.getMeasuredWidth() - anchorView.getMeasuredWidth();
            }

            layoutParams.x = anchorViewBuilder[0] - targetsContentsBuilder / 2;
            layoutParams.y = anchorViewBuilder[1] - popupView.getMeasuredHeight() - anchorView.getMeasuredHeight() - UiUtils.dpToPx(this.activity, 16);
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
    }

    public static void applySelection(NotifyShareDialog d) {
        ArrayList selectedTargets = d.selectedTargets;
        try {
            // Codes are rebuilt in fixed order 0 to 4 from the checkboxes, so the list never holds
            // duplicates. A null checkbox, before showPopup has run, throws and lands in the
            // catch.
            selectedTargets.clear();
            if (d.friendsCheckbox.isChecked()) {
                selectedTargets.add(0);
            }
            if (d.followersCheckbox.isChecked()) {
                selectedTargets.add(1);
            }
            if (d.contactsCheckbox.isChecked()) {
                selectedTargets.add(2);
            }
            if (d.chosenContactsCheckbox.isChecked()) {
                selectedTargets.add(3);
            }
            if (d.groupMembersCheckbox.isChecked()) {
                selectedTargets.add(4);
            }
            // The count appears only while the chosen-contacts box is checked, e.g. with 3
            // contacts the label is followed by "(3)", and with none chosen it shows "(0)".
            if (!d.chosenContactsCheckbox.isChecked()) {
                d.statusText.setText(UiUtils.getString(R.string.story_definition_share_chosen_contacts));
            } else {
                d.statusText.setText(UiUtils.getString(R.string.story_definition_share_chosen_contacts) + "(" + d.chosenContacts.size() + ")");
            }
            d.updateSummary();
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static void showContactsDialog(NotifyShareDialog d, final View view) {
        Dialog dialog = d.contactsDialog;
        if (dialog != null) {
            dialog.show();
        } else {
            BaseActivity activity = d.activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);

            PickerPage folderPickerDialog = new PickerPage(activity);
            // The picker view is inflated with a GameHelper callback, and its done button gets
            // FilterClickListener code 3.
            View layoutView = folderPickerDialog.inflateContactPicker(new GameHelper(d, 8));
            layoutView.findViewById(R.id.contact_list_done).setOnClickListener(new FilterClickListener(d, 3));
            builder.setView(layoutView);
            if (!activity.isFinishing()) {
                d.contactsDialog = builder.create();
                layoutView.setTag(d.contactsDialog);
                layoutView.measure(0, 0);
                d.contactsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                int[] targetsContentsBuilder = new int[2];
                view.getLocationOnScreen(targetsContentsBuilder);
                Window dialogWindow = d.contactsDialog.getWindow();
                WindowManager.LayoutParams displayMetrics = dialogWindow.getAttributes();
                dialogWindow.setBackgroundDrawable(activity.getDrawable(R.drawable.rounded_background_level1));
                // Unlike the notify popup, the picker ignores the anchor and is always centred.
                displayMetrics.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(displayMetrics);
                dialogWindow.setFlags(32, 32);
                dialogWindow.setFlags(262144, 262144);
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                d.contactsDialog.show();
            }
        }
    }
}

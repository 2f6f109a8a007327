/*
 * Builds and caches the story sharing popup and a contact picker popup, both AlertDialogs whose
 * windows let outside touches pass through. showShareDialog fills checkboxes from a StoryDraft and
 * wires listener objects to them. saveSettings writes the checkbox states back into that same
 * draft. Audience choices become integer codes in the draft's images list, the chosen-contact
 * count comes from its videos list, and the comment options collapse into one revision value.
 * showShareDialog must run before saveSettings, because saveSettings writes into the
 * chosenContactsText label that showShareDialog assigns.
 */
package app.story;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.StoryProgressUpdater;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.Order;

import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;

import java.util.ArrayList;

public final class StoryShareDialog {

    public final BaseActivity activity;

    /**
     * When non-null, showShareDialog shows the apply button; when null, the button is hidden.
     */
    public final StoryProgressUpdater applyListener;

    /**
     * Draft edited in place. images holds audience codes: 0 friends, 1 followers, 2 contacts, 3
     * chosen contacts. The size of videos is the count shown in the chosen-contacts label.
     * isPublic, isEdited and revision hold the keep-on-profile, screenshot and comment options,
     * and type is shown in the expiry text.
     */
    public final StoryDraft settings;

    public final Order profile;

    /**
     * When true, the four audience rows and both info texts are hidden, leaving only the post
     * options.
     */
    public final boolean hideAudienceOptions;

    /**
     * Created on the first showShareDialog call and reused afterwards, so later calls only show it
     * again with its previous checkbox state.
     */
    public AlertDialog shareDialog;

    /**
     * Stays null if the activity was finishing, so the next showContactsPopup call tries to build
     * it again.
     */
    public AlertDialog popupDialog;

    /**
     * Assigned in showShareDialog; saveSettings needs it to be set.
     */
    public TextView chosenContactsText;

    public StoryShareDialog(BaseActivity activity, Order order, StoryDraft settings, boolean hideAudienceOptions, StoryProgressUpdater listener) {
        this.activity = activity;
        profile = order;
        this.settings = settings;
        this.hideAudienceOptions = hideAudienceOptions;
        applyListener = listener;
    }

    /**
     * Copies the current checkbox states into the draft. Any exception, such as chosenContactsText
     * still being null, is reported rather than thrown.
     */
    public static void saveSettings(StoryShareDialog dialog, CheckBox checkBoxFriends, CheckBox checkBoxFollowers, CheckBox checkBoxContacts, CheckBox checkBoxChoosenContacts,
                                     LabelWithCheckBox checkBoxKeepOnProfile, LabelWithCheckBox checkBoxAllowScreenshots, LabelWithCheckBox checkBoxCommentsActive, LabelWithCheckBox checkBoxShowComments) {
        StoryDraft options = dialog.settings;
        try {
            // Runs first so that an unchecked comments-active box also clears the show-comments
            // box. This makes revision 1 reachable only when comments are active.
            if (!checkBoxCommentsActive.isChecked())
                checkBoxShowComments.setChecked(false);
            if (options.images == null)
                options.images = new ArrayList<>();
            // The list is rebuilt from scratch, so unchecked audiences drop out and no code
            // appears twice. Codes are added in order 0 to 3.
            options.images.clear();
            if (checkBoxFriends.isChecked())
                options.images.add(0);
            if (checkBoxFollowers.isChecked())
                options.images.add(1);
            if (checkBoxContacts.isChecked())
                options.images.add(2);
            if (checkBoxChoosenContacts.isChecked())
                options.images.add(3);
            // The label gets a count suffix only when chosen contacts is checked and videos is
            // non-empty; for example, three entries append (3).
            if (!checkBoxChoosenContacts.isChecked())
                dialog.chosenContactsText.setText(AppUtils.getString(R.string.story_definition_share_chosen_contacts));
            else if (options.videos != null && options.videos.size() > 0)
                dialog.chosenContactsText.setText(AppUtils.getString(R.string.story_definition_share_chosen_contacts) + "(" + options.videos.size() + ")");
            else
                dialog.chosenContactsText.setText(AppUtils.getString(R.string.story_definition_share_chosen_contacts));
            options.isPublic = checkBoxKeepOnProfile.isChecked();
            options.isEdited = checkBoxAllowScreenshots.isChecked();
            // Revision encoding: 1 means comments active and shown, 0 active but hidden, 2
            // comments off. showShareDialog decodes it as revision < 2 and revision == 1.
            if (checkBoxShowComments.isChecked())
                options.revision = 1;
            else if (checkBoxCommentsActive.isChecked())
                options.revision = 0;
            else
                options.revision = 2;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Shows the contact picker popup, building it once and reusing it on later calls.
     */
    public static void showContactsPopup(StoryShareDialog dialog, View anchor) {
        if (dialog.popupDialog != null) {
            dialog.popupDialog.show();
            return;
        }
        BaseActivity activity = dialog.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
        PickerPage cp = new PickerPage(activity);
        View view = cp.inflateContactPicker(new ImageLoader(dialog, 20));
        // The picker's done button uses code 1; the apply button in showShareDialog uses code 0
        // with the same listener class.
        view.findViewById(R.id.contact_list_done).setOnClickListener(new DialogButtonListener(dialog, 1));
        builder.setView(view);
        if (!activity.isFinishing()) {
            dialog.popupDialog = builder.create();
            // Puts the dialog in the view's tag so the dialog can be reached from the view.
            view.setTag(dialog.popupDialog);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            dialog.popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Window window = dialog.popupDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setBackgroundDrawable(activity.getDrawable(R.drawable.rounded_background_level1));
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            // NOT_TOUCH_MODAL lets touches outside the popup reach the windows behind it.
            // WATCH_OUTSIDE_TOUCH still reports those touches to the popup as outside events.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.popupDialog.show();
        }
    }

    /**
     * Fills in gravity and position in params. With no anchor the dialog is centered; otherwise it
     * is placed above the anchor. The view must already be measured.
     */
    public final void positionDialog(View anchor, View view, WindowManager.LayoutParams params, boolean top) {
        if (anchor != null) {
            params.gravity = Gravity.LEFT | Gravity.TOP;
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // With top false, the dialog is centered horizontally on the anchor. For example, an
            // anchor at x 500 and 100 px wide with a 300 px view gives 500 - 100 = 400, so the
            // view spans 400 to 700 around the anchor's center at 550. With top true, half of
            // params.width is subtracted instead.
            params.x = location[0] - (top ? params.width : view.getMeasuredWidth() - anchor.getMeasuredWidth()) / 2;
            // Raises the dialog by its own height, plus the anchor height, plus 40 dp above the
            // anchor's top. For example, anchor y 1500, view 600, anchor 100 and 40 dp as 120 px
            // gives 680.
            params.y = location[1] - view.getMeasuredHeight() - anchor.getMeasuredHeight() - AppUtils.dpToPx(activity, 40);
        } else
            params.gravity = Gravity.CENTER;
    }

    /**
     * Shows the sharing popup near anchor, building it on the first call and only re-showing the
     * cached dialog afterwards; errors are reported, not thrown.
     */
    public final void showShareDialog(View anchor) {
        BaseActivity activity = this.activity;
        StoryDraft options = this.settings;
        try {
            if (shareDialog != null) {
                shareDialog.show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TransparentPopupDialog6);
            View view = activity.getViewFromLayout(Integer.valueOf(R.layout.story_definition_share_view), null);
            LabelWithCheckBox keepOnProfile = view.findViewById(R.id.story_definition_share_keeponprofile);
            keepOnProfile.bind("checkbox_keeoonprofile", AppUtils.getString(R.string.story_definition_share_keeponprofile), options.isPublic, true);
            LabelWithCheckBox allowScreenshots = view.findViewById(R.id.story_definition_share_allowscreenshots);
            allowScreenshots.bind("checkbox_allowscreenshots", AppUtils.getString(R.string.story_definition_share_allowscreenshots), options.isEdited, true);
            LabelWithCheckBox commentsEnabled = view.findViewById(R.id.story_definition_share_commentsactive);
            // The comment pair decodes revision: enabled while revision is below 2, shown only at
            // 1.
            commentsEnabled.bind("checkbox_commentsactive", AppUtils.getString(R.string.story_definition_share_commentsactive), options.revision < 2, true);
            LabelWithCheckBox showComments = view.findViewById(R.id.story_definition_share_commentsvisible);
            showComments.bind("checkbox_commentsvisible", AppUtils.getString(R.string.story_definition_share_commentsvisible), options.revision == 1, true);
            CheckBox friends = view.findViewById(R.id.story_share_friends_checkbox);
            CheckBox followers = view.findViewById(R.id.story_share_followers_checkbox);
            CheckBox contacts = view.findViewById(R.id.story_share_contacts_checkbox);
            CheckBox chosenContacts = view.findViewById(R.id.story_share_chosencontacts_checkbox);
            chosenContactsText = view.findViewById(R.id.story_share_chosencontacts_text);

            if (hideAudienceOptions) {
                view.findViewById(R.id.story_share_friends_checkbox_wrapper).setVisibility(View.GONE);
                view.findViewById(R.id.story_share_followers_checkbox_wrapper).setVisibility(View.GONE);
                view.findViewById(R.id.story_share_contacts_checkbox_wrapper).setVisibility(View.GONE);
                view.findViewById(R.id.story_share_chosencontacts_checkbox_wrapper).setVisibility(View.GONE);
                view.findViewById(R.id.story_share_info1).setVisibility(View.GONE);
                view.findViewById(R.id.story_share_info2).setVisibility(View.GONE);
            }

            // Audience boxes start checked for each code found in images; a null list leaves all
            // of them unchecked.
            if (options.images != null) {
                if (options.images.contains(0))
                    friends.setChecked(true);
                if (options.images.contains(1))
                    followers.setChecked(true);
                if (options.images.contains(2))
                    contacts.setChecked(true);
                if (options.images.contains(3))
                    chosenContacts.setChecked(true);
            }

            // One shared listener receives the results of all four label checkboxes.
            CheckBoxSyncListener syncListener = new CheckBoxSyncListener(this,
                    friends,
                    followers,
                    contacts,
                    chosenContacts,
                    keepOnProfile,
                    allowScreenshots,
                    commentsEnabled,
                    showComments);

            keepOnProfile.setResultListener(syncListener);
            keepOnProfile.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            keepOnProfile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            allowScreenshots.setResultListener(syncListener);
            allowScreenshots.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            allowScreenshots.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            commentsEnabled.setResultListener(syncListener);
            commentsEnabled.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            commentsEnabled.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            showComments.setResultListener(syncListener);
            showComments.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            showComments.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            TextView purgeChange = view.findViewById(R.id.story_definition_share_profileexpire);
            // The expiry line shows the draft's type value, or is hidden when isExpiryHidden
            // returns true for the profile.
            if (!ImageLoader.getInstance().isExpiryHidden(profile))
                purgeChange.setText(AppUtils.getString(R.string.story_definition_share_profileexpire, String.valueOf(options.type)));
            else
                purgeChange.setVisibility(View.GONE);

            // The three fixed audience boxes pass chosenContacts as the first box, with codes 1 to
            // 3. The chosen-contacts box further down passes friends first, with code 0. Each row
            // wrapper gets a WrapperClickListener with the matching box and code.
            friends.setOnClickListener(new AudienceClickListener(this,
                    chosenContacts,
                    friends,
                    followers,
                    contacts,
                    keepOnProfile,
                    allowScreenshots,
                    commentsEnabled,
                    showComments,
                    1));
            followers.setOnClickListener(new AudienceClickListener(this,
                    chosenContacts,
                    friends,
                    followers,
                    contacts,
                    keepOnProfile,
                    allowScreenshots,
                    commentsEnabled,
                    showComments,
                    2));
            contacts.setOnClickListener(new AudienceClickListener(this,
                    chosenContacts,
                    friends,
                    followers,
                    contacts,
                    keepOnProfile,
                    allowScreenshots,
                    commentsEnabled,
                    showComments,
                    3));
            view.findViewById(R.id.story_share_friends_checkbox_wrapper).setOnClickListener(new WrapperClickListener(friends, 1));
            view.findViewById(R.id.story_share_followers_checkbox_wrapper).setOnClickListener(new WrapperClickListener(followers, 2));
            view.findViewById(R.id.story_share_contacts_checkbox_wrapper).setOnClickListener(new WrapperClickListener(contacts, 3));
            chosenContacts.setOnClickListener(new AudienceClickListener(this,
                    friends,
                    followers,
                    contacts,
                    chosenContacts,
                    keepOnProfile,
                    allowScreenshots,
                    commentsEnabled,
                    showComments,
                    0));
            view.findViewById(R.id.story_share_chosencontacts_checkbox_wrapper).setOnClickListener(new WrapperClickListener(chosenContacts, 0));
            AppCompatButton applyButton = view.findViewById(R.id.story_definition_share_applychanges);
            // The apply button appears only when an apply listener was given.
            if (applyListener != null) {
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setOnClickListener(new DialogButtonListener(this, 0));
            } else
                applyButton.setVisibility(View.GONE);
            builder.setView(view);
            // Skipped when the activity is finishing, leaving shareDialog null so a later call
            // rebuilds it.
            if (!activity.isFinishing()) {
                shareDialog = builder.create();
                view.setTag(shareDialog);
                // Measured here because positionDialog reads the view's measured size.
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                shareDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                Window window = shareDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                window.setBackgroundDrawable(activity.getDrawable(R.drawable.rounded_background_level2));
                positionDialog(anchor, view, params, false);
                window.setAttributes(params);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // Posted to the view's queue, so the PositionRunnable runs after show() has
                // attached the view.
                view.post(new PositionRunnable(this, params, anchor, view, window, 0));
                shareDialog.show();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

/*
 * Keeps a small static record of the activities the app has shown and answers lookups against it.
 * pushActivity appends each activity as it becomes current. It moves a repeated instance to the
 * end, drops the oldest once more than five are held, and stores the MainActivity in
 * CallbackTask's payload. getTopActivity reads the newest entry, or that stored MainActivity when
 * the list is empty. findActivityByClass searches from newest to oldest, and getCoordinatorView
 * maps the top activity's exact class to a layout view id. Its members are static, so every caller
 * shares the one list and the one fallback.
 */
package app.base2;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BalanceTrnActivity;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.CommentActivity;
import com.mobile.eris.activity.ContactListActivity;
import com.mobile.eris.activity.ExternalMediaActivity;
import com.mobile.eris.activity.GroupActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.HelpFaqActivity;
import com.mobile.eris.activity.InfoActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LiveVideoEndActivity;
import com.mobile.eris.activity.LocationMapActivity;
import com.mobile.eris.activity.LocationSelectorActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MatchesActivity;
import com.mobile.eris.activity.MediaPlayerActivity;
import com.mobile.eris.activity.MediaSelectionActivity;
import com.mobile.eris.activity.OtherProfilesActivity;
import com.mobile.eris.activity.PaymentMethodActivity;
import com.mobile.eris.activity.PhoneValidatorActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.activity.PhotoShareActivity;
import com.mobile.eris.activity.PhotoShotActivity;
import com.mobile.eris.activity.PhotoStackActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.activity.SearchSettingsActivity;
import com.mobile.eris.activity.SelectImageActivity;
import com.mobile.eris.activity.SignupActivity;
import com.mobile.eris.activity.StickerActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryDefinitionActivity;
import com.mobile.eris.activity.TermsActivity;
import com.mobile.eris.activity.ThemeActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.TelbeLorEditActivity;
import com.mobile.eris.activity.TelbeLorPickerActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.activity.WallpaperActivity;
import com.mobile.eris.activity.WebPaymentActivity;

import app.util.CallbackTask;
import app.util.CrashReporter;

import java.util.ArrayList;

public abstract class ActivityStack extends app.util3.BaseUtils {
    /**
     * Ordered oldest first and newest last, with at most five entries and each instance at most
     * once, as pushActivity maintains it; the raw ArrayList type means every read casts its
     * element.
     */
    public static final ArrayList activityStack = new ArrayList<>();
    /** The name some callers read the stack by. */
    public static final ArrayList activities = activityStack;

    /**
     * Walks from the newest entry down to index 0 and returns the first whose runtime class name
     * equals cls's name, so the most recent instance wins and a subclass of cls never matches.
     * Example: with [MainActivity, ChatActivity a, ProfileActivity, ChatActivity b], asking for
     * ChatActivity returns b. The result is null when nothing matches.
     */
    public static <T extends BaseActivity> T findActivityByClass(Class<T> cls) {
        ArrayList stack = activityStack;
        // Shortcut for an empty stack; the loop on its own would also end with null.
        if (stack.size() <= 0) {
            return null;
        }
        for (int size = stack.size() - 1; size >= 0; size--) {
            // pushActivity only ever adds BaseActivity values, which is what this cast relies on.
            BaseActivity baseActivity = (BaseActivity) stack.get(size);
            if (baseActivity.getClass().getName().equals(cls.getName())) {
                return (T) baseActivity;
            }
        }
        return null;
    }

    // Falls back to the main activity when the stack is empty.
    public static BaseActivity getTopActivity() {
        BaseActivity baseActivity;
        try {
            ArrayList stack = activityStack;
            if (stack.size() > 0) {
                // The last element is the activity pushed most recently.
                return (BaseActivity) stack.get(stack.size() - 1);
            }
            // With no entries this returns the MainActivity that pushActivity last stored in
            // CallbackTask's payload, so the result can be an activity that is no longer in the
            // list.
            return (MainActivity) CallbackTask.getInstance().payload;
        } catch (Exception e) {
            ArrayList stack = activityStack;
            if (stack.size() > 0) {
                baseActivity = (BaseActivity) stack.get(stack.size() - 1);
            } else {
                baseActivity = (MainActivity) CallbackTask.getInstance().payload;
            }
            return baseActivity;
        }
    }

    /**
     * Returns the coordinator view from the top activity's layout, chosen by the activity's exact
     * class. Falls back to the window content view when the class has no mapping or the id is
     * absent from the current layout. Returns null when there is no top activity, and on any
     * exception, which is reported.
     */
    // The names other callers use for getTopActivity and getCoordinatorView.
    public static BaseActivity getCurrentActivity() {
        return getTopActivity();
    }

    public static BaseActivity getCurrent() {
        return getTopActivity();
    }

    public static View getCurrentRootView() {
        // Gives the same view as getCoordinatorView, including its content-view fallback and its
        // null cases.
        return getCoordinatorView();
    }

    /** Called before a call session starts; the stack needs no setup beyond loading this class. */
    public static void prepare() {
    }

    /**
     * Because the top activity comes from getTopActivity, an empty stack still yields the stored
     * MainActivity's view; a null top activity only happens when that fallback is null too.
     */
    public static View getCoordinatorView() {
        View view;
        AppCompatActivity topActivity = getTopActivity();
        // Stays null so that the catch handler hands back null after reporting.
        View result = null;
        if (topActivity == null) {
            return null;
        }
        try {
            // The branches are tested in order and the first equal class name wins. Each branch
            // compares exact class names, so a subclass of a listed activity falls through to the
            // final else and gets the content view.
            if (topActivity.getClass().getName().equals(MainActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityMain);
            } else if (topActivity.getClass().getName().equals(ChatActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityChat);
            } else if (topActivity.getClass().getName().equals(InfoActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityInfoMessage);
            } else if (topActivity.getClass().getName().equals(LoginActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityLogin);
            } else if (topActivity.getClass().getName().equals(PhotoActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityPhotoFullscreen);
            } else if (topActivity.getClass().getName().equals(ProfileActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityProfile);
            } else if (topActivity.getClass().getName().equals(SearchSettingsActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivitySearchSettings);
            } else if (topActivity.getClass().getName().equals(SelectImageActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityUpdateUser);
            } else if (topActivity.getClass().getName().equals(SignupActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivitySignup);
            } else if (topActivity.getClass().getName().equals(UpdateUserActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityUpdateUser);
            } else if (topActivity.getClass().getName().equals(LocationMapActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityLocationMap);
            } else if (topActivity.getClass().getName().equals(PhotoStackActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityPhotoStack);
            } else if (topActivity.getClass().getName().equals(CommentActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityComment);
            } else if (topActivity.getClass().getName().equals(LocationSelectorActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityLocationSelector);
            } else if (topActivity.getClass().getName().equals(MediaPlayerActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityMediaPlayer);
            } else if (topActivity.getClass().getName().equals(MediaSelectionActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityMediaSelection);
            } else if (topActivity.getClass().getName().equals(PhoneValidatorActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityPhoneValidator);
            } else if (topActivity.getClass().getName().equals(PhotoValidatorActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityPhotoValidator);
            } else if (topActivity.getClass().getName().equals(PhotoShotActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityPhotoShot);
            } else if (topActivity.getClass().getName().equals(VipActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityVip);
            } else if (topActivity.getClass().getName().equals(StickerActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivitySticker);
            } else if (topActivity.getClass().getName().equals(WallpaperActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityWallpaper);
            } else if (topActivity.getClass().getName().equals(BoostUpProfileActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityBoostProfile);
            } else if (topActivity.getClass().getName().equals(TopUpCoinsActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityTopUpCoins);
            } else if (topActivity.getClass().getName().equals(ExternalMediaActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityExternalMedia);
            } else if (topActivity.getClass().getName().equals(LiveVideoBroadcastActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityBroadcaster);
            } else if (topActivity.getClass().getName().equals(PaymentMethodActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityPaymentMethod);
            } else if (topActivity.getClass().getName().equals(LiveVideoEndActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityLiveVideoEnd);
            } else if (topActivity.getClass().getName().equals(OtherProfilesActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityOtherProfiles);
            } else if (topActivity.getClass().getName().equals(GroupActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityGroup);
            } else if (topActivity.getClass().getName().equals(GroupMembersActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityGroupMembers);
            } else if (topActivity.getClass().getName().equals(GroupListActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityGroupList);
            } else if (topActivity.getClass().getName().equals(ThemeActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityTheme);
            } else if (topActivity.getClass().getName().equals(MatchesActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityMatches);
            } else if (topActivity.getClass().getName().equals(TermsActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityTerms);
            } else if (topActivity.getClass().getName().equals(ContactListActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityContactList);
            } else if (topActivity.getClass().getName().equals(PhotoShareActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityPhotoShare);
            } else if (topActivity.getClass().getName().equals(TopListActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityTopList);
            } else if (topActivity.getClass().getName().equals(RelationListActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityRelationList);
            } else if (topActivity.getClass().getName().equals(BalanceTrnActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityBalanceTrn);
            } else if (topActivity.getClass().getName().equals(StoryActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityStory);
            } else if (topActivity.getClass().getName().equals(StoryDefinitionActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityStoryDefinition);
            } else if (topActivity.getClass().getName().equals(TelbeLorPickerActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityTelbeLorPicker);
            } else if (topActivity.getClass().getName().equals(TelbeLorEditActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityTelbeLorEdit);
            } else if (topActivity.getClass().getName().equals(ExternalMediaActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityExternalSharing);
            } else if (topActivity.getClass().getName().equals(WebPaymentActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityWebPayment);
            } else if (topActivity.getClass().getName().equals(HelpFaqActivity.class.getName())) {
                view = topActivity.findViewById(R.id.coordinatorActivityHelpFaq);
            } else {
                // An activity class that is not listed has no specific coordinator id.
                view = null;
            }
            // findViewById gives null when the id is not in the activity's current view hierarchy.
            // This check therefore covers an unmapped class and a mapped id missing from the
            // inflated layout alike. android.R.id.content is the framework container that holds
            // whatever layout the activity set.
            if (view == null) {
                return topActivity.findViewById(android.R.id.content);
            }
            return view;
        } catch (Exception e) {
            // Any exception from these lookups is reported through CrashReporter and becomes a
            // null result instead of propagating to the caller.
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.reportSafely(e, true);
            return result;
        }
    }

    // Keeps only the five most recently shown activities.
    public static void pushActivity(BaseActivity baseActivity) {
        // Pushing an instance that is already present moves it to the end instead of adding a
        // second entry: with [A, B, C], pushing B gives [A, C, B].
        ArrayList stack = activityStack;
        // contains and remove match by equals, so a different instance of the same activity class
        // is kept as its own entry.
        if (stack.contains(baseActivity)) {
            stack.remove(baseActivity);
        }
        stack.add(baseActivity);
        // Each call adds exactly one entry, so removing index 0 once restores the cap: [A, B, C,
        // D, E] plus F becomes [B, C, D, E, F].
        if (stack.size() > 5) {
            stack.remove(0);
        }
        // Exact class-name check, so only MainActivity itself, not a subclass, becomes
        // getTopActivity's fallback. Evicting its entry from the list later does not clear this
        // stored reference.
        if (MainActivity.class.getName().equals(baseActivity.getClass().getName())) {
            CallbackTask.getInstance().setPayload((MainActivity) baseActivity);
        }
    }
}

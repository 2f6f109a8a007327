/*
 * Keeps a shared, newest-last list of live screens, trimmed to five entries on each add, and
 * answers lookups against it. Screens enter or move to the top through onRestoreInstanceState and
 * leave through onFinish. The current activity is the last entry; when the list is empty it falls
 * back to the main activity recorded in ActivityUtil. Lookups compare exact class names and scan
 * from newest to oldest, so a subclass never matches its parent. getCurrentRootView builds on the
 * current activity to return the coordinator layout of the screen on top.
 */
package com.mobile.eris.common;

import android.view.View;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.CommentActivity;
import com.mobile.eris.activity.ExternalMediaActivity;
import com.mobile.eris.activity.GroupActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.InfoActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LiveVideoEndActivity;
import com.mobile.eris.activity.LocationMapActivity;
import com.mobile.eris.activity.LocationSelectorActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaPlayerActivity;
import com.mobile.eris.activity.MediaSelectionActivity;
import com.mobile.eris.activity.OtherProfilesActivity;
import com.mobile.eris.activity.PaymentMethodActivity;
import com.mobile.eris.activity.PhoneValidatorActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.activity.PhotoShotActivity;
import com.mobile.eris.activity.PhotoStackActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.SearchSettingsActivity;
import com.mobile.eris.activity.SelectImageActivity;
import com.mobile.eris.activity.SignupActivity;
import com.mobile.eris.activity.StickerActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.activity.WallpaperActivity;
import com.mobile.eris.cons.StateObjects;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;

import app.base2.ActivityStack;

import java.util.ArrayList;
import java.util.List;

public class ActivityStateManager extends StateObjects {
    /**
     * Eagerly created single instance returned by getInstance; the state it reads lives in the
     * static list, so every caller sees the same stack.
     */
    static ActivityStateManager stateManager = new ActivityStateManager();
    /**
     * Static, so every caller shares it; the last element is what getCurrentActivity returns.
     * It is the program's activity stack, which every screen joins when it is shown.
     */
    static List<BaseActivity> activityList = ActivityStack.activityStack;
    /**
     * Upper bound on list length, checked only when onRestoreInstanceState adds an entry; the
     * entry dropped is always the oldest, at index 0.
     */
    int MAX_ACTIVITY_COUNT = 5;

    public static ActivityStateManager getInstance() {
        return stateManager;
    }

    /**
     * Brings the given activity to the top. An existing entry is removed first so the activity
     * appears only once, then it is appended at the end; null is ignored. Example with a full list
     * A,B,C,D,E: adding F gives six entries, so A is dropped, leaving B,C,D,E,F; re-adding C
     * instead gives A,B,D,E,C and nothing is dropped.
     */
    public void onRestoreInstanceState(BaseActivity baseActivity) {
        if (baseActivity != null) {
            if (activityList.contains(baseActivity)) {
                activityList.remove(baseActivity);
            }

            activityList.add(baseActivity);
            // Only one entry is dropped per call, so the list stays within the cap only if it was
            // within it before this add.
            if (activityList.size() > MAX_ACTIVITY_COUNT) {
                activityList.remove(0);
            }

            // Exact class-name comparison, so only MainActivity itself, not a subclass, is
            // recorded as the main activity that getActivity falls back on.
            if (MainActivity.class.getName().equals(baseActivity.getClass().getName())) {
                ActivityUtil.getInstance().setMainActivity((MainActivity) baseActivity);
            }
        }
    }

    /**
     * Removes the activity wherever it sits in the stack, not only at the top; an activity that is
     * not present leaves the list unchanged.
     */
    public void onFinish(BaseActivity baseActivity) {
        activityList.remove(baseActivity);
    }

    /**
     * The top of the stack is the last element; an empty list returns the main activity stored in
     * ActivityUtil instead.
     */
    private BaseActivity getActivity() {
        int count = activityList.size();
        if (count > 0)
            return activityList.get(count - 1);
        else
            return ActivityUtil.getInstance().getMainActivity();
    }

    public BaseActivity getCurrentActivity() {
        // If the first lookup throws, it is tried once more; an exception from that second attempt
        // is not caught and reaches the caller.
        try {
            return getActivity();
        } catch (Exception ex) {
            return getActivity();
        }
    }

    /**
     * Returns the newest entry whose class name equals that of activityName, scanning from the top
     * down, or null when nothing matches or the list is empty. Because class names are compared
     * exactly, an entry of a subclass does not match its parent class.
     */
    public BaseActivity getActivityFromStack(Class activityName) {
        BaseActivity latestActivity = null;
        if (activityList.size() > 0) {
            int count = activityList.size();
            for (int i = count - 1; i >= 0; i--) {
                BaseActivity act = activityList.get(i);
                if (act.getClass().getName().equals(activityName.getName())) {
                    return act;
                }
            }
        }

        return latestActivity;
    }

    /**
     * Collects every entry of exactly the given class, newest first, into a new list that is empty
     * when nothing matches; changing the result does not change the stack.
     */
    public List<BaseActivity> getActivityListFromStack(Class activityName) {
        List<BaseActivity> actList = new ArrayList<>();
        if (activityList.size() > 0) {
            int count = activityList.size();
            for (int i = count - 1; i >= 0; i--) {
                BaseActivity act = activityList.get(i);
                if (act.getClass().getName().equals(activityName.getName())) {
                    actList.add(act);
                }
            }
        }

        return actList;
    }

    // Moves the most recent activity of the given class one position lower in the stack
    public void activityMoveBack(Class activityName) {
        // Stays -1 when no entry matches, which the check below treats as nothing to move.
        int activityIndex = -1;
        if (activityList.size() > 0) {
            int count = activityList.size();
            for (int i = count - 1; i >= 0; i--) {
                BaseActivity act = activityList.get(i);
                if (act.getClass().getName().equals(activityName.getName())) {
                    activityIndex = i;
                    break;
                }
            }
        }

        // Index 0 is excluded because nothing lies below the bottom entry. Example: with A,B,C and
        // C at index 2, C is removed and reinserted at 1, giving A,C,B, so getCurrentActivity now
        // returns B.
        if (activityIndex > 0) {
            int backIndex = activityIndex - 1;
            BaseActivity act = activityList.get(activityIndex);
            // remove(int) takes the element out by position before it is reinserted one slot
            // lower.
            activityList.remove(activityIndex);
            activityList.add(backIndex, act);
        }
    }

    /**
     * Finds the coordinator layout of the current activity by matching its exact class name
     * against a fixed set of screen classes, each paired with a layout id. A null current
     * activity, a class outside the set, or an id that findViewById cannot find yields null; any
     * exception goes to ExceptionHandler and null is returned as well.
     */
    public View getCurrentRootView() {
        View rootView = null;
        try {
            // Relies on getCurrentActivity, so with an empty stack this resolves the main activity
            // and its coordinator.
            BaseActivity baseActivity = getCurrentActivity();
            if (baseActivity != null) {
                if (baseActivity.getClass().getName().equals(MainActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityMain);
                } else if (baseActivity.getClass().getName().equals(ChatActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityChat);
                } else if (baseActivity.getClass().getName().equals(InfoActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityInfoMessage);
                } else if (baseActivity.getClass().getName().equals(LoginActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityLogin);
                } else if (baseActivity.getClass().getName().equals(PhotoActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityPhotoFullscreen);
                } else if (baseActivity.getClass().getName().equals(ProfileActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityProfile);
                } else if (baseActivity.getClass().getName().equals(SearchSettingsActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivitySearchSettings);
                } else if (baseActivity.getClass().getName().equals(SelectImageActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityUpdateUser);
                } else if (baseActivity.getClass().getName().equals(SignupActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivitySignup);
                } else if (baseActivity.getClass().getName().equals(UpdateUserActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityUpdateUser);
                } else if (baseActivity.getClass().getName().equals(LocationMapActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityLocationMap);
                } else if (baseActivity.getClass().getName().equals(PhotoStackActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityPhotoStack);
                } else if (baseActivity.getClass().getName().equals(CommentActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityComment);
                } else if (baseActivity.getClass().getName().equals(LocationSelectorActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityLocationSelector);
                } else if (baseActivity.getClass().getName().equals(MediaPlayerActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityMediaPlayer);
                } else if (baseActivity.getClass().getName().equals(MediaSelectionActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityMediaSelection);
                } else if (baseActivity.getClass().getName().equals(PhoneValidatorActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityPhoneValidator);
                } else if (baseActivity.getClass().getName().equals(PhotoValidatorActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityPhotoValidator);
                } else if (baseActivity.getClass().getName().equals(PhotoShotActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityPhotoShot);
                } else if (baseActivity.getClass().getName().equals(VipActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityVip);
                } else if (baseActivity.getClass().getName().equals(StickerActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivitySticker);
                } else if (baseActivity.getClass().getName().equals(WallpaperActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityWallpaper);
                } else if (baseActivity.getClass().getName().equals(BoostUpProfileActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityBoostProfile);
                } else if (baseActivity.getClass().getName().equals(TopUpCoinsActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityTopUpCoins);
                } else if (baseActivity.getClass().getName().equals(ExternalMediaActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityExternalMedia);
                } else if (baseActivity.getClass().getName().equals(LiveVideoBroadcastActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityBroadcaster);
                } else if (baseActivity.getClass().getName().equals(PaymentMethodActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityPaymentMethod);
                } else if (baseActivity.getClass().getName().equals(LiveVideoEndActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityLiveVideoEnd);
                } else if (baseActivity.getClass().getName().equals(OtherProfilesActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityOtherProfiles);
                } else if (baseActivity.getClass().getName().equals(GroupActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityGroup);
                } else if (baseActivity.getClass().getName().equals(GroupMembersActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityGroupMembers);
                } else if (baseActivity.getClass().getName().equals(GroupListActivity.class.getName())) {
                    rootView = baseActivity.findViewById(R.id.coordinatorActivityGroupList);
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }

        return rootView;
    }
}

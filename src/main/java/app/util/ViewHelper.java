/*
 * Static helpers that build and adjust views: a themed popup menu, a one-shot pulse at a point,
 * and the profile counter summary with its follow button and relation-list links. Others set
 * outlines, length limits, underlines, menu icons and relation counters. createProfileSummaryView
 * may give the shown profile's FollowSettings to the signed-in account in SessionState.DEFAULT,
 * and updateCounts edits that account's FollowSettings in place, so after a "P" summary of one's
 * own profile both work on one object. The larger helpers catch every exception and pass it to
 * CrashReporter instead of throwing. The last methods are aliases that forward to applyTextFix or
 * AppUtils.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.base2.SessionState;
import app.call.MediaUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.FollowSettings;

public abstract class ViewHelper {

    /**
     * Tries the AppTheme_PopupMenu style first. If building that menu throws, the exception is
     * reported and a PopupMenu with the default style is returned, so callers always get a menu.
     */
    public static PopupMenu createPopupMenu(Context context, View anchor) {
        try {
            return new PopupMenu(context, anchor, 0, 0, R.style.AppTheme_PopupMenu);
        } catch (Exception e) {
            CrashReporter.instance.report(e);
            return new PopupMenu(context, anchor);
        }
    }

    /**
     * Adds a 100 dp square CirclePulsator to parent with count 1, setDuration 500 and
     * setInterpolator 2, starting invisible. It then posts a UiTask carrying x, y and parent to
     * the pulsator's queue, so that task runs on the UI thread only after addView has returned.
     */
    public static void showPulsator(int x, int y, ViewGroup parent) {
        try {
            CirclePulsator pulsator = new CirclePulsator(parent.getContext(), null, 0);
            pulsator.setColor(parent.getContext().getResources().getColor(R.color.nearWhite));
            int size = AppUtils.dpToPx(parent.getContext(), 100);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            pulsator.setLayoutParams(params);
            pulsator.setDuration(500);
            pulsator.setCount(1);
            pulsator.setInterpolator(2);
            pulsator.setVisibility(View.INVISIBLE);
            parent.addView(pulsator);
            pulsator.post(new UiTask(pulsator, x, y, parent, 0));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * A true flag shows the icon_unlock drawable and makes the view visible. False sets GONE, so
     * the view also gives up its layout space. createProfileSummaryView passes counters.isLocked()
     * as the flag.
     */
    public static void setLockIcon(BaseActivity activity, ImageView lockView, boolean unlocked) {
        if (unlocked) {
            lockView.setImageDrawable(activity.getDrawable(R.drawable.icon_unlock));
            lockView.setVisibility(View.VISIBLE);
        } else {
            lockView.setVisibility(View.GONE);
        }

    }

    public static View createProfileSummaryView(BaseActivity activity, Booking booking, String source) {
        try {
            // A missing profile is replaced with a FollowSettings(0) stored on the booking, so
            // counters below is never null.
            if (booking.getProfile() == null) {
                booking.setProfile(new FollowSettings(0));
            }

            Booking account = SessionState.DEFAULT.account;
            boolean isOwnProfile = account.getBookingId().equals(booking.getBookingId());
            // Only a "P" summary of the signed-in user's own booking hands its FollowSettings
            // object to the session account.
            if ("P".equals(source) && isOwnProfile) {
                account.setProfile(booking.getProfile());
            }

            // Inflated with no parent, so the caller attaches the returned view itself.
            View view = activity.getLayoutInflater().inflate(R.layout.profile_counter_summary_view, (ViewGroup)null);
            TextView followButton = (TextView)view.findViewById(R.id.profile_action_follow);
            TextView followingCount = (TextView)view.findViewById(R.id.profile_following_count);
            TextView followerCount = (TextView)view.findViewById(R.id.profile_follower_count);
            TextView friendCount = (TextView)view.findViewById(R.id.profile_friend_count);
            TextView diamondCount = (TextView)view.findViewById(R.id.profile_diamond_count);
            TextView followingLabel = (TextView)view.findViewById(R.id.profile_following_label);
            TextView followerLabel = (TextView)view.findViewById(R.id.profile_follower_label);
            TextView friendLabel = (TextView)view.findViewById(R.id.profile_friend_label);
            TextView diamondLabel = (TextView)view.findViewById(R.id.profile_diamond_label);
            ImageView followingLock = (ImageView)view.findViewById(R.id.profile_following_count_lock);
            ImageView followerLock = (ImageView)view.findViewById(R.id.profile_follower_count_lock);
            ImageView friendLock = (ImageView)view.findViewById(R.id.profile_friend_count_lock);
            View followWrapper = view.findViewById(R.id.profile_action_follow_wrapper);
            View friendLayout = view.findViewById(R.id.profile_friend_layout);
            View followerLayout = view.findViewById(R.id.profile_follower_layout);
            View followingLayout = view.findViewById(R.id.profile_following_layout);
            FollowSettings counters = booking.getProfile();
            // Sources other than "L" and "U" get the follow button. Those two get the compact
            // styling in the else branch instead.
            if (!"L".equals(source) && !"U".equals(source)) {
                if (account.getBookingId().equals(booking.getBookingId())) {
                    // INVISIBLE hides one's own follow button but keeps its space, unlike the GONE
                    // used for "L" and "U".
                    followWrapper.setVisibility(View.INVISIBLE);
                } else {
                    followWrapper.setVisibility(View.VISIBLE);
                    if (booking.getRelation() != null && booking.getRelation().isFollowing()) {
                        followButton.setText("- " + AppUtils.getString(activity, R.string.relation_unfollow));
                        // The tag mirrors the label: false with unfollow, true with follow.
                        followButton.setTag(false);
                    } else {
                        followButton.setText("+ " + AppUtils.getString(activity, R.string.relation_follow));
                        followButton.setTag(true);
                    }

                    FormClickListener followListener = new FormClickListener(followButton, booking, activity, counters, friendCount, followerCount);
                    followWrapper.setOnClickListener(followListener);
                }
            } else {
                followWrapper.setVisibility(View.GONE);
                int textColor = activity.getResources().getColor(R.color.nearWhite);
                int lockColor = activity.getResources().getColor(R.color.iron);
                followingCount.setTextColor(textColor);
                followerCount.setTextColor(textColor);
                friendCount.setTextColor(textColor);
                diamondCount.setTextColor(textColor);
                followingLabel.setTextColor(textColor);
                followerLabel.setTextColor(textColor);
                friendLabel.setTextColor(textColor);
                diamondLabel.setTextColor(textColor);
                followingCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                followerCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                friendCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                diamondCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                followingLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
                followerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
                friendLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
                diamondLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
                friendLock.setColorFilter(lockColor);
                followingLock.setColorFilter(lockColor);
                followerLock.setColorFilter(lockColor);
                // A missing location or diamond count shows "0".
                if (booking.getLocation() != null && booking.getLocation().getDiamonds() != null) {
                    diamondCount.setText(String.valueOf(booking.getLocation().getDiamonds()));
                } else {
                    diamondCount.setText("0");
                }

                // These default listeners are set before the count blocks below. A layout whose
                // count is above zero and whose lists may be opened gets this listener replaced by
                // a CountClickListener. The indexes here run friend 0, follower 1, following 2,
                // unlike CountClickListener's friend 0, following 1, follower 2.
                friendLayout.setOnClickListener(new ActionClickListener(0));
                followerLayout.setOnClickListener(new ActionClickListener(1));
                followingLayout.setOnClickListener(new ActionClickListener(2));
                if ("L".equals(source)) {
                    view.findViewById(R.id.profile_diamond_layout).setVisibility(View.VISIBLE);
                } else {
                    // "U" drops the diamond cell and gives the three relation cells 10 dp of top
                    // padding and none at the bottom, keeping their side padding.
                    int topPadding = AppUtils.dpToPx(activity, 10);
                    int paddingLeft = friendLayout.getPaddingLeft();
                    int paddingRight = friendLayout.getPaddingRight();

                    friendLayout.setPadding(paddingLeft, topPadding, paddingRight, 0);
                    followerLayout.setPadding(followerLayout.getPaddingLeft(), topPadding, followerLayout.getPaddingRight(), 0);
                    followingLayout.setPadding(followingLayout.getPaddingLeft(), topPadding, followingLayout.getPaddingRight(), 0);
                    view.findViewById(R.id.profile_diamond_layout).setVisibility(View.GONE);
                }
            }

            // Relation lists of a locked profile can only be opened by its owner
            boolean canOpenLists = !counters.isLocked() || isOwnProfile;

            // A count is written only when it is above zero; null or 0 leaves the text from the
            // layout. Example: friendCount 3 on an unlocked profile shows "3" and opens list 0 on
            // click. Viewed by someone else on a locked profile, it still shows "3" but keeps
            // whatever listener was set earlier.
            if (counters.getFriendCount() != null && counters.getFriendCount() > 0) {
                friendCount.setText(counters.getFriendCount().toString());
                if (canOpenLists) {
                    friendLayout.setOnClickListener(new CountClickListener(activity, booking, source, counters, 0));
                    if (isOwnProfile) {
                        // Lock icons are set per count only on one's own profile. For other
                        // profiles, the block after the counts decides.
                        setLockIcon(activity, friendLock, counters.isLocked());
                    }
                }
            }

            if (counters.getFollowingCount() != null && counters.getFollowingCount() > 0) {
                followingCount.setText(counters.getFollowingCount().toString());
                if (canOpenLists) {
                    followingLayout.setOnClickListener(new CountClickListener(activity, booking, source, counters, 1));
                    if (isOwnProfile) {
                        setLockIcon(activity, followingLock, counters.isLocked());
                    }
                }
            }

            if (counters.getFollowerCount() != null && counters.getFollowerCount() > 0) {
                followerCount.setText(counters.getFollowerCount().toString());
                if (canOpenLists) {
                    followerLayout.setOnClickListener(new CountClickListener(activity, booking, source, counters, 2));
                    if (isOwnProfile) {
                        setLockIcon(activity, followerLock, counters.isLocked());
                    }
                }
            }

            // When lists can't be opened, the counts drop to the normal typeface and all three
            // lock icons are shown, even beside counts that were left unset.
            if (!canOpenLists) {
                friendCount.setTypeface(null, Typeface.NORMAL);
                followingCount.setTypeface(null, Typeface.NORMAL);
                followerCount.setTypeface(null, Typeface.NORMAL);
                diamondCount.setTypeface(null, Typeface.NORMAL);
                friendLock.setVisibility(View.VISIBLE);
                followerLock.setVisibility(View.VISIBLE);
                followingLock.setVisibility(View.VISIBLE);
            }

            return view;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            // On any failure the caller still gets a view to add: an empty RelativeLayout.
            return new RelativeLayout(activity);
        }
    }

    /**
     * A null view is ignored. With radius 0 or below, the outline follows the background and
     * nothing is clipped. With radius 12, FilterItemClickListener(12) supplies the outline and the
     * view is clipped to it.
     */
    public static void setRoundedOutline(View view, int radius) {
        if (view != null) {
            boolean clip;
            if (radius > 0) {
                clip = true;
            } else {
                clip = false;
            }

            if (!clip) {
                view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            } else {
                view.setOutlineProvider(new FilterItemClickListener(radius));
            }

            view.setClipToOutline(clip);
        }
    }

    public static void setMaxLength(TextView view, int maxLength) {
        try {
            // Finds the first LengthFilter. filterIndex stays -1 when there is none or the array
            // is empty.
            int filterIndex = -1;
            if (view.getFilters() != null && view.getFilters().length > 0) {
                int index = 0;

                while(true) {
                    if (index >= view.getFilters().length) {
                        break;
                    }

                    if (view.getFilters()[index] instanceof InputFilter.LengthFilter) {
                        filterIndex = index;
                        break;
                    }

                    ++index;
                }
            }

            if (filterIndex != -1) {
                // The found slot in the array from getFilters() is overwritten with a filter for
                // the new limit; setFilters is not called on this branch.
                view.getFilters()[filterIndex] = new InputFilter.LengthFilter(maxLength);
            } else {
                // Without a LengthFilter, the filters are copied into an array one slot longer
                // with the new LengthFilter last. [AllCaps] becomes [AllCaps,
                // LengthFilter(maxLength)], and an empty array becomes a one-filter array.
                InputFilter[] filters = view.getFilters();
                InputFilter[] newFilters = new InputFilter[filters.length + 1];
                System.arraycopy(filters, 0, newFilters, 0, filters.length);
                newFilters[filters.length] = new InputFilter.LengthFilter(maxLength);
                view.setFilters(newFilters);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    public static void openRelationList(BaseActivity activity, Booking booking, String source, int loadType, int data) {
        Intent intent = new Intent(activity, RelationListActivity.class);
        // Passes the booking id, load type, data value and source as extras, then starts
        // RelationListActivity on top of the given activity.
        intent.putExtra("PROFILE_ID", booking.getBookingId());
        intent.putExtra("LOAD_TYPE", loadType);
        intent.putExtra("DATA", data);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    public static void underlineText(TextView view) {
        SpannableString text = new SpannableString(view.getText());
        // The span runs from 0 to the full length, so an empty text gets an empty span and shows
        // no change.
        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        view.setText(text);
    }

    public static void updateCounts(int relationType, boolean added, Booking booking) {
        try {
            // related is isFriend() for type 1 and isFollowing() for type 2. It is false for type
            // 0, any other type, or when there is no relation.
            boolean related = booking.getRelation() != null
                    && (relationType == 1 ? booking.getRelation().isFriend()
                            : relationType == 2 && booking.getRelation().isFollowing());

            SessionState session = SessionState.DEFAULT;
            Booking account = session.account;
            // A missing profile and any null counters become zero first, so the later additions
            // and subtractions never unbox null.
            if (account.getProfile() == null) {
                account.setProfile(new FollowSettings(0));
            }

            if (account.getProfile().getFollowerCount() == null) {
                account.getProfile().setFollowerCount(0);
            }

            if (account.getProfile().getFollowingCount() == null) {
                account.getProfile().setFollowingCount(0);
            }

            if (account.getProfile().getFriendCount() == null) {
                account.getProfile().setFriendCount(0);
            }

            // Removing a relation on one's own booking only decrements, clamped at 0, then
            // returns. Type 0 lowers friends and following, type 2 lowers following, and type 1
            // lowers followers; this use of 1 and 2 is the reverse of the branch below.
            if (booking.getBookingId().equals(session.account.getBookingId()) && !added) {
                if (relationType == 0) {
                    account.getProfile().setFriendCount(account.getProfile().getFriendCount() - 1);
                    if (account.getProfile().getFriendCount() < 0) {
                        account.getProfile().setFriendCount(0);
                    }
                }

                if (relationType == 0 || relationType == 2) {
                    account.getProfile().setFollowingCount(account.getProfile().getFollowingCount() - 1);
                    if (account.getProfile().getFollowingCount() < 0) {
                        account.getProfile().setFollowingCount(0);
                    }
                }

                if (relationType == 1) {
                    account.getProfile().setFollowerCount(account.getProfile().getFollowerCount() - 1);
                    if (account.getProfile().getFollowerCount() < 0) {
                        account.getProfile().setFollowerCount(0);
                    }
                }

                return;
            }

            // Other cases: type 0 moves the friend count, type 1 and a type 0 removal move
            // following, and type 2 moves followers. Each count is clamped at 0 when lowered.
            if (relationType == 0) {
                if (added) {
                    account.getProfile().setFriendCount(account.getProfile().getFriendCount() + 1);
                } else {
                    account.getProfile().setFriendCount(account.getProfile().getFriendCount() - 1);
                    if (account.getProfile().getFriendCount() < 0) {
                        account.getProfile().setFriendCount(0);
                    }

                    related = false;
                }
            }

            // Example: type 1 added with a friend relation and following 4, friends 2 gives
            // following 5, friends 3. Type 0 removed starting from 2 friends and 4 following gives
            // 1 and 3.
            if (relationType == 1 || relationType == 0 && !added) {
                if (added) {
                    account.getProfile().setFollowingCount(account.getProfile().getFollowingCount() + 1);
                    if (related) {
                        account.getProfile().setFriendCount(account.getProfile().getFriendCount() + 1);
                    }
                } else {
                    account.getProfile().setFollowingCount(account.getProfile().getFollowingCount() - 1);
                    if (account.getProfile().getFollowingCount() < 0) {
                        account.getProfile().setFollowingCount(0);
                    }

                    if (related) {
                        account.getProfile().setFriendCount(account.getProfile().getFriendCount() - 1);
                        if (account.getProfile().getFriendCount() < 0) {
                            account.getProfile().setFriendCount(0);
                        }

                        related = false;
                    }
                }
            }

            // Type 2 changes followers by one and, when the booking was followed, changes friends
            // by the same step. Lowered counts are clamped, so 0 followers minus 1 stays 0.
            if (relationType == 2) {
                if (added) {
                    account.getProfile().setFollowerCount(account.getProfile().getFollowerCount() + 1);
                    if (related) {
                        account.getProfile().setFriendCount(account.getProfile().getFriendCount() + 1);
                    }
                } else {
                    account.getProfile().setFollowerCount(account.getProfile().getFollowerCount() - 1);
                    if (account.getProfile().getFollowerCount() < 0) {
                        account.getProfile().setFollowerCount(0);
                    }

                    if (related) {
                        account.getProfile().setFriendCount(account.getProfile().getFriendCount() - 1);
                        if (account.getProfile().getFriendCount() < 0) {
                            account.getProfile().setFriendCount(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public static void setMenuItemIcon(Menu menu, int itemId, int iconRes, int iconSizeDp, int iconColor) {
        try {
            // Only a MenuBuilder menu is handled, with its optional icons switched on; other Menu
            // types are left untouched.
            if (menu instanceof MenuBuilder) {
                MenuBuilder builder = (MenuBuilder)menu;
                MenuItem item = menu.findItem(itemId);
                builder.setOptionalIconsVisible(true);
                // -1 selects the default size of 8 dp, and a -1 color leaves the drawable
                // untinted. Any other iconColor is used as a color resource id.
                if (iconSizeDp == -1) {
                    iconSizeDp = 8;
                }

                Context context = builder.getContext();
                int sizePx = AppUtils.dpToPx(context, iconSizeDp);
                BitmapDrawable icon = ImageLoader.getInstance().scaleDrawable(context, sizePx, context.getDrawable(iconRes));
                if (iconColor != -1) {
                    DrawableCompat.setTint(icon, ContextCompat.getColor(context, iconColor));
                }

                // If itemId is not in the menu, item is null here and the resulting exception is
                // only reported.
                item.setIcon(icon);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    public static void applyTextFix(TextView view) {
        // Build.VERSION_CODES.P is API 28. Older devices and a null view are left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && view != null) {
            MediaUtils.disableFallbackSpacing(view);
        }

    }

    // The names other callers use for applyTextFix on their name and detail texts.
    public static void styleName(TextView view) {
        applyTextFix(view);
    }

    public static void styleNameText(TextView view) {
        applyTextFix(view);
    }

    public static void applyNameStyle(TextView view) {
        applyTextFix(view);
    }

    public static void applyDetailsStyle(TextView view) {
        applyTextFix(view);
    }

    public static void styleTextButton(TextView view) {
        applyTextFix(view);
    }

    // Sizes and positions, as AppUtils gives them.
    public static int dpToPx(Context context, float dp) {
        return AppUtils.dpToPx(context, dp);
    }

    public static Point getScreenSize(Context context) {
        return AppUtils.getScreenSize(context);
    }

    /**
     * screenSize returns the same AppUtils.getScreenSize value as getScreenSize, and getLocation
     * returns the same value as getLocationOnScreen.
     */
    public static Point screenSize(Context context) {
        return AppUtils.getScreenSize(context);
    }

    public static Point getLocationOnScreen(View view) {
        return AppUtils.getLocationOnScreen(view);
    }

    public static Point getLocation(View view) {
        return AppUtils.getLocationOnScreen(view);
    }
}

/*
 * Builds and fills another user's profile screen inside ProfileActivity, and handles two server
 * tasks as their ResponseHandler. Creating the page starts task 4 at once. onPreExecute turns that
 * task into a profile-load request, and onPostExecute parses the reply into profileUser and fills
 * name, status, location, stories, info tables, gifts, score bar, call buttons and the footer
 * notice. loadProfile takes the inflated layout, sets rootView, sizes the photo area, may take a
 * matching profile from the session cache, and creates the photo pager. onPostExecute draws
 * nothing while rootView is null, and it refreshes the photoAdapter that setupPhotoPager created.
 * requestMediaCall runs task 48, a permission check whose success leads to a runtime permission
 * request for camera and audio.
 */
package com.mobile.eris.profile;

import app.base2.ActivityStack;
import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.broadcast2.BroadcastController;
import app.ui.ChatInputPanel;
import app.ui.AnimationUpdater;
import app.util.AppHelper;
import app.util.AppGlobals.AppSession;
import app.util.AppUtils;
import app.util.DataCacheManager;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.TimeUtils;
import app.util.AppGlobals.ViewUtils;
import app.broadcast.DismissListener;
import helpers.ValueUtils;
import app.storage.ImageLoader;
import app.story.StoryController;
import app.story.StoryGridAdapter;
import app.chat.request.ResponseHandler;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.UserClickListener;
import com.mobile.eris.custom.Ads;
import com.mobile.eris.custom.CircularProgressBar;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.ProgressAnimatorListener;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ProfilePhoto;
import com.mobile.eris.model.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public final class OtherProfilePage implements ResponseHandler {

    /**
     * Id of the profile being shown. It is sent as values[0] for the load task and compared with
     * the booking id of the cached "PERSON" entry.
     */
    public final Long userId;
    /**
     * Root of the inflated profile layout, set first thing in loadProfile. onPostExecute skips all
     * view work for task 4 while it is still null.
     */
    public View rootView = null;
    /**
     * Data of the shown user, taken from the session cache in loadProfile or replaced by the
     * parsed reply of task 4. Most methods use it without a null check, so they expect it to be
     * set before they run.
     */
    public Booking profileUser;
    public Integer labelTextSize;
    public Integer labelPadding;
    /**
     * Pixel width and height of the main photo area as returned by computePhotoSize. It is handed
     * to the pager adapter and read again in loadProfileImage through its size argument.
     */
    public Point photoSize;
    public CustomViewPager photoPager;
    public PhotoPagerAdapter photoAdapter;
    /**
     * Photo count recorded by loadProfile from the cached profile. onPostExecute compares it with
     * the server's photo array length to decide whether to rebuild the thumbnails and the pager.
     * It stays 0 when no cached profile matched, so any non-empty server list causes a refresh.
     */
    public int photoCount = 0;
    /**
     * Chat input helper. It counts the locally stored messages for the load request and shows the
     * edit hint when a restriction message is set.
     */
    public final ChatInputPanel helper;

    /**
     * Last dialog built by showPaymentDialog, kept on the page so code outside that method can
     * reach it.
     */
    public AlertDialog dialog;
    /**
     * Built in onPostExecute only when the user has stories. refreshStories pushes new items into
     * its adapter and does nothing while it is null.
     */
    public StoryController storiesAdapter;
    public String pageTag;
    /**
     * Looked up once from the activity stack when the page object is created. Only setupToolbar
     * and computePhotoSize check it for null; every other method uses it directly.
     */
    public final ProfileActivity activity = ActivityStack.findActivityByClass(ProfileActivity.class);

    /**
     * Constructing the page starts the profile load straight away. Any failure to start it is
     * reported, not thrown, so the caller always gets an instance.
     */
    public OtherProfilePage(Long userId) {
        this.userId = userId;
        this.helper = new ChatInputPanel();

        try {
            ImageLoader loader = (ImageLoader) MainActivity.loaders.imageLoader;
            // Task code 4 is the code that onPreExecute and onPostExecute match. The id string
            // becomes values[0] and ends up in the profileId query parameter.
            loader.execute(OtherProfilePage.this, 4, true, String.valueOf(userId));
        } catch (Exception e) {
            ErrorLogger.INSTANCE.reportSafely(e, true);
        }
    }

    /**
     * Starts task 48 for the shown user's booking id. On success, onPostExecute asks for camera,
     * audio and Wi-Fi state permissions. A null profileUser throws here, and that error is caught
     * and reported.
     */
    public static void requestMediaCall(OtherProfilePage view) {
        try {

            ImageLoader loader = (ImageLoader) MainActivity.loaders.imageLoader;
            // The booking id string reaches onPreExecute as values[0] and becomes the profileId of
            // the MEDIA_CALL permission check.
            loader.execute(view, 48, true, String.valueOf(view.profileUser.getBookingId()));
        } catch (Throwable e) {
            ErrorLogger.INSTANCE.reportSafely(e, true);
        }

    }

    /**
     * Shows a rounded dialog offering VIP or coins for this user, with a circular thumbnail and
     * the name shortened by formatDisplayName with 20 as its first argument. The dialog is stored
     * in view.dialog. Any failure, such as a null profileUser, is reported and no dialog appears.
     */
    public static void showPaymentDialog(OtherProfilePage view) {
        final ProfileActivity activity = view.activity;

        try {
            // Get the layout inflater
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.payment_other_profile_view, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);


            // The cancel button gets a DismissListener created with 20.
            builder.setNegativeButton(AppUtils.getString(R.string.general_cancel),
                    new DismissListener(20));

            TextView allTitle = (TextView) layout
                    .findViewById(R.id.payment_otherprofile_all_title);

            String name = AppUtils.formatDisplayName(20,
                    view.profileUser.getName(), true);

            View vipGroup = layout
                    .findViewById(R.id.payment_otherprofile_vip_wrapper);

            View coinsGroup = layout
                    .findViewById(R.id.payment_otherprofile_coins_wrapper);

            ImageView userPhoto = (ImageView) layout.findViewById(R.id.payment_otherprofile_photo);

            // When isGift is true, the VIP option is hidden and the coins-only title is used.
            // Otherwise both options show under the combined title. Html.fromHtml lets the string
            // resources carry markup around the inserted name.
            if (view.profileUser.isGift()) {
                vipGroup.setVisibility(View.GONE);
                allTitle.setText(Html.fromHtml(AppUtils.getString(R.string.payment_otherprofile_coins_title, name)));
            } else {
                vipGroup.setVisibility(View.VISIBLE);
                allTitle.setText(Html.fromHtml(AppUtils.getString(R.string.payment_otherprofile_all_title, name)));
            }

            // Both click listeners are attached even when the VIP group is hidden. A view set to
            // GONE receives no clicks, so that listener stays idle.
            vipGroup.setOnClickListener(new VipConfirmClickListener(view, name));
            coinsGroup.setOnClickListener(new CoinConfirmClickListener(view, name));

            // A separate Booking carries only the fields the thumbnail URL needs, with the first
            // photo's file id as parentId, so profileUser itself is left unchanged. With no
            // photos, parentId stays unset on the copy.
            Long imgFileId = null;
            Booking user = new Booking();

            if (view.profileUser.getChildren() != null
                    && view.profileUser.getChildren().length > 0)  {
                imgFileId = view.profileUser.getChildren()[0].getFileId();
                user.setParentId(imgFileId);
            }
            user.setBookingId(view.profileUser.getBookingId());
            user.setOwnerId(view.profileUser.getOwnerId());
            user.setUrl(view.profileUser.getUrl());

            ImageLoader loader = (ImageLoader) MainActivity.loaders.imageLoader;
            com.mobile.eris.activity.ImageLoader photoLoader = (com.mobile.eris.activity.ImageLoader) loader.photoLoader;
            // The "circle" option is passed to the photo loader together with a URL built with
            // smallImage=true, for the round thumbnail.
            String[] options = {"circle"};
            photoLoader.load(com.mobile.eris.activity.ImageLoader.buildProfileImageUrl(user, "smallImage=true"), userPhoto, options);


            builder.setView(layout);

            // Create the AlertDialog
            if (!activity.isFinishing()) {
                view.dialog = builder.create();
                view.dialog.show();
            }

        } catch (Exception e) {
            ErrorLogger.INSTANCE.reportSafely(e, true);
        }
    }

    /**
     * Adds one label and value cell to a two-column table and returns 1. It returns 0 and leaves
     * the table untouched when the value is null, empty or the text "null". Callers add up the
     * results to hide a whole section when nothing was added.
     */
    public final int addInfoRow(TableLayout tl, int labelId, String value) {
        final ProfileActivity activity = this.activity;

        TextWithLabel el = new TextWithLabel(activity, labelTextSize, labelPadding);
        el.setVisibility(View.GONE);

        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

        int margin = AppUtils.dpToPx(activity, 6);
        lp.setMargins(margin, margin, margin, margin);

        String finalval = value;

        // String.valueOf on a null object yields the text "null", so this check also drops numeric
        // fields passed through String.valueOf when they were never set.
        if (AppUtils.isNullOrEmpty(finalval) || "null".equals(finalval)) {
            return 0;
        }

        // Stored values are comma lists without spaces. For example, "Reading,Travel" becomes
        // "Reading, Travel", and trim removes space left at either end.
        finalval = finalval.replace(",", ", ");


        el.setValues(AppUtils.getString(labelId), finalval.trim());
        el.setVisibility(View.VISIBLE);
        TableRow tbrow;
        boolean existed = false;
        // Cells fill rows two at a time. With no rows yet, or when the last row already holds two
        // cells, a new row is made; otherwise the cell joins the last row. Example: the third
        // value finds two cells in the last row and starts a new row, and the fourth value joins
        // it.
        if (tl.getChildCount() > 0) {
            tbrow = (TableRow) tl.getChildAt(tl.getChildCount() - 1);
            if (tbrow.getChildCount() == 2) {
                tbrow = new TableRow(activity);
            } else {
                existed = true;
            }
        } else {
            tbrow = new TableRow(activity);
        }

        el.setLayoutParams(lp);
        Point screenSize = AppUtils.getScreenSize(activity);
        int width = screenSize.x;

        // lp is the same object already handed to el, so this width change still applies when the
        // cell is added and laid out below.
        lp.width = ((AppUtils.pxToDp(activity, width)) / 3);

        tbrow.addView(el);

        // Only a newly created row is added to the table. An existing last row is already its
        // child.
        if (!existed) {
            tl.addView(tbrow);
        }

        return 1;
    }

    /**
     * Connects the main photo pager to a PhotoPagerAdapter for the current profileUser at
     * photoSize, with a rotating page transformer and a ProfilePageChangeListener bound to this
     * layout. It needs photoSize set and a non-null activity, whose pager is made swipeable.
     * Touches on the page layout go to a SwipeTouchListener created with mode 1.
     */
    public final void setupPhotoPager(View layout) {
        photoPager = layout
                .findViewById(R.id.profile_photo_pager);

        ViewPager.OnPageChangeListener onPageChangeListener = new ProfilePageChangeListener(this, layout);

        activity.pager.setSwipeable(true);

        View pageLayout = layout.findViewById(R.id.profile_page_layout);

        pageLayout.setOnTouchListener(new SwipeTouchListener(OtherProfilePage.this, 1));

        photoAdapter = new PhotoPagerAdapter(
                OtherProfilePage.this, photoSize, profileUser, "profilePage");

        photoPager.setAdapter(photoAdapter);

        CustomViewPager.RotatePageTransformer pageTransform = new CustomViewPager.RotatePageTransformer();

        photoPager.setPageTransformer(true, pageTransform);

        photoPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Returns a Booking for the photo at index: a copy whose parentId is that photo's file id,
     * with booking id, url and owner id copied over. When there are no photos or the index is past
     * the end, profileUser itself is returned. Example: index 2 with two photos returns
     * profileUser.
     */
    public final Booking userForPhoto(int index) {
        Booking photoUser = new Booking();
        if (profileUser.getChildren() != null
                && index < profileUser.getChildren().length) {
            photoUser.setParentId(profileUser.getChildren()[index].getFileId());
            photoUser.setBookingId(profileUser.getBookingId());
            photoUser.setUrl(profileUser.getUrl());
            photoUser.setOwnerId(profileUser.getOwnerId());
            return photoUser;
        }

        return profileUser;
    }

    /**
     * Rebuilds the thumbnail strip. It clears the strip first, so repeated calls do not stack old
     * thumbnails. The strip is filled only when there are two or more photos, so a single photo
     * leaves it empty. Each thumbnail goes to a BroadcastController created with code 7, together
     * with the strip and its scroll view.
     */
    public final void showOtherPhotos(View layout) {
        final ProfileActivity activity = this.activity;

        try {
            View view = layout
                    .findViewById(R.id.profile_other_photos_scroll);

            LinearLayout otherLayout = (LinearLayout) layout
                    .findViewById(R.id.profile_other_photos_layout);

            otherLayout.removeAllViews();

            if (profileUser.getChildren() != null
                    && profileUser.getChildren().length > 1) {

                int photoWidth = AppUtils.dpToPx(activity, 75);
                int photoHeight = AppUtils.dpToPx(activity, 75);
                int margin = AppUtils.dpToPx(activity, 4);

                int counter = 0;
                for (ProfilePhoto photo : profileUser.getChildren()) {
                    // Photos without a file id are skipped, and counter only advances for the ones
                    // kept. The tag is therefore the position among shown thumbnails. Example: ids
                    // [a, null, b] get tags 0 and 1.
                    if (photo.getFileId() != null) {

                        ImageViewObserver imageView = new ImageViewObserver(activity);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(photoWidth, photoHeight);
                        layoutParams.setMargins(margin, 0, 0, 0);

                        imageView.setTag(R.id.profile_other_photos_layout, counter);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setImageChangeListener(new BroadcastController(
                                OtherProfilePage.this, imageView, otherLayout, view, 7));

                        // Small thumbnail URL built from the stored base URL, the photo's file id
                        // and smallImage=true, then loaded with the "circle" option.
                        String imagePath = AppHelper
                                .getStoredBaseUrl()
                                + "/image?fileId="
                                + photo.getFileId()
                                + "&smallImage=true";

                        ImageLoader loader = (ImageLoader) MainActivity.loaders.imageLoader;
                        loader.loadUrl(imagePath, imageView, "circle");
                        counter++;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.INSTANCE.reportSafely(e, true);
        }
    }

    /**
     * rootView is set before anything else, because setupPhotoPager, showOtherPhotos and
     * onPostExecute all read it. The layout runnable is posted to the UI thread, and the photo
     * size and label metrics are computed. A matching cached profile then lets the photos show
     * before the server reply arrives. Failures are reported, and setupPhotoPager is then skipped.
     */
    public final void loadProfile(View layout) {
        final ProfileActivity activity = this.activity;
        try {
            rootView = layout;
            Runnable uiRunnable = new ProfileLayoutRunnable(
                    OtherProfilePage.this,
                    layout, 2);
            AppUtils.runOnUi(uiRunnable);

            // A zero activity width would throw ArithmeticException inside computePhotoSize. That
            // exception is caught below, and the pager is then not set up.
            photoSize = computePhotoSize((FrameLayout) rootView.findViewById(R.id.profile_image_layout));
            labelTextSize = AppUtils.dpToPx(activity, 13);
            labelPadding = AppUtils.dpToPx(activity, 14);

            // The session cache entry is used only when it is a Booking whose booking id equals
            // userId. Otherwise profileUser keeps its current value, which may still be null when
            // the pager adapter is built.
            Object obj = ((HashMap) AppSession.getInstance().cache).get("PERSON");
            if (obj != null && obj instanceof Booking &&
                    userId.equals(((Booking) obj).getBookingId())) {
                profileUser = (Booking) obj;
                // A cached user with only a main photo id gets a one-element photo array, so the
                // pager and counters can treat both shapes the same way.
                if (profileUser.getChildren() == null && profileUser.getParentId() != null) {
                    ProfilePhoto[] photos = new ProfilePhoto[1];
                    photos[0] = new ProfilePhoto(0);
                    photos[0].setFileId(profileUser.getParentId());
                    profileUser.setChildren(photos);
                }
                if (profileUser.getChildren() != null) {
                    showOtherPhotos(rootView);

                    // photoCount records the cached count so onPostExecute can tell whether the
                    // server's photo list differs. parentId is filled from the first photo when it
                    // is missing.
                    photoCount = profileUser.getChildren().length;
                    if (photoCount > 0 && profileUser.getParentId() == null) {
                        profileUser.setParentId(profileUser.getChildren()[0].getFileId());
                    }
                }
                profileUser.setChildren(profileUser.getChildren());

                // A refunded profile hides the chat bottom frame from the start. onPostExecute
                // hides further controls for the same flag.
                if (profileUser.isRefunded()) {
                    layout.findViewById(R.id.chat_bottom_frame).setVisibility(View.GONE);
                }
            }

            setupPhotoPager(rootView);

        } catch (Exception e) {
            ErrorLogger.INSTANCE.reportSafely(e, true);
        }
    }

    /**
     * Installs the layout's toolbar as the support action bar with an empty title and up
     * navigation, then sets activity.isReady so onPostExecute does not repeat the setup. It does
     * nothing when the activity is null. isReady stays false if any step before it throws.
     */
    public final void setupToolbar(View layout) {
        final ProfileActivity activity = this.activity;
        if (activity != null) {
            try {
                Toolbar toolbar = layout
                        .findViewById(R.id.profile_toolbar);
                toolbar.setTitle("");
                activity.setSupportActionBar(toolbar);

                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
                }
                activity.isReady = true;
            } catch (Exception e) {
                ErrorLogger.INSTANCE.reportSafely(e, true);
            }
        }
    }

    /**
     * Hides the stories section when the user has no history. Otherwise it replaces the story
     * adapter's items with the current history and notifies it. When storiesAdapter is null
     * nothing changes, because the section is built only in onPostExecute.
     */
    public final void refreshStories() {

        try {
            View vgStories = rootView.findViewById(R.id.profile_page_stories_layout);
            if (profileUser.getHistory() == null || profileUser.getHistory().size() <= 0) {
                vgStories.setVisibility(View.GONE);
                return;
            }

            if (storiesAdapter != null) {
                List histories = profileUser.getHistory();

                BaseItemAdapter itemAdapter = storiesAdapter.adapter;
                if (itemAdapter == null || histories == null) {
                    return;
                }

                storiesAdapter.adapter.setItems(histories.toArray());
                storiesAdapter.adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            ErrorLogger.INSTANCE.reportSafely(e, true);
        }

    }

    /**
     * Loads the photo at position into the view at the given size, then attaches a
     * SwipeTouchListener with mode 0. It returns early when profileUser is not loaded yet. Any
     * throwable is reported so one bad page does not break the pager.
     */
    public final void loadProfileImage(ImageViewObserver view, int position, Point size) {

        try {

            if (profileUser == null) {
                return;
            }

            // Pad the placeholder when there is no real photo to show
            if (!(profileUser.getChildren() != null && profileUser.getChildren().length > 1)
                    && (profileUser.getParentId() == null || profileUser.getParentId().intValue() == -1)) {
                int padding = Math.round(AppUtils.getScreenSize(activity).x / 4.2F);
                view.setPadding(padding, padding, padding, padding);
            }

            view.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Booking photoUser = userForPhoto(position);

            // Only the first page opened from search results, and only while the view has no tag
            // yet, is loaded with mobileApp=true and a BroadcastController created with code 8.
            // Every other page uses an empty extra parameter.
            if (activity.fromSearchResults && position == 0 && view.getTag() == null) {

                view.setImageChangeListener(new BroadcastController(
                        OtherProfilePage.this, view, photoUser,
                        size, 8));

                ((ImageLoader) MainActivity.loaders.imageLoader).loadPhoto(photoUser, "mobileApp=true", view,
                        "loadAsBitmap", "profilePage",
                        String.valueOf(size.x), String.valueOf(size.y));
            } else {
                ((ImageLoader) MainActivity.loaders.imageLoader).loadPhoto(photoUser, "", view,
                        "loadAsBitmap", "profilePage",
                        String.valueOf(size.x), String.valueOf(size.y));
            }

            view.setOnTouchListener(new SwipeTouchListener(
                    OtherProfilePage.this, 0));
        } catch (Throwable e) {
            ErrorLogger.INSTANCE.reportSafely(e, true);
        }
    }

    /**
     * Replaces the profile summary view in the page container. Any child tagged under the
     * container's id key is removed, and a fresh summary is inserted at index 2 unless the profile
     * is refunded. The tag lets later calls find the previous one. Inserting at index 2 needs at
     * least two children already in the container, or addView throws.
     */
    public final void addCounterView() {
        ViewGroup container = (LinearLayout) rootView.findViewById(R.id.profile_page_container);

        View counterView = null;
        for (int idx = 0; idx < container.getChildCount(); idx++) {
            View child = container.getChildAt(idx);
            if (child.getTag(R.id.profile_page_container) != null) {
                counterView = child;
                break;
            }
        }

        if (counterView != null) {
            container.removeView(counterView);
        }

        if (!profileUser.isRefunded()) {
            counterView = ViewUtils.createProfileSummaryView(activity, profileUser, "P");
            int paddingDP = 16;
            int paddingPx = AppUtils.dpToPx(activity, paddingDP);
            counterView.setPadding(paddingPx, 0, paddingPx, 0);

            counterView.setTag(R.id.profile_page_container, "profileCounterView");

            container.addView(counterView, 2);
        }
    }

    /**
     * Renders the gift strip from profileUser's reason field, a comma list of gift file names,
     * after adding refGifts to it when given. A refunded profile just hides the gift caption.
     * Because the merged list is written back to the profile, a later call with null still shows
     * the added gifts.
     */
    public final void showGifts(String refGifts) {

        if (profileUser.isRefunded()) {
            rootView.findViewById(R.id.profile_gift_caption).setVisibility(View.GONE);
            return;
        }

        ImageView giftIcon = (ImageView) rootView
                .findViewById(R.id.send_gift_icon);

        LinearLayout giftLayout = (LinearLayout) rootView
                .findViewById(R.id.profile_gifts_layout);

        // Every child after the first is collected before removing. Removing inside the index loop
        // would shift the remaining children and skip every other one.
        List<View> removeList = new ArrayList<>();
        for (int idx = 1; idx < giftLayout.getChildCount(); idx++) {
            View child = giftLayout.getChildAt(idx);
            removeList.add(child);
        }
        for(View child : removeList) {
            giftLayout.removeView(child);
        }

        // New gifts are joined in front of the stored ones with a comma separator. With no stored
        // list, refGifts becomes the whole list.
        if (refGifts != null) {
            if (!AppUtils.isNullOrEmpty(profileUser.getReason())) {
                profileUser.setReason(ValueUtils.newBuilderPair(refGifts, ",")
                        .append(profileUser.getReason()).toString());
            } else {
                profileUser.setReason(refGifts);
            }
        }

        if (!AppUtils.isNullOrEmpty(profileUser.getReason())) {

            String[] gifts = profileUser.getReason().split(",");

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) giftIcon.getLayoutParams();
            // The send-gift icon's left margin is set to 0 whenever there is at least one gift to
            // show.
            layoutParams.leftMargin = AppUtils.dpToPx(activity, 0);

            giftIcon.setLayoutParams(layoutParams);

            // Each name is loaded from the gifts folder under the stored base URL. Names
            // containing ".gif" are loaded as animations, others as bitmaps, into 48 dp centred
            // views with a 10 dp left margin. When the activity is gone or finishing, each
            // remaining gift is skipped.
            for (String gift : gifts) {

                if (activity == null || activity.isFinishing()) {
                    continue;
                }
                GifImageView giftView = new GifImageView(activity);

                giftView.setId(AppHelper.nextCounter());

                if (gift != null && gift.contains(".gif")) {
                    ((ImageLoader) MainActivity.loaders.imageLoader).loadGif(
                            AppHelper.getStoredBaseUrl() + "/img/gifts/" + gift, giftView);
                } else {
                    ((ImageLoader) MainActivity.loaders.imageLoader).loadUrl(
                            AppHelper.getStoredBaseUrl() + "/img/gifts/" + gift,
                            giftView,
                            "loadAsBitmap");
                }

                int iconSize = AppUtils.dpToPx(activity, 48);
                LinearLayout.LayoutParams laparam = new LinearLayout.LayoutParams(iconSize, iconSize);

                laparam.setMargins(AppUtils.dpToPx(activity, 10), 0, 0, 0);
                laparam.gravity = Gravity.CENTER;

                giftView.setLayoutParams(laparam);

                giftLayout.addView(giftView);
            }
        }
    }

    /**
     * Shows the page counter as position out of total, using level as the highest photo index.
     * Example: page 0 with level 3 shows "1 / 4". The text is blank when the profile or its level
     * is missing or the level is negative.
     */
    public final void updatePhotoCount(View view, int page) {
        try {
            TextView textViewCount = (TextView) view.findViewById(R.id.textViewProfileCount);

            if (profileUser == null || profileUser.getLevel() == null || profileUser.getLevel() < 0) {
                textViewCount.setText("");
                return;
            }
            int counter = page + 1;
            textViewCount.setText(counter + " / " + (profileUser.getLevel() + 1));
        } catch (Exception e) {
            ErrorLogger.INSTANCE.reportSafely(e, true);
        }
    }

    /**
     * Sizes the main photo frame to the full screen width. The height is half the screen height by
     * default, or scaled by the activity's height-to-width ratio when the activity exists.
     * Example: 1080 px wide with ratio 4:3 gives 4 * 1080 / 3 = 1440 px. Multiplying before
     * dividing keeps integer precision, and the screen Point is reused as the return value.
     */
    public final Point computePhotoSize(FrameLayout layout) {
        MainActivity mainActivity = (MainActivity) AppSession.getInstance().mainActivity;
        Point screenSize = AppUtils.getScreenSize(mainActivity);
        int displayWidth = screenSize.x;
        int height = screenSize.y / 2;

        final ProfileActivity profileActivity = activity;
        if (profileActivity != null) {
            height = profileActivity.height * displayWidth / profileActivity.width;
        }

        layout.getLayoutParams().width = displayWidth;
        layout.getLayoutParams().height = height;

        screenSize.x = displayWidth;
        screenSize.y = height;
        return screenSize;
    }

    /**
     * Dispatches on task code; codes other than 48 and 4 are ignored. For 48, success leads to the
     * permission request and failure does nothing. For 4, success fills the page and failure
     * closes the activity.
     */
    @Override
    public final void onPostExecute(MainActivity context, int taskCode, ServerResponse resp) throws org.json.JSONException {
        final ProfileActivity activity = this.activity;
        if (taskCode == 48) {
            if (resp.isSuccess()) {

                String []ermissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.ACCESS_WIFI_STATE
                };
                PrivacyResultListener privacyListener = new PrivacyResultListener(OtherProfilePage.this, 2);
                // The PrivacyResultListener created with code 2 receives the outcome of the
                // camera, audio and Wi-Fi state permission request.
                activity.requestPermission(ermissions, privacyListener);
            }

        } else if (taskCode == 4) {
            if (resp.isSuccess()) {

                // Only the first parsed profile is used, and it replaces any cached profile that
                // loadProfile set.
                profileUser = app.security.AppUtils.parseProfiles(resp.getData())[0];

                if (profileUser != null) {
                    View layout = rootView;
                    // When rootView is still null, the parsed data stays in profileUser but no
                    // view is touched.
                    if (layout != null) {
                        FrameLayout imageLayout = (FrameLayout) layout
                                .findViewById(R.id.profile_image_layout);

                        // A user without photos gets a single -1 placeholder id and the no-photo
                        // background. The array is then never empty for the code below.
                        if (profileUser.getChildren() == null || profileUser.getChildren().length == 0) {
                            profileUser.setChildren(AppUtils.createPhotoArray(new Long[]{-1L}));
                            Drawable photoDrawable = activity.getDrawable(R.drawable.background_nophoto_profile);
                            imageLayout.setBackground(photoDrawable);
                        }

                        // Thumbnails and pager are refreshed only when the server count differs
                        // from photoCount. Example: cached 1 and server 3 triggers a refresh. This
                        // needs photoAdapter, which exists only once setupPhotoPager has run.
                        if (profileUser.getChildren() != null && photoCount != profileUser.getChildren().length) {
                            showOtherPhotos(layout);
                            photoAdapter.setProfile(profileUser);
                            photoAdapter.notifyDataSetChanged();
                        }

                        // The toolbar is set up here only if setupToolbar has not already marked
                        // the activity ready.
                        if (!activity.isReady) {
                            setupToolbar(layout);
                        }

                        TextView fullName = (TextView) layout
                                .findViewById(R.id.user_profile_name);

                        ImageView statusIcon = (ImageView) layout
                                .findViewById(R.id.imageViewStatus);

                        ImageView vipIcon = (ImageView) layout
                                .findViewById(R.id.imageVipMembership);

                        // Rank 1 gets the online icon and any other rank the offline icon. Rank 0
                        // also shows the last-seen text further down. The VIP badge shows only
                        // when isGift is true.
                        if (profileUser.getRank().equals(1)) {
                            statusIcon.setImageResource(R.drawable.icon_online);
                        } else {
                            statusIcon.setImageResource(R.drawable.icon_offline);
                        }

                        if (!profileUser.isGift()) {
                            vipIcon.setVisibility(View.GONE);
                        } else {
                            vipIcon.setVisibility(View.VISIBLE);
                        }

                        TextView textViewID = (TextView) layout
                                .findViewById(R.id.user_profile_uid);

                        // A non-empty summary is shown as "ID:" followed by the summary and made
                        // clickable through listener code 6. Otherwise the label is hidden.
                        if (!AppUtils.isNullOrEmpty(profileUser.getSummary())) {
                            textViewID.setText("ID:" + profileUser.getSummary());
                            textViewID.setOnClickListener(new ButtonClickListener(
                                    OtherProfilePage.this, 6));
                        } else {
                            textViewID.setVisibility(View.GONE);
                        }

                        TextView textViewLocation = (TextView) layout
                                .findViewById(R.id.textViewLocation);

                        // The location line is built from note, then subtitle, then distance.
                        // Example: note "Berlin", subtitle "Germany" and position 12 give "Berlin,
                        // Germany  12 km".
                        if (!AppUtils.isNullOrEmpty(profileUser.getNote())) {
                            textViewLocation.setText(profileUser.getNote());
                        }

                        if (!AppUtils.isNullOrEmpty(profileUser.getSubtitle())) {
                            if (!AppUtils.isNullOrEmpty(profileUser.getNote())) {
                                textViewLocation.setText(textViewLocation.getText()
                                        + ", " + profileUser.getSubtitle());
                            } else {
                                textViewLocation.setText(profileUser
                                        .getSubtitle());
                            }
                        }

                        if (profileUser.getPosition() != null) {
                            textViewLocation.setText((textViewLocation.getText() + "  " +
                                    profileUser.getPosition() + " km"));
                        }

                        ViewUtils.styleNameText(fullName);

                        // The name line combines name, age and the visible flag through
                        // formatNameLine, after the name view is styled.
                        fullName.setText(AppUtils.formatNameLine(profileUser.getName(),
                                        profileUser.getAge(), profileUser.isVisible()));

                        TextView lastActiveText = (TextView) layout
                                .findViewById(R.id.textViewLastSeen);

                        // For rank 0 the last-seen label shows the range formatted from the expiry
                        // and close times. Any other rank hides it.
                        if (profileUser.getRank().intValue() == 0) {
                            lastActiveText.setVisibility(View.VISIBLE);
                            lastActiveText.setText(TimeUtils.formatTimeRange(profileUser.getExpiresAt(),
                                    profileUser.getClosedAt()));
                        } else {
                            lastActiveText.setVisibility(View.GONE);
                        }

                        addCounterView();

                        // Stories are built only when the profile is not refunded and not blocked.
                        // Errors in this block are reported on their own, so the rest of the page
                        // still fills.
                        if (!profileUser.isRefunded() && (profileUser.getRestriction() == null || !profileUser.getRestriction().isBlocked())) {


                            try {

                                if (profileUser.getHistory() != null && profileUser.getHistory().size() > 0) {
                                    View storiesLayout = rootView.findViewById(R.id.profile_page_stories_layout);
                                    ViewGroup vgStories = (ViewGroup) rootView.findViewById(R.id.profile_page_story_posts);

                                    vgStories.removeAllViews();
                                    storiesAdapter = new StoryController(activity);
                                    storiesAdapter.storyData = profileUser;

                                    ViewGroup storiesView = (ViewGroup) storiesAdapter.createStoryView(profileUser.getBookingId(),
                                            2, profileUser.getHistory());
                                    vgStories.addView(storiesView);
                                    int itemCount = profileUser.getHistory().size();
                                    // rowCount is min(itemCount, 1), so the grid is always one
                                    // item row high. Example: five stories give 1 × itemHeight.
                                    // The cast needs the controller's adapter to be a
                                    // StoryGridAdapter.
                                    int rowCount = (itemCount > 1) ? 1 : itemCount;
                                    storiesView.getLayoutParams().height = ((StoryGridAdapter) storiesAdapter.adapter).itemHeight * rowCount;
                                    storiesView.setLayoutParams(storiesView.getLayoutParams());
                                    storiesLayout.setOnTouchListener(new SwipeTouchListener(OtherProfilePage.this, 2));

                                    View btnHideStories = storiesLayout.findViewById(R.id.profile_page_stories_grid_icon);
                                    // The grid icon hides the stories through listener code 0. The
                                    // stories area also forwards swipes through a
                                    // SwipeTouchListener with mode 2.
                                    btnHideStories.setOnClickListener(new ButtonClickListener(OtherProfilePage.this, 0));

                                    storiesLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                ErrorLogger.INSTANCE.reportSafely(e, true);
                            }
                        }

                        // The chat button uses listener code 1 and the pay button code 2. Both are
                        // hidden again below when a footer notice is shown.
                        layout.findViewById(R.id.buttonGotoChat).setOnClickListener(new ButtonClickListener(
                                OtherProfilePage.this, 1));

                        layout.findViewById(R.id.buttonPayForProfile).setOnClickListener(new ButtonClickListener(
                                OtherProfilePage.this, 2));

                        // About-me and looking-for sections show their text when present.
                        // Otherwise their whole captions are hidden.
                        if (!AppUtils.isNullOrEmpty(profileUser.getHeader())) {
                            TextView textViewHeader = (TextView) layout.findViewById(R.id.profile_aboutme_value);
                            textViewHeader.setText(profileUser.getHeader());
                        } else {
                            layout.findViewById(R.id.profile_aboutme_caption).setVisibility(View.GONE);
                        }

                        if (!AppUtils.isNullOrEmpty(profileUser.getFooter())) {
                            TextView textViewFooter = (TextView) layout.findViewById(R.id.profile_looking_for_value);
                            textViewFooter.setText(profileUser.getFooter());
                        } else {
                            layout.findViewById(R.id.profile_looking_for_caption).setVisibility(View.GONE);
                        }


                        // Tags come from the unit string through applySelection. When buildTagView
                        // returns null, or there is no unit string, the tags caption is hidden.
                        if (!AppUtils.isNullOrEmpty(profileUser.getUnit())) {

                            RelativeLayout lGiftLayout = (RelativeLayout) layout
                                    .findViewById(R.id.profile_mytags_for_value);


                            String strTags = profileUser.getUnit();

                            List tagList = ProfileTagsHelper.INSTANCE.applySelection(strTags);

                            View viewTags = ProfileTagsHelper.INSTANCE.buildTagView(activity, tagList, true);

                            if (viewTags != null) {
                                lGiftLayout.addView(viewTags);
                                layout.findViewById(R.id.profile_maytags_caption).setVisibility(View.VISIBLE);
                            } else {
                                layout.findViewById(R.id.profile_maytags_caption).setVisibility(View.GONE);
                            }
                        } else {
                            layout.findViewById(R.id.profile_maytags_caption).setVisibility(View.GONE);
                        }

                        // The three info tables are filled only when paymentInfo exists. In each
                        // section, rowcount adds up addInfoRow results, and a total of 0 hides
                        // that table with its caption and divider.
                        if (profileUser.getPaymentInfo() != null) {

                            TableLayout profileTableAppearance = (TableLayout) layout
                                    .findViewById(R.id.profile_table_appearance);

                            int rowcount = 0;

                            rowcount += addInfoRow(
                                    profileTableAppearance,
                                    R.string.profile_eyecolortype_label,
                                    profileUser.getPaymentInfo().getEyeColor());

                            rowcount += addInfoRow(
                                    profileTableAppearance,
                                    R.string.profile_haircolortype_label,
                                    profileUser.getPaymentInfo().getHairColor());


                            rowcount += addInfoRow(
                                    profileTableAppearance,
                                    R.string.profile_eyeweartype_label,
                                    profileUser.getPaymentInfo().getEyewear());

                            rowcount += addInfoRow(
                                    profileTableAppearance,
                                    R.string.profile_bodytype_label,
                                    profileUser.getPaymentInfo().getBodyType());

                            rowcount += addInfoRow(
                                    profileTableAppearance,
                                    R.string.profile_bodyarttype_label,
                                    profileUser.getPaymentInfo().getBodyArt());

                            rowcount += addInfoRow(
                                    profileTableAppearance,
                                    R.string.profile_etnicitytype_label,
                                    profileUser.getPaymentInfo().getEthnicity());


                            rowcount += addInfoRow(
                                    profileTableAppearance,
                                    R.string.profile_bestfeaturetype_label,
                                    profileUser.getPaymentInfo().getBestFeature());

                            rowcount += addInfoRow(
                                    profileTableAppearance,
                                    R.string.profile_appearancetype_label,
                                    profileUser.getPaymentInfo().getAppearance());

                            rowcount += addInfoRow(
                                    profileTableAppearance,
                                    R.string.profile_height_label,
                                    String.valueOf(profileUser.getWidth()));


                            rowcount += addInfoRow(
                                    profileTableAppearance,
                                    R.string.profile_weight_label,
                                    String.valueOf(profileUser.getHeight()));

                            if (rowcount == 0) {
                                profileTableAppearance.setVisibility(View.GONE);
                                layout.findViewById(R.id.profile_table_appearance_caption).setVisibility(View.GONE);
                                layout.findViewById(R.id.profile_table_appearance_div).setVisibility(View.GONE);
                            }

                            TableLayout profileTableLifestyle = (TableLayout) layout
                                    .findViewById(R.id.profile_table_lifestyle);


                            rowcount = 0;

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_orientationtype_label,
                                    profileUser.getPaymentInfo().getOrientation());


                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_drinkingtype_label,
                                    profileUser.getPaymentInfo().getDrinking());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_smokingtype_label,
                                    profileUser.getPaymentInfo().getSmoking());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_relationtype_label,
                                    profileUser.getPaymentInfo().getRelationship());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_occupationtype_label,
                                    profileUser.getPaymentInfo().getOccupation());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_profession_label,
                                    profileUser.getAddress());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_annualincometype_label,
                                    profileUser.getPaymentInfo().getIncome());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_livingtype_label,
                                    profileUser.getPaymentInfo().getLiving());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_relocationtype_label,
                                    profileUser.getPaymentInfo().getRelocation());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_seekingrelationshiptype_label,
                                    profileUser.getPaymentInfo().getSeeking());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_interests_label,
                                    profileUser.getTitle());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_activities_label,
                                    profileUser.getDescription());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_books_label,
                                    profileUser.getSku());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_movies_label,
                                    profileUser.getColor());

                            rowcount += addInfoRow(
                                    profileTableLifestyle,
                                    R.string.profile_music_label,
                                    profileUser.getCategory());

                            if (rowcount == 0) {
                                profileTableLifestyle.setVisibility(View.GONE);
                                layout.findViewById(R.id.profile_table_lifestyle_caption).setVisibility(View.GONE);
                                layout.findViewById(R.id.profile_table_lifestyle_div).setVisibility(View.GONE);
                            }

                            TableLayout profileTableCultural = (TableLayout) layout
                                    .findViewById(R.id.profile_table_cultural);

                            rowcount = 0;

                            rowcount += addInfoRow(
                                    profileTableCultural,
                                    R.string.profile_educationtype_label,
                                    profileUser.getPaymentInfo().getEducation());

                            rowcount += addInfoRow(
                                    profileTableCultural,
                                    R.string.profile_languagetype_label,
                                    profileUser.getPaymentInfo().getLanguage());

                            rowcount += addInfoRow(
                                    profileTableCultural,
                                    R.string.profile_religiontype_label,
                                    profileUser.getPaymentInfo().getReligion());

                            rowcount += addInfoRow(
                                    profileTableCultural,
                                    R.string.profile_starsigntype_label,
                                    profileUser.getPaymentInfo().getStarSign());

                            if (rowcount == 0) {
                                profileTableCultural.setVisibility(View.GONE);
                                layout.findViewById(R.id.profile_table_cultural_caption).setVisibility(View.GONE);
                                layout.findViewById(R.id.profile_table_cultural_div).setVisibility(View.GONE);
                            }
                        }


                        // The footer notice is chosen by priority: state "R", then state "D", then
                        // reference "FV" or "FP", then restriction. memberSetText is cleared first
                        // so a previous restriction message does not remain.
                        TextView editMessage = (TextView) this.rootView
                                .findViewById(R.id.profile_bottom_info);

                        editMessage.setVisibility(View.GONE);

                        activity.getCurrentFragment().memberSetText = null;

                        if ("R".equals(profileUser.getState())) {
                            editMessage.setText(AppUtils.getString(R.string.profile_deleted));
                        } else if ("D".equals(profileUser.getState())) {
                            editMessage.setText(AppUtils.getString(R.string.profile_suspended));
                        } else if ("FV".equals(profileUser.getReference()) ||
                                "FP".equals(profileUser.getReference())) {
                            editMessage.setText(AppUtils.getString(R.string.profile_photoVerification));
                        } else if (profileUser.getRestriction() != null) {
                            // A blocked restriction sets the footer text. A non-empty restriction
                            // message sets no footer text, so the chat controls are not hidden by
                            // this branch.
                            if (profileUser.getRestriction().isBlocked() || profileUser.getRestriction().hasMessage()) {

                                if (profileUser.getRestriction().isBlocked()) {
                                    editMessage.setText(AppUtils.getString(R.string.restrict_youareblocked));
                                } else if (profileUser.getRestriction().hasMessage() &&
                                        !AppUtils.isNullOrEmpty(profileUser.getRestriction().getMessage())) {
                                    // A restriction message is not shown in the bottom bar. It
                                    // goes to the current fragment's memberSetText and the chat input
                                    // shows it as an edit hint, so chat stays available.
                                    activity.getCurrentFragment().memberSetText = profileUser.getRestriction().getMessage();
                                    if (helper != null) {
                                        helper.showEditHint();
                                    }
                                }
                            }

                            // needsRefresh makes the activity rebuild its options menu.
                            if (profileUser.getRestriction().needsRefresh()) {
                                activity.invalidateOptionsMenu();
                            }
                        }

                        // Any footer text shows the notice and hides the chat frame, the chat
                        // button and the pay button together.
                        if (!AppUtils.isBlank(editMessage.getText())) {
                            editMessage.setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.chat_bottom_frame).setVisibility(View.GONE);
                            rootView.findViewById(R.id.buttonGotoChat).setVisibility(View.GONE);
                            rootView.findViewById(R.id.buttonPayForProfile).setVisibility(View.GONE);
                        }

                        layout.findViewById(R.id.verify_photo_layout).setVisibility(View.GONE);

                        layout.findViewById(R.id.verify_photo_layout).setVisibility(View.GONE);

                        // The verify-photo layout is shown when either the reference or the last
                        // name equals "VE"; otherwise it stays hidden.
                        if ("VE".equals(profileUser.getReference()) ||
                                "VE".equals(profileUser.getLastName())) {
                            layout.findViewById(R.id.verify_photo_layout).setVisibility(View.VISIBLE);

                            if ("VE".equals(profileUser.getReference())) {
                                layout.findViewById(R.id.verify_photo_layout).setVisibility(View.VISIBLE);
                            }

                        }

                        // The gift icon opens the send-gift action through listener code 5.
                        // showGifts(null) then draws the stored gift list without adding anything.
                        ButtonClickListener btnSendGift = new ButtonClickListener(
                                OtherProfilePage.this, 5);

                        ImageView btnGift = (ImageView) layout
                                .findViewById(R.id.send_gift_icon);

                        btnGift.setOnClickListener(btnSendGift);

                        showGifts(null);


                        // This flag is true when a restriction is present and needsRefresh returns
                        // true. For a profile that is not refunded it shows the block button with
                        // the unblock label and a UserClickListener that gets the flag.
                        boolean userBlocked = (profileUser.getRestriction() != null &&
                                profileUser.getRestriction().needsRefresh());

                        if (userBlocked && !profileUser.isRefunded()) {
                            AppCompatButton blockButton = layout.findViewById(R.id.profile_block_btn);
                            blockButton.setText(AppUtils.getString(R.string.profile_menu_unblock));
                            blockButton.setOnClickListener(new UserClickListener(
                                    1, OtherProfilePage.this, userBlocked));
                            blockButton.setVisibility(View.VISIBLE);
                        }

                        int value = 0;

                        CircularProgressBar progressBar = layout
                                .findViewById(R.id.profile_score_bar);

                        TextView scoreText = (TextView) layout
                                .findViewById(R.id.profile_score_text);

                        LinearLayout scoreValueLayout = (LinearLayout) layout
                                .findViewById(R.id.profile_score_value_layout);

                        int like = 0;
                        int dislike = 0;

                        // Checkpoint is a comma list of tokens such as "L30" and "D10". A later
                        // token with the same letter overrides an earlier one, and tokens starting
                        // with other letters are ignored.
                        if (!AppUtils.isNullOrEmpty(profileUser.getCheckpoint())) {
                            String[] params = profileUser.getCheckpoint().split(",");

                            for (String var : params) {
                                if (var.startsWith("L")) {
                                    like = Integer.parseInt(var.substring(1));
                                } else if (var.startsWith("D")) {
                                    dislike = Integer.parseInt(var.substring(1));
                                }
                            }
                        }

                        int total = like + dislike;

                        if (total > 0) {
                            // Integer percentage of likes, truncated. Example: 30 likes and 10
                            // dislikes give 30 * 100 / 40 = 75, and 1 like with 2 dislikes gives
                            // 33.
                            value = like * 100 / total;

                            scoreText.setVisibility(View.GONE);
                            scoreValueLayout.setVisibility(View.VISIBLE);

                            TextView scoreLike = (TextView) layout
                                    .findViewById(R.id.profile_score_like);

                            TextView scoreDislike = (TextView) layout
                                    .findViewById(R.id.profile_score_dislike);

                            scoreLike.setText(String.valueOf(like));

                            scoreDislike.setText(String.valueOf(dislike));

                            ImageView iconThumpUp = layout.findViewById(R.id.icon_thump_up);

                            ImageView iconThumpDown = layout.findViewById(R.id.icon_thump_down);

                            iconThumpUp.setColorFilter(ContextCompat.getColor(activity, R.color.aluminum));

                            iconThumpDown.setColorFilter(ContextCompat.getColor(activity, R.color.aluminum));


                        } else {
                            // With no votes the score caption is hidden and the bar is titled
                            // "0%". value stays 0, so the animation below ends at zero.
                            layout.findViewById(R.id.profile_score_caption).setVisibility(View.GONE);
                            progressBar.setTitle("0%");
                        }

                        PrivacyResultListener progressCallback = new PrivacyResultListener(progressBar, 1);

                        // Animate the score bar up to the like percentage
                        try {
                            // ObjectAnimator drives the bar through a setter for the
                            // "animateProgress" property, moving linearly from 0 to value over
                            // 1200 ms. The end listener and the update listener share
                            // progressCallback.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(progressBar, "animateProgress", 0f, value);
                            animator.setDuration(1200L);
                            animator.setInterpolator(new LinearInterpolator());
                            animator.addListener(new ProgressAnimatorListener(progressBar, value, progressCallback));
                            animator.addUpdateListener(new AnimationUpdater(progressBar, progressCallback, 3));
                            animator.start();
                        } catch (Exception e) {
                            ErrorLogger.INSTANCE.reportSafely(e, true);
                        }

                        if (profileUser.getChildren() != null) {
                            // The slideshow controller is built with the pager, the photo count
                            // and the play-button frame; no reference to it is kept here.
                            SlideshowController slider = new SlideshowController(activity, photoPager,
                                    profileUser.getChildren().length, (FrameLayout) layout.findViewById(R.id.slide_show_play));
                        }

                        AppBarLayout appBarLayout = (AppBarLayout) layout
                                .findViewById(R.id.profile_appbarlayout);

                        Toolbar toolbar = (Toolbar) layout
                                .findViewById(R.id.profile_toolbar);

                        ScrollView profileScroll = (ScrollView) layout
                                .findViewById(R.id.profile_scrollview);

                        TypedValue typedValue = new TypedValue();
                        // The theme's primary color is resolved into typedValue and passed with
                        // the scroll view, app bar and layout to the scroll listener.
                        activity.getTheme().resolveAttribute(com.bumptech.glide.R.attr.colorPrimary, typedValue, true);

                        TextView toolbarText = (TextView) layout.findViewById(R.id.user_profile_name);
                        String toolbarTitle = String.valueOf(toolbarText.getText());

                        profileScroll.getViewTreeObserver().addOnScrollChangedListener(
                                new ProfileScrollListener(OtherProfilePage.this, profileScroll, appBarLayout, typedValue, layout));

                        View videoCallLayout = layout.findViewById(R.id.profile_video_call);
                        View voiceCallLayout = layout.findViewById(R.id.profile_voice_call);

                        // Refunded profiles hide both call entries. Otherwise video uses listener
                        // code 3 and voice code 4.
                        if (profileUser.isRefunded()) {
                            videoCallLayout.setVisibility(View.GONE);
                            voiceCallLayout.setVisibility(View.GONE);
                        } else {
                            videoCallLayout.setOnClickListener(new ButtonClickListener(OtherProfilePage.this, 3));
                            voiceCallLayout.setOnClickListener(new ButtonClickListener(OtherProfilePage.this, 4));
                        }


                        Ads nativeAds = (Ads) layout.findViewById(R.id.profile_native_ads_original);
                        Ads bannerAds = (Ads) layout.findViewById(R.id.profile_banner_ads_original);

                        SessionState sessionState = SessionState.DEFAULT;
                        // When the shown profile is the signed-in account, its main photo id is
                        // copied into the session account. The navigation header is refreshed
                        // whenever the header image's tag differs from that id, including when
                        // only one side is null. Example: id 42 with tag null updates the header;
                        // both null does not.
                        if (sessionState.account.getBookingId().equals(profileUser.getBookingId())) {
                            sessionState.account.setParentId(profileUser.getParentId());
                            Long accountId = profileUser.getParentId();
                            NavigationView navView = (NavigationView) context.findViewById(R.id.nav_view);
                            ImageViewObserver ivProfile = (ImageViewObserver) navView.getHeaderView(0).findViewById(R.id.navProfileImageView);
                            Long imageTag = (Long) ivProfile.getTag(R.id.account_profile_photo);

                            if ((accountId == null && imageTag != null)
                                    || (accountId != null && imageTag == null)
                                    || (accountId != null && !accountId.equals(imageTag))
                                    || (imageTag != null && !imageTag.equals(accountId))) {
                                context.updateNavHeader();
                            }
                        }
                    }
                }
            } else {
                // A failed profile load closes the profile activity.
                activity.finish();
            }
        }
    }

    /**
     * Builds the request path for the loader. Code 48 gives the permission-check path with
     * profileId and actionType=MEDIA_CALL. Code 4 gives the profile-load path with profileId and
     * rcnt. Any other code returns null. values[0] is the id string passed to execute.
     */
    @Override
    public final String onPreExecute(MainActivity context, int taskCode, Object... values) {

        if (taskCode == 48) {
            StringBuilder request = new StringBuilder();

            request.append(AppUtils.getString(R.string.server_check_permission))
                    .append("?profileId=").append(values[0])
                    .append("&actionType=MEDIA_CALL");
            return request.toString();
        } else if (taskCode == 4) {
            // rcnt is the number of messages from the other user in the locally cached chat for
            // userId, sent with the profile load request.
            Integer numLocalMessages = helper.countOtherUserMessages(
                    DataCacheManager.getInstance().getChatData(userId, false));
            StringBuilder request = new StringBuilder();

            request
                    .append(AppUtils.getString(R.string.server_profile_load))
                    .append("?profileId=")
                    .append(values[0])
                    .append("&rcnt=" + numLocalMessages);

            return request.toString();
        }

        return null;
    }

}

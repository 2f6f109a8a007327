/*
 * Handles callbacks for TelbeLorEditActivity's edit screen. A chosen GIF becomes a 128 dp sticker,
 * added through a new EditOverlay on the activity's root layout. Selection changes open the
 * activity's popup for the selected view. openStoryEditor serializes the root layout's children
 * into an intent for StoryDefinitionActivity. openPicker starts either the file picker (request
 * 26) or the location map (request 28) with startActivityForResult, so each result comes back to
 * the edit activity under that code. Every failure is reported to CrashReporter and does not
 * propagate.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.base2.UserSettings;
import app.drawing.EditOverlay;
import app.drawing.SelectionListener;
import chat.giphy.GifSelectListener;
import app.chat.image.FileUploader;
import app.mediaedit.ProcessTask;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.LocationHelper;
import app.util.StoryElementCodec;

import com.giphy.sdk.core.models.Media;
import com.mobile.android.eris.R;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Order;

import pl.droidsonroids.gif.GifImageView;

/**
 * One listener class serves several roles for TelbeLorEditActivity, chosen by type. On permission,
 * type 0 opens the file picker and any other type opens the location map. Stickers added here get
 * type 3.
 */
public final class MediaEditListener
        implements PickerCallback,
        GifSelectListener,
        SelectionListener
{
    /**
     * The type is fixed per instance and picks the branch in openPicker.
     */
    public MediaEditListener(TelbeLorEditActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    private void reset() {
    }

    private final void release() {
    }

    @Override
    public void onGifSelected(Media gif) {
        TelbeLorEditActivity activity = this.activity;
        try {
            RelativeLayout rootLayout;
            // Each GIF gets its own overlay, whose selection events go to a fresh listener of type
            // 3 and so reach onSelectionChanged.
            EditOverlay viewHelper = new EditOverlay(rootLayout = activity.rootLayout, true, new MediaEditListener(activity, 3), 0);
            // The fixed-height rendition is used; if the media has no such rendition, the
            // resulting exception is caught and no sticker is added.
            String imageUrl = gif.getImages().getFixedHeight().getGifUrl();
            GifImageView imageView = new GifImageView(rootLayout.getContext());
            // The sticker is square: both sides take the same pixel size, converted from 128 dp
            // for this screen.
            int size = AppUtils.dpToPx(rootLayout.getContext(), 128);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            viewHelper.addGifSticker(imageView, imageUrl, Boolean.FALSE);
            // The tool panel closes only after the sticker was added; on an exception it stays
            // open.
            activity.hideToolPanel();
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    @Override
    public void onSelectionChanged(View view, boolean stay) {
        // All branches make the same call, so the outcome does not depend on type.
        switch (type) {
            case 3:
                activity.showPopup(view, stay);
                return;
            case 4:
                activity.showPopup(view, stay);
                return;
            case 6:
                activity.showPopup(view, stay);
                return;
            default:
                activity.showPopup(view, stay);
                return;
        }
    }

    public void openStoryEditor(ProcessTask mediaType) {
        TelbeLorEditActivity activity = this.activity;

        try {
            Intent intent = new Intent(activity, StoryDefinitionActivity.class);
            intent.putExtra("mediaType", mediaType);

            // The codec is created once and cached on the activity, so later calls reuse it.
            if (activity.helper == null) {
                activity.helper = new StoryElementCodec(activity, activity.rootLayout, true);
            }

            // The serialized layout children travel in the "config" extra to the story definition
            // screen.
            intent.putExtra("config", activity.helper.serializeChildren());
            Order order = activity.storyPost;
            // The "storyPost" extra is added only when the activity holds a post, so the receiver
            // sees no such extra otherwise.
            if (order != null) {
                intent.putExtra("storyPost", order);
            }

            activity.startActivity(intent);
            UserSettings.getInstance();
            // The transition has to follow startActivity directly to apply to this launch.
            activity.overridePendingTransition(R.anim.activity_animate_diagonal_right_enter,
                    R.anim.activity_animate_diagonal_right_exit);
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }

    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void openPicker() {
        BaseActivity activity = this.activity;
        switch (type) {
            case 0:
                try {
                    // Request code 26 tells the activity's onActivityResult that the result is a
                    // picked file.
                    activity.startActivityForResult(FileUploader.createPickerIntent(6, false), 26);
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                try {
                    double latitude;
                    double longitude;
                    // Sources are tried in order: last known fix, then the account's stored
                    // coordinates, then 0.0 for each missing value. For example, an account with a
                    // latitude but no longitude yields (latitude, 0.0).
                    if (LocationHelper.lastLocation != null) {
                        latitude = LocationHelper.lastLocation.latitude;
                        longitude = LocationHelper.lastLocation.longitude;
                    } else {
                        // fall back to the position stored on the own profile
                        SessionState session = SessionState.DEFAULT;
                        Booking account = session.account;
                        // Longitude defaults to 0.0 before the branches, so only a non-null
                        // account longitude overwrites it.
                        longitude = 0.0;
                        if (account != null) {
                            latitude = account.getLatitude() != null ? session.account.getLatitude().doubleValue() : 0.0;
                            if (session.account.getLongitude() != null) {
                                longitude = session.account.getLongitude();
                            }
                        } else {
                            latitude = 0.0;
                        }
                    }
                    // The intent is built from the top activity on the stack, but this activity
                    // starts it, so the result still returns here under code 28.
                    Intent intent = new Intent(ActivityStack.getTopActivity(), LocationMapActivity.class);
                    intent.putExtra("LAT", latitude);
                    intent.putExtra("LNG", longitude);
                    Booking profile = SessionState.DEFAULT.account;
                    if (profile != null) {
                        // PROFILE_ID is added only when an account is present; otherwise the map
                        // opens without it.
                        intent.putExtra("PROFILE_ID", profile.getBookingId());
                    }
                    intent.putExtra("MAP_ONLY_VIEW", false);
                    // The map opens as more than a view (MAP_ONLY_VIEW false) with
                    // MAP_OBTAIN_LOCATION set.
                    intent.putExtra("MAP_OBTAIN_LOCATION", true);
                    activity.startActivityForResult(intent, 28);
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
        }
    }

    /**
     * type selects the branch in openPicker; activity is the edit screen that every callback acts
     * on.
     */
    public final int type;
    public final TelbeLorEditActivity activity;
}

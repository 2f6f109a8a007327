/*
 * Binds live broadcast entries to grid cells: each cell shows the broadcaster or group picture,
 * name, viewer count, country flag, privacy locks, gender, a mode or game badge, a blocked or
 * favourite mark and, outside one package, a row of pulsing guest avatars. getView reuses recycled
 * rows through a holder stored as the view tag, fills every widget from the Participant at that
 * position, and sizes the picture from the screen width and gridMargin. populateGuests tears down
 * the previous cell's pulsators before adding new ones, and startPulsator runs once each guest
 * view has been laid out. Errors while binding are reported and the partly filled row is still
 * returned.
 */
package app.broadcast;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.Photo;
import com.mobile.eris.model.StreamStatus;

import java.util.ArrayList;

import app.base2.BaseItemAdapter;
import app.util.VersusSession;
import app.util.AppGlobals.AppContainer;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.ViewHelper;
import app.storage.ImageLoader;
import animation.reaction.BroadcastEffects;

import pl.droidsonroids.gif.GifImageView;

public final class BroadcastGridAdapter extends BaseItemAdapter {
    /**
     * Horizontal space in pixels taken from the screen width before the rest is split between the
     * two grid columns.
     */
    public int gridMargin;
    /**
     * Last row returned by getView.
     */
    public View currentView;

    public BroadcastGridAdapter(Object[] objectArray, BaseActivity baseActivity) {
        super(objectArray, baseActivity);
    }

    /**
     * Colours and starts a guest's pulsing ring; it is reached through View.post, so the view has
     * been laid out. Example: id 1234 ends in 4, so lightColors[4] is used; the array needs
     * entries for indices 0 to 9.
     */
    public static void startPulsator(BroadcastGridAdapter adapter, Long userId, CirclePulsator pulsator) {
        String idText = String.valueOf(userId);
        // the last digit of the id picks the pulse colour
        int colorIndex = Integer.parseInt(idText.substring(idText.length() - 1));
        pulsator.setColor(adapter.activity.getResources().getColor(BroadcastEffects.lightColors[colorIndex]));
        if (!pulsator.isRunning()) {
            pulsator.start();
            return;
        }
        // A started pulsator that populateGuests hid is shown and refreshed.
        pulsator.refresh();
        pulsator.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up each widget of a broadcast_grid_item row once, so recycled rows skip these
     * findViewById calls in getView.
     */
    public static SimpleRowHolder createViewHolder(View view) {
        SimpleRowHolder simpleRowHolder = new SimpleRowHolder();
        simpleRowHolder.titleView = (TextView) view.findViewById(R.id.textViewProfileName);
        ViewHelper.applyTextFix(simpleRowHolder.titleView);
        simpleRowHolder.avatarImage = (com.mobile.eris.custom.ImageViewObserver) view.findViewById(R.id.broadcast_background_photo);
        simpleRowHolder.coverImage = (com.mobile.eris.custom.ImageViewObserver) view.findViewById(R.id.broadcast_group_profile_photo);
        simpleRowHolder.subtitleView = (TextView) view.findViewById(R.id.broadcast_viewer_grid_count);
        simpleRowHolder.membersLockIcon = (ImageView) view.findViewById(R.id.broadcast_img_type);
        simpleRowHolder.requestsLockIcon = (ImageView) view.findViewById(R.id.broadcast_img_haspwd);
        simpleRowHolder.flagIcon = (ImageView) view.findViewById(R.id.broadcast_img_group);
        simpleRowHolder.secondaryIcon = (ImageView) view.findViewById(R.id.broadcast_profile_grid_flag);
        GifImageView gifImageView = (GifImageView) view.findViewById(R.id.broadcast_viewer_grid_streaming_icon);
        simpleRowHolder.primaryIcon = (ImageView) view.findViewById(R.id.broadcast_img_gender);
        simpleRowHolder.nameView = (TextView) view.findViewById(R.id.broadcast_private_status);
        simpleRowHolder.countView = (TextView) view.findViewById(R.id.broadcast_group_name_livestream);
        simpleRowHolder.menuIcon = (ImageView) view.findViewById(R.id.broadcast_viewer_activity_icon);
        simpleRowHolder.actionIcon = (ImageView) view.findViewById(R.id.broadcast_viewer_favorited_icon);
        simpleRowHolder.container = (ViewGroup) view.findViewById(R.id.broadcast_guests_view);
        return simpleRowHolder;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        SimpleRowHolder simpleRowHolder;
        Participant participant;
        int versusLevel;
        try {
            // A fresh row is inflated and given a holder; a recycled row already carries its
            // holder as the tag.
            if (view == null) {
                view = this.inflater.inflate(R.layout.broadcast_grid_item, null);
                simpleRowHolder = BroadcastGridAdapter.createViewHolder(view);
                view.setTag(simpleRowHolder);
            } else {
                simpleRowHolder = (SimpleRowHolder)view.getTag();
            }
            // An empty slot returns the row with whatever the previous item left in it.
            if ((participant = (Participant)this.getItem(position)) == null) {
                return view;
            }
            if (participant.getUser() != null) {
                simpleRowHolder.titleView.setText(AppUtils.formatDisplayName(participant.getUser().getName(), participant.getUser().getAge(), participant.getUser().isVerified()));
            } else {
                simpleRowHolder.titleView.setText("");
            }
            // Both locks are reset first because a recycled row may still show the last item's
            // state. The second lock appears only for private broadcasts that have a password.
            simpleRowHolder.membersLockIcon.setVisibility(View.VISIBLE);
            simpleRowHolder.requestsLockIcon.setVisibility(View.GONE);
            if (participant.isPrivate()) {
                simpleRowHolder.membersLockIcon.setImageResource(R.drawable.icon_broadcast_private);
                if (!AppUtils.isEmpty(participant.getPassword())) {
                    simpleRowHolder.requestsLockIcon.setVisibility(View.VISIBLE);
                }
            } else {
                simpleRowHolder.membersLockIcon.setVisibility(View.GONE);
            }
            // Only "M" and "F" get an icon; any other or null gender hides it.
            simpleRowHolder.primaryIcon.setVisibility(View.VISIBLE);
            if ("M".equals(participant.getGender())) {
                simpleRowHolder.primaryIcon.setImageResource(R.drawable.icon_gender_male);
            } else if ("F".equals(participant.getGender())) {
                simpleRowHolder.primaryIcon.setImageResource(R.drawable.icon_gender_female);
            } else {
                simpleRowHolder.primaryIcon.setVisibility(View.GONE);
            }
            if (participant.isPrivate()) {
                TextView textView = simpleRowHolder.nameView;
                Long broadcastId = participant.getId();
                // Status codes kept per broadcast id: 3 approved, 4 rejected, 2 requested. An
                // absent or other code leaves the text null, and the blank check below then hides
                // the label.
                Integer status = (Integer)BroadcastMessageHandler.privateRequestStatuses.get(broadcastId);
                String statusText = null;
                if (status != null) {
                    if (status == 3) {
                        statusText = AppUtils.getString(R.string.broadcast_private_approved);
                    } else if (status == 4) {
                        statusText = AppUtils.getString(R.string.broadcast_private_rejected);
                    } else if (status == 2) {
                        statusText = AppUtils.getString(R.string.broadcast_private_requested);
                    }
                }
                textView.setText((CharSequence)statusText);
                if (AppUtils.isBlank(simpleRowHolder.nameView.getText())) {
                    simpleRowHolder.nameView.setVisibility(View.GONE);
                } else {
                    simpleRowHolder.nameView.setVisibility(View.VISIBLE);
                }
            } else {
                simpleRowHolder.nameView.setVisibility(View.GONE);
            }
            // Read inside the first try so that a failing participant ends binding here, before
            // any badge is set.
            versusLevel = participant.getVersusLevel();
        } catch (Throwable throwable) {
            CrashReporter.instance.reportSafely(throwable, true);
            return view;
        }
        BaseActivity baseActivity = this.activity;
        try {
            // Only one badge shows, by priority: versus, match mode, conference, then game type.
            // Level 2 or higher uses icon_versus2 and level 1 uses icon_versus3.
            if (versusLevel >= 1) {
                simpleRowHolder.menuIcon.setImageDrawable(baseActivity.getDrawable(participant.getVersusLevel() >= 2 ? R.drawable.icon_versus2 : R.drawable.icon_versus3));
                simpleRowHolder.menuIcon.setVisibility(View.VISIBLE);
            } else if (participant.isMatchMode()) {
                simpleRowHolder.menuIcon.setImageDrawable(baseActivity.getDrawable(R.drawable.icon_double_hearts_colored));
                simpleRowHolder.menuIcon.setVisibility(View.VISIBLE);
            } else if (participant.isConference()) {
                simpleRowHolder.menuIcon.setImageDrawable(baseActivity.getDrawable(R.drawable.icon_start_conference));
                simpleRowHolder.menuIcon.setVisibility(View.VISIBLE);
            } else if (!AppUtils.isEmpty(participant.getGameType())) {
                if ("WG".equals(participant.getGameType())) {
                    simpleRowHolder.menuIcon.setImageDrawable(baseActivity.getDrawable(R.drawable.icon_wordgame));
                } else if ("PZ".equals(participant.getGameType())) {
                    simpleRowHolder.menuIcon.setImageDrawable(baseActivity.getDrawable(R.drawable.icon_puzzle));
                } else if ("BB".equals(participant.getGameType())) {
                    simpleRowHolder.menuIcon.setImageDrawable(baseActivity.getDrawable(R.drawable.icon_jblock_logo));
                } else if ("CC".equals(participant.getGameType())) {
                    simpleRowHolder.menuIcon.setImageDrawable(baseActivity.getDrawable(R.drawable.icon_candy_logo));
                } else {
                    // An unknown game type keeps the badge visible but empty.
                    simpleRowHolder.menuIcon.setImageDrawable(null);
                }
                simpleRowHolder.menuIcon.setVisibility(View.VISIBLE);
            } else {
                simpleRowHolder.menuIcon.setVisibility(View.GONE);
            }
            // Blocked wins over favourite when both are set.
            if (participant.isBlocked()) {
                simpleRowHolder.actionIcon.setImageDrawable(baseActivity.getDrawable(R.drawable.icon_block));
                simpleRowHolder.actionIcon.setVisibility(View.VISIBLE);
            } else if (participant.isFavorite()) {
                simpleRowHolder.actionIcon.setImageDrawable(baseActivity.getDrawable(R.drawable.icon_favorited));
                simpleRowHolder.actionIcon.setVisibility(View.VISIBLE);
            } else {
                simpleRowHolder.actionIcon.setVisibility(View.GONE);
            }
            // Stores the participant under the layout id as key, so the plain tag that holds the
            // row holder is not overwritten.
            view.setTag(R.layout.broadcast_grid_item, participant);
            // With neither a user picture nor a group, the placeholder is inset by a tenth of the
            // screen width in one package and a ninth in others; on a 1080-pixel screen that is
            // 108 or 120 pixels per side. Otherwise the padding is reset to 0 for recycled rows.
            if ((participant.getUser() == null || participant.getUser().getImage() == null) && participant.getGroup() == null) {
                int padding;
                if ("com.mobile.android.eris".equals((Object)((MainActivity)AppContainer.getInstance().currentActivity).getPackageName())) {
                    padding = AppUtils.getScreenSize((Context)baseActivity).x / 10;
                } else {
                    padding = AppUtils.getScreenSize((Context)baseActivity).x / 9;
                }
                simpleRowHolder.avatarImage.setPadding(padding, padding, padding, padding);
            } else {
                simpleRowHolder.avatarImage.setPadding(0, 0, 0, 0);
            }
            simpleRowHolder.subtitleView.setText((CharSequence)AppUtils.formatCount(participant.getViewerCount()));
            // An italic viewer count marks a broadcast that is neither live nor featured.
            if (!participant.isLive() && !participant.isFeatured()) {
                simpleRowHolder.subtitleView.setTypeface(null, Typeface.ITALIC);
            } else {
                simpleRowHolder.subtitleView.setTypeface(null, Typeface.NORMAL);
            }
            if (participant.getUser() != null) {
                AppUtils.showCountryFlag(simpleRowHolder.secondaryIcon, participant.getUser().getCountryCode(), false);
            } else {
                simpleRowHolder.secondaryIcon.setImageDrawable(null);
            }
            // Half the width left after gridMargin; the height is 1.05 or 1.2 times that,
            // depending on the package. Example: screen 1080 and margin 40 give width 520 and
            // height 546 or 624.
            int width = (AppUtils.getScreenSize((Context)baseActivity).x - this.gridMargin) / 2;
            int height = "com.mobile.android.eris".equals((Object)((MainActivity)AppContainer.getInstance().currentActivity).getPackageName()) ? Math.round((float)width * 1.05f) : Math.round((float)width * 1.2f);
            simpleRowHolder.avatarImage.getLayoutParams().width = width;
            simpleRowHolder.avatarImage.getLayoutParams().height = height;
            simpleRowHolder.flagIcon.setVisibility(View.GONE);
            // Group broadcasts show the group photo as the main picture, the user as a small
            // circle over it, and the group name in place of the user's name and gender icon.
            if (participant.getGroup() != null && participant.getGroup().getId() != null) {
                simpleRowHolder.flagIcon.setVisibility(View.VISIBLE);
                if (participant.getGroup().isMember() || participant.getGroup().isAdmin() || participant.getGroup().isOwner()) {
                    simpleRowHolder.flagIcon.setImageResource(R.drawable.icon_group_member);
                } else {
                    simpleRowHolder.flagIcon.setImageResource(R.drawable.icon_group_notmember);
                }
                simpleRowHolder.titleView.setVisibility(View.GONE);
                simpleRowHolder.primaryIcon.setVisibility(View.GONE);
                simpleRowHolder.coverImage.setVisibility(View.VISIBLE);
                // The image URL is built from the stored base URL and the group's photo file id.
                String imageUrl = AppHelper.getStoredBaseUrl() + "/image?fileId=" + participant.getGroup().getPhotoFileId() + "&mobileApp=true";
                VersusSession components = MainActivity.components;
                ((ImageLoader)components.imageLoader).displayUrl(imageUrl, simpleRowHolder.avatarImage, "bitmap_transition");
                ((ImageLoader)components.imageLoader).displayUser(participant.getUser(), "smallImage=true", simpleRowHolder.coverImage, "circle");
                simpleRowHolder.countView.setText((CharSequence)participant.getGroup().getName());
                simpleRowHolder.countView.setVisibility(View.VISIBLE);
            } else {
                // Clears any colour filter left on the lock icon by a row bound earlier.
                if (simpleRowHolder.membersLockIcon.getColorFilter() != null) {
                    simpleRowHolder.membersLockIcon.setColorFilter(null);
                }
                simpleRowHolder.titleView.setVisibility(View.VISIBLE);
                simpleRowHolder.countView.setVisibility(View.GONE);
                simpleRowHolder.coverImage.setVisibility(View.GONE);
                ((ImageLoader)MainActivity.components.imageLoader).displayUser(participant.getUser(), "mobileApp=true", simpleRowHolder.avatarImage, "bitmap_transition");
            }
            // Guest avatars and preview cleanup run only outside the com.mobile.android.eris
            // package.
            if (!"com.mobile.android.eris".equals((Object)((MainActivity)AppContainer.getInstance().currentActivity).getPackageName())) {
                View previewLayout = view.findViewById(R.id.broadcast_preview_layout);
                if (previewLayout != null) {
                    // The preview layout's tag holds the id of the broadcast it was started for.
                    Long previewId = (Long)previewLayout.getTag();
                    // the recycled row still holds the preview of another broadcast
                    if (!participant.getId().equals(previewId)) {
                        ((ViewGroup)previewLayout.getParent()).removeView(previewLayout);
                        // The playback for that old id is stopped once its view is removed from
                        // the row.
                        BroadcastPreviewManager.getInstance().stopPreview(previewId);
                    }
                }
                this.populateGuests(view, simpleRowHolder.container, participant);
            }
            this.currentView = view;
            return view;
        } catch (Throwable throwable) {
            CrashReporter.instance.reportSafely(throwable, true);
            return view;
        }
    }

    /**
     * Fills a row's guest container with one pulsing avatar per guest, up to eight. Earlier
     * avatars are stopped and removed first, so a recycled row never shows another broadcast's
     * guests; private broadcasts and those without guests leave the container hidden.
     */
    public final void populateGuests(View view, ViewGroup container, Participant participant) {
        int guestCount;
        try {
            if (container.getChildCount() > 0) {
                for (int index = 0; index < container.getChildCount(); index++) {
                    CirclePulsator pulsator = (CirclePulsator) container.getChildAt(index);
                    if (pulsator.isRunning()) {
                        pulsator.stop();
                        pulsator.setVisibility(View.GONE);
                    }
                }
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
            if (participant.isPrivate() || participant.getGuests() == null || participant.getGuests().length <= 0) {
                return;
            }
            container.setVisibility(View.VISIBLE);
            guestCount = participant.getGuests().length;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
            return;
        }
        BaseActivity activity = this.activity;
        try {
            int cellSize;
            // Before the row is measured a fixed 60dp cell is used. Otherwise the space is half
            // the shorter screen side minus 30dp, divided by the guest count capped at 3, and no
            // cell exceeds 42% of that space. Example at 3 pixels per dp on 1080 by 2340: 540
            // minus 90 is 450, the cap is 189, so one or two guests get 189 and three or more get
            // 150.
            if (view.getMeasuredWidth() == 0) {
                cellSize = AppUtils.dpToPx(activity, 60);
            } else {
                Point point = AppUtils.getScreenSize(activity);
                int x = point.x;
                int y = point.y;
                int available = (x > y ? y : x) / 2 - AppUtils.dpToPx(activity, 30);
                int maxCellSize = Math.round(available * 0.42F);
                cellSize = available / (guestCount > 3 ? 3 : guestCount);
                if (cellSize > maxCellSize) {
                    cellSize = maxCellSize;
                }
            }
            // The photo is the cell minus 30dp but never under 35dp; with a 150-pixel cell at 3
            // pixels per dp, 60 is below 105, so 105 is used.
            int photoSize = AppUtils.dpToPx(activity, 35);
            int reducedSize = cellSize - AppUtils.dpToPx(activity, 30);
            if (reducedSize >= photoSize) {
                photoSize = reducedSize;
            }
            StreamStatus[] guests = participant.getGuests();
            int guestTotal = guests.length;
            int shown = 0;
            for (int index = 0; index < guestTotal; index++) {
                StreamStatus guest = guests[index];
                // Each guest cell is a pulsator whose first child is the photo view.
                CirclePulsator guestLayout = (CirclePulsator) activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_grid_guest),
                        null);
                guestLayout.setLayoutParams(new FrameLayout.LayoutParams(cellSize, cellSize));
                container.addView(guestLayout);
                ImageView photoView = (ImageView) guestLayout.getChildAt(0);
                photoView.getLayoutParams().width = photoSize;
                photoView.getLayoutParams().height = photoSize;
                photoView.setLayoutParams(photoView.getLayoutParams());
                ImageLoader imageLoader = (ImageLoader) MainActivity.components.imageLoader;
                Booking guestUser = guest.getUser();
                String[] shapes = {"circle"};
                Photo photo = guestUser.getPhoto();
                imageLoader.loadProfileImage(guestUser, "smallImage=true&circle=true", photoView, shapes[0]);
                // The guest's StreamStatus is stored on its cell.
                guestLayout.setTag(guest);
                // Posted so the pulsator starts after the view is attached and laid out;
                // startPulsator then picks its colour from the guest's user id.
                guestLayout.post(() -> startPulsator(this, guestUser.getId(), guestLayout));
                shown++;
                Long finishTimestamp = LiveVideoBroadcastActivity.finishTimestamp;
                // at most eight guests are shown
                if (shown >= 8) {
                    return;
                }
            }
            return;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}

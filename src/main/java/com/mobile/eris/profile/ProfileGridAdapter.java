/*
 * Draws two kinds of two-column grid cells from one item array: Booking entries become profile
 * cells and Order entries become story cells. Any other item, including a null one, gets a fresh
 * profile layout with nothing bound. A Booking whose id is -1 is drawn as a promotion cell instead
 * of a profile. The adapter stores the last bound profile cell in lastConvertView so that later
 * promotion cells can copy its measured height. It relies on the spacing field, set by its owner,
 * for cell sizes.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base2.BaseItemAdapter;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppGlobals.AppSession;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.TimeUtils;
import app.util.AppGlobals.ViewUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.BookingSummary;
import com.mobile.eris.model.Order;

/**
 * Grid adapter for profile search results and story search results.
 */
public final class ProfileGridAdapter extends BaseItemAdapter {
	/**
	 * Total horizontal gap in pixels subtracted from the screen width before it is split into two
	 * columns; it starts at 0 until the owner sets it.
	 */
	public int spacing;
	/**
	 * Last profile cell that was fully bound; promotion cells read its measured height, so it
	 * stays null until one profile has been drawn.
	 */
	public View lastConvertView;
	public final static int DEFAULT_VALUE = 0;

	public ProfileGridAdapter(Object[] items, BaseActivity activity) {
		super(items, activity);
	}

	/**
	 * Looks up all profile-cell views once so the holder can be stored in the cell's tag; it must
	 * be given a view inflated from the profile grid layout.
	 */
	public static ProfileHeaderHolder createViewHolder(View convertView) {
		ProfileHeaderHolder holder = new ProfileHeaderHolder();
		holder.nameView = convertView.findViewById(R.id.textViewProfileView);
		ViewUtils.applyTextFix(holder.nameView);

		holder.badgeView = convertView.findViewById(R.id.imageViewStatus);
		holder.onlineView = convertView.findViewById(R.id.imageVipMembership);
		holder.ageView = convertView.findViewById(R.id.textViewDistance);
		holder.locationView = convertView.findViewById(R.id.textViewSearchPhotosCount);
		convertView.findViewById(R.id.imageViewSearchPhotosIcon);
		holder.avatarView = convertView.findViewById(R.id.imageProfileView);
		holder.infoLayout = convertView.findViewById(R.id.profile_grid_item_layout);
		holder.detailsLayout = convertView.findViewById(R.id.profile_grid_item_promotion);
		holder.countView = convertView.findViewById(R.id.profile_grid_promotion_text);
		holder.arrowView = convertView.findViewById(R.id.profile_grid_promotion_icon);
		holder.actionsLayout = convertView.findViewById(R.id.photoCountLayout);
		return holder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// extract item at current position
		Object item = getItem(position);
		// The item type alone chooses the layout, so Booking and Order cells come from different
		// layouts and different holder classes.
		if (item instanceof Booking) {
			try {
				ProfileHeaderHolder profileViewHolder = null;

				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.profile_grid_item, null);

					profileViewHolder = createViewHolder(convertView);
					// assign convertView tag from an object
					convertView.setTag(profileViewHolder);

				} else {
					profileViewHolder = (ProfileHeaderHolder) convertView.getTag();
				}

				Booking booking = (Booking) getItem(position);
				// A null booking returns the cell unchanged, so a recycled cell keeps its previous
				// contents.
				if (booking == null) {
					return convertView;
				}

				if (Long.valueOf(-1L).equals(booking.getBookingId())) {
					// booking id -1 marks a promotion entry between the profiles
					profileViewHolder.infoLayout.setVisibility(View.GONE);
					profileViewHolder.detailsLayout.setVisibility(View.VISIBLE);

					// Before any profile cell has been bound, the promotion cell keeps its layout
					// height.
					if (lastConvertView != null) {
						profileViewHolder.detailsLayout.getLayoutParams().height = lastConvertView.getMeasuredHeight();
						profileViewHolder.detailsLayout.setLayoutParams(profileViewHolder.detailsLayout.getLayoutParams());
					}

					// A promotion entry without a rank shows the layout with neither text nor icon
					// set.
					if (booking.getRank() == null) {
						return convertView;
					}

					// Rank 0 offers the VIP status and rank 1 the profile boost; any other rank
					// leaves the texts as they were.
					if (booking.getRank() == 0) {
						profileViewHolder.countView.setText(
								AppUtils.getString(R.string.account_activate_vip_status));
						profileViewHolder.arrowView.setImageResource(
								R.drawable.icon_vip_on_search);

					} else if (booking.getRank() == 1) {
						profileViewHolder.countView.setText(
								AppUtils.getString(R.string.account_boost_up_profile));
						profileViewHolder.arrowView.setImageResource(
								R.drawable.icon_boost_up_on_search);
					}

					return convertView;
				}

				// Booking details are on profile search grid and hidden on
				// ads
				profileViewHolder.infoLayout.setVisibility(View.VISIBLE);
				profileViewHolder.detailsLayout.setVisibility(View.GONE);

				// The level is shown one-based; for example, level 0 displays "1", while a
				// negative level hides the whole actions row.
				if (booking.getLevel() >= 0) {
					profileViewHolder.locationView.setText(
						String.valueOf(booking.getLevel() + 1));
					profileViewHolder.actionsLayout.setVisibility(View.VISIBLE);

				} else {
					profileViewHolder.actionsLayout.setVisibility(View.GONE);
				}

				// The name gets a limit of 16 passed to truncateText before age and visibility are
				// added, and String.valueOf turns a null name into "null".
				profileViewHolder.nameView.setText(
						AppUtils.formatDisplayName(AppUtils.truncateText(
							16,
							String.valueOf(booking.getName()), false),
						booking.getAge(), booking.isVisible()));

				profileViewHolder.ageView.setText(
						String.valueOf(booking.getPosition()) + " km");

				// Only a rank equal to 1 shows the online icon; every other value shows offline.
				if (booking.getRank().equals(1)) {
					profileViewHolder.badgeView.setImageResource(R.drawable.icon_online);

				} else {
					profileViewHolder.badgeView.setImageResource(R.drawable.icon_offline);
				}

				// The gift flag alone controls whether the onlineView icon is visible.
				if (booking.isGift()) {
					profileViewHolder.onlineView.setVisibility(View.VISIBLE);

				} else {
					profileViewHolder.onlineView.setVisibility(View.GONE);
				}

				// Without a parent id the avatar is padded on all sides by a tenth of the screen
				// width when the running package matches the constant, and otherwise by a ninth;
				// for example, on a 1080 px wide screen that is 108 or 120 px.
				if (booking.getParentId() == null) {
					int paddingValue;

					if ("com.mobile.android.eris".equals(
							((MainActivity) AppSession.getInstance().activity).getPackageName())) {
						paddingValue = AppUtils.getScreenSize(activity).x / 10;

					} else {
						paddingValue = AppUtils.getScreenSize(activity).x / 9;
					}

					profileViewHolder.avatarView.setPadding(
							paddingValue, paddingValue, paddingValue, paddingValue);

				} else {
					// Padding is reset here because a recycled cell may still carry the padding
					// from an earlier profile.
					profileViewHolder.avatarView.setPadding(0, 0, 0, 0);
				}

				// Each column gets half of the width left after spacing; for example, (1080 − 18)
				// / 2 = 531 px.
				int screenWidth = (AppUtils.getScreenSize(activity).x - spacing) / 2;
				int screenHeight;

				if ("com.mobile.android.eris".equals(
						((MainActivity) AppSession.getInstance().activity).getPackageName())) {
					// The avatar's height ratio depends on the package check: 531 × 1.05 rounds to
					// 558 px, and 531 × 1.2 rounds to 637 px.
					screenHeight = Math.round(screenWidth * 1.05f);

				} else {
					screenHeight = Math.round(screenWidth * 1.2f);
				}

				profileViewHolder.avatarView.getLayoutParams().width = screenWidth;
				profileViewHolder.avatarView.getLayoutParams().height = screenHeight;

				((ImageLoader) MainActivity.components.imageLoader).loadBookingImage(booking,
					"mobileApp=true", profileViewHolder.avatarView,
					"bitmap_transition");

				// This is set only after a profile binds without error, so promotion cells take
				// their height from a complete profile cell.
				lastConvertView = convertView;
				return convertView;

			} catch (Throwable e) {
				// A failure is reported and the partly bound cell is still returned to the grid.
				ErrorLogger.instance.reportSafely(e, true);
				return convertView;
			}

		} else if (item instanceof Order) {
			try {
				VisitorViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.storysearch_grid_item, null);

					holder = new VisitorViewHolder();
					holder.photoView = convertView.findViewById(R.id.story_preview_img);
					holder.nameView = convertView.findViewById(R.id.story_posting_date);
					holder.rootView = convertView.findViewById(R.id.story_posting_date_wrapper);
					holder.statusIcon = convertView.findViewById(R.id.story_play_icon);
					holder.moreIcon = convertView.findViewById(R.id.story_status_icon);
					holder.leftContainer = convertView.findViewById(R.id.story_view_layout);
					holder.rightContainer = convertView.findViewById(R.id.story_like_layout);
					holder.badgeIcon = convertView.findViewById(R.id.storysearch_profile_image);
					holder.timeView = convertView.findViewById(R.id.storysearch_profile_name);
					holder.countView = convertView.findViewById(R.id.storysearch_profile_info);

					convertView.setTag(holder);

				} else {
					holder = (VisitorViewHolder) convertView.getTag();
				}

				// Story cells use the same column width as profile cells but are 1.5 times as
				// tall; for example, 531 px wide gives Math.round(796.5f) = 797 px.
				int itemWidth = (AppUtils.getScreenSize(activity).x - spacing) / 2;
				int itemHeight = Math.round((float) itemWidth * 1.5f);

				convertView.setLayoutParams(new ViewGroup.LayoutParams(
					itemWidth, itemHeight));

				// The preview image is given the full cell size so that it fills the story tile.
				holder.photoView.setLayoutParams(new RelativeLayout.LayoutParams(
					itemWidth, itemHeight));

				// get actual object from index by default
				final Order order = (Order) getItem(position);
				{
					// load the story preview image
					String imageUrl = AppHelper.getStoredBaseUrl() + "/image?fileId="
						+ order.getPrice() + "&mobileApp=true";

					((ImageLoader) MainActivity.components.imageLoader).loadStyledImage(imageUrl, holder.photoView,
						"radius", "30.0",
						"NO_TRANSITION");
				}

				// Both counter rows are made visible every time because they share the recycled
				// cell with earlier stories.
				holder.leftContainer.setVisibility(View.VISIBLE);
				holder.rightContainer.setVisibility(View.VISIBLE);
				// initialize stories data
				if (order.getStartTime() != null) {
					final String displayDate = TimeUtils.formatShortDate(
													order.getStartTime());

					// The start date goes into the view held as nameView, and its wrapper is
					// hidden when there is no start time.
					holder.nameView.setText(displayDate);
					holder.rootView.setVisibility(View.VISIBLE);
				} else {
					holder.rootView.setVisibility(View.GONE);
				}

				// show view and like counts
				TextView viewCountLabel = holder.leftContainer.findViewById(
										R.id.story_view_count);
				// The view counter shows the order's size, and the like counter on the next lines
				// shows its type.
				viewCountLabel.setText(String.valueOf(order.getSize()));

				// show like count label
				TextView likeCountLabel = holder.rightContainer.findViewById(
										R.id.story_like_count);
				likeCountLabel.setText(String.valueOf(order.getType()));

				// hide the status icon by default
				holder.moreIcon.setVisibility(View.GONE);
				// show the status icon for stories that were not viewed yet
				if (order.getScore() == 1) {
					boolean isViewed = order.isSeen();

					if (!isViewed) {
						holder.moreIcon.setVisibility(View.VISIBLE);
					}
				}

				// show the play icon unless the state is 0
				if (order.getState() == 0) {
					// A state of 0 hides the play icon; every other state shows it.
					holder.statusIcon.setVisibility(View.GONE);

				} else {
					holder.statusIcon.setVisibility(View.VISIBLE);
				}

				ImageLoader imageLoader = (ImageLoader) MainActivity.components.imageLoader;
				// initialize user data
				final BookingSummary user = order.getAddress();
				// load badge image
				com.mobile.eris.activity.ImageLoader fetcher = (com.mobile.eris.activity.ImageLoader) imageLoader.fetcher;
				// The owner's small circular badge goes through the activity-level fetcher that is
				// reached from the shared image loader, using a URL built from the summary
				// converted to a Booking.
				fetcher.load(com.mobile.eris.activity.ImageLoader.buildProfileImageUrl(user.toBooking(), "smallImage=true&circle=true"),
					holder.badgeIcon, new String[]{"circle"});

				ViewUtils.applyTextFix(holder.timeView);
				// format and show display name to the view
				final String displayName = AppUtils.formatDisplayName(user.getName(),
										user.getAge(), user.isActive());

				holder.timeView.setText(displayName);
				// show location when both parts are present
				if (!AppUtils.isNullOrEmpty(user.getSubtitle()) &&
					  !AppUtils.isNullOrEmpty(user.getRegion())) {

					holder.countView.setVisibility(View.VISIBLE);
					holder.countView.setText(user.getSubtitle() + ", " + user.getRegion());

				} else {
					holder.countView.setVisibility(View.GONE);
				}

				// return the recycled view
				return convertView;

			} catch (Throwable e) {
				ErrorLogger.instance.reportSafely(e, true);
				return convertView;
			}
		}

		// This fallback inflates a new view on every call and sets no holder tag on it.
		View emptyView = inflater.inflate(
				R.layout.profile_grid_item, null);

		// return an empty view for other item types
		return emptyView;
	}
}

/*
 * Binds a grid of story posts, or a list of visitor comments and reactions, to recycled views,
 * with layoutMode fixed at construction choosing which. Cell width and height are computed once
 * from the display width. Each story cell loads a rounded preview, a date, counts and a status
 * badge. Visitor rows show name, time, comment text and an animated reaction, plus a menu button
 * whose popup, built by showCommentMenu, offers remove and report depending on isOwnComment and
 * whether the viewer owns the profile. Binding errors are logged and the view is returned as it
 * stands.
 */
package app.story;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.ui.ActionClickListener2;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

import android.content.res.ColorStateList;
import android.graphics.Point;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.CommentItem;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.OrderItem2;

import java.sql.Timestamp;

public final class StoryGridAdapter extends BaseItemAdapter {
	public final BaseActivity activity;
	public final StoryController owner;
	/**
	 * Cell size in pixels, where height is always width times 1.2, rounded.
	 */
	public final int itemWidth, itemHeight;
	/**
	 * 2 gives a compact five-column cell without labels, 3 binds visitor rows, and any other value
	 * gives a three-column story cell.
	 */
	public final int layoutMode;
	/**
	 * Default badge colors captured from the first inflated cell. They are restored on each bind
	 * because the on-approval case turns the text green.
	 */
	private ColorStateList badgeTextColors;

	public StoryGridAdapter(BaseActivity activity, StoryController owner, int layoutMode) {
		super(null);
		this.activity = activity;
		this.owner = owner;
		Point size = AppUtils.getDisplaySize(activity);
		this.layoutMode = layoutMode;
		// For example, on a 1080 px wide display with a 10 px margin, mode 2 gives (1080-10)/5 =
		// 214 wide and round(256.8) = 257 tall.
		if (layoutMode == 2) {
			int w = size.x - AppUtils.getDimenPx(activity, 2);
			itemWidth = w / 5;
			itemHeight = Math.round(itemWidth * 1.2f);
		} else {
			int w = size.x - AppUtils.getDimenPx(activity, 12);
			itemWidth = w / 3;
			itemHeight = Math.round(itemWidth * 1.2f);
		}
	}

	@Override
	public View getView(final int position, final View layout, ViewGroup parent) {
		try {
			// Mode 3 binds visitor rows, and every other mode binds story cells.
			if (layoutMode == 3) {
				return bindVisitorItem(layout, position);
			} else {
				return bindStoryItem(layout, position);
			}
		} catch (Throwable e) {
			CrashReporter.getInstance().logError(e, true);
		}
		return layout;
	}

	public View bindStoryItem(View layout, final int position) {
		ItemViewHolder holder;
		final int h = itemHeight, w = itemWidth;
		Order order = null;

		try {
			// A fresh view inflates the cell and caches its children in an ItemViewHolder tag, and
			// recycled views reuse that holder.
			if (layout == null) {
				layout = inflater.inflate(R.layout.story_grid_item, null);
				holder = new ItemViewHolder();
				holder.icon = (ImageView) layout.findViewById(R.id.story_preview_img);
				holder.title = (TextView) layout.findViewById(R.id.story_posting_date);
				holder.container = layout.findViewById(R.id.story_posting_date_wrapper);
				holder.thumbnail = (ImageView) layout.findViewById(R.id.story_play_icon);
				holder.badgeIcon = (ImageView) layout.findViewById(R.id.story_status_icon);
				holder.badgeText = (TextView) layout.findViewById(R.id.story_status_text);
				badgeTextColors = holder.badgeText.getTextColors();
				holder.leftPanel = (ViewGroup) layout.findViewById(R.id.story_view_layout);
				holder.rightPanel = (ViewGroup) layout.findViewById(R.id.story_like_layout);
				layout.setTag(holder);
			} else {
				holder = (ItemViewHolder) layout.getTag();
			}

			// Both the cell and its preview are forced to the precomputed size on each bind.
			layout.setLayoutParams(new ViewGroup.LayoutParams(w, h));
			holder.icon.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
			Object item = getItem(position);
			if (item instanceof Order) {
				order = (Order) item;
			}

			final String baseUrl = AppHelper.getStoredBaseUrl();
			// The preview is requested in its small variant, with the order's price value as
			// fileId.
			String imageUrl = baseUrl + "/image?fileId=" + order.getPrice() + "&smallImage=true";
			((ImageLoader) MainActivity.appState.imageLoader).loadRounded(imageUrl, holder.icon, "radius", "30.0",
					"NO_TRANSITION");

			// Compact mode hides the date, view count and like count panels and skips all badge
			// logic.
			if (layoutMode == 2) {
				holder.container.setVisibility(View.GONE);
				holder.leftPanel.setVisibility(View.GONE);
				holder.rightPanel.setVisibility(View.GONE);
			} else {
				holder.leftPanel.setVisibility(View.VISIBLE);
				holder.rightPanel.setVisibility(View.VISIBLE);
				if (order.getStartTime() != null) {
					holder.title.setText(DateUtils.formatShortDate(order.getStartTime()));
					holder.container.setVisibility(View.VISIBLE);
				} else {
					holder.container.setVisibility(View.GONE);
				}
				((TextView) holder.leftPanel.findViewById(R.id.story_view_count))
						.setText(String.valueOf(order.getSize()));
				((TextView) holder.rightPanel.findViewById(R.id.story_like_count)).setText(String.valueOf(order.getType
						()));

				// Badges and color are reset first so a recycled cell does not keep the previous
				// item's status.
				holder.badgeText.setVisibility(View.GONE);
				holder.badgeIcon.setVisibility(View.GONE);
				holder.badgeText.setTextColor(badgeTextColors);
				// Score 0 shows on-approval text in green, -2 shows rejected, -1 shows balance,
				// and 1 shows the icon only when ImageLoader reports the story as not visible. Any
				// other score shows no badge.
				if (order.getScore() == 0) {
					holder.badgeText.setText(AppUtils.getString(R.string.story_post_status_onapproval));
					holder.badgeText.setVisibility(View.VISIBLE);
					holder.badgeText
							.setTextColor((activity.getResources().getColor(R.color.material_green_600)));
				} else if (order.getScore() == -2) {
					holder.badgeText.setText(AppUtils.getString(R.string.story_post_status_rejected));
					holder.badgeText.setVisibility(View.VISIBLE);
				} else if (order.getScore() == -1) {
					holder.badgeText.setText(AppUtils.getString(R.string.story_post_status_balance));
					holder.badgeText.setVisibility(View.VISIBLE);
				} else if (order.getScore() == 1) {
					if (!ImageLoader.getInstance().isStoryVisible(order)) {
						holder.badgeIcon.setVisibility(View.VISIBLE);
					}
				}
			}

			// State 0 hides the play icon and any other state shows it, in every layout mode.
			if (order.getState() == 0) {
				holder.thumbnail.setVisibility(View.GONE);
			} else {
				holder.thumbnail.setVisibility(View.VISIBLE);
			}
		} catch (Throwable e) {
			CrashReporter.getInstance().logError(e, true);
		}
		return layout;
	}

	public View bindVisitorItem(View layout, final int position) {
		AnimatedViewHolder holder;
		boolean deleted;

		try {
			if (layout == null) {
				layout = inflater.inflate(R.layout.story_grid_visitor_item, null);
				holder = new AnimatedViewHolder();
				holder.iconView = (ImageView) layout.findViewById(R.id.story_visitor_img);
				holder.titleText = (TextView) layout.findViewById(R.id.story_visitor_name);
				holder.subtitleText = (TextView) layout.findViewById(R.id.story_visitor_comment);
				holder.countText = (TextView) layout.findViewById(R.id.story_visitor_date);
				holder.lottieView = (LottieAnimationView) layout.findViewById(R.id.story_visitor_reaction);
				holder.badgeView = (ImageView) layout.findViewById(R.id.story_visitor_menu);
				layout.setTag(holder);
			} else {
				holder = (AnimatedViewHolder) layout.getTag();
			}

			final OrderItem2 item = (OrderItem2) getItem(position);
			// Optional parts are hidden first so a recycled row does not keep the previous
			// visitor's comment, reaction or menu.
			holder.lottieView.setVisibility(View.GONE);
			holder.subtitleText.setVisibility(View.GONE);
			holder.badgeView.setVisibility(View.GONE);
			holder.titleText.setText(AppUtils.formatProfileLabel(
					item.getDetail().getName(), item.getDetail().getAge(), item.getDetail().isActive()));

			// A refunded detail shows the deleted-profile text with only the name and image, with
			// no time, comment, reaction or menu.
			deleted = item.getDetail().isRefunded();
			if (deleted) {
				holder.countText.setText(AppUtils.getString(R.string.profile_deleted));
			} else {
				// Update time is used when set, and creation time otherwise.
				Timestamp date = item.getUpdateTime() != null ? item.getUpdateTime() : item.getCreateTime();
				holder.countText.setText(DateUtils.formatLocalDate(date, "dd LLL HH:mm"));
				if (!AppUtils.isEmpty(item.getSpecification())) {
					AppUtils.setTruncatedText(holder.subtitleText, item.getSpecification(), true, 128);
					holder.subtitleText.setVisibility(View.VISIBLE);
				}
				if (!AppUtils.isEmpty(item.getProductName())) {
					String baseUrl = AppHelper.getStoredBaseUrl();
					String reactionUrl = baseUrl + "/img" + item.getProductName();
					((ImageLoader) MainActivity.appState.imageLoader).loadLottie(reactionUrl, holder.lottieView, -1);
					holder.lottieView.setVisibility(View.VISIBLE);
				}
				// The menu needs a visible comment or reaction. A reaction without text gets it
				// only when the viewer owns the profile or wrote the item.
				if (holder.subtitleText.getVisibility() == View.VISIBLE
						|| holder.lottieView.getVisibility() == View.VISIBLE) {
					boolean canManage = SessionState.DEFAULT.account.getUserId().equals(owner.profileId)
							|| isOwnComment(item);
					if (canManage || holder.subtitleText.getVisibility() == View.VISIBLE) {
						holder.badgeView.setVisibility(View.VISIBLE);
						// Listener kind 6 carries this adapter, the item and the holder to the
						// popup.
						holder.badgeView.setOnClickListener(new ActionClickListener2(this, 6, item, holder));
					}
				}
			}
			((ImageLoader) MainActivity.appState.imageLoader).loadProfileImage(
					item.getDetail(), holder.iconView, "circle");
		} catch (Throwable e) {
			CrashReporter.getInstance().logError(e, true);
		}
		return layout;
	}

	public static void showCommentMenu(StoryGridAdapter adapter, ImageView actionButton, CommentItem holder,
	                                   OrderItem2 item) {
		// Report is hidden when there is no comment text and for the viewer's own comment. Remove
		// shows only for the profile owner or the author. For example, the profile owner opening
		// another user's text comment sees both items.
		try {
			PopupMenu menu = ViewHelper.createPopupMenu(adapter.activity, actionButton);
			menu.inflate(R.menu.comment_menu);
			MenuItem removeAction = menu.getMenu().findItem(R.id.comment_menu_remove);
			MenuItem reportAction = menu.getMenu().findItem(R.id.comment_menu_report_abuse);
			if (AppUtils.isEmpty(item.getSpecification())) {
				reportAction.setVisible(false);
			}

			boolean removable = SessionState.DEFAULT.account.getUserId().equals(adapter.owner.profileId)
					|| isOwnComment(item);
			if (removable) {
				removeAction.setVisible(true);
				if (isOwnComment(item)) {
					reportAction.setVisible(false);
				}
			} else {
				removeAction.setVisible(false);
			}
			ViewHelper.setMenuItemIcon(menu.getMenu(), R.id.comment_menu_report_abuse, R.drawable.icon_warning, 8, -1);
			ViewHelper.setMenuItemIcon(menu.getMenu(), R.id.comment_menu_remove, R.drawable.icon_edit_tools_remove, 7,
					R.color.monsoon);
			// Item clicks go to CommentMenuListener with the same adapter, holder and item.
			menu.setOnMenuItemClickListener(new CommentMenuListener(adapter, holder, item));
			menu.show();
		} catch (Exception e) {
			CrashReporter.getInstance().logError(e, true);
		}
	}

	// The comment's author id comes from the item itself, else from its detail.
	public static boolean isOwnComment(OrderItem2 item) {
		// With no skuId and no detail booking id, the item is not the viewer's. A set skuId is
		// used even when the detail holds a different id, so skuId 42 with account id 42 returns
		// true.
		Long authorId;
		if (item.getSkuId() != null) {
			authorId = item.getSkuId();
		} else {
			if (item.getDetail() == null || item.getDetail().getBookingId() == null) {
				return false;
			}
			authorId = item.getDetail().getBookingId();
		}
		return SessionState.DEFAULT.account.getUserId().equals(authorId);
	}
}

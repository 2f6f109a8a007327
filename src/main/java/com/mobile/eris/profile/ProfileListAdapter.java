/*
 * Binds each Person in the profile grid either as a regular profile cell or, when its id equals
 * the shared promotionPersonId sentinel, as a promotion cell. Cells are recycled through a
 * ViewHolder kept in the view's tag, so every bind must reset any state an earlier bind may have
 * set. A promotion cell takes its height from the last regular cell bound (cellView). It picks its
 * text and icon from the placeholder's status: 0 shows the VIP offer and 1 the boost-up offer.
 * ProfileLoader inserts those placeholders and uses the same sentinel to route taps.
 */
package com.mobile.eris.profile;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Person;

public class ProfileListAdapter extends ListAdapter
{
	/**
	 * Sentinel id -1, shared with ProfileLoader. Any item carrying this id renders as a promotion
	 * cell rather than a profile.
	 */
	public static Long promotionPersonId = -1L;
	/**
	 * The last regular cell bound; promotion cells copy its measured height. It stays null until
	 * one regular cell has been bound.
	 */
	View cellView = null;

	public ProfileListAdapter(MainActivity mainActivity, Object[] items) {
		super(mainActivity, items);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try
		{
			final ViewHolder holder;
			// A new cell is inflated and given a holder only when there is no recycled view;
			// otherwise the stored holder is reused.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.profile_grid_item, null);
				holder = createViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Person person = (Person) getItem(position);
			// A null item returns the cell unchanged, so a recycled view keeps whatever it last
			// showed.
			if (person == null){
				return convertView;
			}
			if (!promotionPersonId.equals(person.getId())){
				holder.profileGridItemFrame.setVisibility(View.VISIBLE);
				holder.profileGridItemPromotion.setVisibility(View.GONE);

				// The badge shows the count plus one, so a value of 2 displays "3"; a negative
				// count hides the badge.
				if (person.getPhotoCount() >= 0){
					holder.textViewSearchPhotosCount.setText(String.valueOf(person.getPhotoCount() + 1));
					holder.photoCountLayout.setVisibility(View.VISIBLE);
				} else {
					holder.photoCountLayout.setVisibility(View.GONE);
				}


				// The name is cut to 12 characters before StringUtil.getNameAge combines it with
				// the age, which it may hide when isHideMyAge is set.
				holder.textViewProfileView.setText(StringUtil.getNameAge(StringUtil.cut(String.valueOf(person.getName()), 12, true), person.getAge(), person.isHideMyAge()));
				holder.textViewDistance.setText(person.getDistanceToMe() + " km");
				// Only status 1 shows the online icon; every other value shows offline.
				if (person.getStatus().equals(1))
					holder.imageViewStatus.setImageResource(R.drawable.icon_online);
				else
					holder.imageViewStatus.setImageResource(R.drawable.icon_offline);
				if (person.isVipMember()){
					holder.imageVipMembership.setVisibility(View.VISIBLE);
				} else {
					holder.imageVipMembership.setVisibility(View.GONE);
				}

				// Without a profile photo, the image gets 40dp padding and the avatar background.
				// With one, both are reset, because a recycled cell may still carry them.
				if (person.getProfilePhotoId() == null) {
					int paddingValue = ScreenUtil.getPixel(mainActivity, 40);
					holder.imageProfileView.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
					holder.imageProfileView.setBackgroundColor(mainActivity.getResources().getColor(R.color.profileAvatarBg));
				} else {
					holder.imageProfileView.setPadding(0, 0, 0, 0);
					holder.imageProfileView.setBackgroundColor(Color.TRANSPARENT);
				}
				// The image is square at half the screen width; a 1080 px wide screen gives 540 by
				// 540.
				int screenWidth = ScreenUtil.getScreenSize(mainActivity).x / 2;
				holder.imageProfileView.getLayoutParams().width = screenWidth;
				holder.imageProfileView.getLayoutParams().height = screenWidth;
				mainActivity.getDelegator().getClient().downloadImage(person, "mobileApp=true", holder.imageProfileView);
				cellView = convertView;
			} else {
				holder.profileGridItemFrame.setVisibility(View.GONE);
				holder.profileGridItemPromotion.setVisibility(View.VISIBLE);
				// match the height of the last regular cell
				if (cellView != null){
					holder.profileGridItemPromotion.getLayoutParams().height = cellView.getMeasuredHeight();
					// The changed params are set again so the view picks up the new height.
					holder.profileGridItemPromotion.setLayoutParams(holder.profileGridItemPromotion.getLayoutParams());
				}
				// A status other than 0 or 1 leaves the text and icon from an earlier bind.
				if (person.getStatus() != null){
					if (person.getStatus() == 0){
						holder.profileGridPromotionText.setText(StringUtil.getString(R.string.account_activate_vip_status));
						holder.profileGridPromotionIcon.setImageResource(R.drawable.icon_vip_on_search);
					} else if (person.getStatus() == 1){
						holder.profileGridPromotionText.setText(StringUtil.getString(R.string.account_boost_up_profile));
						holder.profileGridPromotionIcon.setImageResource(R.drawable.icon_boost_up_on_search);
					}
				}
			}
		}
		catch (Throwable t)
		{
			ExceptionHandler.getInstance().handle(t);
		}
		
		return convertView;
	}

	/**
	 * Looks up the child views once per inflated cell so later binds avoid repeated findViewById
	 * calls.
	 */
	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.textViewProfileView = (TextView) v.findViewById(R.id.textViewProfileView);
		holder.imageViewStatus = (ImageView) v.findViewById(R.id.imageViewStatus);
		holder.imageVipMembership = (ImageView) v.findViewById(R.id.imageVipMembership);
		holder.textViewDistance = (TextView) v.findViewById(R.id.textViewDistance);
		holder.textViewSearchPhotosCount = (TextView) v.findViewById(R.id.textViewSearchPhotosCount);
		holder.imageViewSearchPhotosIcon = (ImageView) v.findViewById(R.id.imageViewSearchPhotosIcon);
		holder.imageProfileView = (ImageViewObserver) v.findViewById(R.id.imageProfileView);
		holder.profileGridItemFrame = (FrameLayout) v.findViewById(R.id.profile_grid_item_frame);
		holder.profileGridItemPromotion = (LinearLayout) v.findViewById(R.id.profile_grid_item_promotion);
		holder.profileGridPromotionText = (TextView) v.findViewById(R.id.profile_grid_promotion_text);
		holder.profileGridPromotionIcon = (ImageView) v.findViewById(R.id.profile_grid_promotion_icon);
		holder.photoCountLayout = (FrameLayout) v.findViewById(R.id.photoCountLayout);
		return holder;
	}

	private static class ViewHolder
	{
		public TextView textViewProfileView;
		public ImageView imageViewStatus;
		public ImageView imageVipMembership;
		public TextView textViewDistance;
		public TextView textViewSearchPhotosCount;
		ImageView imageViewSearchPhotosIcon;
		public ImageViewObserver imageProfileView;
		FrameLayout profileGridItemFrame;
		LinearLayout profileGridItemPromotion;
		FrameLayout photoCountLayout;
		TextView profileGridPromotionText;
		ImageView profileGridPromotionIcon;
	}

}

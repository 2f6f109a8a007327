/*
 * Fills one grid cell for each Broadcast in the list, reusing recycled cells through a holder of
 * child views kept in the cell's tag. For each position it sets the name and age, the private and
 * allowed-gender icons, a private-request label, the viewer count, the country flag and a square
 * background image half the screen wide. A broadcast whose group has an id shows the group's
 * image, the group name and a small circular photo of the person; any other broadcast shows the
 * person's photo instead. The private label comes from the static request-status map in
 * BroadcastMessageHandler, read through getStatusOfPrivateStream. Any error while filling a cell
 * goes to the exception handler, and the cell is returned as it stands.
 */
package com.mobile.eris.broadcast;

import app.broadcast.BroadcastMessageHandler;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.FlagKit;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Broadcast;

import pl.droidsonroids.gif.GifImageView;

public class BroadcastListAdapter extends ListAdapter {
	public static Long promotionPersonId = -1l;
	public BroadcastListAdapter(MainActivity activity, Object[] broadcastArray) {
		super(activity, broadcastArray);
	}
	
	/**
	 * Caches the child views of one cell, so findViewById runs only when a cell is first inflated,
	 * not on every reuse.
	 */
	private static class ViewHolder {
		public ImageViewObserver broadcastGroupProfilePhoto;
		public TextView textViewProfileName;
		public ImageViewObserver broadcastBackgroundPhoto;
		public TextView textViewerCount;
		public ImageView imageViewType;
		public ImageView imageViewGender;
		public ImageView imageViewGroup;
		public GifImageView giftImageViewStreaming;
		public TextView privateStatus;
		public ImageView profileFlag;
		public TextView broadcastGroupName;
		public View broadcastGroupNameLayout;
	}
	/**
	 * Expects a view inflated from broadcast_grid_item; on any other layout the fields come back
	 * null, and the setters in getView then throw into its catch.
	 */
	private ViewHolder createViewHolder(View view) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.textViewProfileName = (TextView)view.findViewById(R.id.textViewProfileName);
		viewHolder.broadcastBackgroundPhoto = (ImageViewObserver)view.findViewById(R.id.broadcast_background_photo);
		viewHolder.broadcastGroupProfilePhoto = (ImageViewObserver)view.findViewById(R.id.broadcast_group_profile_photo);
		
		viewHolder.textViewerCount = (TextView)view.findViewById(R.id.broadcast_viewer_grid_count);
		viewHolder.imageViewType = (ImageView)view.findViewById(R.id.broadcast_img_type);
		viewHolder.imageViewGroup = (ImageView)view.findViewById(R.id.broadcast_img_group);
		
		viewHolder.profileFlag = (ImageView)view.findViewById(R.id.broadcast_profile_grid_flag);
		viewHolder.giftImageViewStreaming = (GifImageView)view.findViewById(R.id.broadcast_viewer_grid_streaming_icon);
		viewHolder.imageViewGender = (ImageView)view.findViewById(R.id.broadcast_img_gender);
		
		viewHolder.privateStatus = (TextView)view.findViewById(R.id.broadcast_private_status);
		viewHolder.broadcastGroupName = (TextView)view.findViewById(R.id.broadcast_group_name_livestream);
		viewHolder.broadcastGroupNameLayout = view.findViewById(R.id.broadcast_group_name_livestream_layout);
		return viewHolder;
	}
	
	/**
	 * Holds the last cell that getView finished filling.
	 */
	View cellView = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
	        ViewHolder viewHolder = null;
			// A new cell is inflated and its holder stored as the tag; a recycled cell reads the
			// tag back, which holds because every cell passed in was built here.
			if(view == null) {
	        	view = inflater.inflate(R.layout.broadcast_grid_item, null);
	    		    		        	
	        	viewHolder = createViewHolder(view);
	        	
	        	view.setTag(viewHolder);
	        }else {
	        	viewHolder = (ViewHolder)view.getTag();
	        }
			Broadcast broadcast = (Broadcast)getItem(position);
			// A null item returns the cell untouched, so a recycled cell keeps the previous
			// broadcast's content.
			if (broadcast == null) {
				return view; 
	        }
			
			if (broadcast.getPerson() != null) {
				// String.valueOf turns a null name into "null"; the name is cut to 12 characters
				// before the age is added.
				String productName = String.valueOf(broadcast.getPerson().getName());
				String productCut = StringUtil.cut(productName, 12, true);
				viewHolder.textViewProfileName.setText(StringUtil.getNameAge(productCut, broadcast.getPerson().getAge(), broadcast.getPerson().isHideMyAge()));
			}
			// Each icon is made visible again before its branch because a recycled cell may still
			// carry GONE from an earlier item.
			viewHolder.imageViewType.setVisibility(View.VISIBLE);
			if (broadcast.isPrivateStream()) {
				viewHolder.imageViewType.setImageResource(R.drawable.icon_broadcast_private);
			} else {
				viewHolder.imageViewType.setVisibility(View.GONE);
			}
			viewHolder.imageViewGender.setVisibility(View.VISIBLE);
			// "M" shows the male icon and "F" the female icon; any other value, null included,
			// hides the icon.
			if ("M".equals(broadcast.getAllowedGender())) {
				viewHolder.imageViewGender.setImageResource(R.drawable.icon_gender_male);
			} else if ("F".equals(broadcast.getAllowedGender())) {
				viewHolder.imageViewGender.setImageResource(R.drawable.icon_gender_female);
			} else {
				viewHolder.imageViewGender.setVisibility(View.GONE);
			}
			if (broadcast.isPrivateStream()) {
				viewHolder.privateStatus.setText(getStatusOfPrivateStream(broadcast.getProfileId()));
				// The private status is looked up by profile id. The label is hidden when it is
				// empty.
				if (StringUtil.isEmpty(viewHolder.privateStatus.getText())) {
					viewHolder.privateStatus.setVisibility(View.GONE);
				} else {
					viewHolder.privateStatus.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.privateStatus.setVisibility(View.GONE);
			}
			// With no person photo id and no group, the image gets 40 dp of padding on every side
			// over the avatar colour; otherwise both are reset, because recycled cells keep the
			// old padding.
			if ((broadcast.getPerson() == null || broadcast.getPerson().getProfilePhotoId() == null) && broadcast.getGroup() == null) {
				int padding = ScreenUtil.getPixel(mainActivity, 40);
				viewHolder.broadcastBackgroundPhoto.setPadding(padding, padding, padding, padding);	
				viewHolder.broadcastBackgroundPhoto.setBackgroundColor(mainActivity.getResources().getColor(R.color.profileAvatarBg));	
			} else {
				viewHolder.broadcastBackgroundPhoto.setPadding(0, 0, 0, 0);
				viewHolder.broadcastBackgroundPhoto.setBackgroundColor(Color.TRANSPARENT);
			}
			
			String streamProfileViewerCount = StringUtil.formatCount(broadcast.getViewerCount());
			viewHolder.textViewerCount.setText(streamProfileViewerCount);
			
			if (broadcast.getPerson() != null) {
				FlagKit.loadFlagToView(viewHolder.profileFlag, broadcast.getPerson().getCountryCode());
			} else {
				viewHolder.profileFlag.setImageDrawable(null);
			}
			
	        int width = ScreenUtil.getScreenSize(mainActivity).x;
	        
	        // Square cell half the screen width, e.g. 1080 px wide gives a 540 x 540 image.
	        int imageSize = width/2;
	        
	        viewHolder.broadcastBackgroundPhoto.getLayoutParams().width = imageSize;
	        viewHolder.broadcastBackgroundPhoto.getLayoutParams().height = imageSize; 
	        
	        viewHolder.imageViewGroup.setVisibility(View.GONE);
			
			// A group with a null id falls through to the person branch, as does a broadcast with
			// no group.
			if (broadcast.getGroup() != null && broadcast.getGroup().getId() != null) {
				viewHolder.imageViewGroup.setVisibility(View.VISIBLE);
				// The member icon shows when the user is a member or the owner, or when the
				// group's stream is public.
				if (broadcast.getGroup().isUserMember() || broadcast.getGroup().isUserOwner() || broadcast.getGroup().isPublicLiveStream()) {
					viewHolder.imageViewGroup.setImageResource(R.drawable.icon_group_member);
				} else {
					viewHolder.imageViewGroup.setImageResource(R.drawable.icon_group_notmember);
				}
				viewHolder.textViewProfileName.setVisibility(View.GONE);
				viewHolder.imageViewGender.setVisibility(View.GONE);
				viewHolder.broadcastGroupProfilePhoto.setVisibility(View.VISIBLE);
				
				// The group image is fetched by the group's file id from the base URL and drawn as
				// the cell background.
				String url = CommonUtil.getBaseUrl()+"/image?fileId="+broadcast.getGroup().getFileId()+"&mobileApp=true";
				
				mainActivity.getDelegator().getClient().downloadImage(url, viewHolder.broadcastBackgroundPhoto);
				if (broadcast.getPerson() != null) {
					mainActivity.getDelegator().getClient().downloadImage(broadcast.getPerson(), "smallImage=true", viewHolder.broadcastGroupProfilePhoto, "circle");
				}
				viewHolder.broadcastGroupName.setText(broadcast.getGroup().getName());
				viewHolder.broadcastGroupNameLayout.setVisibility(View.VISIBLE);
				
			} else {
				// Clears any colour filter left on the type icon before it is reused in a person
				// cell.
				if (viewHolder.imageViewType.getColorFilter() != null) {
					viewHolder.imageViewType.setColorFilter(null);
				}
				viewHolder.textViewProfileName.setVisibility(View.VISIBLE);
				viewHolder.broadcastGroupNameLayout.setVisibility(View.GONE);
				viewHolder.broadcastGroupProfilePhoto.setVisibility(View.GONE);
				if (broadcast.getPerson() != null) {
					mainActivity.getDelegator().getClient().downloadImage(broadcast.getPerson(), "mobileApp=true", viewHolder.broadcastBackgroundPhoto);
				} else {
					viewHolder.broadcastBackgroundPhoto.setImageDrawable(null);
				}
			}
			
			cellView = view;
	        
		} catch (Throwable e) {
			ExceptionHandler.getInstance().handle(e);
		} 
		return view;
	}
	

	/**
	 * The label of a private stream's request state, kept by the socket handler under the profile
	 * id (2 requested, 3 approved, 4 rejected); null for no entry or any other value.
	 */
	static String getStatusOfPrivateStream(Long profileId) {
		// A profile id with no entry gives null, which falls through to the null return; getView
		// treats that as empty and hides the label.
		Integer status = (Integer) BroadcastMessageHandler.privateRequestStatuses.get(profileId);
		if (status != null) {
			if (status == 3) {
				return StringUtil.getString(R.string.broadcast_private_approved);
			} else if (status == 4) {
				return StringUtil.getString(R.string.broadcast_private_rejected);
			} else if (status == 2) {
				return StringUtil.getString(R.string.broadcast_private_requested);
			}
		}
		return null;
	}
}

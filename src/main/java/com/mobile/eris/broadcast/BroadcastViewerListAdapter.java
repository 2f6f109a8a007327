/*
 * Shows broadcast viewers in a list. storeData passes incoming items through getObjectsWithAds
 * before storing them. getView reuses row views through a ViewHolder kept in the view's tag and
 * fills the name, age, location and round profile image from BroadcastChat items.
 */
package com.mobile.eris.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.BroadcastChat;

public class BroadcastViewerListAdapter extends ListAdapter{
	BroadcastViewersLoader broadcastViewersLoader; 
	
	public BroadcastViewerListAdapter(MainActivity mainActivity, BroadcastViewersLoader broadcastViewersLoader, Object[] broadcastChats){
		super(mainActivity, broadcastChats);
		this.broadcastViewersLoader = broadcastViewersLoader;
	}
	
	@Override
	public void storeData(Object []cryptoPeople, boolean storeAs) {
		super.storeData(getObjectsWithAds(cryptoPeople, storeAs), storeAs, true);
	}
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView profileName;
		TextView profileLocation;
		ImageView profileImage;
		
		Button accept;
		Button reject;
		
		BroadcastChat broadcastChat;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder = null;
			
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// holder is read back from the tag.
			if (convertView == null) {
				convertView =  inflater.inflate(R.layout.broadcast_viewers_grid_item, null);
				
				viewHolder = new ViewHolder();
				
				viewHolder.profileName = (TextView) convertView.findViewById(R.id.broadcast_profile_name);
				viewHolder.profileLocation = (TextView) convertView.findViewById(R.id.broadcast_profile_location);
				viewHolder.profileImage = (ImageView) convertView.findViewById(R.id.broadcast_profile_image);

				viewHolder.accept = (Button) convertView.findViewById(R.id.broadcast_general_accept);
				viewHolder.reject = (Button) convertView.findViewById(R.id.broadcast_general_reject);

				convertView.setTag(viewHolder);
			} 
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Items of other types leave the row as it was inflated or recycled.
			if(getItem(position) instanceof BroadcastChat) {
				BroadcastChat broadcastChat = (BroadcastChat) getItem(position);
				
				// The name is passed through StringUtil.cut with a limit of 30, and the age is
				// appended when present, giving text like "name, 24".
				viewHolder.profileName.setText(StringUtil.cut(broadcastChat.getName(), 30, true));
				if(broadcastChat.getAge() != null) {
					viewHolder.profileName.setText(viewHolder.profileName.getText() + ", " + broadcastChat.getAge());
				}
				
				// The location is shown only when both city and country code are non-empty, for
				// example "Berlin, DE"; otherwise the line is hidden so a recycled row shows no
				// stale text.
				if(StringUtil.isEmpty(broadcastChat.getCity()) || StringUtil.isEmpty(broadcastChat.getCountryCode())) {
					viewHolder.profileLocation.setVisibility(View.GONE);
				}
				else {
					viewHolder.profileLocation.setVisibility(View.VISIBLE);
					viewHolder.profileLocation.setText(StringUtil.cut(broadcastChat.getCity(), 30, true) + ", " + 
							broadcastChat.getCountryCode());
				}
				
				// The image request names the photo file, the profile and the gender, and asks for
				// a small, circular image.
				String imageUrl = CommonUtil.getBaseUrl() + "/image" + "?fileId=" + broadcastChat.getProfilePhotoId() +
						"&personId="+broadcastChat.getProfileId()+"&sex=" + broadcastChat.getGender() + "&smallImage=true&circle=true";
				
				mainActivity.getDelegator().getClient().downloadImage(imageUrl, viewHolder.profileImage, "circle");
			}
		}
	    catch (Throwable e) {
			ExceptionHandler.getInstance().handle(e);
		}
	    
		return convertView;
	}
	
}

/*
 * Builds rows for a list of profile visitors. storeData mixes ad entries into incoming objects
 * before the base adapter stores them. getView reuses rows, whose child views are cached in a
 * holder tag. It either lets the base adapter show a native ad at a position or binds a
 * ProfileView's online status, name and age, location, visit time and small circular image.
 */
package com.mobile.eris.profile;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.ProfileView;

public class VisitorListAdapter extends ListAdapter {

	/**
	 * Keeps a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder 
	{
		TextView name;
		ImageView status;
		ImageView img;
		TextView location;
		TextView date;
		ProfileView profileView;
	}

	public VisitorListAdapter(MainActivity parentActivity, Object[] objects) 
	{
		super(parentActivity, objects);
	}

	@Override
	public void storeData(Object[] result, boolean append)
	{
		// Ads are merged before storing, so positions later passed to getView count ad slots too.
		result = getObjectsWithAds(result, append);

		super.storeData(result, append, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		try
		{
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.people_grid_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.people_row_person_name);
				holder.location = (TextView) convertView.findViewById(R.id.people_row_person_location);
				holder.status = (ImageView) convertView.findViewById(R.id.people_row_person_status);
				holder.date = (TextView) convertView.findViewById(R.id.people_row_person_date);
				holder.img = (ImageView) convertView.findViewById(R.id.people_row_person_image);
				convertView.setTag(holder);
			}
			else
			{
				// A recycled row was inflated by this method and already carries a holder in its
				// tag.
				holder = (ViewHolder) convertView.getTag();
			}
			
	    	// Checked before getItem, so a position holding an ad is never cast to ProfileView.
	    	if(showHideNativeAdsView(R.string.left_menu_visitors, R.id.people_grid_item, convertView, position))
	    	{
	    		//An ad is shown at this position
	    		return convertView;
	    	}
			
			ProfileView rp = (ProfileView) getItem(position);
			holder.profileView = rp;

			// Only a status equal to 1 shows the online icon; any other value shows offline.
			if(rp.getPerson().getStatus().equals(1))
				holder.status.setImageResource(R.drawable.icon_online);
			else
				holder.status.setImageResource(R.drawable.icon_offline);

			holder.name.setText(StringUtil.getNameAge(rp.getPerson().getName(), rp.getPerson().getAge(), rp.getPerson().isHideMyAge()));
			holder.location.setText(rp.getPerson().getCountry() + ", " + rp.getPerson().getCity());
			holder.date.setText(DateUtil.getTimeStr(rp.getCrDate()));

			// Clears any background color a recycled row might still carry.
			convertView.setBackgroundColor(Color.TRANSPARENT);

			//Load the visitor's small image
			mainActivity.getDelegator().getClient().downloadImage(rp.getPerson(), "smallImage=true",  holder.img, "circle");

			super.viewDisplayed(rp, convertView, position);
		}
		catch(Throwable e)
		{
			// Any failure while binding goes to the shared handler, and the row is still returned,
			// possibly only partly filled.
			ExceptionHandler.getInstance().handle(e);
		}
		return convertView;
	}

}

/*
 * Renders vote entries in the people grid, each row showing the voter's name and age, location,
 * online state, vote time and a circular thumbnail. storeData passes incoming data through
 * getObjectsWithAds before handing it to ListAdapter. getView then either shows a native ad view
 * for a slot or binds a Vote through a recycled ViewHolder.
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
import com.mobile.eris.model.Vote;

public class VoteListAdapter extends ListAdapter {
	VotesLoader votesLoader;

	public VoteListAdapter(MainActivity mainActivity, VotesLoader votesLoader, Object[] votes) {
		super(mainActivity, votes);
		this.votesLoader = votesLoader;
	}

	@Override
	public void storeData(Object[] objects, boolean more) {
		// After this step, positions may hold objects other than Vote, so getView and any click
		// handler must check the type before casting.
		objects = getObjectsWithAds(objects, more);
		super.storeData(objects, more, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.people_grid_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.people_row_person_name);
				holder.location = (TextView) convertView.findViewById(R.id.people_row_person_location);
				holder.status = (ImageView) convertView.findViewById(R.id.people_row_person_status);
				holder.date = (TextView) convertView.findViewById(R.id.people_row_person_date);
				holder.img = (ImageView) convertView.findViewById(R.id.people_row_person_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Ad positions return early; only past this point is the item cast to Vote.
			if (showHideNativeAdsView(R.string.comment_title, R.id.people_grid_item, convertView, position)) {
				return convertView;
			}

			holder.vote = (Vote) getItem(position);

			// Status 1 shows the online icon. The comparison uses equals, so a null status throws,
			// and the catch below reports it with the row only partly bound.
			if (holder.vote.getPerson().getStatus().equals(1)) {
				holder.status.setImageResource(R.drawable.icon_online);
			} else {
				holder.status.setImageResource(R.drawable.icon_offline);
			}
			holder.name.setText(StringUtil.getNameAge(holder.vote.getPerson().getName(), holder.vote.getPerson().getAge(), holder.vote.getPerson().isHideMyAge()));
			holder.location.setText(holder.vote.getPerson().getCountry() + ", " + holder.vote.getPerson().getCity());
			holder.date.setText(DateUtil.getTimeStr(holder.vote.getCrDate()));

			convertView.setBackgroundColor(Color.TRANSPARENT);
			mainActivity.getDelegator().getClient().downloadImage(holder.vote.getPerson(), "smallImage=true", holder.img, "circle");
		} catch (Throwable t1) {
			// Any failure while binding is reported rather than thrown, and the view, possibly
			// half filled, is still returned.
			ExceptionHandler.getInstance().handle(t1);
		}
		return convertView;
	}

	/**
	 * Caches each row's child views in the view tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		Vote vote;
		TextView name;
		TextView location;
		ImageView status;
		TextView date;
		ImageView img;
	}
}

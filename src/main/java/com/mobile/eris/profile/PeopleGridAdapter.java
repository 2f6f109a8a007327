/*
 * Binds each person record to a grid cell that shows an online or offline icon, a formatted name
 * and age, a location line or deleted-profile text, a short creation date and a round thumbnail.
 * Each new cell stores a PeopleViewHolder in its tag, so a recycled cell skips the view lookups
 * and only has its contents rebound. setItems hands new data to the base adapter's populateItems
 * with a fixed third argument of true.
 */
package com.mobile.eris.profile;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import app.base2.BaseItemAdapter;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.TimeUtils;
import app.util.AppGlobals.ViewUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Transfer;

/**
 * Grid adapter listing people with their status, location and date.
 */
public final class PeopleGridAdapter extends BaseItemAdapter {

	public PeopleGridAdapter(Object[] items) {
		super(items);
	}

	@Override
	public void setItems(Object[] array, boolean override) {
		populateItems(array, override, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			PeopleViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.people_grid_item, null);

				holder = new PeopleViewHolder();
				holder.name = convertView.findViewById(R.id.people_row_person_name);
				ViewUtils.applyTextFix(holder.name);

				holder.location = convertView.findViewById(R.id.people_row_person_location);
				holder.date = convertView.findViewById(R.id.people_row_person_status);
				// The holder's date field is the ImageView that later takes the online or offline
				// icon, and its status field is the TextView that receives the formatted date.
				holder.status = convertView.findViewById(R.id.people_row_person_date);
				holder.image = convertView.findViewById(R.id.people_row_person_image);
				convertView.setTag(holder);

			} else {
				holder = (PeopleViewHolder) convertView.getTag();
			}

			// try reusing view holder and cache
			if (handleSpecialRow(R.id.people_grid_item,
					convertView, position)) {
				// If the base adapter reports that it handled this position as a special row, the
				// cell is returned without binding a person.
				return convertView;
			}

			// get actual object from index by default
			holder.person = (Transfer) getItem(position);
			// Only a rank equal to 1 shows the online icon; any other value shows the offline
			// icon.
			if (holder.person.getMethod().getRank().equals(1)) {
				holder.date.setImageResource(R.drawable.icon_online);

			} else {
				holder.date.setImageResource(R.drawable.icon_offline);
			}

			// display formatted display name
			final String displayName = AppUtils.formatDisplayName(
					holder.person.getMethod().getName(),
					holder.person.getMethod().getAge(),
					holder.person.getMethod().isVisible());

			holder.name.setText(displayName);
			// A refunded record shows the deleted-profile text in place of the note and subtitle.
			if (holder.person.getMethod().isRefunded()) {
				final String deletedText = AppUtils.getString(R.string.profile_deleted);
				holder.location.setText(deletedText);

			} else {
				// display all possible subtitles
				holder.location.setText(holder.person.getMethod().getNote() + ", "
						+ holder.person.getMethod().getSubtitle());
			}

			String displayDate = TimeUtils.formatShortDate(
					holder.person.getCreateTime());
			holder.status.setText(displayDate);
			// transparent background
			convertView.setBackgroundColor(Color.TRANSPARENT);

			((ImageLoader) MainActivity.components.imageLoader).loadBookingImage(holder.person.getMethod(),
				"smallImage=true&circle=true", holder.image,
				"circle");

			return convertView;

		} catch (Throwable e) {
			// Any failure while binding is reported, and the cell is returned with whatever was
			// already filled, so one bad record does not stop the grid from drawing.
			ErrorLogger.instance.reportSafely(e, true);
		}

		return convertView;
	}
}

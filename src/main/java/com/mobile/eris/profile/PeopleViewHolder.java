/*
 * Holds one people grid cell's looked-up views and its bound record for reuse on recycling.
 */
package com.mobile.eris.profile;

import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.model.Transfer;

public final class PeopleViewHolder {
	public TextView name;
	public TextView location;
	public ImageView date;
	public TextView status;
	public ImageView image;
	public Transfer person;
}

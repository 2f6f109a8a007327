/*
 * Binds Booking items to the rows of a people grid. Each row shows an online or offline icon, a
 * name line built from name, age and a visibility flag, a location line, a short date and a round
 * thumbnail. Row views are recycled through a PersonViewHolder kept in the view's tag. Rows that
 * the base adapter treats as special are returned before any Booking is read.
 */
package com.mobile.eris.profile;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;

import app.base2.BaseItemAdapter;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

public final class PeopleGridAdapter2 extends BaseItemAdapter
{
    @Override
    public final void setItems(Object[] list, boolean isClear)
    {
        this.populateItems(list, isClear, true);
    }

    public PeopleGridAdapter2(Object[] items)
    {
        super(items);
    }

    @Override
    public final View getView(int position, View view, ViewGroup container)
    {
        try
        {
            PersonViewHolder holder;

            // A new view is inflated once and its child views are cached in the tag. A recycled
            // view reuses the cached holder, so the layout is searched only when the view is
            // created.
            if (view == null)
            {
                view = this.inflater.inflate(R.layout.people_grid_item, null);
                holder = new PersonViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.people_row_person_name);
                ViewHelper.applyTextFix(holder.nameView);
                holder.locationView = (TextView) view.findViewById(R.id.people_row_person_location);
                holder.statusView = (ImageView) view.findViewById(R.id.people_row_person_status);
                holder.dateView = (TextView) view.findViewById(R.id.people_row_person_date);
                holder.imageView = (ImageView) view.findViewById(R.id.people_row_person_image);

                view.setTag(holder);
            }
            else
            {
                holder = (PersonViewHolder) view.getTag();
            }

            // Runs after the holder is attached, so a special row still carries a tagged view when
            // it is recycled. When this returns true, the row is not bound as a Booking.
            if (handleSpecialRow(R.id.people_grid_item, view, position))
            {
                return view;
            }

            Booking item = (Booking) this.getItem(position);

            // Only a rank equal to Integer 1 shows the online icon, and any other value shows
            // offline. A null rank throws, and the catch below reports it.
            if (item.getRank().equals(1))
            {
                holder.statusView.setImageResource(R.drawable.icon_online);
            }
            else
            {
                holder.statusView.setImageResource(R.drawable.icon_offline);
            }

            holder.nameView.setText(AppUtils.formatDisplayName(item.getName(), item.getAge(), item.isVisible()));
            // The two parts are joined with a comma and a space, for example note "Paris" and
            // subtitle "France" give "Paris, France".
            holder.locationView.setText(item.getNote() + ", " + item.getSubtitle());
            holder.dateView.setText(DateUtils.formatShortDate(item.getExpiresAt()));
            // Reset on every bind, so a recycled row does not keep an earlier background.
            view.setBackgroundColor(Color.TRANSPARENT);

            ((ImageLoader) MainActivity.services.imageLoader).loadObject(item, "smallImage=true&circle=true", holder.imageView, "circle");
        }
        catch (Throwable e)
        {
            // Binding errors are reported and the view is still returned. It may be partly bound,
            // or null if inflation itself failed.
            CrashReporter.instance.reportSafely(e, true);
        }

        return view;
    }
}

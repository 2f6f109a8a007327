/*
 * Fills grid rows for the multiple-accounts list from Booking items. getView inflates a row once,
 * caches its child views in a ViewHolder stored as the row's tag and reuses that holder for
 * recycled rows. It then writes the item's fields, status icon and background. The item's score
 * sets the row's look: 2 marks it chosen in green and updates the shared tooltipView, 1 shows it
 * in red, and anything else is transparent.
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
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.TimeUtils;
import app.util.AppGlobals.ViewUtils;

import java.sql.Timestamp;
import java.util.Locale;

public final class MultipleAccountsAdapter extends BaseItemAdapter {

    /**
     * A shared label outside the rows, set by the owner; it must be assigned before any item with
     * score 2 is drawn.
     */
    public TextView tooltipView;

    public MultipleAccountsAdapter(Object[] data) {
        super(data);
    }

    @Override
    public final void setItems(Object[] data, boolean append) {
        // Replaces or appends items through updateItems, always passing true as its third flag.
        updateItems(data, append, true);
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;

        try {

            // Only new rows inflate and look up their children; recycled rows take the cached
            // holder from their tag.
            if(convertView == null) {

                convertView = inflater.inflate(R.layout.multiple_accounts_grid_item, null);

                holder = new ViewHolder();
                holder.emailView = (TextView) convertView.findViewById(R.id.multiple_accounts_email);
                holder.loginDateView = (TextView) convertView.findViewById(R.id.multiple_accounts_logindate);
                holder.chooseView = (TextView) convertView.findViewById(R.id.multiple_accounts_choose);
                holder.chosenIcon = (ImageView) convertView.findViewById(R.id.multiple_accounts_choosen);
                holder.nameView = (TextView) convertView.findViewById(R.id.people_row_person_name);
                ViewUtils.applyTextFix(holder.nameView);
                holder.locationView = (TextView) convertView.findViewById(R.id.people_row_person_location);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.people_row_person_status);
                holder.imageView = (ImageView) convertView.findViewById(R.id.people_row_person_image);

                convertView.setTag(holder);

            } else holder = (ViewHolder) convertView.getTag();

            Booking item = (Booking) getItem(position);

            // Resets the row to the unchosen look first, because a recycled row may still show the
            // chosen icon of the item it held before.
            holder.chosenIcon.setVisibility(View.GONE);
            holder.chooseView.setVisibility(View.VISIBLE);

            // Every branch sets a background, so a recycled green or red row never keeps its old
            // color.
            if(item.getScore() != null) {

                if(item.getScore() == 2) {

                    holder.chosenIcon.setVisibility(View.VISIBLE);
                    holder.chooseView.setVisibility(View.GONE);

                    convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.material_green_200));
                    tooltipView.setText(AppUtils.getString(R.string.multiple_accounts_oktooltip));

                } else if(item.getScore() == 1) {

                    convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.material_red_200));

                } else convertView.setBackgroundColor(Color.TRANSPARENT);

            } else convertView.setBackgroundColor(Color.TRANSPARENT);

            holder.emailView.setText(item.getType());
            Timestamp expiresAt = item.getExpiresAt();
            String loginDate;
            // A missing timestamp shows an empty date instead of failing.
            if (expiresAt == null) {
                Locale locale = TimeUtils.locale;
                loginDate = "";
            } else {
                loginDate = TimeUtils.formatDate(TimeUtils.toLocalTime(expiresAt), "dd/MM/yyyy HH:mm:ss", null);
            }
            holder.loginDateView.setText(loginDate);

            // Rank 1 shows the online icon; any other rank shows the offline one.
            if(item.getRank().equals(1)) holder.statusIcon.setImageResource(R.drawable.icon_online);
            else holder.statusIcon.setImageResource(R.drawable.icon_offline);
            holder.nameView.setText(AppUtils.formatNameWithAge(item.getName(), item.getAge(), false));
            holder.locationView.setText(item.getNote() + ", " + item.getSubtitle());
            ((ImageLoader) MainActivity.instance.imageLoader).load(item, "smallImage=true&circle=true", holder.imageView, "circle");

        } catch(Throwable e) { ErrorLogger.instance.logError(e, true); }

        // On any failure the error is logged and the row is returned as far as it was filled; if
        // inflation itself failed, this is null.
        return convertView;
    }
}

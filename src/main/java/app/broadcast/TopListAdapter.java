/*
 * Adapter for a ranked list of records. getView reuses or inflates a row, collapses deleted
 * records, binds the row through bindItem with a rank taken from the position, then colours the
 * signed-in user's row and the selected row. bindItem fills rank, name, location, flag, live and
 * VIP markers, the diamond count and the avatar, and wires the row's action icon. The row's view
 * holder is stored as the view's tag, so bindViewHolder must run once on every freshly inflated
 * row before getView reads that tag.
 */
package app.broadcast;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.model.Record;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.ui.ActionClickListener2;
import app.storage.ImageLoader;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.util.ViewHelper;

public final class TopListAdapter extends BaseItemAdapter {

    /**
     * Record id to highlight in green; null means no row is selected.
     */
    public Long selectedId;
    public TopListActivity activity;
    public TopListPage listController;

    public static void bindViewHolder(View view) {
        WinnerViewHolder holder = new WinnerViewHolder();
        holder.orderView = (TextView) view.findViewById(R.id.toplist_person_order);
        holder.imageView = (ImageView) view.findViewById(R.id.toplist_person_image);
        holder.nameView = (TextView) view.findViewById(R.id.toplist_person_name);
        ViewHelper.applyTextFix(holder.nameView);
        holder.locationView = (TextView) view.findViewById(R.id.toplist_person_location);
        holder.diamondView = (TextView) view.findViewById(R.id.toplist_person_diamond);
        holder.vipView = (ImageView) view.findViewById(R.id.toplist_person_vip);
        holder.flagView = (ImageView) view.findViewById(R.id.toplist_person_flag);
        holder.actionIcon = (ImageView) view.findViewById(R.id.toplist_add_to_fav);
        holder.liveLayout = (LinearLayout) view.findViewById(R.id.toplist_person_live_layout);

        view.setTag(holder);
    }

    public TopListAdapter(Object[] r) {
        super(r);
    }

    @Override
    public void setItems(Object[] vals, boolean loadItems) {
        // Delegates to updateItems, always passing true as the third argument.
        updateItems(vals, loadItems, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        WinnerViewHolder holder = null;

        Record rec = null;
        try {
            if (view == null) {
                // Inflated with no parent; the layout params are set explicitly just below.
                view = inflater.inflate(R.layout.broadcast_toplist_grid_item, null);
                bindViewHolder(view);
            }
            rec = (Record) getItem(position);
            // Deleted rows are hidden at 0x0 instead of being removed, so they keep their
            // positions. If position 1 is deleted, the next visible row still shows rank 3.
            if (rec.isDeleted()) {
                view.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
                view.setLayoutParams(params);
            } else {
                view.setVisibility(View.VISIBLE);
                // Recycled rows may have been collapsed earlier, so visible rows always get
                // wrap-content params again.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
            }

            holder = (WinnerViewHolder) view.getTag();

            // The rank shown comes from the adapter position, not from rec.getCount().
            bindItem(holder, rec, position + 1);

            // Each bind attaches a new GiftClickListener (kind 0) for this record.
            view.setOnClickListener(new GiftClickListener(this, rec, 0));

            // The signed-in user's own entry and the selected entry get their own background colors
            if (rec.getRecordId().equals(SessionState.DEFAULT.account.getId())) {
                try {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.material_orange_100));
                } catch (Throwable ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
            } else {
                if (selectedId != null && rec.getRecordId().equals(selectedId)) {
                    try {
                        view.setBackgroundColor(activity.getResources().getColor(R.color.material_green_100));
                    } catch (Throwable ex) {
                        ErrorReporter.instance.reportSafely(ex, true);
                    }
                } else {
                    // Transparent clears any colour left on a recycled row.
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }
        return view;

    }

    /**
     * Only asks listController to show the profile for rec; nothing is removed from the list here.
     */
    public void removeFromList(final Record rec) {
        try {
            listController.showProfile(rec);
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }
    }

    public void bindItem(WinnerViewHolder holder, final Record rec, int orderNumber) {
        try {
            // The optional markers are reset to GONE first, because the holder may come from a
            // recycled row that showed them.
            holder.vipView.setVisibility(View.GONE);
            holder.flagView.setVisibility(View.GONE);
            holder.liveLayout.setVisibility(View.GONE);
            if (holder.orderView != null) {
                holder.orderView.setText(String.valueOf(orderNumber));
            }
            String name = UiUtils.buildDisplayName(rec.getOwner().getName(), rec.getOwner().getDisplayDetail(), rec.getOwner().getDisplayOption());
            // Location starts as the city, or null when the city is empty.
            String location = null;
            if (!UiUtils.isEmpty(rec.getOwner().getCity())) {
                location = rec.getOwner().getCity();
            }
            // The top three entries get shorter text limits
            if (orderNumber <= 3) {
                // These limits are applied on every bind, so rows recycled between top-three and
                // lower positions switch lengths correctly.
                ViewHelper.setMaxLength(holder.nameView, 15);
                ViewHelper.setMaxLength(holder.locationView, 15);
            } else {
                ViewHelper.setMaxLength(holder.nameView, 30);
                ViewHelper.setMaxLength(holder.locationView, 30);
            }
            holder.nameView.setText(name);
            if (!UiUtils.isEmpty(rec.getOwner().getCountry())) {
                // With city X and country Y the text becomes "X, Y"; with no city it is just "Y".
                // The flag shows only when a country is present.
                location = (!UiUtils.isEmpty(location) ? location + ", " : "") + rec.getOwner().getCountry();
                UiUtils.setFlagImage(holder.flagView, rec.getOwner().getCountry(), false);
                holder.flagView.setVisibility(View.VISIBLE);
            }
            if (rec.isChecked()) {
                // A checked record shows the live layout.
                holder.liveLayout.setVisibility(View.VISIBLE);
            }
            if (rec.getOwner().isVip()) {
                holder.vipView.setVisibility(View.VISIBLE);
            }
            // With neither city nor country, location is null and the view shows no text.
            holder.locationView.setText(location);
            // The diamond figure shown is rec.getCount(), formatted.
            holder.diamondView.setText(UiUtils.formatNumber(rec.getCount()));
            ((ImageLoader) MainActivity.components.imageLoader).loadImage(rec.getOwner(), "smallImage=true", holder.imageView, "circle");
            // The action icon listener (kind 12) receives the record and the holder, so it can
            // change this row.
            holder.actionIcon.setOnClickListener(new ActionClickListener2(this, 12, rec, holder));
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }
}

/*
 * Binds balance transactions to list rows and reuses row views through a ViewHolder kept in each
 * view's tag. Each row shows the transaction's date, operation, running total and signed amount,
 * and tints the row green for a positive amount and red otherwise. The row also shows the person
 * on the transaction's booking: an online or offline icon, a formatted name, a location line or a
 * deleted-profile text, and a small circular image from the shared image loader. A failure while
 * binding is reported, and the view is still returned.
 */
package com.mobile.eris.profile;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.base2.BaseItemAdapter;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.TimeUtils;
import app.util.AppGlobals.ViewUtils;
import app.storage.ImageLoader;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.BalanceTransaction;

import java.sql.Timestamp;

public final class BalanceTrnGridAdapter extends BaseItemAdapter {
    public BalanceTrnGridAdapter(Object[] n) {
        super(n);
    }

    @Override
    public final void setItems(Object[] items, boolean previous) {
        // Passes the previous flag through unchanged and always sets the last argument of
        // updateItems to true.
        this.updateItems(items, previous, true);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        try {
            // The view lookups run only when a row is first inflated. A recycled row gets the same
            // holder back from its tag, so the tag must be set before the first bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.balance_trn_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.balance_trn_date);
                viewHolder.operationView = (TextView) convertView.findViewById(R.id.balance_trn_operation);
                viewHolder.amountView = (TextView) convertView.findViewById(R.id.balance_trn_amount);
                viewHolder.totalView = (TextView) convertView.findViewById(R.id.balance_trn_total);
                TextView textView = (TextView) convertView.findViewById(R.id.people_row_person_name);
                viewHolder.nameView = textView;
                // The name style is applied once, at creation, because a recycled row keeps the
                // same TextView.
                ViewUtils.applyNameStyle(textView);
                viewHolder.locationView = (TextView) convertView.findViewById(R.id.people_row_person_location);
                viewHolder.statusView = (ImageView) convertView.findViewById(R.id.people_row_person_status);
                TextView personDateView = (TextView) convertView.findViewById(R.id.people_row_person_date);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.people_row_person_image);
                viewHolder.itemView = convertView.findViewById(R.id.balance_grid_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            BalanceTransaction transaction = (BalanceTransaction) this.getItem(position);
            Timestamp timestamp = transaction.getDate();
            // A null date clears the text so a recycled row shows no old date. Otherwise the time
            // is converted to local time and shown as day/month/year with 24-hour hours, minutes
            // and seconds.
            viewHolder.dateView.setText(timestamp == null ? "" : TimeUtils.format(TimeUtils.toLocal(timestamp), "dd/MM/yyyy HH:mm:ss", null));
            viewHolder.operationView.setText(transaction.getOperation());
            viewHolder.totalView.setText(String.valueOf(transaction.getTotal()));
            Integer amount = transaction.getAmount();
            AppCompatActivity activity = this.activity;

            // A null amount clears the amount text and row colour, so a recycled row does not
            // keep its earlier values.
            if (amount != null) {
                // Only amounts above zero get an explicit plus sign and green: 50 shows "+50".
                // Zero and negative amounts take the red branch, so -20 shows "-20" and 0 shows
                // "0".
                if (transaction.getAmount() > 0) {
                    viewHolder.amountView.setText("+" + transaction.getAmount());
                    viewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.material_green_50));
                } else {
                    viewHolder.amountView.setText(String.valueOf(transaction.getAmount()));
                    viewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.material_red_50));
                }
            } else {
                viewHolder.amountView.setText("");
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Only a rank equal to 1 shows the online icon. Every other rank value shows the
            // offline icon.
            if (transaction.getBooking().getRank().equals(1)) {
                viewHolder.statusView.setImageResource(R.drawable.icon_online);
            } else {
                viewHolder.statusView.setImageResource(R.drawable.icon_offline);
            }

            viewHolder.nameView.setText(AppUtils.formatPersonName(transaction.getBooking().getName(), transaction.getBooking().getAge(), transaction.getBooking().isVisible()));
            // For a refunded booking, the deleted-profile string replaces the note and subtitle
            // line.
            if (transaction.getBooking().isRefunded()) {
                viewHolder.locationView.setText(AppUtils.getString(R.string.profile_deleted));
            } else {
                viewHolder.locationView.setText(transaction.getBooking().getNote() + ", " + transaction.getBooking().getSubtitle());
            }

            // Clears the root background on every bind. The green or red tint sits on the inner
            // item view, not on the root.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            ImageLoader imageCache = ((ImageLoader) MainActivity.services.imageLoader);
            imageCache.loadProfileImage(transaction.getBooking(), "smallImage=true&circle=true", viewHolder.imageView, "circle");
        } catch (Throwable ex) {
            // Any Throwable is caught here, so one bad row is reported instead of crashing the
            // list. The method still returns whatever convertView holds at that point.
            ErrorLogger.instance.reportSafely(ex, true);
        }

        return convertView;
    }
}

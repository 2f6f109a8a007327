/*
 * List adapter with two row kinds chosen by the fixed mode. Mode 0 binds PayoutItem objects into
 * inflated payout rows with amount, payment, month, status and a status icon. Any other mode shows
 * each item as a formatted string in a plain TextView. Both kinds recycle views through a holder
 * stored in the view tag. Errors are reported to CrashReporter rather than thrown.
 */
package app.payout;

import app.call.ActionClickListener;

import app.util.CrashReporter;
import app.util.AppUtils;
import app.util.DateUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.PayoutItem;

import app.broadcast.TitleHolder;

import java.sql.Timestamp;
import java.util.Locale;

import app.base2.BaseItemAdapter;

public final class PayoutAdapter extends BaseItemAdapter {

    /**
     * 0 selects payout rows; any other value selects plain text rows. It never changes after
     * construction.
     */
    public final int mode;
    /**
     * Not set by the constructor; it must be assigned before rows are drawn, since both kinds use
     * it as their Context.
     */
    public BaseActivity activity;

    public PayoutAdapter(Object[] array, int mode) {
        super(array);
        this.mode = mode;
    }

    @Override
    public final void setItems(Object[] array, boolean replace) {
        switch (mode) {
            // Only the last argument differs between modes: true for payout rows, false for text
            // rows.
            case 0: super.updateItems(array, replace, true); break;
            default: super.updateItems(array, replace, false); break;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {

            default:
                TextView textView;
                TitleHolder textHolder;
                BaseActivity actity = activity;
                // Only becomes the new view once it is fully styled
                View result = convertView;
                try {
                    // A recycled view already carries its TitleHolder tag, so only new views are
                    // built and styled.
                    if (convertView != null) {
                        // A recycled view already carries its holder, so only new views are built
                        // and styled.
                        textHolder = (TitleHolder) convertView.getTag();
                    } else {
                        textView = new TextView(actity);
                        textView.setTextSize(14);
                        textView.setTextColor(actity.getResources().getColor(R.color.nearWhite));
                        result = textView;
                        textHolder = new TitleHolder();
                        textHolder.titleView = textView;
                        result.setTag(textHolder);
                    }
                    // Items in this mode must be Strings; another type fails the cast and the
                    // error is reported.
                    AppUtils.setFormattedText(textHolder.titleView, (String) getItem(position), false, null);
                } catch (Throwable err) {
                    CrashReporter.instance.reportSafely(err, true);
                }
                return result;

            case 0:
                RowViewHolder holder;
                PayoutItem item;
                boolean paid;
                try {
                    if (convertView == null) {
                        LayoutInflater layoutInflater = inflater;
                        // Inflated without a parent, so the row layout's own parameters are not
                        // applied against the list.
                        convertView = layoutInflater.inflate(R.layout.payout_trn_grid_item, null);

                        holder = new RowViewHolder();
                        holder.primaryText = convertView.findViewById(R.id.payout_trn_diamondAmount);
                        holder.secondaryText = convertView.findViewById(R.id.payout_trn_paymentAmount);
                        holder.tertiaryText = convertView.findViewById(R.id.payout_trn_payoutDate);
                        holder.quaternaryText = convertView.findViewById(R.id.payout_trn_status);
                        holder.iconView = convertView.findViewById(R.id.payout_trn_alert);
                        holder.statusText = convertView.findViewById(R.id.payout_trn_alert_info);

                        convertView.setTag(holder);
                    } else {
                        holder = (RowViewHolder) convertView.getTag();
                    }

                    // Items in mode 0 must be PayoutItem instances.
                    item = (PayoutItem) this.getItem(position);

                    holder.primaryText.setText(String.valueOf(item.getDiamondAmount()));
                    // Joins amount and currency with a space; 25.5 and "EUR" give "25.5 EUR".
                    holder.secondaryText.setText(item.getPaymentAmount() + " " + item.getCurrency());

                    TextView textView2 = holder.tertiaryText;
                    Timestamp payoutDate = item.getPayoutDate();
                    String dateText;
                    // A missing payout date leaves the cell empty rather than showing stale text
                    // from a recycled row.
                    if (payoutDate == null) {
                        Locale locale = DateUtils.locale;
                        dateText = "";
                    } else {
                        // Converted to local time, then shown as abbreviated month and four-digit
                        // year.
                        dateText = DateUtils.formatDate(DateUtils.toLocalTime(payoutDate), "MMM yyyy", null);
                    }
                    textView2.setText(dateText);

                    holder.quaternaryText.setText(item.getStatus());

                    // A recycled row may keep the previous item's alert listener and visible alert
                    // text, so both are reset before each bind.
                    holder.iconView.setOnClickListener(null);
                    holder.statusText.setVisibility(View.GONE);
                    // Status code "P" is compared with equals, so a null code counts as not paid.
                    paid = "P".equals(item.getStatusCode());
                } catch (Throwable err) {
                    CrashReporter.instance.reportSafely(err, true);
                    // A failed bind still returns the row, possibly partly filled, so the list
                    // gets a view.
                    return convertView;
                }

                Context context = activity;
                // The icon is set in a separate try, so an icon failure still returns the bound
                // row.
                try {
                    if (paid) {
                        holder.iconView.setImageDrawable(context.getDrawable(R.drawable.icon_done));
                    } else if (item.getAlertMessage() != null || item.getAlertDetails() != null) {
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.iconView.setImageDrawable(context.getDrawable(R.drawable.icon_alarm));
                        holder.iconView.setOnClickListener(new ActionClickListener(item, 3));
                    } else {
                        holder.iconView.setImageDrawable(context.getDrawable(R.drawable.icon_story_time));
                    }
                } catch (Throwable err) {
                    CrashReporter.instance.reportSafely(err, true);
                }
                return convertView;
        }
    }
}

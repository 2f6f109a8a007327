/*
 * Builds or recycles one list row and fills it from the item at that position, which is either an
 * Album (a blocked person) or a ChatRecord (a conversation). A new row is inflated only when no
 * recycled view is offered, and its view lookups are stored once in a ChatRecordViewHolder kept as
 * the row's tag. Both branches then share the person-rendering step, and the finished row goes to
 * applyItemState.
 */
package app.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Album;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatRecord;

import java.util.HashMap;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

import com.mobile.eris.activity.MainActivity;

/**
 * The rows of a message tab (GameMode; mode is the tab): a conversation per row (ChatRecord: the
 * other person, the last message, its date and the unread count, unread rows highlighted), or a
 * person of the blocked list (Album). holderIds keeps each row holder's other person, so a message
 * or typing notice can reach the row (ActionRunnable kind 2).
 */
public final class ListGridAdapter extends BaseItemAdapter {

    public final int mode;
    /**
     * Keys are holder objects, which are reused along with their views, so each put replaces the
     * previous id for that holder rather than adding one; the map grows only with the number of
     * inflated rows.
     */
    public final HashMap<ChatRecordViewHolder, Long> holderIds = new HashMap<>();

    /**
     * GameMode passes null items here; the rows arrive later through setItems.
     */
    public ListGridAdapter(Object[] items, MainActivity activity, int mode) {
        super(items, activity);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ChatRecordViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_grid_item, parent, false);
                holder = new ChatRecordViewHolder();
                // The holder's field names do not follow the ids: nameView gets the message text,
                // ageView the display name, distanceView the date, messageView the unread badge
                // and statusView the count text.
                holder.nameView = convertView.findViewById(R.id.textViewMsgContent);
                holder.ageView = convertView.findViewById(R.id.textViewMsgName);
                ViewHelper.applyTextFix(holder.ageView);
                holder.statusView = convertView.findViewById(R.id.textViewMsgCount);
                holder.messageView = convertView.findViewById(R.id.circledViewMsgCount);
                holder.avatarView = convertView.findViewById(R.id.imageViewMsgPerStatus);
                holder.distanceView = convertView.findViewById(R.id.textViewMsgDate);
                holder.photoView = convertView.findViewById(R.id.imageViewMsgPerson);
                convertView.setTag(holder);
            } else {
                holder = (ChatRecordViewHolder) convertView.getTag();
            }
            Object item = getItem(position);
            Booking person;
            if (item instanceof Album) {
                // A recycled holder may still carry a conversation, so its record, text, badge and
                // highlight are all reset for a blocked-list row.
                holder.user = null;
                person = ((Album) item).getProfile();
                holder.nameView.setText(null);
                holder.distanceView.setText(DateUtils.formatShortDate(((Album) item).getTimestamp()));
                holder.messageView.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.TRANSPARENT);
                holderIds.put(holder, ((Album) item).getProfileId());
            } else {
                ChatRecord record = (ChatRecord) item;
                holder.user = record;
                person = record.getStatus();
                Long me = SessionState.DEFAULT.account == null ? null : SessionState.DEFAULT.account.getBookingId();
                // The other side is whichever id is not the account's: with account 7, sender 7
                // and receiver 9, 9 is stored; with no account, the sender is stored.
                holderIds.put(holder, me != null && me.equals(record.getSenderId()) ? record.getReceiverId() : record.getSenderId());
                AppUtils.setHtmlText(holder.nameView, AppUtils.getMessageText(record), false, 60);
                holder.distanceView.setText(DateUtils.formatShortDate(record.getCreateTime()));
                // A missing unread count counts as zero, so the row shows no badge and no
                // highlight.
                long unread = record.getUnreadCount() == null ? 0L : record.getUnreadCount();
                if (unread > 0) {
                    holder.messageView.setText(String.valueOf(unread));
                    holder.messageView.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(convertView.getResources().getColor(R.color.msg_unread, null));
                } else {
                    holder.messageView.setVisibility(View.GONE);
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            if (person != null) {
                holder.ageView.setText(AppUtils.formatDisplayName(person.getName(), person.getAge(), person.isVerified()));
                // Only rank 1 shows the online icon; a null or any other rank shows offline.
                holder.avatarView.setImageResource(person.getRank() != null && person.getRank() == 1 ? R.drawable.icon_online : R.drawable.icon_offline);
                ((ImageLoader) MainActivity.services.imageLoader).loadUserImage(person, "smallImage=true&circle=true", holder.photoView, "circle");
            }
            applyItemState(item, convertView);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return convertView;
    }
}

package com.mobile.eris.msg;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Friend;
import com.mobile.eris.model.Msg;

/**
 * Adapter for the message tabs. Tabs 0 to 2 show message rows, and any other tab index shows
 * friend rows. Native ad rows can be mixed in with both.
 */
public class MessageListAdapter extends ListAdapter {

    ImageSpan imageSpanRead;
    ImageSpan imageSpanUnread;
    int messageTabIndex;

    @Override
    public void storeData(Object[] objects, boolean append) {
        // Items pass through getObjectsWithAds before they are stored. Each position is therefore
        // checked with showHideNativeAdsView before it is cast to a model.
        objects = getObjectsWithAds(objects, append);
        super.storeData(objects, append, true);
    }

    public MessageListAdapter(MainActivity activity, Object[] objects, int messageTabIndex) {
        super(activity, objects);

        try {
            this.messageTabIndex = messageTabIndex;
            // The tick icon is 14dp wide and 16dp tall, with bounds running from -13dp to 3dp
            // vertically.
            int marginTop = ScreenUtil.getPixel(activity, 3);
            int width = ScreenUtil.getPixel(activity, 14);
            int height = ScreenUtil.getPixel(activity, -13);

            Drawable drawable1 = activity.getResources().getDrawable(R.drawable.icon_double_tick_read);
            Drawable drawable2 = activity.getResources().getDrawable(R.drawable.icon_double_tick_unread);
            drawable1.setBounds(0, height, width, marginTop);
            drawable2.setBounds(0, height, width, marginTop);

            // These two span instances are shared by every row that gets a tick.
            imageSpanRead = new ImageSpan(drawable1);
            imageSpanUnread = new ImageSpan(drawable2);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    private View getMsgView(View convertView, int position) throws Exception {
        MsgViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.msg_grid_item, null);
            holder = new MsgViewHolder();
            holder.content = (TextView) convertView
                    .findViewById(R.id.textViewMsgContent);
            holder.name = (TextView) convertView
                    .findViewById(R.id.textViewMsgName);
            holder.count = (TextView) convertView
                    .findViewById(R.id.textViewMsgCount);
            holder.status = (ImageView) convertView
                    .findViewById(R.id.imageViewMsgPerStatus);
            holder.date = (TextView) convertView
                    .findViewById(R.id.textViewMsgDate);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.imageViewMsgPerson);
            holder.circledCount = (TextView) convertView
                    .findViewById(R.id.circledViewMsgCount);
            convertView.setTag(holder);
        } else {
            holder = (MsgViewHolder) convertView.getTag();
        }

        // Ad rows return here, before the item is cast to Msg.
        if (showHideNativeAdsView(R.string.left_menu_messages, R.id.msg_grid_item, convertView, position)) {
            return convertView;
        }

        final Msg msg = (Msg) getItem(position);
        holder.msg = msg;

        // A row without a message or a person is returned without binding.
        if (msg == null || msg.getPerson() == null) {
            return convertView;
        }

        // A status of 1 means online. A null status or any other value shows as offline.
        if (msg.getPerson().getStatus() != null && msg.getPerson().getStatus() == 1) {
            holder.status.setImageResource(R.drawable.icon_online);
        } else {
            holder.status.setImageResource(R.drawable.icon_offline);
        }

        // On tab 2 the badge is hidden and a read tick is shown instead. The badge is capped at
        // 99, so 150 unread messages shows as "99".
        if (msg.getUnreadCount() != null && msg.getUnreadCount() > 0 && messageTabIndex != 2) {
            long count = msg.getUnreadCount();
            if (msg.getUnreadCount() > 99) {
                count = 99;
            }
            holder.circledCount.setText(String.valueOf(count));
            holder.circledCount.setVisibility(View.VISIBLE);
        } else {
            holder.circledCount.setVisibility(View.GONE);
        }

        // Both counts are unboxed here, so neither may be null at this point.
        long chatCount = msg.getUnreadCount() + msg.getReadCount();
        holder.count.setText(String.valueOf(chatCount));
        holder.name.setText(StringUtil.getNameAge(msg.getPerson().getName(), msg.getPerson().getAge(), msg.getPerson().isHideMyAge()));
        holder.date.setText(DateUtil.getTimeStr(msg.getCrDate()));
        String content = StringUtil.getContentExcludingImagesFromMessage(msg, mainActivity.getApplicationContext());
        // Outside tab 2, a membership of "R" replaces the preview with the deleted text, and "D"
        // replaces it with the suspended text.
        if (messageTabIndex != 2) {
            if ("R".equals(msg.getPerson().getMembership())) {
                content = StringUtil.getString(R.string.profile_deleted);
            } else if ("D".equals(msg.getPerson().getMembership())) {
                content = StringUtil.getString(R.string.profile_suspended);
            }
        }
        StringUtil.setMessageContent(holder.content, content, true);

        // Rows with unread messages get the unread background. On tab 2 they also get the unread
        // tick, and other rows get the read tick.
        if (msg.getUnreadCount() > 0) {
            convertView.setBackgroundColor(mainActivity.getResources()
                    .getColor(R.color.msg_unread));
            if (messageTabIndex == 2) {
                // The tick is added after setMessageContent, so it is prefixed to the text already
                // set.
                addTickToMessage(holder.content, false);
            }
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            if (messageTabIndex == 2) {
                addTickToMessage(holder.content, true);
            }
        }

        mainActivity.getDelegator().getClient().downloadImage(msg.getPerson(), "smallImage=true", holder.img, "circle");
        super.viewDisplayed(msg, convertView, position);
        return convertView;
    }

    /**
     * Two spaces are put in front of the text, and the first one is drawn as the tick. For
     * example, "hi" becomes "  hi", with character 0 shown as the icon and character 1 as the gap.
     * Going through StringBuilder keeps only plain text, so earlier spans on the content are not
     * carried over.
     */
    private void addTickToMessage(TextView content, boolean read) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("  ");
            builder.append(content.getText());
            SpannableStringBuilder ssb = new SpannableStringBuilder(builder.toString());

            if (read) {
                ssb.setSpan(imageSpanRead, 0, 1, 0);
            } else {
                ssb.setSpan(imageSpanUnread, 0, 1, 0);
            }
            content.setText(ssb);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Row for friend tabs. The person and its status must be non-null, because equals is called on
     * the status. Failures are caught in getView.
     */
    private View getFriendView(View convertView, int position) throws Exception {
        FriendViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.people_grid_item, null);
            holder = new FriendViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.people_row_person_name);
            holder.location = (TextView) convertView
                    .findViewById(R.id.people_row_person_location);
            holder.status = (ImageView) convertView
                    .findViewById(R.id.people_row_person_status);
            holder.date = (TextView) convertView
                    .findViewById(R.id.people_row_person_date);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.people_row_person_image);

            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        if (showHideNativeAdsView(R.string.left_menu_messages, R.id.people_grid_item, convertView, position)) {
            return convertView;
        }

        final Friend friend = (Friend) getItem(position);
        holder.friend = friend;
        if (friend.getPerson().getStatus().equals(1)) {
            holder.status.setImageResource(R.drawable.icon_online);
        } else {
            holder.status.setImageResource(R.drawable.icon_offline);
        }
        holder.name.setText(StringUtil.getNameAge(friend.getPerson().getName(), friend.getPerson().getAge(), friend.getPerson().isHideMyAge()));
        holder.location.setText(friend.getPerson().getCountry());
        // The city is added after the country only when it is non-empty, giving "Country, City".
        if (!StringUtil.isEmpty(friend.getPerson().getCity())) {
            holder.location.setText(holder.location.getText() + ", " + friend.getPerson().getCity());
        }
        holder.date.setText(DateUtil.getTimeStr(friend.getCrDate()));

        convertView.setBackgroundColor(Color.TRANSPARENT);
        mainActivity.getDelegator().getClient().downloadImage(friend.getPerson(), "smallImage=true", holder.img, "circle");
        super.viewDisplayed(friend, convertView, position);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Tabs 0 to 2 use message rows. This must match the layout that MessageTabsFragment
            // picks for the same index.
            if (messageTabIndex == 0 || messageTabIndex == 1 || messageTabIndex == 2) {
                convertView = getMsgView(convertView, position);
            } else {
                convertView = getFriendView(convertView, position);
            }
        } catch (Throwable e) {
            // Any failure is handled here, and the view held at that point is returned.
            ExceptionHandler.getInstance().handle(e);
        }
        return convertView;
    }

    static class MsgViewHolder {
        TextView content;
        TextView count;
        TextView date;
        ImageView img;
        ImageView status;
        TextView name;
        Msg msg;
        TextView circledCount;
    }

    static class FriendViewHolder {
        TextView name;
        TextView location;
        ImageView img;
        TextView date;
        Friend friend;
        ImageView status;
    }

}

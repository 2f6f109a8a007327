/*
 * Shows group members or join requests as grid rows, and drops a member from the list after an
 * action on it. getView fills a recycled row from a GroupMember: online icon, display name, city
 * and country or a deleted-profile note, formatted date and circular photo. It then shows approve
 * and reject to the owner on a requests list. On a members list it shows remove to the owner, or
 * to a member on their own row. removeMember sends the action through requestHelper, rebuilds the
 * items without that user, lowers the group's matching count and refreshes the activity title.
 * loadType, activity, requestHelper and group must be set before rows are drawn.
 */
package app.broadcast;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.UserInfo;
import com.mobile.eris.model.GroupMember;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

public final class GroupMembersAdapter extends BaseItemAdapter
{
    /**
     * 'R' for join requests, 'M' for members. It selects which buttons a row gets and which group
     * count removeMember lowers.
     */
    public String loadType;
    public GroupMembersActivity activity;
    public ProfileListTask requestHelper;
    public UserInfo group;

    public GroupMembersAdapter(Object[] items) {
        super(items);
    }

    public static void removeMember(GroupMembersAdapter adapter, GroupMember member, String state)
    {
        // A member tapped again before its row is rebound has left the list already.
        if (!Arrays.asList(adapter.items).contains(member))
            return;
        UserInfo ua = adapter.group;
        Long id = ua.getId();
        Long userId = member.getUserId();
        // The action is sent before the local list and counts are changed.
        adapter.requestHelper.processMember(id, userId, state);
        // The new array is one shorter than the old: 3 items give 2 slots, filled in order with
        // each GroupMember whose user id differs from the removed one's. A list of one item
        // becomes null.
        int i = adapter.items.length - 1;
        Object[] result;
        if (i > 0)
        {
            result = new Object[i];
            int j = 0;
            for (Object obj : adapter.items)
            {
                if (obj instanceof GroupMember)
                {
                    GroupMember other = (GroupMember) obj;
                    if (!member.getUserId().equals(other.getUserId()))
                    {
                        result[j] = other;
                        j++;
                    }
                }
            }
        }
        else
        {
            result = null;
        }
        adapter.updateItems(result, false, true);
        adapter.notifyDataSetChanged();
        // Lowers the count that matches the list type, never below 0. A request count of 1 becomes
        // 0; a count of 0 would become -1 and is reset to 0.
        String type = adapter.loadType;
        if ("R".equals(type))
        {
            ua.setRequestCount(ua.getRequestCount() - 1);
            if (ua.getRequestCount() < 0) {
                ua.setRequestCount(0);
            }
        }
        else if ("M".equals(type))
        {
            ua.setMemberCount(ua.getMemberCount() - 1);
            if (ua.getMemberCount() < 0) {
                ua.setMemberCount(0);
            }
        }
        adapter.activity.updateTitleCount();
    }

    @Override
    public final void setItems(Object[] items, boolean append) {
        updateItems(items, append, true);
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent)
    {
        RequestRowHolder holder;
        try
        {
            // Views are looked up once per inflated row and kept in the holder; recycled rows get
            // them back from the tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.broadcast_group_member_grid_item, null);
                holder = new RequestRowHolder();
                TextView personName = (TextView) convertView.findViewById(R.id.people_row_person_name);
                ViewHelper.applyTextFix(personName);
                holder.nameText = personName;
                holder.locationText = (TextView) convertView.findViewById(R.id.people_row_person_location);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.people_row_person_status);
                holder.dateText = (TextView) convertView.findViewById(R.id.people_row_person_date);
                holder.photoView = (ImageView) convertView.findViewById(R.id.people_row_person_image);
                holder.approveButton = (AppCompatButton) convertView.findViewById(R.id.broadcast_group_member_accept);
                holder.rejectButton = (AppCompatButton) convertView.findViewById(R.id.broadcast_group_member_reject);
                holder.removeButton = (AppCompatButton) convertView.findViewById(R.id.broadcast_group_member_remove);
                convertView.setTag(holder);
            }
            else
            {
                holder = (RequestRowHolder) convertView.getTag();
            }
            GroupMember member = (GroupMember) getItem(i);
            holder.request = member;
            // Online status 1 shows the online icon; any other value shows offline.
            if (member.getUser().getOnlineStatus().equals(1)) {
                holder.statusIcon.setImageResource(R.drawable.icon_online);
            } else {
                holder.statusIcon.setImageResource(R.drawable.icon_offline);
            }
            String displayName = AppUtils.formatDisplayName(member.getUser().getName(), member.getUser().getNameDetail(), member.getUser().getNameFlag());
            holder.nameText.setText(displayName);
            if (holder.request.getUser().isDeleted()) {
                holder.locationText.setText(AppUtils.getString(R.string.profile_deleted));
            } else {
                holder.locationText.setText(member.getUser().getCity() + ", " + member.getUser().getCountry());
            }
            Date date = member.getDate();
            String dateText;
            // A missing date shows as empty text, so a recycled row does not keep the previous
            // member's date.
            if (date != null) {
                dateText = DateUtils.formatDateTime(new Timestamp(date.getTime()));
            } else {
                dateText = "";
            }
            holder.dateText.setText(dateText);
            convertView.setBackgroundColor(Color.TRANSPARENT);
            ((ImageLoader) MainActivity.imageHolder.imageLoader).loadProfileImage(member.getUser(), "smallImage=true&circle=true", holder.photoView, "circle");
            // All three buttons are hidden first because a recycled row may still show the
            // previous member's buttons.
            holder.approveButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);

            SessionState session = SessionState.DEFAULT;
            Long currentUserId = session.account.getId();

            // Only the group owner, or a member on their own entry, gets the action buttons.
            if (!(currentUserId.equals(this.group.getOwnerId())
                    || ("M".equals(this.loadType) && currentUserId.equals(member.getUserId())))) {
                return convertView;
            }
            // Approve and reject use listener modes 0 and 1. A new listener on each bind ties the
            // button to this row's member rather than a recycled one.
            if ("R".equals(this.loadType)) {
                holder.approveButton.setVisibility(View.VISIBLE);
                holder.rejectButton.setVisibility(View.VISIBLE);
                holder.approveButton.setOnClickListener(new RequestActionClickListener(this, member, 0));
                holder.rejectButton.setOnClickListener(new RequestActionClickListener(this, member, 1));
                return convertView;
            }
            // Remove uses mode 2. On a members list the owner sees it on every row, and any other
            // member only on their own row.
            if ("M".equals(this.loadType)) {
                holder.removeButton.setVisibility(View.VISIBLE);
                RequestActionClickListener listener = new RequestActionClickListener(this, member, 2);
                holder.removeButton.setOnClickListener(listener);
            }
            return convertView;
        }
        catch (Throwable e)
        {
            // On any failure the row is returned bound only as far as it got.
            CrashReporter.reportSafely(e, true);
        }
        return convertView;
    }
}

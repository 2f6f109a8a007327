/*
 * Binds each broadcast-group item, a UserInfo, into a recycled row. It fills the row's images,
 * names, counts, three option checkboxes and dates. Then it picks the action button, unread badge
 * and clickable counts from the signed-in user's role. Clicks go to listener objects chosen by an
 * action code. The two static helpers confirm a join request or a leave and pass the Yes answer to
 * GroupDialogClickListener with code 0 or 1. applyStatusStyle runs last in getView to tint the row
 * and write its status line. Both getView and the helpers read resources and the dialog context
 * from activity.
 */
package app.broadcast;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.call.ActionClickListener;
import app.storage.ImageLoader;
import app.ui.ActionClickListener2;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.AppHelper;
import app.util.ViewHelper;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.UserInfo;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for the broadcast group list. Each row takes one of three roles from the signed-in
 * user's id and the item. The owner gets an update button. When isMember() is true the user
 * counts as a member and gets a leave button. Anyone else gets a join button.
 */
public final class GroupListAdapter extends BaseItemAdapter {
    /**
     * Host screen. It supplies resources, colours and the dialog context, and its isFinishing()
     * decides whether a dialog is shown.
     */
    public GroupListActivity activity;
    public ProfileListTask presenter;

    public GroupListAdapter(Object[] objArr) {
        super(objArr);
    }

    @Override // app.base2.BaseItemAdapter
    public final void setItems(Object[] objArr, boolean z) {
        updateItems(objArr, z, true);
    }

    /**
     * Yes passes the adapter and item to GroupDialogClickListener with code 0, and No uses
     * DismissListener(9). The dialog is created first and shown only while the activity is not
     * finishing. An exception is reported instead of reaching the caller.
     */
    public static void showJoinRequestDialog(final GroupListAdapter groupListAdapter, final UserInfo userInfo) {
        final Activity appCompatActivity = groupListAdapter.activity;
        try {
            AlertDialog.Builder b2 = new AlertDialog.Builder(appCompatActivity, R.style.RoundedDialog);
            AlertDialog.Builder negativeButton = b2.setPositiveButton(AppUtils.getString(R.string.general_yes), new GroupDialogClickListener(groupListAdapter, userInfo, 0))
                    .setNegativeButton(AppUtils.getString(R.string.general_no), new DismissListener(9));
            AlertDialog.Builder title = negativeButton.setTitle(AppUtils.getString(R.string.general_confirmation));
            title.setMessage(AppUtils.getString(R.string.broadcast_group_join_request));
            Dialog create = title.create();
            if (appCompatActivity.isFinishing()) {
                return;
            }
            create.show();
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    /**
     * Same shape as showJoinRequestDialog, but with the leave message, code 1 for Yes and
     * DismissListener(10) for No.
     */
    public static void showLeaveDialog(final GroupListAdapter groupListAdapter, final UserInfo userInfo) {
        final Activity appCompatActivity = groupListAdapter.activity;
        try {
            AlertDialog.Builder b2 = new AlertDialog.Builder(appCompatActivity, R.style.RoundedDialog);
            AlertDialog.Builder negativeButton = b2.setPositiveButton(AppUtils.getString(R.string.general_yes), new GroupDialogClickListener(groupListAdapter, userInfo, 1))
                    .setNegativeButton(AppUtils.getString(R.string.general_no), new DismissListener(10));
            AlertDialog.Builder title = negativeButton.setTitle(AppUtils.getString(R.string.general_confirmation));
            title.setMessage(AppUtils.getString(R.string.broadcast_group_leave_confirm));
            Dialog create = title.create();
            if (appCompatActivity.isFinishing()) {
                return;
            }
            create.show();
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    @Override // app.base2.BaseItemAdapter, android.widget.Adapter
    public final View getView(int position, View view, ViewGroup parent) {
        AppCompatActivity appCompatActivity = this.activity;
        try {
            GroupRowViewHolder holder;
            // A new row is inflated once and its views are cached in a GroupRowViewHolder kept as
            // the view's tag. A recycled row keeps the last item's state, so the code below sets
            // every visibility, colour and listener again on each bind.
            if (view == null) {
                view = inflater.inflate(R.layout.group_grid_item, null);
                holder = new GroupRowViewHolder();
                holder.groupImage = (ImageView) view.findViewById(R.id.group_row_image);
                ViewHelper.applyTextFix(holder.groupName = (TextView) view.findViewById(R.id.group_row_name));
                holder.ownerImage = (ImageView) view.findViewById(R.id.group_row_person_image);
                holder.ownerFlag = (ImageView) view.findViewById(R.id.group_row_person_flag);
                ViewHelper.applyTextFix(holder.ownerName = (TextView) view.findViewById(R.id.group_row_person_name));
                holder.ownerLocation = (TextView) view.findViewById(R.id.group_row_person_location);
                holder.memberCount = (TextView) view.findViewById(R.id.group_row_membercount);
                holder.memberCountLayout = (LinearLayout) view.findViewById(R.id.group_row_membercount_layout);
                holder.requestCount = (TextView) view.findViewById(R.id.group_row_requestcount);
                holder.requestCountLayout = (LinearLayout) view.findViewById(R.id.group_row_requestcount_layout);
                holder.membersLabel = (TextView) view.findViewById(R.id.group_row_members);
                holder.requestsLabel = (TextView) view.findViewById(R.id.group_row_requests);
                holder.membersLocked = (ImageView) view.findViewById(R.id.group_row_members_locked);
                holder.requestsLocked = (ImageView) view.findViewById(R.id.group_row_requests_locked);
                holder.joinButton = (AppCompatButton) view.findViewById(R.id.broadcast_group_join);
                holder.detailsButton = (ImageView) view.findViewById(R.id.broadcast_group_view_details);
                holder.detailsLayout = (LinearLayout) view.findViewById(R.id.broadcast_group_details_layout);
                holder.visibleOnLivestream = (LabelWithCheckBox) view.findViewById(R.id.broadcast_group_visibleonlivestream);
                holder.membersCanBroadcast = (LabelWithCheckBox) view.findViewById(R.id.broadcast_group_memberscanbroadcast);
                holder.publicLivestream = (LabelWithCheckBox) view.findViewById(R.id.broadcast_group_publiclivestream);
                holder.broadcastingDate = (TextView) view.findViewById(R.id.broadcast_group_broadcasting_date);
                holder.createDate = (TextView) view.findViewById(R.id.broadcast_group_create_date);
                holder.detailRow = (LinearLayout) view.findViewById(R.id.broadcast_group_status_layout);
                holder.extraText = (TextView) view.findViewById(R.id.broadcast_group_status);
                holder.actionRow = (LinearLayout) view.findViewById(R.id.group_grid_item_wrapper);
                holder.ownerLayout = (LinearLayout) view.findViewById(R.id.group_row_person_layout);
                holder.messageLayout = (LinearLayout) view.findViewById(R.id.broadcast_group_msg_wrapper);
                holder.messageCount = (TextView) view.findViewById(R.id.broadcast_group_msg_count);
                holder.menuButton = (ImageView) view.findViewById(R.id.group_row_menu);
                view.setTag(holder);
            } else {
                holder = (GroupRowViewHolder) view.getTag();
            }
            UserInfo item = (UserInfo) getItem(position);
            // The owner is kept on the holder for the owner name, location, flag and avatar below.
            holder.owner = item.getOwner();
            Long imageId = item.getImageFileId();
            // If the item has no image id it falls back to the default one, and if both are null
            // the placeholder icon is used.
            if (imageId == null) {
                imageId = item.getDefaultImageFileId();
            }

            if (imageId != null) {
                // Example: with id 42 the URL is the stored base URL followed by
                // /image?fileId=42&smallImage=true.
                String url = AppHelper.getStoredBaseUrl() + "/image?fileId=" + imageId + "&smallImage=true";
                ((ImageLoader) MainActivity.services.imageLoader).loadImage(url, holder.groupImage, "radius", "16");
            } else {
                holder.groupImage.setImageResource(R.drawable.icon_contact_people);
            }
            String name = item.getName();
            // An empty name shows the item's default name instead.
            holder.groupName.setText(AppUtils.isEmpty(name) ? item.getDefaultName() : name);
            holder.ownerName.setText(AppUtils.formatUserName(holder.owner.getName(), holder.owner.getAge(), holder.owner.isVisible()));
            holder.ownerLocation.setText(holder.owner.getCity() + ", " + holder.owner.getCountry());
            holder.memberCount.setText(String.valueOf(item.getMemberCount()));
            holder.requestCount.setText(String.valueOf(item.getRequestCount()));
            AppUtils.setFlagImage(holder.ownerFlag, holder.owner.getCountryCode(), false);
            ((ImageLoader) MainActivity.services.imageLoader).loadUserImage(holder.owner, "smallImage=true&circle=true", holder.ownerImage, "circle");
            // The details section is collapsed on each bind, so a recycled row never shows another
            // group's details open.
            holder.detailsLayout.setVisibility(View.GONE);
            holder.visibleOnLivestream.bind(null, AppUtils.getString(R.string.broadcast_group_visibleonlivestream), item.isVisibleOnLivestream(), false);
            holder.visibleOnLivestream.setTextColor(appCompatActivity.getResources().getColor(R.color.defaultTextColor));
            holder.visibleOnLivestream.setTextSize(13.0F);
            holder.membersCanBroadcast.bind(null, AppUtils.getString(R.string.broadcast_group_memberscanbroadcast), item.isMembersCanBroadcast(), false);
            holder.membersCanBroadcast.setTextColor(appCompatActivity.getResources().getColor(R.color.defaultTextColor));
            holder.membersCanBroadcast.setTextSize(13.0F);
            holder.publicLivestream.bind(null, AppUtils.getString(R.string.broadcast_group_publiclivestream), item.isPublicLivestream(), false);
            holder.publicLivestream.setTextColor(appCompatActivity.getResources().getColor(R.color.defaultTextColor));
            holder.publicLivestream.setTextSize(13.0F);
            Locale locale = Locale.getDefault();
            Date broadcastingDate = item.getBroadcastingDate();
            // A null date shows empty text. Otherwise it is wrapped in a Timestamp for
            // formatShortDate.
            holder.broadcastingDate.setText(broadcastingDate != null ? DateUtils.formatShortDate(new Timestamp(broadcastingDate.getTime())) : "");
            Date createDate = item.getCreateDate();
            holder.createDate.setText(createDate != null ? DateUtils.formatShortDate(new Timestamp(createDate.getTime())) : "");
            holder.detailsButton.setOnClickListener(new ActionClickListener(holder, 13));
            holder.ownerLayout.setOnClickListener(new GroupActionListener(this, item, 4));
            holder.menuButton.setOnClickListener(new ActionClickListener2(this, 11, holder, item));
            // Hidden first; only the owner and member branches below make it visible.
            holder.messageLayout.setVisibility(View.GONE);
            SessionState session = SessionState.DEFAULT;
            int unreadCount;
            // Only the owner and isMember() branches make the message layout visible and pick an
            // unread count. For all other rows the count is 0, so the badge is hidden.
            if (session.account.getUserId().equals(item.getOwnerId())) {
                // The owner test comes before isMember(), so an owner whose item also says member
                // still gets the update button (code 5) and the owner's unread count.
                holder.joinButton.setText(AppUtils.getString(R.string.broadcast_group_update));
                holder.joinButton.setOnClickListener(new GroupActionListener(this, item, 5));
                holder.messageLayout.setVisibility(View.VISIBLE);
                unreadCount = item.getOwnerUnreadCount();
            } else if (item.isMember()) {
                holder.joinButton.setText(AppUtils.getString(R.string.broadcast_group_leave));
                // Members get the leave button (code 0) and their own unread count.
                holder.joinButton.setOnClickListener(new GroupActionListener(this, item, 0));
                holder.messageLayout.setVisibility(View.VISIBLE);
                unreadCount = item.getMemberUnreadCount();
            } else {
                holder.joinButton.setText(AppUtils.getString(R.string.broadcast_group_join));
                // Everyone else gets the join button (code 1).
                holder.joinButton.setOnClickListener(new GroupActionListener(this, item, 1));
                unreadCount = 0;
            }
            if (unreadCount > 0) {
                holder.messageCount.setVisibility(View.VISIBLE);
                holder.messageCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
                // counts above 99 are shown as "+99" in a smaller font
                int shownCount = 99;
                // Boundary: 99 unread shows "+99" at 11sp, and 100 or more shows "+99" at 10sp.
                if (unreadCount > 99) {
                    holder.messageCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
                } else {
                    shownCount = unreadCount;
                }
                holder.messageCount.setText("+" + String.valueOf(shownCount));
            } else {
                holder.messageCount.setVisibility(View.GONE);
            }
            // Count listeners, colours, labels and lock icons are reset to the plain state before
            // the visibility rules below decide them again.
            holder.memberCountLayout.setOnClickListener(null);
            holder.requestCountLayout.setOnClickListener(null);
            holder.memberCount.setTextColor(appCompatActivity.getResources().getColor(R.color.black));
            holder.membersLabel.setTextColor(appCompatActivity.getResources().getColor(R.color.black));
            holder.requestCount.setTextColor(appCompatActivity.getResources().getColor(R.color.black));
            holder.requestsLabel.setTextColor(appCompatActivity.getResources().getColor(R.color.black));
            holder.membersLabel.setText(AppUtils.getString(R.string.broadcast_group_members));
            holder.requestsLabel.setText(AppUtils.getString(R.string.broadcast_group_requests));
            holder.membersLocked.setVisibility(View.GONE);
            holder.requestsLocked.setVisibility(View.GONE);
            // Non-owners of a group with hidden members see lock icons on non-zero counts only,
            // and the counts cannot be clicked.
            if (!item.isMembersVisible() && !session.account.getUserId().equals(item.getOwnerId())) {
                if (item.getMemberCount() > 0) {
                    holder.membersLocked.setVisibility(View.VISIBLE);
                }
                if (item.getRequestCount() > 0) {
                    holder.requestsLocked.setVisibility(View.VISIBLE);
                }
            } else {
                // Otherwise a non-zero count turns blue and clickable: code 2 for members, code 3
                // for requests. Example: an owner with 0 members and 3 requests gets only the
                // requests area clickable.
                if (item.getMemberCount() > 0) {
                    holder.memberCount.setTextColor(appCompatActivity.getResources().getColor(R.color.blueberryColor));
                    holder.membersLabel.setTextColor(appCompatActivity.getResources().getColor(R.color.blueberryColor));
                    holder.memberCountLayout.setOnClickListener(new GroupActionListener(this, item, 2));
                }
                if (item.getRequestCount() > 0) {
                    holder.requestCount.setTextColor(appCompatActivity.getResources().getColor(R.color.blueberryColor));
                    holder.requestsLabel.setTextColor(appCompatActivity.getResources().getColor(R.color.blueberryColor));
                    holder.requestCountLayout.setOnClickListener(new GroupActionListener(this, item, 3));
                }
                holder.membersLocked.setVisibility(View.GONE);
                holder.requestsLocked.setVisibility(View.GONE);
            }
            // This reads the visibility set by the role branch, so it must run after it. A hidden
            // layout loses its old listener, and a visible one gets a listener carrying this item,
            // its unread count and the holder.
            if (holder.messageLayout.getVisibility() == View.GONE) {
                holder.messageLayout.setOnClickListener(null);
            } else {
                holder.messageLayout.setOnClickListener(new ChatOrPopupClickListener(this, item, unreadCount, holder));
            }
            // Runs last so the background and status line match the role that was just bound.
            applyStatusStyle(holder, item);
            return view;
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
            return view;
        }
    }

    /**
     * Uses the same owner-first test as getView. Owners get the old-lace background and "you are
     * owner - " followed by approved or waiting approval, taken from isVerified(). Members get
     * soft green and the member text. Others get white with the status row hidden, and the early
     * return leaves extraText unchanged because it is not shown.
     */
    public final void applyStatusStyle(GroupRowViewHolder groupRowViewHolder, UserInfo userInfo) {
        String concat;
        boolean isOwner = SessionState.DEFAULT.account.getUserId().equals(userInfo.getOwnerId());
        AppCompatActivity appCompatActivity = this.activity;
        if (isOwner) {
            groupRowViewHolder.actionRow.setBackgroundColor(appCompatActivity.getResources().getColor(R.color.oldLaceColor));
            groupRowViewHolder.detailRow.setVisibility(View.VISIBLE);
            String status = userInfo.isVerified() ? AppUtils.getString(R.string.broadcast_group_status_approved) : AppUtils.getString(R.string.broadcast_group_status_waitingapproval);
            concat = AppUtils.getString(R.string.broadcast_group_youareowner) + " - " + status;
        } else {
            if (!userInfo.isMember()) {
                groupRowViewHolder.actionRow.setBackgroundColor(appCompatActivity.getResources().getColor(R.color.white));
                groupRowViewHolder.detailRow.setVisibility(View.GONE);
                return;
            }
            groupRowViewHolder.actionRow.setBackgroundColor(appCompatActivity.getResources().getColor(R.color.softGreenColor));
            groupRowViewHolder.detailRow.setVisibility(View.VISIBLE);
            concat = AppUtils.getString(R.string.broadcast_group_youaremember);
        }
        groupRowViewHolder.extraText.setText(concat);
    }
}

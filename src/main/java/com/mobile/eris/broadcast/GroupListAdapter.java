package com.mobile.eris.broadcast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.GroupActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.alert.CounterManager;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.FlagKit;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Group;
import com.mobile.eris.model.Person;

/**
 * Binds Group items to grid rows. Row state depends on whether the current user owns the group, is
 * a member, or neither.
 */
public class GroupListAdapter extends ListAdapter {
    GroupListActivity groupListActivity;
    GroupLoader groupLoader;

    public GroupListAdapter(MainActivity mainActivity, GroupListActivity groupListActivity, GroupLoader groupLoader, Object[] data) {
        super(mainActivity, data);
        this.groupListActivity = groupListActivity;
        this.groupLoader = groupLoader;
    }

    /**
     * Always passes true as the third argument of the base storeData.
     */
    public void storeData(Object[] newData, boolean append) {
        super.storeData(newData, append, true);
    }

    /**
     * Asks for confirmation, then sends a "request" action. Local membership is not changed, since
     * joining only creates a pending request.
     */
    private void joinGroup(Group group) {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.groupListActivity);
            alertBuilder
                    .setPositiveButton(StringUtil.getString(R.string.general_yes),
                            new Dialog.OnClickListener() {
                                public void onClick(@NonNull DialogInterface dialog, int which) {
                                    groupLoader.processMember(group.getId(), UserData.getInstance().getUser().getId(), "request");
                                    groupListActivity.showSnackBar(StringUtil.getString(R.string.broadcast_group_join_requested));
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(StringUtil.getString(R.string.general_no),
                            new Dialog.OnClickListener() {
                                public void onClick(@NonNull DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

            final AlertDialog alert = alertBuilder.setTitle(StringUtil.getString(R.string.general_confirmation)).setMessage(StringUtil.getString(R.string.broadcast_group_join_request)).create();
            // The dialog is built but not shown while the activity is finishing.
            if (!groupListActivity.isFinishing()) {
                alert.show();
            }
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Asks for confirmation, then sends a "remove" action. The row is marked as not a member and
     * redrawn right away, without waiting for the server result.
     */
    private void leaveGroup(final Group group) {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.groupListActivity);
            alertBuilder
                    .setPositiveButton(StringUtil.getString(R.string.general_yes),
                            new Dialog.OnClickListener() {
                                public void onClick(@NonNull DialogInterface dialog, int which) {
                                    groupLoader.processMember(group.getId(), UserData.getInstance().getUser().getId(), "remove");
                                    groupListActivity.showSnackBar(StringUtil.getString(R.string.broadcast_group_leave_confirmed));
                                    dialog.dismiss();
                                    // Updating the local flag before notifyDataSetChanged makes
                                    // the row rebind with the join button and a white background.
                                    group.setUserMember(false);
                                    notifyDataSetChanged();
                                }
                            })
                    .setNegativeButton(StringUtil.getString(R.string.general_no),
                            new Dialog.OnClickListener() {
                                public void onClick(@NonNull DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

            final AlertDialog alert = alertBuilder.setTitle(StringUtil.getString(R.string.general_confirmation)).setMessage(StringUtil.getString(R.string.broadcast_group_leave_confirm)).create();
            if (!groupListActivity.isFinishing()) {
                alert.show();
            }
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Row background and status line come from three exclusive cases. Ownership is checked before
     * membership, so an owner who is also flagged as a member always shows as owner.
     */
    private void updateGroupStatus(ViewHolder holder, Group group) {
        if (UserData.getInstance().getUser().getId().equals(group.getProfileId())) {
            holder.group_grid_item_wrapper.setBackgroundColor(groupListActivity.getResources().getColor(R.color.oldLaceColor));
            holder.broadcast_group_status_layout.setVisibility(View.VISIBLE);

            String status = group.isApproved() ? StringUtil.getString(R.string.broadcast_group_status_approved) : StringUtil.getString(R.string.broadcast_group_status_waitingapproval);
            holder.broadcast_group_status.setText(StringUtil.getString(R.string.broadcast_group_youareowner) + " - " + status);
        } else if (group.isUserMember()) {
            holder.group_grid_item_wrapper.setBackgroundColor(groupListActivity.getResources().getColor(R.color.softGreenColor));
            holder.broadcast_group_status_layout.setVisibility(View.VISIBLE);
            holder.broadcast_group_status.setText(StringUtil.getString(R.string.broadcast_group_youaremember));
        } else {
            holder.group_grid_item_wrapper.setBackgroundColor(groupListActivity.getResources().getColor(R.color.white));
            holder.broadcast_group_status_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        try {
            ViewHolder holder;

            if (v == null) {
                // First use of this row view: look up all children once and keep them in the tag.
                // Later binds reuse them.
                v = inflater.inflate(R.layout.group_grid_item, null);
                holder = new ViewHolder();
                holder.group_row_image = (ImageView) v.findViewById(R.id.group_row_image);
                holder.group_row_name = (TextView) v.findViewById(R.id.group_row_name);
                holder.group_row_person_image = (ImageView) v.findViewById(R.id.group_row_person_image);
                holder.group_row_person_flag = (ImageView) v.findViewById(R.id.group_row_person_flag);
                holder.group_row_person_name = (TextView) v.findViewById(R.id.group_row_person_name);
                holder.group_row_person_location = (TextView) v.findViewById(R.id.group_row_person_location);
                holder.group_row_membercount = (TextView) v.findViewById(R.id.group_row_membercount);
                holder.group_row_membercount_layout = (LinearLayout) v.findViewById(R.id.group_row_membercount_layout);
                holder.group_row_requestcount = (TextView) v.findViewById(R.id.group_row_requestcount);
                holder.group_row_requestcount_layout = (LinearLayout) v.findViewById(R.id.group_row_requestcount_layout);
                holder.group_row_members = (TextView) v.findViewById(R.id.group_row_members);
                holder.group_row_requests = (TextView) v.findViewById(R.id.group_row_requests);
                holder.group_row_members_locked = (ImageView) v.findViewById(R.id.group_row_members_locked);
                holder.group_row_requests_locked = (ImageView) v.findViewById(R.id.group_row_requests_locked);
                holder.broadcast_group_join = (AppCompatButton) v.findViewById(R.id.broadcast_group_join);
                holder.broadcast_group_view_details = (ImageView) v.findViewById(R.id.broadcast_group_view_details);
                holder.broadcast_group_details_layout = (LinearLayout) v.findViewById(R.id.broadcast_group_details_layout);
                holder.broadcast_group_visibleonlivestream = (LabelWithCheckBox) v.findViewById(R.id.broadcast_group_visibleonlivestream);
                holder.broadcast_group_memberscanbroadcast = (LabelWithCheckBox) v.findViewById(R.id.broadcast_group_memberscanbroadcast);
                holder.broadcast_group_publiclivestream = (LabelWithCheckBox) v.findViewById(R.id.broadcast_group_publiclivestream);
                holder.broadcast_group_broadcasting_date = (TextView) v.findViewById(R.id.broadcast_group_broadcasting_date);
                holder.broadcast_group_create_date = (TextView) v.findViewById(R.id.broadcast_group_create_date);
                holder.broadcast_group_status_layout = (LinearLayout) v.findViewById(R.id.broadcast_group_status_layout);
                holder.broadcast_group_status = (TextView) v.findViewById(R.id.broadcast_group_status);
                holder.group_grid_item_wrapper = (LinearLayout) v.findViewById(R.id.group_grid_item_wrapper);
                holder.group_row_person_layout = (LinearLayout) v.findViewById(R.id.group_row_person_layout);

                holder.broadcast_group_msg_wrapper = (LinearLayout) v.findViewById(R.id.broadcast_group_msg_wrapper);
                holder.broadcast_group_msg_count = (TextView) v.findViewById(R.id.broadcast_group_msg_count);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The adapter data must hold only Group objects. Any other type fails this cast and is
            // passed to ExceptionHandler.
            final Group group = (Group) getItem(position);
            holder.person = group.getPerson();

            // Prefer fileId and fall back to preFileId. With neither, the default contact icon is
            // shown so a recycled row does not keep another group's image.
            Long fileId = group.getFileId();
            if (fileId == null) {
                fileId = group.getPreFileId();
            }

            if (fileId != null) {
                String imageUrl = CommonUtil.getBaseUrl() + "/image?fileId=" + fileId + "&smallImage=true";
                mainActivity.getDelegator().getClient().downloadImage(imageUrl, holder.group_row_image);
            } else {
                holder.group_row_image.setImageResource(R.drawable.icon_contact_people);
            }

            String groupName = group.getName();
            // A null or empty name falls back to preName.
            if (StringUtil.isEmpty(groupName)) {
                groupName = group.getPreName();
            }

            holder.group_row_name.setText(groupName);

            holder.group_row_person_name.setText(StringUtil.getNameAge(holder.person.getName(), holder.person.getAge(), holder.person.isHideMyAge()));
            holder.group_row_person_location.setText(holder.person.getCountry() + ", " + holder.person.getCity());
            holder.group_row_membercount.setText(String.valueOf(group.getMemberCount()));
            holder.group_row_requestcount.setText(String.valueOf(group.getRequestCount()));
            FlagKit.loadFlagToView(holder.group_row_person_flag, holder.person.getCountryCode());
            mainActivity.getDelegator().getClient().downloadImage(holder.person, "smallImage=true", holder.group_row_person_image, "circle");
            // Details start collapsed on every bind, so an expanded row does not stay expanded
            // when it is recycled for another group.
            holder.broadcast_group_details_layout.setVisibility(View.GONE);
            holder.broadcast_group_visibleonlivestream.bind(null, StringUtil.getString(R.string.broadcast_group_visibleonlivestream), group.isVisibleOnLiveStream(), false);
            holder.broadcast_group_memberscanbroadcast.bind(null, StringUtil.getString(R.string.broadcast_group_memberscanbroadcast), group.isMembersCanBroadcast(), false);
            holder.broadcast_group_publiclivestream.bind(null, StringUtil.getString(R.string.broadcast_group_publiclivestream), group.isPublicLiveStream(), false);
            holder.broadcast_group_broadcasting_date.setText(DateUtil.toNormalString(group.getBroadcastingDate()));
            holder.broadcast_group_create_date.setText(DateUtil.toNormalString(group.getCrDate()));

            // The click listener needs a final reference. It toggles the details of the holder
            // bound at this moment.
            final ViewHolder finalHolder = holder;
            holder.broadcast_group_view_details.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalHolder.broadcast_group_details_layout.getVisibility() == View.GONE) {
                                finalHolder.broadcast_group_details_layout.setVisibility(View.VISIBLE);
                            } else {
                                finalHolder.broadcast_group_details_layout.setVisibility(View.GONE);
                            }
                        }
                    }
            );

            holder.group_row_person_layout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(groupListActivity, ProfileActivity.class);
                            intent.putExtra(GlobalParams.PROFILE_ID, group.getPerson().getId());
                            groupListActivity.startActivity(intent);
                        }
                    }
            );

            int groupMsgCount = 0;
            // Hidden on every bind so that only the owner and member branches below show it on a
            // recycled row.
            holder.broadcast_group_msg_wrapper.setVisibility(View.GONE);

            if (UserData.getInstance().getUser().getId().equals(group.getProfileId())) {
                holder.broadcast_group_join.setText(StringUtil.getString(R.string.broadcast_group_update));
                holder.broadcast_group_join.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(groupListActivity, GroupActivity.class);
                                // GroupActivity receives the group through the shared global
                                // params, not the intent. ChatActivity below gets it as an intent
                                // extra instead.
                                ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.GROUP, group);

                                groupListActivity.startActivity(intent);
                            }
                        }
                );

                holder.broadcast_group_msg_wrapper.setVisibility(View.VISIBLE);
                groupMsgCount = group.getOwnerMsgCount();

            } else if (group.isUserMember()) {
                holder.broadcast_group_join.setText(StringUtil.getString(R.string.broadcast_group_leave));
                holder.broadcast_group_join.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                leaveGroup(group);
                            }
                        }
                );

                holder.broadcast_group_msg_wrapper.setVisibility(View.VISIBLE);
                groupMsgCount = group.getMemberMsgCount();
            } else {
                holder.broadcast_group_join.setText(StringUtil.getString(R.string.broadcast_group_join));
                holder.broadcast_group_join.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                joinGroup(group);
                            }
                        }
                );
            }

            if (groupMsgCount > 0) {
                holder.broadcast_group_msg_count.setVisibility(View.VISIBLE);
                // The badge uses 11sp normally and 10sp when capped. For example, 5 shows "+5" at
                // 11sp, and 150 shows "+99" at 10sp. The size is set on every bind because
                // recycled rows keep the last one.
                holder.broadcast_group_msg_count.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
                // the badge shows at most 99, the real count is kept for the counters
                int shownMsgCount = groupMsgCount;
                if (groupMsgCount > 99) {
                    shownMsgCount = 99;
                    holder.broadcast_group_msg_count.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                }
                holder.broadcast_group_msg_count.setText("+" + String.valueOf(shownMsgCount));
            } else {
                holder.broadcast_group_msg_count.setVisibility(View.GONE);
            }

            // Rows are recycled. Clearing these listeners keeps a row reused from an owner or
            // visible-members group from opening lists for a group where they are locked.
            holder.group_row_membercount_layout.setOnClickListener(null);
            holder.group_row_requestcount_layout.setOnClickListener(null);

            // Reset to black on every bind, because a recycled row may still carry the blue
            // clickable colour from another group.
            holder.group_row_membercount.setTextColor(groupListActivity.getResources().getColor(R.color.black));
            holder.group_row_members.setTextColor(groupListActivity.getResources().getColor(R.color.black));
            holder.group_row_requestcount.setTextColor(groupListActivity.getResources().getColor(R.color.black));
            holder.group_row_requests.setTextColor(groupListActivity.getResources().getColor(R.color.black));
            holder.group_row_members.setText(StringUtil.getString(R.string.broadcast_group_members));
            holder.group_row_requests.setText(StringUtil.getString(R.string.broadcast_group_requests));
            // Member and request counts open lists only when the group makes members visible or
            // the user owns it. A count of 0 stays black and non-clickable either way.
            if (group.isMembersVisible() || UserData.getInstance().getUser().getId().equals(group.getProfileId())) {
                if (group.getMemberCount() > 0) {
                    holder.group_row_membercount.setTextColor(groupListActivity.getResources().getColor(R.color.blueberryColor));
                    holder.group_row_members.setTextColor(groupListActivity.getResources().getColor(R.color.blueberryColor));

                    holder.group_row_membercount_layout.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(groupListActivity, GroupMembersActivity.class);
                                    ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.GROUP, group);
                                    // "M" opens the member list, and "R" (below) opens pending
                                    // requests on the same screen.
                                    intent.putExtra(GlobalParams.LOAD_TYPE, "M");

                                    groupListActivity.startActivity(intent);
                                }
                            }
                    );
                }

                if (group.getRequestCount() > 0) {
                    holder.group_row_requestcount.setTextColor(groupListActivity.getResources().getColor(R.color.blueberryColor));
                    holder.group_row_requests.setTextColor(groupListActivity.getResources().getColor(R.color.blueberryColor));

                    holder.group_row_requestcount_layout.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(groupListActivity, GroupMembersActivity.class);
                                    ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.GROUP, group);
                                    intent.putExtra(GlobalParams.LOAD_TYPE, "R");

                                    groupListActivity.startActivity(intent);
                                }
                            }
                    );
                }

                holder.group_row_members_locked.setVisibility(View.GONE);
                holder.group_row_requests_locked.setVisibility(View.GONE);
            } else {
                if (group.getMemberCount() > 0) {
                    holder.group_row_members_locked.setVisibility(View.VISIBLE);
                }
                if (group.getRequestCount() > 0) {
                    holder.group_row_requests_locked.setVisibility(View.VISIBLE);
                }
            }

            // This reads the visibility set earlier in this call. It must stay after the owner and
            // member branches, because only they make the message wrapper visible.
            if (holder.broadcast_group_msg_wrapper.getVisibility() == View.GONE) {
                holder.broadcast_group_msg_wrapper.setOnClickListener(null);
            } else {
                // Captured when the row is bound. The click subtracts this bound value from the
                // counters, not a count read at click time.
                final int finalMsgCount = groupMsgCount;
                holder.broadcast_group_msg_wrapper.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(groupListActivity, ChatActivity.class);
                                intent.putExtra(GlobalParams.GROUP, group);

                                groupListActivity.startActivity(intent);

                                if (finalMsgCount > 0) {
                                    CounterManager.getInstance().updateCountersAfterSelection(GlobalParams.TYPE_GROUP_MESSAGE, (long) finalMsgCount);
                                    finalHolder.broadcast_group_msg_count.setVisibility(View.GONE);

                                    // Both counts are cleared so that the next bind finds 0 and
                                    // hides the badge. Otherwise the row would show the unread
                                    // count again after returning from chat.
                                    group.setOwnerMsgCount(0);
                                    group.setMemberMsgCount(0);
                                }
                            }
                        }
                );
            }

            updateGroupStatus(holder, group);
        } catch (Throwable t) {
            ExceptionHandler.getInstance().handle(t);
        }
        return v;
    }

    /**
     * Cached child views of one row, stored in the row's tag. person is the owner of the group
     * bound to the row.
     */
    static class ViewHolder {
        Person person;
        ImageView group_row_image;
        TextView group_row_name;
        ImageView group_row_person_image;
        ImageView group_row_person_flag;
        TextView group_row_person_name;
        TextView group_row_person_location;
        TextView group_row_membercount;
        LinearLayout group_row_membercount_layout;
        TextView group_row_requestcount;
        LinearLayout group_row_requestcount_layout;
        TextView group_row_members;
        TextView group_row_requests;
        ImageView group_row_members_locked;
        ImageView group_row_requests_locked;
        AppCompatButton broadcast_group_join;
        ImageView broadcast_group_view_details;
        LinearLayout broadcast_group_details_layout;

        LabelWithCheckBox broadcast_group_visibleonlivestream;
        LabelWithCheckBox broadcast_group_memberscanbroadcast;
        LabelWithCheckBox broadcast_group_publiclivestream;

        TextView broadcast_group_broadcasting_date;
        TextView broadcast_group_create_date;
        LinearLayout broadcast_group_status_layout;
        TextView broadcast_group_status;
        LinearLayout group_grid_item_wrapper;
        LinearLayout group_row_person_layout;

        LinearLayout broadcast_group_msg_wrapper;
        TextView broadcast_group_msg_count;
    }
}

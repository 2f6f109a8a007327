/*
 * Shows a group's members or join requests in a grid, with accept and reject buttons on the
 * request list and a remove button on the member list. A button press calls processMember, which
 * sends the action through GroupLoader, drops that member from the stored array and lowers the
 * matching count on the shared Group. It then asks GroupMembersActivity to redraw its title count.
 * The Group instance and load type come from the constructor and decide both which buttons show
 * and which counter is lowered.
 */
package com.mobile.eris.broadcast;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Group;
import com.mobile.eris.model.GroupMember;

public class GroupMemberListAdapter extends ListAdapter {

	/**
	 * Shared with the activity, so the count changes made in processMember show in its title.
	 */
	Group group;
	GroupMembersActivity groupMembersActivity;
	GroupLoader groupLoader = new GroupLoader();

	/**
	 * Holds GroupMembersLoader.LOAD_TYPE_REQUEST or LOAD_TYPE_MEMBER and chooses both the buttons
	 * and the counter to change.
	 */
	String loadType;
	
	public GroupMemberListAdapter(MainActivity mainActivity, GroupMembersActivity groupMembersActivity, Group group, String loadType, Object[] objects) {
		super(mainActivity, objects);
		this.groupMembersActivity = groupMembersActivity;
		this.group = group;
		this.loadType = loadType;
	}

	/**
	 * Forwards to the three-argument base version with a fixed true flag, so callers never choose
	 * that flag.
	 */
	@Override
	public void storeData(Object[] objects, boolean add) {
		super.storeData(objects, add, true);
	}	
	
	/**
	 * Returns early when the member is no longer listed, so a second tap on a row already handled
	 * sends nothing and lowers no count twice.
	 */
	private void processMember(GroupMember groupMember, String action) {
		if(!containsMember(groupMember)) {
			return;
		}
		groupLoader.processMember(group.getId(), groupMember.getProfileId(), action);
		
		// containsMember has just found the member, so the array holds at least one item; with
		// three members the new array has two slots.
		int objectCount = this.getObjects().length-1;
		Object objNew[] = null;
		// When the removed member was the only item, objNew stays null and the adapter is given
		// null instead of an empty array.
		if(objectCount > 0) {
			objNew = new Object[objectCount];
			int count = 0;
			for(Object objTemp : this.getObjects()) {
				if(objTemp instanceof GroupMember) {
					GroupMember groupMemberTemp = (GroupMember)objTemp;
					// Matches by profile id rather than object identity, so a copy of the member
					// from another load is still removed.
					if(!groupMember.getProfileId().equals(groupMemberTemp.getProfileId())) {
						objNew[count] = groupMemberTemp;							
						count++;
					}
				}
			}				
		}
		super.storeData(objNew, false, true);
		this.notifyDataSetChanged();
		
		// Lowers only the counter for the list being shown; a count already at 0 goes to -1 and is
		// set back to 0.
		if(GroupMembersLoader.LOAD_TYPE_REQUEST.equals(this.loadType)) {
			group.setRequestCount(group.getRequestCount()-1);
			if(group.getRequestCount() < 0) {
				group.setRequestCount(0);
			}
		} else if(GroupMembersLoader.LOAD_TYPE_MEMBER.equals(this.loadType)) {
			group.setMemberCount(group.getMemberCount()-1);
			if(group.getMemberCount() < 0) {
				group.setMemberCount(0);
			}
		}		

		groupMembersActivity.updateTitleCount();
	}	

	/**
	 * Compares profile ids and skips items that are not GroupMember; a null stored array counts as
	 * not found.
	 */
	private boolean containsMember(GroupMember groupMember) {
		Object[] objects = this.getObjects();
		if(objects == null) {
			return false;
		}
		for(Object objTemp : objects) {
			if(objTemp instanceof GroupMember && groupMember.getProfileId().equals(((GroupMember)objTemp).getProfileId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		try {
			ViewHolder holder;
			// Inflates and looks up the child views only for a new row; recycled rows reuse the
			// holder kept in the view tag.
			if (view == null) {
				view = inflater.inflate(R.layout.broadcast_group_member_grid_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.people_row_person_name);
				holder.location = (TextView) view.findViewById(R.id.people_row_person_location);
				holder.status = (ImageView) view.findViewById(R.id.people_row_person_status);
				holder.date = (TextView) view.findViewById(R.id.people_row_person_date);
				holder.img = (ImageView) view.findViewById(R.id.people_row_person_image);
				holder.accept = (AppCompatButton) view.findViewById(R.id.broadcast_group_member_accept);
				holder.reject = (AppCompatButton) view.findViewById(R.id.broadcast_group_member_reject);
				holder.remove = (AppCompatButton) view.findViewById(R.id.broadcast_group_member_remove);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final GroupMember groupMember = (GroupMember) getItem(arg0);
			holder.groupMember = groupMember;
			// A status of 1 shows the online icon; any other value shows offline.
			if (groupMember.getPerson().getStatus().equals(1)) {
				holder.status.setImageResource(R.drawable.icon_online);
			} else {
				holder.status.setImageResource(R.drawable.icon_offline);
			}
			holder.name.setText(StringUtil.getNameAge(groupMember.getPerson().getName(), groupMember.getPerson().getAge(),groupMember.getPerson().isHideMyAge()));
			holder.location.setText(groupMember.getPerson().getCountry() + ", "+ groupMember.getPerson().getCity());
			holder.date.setText(DateUtil.getTimeStr(groupMember.getCrDate()));
			view.setBackgroundColor(Color.TRANSPARENT);
			mainActivity.getDelegator().getClient().downloadImage(groupMember.getPerson(), "smallImage=true", holder.img, "circle");
			
			// Hides all three buttons first because a recycled row may still show the buttons of
			// the member it held before.
			holder.accept.setVisibility(View.GONE);
			holder.reject.setVisibility(View.GONE);
			holder.remove.setVisibility(View.GONE);
			
			// The group owner gets buttons on every row; anyone else gets them only on their own
			// row of the member list, where that single button is remove.
			if(
				UserData.getInstance().getUser().getId().equals(group.getProfileId()) ||
				(GroupMembersLoader.LOAD_TYPE_MEMBER.equals(this.loadType) &&
						UserData.getInstance().getUser().getId().equals(groupMember.getProfileId())
				)) {
				if(GroupMembersLoader.LOAD_TYPE_REQUEST.equals(this.loadType)) {
					holder.accept.setVisibility(View.VISIBLE);
					holder.reject.setVisibility(View.VISIBLE);
					holder.accept.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							processMember(groupMember, "approve");
						}
					});

					holder.reject.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							processMember(groupMember, "reject");
						}
					});
					
				} else if(GroupMembersLoader.LOAD_TYPE_MEMBER.equals(this.loadType)) {
					holder.remove.setVisibility(View.VISIBLE);
					holder.remove.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							processMember(groupMember, "remove");
						}
					});
				}
			}
			super.viewDisplayed(groupMember, view, arg0);
		} catch (Throwable th) {
			ExceptionHandler.getInstance().handle(th);
		}
		return view;
	}
	

	/**
	 * Caches the row's child views and the member bound to it, so they are not looked up again on
	 * each scroll.
	 */
	static class ViewHolder {
		TextView name;
		TextView location;
		ImageView status;
		TextView date;
		ImageView img;
		AppCompatButton accept;
		AppCompatButton reject;
		AppCompatButton remove;
		GroupMember groupMember;
	}
}

/*
 * Binds each meeting in a grid to a recycled item view that shows the other person's photo and
 * name, the location, note, dates and status. For requested meetings it also shows accept and
 * reject buttons. Each holder field is reassigned on every call, and visibility is set in both
 * branches, because one recycled view may show several meetings in turn. Clicks go back to the
 * owning MeetingTabsLoader through updateMeetingStatus, whose server reply reloads the list.
 */
package com.mobile.eris.meeting;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Meeting;

public class MeetingListAdapter extends ListAdapter {

	int tabIndex;
	MeetingTabsLoader meetingTabsLoader;
	
	/**
	 * The data array goes to ListAdapter. MeetingTabsLoader passes null here and fills the data
	 * later through storeData.
	 */
	public MeetingListAdapter(MeetingTabsLoader meetingTabsLoader,MainActivity mainActivity,Object[] data, int tabIndex) {
		super(mainActivity,data);
		this.tabIndex=tabIndex;
		this.meetingTabsLoader=meetingTabsLoader;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// If inflating or binding throws, the handler logs it and this possibly null convertView
		// is returned as is.
		View vi=convertView;
		try{
			final Meeting meeting=(Meeting)getItem(position);
			ViewHolder holder;
			// A new item view is inflated only when no recycled one is offered. Its looked-up
			// children are cached in a ViewHolder tag so later calls skip findViewById.
			if(convertView==null){
				vi = inflater.inflate(R.layout.meeting_grid_item, null);
				holder=new ViewHolder();
				holder.meeting_person_img=(ImageView)vi.findViewById(R.id.meeting_person_img);
				holder.meeting_person_name=(TextView)vi.findViewById(R.id.meeting_person_name);
				holder.meeting_location=(TextWithLabel)vi.findViewById(R.id.meeting_location);
				holder.meeting_note=(TextWithLabel)vi.findViewById(R.id.meeting_note);
				holder.meeting_date =(TextWithLabel)vi.findViewById(R.id.meeting_date);
				holder.meeting_create_date =(TextWithLabel)vi.findViewById(R.id.meeting_create_date);
				holder.meeting_person_location=(TextView)vi.findViewById(R.id.meeting_person_location);
				holder.meeting_status=(TextWithLabel)vi.findViewById(R.id.meeting_status);
				holder.meeting_action_accept=(Button)vi.findViewById(R.id.meeting_action_accept);
				holder.meeting_action_reject=(Button)vi.findViewById(R.id.meeting_action_reject);
				vi.setTag(holder);
			}
			else{
				holder=(ViewHolder)vi.getTag();
			}
			// The background is reset on every bind so a colour left on a recycled view does not
			// carry over to another meeting.
			vi.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			// A missing meeting date is passed on as null rather than formatted. Only the creation
			// date is always formatted.
			String meetingDate= meeting.getMeetingDate()!=null?DateUtil.toShortStringDate(meeting.getMeetingDate()):null;
			
			
			holder.meeting_date.setValues(StringUtil.getString(R.string.meeting_request_date),meetingDate);
			holder.meeting_create_date.setValues(StringUtil.getString(R.string.meeting_request_create_date),DateUtil.toShortStringDate(meeting.getCrDate()));
			
			holder.meeting_status.setValues(StringUtil.getString(R.string.meeting_request_status),meeting.getMeetingStatusText());
			holder.meeting_location.setValues(StringUtil.getString(R.string.meeting_request_location),meeting.getLocation());
			// An empty note hides the whole row. Without the GONE branch, a recycled view would
			// keep showing the previous meeting's note.
			if(!StringUtil.isEmpty(meeting.getNote())){
				holder.meeting_note.setValues(StringUtil.getString(R.string.meeting_request_note),meeting.getNote());
				holder.meeting_note.setVisibility(View.VISIBLE);
			}
			else{
				holder.meeting_note.setVisibility(View.GONE);
			}
			holder.meeting_person_name.setText(meeting.getPerson().getName());
			// Loads the small version of the person's image into the circular avatar slot through
			// the main activity's client.
			this.mainActivity.getDelegator().getClient().downloadImage(meeting.getPerson(),"smallImage=true", holder.meeting_person_img,"circle");
			
			
			holder.meeting_person_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the avatar opens that person's profile, except when
					// CommonUtil.isAdmin reports the id as an admin, in which case nothing
					// happens.
					if(!CommonUtil.isAdmin(meeting.getPerson().getId())){
						Intent profileActivityIntent=new Intent(mainActivity, ProfileActivity.class);
						profileActivityIntent.putExtra(GlobalParams.PROFILE_ID,meeting.getPerson().getId());
						mainActivity.startActivity(profileActivityIntent);
					}
				}
			});
			
			// Only a meeting whose status equals "REQUESTED" gets the action buttons. The
			// listeners capture this row's final meeting, so rebinding replaces them with ones for
			// the new meeting.
			if("REQUESTED".equals(meeting.getMeetingStatus())){
				holder.meeting_action_accept.setVisibility(View.VISIBLE);
				holder.meeting_action_reject.setVisibility(View.VISIBLE);
				
				holder.meeting_action_accept.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Sends status code "AC" through the loader. Its UPDATE_MEETING reply
							// replaces the grid contents.
							meetingTabsLoader.updateMeetingStatus(meeting,"AC");
						} catch (Throwable e) {
							ExceptionHandler.getInstance().handle(e);
						}
					}
				});
				
				holder.meeting_action_reject.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							meetingTabsLoader.updateMeetingStatus(meeting,"RJ");
						} catch (Throwable e) {
							ExceptionHandler.getInstance().handle(e);
						}
					}
				});
			}
			else{
				holder.meeting_action_accept.setVisibility(View.GONE);
				holder.meeting_action_reject.setVisibility(View.GONE);
			}
			
			// Called only after every field is bound, so the base class sees the finished view for
			// this position.
			super.viewDisplayed(meeting, vi, position);
		}
		catch(Throwable ex){
			ExceptionHandler.getInstance().handle(ex);
		}
		return vi;
	
	}
	
	/**
	 * Cached child views of one grid item, stored as the item view's tag.
	 */
	static class ViewHolder {
		ImageView meeting_person_img;
		TextView meeting_person_name;
		TextWithLabel meeting_location;
		TextWithLabel meeting_note;
		TextWithLabel meeting_date;
		TextWithLabel meeting_create_date;
	
		TextView meeting_person_location;
		TextWithLabel meeting_status;
		Button meeting_action_accept;
		Button meeting_action_reject;
	}
}

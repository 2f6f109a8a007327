/*
 * Builds and shows a dialog where the user picks a location, note and date for a meeting with the
 * person tied to a Travel. It then sends a create-meeting request through the async remote client.
 * The layout and its fields are inflated when the object is constructed, so an activity must be
 * current at that point. showMeetingRequestDialog stores travel and travelType, fills the fields
 * and shows the dialog. The positive button starts the remote call, which calls back onPreExecute
 * to build the request URL from the field values and onPostExecute to notify about the new
 * meeting.
 */
package com.mobile.eris.meeting;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.model.Travel;
import com.mobile.eris.remote.IRemoteExecutor;

import app.base2.DatePickerFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MeetingRequest implements IRemoteExecutor{

	EditText location;
	EditText note;
	EditText date;
	Travel travel;
	int travelType;
	
	AlertDialog dialog=null;
	/**
	 * Inflated as a field initializer, before the constructor body runs, so the constructor can
	 * already look up the three EditTexts.
	 */
	View view= ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.meeting_request, null);
	
	/**
	 * A single picker instance is kept per request object, so the isAdded check can stop it being
	 * shown twice.
	 */
	final DatePickerFragment pickerDialogs = new DatePickerFragment();
	
	public MeetingRequest() {
		super();
		location=(EditText)view.findViewById(R.id.meeting_request_location);
		note=(EditText)view.findViewById(R.id.meeting_request_note);
		date=(EditText)view.findViewById(R.id.meeting_request_date);
	}
	
	/**
	 * Called by the date picker through reflection, so it must stay public and keep this exact
	 * name and String parameter, or getMethod fails.
	 */
	public void setMeetingDate(String meetingDate){
		date.setText(meetingDate);
	}
	
	
	 private View loadMeetingView(final BaseActivity activity) throws Exception{
		
		
		
		// Type 1 fills the fields from the travel's city and country and its start date. Any other
		// type uses the current user's city and country and a default date from DateUtil. City
		// "Rome" with country "Italy" becomes "Rome, Italy". A blank city falls back to the
		// country alone, and with both blank the field is left untouched.
		if(travelType==1){
			if(!StringUtil.isEmpty(travel.getCityName()))
				location.setText(travel.getCityName()+", "+travel.getCountryName());
			else if(!StringUtil.isEmpty(travel.getCountryName()))
				location.setText(travel.getCountryName());
			
			date.setText(DateUtil.toShortStringDate(travel.getDateStart()));
		}
		else{
			if(!StringUtil.isEmpty(UserData.getInstance().getUser().getCity()))
				location.setText(UserData.getInstance().getUser().getCity()+", "+UserData.getInstance().getUser().getCountry());
			else if(!StringUtil.isEmpty(UserData.getInstance().getUser().getCountry()))
				location.setText(UserData.getInstance().getUser().getCountry());
			
			date.setText(DateUtil.toShortStringDate(DateUtil.getCurrentDate(7)));
		}
		
		// Wires the picker to write its chosen date back through setMeetingDate on this object.
		// Its starting selection is the default date, not the one just put in the field.
		Method methodData=this.getClass().getMethod("setMeetingDate", String.class);
		pickerDialogs.selectedDate = DateUtil.getCurrentDate(7);
		pickerDialogs.target = this;
		pickerDialogs.setter = methodData;

		date.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The picker opens only on finger lift. Returning true consumes every touch, so
				// the field's own touch handling, such as cursor placement or showing the
				// keyboard, does not run.
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(!pickerDialogs.isAdded()){
						pickerDialogs.show(activity.getSupportFragmentManager(), "date_picker");
					}
			    }
				return true;
			}
		});
		
		note.requestFocus();
		
		return view;
	}
	 
	 
	/**
	 * The dialog is built only on the first call. Later calls on the same object reuse it with its
	 * existing fields and button label, and only replace travel and travelType, which the remote
	 * callbacks read.
	 */
	public void showMeetingRequestDialog(Travel travel,int travelType){
		try{
			final BaseActivity activity= ActivityStateManager.getInstance().getCurrentActivity();
			if(activity!=null){
				this.travel=travel;
				this.travelType=travelType;
				
				if(dialog==null && activity!=null){
					AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(activity);
					dialogBuilder.setView(this.loadMeetingView(activity));
					
					final MeetingRequest requester=this;
					DialogInterface.OnClickListener oscl1=new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try{
								// Only starts the asynchronous request. The URL is built later in
								// onPreExecute from whatever the fields hold at that moment.
								ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(requester,RemoteActionTypes.CREATE_MEETING);
								dialog.dismiss();
							}
							catch(Throwable ex){
								ExceptionHandler.getInstance().handle(ex);
							}
						}
					};
					
					DialogInterface.OnClickListener clCancel=new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
					
					// The positive label depends on travelType: 1 means accept, 0 means send. Any
					// other value gives the dialog only a cancel button.
					if(travelType==1)
						dialogBuilder.setPositiveButton(StringUtil.getString(R.string.meeting_request_accept_invitation),oscl1);
					else if(travelType==0)
						dialogBuilder.setPositiveButton(StringUtil.getString(R.string.meeting_request_send_invitation),oscl1);
					dialogBuilder.setNegativeButton(StringUtil.getString(R.string.general_cancel),clCancel);
					dialog = dialogBuilder.create();
				}
				// Skips showing while the activity is finishing, since a dialog cannot be attached
				// to a window that is closing.
				if(!activity.isFinishing()){
					dialog.show();
				}
				
			}
		}
		catch(Throwable ex){
			ExceptionHandler.getInstance().handle(ex);
        }
	}
	
	@Override
	public String onPreExecute(MainActivity mainActivity,
			int remoteActionType, Object... params) throws Exception {
		if(remoteActionType==RemoteActionTypes.CREATE_MEETING){
			// The meeting type and money sent are always the fixed values "WM" and "0". They are
			// held in a list only to be appended below.
			List<String> meetingData=new ArrayList<String>();
			meetingData.add("WM");
			meetingData.add("0");
			
			// An empty date field is refilled with the default date, so the date parsing below
			// always has text to read.
			if(StringUtil.isEmpty(date.getText()))
				date.setText(DateUtil.toShortStringDate(DateUtil.getCurrentDate(7)));
			
			// Note and location pass through StringUtil.convertToPlainText before being appended.
			// For profile 42 the URL ends like
			// "?toProfileId=42&note=...&location=...&date=...&meetingType=WM&money=0".
			String param = StringUtil.getString(R.string.server_meeting_create) +
				"?toProfileId="+travel.getPerson().getId()+		
				"&note="+StringUtil.convertToPlainText(note.getText().toString())+
				"&location="+StringUtil.convertToPlainText(location.getText().toString())+
				"&date="+DateUtil.toShortDate(date.getText().toString()).getTime()+
				"&meetingType="+meetingData.get(0)+
				"&money="+meetingData.get(1);
			
			return param; 
		}
		
		return null;
	}
	
	@Override
	public void onPostExecute(MainActivity mainActivity,
			int remoteActionType, RemoteResult result) throws Exception {
		if(remoteActionType==RemoteActionTypes.CREATE_MEETING){
			// Only a non-null, successful result triggers the in-app meeting notification for the
			// travel's person.
			if(result!=null && result.isSuccessful()){
				mainActivity.getDelegator().getInsideNotifier().notifyMeeting(travel.getPerson().getId());
			}
		}
		
	}

}

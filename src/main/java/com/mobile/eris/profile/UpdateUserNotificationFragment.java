/*
 * Shows the notification toggles and saves each change either on the device or as a user setting.
 * The alert switches are read from and written to the main activity's app storage. Per-event
 * notifications (chat, comment, gift and so on) are read from the user's setting list and saved
 * through the inherited updateUserData under the "setting" category. One shared listener routes
 * every checkbox by comparing the key taken from its id with the app storage constants.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.android.eris.R;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.cons.UserSettingsKeys;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;

public class UpdateUserNotificationFragment extends UpdateUserFragment
{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Stays null if inflation throws, and the error goes to the shared ExceptionHandler.
		View rootView = null;
		try
		{
			rootView = inflater.inflate(R.layout.update_user_notification_fragment, container, false);
			initControls(inflater, rootView);
		}
		catch (Throwable e) 
		{
			ExceptionHandler.getInstance().handle(e);
		}

		return rootView;
	}
	
	
	/**
	 * This method will initialize the controls on this page
	 * 
	 * @param rootView
	 */
	private void initControls(LayoutInflater inflater, View rootView)
	{
		// Both the initial reads and the listener use this storage, so without it no control is
		// bound.
		if(mainActivity.getDelegator().getAppStorage() == null) return;
		
		//Initialize notification callback interface
		LabelWithCheckBox.IResult notifyCallback = new LabelWithCheckBox.IResult() 
		{
			@Override
			public boolean handle(String id, boolean checked) 
			{
				// Controls are registered with ids built from UserSettingsKeys constants, while
				// the branches below compare against AppStorageTypes constants. The local branch
				// is taken only when both give the same string.
				String typeKey = geyKeyFromType(id);
				
				//Save application notifications in App storage
				if(AppStorageTypes.NOTIFY_ALERTS.equals(typeKey)){
					// putAsync stores the flag as "true" or "false", the same strings the initial
					// read below compares against.
					mainActivity.getDelegator().getAppStorage().putAsync(AppStorageTypes.NOTIFY_ALERTS, String.valueOf(checked));
				}
				else if(AppStorageTypes.NOTIFY_INSIDE_ALERTS.equals(typeKey)){
					mainActivity.getDelegator().getAppStorage().putAsync(AppStorageTypes.NOTIFY_INSIDE_ALERTS, String.valueOf(checked));
				}				
				else if(AppStorageTypes.VIBRATE_ON_NOTIFY.equals(typeKey)){
					mainActivity.getDelegator().getAppStorage().putAsync(AppStorageTypes.VIBRATE_ON_NOTIFY, String.valueOf(checked));
				}	
				else{
					//Save user's notification settings in web
					UpdateUserNotificationFragment.this.updateUserData("setting", typeKey, String.valueOf(checked), null);
				}
				
				return true;
			}
		};
		
		LabelWithCheckBox notifyControl;
		boolean value;
		
		//for application
		value = !"false".equals(mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.NOTIFY_ALERTS));
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_alerts);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_ALERTS, StringUtil.getString(R.string.notify_alerts), value).setResultListener(notifyCallback);
		
		value = !"false".equals(mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.NOTIFY_INSIDE_ALERTS));
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_inside_alerts);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_INSIDE_ALERTS, StringUtil.getString(R.string.notify_inside_alerts), value).setResultListener(notifyCallback);
		
		
		//for User
		value = checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.NOTIFY_CHAT);
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_when_chat);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_CHAT, StringUtil.getString(R.string.notify_when_chat), value).setResultListener(notifyCallback);
		
		value = checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.NOTIFY_COMMENT);
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_when_comment);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_COMMENT, StringUtil.getString(R.string.notify_when_comment), value).setResultListener(notifyCallback);
		
		value = checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.NOTIFY_FRIENDSHIP);
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_when_friendship);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_FRIENDSHIP, StringUtil.getString(R.string.notify_when_friendship), value).setResultListener(notifyCallback);
		
		value = checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.NOTIFY_GIFT);
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_when_gift);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_GIFT, StringUtil.getString(R.string.notify_when_gift), value).setResultListener(notifyCallback);
		
		value = checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.NOTIFY_INTEREST);
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_when_interest);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_INTEREST, StringUtil.getString(R.string.notify_when_interest), value).setResultListener(notifyCallback);
		
		value = checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.NOTIFY_MEETING);
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_when_meeting);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_MEETING, StringUtil.getString(R.string.notify_when_meeting), value).setResultListener(notifyCallback);
		
		value = checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.NOTIFY_MSG);
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_when_message);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_MSG, StringUtil.getString(R.string.notify_when_message), value).setResultListener(notifyCallback);
		
		value = checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.NOTIFY_RMATCH);
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_when_matches);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_RMATCH, StringUtil.getString(R.string.notify_when_matches), value).setResultListener(notifyCallback);
		
		value = checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.NOTIFY_VIDEO);
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_when_video);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_VIDEO, StringUtil.getString(R.string.notify_when_video), value).setResultListener(notifyCallback);
		
		value = checkForNotification(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.NOTIFY_PRATE);
		notifyControl = (LabelWithCheckBox)rootView.findViewById(R.id.notify_when_rating);
		notifyControl.setValues("checkbox_" + UserSettingsKeys.NOTIFY_PRATE, StringUtil.getString(R.string.notify_when_rating), value).setResultListener(notifyCallback);
		
	}
}

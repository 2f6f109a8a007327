/*
 * Turns server JSON into RemoteResult objects and reacts to them. getCommonRequestParameters
 * builds the user's query string for requests. getRemoteResult reads a getJSONFromUrl result and
 * stores the session id and state it carries in UserData. ifNotAllowedForwardActivity then opens
 * the VIP page, logs in again, opens an info page or shows a toast, depending on the message id.
 */
package com.mobile.eris.remote;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.InfoActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.ServerMsgCodes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;

import org.json.JSONObject;

public class RemoteHelper {

	static RemoteHelper instance = new RemoteHelper();
	
	public static RemoteHelper getInstance () {
		return RemoteHelper.instance;
	}

	/**
	 * Needs the main activity to reach the connectivity service; true only for an active network
	 * that reports connected.
	 */
	public boolean isNetworkAvailable () {
		ConnectivityManager connectivityManager = (ConnectivityManager) ActivityUtil.getInstance().getMainActivity().getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Values are concatenated without encoding, so a null field appears as the text "null".
	 * Requires a non-null user. getJSONFromUrl splits on '&', so the name's '&' goes as '^'.
	 */
	public String getCommonRequestParameters () {
		String params = "c_id=" + UserData.getInstance().getUser().getId();
		params += "&c_sex=" + UserData.getInstance().getUser().getSex();
		params += "&c_name=" + StringUtil.convertToPlainText (UserData.getInstance().getUser().getName());
		params += "&c_birthDate=" + DateUtil.getTime (UserData.getInstance().getUser().getBirthDate());
		params += "&c_suspendMinutes=" + UserData.getInstance().getUser().getSuspendMinutes();

		// The two due dates are left out when null, while the birth date is always passed to
		// DateUtil.getTime.
		if (UserData.getInstance().getUser().getDueSuspendDate() != null) {
			params += "&c_dueSuspendDate=" + DateUtil.getTime (UserData.getInstance().getUser().getDueSuspendDate());
		}
		if (UserData.getInstance().getUser().getDueMembershipDate() != null) {
			params += "&c_dueMembershipDate=" + DateUtil.getTime (UserData.getInstance().getUser().getDueMembershipDate());
		}

		params += "&c_countryCode=" + UserData.getInstance().getUser().getCountryCode();
		params += "&c_membership=" + UserData.getInstance().getUser().getMembership();
		params += "&c_verified=" + UserData.getInstance().getUser().getVerified();
		params += "&c_phoneVerified=" + UserData.getInstance().getUser().getPhoneVerified();
		params += "&c_photoVerified=" + UserData.getInstance().getUser().getPhotoVerified();

		params += "&c_lang=" + UserData.getInstance().getUser().getLang();
		params += "&c_lat=" + UserData.getInstance().getUser().getLat();
		params += "&c_lng=" + UserData.getInstance().getUser().getLng();

		params += "&c_token=" + UserData.getInstance().getUser().getToken();

		return params;
	}

	/**
	 * A null json yields a RemoteResult with only its defaults. A result with externalData counts
	 * as successful, and no other field is read. Otherwise "successful" and a "state" object must
	 * be present, since org.json's getBoolean and getJSONObject throw when a key is missing.
	 */
	public RemoteResult getRemoteResult (JSONObject json) throws Exception {

		RemoteResult result = new RemoteResult();

		if (json != null) {

			if (!json.isNull ("externalData")) {
				result.setSuccessful (true);
			}
			else {
				result.setSuccessful (json.getBoolean ("successful"));

				if (!json.isNull ("msg")) {
					result.setMsg (json.getString ("msg"));
				}
				if (!json.isNull ("msgId")) {
					result.setMsgId (json.getInt ("msgId"));
				}
				// This id becomes the JSESSIONID cookie on later POST requests.
				if (!json.isNull ("sessionId")) {
					UserData.getInstance().setSessionId (json.getString ("sessionId"));
				}
				// the "state" part of the response updates the person's state data
				JSONToModel.getInstance().updatePersonStateData (json.getJSONObject ("state"));
			}
			result.setJson (json);
		}
		return result;
	}

	/**
	 * Acts on a failed result with a message id; any other result that has a message just shows it
	 * as a toast on the current activity.
	 */
	public void ifNotAllowedForwardActivity (final MainActivity activity, RemoteResult result) {

		if (!result.isSuccessful() && result.getMsgId() != null) {

			// Assumes a current activity exists. On the live video broadcast page no page is
			// opened, but the VIP toast still shows and a session timeout still triggers a login.
			boolean liveVideoPage = LiveVideoBroadcastActivity.class.getName().equals (ActivityStateManager.getInstance().getCurrentActivity().getClass().getName());

			if (result.getMsgId().equals (ServerMsgCodes.FORWARD_TO_ACTIVATE_VIP_PAGE)) {

				if (!liveVideoPage) {
					Intent theIntent = new Intent (activity.getApplicationContext(), VipActivity.class);
					theIntent.putExtra ("fromVipRequired", true);
					activity.startActivity (theIntent);
				}

				if (!StringUtil.isEmpty (result.getMsg())) {
					activity.showToast (result.getMsg());
				}
			}
			else if (result.getMsgId().equals (ServerMsgCodes.SERVER_SESSION_TIMEOUT)) {

				activity.getDelegator().getSessionManager().doLoginOnSessionTimeout();
			}
			else if (!liveVideoPage) {

				BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
				boolean infoActivityExists = ActivityStateManager.getInstance().getActivityFromStack (InfoActivity.class) != null;

				// The info page opens only if none is in the activity stack or on screen, so
				// repeated failures don't stack copies.
				if (!infoActivityExists && currentActivity != null && !InfoActivity.class.getName().equals (currentActivity.getClass().getName())) {

					Intent theIntent = new Intent (activity, InfoActivity.class);
					theIntent.putExtra (GlobalParams.INFO_ID, result.getMsgId());
					theIntent.putExtra (GlobalParams.INFO_MSG, result.getMsg());
					activity.startActivity (theIntent);
				}
			}
		}
		else if (!StringUtil.isEmpty (result.getMsg())) {

			ActivityStateManager.getInstance().getCurrentActivity().showToast (result.getMsg());
		}
	}
}

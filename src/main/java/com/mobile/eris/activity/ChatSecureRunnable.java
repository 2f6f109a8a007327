/*
 * Applies a change to the chat profile's screen-security flags, then sets the window's secure flag
 * from the combined flags. When asked, it also refreshes the menu and tells the user the result.
 */
package com.mobile.eris.activity;

import com.mobile.android.eris.R;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

public final class ChatSecureRunnable implements Runnable {
	public final boolean notify;
	public final ChatActivity activity;
	/**
	 * Null leaves the flags as they are and only reapplies the window flag. True sets the own
	 * flag, and the friend flag too when the user owns the group. False sets only the friend flag.
	 */
	public final Boolean secured;
	public final boolean enabled;

	public ChatSecureRunnable(ChatActivity cal, Boolean set, boolean state, boolean alerted) {
		this.activity = cal;
		this.secured = set;
		this.enabled = state;
		this.notify = alerted;
	}

	@Override
	public final void run() {
		try {
			Boolean secured = this.secured;
			boolean enabled = this.enabled;
			ChatActivity activity = this.activity;
			if(secured != null){
				if(secured.booleanValue()){
					activity.profile.getPrivacy().setOwnSecured(enabled);
					if(activity.isGroupOwner())
						activity.profile.getPrivacy().setFriendSecured(enabled);
				}
				else
					activity.profile.getPrivacy().setFriendSecured(enabled);
			}

			CallbackTask callbackTask = CallbackTask.getInstance();
			// The window is secured when either flag is set.
			boolean enabledVal = activity.profile.getPrivacy().isOwnSecured() || activity.profile.getPrivacy().isFriendSecured();
			callbackTask.getClass();
			CallbackTask.setSecureFlag(activity, enabledVal);

			if(this.notify){
				activity.updateScreenMenuItems();

				// The message follows the requested value, not the combined state.
				String title = enabled ? AppUtils.getString(R.string.broadcast_secured_enabled) : 
					AppUtils.getString(R.string.broadcast_secured_disabled);

				activity.showMsg(title);

				// For example, turning off the own flag while the friend flag stays on shows
				// "disabled" and then this extra toast.
				if(!activity.profile.getPrivacy().isOwnSecured() && activity.profile.getPrivacy().isFriendSecured()){
					title = AppUtils.getString(R.string.privacy_friend_disabled_screenshot);
					activity.showToast(title);
				}
			}
			return;
		} catch (Exception e) {
			CrashReporter.INSTANCE.reportSafely(e, true);
		}
	}

}

/*
 * Notification requests go out as broadcasts to this app's own package with the action
 * "com.mobile.eris.service.NotificationServiceAction". A "task" extra selects notification,
 * cancelAll or cancelBroadcasting. A shared singleton registers one NotifyReceiver for that action
 * and tracks whether a broadcasting-type notification was sent and not yet cancelled.
 */
package com.mobile.eris.alert;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Msg;

public class PhoneNotifier {
	
	static PhoneNotifier instance = new PhoneNotifier();
	NotifyReceiver notifyReceiver = null;
	
	/**
	 * Set when a TYPE_BRODCASTING notification is sent and cleared by both cancel methods, so
	 * checkAndCancelBroadcastingNotification skips the broadcast when nothing is shown.
	 */
	boolean broadcastingNotificationVisible;
	
	public static PhoneNotifier getInstance() {
		return instance;
	}
	
	public void registerNotifyRegister(BaseActivity baseActivity){
		// Registers only once for the singleton's lifetime, against the application context;
		// later calls with other activities do nothing.
		if(notifyReceiver == null){
			notifyReceiver = new NotifyReceiver();
			IntentFilter intentFilter = new IntentFilter("com.mobile.eris.service.NotificationServiceAction");
			Context appContext = baseActivity.getApplicationContext();
			// API 33 added the export flag; RECEIVER_NOT_EXPORTED limits delivery to broadcasts
			// from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				appContext.registerReceiver(notifyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				appContext.registerReceiver(notifyReceiver,intentFilter);
			}
		}
	}
	
	public void cancelAll(BaseActivity baseActivity){
		Intent cancelIntent = new Intent();
		cancelIntent.setAction("com.mobile.eris.service.NotificationServiceAction");
		cancelIntent.putExtra("task", "cancelAll");
		cancelIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// Limiting the broadcast to this package keeps it inside the app, which lets it reach the
		// non-exported receiver.
		cancelIntent.setPackage(baseActivity.getPackageName());
		baseActivity.sendBroadcast(cancelIntent);
		
		// The flag is cleared as soon as the broadcast is sent, without waiting for any receiver
		// to act.
		broadcastingNotificationVisible = false;
	}
	
	public void cancelBroadcasting(BaseActivity baseActivity){
		Intent cancelIntent = new Intent();
		cancelIntent.setAction("com.mobile.eris.service.NotificationServiceAction");
		cancelIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		cancelIntent.putExtra("task", "cancelBroadcasting");
		cancelIntent.setPackage(baseActivity.getPackageName());
		baseActivity.sendBroadcast(cancelIntent);
		
		broadcastingNotificationVisible = false;
	}

	public void checkAndCancelBroadcastingNotification(BaseActivity baseActivity) {
		if(broadcastingNotificationVisible){
			cancelBroadcasting(baseActivity);
		}
	}

	public synchronized void showNotification(String type, String name, Long profileId, String text) {
		// Any Throwable, such as an NPE when there is no main activity, goes to ExceptionHandler;
		// the broadcasting flag may already be set by then.
		try {
			MainActivity activity = ActivityUtil.getInstance().getMainActivity();
			// Alerts stop only when the stored value is exactly "false"; null lets them through,
			// and broadcasting always passes.
			if("false".equals(activity.getDelegator().getAppStorage().get(AppStorageTypes.NOTIFY_ALERTS)) && !GlobalParams.TYPE_BRODCASTING.equals(type)){
				return;
			}
			
			if(GlobalParams.TYPE_BRODCASTING.equals(type)){
				broadcastingNotificationVisible = true;
			}
			
			Msg msg = new Msg();
			msg.setContent(text);
			
			// The text is wrapped in a Msg so image content is stripped before sending.
			String newText = StringUtil.getContentExcludingImagesFromMessage(msg, activity.getApplicationContext());
			
			
			Intent intent = new Intent();
			intent.setAction("com.mobile.eris.service.NotificationServiceAction");
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.putExtra("task", "notification");
			intent.putExtra("type", type);
			intent.putExtra("fromName", name);
			// A Long binds to the Serializable overload, so a null id is passed on rather than
			// unboxed.
			intent.putExtra("fromProfileId", profileId);
			intent.putExtra("text", newText);
			intent.setPackage(activity.getPackageName());
			
			activity.sendBroadcast(intent);
		} catch (Throwable e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}
	
}

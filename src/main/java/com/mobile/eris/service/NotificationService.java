/*
 * A started service that posts message, live-broadcast and general notifications in response to
 * local broadcasts carrying ACTION. onStartCommand registers the inner receiver, which either
 * cancels notifications or downloads the sender's small image. Once the bitmap arrives,
 * executeNotification runs on a new thread. It chooses a PendingIntent by type, creates the
 * channel on Android O and later, and fills a custom RemoteViews layout. It then posts under one
 * shared tag with a fixed id per kind, so a new notification replaces the previous one of the same
 * kind. The NotificationManager is fetched lazily and cached.
 */
package com.mobile.eris.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.img.ImageUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;

public class NotificationService extends Service {

	Intent serviceIntent;
	Thread task = null;
	NotificationManager notManager = null;
	NotifyServiceReceiver notifyServiceReceiver;
	/**
	 * Message and general notifications share id 1 and broadcasting uses id 2. The cancel tasks in
	 * the receiver use these same ids.
	 */
	Integer notificationRequestId = 1;
	/**
	 * These are PendingIntent request codes. With FLAG_CANCEL_CURRENT, a new intent under the same
	 * code replaces the previous one.
	 */
	Integer pendingIntentRequestId = 0;
	Integer broadcastingRequestId =2;
	Integer broadcastingPendingIntentRequestId = 3;
	/**
	 * This ensures the channel is created at most once per service instance.
	 */
	boolean channelInitialized=false;
	String channelId = "com.mobile.android.eris.ANDROID";
	public static final String ACTION = "com.mobile.eris.service.NotificationServiceAction";
	static final String notificationTag = "erisTag";

	@Override
	public void onCreate() {
		super.onCreate();
		try{
			// The receiver is created here but registered only in onStartCommand.
			notifyServiceReceiver = new NotifyServiceReceiver();
		}catch(Exception ex){
			ExceptionHandler.getInstance().handle(ex);
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver was never registered, for example when every
		// start arrived with a null intent. That case is caught here.
		if(notifyServiceReceiver != null){
			try{
				unregisterReceiver(notifyServiceReceiver);
			}catch(Exception ex){
				ExceptionHandler.getInstance().handle(ex);
			}
		}
		
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}
	
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			// A null intent arrives when the system restarts a sticky service. In that case no
			// receiver is registered on that start.
			if(intent != null){
				super.onStartCommand(intent, flags, startId);
				
				serviceIntent = intent;			
				IntentFilter intentFilter = new IntentFilter(NotificationService.ACTION);
				// Registered as not exported, so only broadcasts sent from within this app reach
				// it.
				ContextCompat.registerReceiver(this, notifyServiceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
			}
			
			return START_STICKY;
		}catch(Exception ex){
			ExceptionHandler.getInstance().handle(ex);
			return START_STICKY;
		}
		
	}
	
	
	public class NotifyServiceReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			try{
				// "cancelBroadcasting" cancels id 2 and "cancelAll" cancels ids 1 and 2. Any other
				// value, including a missing task, shows a notification.
				String task = intent.getStringExtra("task");
				if("cancelBroadcasting".equals(task)){
					if(getNotManager() != null){
						getNotManager().cancel(broadcastingRequestId);
					}
				} else if("cancelAll".equals(task)){
					if(getNotManager() != null){
						getNotManager().cancel(notificationRequestId);
						getNotManager().cancel(broadcastingRequestId);
					}
				} else {
					final String type = intent.getStringExtra("type");
					final String fromName = intent.getStringExtra("fromName");
					// A missing profile id defaults to 0, giving
					// "<base>/image?personId=0&smallImage=true".
					final Long fromProfileId = intent.getLongExtra("fromProfileId", 0L);
					final String text = intent.getStringExtra("text");	
					final String url = CommonUtil.getBaseUrl()+"/image?personId="+fromProfileId+"&smallImage=true";
					ImageViewObserver observer = new ImageViewObserver(context);
					// The observer is sized to 75 by 75 units, converted to pixels through
					// ScreenUtil.
					observer.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getPixel(context,75),ScreenUtil.getPixel(context,75)));
					observer.setImageChangeListener(new BitmapCallback() {
						@Override
						public void onBitmapReady(final Bitmap bitmap) {
							// build the notification off the calling thread once the sender's image is loaded
							new Thread(new Runnable() {
								@Override
								public void run() {
									try{
										executeNotification(type,fromName,fromProfileId,text,bitmap);							
									}catch(Exception ex){
										ExceptionHandler.getInstance().handle(ex);
									}							
								}
							}).start();
						}
					});
					// The notification is posted only from the callback, so it depends on this
					// download delivering a bitmap.
					ImageUtil.getInstance().downloadImage(url, observer, "loadAsBitmap");					
					
					}
				
			}catch(Exception ex){
				ExceptionHandler.getInstance().handle(ex);
			}
		}
	}

	public void initChannels(Context context) {
		try{
			// Channels exist only on Android O and later, so older versions skip this step.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				return;
			}
			if(channelInitialized){
				return;
			}
			NotificationChannel channel = new NotificationChannel(
					channelId,
					"Eris Communication",
					NotificationManager.IMPORTANCE_HIGH
			);
			channel.setDescription("Eris Notifications");
			channel.enableLights(true);
			channel.setLightColor(Color.MAGENTA);

			getNotManager().createNotificationChannel(channel);
			channelInitialized=true;
		}catch(Exception ex){
			ExceptionHandler.getInstance().handle(ex);
		}
	}

	private void executeNotification(String type,String fromName,Long fromProfileId ,String text,Bitmap largeIcon){
		try{
			// With no bitmap, or one with no config, nothing is shown.
			if(largeIcon == null || largeIcon.getConfig() == null ){
				return;
			}
			{
				PendingIntent clickIntent = null;
				// A message notification opens ChatActivity with the sender's profile id and the
				// source "NOTIFIER".
				if(type != null && type.equals(GlobalParams.TYPE_MESSAGE)){
					Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
					intent.putExtra(GlobalParams.PROFILE_ID, fromProfileId);
					intent.putExtra(GlobalParams.SOURCE, "NOTIFIER");
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);

					clickIntent = PendingIntent.getActivity(getApplicationContext(),
							pendingIntentRequestId,
							intent,
							PendingIntent.FLAG_CANCEL_CURRENT);

				} else if(type != null && type.equals(GlobalParams.TYPE_BRODCASTING)){
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					// A broadcasting notification builds a stack of MainActivity then
					// LiveVideoBroadcastActivity, so the broadcast screen opens on top and Back
					// returns to the main screen.
					Intent intent2 = new Intent(getApplicationContext(), LiveVideoBroadcastActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					Intent[] intents= {intent,intent2};
					clickIntent = PendingIntent.getActivities(getApplicationContext(),
							broadcastingPendingIntentRequestId,
							intents,
							PendingIntent.FLAG_CANCEL_CURRENT
					);
				} else {
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);

					clickIntent = PendingIntent.getActivity(getApplicationContext(),
							pendingIntentRequestId,
							intent,
							PendingIntent.FLAG_CANCEL_CURRENT);

				}
				if(clickIntent == null) {
					return;
				}
				//initChannel
				initChannels(this);
				Notification.Builder mBuilder = null;
				// Non-broadcast notifications play sound and vibrate. Broadcast ones set
				// setOnlyAlertOnce, so reposting under the same id alerts only the first time.
				if(!GlobalParams.TYPE_BRODCASTING.equals(type)) {
					mBuilder =
							new Notification.Builder(getApplicationContext())
									.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
									.setSmallIcon(R.mipmap.ic_launcher)
									.setContentIntent(clickIntent)
									.setAutoCancel(true)
									.setWhen(System.currentTimeMillis())
									.setPriority(Notification.PRIORITY_HIGH)
									.setLights(Color.MAGENTA, 2000, 1000);
				} else {
					mBuilder =
							new Notification.Builder(getApplicationContext())
									.setSmallIcon(R.mipmap.ic_launcher)
									.setContentIntent(clickIntent)
									.setAutoCancel(true)
									.setOnlyAlertOnce(true)
									.setWhen(System.currentTimeMillis())
									.setPriority(Notification.PRIORITY_HIGH)
									.setLights(Color.MAGENTA, 2000, 1000);
				}
				// On O and later, a notification without a valid channel is not shown.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					mBuilder.setChannelId(channelId);
				}
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
				contentView.setImageViewBitmap(R.id.notification_image_person, largeIcon);
				contentView.setTextViewText(R.id.notification_title, fromName);
				// The text is rendered as HTML, so markup in the extra is interpreted.
				contentView.setTextViewText(R.id.notification_text, Html.fromHtml (text));
				contentView.setTextViewText(R.id.notification_time, DateUtil.getPhoneTimeStr());
				// setCustomContentView is used from Android N, and setContent is used before that.
				if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
					mBuilder.setCustomContentView(contentView);
				}else{
					mBuilder.setContent(contentView);
				}
				Notification notif = mBuilder.build();

				if(type != null && type.equals(GlobalParams.TYPE_BRODCASTING)) {
					getNotManager().notify(notificationTag,broadcastingRequestId, notif);
				} else {
					getNotManager().notify(notificationTag,notificationRequestId, notif);
				}

			}
		}catch(Throwable ex){
			ExceptionHandler.getInstance().handle(ex);
			// On any failure, every notification from this app is cleared, not only the one being
			// built.
			try{getNotManager().cancelAll();}catch(Exception  ex2){ex2.printStackTrace();}
		}
	}

	public NotificationManager getNotManager(){
		// Cached after the first lookup, so every caller shares one manager.
		if (notManager == null) {
			notManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notManager;
	}
}

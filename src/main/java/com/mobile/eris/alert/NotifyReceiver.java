/*
 * Posts or cancels the app's system notifications in response to broadcasts. An intent whose
 * "task" extra is cancelBroadcasting or cancelAll cancels notifications. Any other intent starts a
 * download of the sender's small profile image; once the bitmap is ready, a new thread builds a
 * notification with a custom layout and posts it under a fixed tag. Broadcasting notifications use
 * id 2 and all others id 1, so each new one replaces the previous one of its kind. The manager and
 * the Android O channel are created lazily and cached per receiver instance.
 */
package com.mobile.eris.alert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.img.ImageUtil;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.model.Broadcast;
import com.mobile.eris.model.Person;

public class NotifyReceiver extends BroadcastReceiver {

	/** notification service action */
	public static final String ACTION = "com.mobile.eris.service.NotificationServiceAction";

	Thread task = null;

	/**
	 * Cached by getNotManager; read it through that method rather than directly.
	 */
	NotificationManager notManager = null;

	/* id for notification banner */
	Integer notificationRequestId = 1;

	/* id for notification intent */
	Integer pendingIntentRequestId = 0;

	/* id for notification banner */
	Integer broadcastingRequestId = 2;

	/* id for notification intent */
	Integer broadcastingPendingIntentRequestId = 3;

	/**
	 * Channel created by initChannels and set on every builder on Android O and later.
	 */
	String channelId = "com.mobile.android.eris.ANDROID";

	static final String notificationTag="erisTag";

	/**
	 * Keeps the channel from being recreated for each notification; the flag is held per receiver
	 * instance.
	 */
	boolean channelInitialized = false;

	/**
	 * Looks up the service once and reuses it; the passed context is used only on the first call.
	 */
	public NotificationManager getNotManager(Context context) {

		if (notManager == null)
			notManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

		return notManager;

	}

	/**
	 * Does nothing below Android O, where channels do not exist, or after a successful first run.
	 * The flag is set only after createNotificationChannel returns, so a failed attempt is retried
	 * on the next call.
	 */
	public void initChannels(Context context) {
		try {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				return;
			}

			if (channelInitialized) {

				return;
			}

			NotificationChannel channel = new NotificationChannel(channelId,
					"Eris Communication", NotificationManager.IMPORTANCE_HIGH);
			// Configure the notification channel.
			channel.setDescription("Eris Notifications");
			channel.enableLights(true);
			// Sets the notification light color for notifications posted to
			// this
			// channel, if the device supports this feature.
			channel.setLightColor(Color.MAGENTA);

			getNotManager(context).createNotificationChannel(channel);

			channelInitialized = true;

		} catch (Exception e) {

			ExceptionHandler.getInstance().handle(e);
		}

	}
	
	/**
	 * get fully enabled notification
	 * 
	 * @param context
	 * @param type
	 * @param name
	 * @param profileId
	 * @param text
	 * @param bitmap
	 * @param mainOnly
	 * @return
	 */
	public Notification getNotification(Context context, String type,
			String name, Long profileId, String text, Bitmap bitmap,
			boolean mainOnly) {

		try {

			// Without a usable bitmap no notification is built and null is returned.
			if (bitmap == null || bitmap.getConfig() == null) {

				return null;
			}

			PendingIntent pendingIntent = null;
			// A message notification opens ChatActivity for the sender and marks the notifier as
			// the source.
			if (type != null && type.equals(GlobalParams.TYPE_MESSAGE)) {

				Intent intent = new Intent(context.getApplicationContext(),
						ChatActivity.class);
				intent.putExtra(GlobalParams.PROFILE_ID, profileId);
				intent.putExtra(GlobalParams.SOURCE, "NOTIFIER");

				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				pendingIntent = PendingIntent.getActivity(
						context.getApplicationContext(),
						pendingIntentRequestId, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			else if ((type != null && type
					.equals(GlobalParams.TYPE_BRODCASTING))) {

				// A broadcasting notification launches a stack with MainActivity at the bottom and
				// LiveVideoBroadcastActivity on top, unless mainOnly is true.
				Intent homeIntent = new Intent(
						context.getApplicationContext(), MainActivity.class);
				homeIntent.setAction(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				Intent[] intents = new Intent[1];

				intents[0] = homeIntent;

				if (!mainOnly) {

					Intent serviceIntent = new Intent(
							context.getApplicationContext(),
							LiveVideoBroadcastActivity.class);

					// When the live screen is not on the stack, the intent carries what it needs
					// to start watching: stream name, broadcast type 2, a Broadcast object in
					// global params and a broadcasting flag. Example: profileId 15 gives the
					// stream name "15 live=1". When the screen is already open, only the flags are
					// set.
					boolean liveActivityOpen = ActivityStateManager
							.getInstance().getActivityFromStack(
									LiveVideoBroadcastActivity.class) != null;

					intents = new Intent[2];

					if (!liveActivityOpen) {

						serviceIntent.setFlags(4325376);

						serviceIntent.putExtra(GlobalParams.STREAM_NAME,
								profileId + " live=1");
						serviceIntent.putExtra(
								GlobalParams.MEMBER_BROADCAST_TYPE,
								2);
						Broadcast broadcast = new Broadcast();
						broadcast.setStreamId(profileId);
						broadcast.setProfileId(profileId);
						Person person = new Person();
						person.setId(profileId);
						person.setName(name);
						broadcast.setPerson(person);
						// The Broadcast object goes through the shared global params map rather
						// than the intent.
						ActivityUtil.getInstance()
								.getGlobalParams().put(GlobalParams.BROADCAST,
								broadcast);
						serviceIntent.putExtra(GlobalParams.TYPE_BRODCASTING,
								"true");

					} else {
						serviceIntent.setFlags(4325376);
					}

					intents[1] = serviceIntent;
				}

				pendingIntent = PendingIntent.getActivities(
						context.getApplicationContext(),
						broadcastingPendingIntentRequestId, intents,
						Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			else {

				// Any other type, including null, opens MainActivity.
				Intent intent = new Intent(context.getApplicationContext(),
						MainActivity.class);

				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				pendingIntent = PendingIntent.getActivity(
						context.getApplicationContext(),
						pendingIntentRequestId, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// A null type still builds the MainActivity intent above but ends here, so it never
			// produces a notification.
			if (pendingIntent == null || type == null) {

				return null;
			}
			Notification.Builder builder;

			// Ordinary notifications sound, vibrate, use high priority and blink magenta 2000 ms
			// on and 1000 ms off. Broadcasting ones set no sound or vibration defaults and alert
			// only once when reposted under the same id.
			if (!type.equals(GlobalParams.TYPE_BRODCASTING)) {
				builder = new Notification.Builder(
						context.getApplicationContext()).setDefaults(
						Notification.DEFAULT_SOUND
								| Notification.DEFAULT_VIBRATE)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setContentIntent(pendingIntent).setAutoCancel(true)
						.setWhen(System.currentTimeMillis())
						.setPriority(Notification.PRIORITY_HIGH)
						.setLights(Color.MAGENTA, 2000, 1000);

			} else {

				builder = new Notification.Builder(
						context.getApplicationContext())
						.setSmallIcon(R.drawable.icon_live_stream_start)
						.setContentIntent(pendingIntent).setAutoCancel(true)
						.setOnlyAlertOnce(true)
						.setWhen(System.currentTimeMillis());

			}

			// On Android O and later the channel must exist before posting, so it is ensured here.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				initChannels(context);

				builder.setChannelId(channelId);

			}

			RemoteViews remoteViews;

			// The custom layout shows the bitmap, the name, the text parsed as HTML and the
			// current phone time.
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.notification);

			remoteViews.setImageViewBitmap(R.id.notification_image_person,
					bitmap);

			remoteViews.setTextViewText(R.id.notification_title, name);

			remoteViews.setTextViewText(R.id.notification_text,
					Html.fromHtml(text));

			remoteViews.setTextViewText(R.id.notification_time,
					DateUtil.getPhoneTimeStr());

			// Android N and later take setCustomContentView; older versions use setContent.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				builder.setCustomContentView(remoteViews);

			} else {

				builder.setContent(remoteViews);

			}

			return builder.build();

		} catch (Throwable t) {

			// On any failure, all of the app's notifications are cleared and null is returned.
			ExceptionHandler.getInstance().handle(t);

			try {
				// Clear notifications

				getNotManager(context).cancelAll();
			} catch (Exception e1) {

				e1.printStackTrace();
			}

		}

		return null;
	}

	/** do notifiying user */
	private void executeNotification(final Context context, String type,
			String fromName, Long fromProfileId, String text, Bitmap bitmap) {

		// Builds with mainOnly false, so broadcasting notifications include the live screen.
		try {

			Notification notification = getNotification(context, type,
					fromName, fromProfileId, text, bitmap, false);

			if (notification != null) {

				// The tag plus id selects the slot: id 2 for broadcasting and id 1 for everything
				// else, so a new notification replaces the previous one of the same group.
				if (type != null && type.equals(GlobalParams.TYPE_BRODCASTING)) {

					getNotManager(context).notify(notificationTag, broadcastingRequestId, notification);
				} else {

					getNotManager(context).notify(notificationTag, notificationRequestId, notification);

				}

			}

		} catch (Throwable t) {

			ExceptionHandler.getInstance().handle(t);

			try {
				// Clear notifications
				getNotManager(context).cancelAll();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * The task extras are checked first; only the image download and the posting of the
	 * notification happen later.
	 */
	@Override
	public void onReceive(final Context context, Intent intentServiceReceiver) {

		try {

			final String type = intentServiceReceiver.getStringExtra("type");

			String task = intentServiceReceiver.getStringExtra("task");

			// cancelBroadcasting cancels the broadcasting notification; cancelAll cancels every notification of the app.
			if ("cancelBroadcasting".equals(task)) {

				// cancelBroadcasting removes only the tag/id pair used for broadcasting
				// notifications.
				if (getNotManager(context) != null) {

					getNotManager(context).cancel(notificationTag, broadcastingRequestId);
				}

			} else if ("cancelAll".equals(task)) {

				if (getNotManager(context) != null) {

					getNotManager(context).cancelAll();
				}

			} else {

				final String fromName = intentServiceReceiver
						.getStringExtra("fromName");
				// A missing fromProfileId defaults to 0 and is still used in the image URL.
				final Long fromProfileId = intentServiceReceiver.getLongExtra(
						"fromProfileId", 0);
				final String text = intentServiceReceiver
						.getStringExtra("text");

				String url = CommonUtil.getBaseUrl() + "/image?personId="
						+ fromProfileId + "&smallImage=true";

				// The observer is a 75 dp image view used as the download target; its callback
				// receives the decoded bitmap.
				ImageViewObserver observer = new ImageViewObserver(context);

				observer.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getPixel(
						context, 75), ScreenUtil.getPixel(context, 75)));

				observer.setTag("notification");

				observer.setImageChangeListener(new BitmapCallback() {

					@Override
					public void onBitmapReady(final Bitmap bitmap) {
						// The notification is built and posted on a fresh thread started from the
						// bitmap callback, not on the callback's own thread.
						new Thread(new Runnable() {

							public void run() {
								try {

									executeNotification(context, type,
											fromName, fromProfileId, text,
											bitmap);

								} catch (Exception e) {
									ExceptionHandler.getInstance().handle(e);
								}
							}
						}).start();
					}
				});

				ImageUtil.getInstance().downloadImage(url, observer,
						"loadAsBitmap");

			}

		} catch (Exception e) {

			ExceptionHandler.getInstance().handle(e);
		}

	}

}

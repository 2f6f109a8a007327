/*
 * Filters and forwards in-app notification requests to a NotificationReceiver by broadcast.
 * sendNotification makes sure the receiver is registered, resolves the notification type, and
 * stops early when the user's preference for that type is off. If it continues, it builds the
 * display text and sends a package-restricted broadcast that carries the type, sender, text and
 * raw data. handleNotificationIntent runs later, when an activity is opened from a posted
 * notification. It hands off to a background task. The shared INSTANCE holds the one registered
 * receiver.
 */
package app.dialogs;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import app.broadcast.BroadcastListController;
import app.audio.transcode.BackgroundTask;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.service.notification.StatusBarNotification;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatRecord;

import app.base2.PrefsManager;
import app.base2.SessionState;

final public class NotificationHelper {

	public BroadcastListController cachedState = null;
	public NotificationReceiver receiver = null;
	/**
	 * Single shared helper; instance refers to the same object as INSTANCE, so either name reaches
	 * the same receiver field.
	 */
	public static final NotificationHelper INSTANCE = new NotificationHelper();
	public static final NotificationHelper instance = INSTANCE;

	/**
	 * Checks whether the given notification is active
	 */
	public static boolean isNotificationActive(BaseActivity context, Long notificationId) {
		// Matches on the int value of the id against the ids of currently shown notifications, and
		// returns false when the manager or the id is null.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null || notificationId == null)
			return false;
		StatusBarNotification[] sbns = nm.getActiveNotifications();
		if (sbns != null && sbns.length > 0) {
			for (StatusBarNotification sbn : sbns) {
				if (sbn.getId() == notificationId.intValue())
					return true;
			}
		}
		return false;
	}

	/**
	 * Acts only when a signed-in account with a booking id exists and the launching intent carries
	 * the extra "notification" set to the exact string "true".
	 */
	public final synchronized void handleNotificationIntent(BaseActivity context) {
		Booking account = SessionState.DEFAULT.account;
		if (account != null && account.getBookingId() != null) {
			if (context.getIntent() != null && context.getIntent().getExtras() != null && "true".equals(context.getIntent().getExtras().getString("notification"))) {
				// clear the notified flag
				context.getIntent().removeExtra("notification");
				// handle the notification after a short delay
				new Handler().postDelayed(new BackgroundTask(this, context, 28), 10);
			}
		}
	}

	/**
	 * create broadcasting receiver
	 */
	public final void registerReceiver(Context context) {
		// Register notification receiver
		try {
			// Registers at most once per helper. The not-exported flag keeps broadcasts from other
			// apps from reaching this receiver. Failures are reported, not thrown.
			if (receiver == null) {
				receiver = new NotificationReceiver();
				IntentFilter intentFilter = new IntentFilter("com.mobile.eris.service.NotificationServiceAction");
				context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			}
		} catch (Exception ex) {
			CrashReporter.instance.report(ex);
		}
	}

	/**
	 * Never throws: every failure, including a null type, ends in the crash reporter and no
	 * broadcast is sent.
	 */
	public final synchronized void sendNotification(Context context, String data, String type, String groupId, String fromName, Long fromProfileId, String messageBody) {
		try {
			if (context != null) {
				registerReceiver(context);
			} else {
				// Without a context no receiver is registered here; the payload held by
				// CallbackTask is used only to send the broadcast.
				context = (MainActivity) CallbackTask.getInstance().payload;
			}
			final String grpId = AppUtils.extractTag(data, "<grpId>");
			// A group tag in the data wins over the passed type, so a group message is gated by
			// NOTIFY_GROUPS even if the caller sent TYPE_MESSAGE.
			if (AppUtils.isEmpty(grpId) == false)
				type = "TYPE_GROUP_MESSAGE";
			if (type.equals("TYPE_MESSAGE")) {
				// Only the exact string "false" suppresses the notification; a missing or other
				// value lets it through.
				String onScreenNotify = PrefsManager.getInstance().getString("NOTIFY_ALERTS");
				if ("false".equals(onScreenNotify))
					return;
			} else if (type.equals("TYPE_LIVE_INVITATION")) {
				if (!PrefsManager.getInstance().beautyStore.isNotifyInvitations())
					return;
			} else if (type.equals("TYPE_BRODCASTING")) {
				String onScreenNotify = PrefsManager.getInstance().getString("NOTIFY_LIVE_STREAMS");
				if ("false".equals(onScreenNotify))
					return;
			} else if (type.equals("TYPE_GROUP_MESSAGE")) {
				String onScreenNotify = PrefsManager.getInstance().getString("NOTIFY_GROUPS");
				if ("false".equals(onScreenNotify))
					return;
			} else if (type.equals("TYPE_STORY")) {
				if (!PrefsManager.getInstance().beautyStore.isNotifyStories())
					return;
			} else if (type.equals("TYPE_REACTION")) {
				String onScreenNotify = PrefsManager.getInstance().getString("NOTIFY_EMOJI_REACTIONS");
				if ("false".equals(onScreenNotify))
					return;
			}
			boolean evalLiveInvitation = "TYPE_LIVE_INVITATION".equals(type);
			boolean evalLiveStreamer = "TYPE_BRODCASTING".equals(type);
			ChatRecord notiConfig = new ChatRecord();
			notiConfig.setContent(messageBody);
			notiConfig.setExtraUrl(groupId);
			// Reactions show the message body unchanged; other types derive their text from a
			// record that holds the body and the group id.
			final String contentText = "TYPE_REACTION".equals(type) ? notiConfig.getContent() : AppUtils.buildNotificationText(notiConfig, context);
			// Broadcast the notification to the NotificationReceiver
			final Intent intent = new Intent();
			intent.setAction("com.mobile.eris.service.NotificationServiceAction");
			// Setting the package limits delivery to this app, which matches the not-exported
			// registration.
			intent.setPackage(context.getPackageName());
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.putExtra("task", "notification");
			intent.putExtra("type", type);
			intent.putExtra("fromName", fromName);
			intent.putExtra("fromProfileId", fromProfileId);
			intent.putExtra("text", contentText);
			intent.putExtra("data", data);
			// The groupId extra comes from the data tag, not from the groupId parameter.
			if (type.equals("TYPE_GROUP_MESSAGE") && AppUtils.isEmpty(grpId) == false)
				intent.putExtra("groupId", grpId);
			if (type.equals("TYPE_STORY"))
				intent.putExtra("storyPostId", AppUtils.extractTag(data, "<storyPostId>"));
			context.sendBroadcast(intent);
		} catch (Throwable x) {
			CrashReporter.instance.reportSafely(x, true);
		}
	}

}

/*
 * Handles broadcasts on the notification action in three ways: inline replies become chat
 * messages, cancel tasks remove shown notifications, and new requests start a profile-image load.
 * For a new request, the image URL is built from the data and the image is loaded asynchronously.
 * The request details go to a VersusSession listener together with this receiver. The build
 * methods turn those details into Notification objects. Each build calls ensureChannel first,
 * because the channel chosen there is held in currentChannelId and the builders read that field.
 * The NotificationManager is fetched once and cached in nm.
 */
package app.dialogs;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.VersusSession;

import app.ui.ChatInputPanel;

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
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.custom.ImageViewObserver;

import app.base2.SessionState;

public final class NotificationReceiver extends BroadcastReceiver {

	/**
	 * Filled lazily by getNotificationManager and reused by every later call.
	 */
	public NotificationManager nm = null;
	/**
	 * Set true only after ensureChannel has created a channel without error.
	 */
	public boolean channelReady = false;

	/**
	 * One channel per notification kind. ensureChannel maps each type to one of these, and the
	 * screen-capture channel is used only by buildScreenCaptureNotification.
	 */
	public final String messagesChannelId = "com.mobile.social.app.messages";
	public final String liveStreamsChannelId = "com.mobile.social.app.livestreams";
	public final String invitationsChannelId = "com.mobile.social.app.invitations";
	public final String storiesChannelId = "com.mobile.social.app.stories";
	public final String screenCapturingChannelId = "com.mobile.social.app.screencapturing";
	public final String groupsChannelId = "com.mobile.social.app.groups";
	public final String reactionsChannelId = "com.mobile.social.app.reactions";
	/**
	 * Key for the typed reply. addReplyActions stores the text under it and onReceive reads it
	 * back, so both must use the same value.
	 */
	public final String replyKey = "NotificationReply";
	/**
	 * Overwritten by every ensureChannel or buildScreenCaptureNotification call; builders must
	 * read it right after that call.
	 */
	public String currentChannelId = messagesChannelId;

	public final static int NO_FLAGS = 0x00000000;

	/**
	 * Derives a per-sender, per-type integer. For example, TYPE_GROUP_MESSAGE with id 12345678
	 * gives 123456 + "0" + 3 = 12345603, and TYPE_MESSAGE with id 42 gives 4201.
	 */
	public static int notificationId(String type, Long profieldId) {
		// An unrecognised or null type keeps 0, so its id ends in "00".
		int id = 0;
		if ("TYPE_MESSAGE".equals(type))
			id = 1;
		else if ("TYPE_BRODCASTING".equals(type))
			id = 2;
		else if ("TYPE_GROUP_MESSAGE".equals(type))
			id = 3;
		else if ("TYPE_STORY".equals(type))
			id = 4;
		else if ("TYPE_REACTION".equals(type))
			id = 5;
		else if ("TYPE_LIVE_INVITATION".equals(type))
			id = 6;

		String profieldIdString = String.valueOf(profieldId);
		if (profieldIdString.length() > 6)
			profieldIdString = profieldIdString.substring(0, 6);
		String notificationId = profieldIdString + "0" + id;
		return Integer.parseInt(notificationId);
	}

	/**
	 * Adds actions only for the three chat types. The reply action broadcasts back to this
	 * receiver with the sender as toProfileId and, for groups, the numeric group id. The profile
	 * action opens ProfileActivity.
	 */
	public final void addReplyActions(Context context, final String type, final String groupId, final Long fromProfileId, NotificationCompat.Builder mBuilder) {		
		if (type.equals("TYPE_MESSAGE") || type.equals("TYPE_REACTION") || type.equals("TYPE_GROUP_MESSAGE")) {
			PendingIntent actionPendingIntent;
			RemoteInput remoteInput = new RemoteInput.Builder(replyKey).setLabel(AppUtils.getString(R.string.text_type_message)).build();
			Intent intent = new Intent();
			intent.setAction("com.mobile.eris.service.NotificationServiceAction");
			intent.setPackage(context.getPackageName());
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.putExtra("toProfileId", fromProfileId);
			if (!AppUtils.isEmpty(groupId))
				intent.putExtra("groupId", Long.parseLong(groupId));

			// the reply intent stays mutable so the typed text can be added to it
			int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
			// On API 34 and above, this flag allows a mutable PendingIntent around an intent that
			// names no component.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
				flag |= PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT;
			// The sender id is the request code, so each sender has its own reply PendingIntent,
			// and FLAG_UPDATE_CURRENT refreshes its extras.
			actionPendingIntent = PendingIntent.getBroadcast(context, fromProfileId.intValue(), intent, flag);

			// Open the sender's profile
			Intent gotoProfileIntent = new Intent(context, ProfileActivity.class);
			gotoProfileIntent.putExtra("PROFILE_ID", fromProfileId);
			gotoProfileIntent.setAction(Intent.ACTION_MAIN);
			gotoProfileIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// It uses the same request code as the reply, but activity and broadcast
			// PendingIntents are kept apart, so neither replaces the other.
			PendingIntent jchatgotoProfileIntent = PendingIntent.getActivity(context, fromProfileId.intValue(), gotoProfileIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

			mBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.icon_msg_reply, AppUtils.getString(R.string.notification_bar_reply), actionPendingIntent).addRemoteInput(remoteInput).setAllowGeneratedReplies(true).build());
			// no profile action when the sender's id matches the one held by the session settings
			if (SessionState.DEFAULT.settings == null || SessionState.DEFAULT.settings.getNetwork() == null || !fromProfileId.equals(SessionState.DEFAULT.settings.getNetwork().getBookingId()))
				mBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.icon_profile_photo, AppUtils.getString(R.string.notification_goto_profile), jchatgotoProfileIntent).build());
		}
	}

	/**
	 * Build broadcasting notification
	 */
	@SuppressWarnings("deprecation")
	public final Notification buildBroadcastNotification(Context context) {
		// Builds a silent, low-priority live-stream notification with no title or content intent.
		NotificationCompat.Builder mBuilder = null;
		Notification notification = null;
		try {
			if (context == null)
				context = (MainActivity) CallbackTask.getInstance().owner;
			ensureChannel(context, "TYPE_BRODCASTING");
			mBuilder = new NotificationCompat.Builder(context, currentChannelId).setSmallIcon(R.drawable.icon_live_stream_start).setAutoCancel(true).setOnlyAlertOnce(true).setDefaults(Notification.DEFAULT_LIGHTS).setSilent(true).setPriority(Notification.PRIORITY_LOW).setWhen(System.currentTimeMillis());
			mBuilder.setChannelId(currentChannelId);
			notification = mBuilder.build();
			return notification;
		} catch (Throwable x) {
			CrashReporter.instance.reportSafely(x, true);
			try {
				// After a failure, every notification of the app is cleared and null is returned.
				getNotificationManager(context).cancelAll();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		return null;
	}

	public final NotificationManager getNotificationManager(Context context) {
		// The manager comes from the first context passed in.
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return nm;
	}

	/**
	 * Build the profile notification
	 */
	@SuppressWarnings("deprecation")
	public final Notification buildNotification(Context context, String type, String groupId, String fromName, Long fromProfileId, String text, Bitmap imageBitmap, boolean silent) {
		// Returns null when the bitmap is missing or has no known config, or when building fails;
		// in the failure case all notifications are also cancelled.
		NotificationCompat.Builder mBuilder = null;
		Notification notification = null;
		try {
			if (imageBitmap == null || imageBitmap.getConfig() == null)
				return null;

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// This flag is what NotificationHelper.handleNotificationIntent looks for when the
			// activity opens.
			notificationIntent.putExtra("notification", "true");
			notificationIntent.putExtra("PROFILE_ID", String.valueOf(fromProfileId));
			if ("TYPE_GROUP_MESSAGE".equals(type) && !AppUtils.isEmpty(groupId))
				notificationIntent.putExtra("GROUP_ID", groupId);
			// For stories, groupId holds the story post id, because onReceive fills it from the
			// storyPostId extra.
			if ("TYPE_STORY".equals(type) && !AppUtils.isEmpty(groupId)) {
				notificationIntent.putExtra("STORY_POST_ID", groupId);
			}
			notificationIntent.putExtra("NAME", fromName);
			if (type.equals("TYPE_MESSAGE") || type.equals("TYPE_REACTION") || type.equals("TYPE_GROUP_MESSAGE")) {
				notificationIntent.putExtra("notificationType", "chat");
			} else if (type.equals("TYPE_STORY")) {
				notificationIntent.putExtra("notificationType", "story");
			} else if (type.equals("TYPE_LIVE_INVITATION")) {
				notificationIntent.putExtra("notificationType", "liveinvitation");
			} else if (type.equals("TYPE_BRODCASTING")) {
				// A silent live-stream notification gets no notificationType, so tapping it only
				// opens the main activity with the sender details.
				if (silent == false) {
					notificationIntent.putExtra("notificationType", "livestream");
				}
			} else {
				// An unknown type only shows a toast; the notification is still built on the
				// messages channel.
				Toast.makeText(context, "Unknown notification:" + type, Toast.LENGTH_LONG).show();
			}

			int notiFlags = PendingIntent.FLAG_IMMUTABLE;
			notiFlags |= PendingIntent.FLAG_ONE_SHOT;
			notiFlags |= PendingIntent.FLAG_UPDATE_CURRENT;
			// The request code from notificationId keeps types apart: a story and a message from
			// one sender get different PendingIntents.
			PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId(type, fromProfileId), notificationIntent, notiFlags);
			// This must run before the builders below, which read the channel it stores in
			// currentChannelId.
			ensureChannel(context, type);

			// When silent, only lights and low priority are used; otherwise -1 (DEFAULT_ALL) and
			// high priority let the notification sound and pop up.
			if (type.equals("TYPE_LIVE_INVITATION"))
				mBuilder = new NotificationCompat.Builder(context, currentChannelId).setSmallIcon(R.drawable.icon_invitation).setDefaults(silent ? Notification.DEFAULT_LIGHTS : -1).setContentIntent(contentIntent).setSilent(silent).setPriority(silent ? Notification.PRIORITY_LOW : Notification.PRIORITY_HIGH).setAutoCancel(true).setOnlyAlertOnce(true).setWhen(System.currentTimeMillis());
			else if (type.equals("TYPE_BRODCASTING")) {
				mBuilder = new NotificationCompat.Builder(context, currentChannelId).setSmallIcon(R.drawable.icon_live_stream_start).setDefaults(silent ? Notification.DEFAULT_LIGHTS : -1).setContentIntent(contentIntent).setSilent(silent).setPriority(silent ? Notification.PRIORITY_LOW : Notification.PRIORITY_HIGH).setAutoCancel(true).setOnlyAlertOnce(true).setWhen(System.currentTimeMillis());
			} else {
				// The small icon depends on the package name. Lights stay on for 2000 ms and off
				// for 1000 ms.
				mBuilder = new NotificationCompat.Builder(context, currentChannelId).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setSmallIcon("com.mobile.android.eris".equals(context.getPackageName()) ? R.mipmap.ic_launcher_eris : R.mipmap.ic_launcher_erra).setContentIntent(contentIntent).setAutoCancel(true).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_HIGH).setLights(0xffff00FF, 2000, 1000);
			}
			mBuilder.setChannelId(currentChannelId);
			// The avatar is cropped to a circle, and the text is parsed as HTML, so markup from
			// the display text is rendered.
			mBuilder.setLargeIcon(ImageLoader.toCircle(imageBitmap)).setContentTitle(fromName).setContentText(Html.fromHtml(text));

			// This runs last so the actions are attached to the builder that is being built.
			addReplyActions(context, type, groupId, fromProfileId, mBuilder);

			notification = mBuilder.build();
			return notification;
		} catch (Throwable x) {
			CrashReporter.instance.reportSafely(x, true);
			try {
				getNotificationManager(context).cancelAll();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * build screen capture notification
	 */
	public final Notification buildScreenCaptureNotification(Context context) {
		// Sets currentChannelId as well, so a build that follows without ensureChannel would use
		// this channel.
		currentChannelId = screenCapturingChannelId;
		// IMPORTANCE_NONE keeps this ongoing notification from alerting.
		NotificationChannel notificationChannelCasting = new NotificationChannel(currentChannelId, "Screen Capturing", NotificationManager.IMPORTANCE_NONE);
		notificationChannelCasting.setLightColor(Color.BLUE);
		notificationChannelCasting.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannelCasting);
		// The icon choice reads the package name from the activity held by CallbackTask, not from
		// the passed context.
		NotificationCompat.Builder notificationBuilderCasting = new NotificationCompat.Builder(context, currentChannelId).setOngoing(true).setSmallIcon("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName()) ? R.mipmap.ic_launcher_eris : R.mipmap.ic_launcher_erra).setContentTitle("Screen Capturing").setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_SERVICE);
		return notificationBuilderCasting.build();
	}
	
	/**
	 * A null, unknown or TYPE_MESSAGE type falls back to the messages channel. Creating a channel
	 * whose id already exists does not duplicate it; the system only updates it.
	 */
	public final void ensureChannel(Context context, String type) {
		try {
			{
				// the channel description to show
				CharSequence name = "Messages";
				// Every channel is created with high importance; only the id and name vary by
				// type.
				final int importance = NotificationManager.IMPORTANCE_HIGH;
				currentChannelId = messagesChannelId;
				if ("TYPE_STORY".equals(type)) {
					name = "Stories";
					currentChannelId = storiesChannelId;
				} else if ("TYPE_LIVE_INVITATION".equals(type)) {
					name = "Invitations";
					currentChannelId = invitationsChannelId;
				} else if ("TYPE_BRODCASTING".equals(type)) {
					name = "Live Streams";
					currentChannelId = liveStreamsChannelId;
				} else if ("TYPE_GROUP_MESSAGE".equals(type)) {
					name = "Groups";
					currentChannelId = groupsChannelId;
				} else if ("TYPE_REACTION".equals(type)) {
					name = "Emoji Reactions";
					currentChannelId = reactionsChannelId;
				}
				// create channel
				NotificationChannel notificationChannel = new NotificationChannel(currentChannelId, name, importance);
				notificationChannel.setDescription((String) name);
				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(0xffff00FF);
				// the NotificationManager is the class to create the channel
				NotificationManager notificationManager = getNotificationManager(context);
				notificationManager.createNotificationChannel(notificationChannel);

				// Errors before this point are reported and leave the flag unchanged.
				channelReady = true;
			}
		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	@Override
	public final void onReceive(final Context context, Intent intent) {
		try {
			// Reply path: a non-null result bundle means the intent came from a reply action, not
			// from a new-notification request.
			Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
			if (remoteInput != null) {
				CharSequence reply = remoteInput.getCharSequence(replyKey);
				String messageTag = "";
				String quickChatTag = "sb_gt";

				// A missing extra reads as -1, which is not positive, so no message is sent for
				// it.
				Long profileId = (Long) intent.getLongExtra("toProfileId", -1);
				long groupId = intent.getLongExtra("groupId", -1);
				Long targetId = groupId;
				// A positive group id sends to the group with the group-member tag; otherwise the
				// reply goes to the sender.
				if (groupId > 0) {
					messageTag = ChatInputPanel.appendTag("", quickChatTag, "group_member");// group message
				} else {
					targetId = profileId;
				}

				// An empty reply or a non-positive target sends nothing, but the cancel below
				// still runs.
				if (AppUtils.isEmptyText(reply) == false && targetId > 0) {
					ChatInputPanel.getInstance().createMessage(null, targetId, reply.toString(), null, messageTag, 0);
				}
				// Cancels by the raw sender id converted to int.
				getNotificationManager(context).cancel(profileId.intValue());
				return;
			}

			// cancel notification requests
			final String task = intent.getStringExtra("task");
			final String profileId = intent.getStringExtra("profileId");
			// Cancel tasks expect the id as a numeric string; a non-numeric one is ignored, and
			// the broadcast ends here either way.
			if ("cancelMessage".equals(task) && profileId != null) {
				if (getNotificationManager(context) != null && AppUtils.isNumeric(profileId)) {
					getNotificationManager(context).cancel(Integer.parseInt(profileId));
				}
				return;
			} else if ("cancelBroadcasting".equals(task) && profileId != null) {
				if (getNotificationManager(context) != null && AppUtils.isNumeric(profileId)) {
					getNotificationManager(context).cancel(Integer.parseInt(profileId));
				}
				return;
			} else if ("cancelAll".equals(task)) {
				if (getNotificationManager(context) != null)
					getNotificationManager(context).cancelAll();
				return;
			}

			final String type = intent.getStringExtra("type");
			final String fromName = intent.getStringExtra("fromName");
			// A missing sender id reads as 0.
			final Long fromProfileId = (Long) intent.getLongExtra("fromProfileId", 0);
			final String text = intent.getStringExtra("text");
			final String data = intent.getStringExtra("data");
			String groupId = null;
			// For stories and groups, the target id goes into groupId; other types leave it null.
			if (type.equals("TYPE_STORY"))
				groupId = intent.getStringExtra("storyPostId");
			else if (type.equals("TYPE_GROUP_MESSAGE"))
				groupId = intent.getStringExtra("groupId");
			// The file, avatar and gender values are read from the raw data.
			final String sepName = AppUtils.extractValue(0, data, "pid");
			final String avatarId = AppUtils.extractValue(0, data, "avatarId");
			final String gender = AppUtils.extractValue(0, data, "sex");

			// Display the profile image for the given profile id
			StringBuilder imageUrl = new StringBuilder();
			// For file "f1", no avatar, sender 42 and gender "m", the URL is the storage URL +
			// "/image?fileId=f1&personId=42&sex=m&smallImage=true&circle=true".
			imageUrl.append(AppHelper.getStorageUrl() + "/image?");
			if (AppUtils.isEmpty(sepName) == false)
				imageUrl.append("fileId=" + sepName);
			if (AppUtils.isEmpty(avatarId) == false)
				imageUrl.append("&avatarId=" + avatarId);
			imageUrl.append("&personId=" + fromProfileId);
			if (gender != null)
				imageUrl.append("&sex=" + gender);
			imageUrl.append("&smallImage=true&circle=true");
			final ImageViewObserver imageViewObserver = new ImageViewObserver(context);
			// A 75 dp square view receives the loaded image.
			int px = AppUtils.dpToPx(context, 75);
			imageViewObserver.setLayoutParams(new LinearLayout.LayoutParams(px, px));
			imageViewObserver.setId(R.id.notification_image_person);
			// The notification details travel with the listener, because the image arrives later
			// through the loader and this method returns before then.
			imageViewObserver.setImageChangeListener(new VersusSession(this, context, type, groupId, fromName, fromProfileId, text));
			ImageLoader.getInstance().loadWithOptions(imageUrl.toString(), imageViewObserver, "loadAsBitmap");
		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

}

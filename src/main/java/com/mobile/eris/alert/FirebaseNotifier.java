/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a local notification.
 * onMessageReceived reads the sender and text fields from the message's data map and picks a
 * notification type from the type and subType codes. For some codes it rewrites the shown text,
 * then hands the result either to NotificationHelper or, for story posts, to ImageLoader.
 * onNewToken forwards each new non-empty push token to FirebaseTokenSync. Any exception while
 * handling a message is reported to CrashReporter and that message is dropped.
 */
package com.mobile.eris.alert;

import app.util.CrashReporter;
import app.util.AppUtils;

import app.dialogs.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mobile.android.eris.R;

import app.storage.ImageLoader;

import app.broadcast.invite.ContactListController;

import app.base2.FirebaseTokenSync;

public class FirebaseNotifier extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        try {
            // Messages with an empty data map are ignored; only the data payload drives what is
            // shown.
            if (message.getData().size() > 0) {
                String type = message.getData().get("type");
                String subType = message.getData().get("subType");
                String fromName = message.getData().get("fromName");
                // A missing or non-numeric fromProfileId makes parseLong throw, which lands in the
                // catch below, so the whole message is dropped and reported.
                Long fromProfileId = Long.parseLong(message.getData().get("fromProfileId"));
                String userMsg = message.getData().get("userMsg");
                String subject = message.getData().get("subject");
                String info = message.getData().get("info");
                // Only story posts go through the image loader; everything else is shown directly
                boolean isStory = true;
                // A group message is recognised only by the <grpId> marker inside info, and this
                // only matters for the final TYPE_MESSAGE or TYPE_GROUP_MESSAGE choice.
                boolean isGroupMessage = info != null && info.contains("<grpId>");
                String notificationType;
                // For type 400 an empty subType becomes -1, so it matches none of the special
                // cases and is posted as a plain broadcast notification; a non-numeric subType
                // makes parseInt throw into the catch.
                if (String.valueOf(400).equals(type)) {
                    int parsedSubType;
                    if (!AppUtils.isEmpty(subType)) {
                        parsedSubType = Integer.parseInt(subType);
                    } else {
                        parsedSubType = -1;
                    }
                    // Subtype 160 is passed to ContactListController as a live invitation and
                    // returns early, so this method posts no notification for it.
                    if (parsedSubType == 160) {
                        new ContactListController().getListFooter().handleLiveInvitation(getApplicationContext(), userMsg, true);
                        return;
                    }
                    notificationType = "TYPE_BRODCASTING";
                    // 424 replaces the text with a fixed string, 427 formats userMsg into the
                    // group streaming string, and any other subtype keeps userMsg as sent.
                    if (parsedSubType == 424) {
                        userMsg = AppUtils.getString(getApplicationContext(), R.string.broadcast_notification_app_streaming);
                    } else if (parsedSubType == 427) {
                        userMsg = AppUtils.getString(getApplicationContext(), R.string.broadcast_notification_group_streaming, userMsg);
                    }
                    isStory = false;
                } else if (String.valueOf(150).equals(type) && String.valueOf(151).equals(subType)) {
                    userMsg = AppUtils.getString(getApplicationContext(), R.string.story_post_notification);
                    notificationType = "TYPE_STORY";
                } else {
                    if (String.valueOf(35).equals(type)) {
                        notificationType = "TYPE_REACTION";
                        NotificationHelper helper = NotificationHelper.instance;
                        // The original text is wrapped in double quotes before formatting, e.g.
                        // userMsg hi is inserted into notify_reaction_msg as "hi".
                        userMsg = AppUtils.getString(getApplicationContext(), R.string.notify_reaction_msg, "\"" + userMsg + "\"");
                    } else {
                        notificationType = isGroupMessage ? "TYPE_GROUP_MESSAGE" : "TYPE_MESSAGE";
                    }
                    isStory = false;
                }
                if (!isStory) {
                    NotificationHelper.instance.sendNotification(getApplicationContext(), info, notificationType, subType, fromName,
                            fromProfileId, userMsg);
                } else {
                    ImageLoader.getInstance().showStoryNotification(getApplicationContext(), info, fromProfileId, fromName, subType);
                }
            }
            message.getNotification();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }

    @Override
    public final void onNewToken(String token) {
        // Empty tokens are never registered.
        if (!AppUtils.isEmpty(token)) {
            FirebaseTokenSync.INSTANCE.register(getApplicationContext(), token, true);
        }
    }
}

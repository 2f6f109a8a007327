/*
 * Runnable that decodes a reaction's encrypted text and, when showNotification is set, posts a
 * TYPE_REACTION notification. The notification names the sender and carries the chat key, message
 * id and message text. Its body is the notify_reaction_msg string formatted around the decoded
 * text.
 */
package app.chat.messaging;

import app.dialogs.NotificationHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;

public final class ReactionNotifier implements Runnable
{
    public final String messageText;
    public final boolean showNotification;
    public final String chatKey;
    public final Long messageId;
    public final String encryptedText;
    public final String senderName;
    public ReactionNotifier(String senderName_,String messageText_,String chatKey_,Long messageId_,String encryptedText_,String extraText_,boolean show)
    {
        senderName=senderName_;
        messageText = messageText_;
        chatKey = chatKey_;
        messageId = messageId_;
        encryptedText = encryptedText_;
        showNotification=show;
    }
    public final void run()
    {
        try {
            String senderName = this.senderName;
            String s1 = messageText;
            String s2 = chatKey;
            Long mId = messageId;
            // Decoding runs even when no notification will be shown. A failure here goes to the
            // outer catch, which reports it and skips the rest.
            String encryptedText = AppUtils.decodeText(this.encryptedText);

            if(showNotification) {
                // The context comes from the MainActivity held in CallbackTask's payload. The
                // decoded text is wrapped in double quotes, so "hi" is formatted as "\"hi\"". The
                // inner catch takes Throwable, so any failure in sending, including a failed cast,
                // is reported without reaching the outer handler.
                try { NotificationHelper.INSTANCE.sendNotification(null,senderName, "TYPE_REACTION", s1, s2, mId, AppUtils.formatString(((MainActivity)CallbackTask.getInstance().payload).getApplicationContext(), R.string.notify_reaction_msg, "\"" + encryptedText + "\"")); } catch (Throwable e) { CrashReporter.instance.reportSafely(e, true); }
            }
        }
        catch(Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }

    }
}

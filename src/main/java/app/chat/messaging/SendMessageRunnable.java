/*
 * Runnable that logs an event and then hands one incoming message to
 * NotificationCounter.onMessageReceived. It passes the stored fields together with the decoded
 * encryptedText. The silent flag is inverted on the way, so silent true is passed as false, while
 * urgent is passed unchanged. Exceptions are reported to the crash reporter rather than thrown.
 */
package app.chat.messaging;

import app.dialogs.NotificationCounter;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class SendMessageRunnable implements Runnable
{
    public final String userId;
    public final String chatKey;
    public final String messageText;
    public final Long messageId;
    public final String encryptedText;
    public final boolean silent; public final boolean urgent;
    public SendMessageRunnable(String userId, String chatKey, String messageText, Long messageId, String encryptedText, boolean silent_,boolean urgent_)
    {
        this.userId = userId; this.chatKey = chatKey; this.messageText = messageText; this.messageId = messageId; this.encryptedText = encryptedText; silent=silent_; urgent=urgent_;
    }
    public final void run()
    {
        try{
            AppUtils.logEvent(286);
            NotificationCounter.onMessageReceived(userId, chatKey, messageText, messageId, AppUtils.decodeText(encryptedText),!silent,urgent);
        }
        catch(Exception e){
            CrashReporter.instance.reportSafely(e, true);
        }

    }
}

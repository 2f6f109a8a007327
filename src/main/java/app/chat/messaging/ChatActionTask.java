/*
 * Runnable that picks one of three branches by the action code given at construction. Actions 0
 * and 1 log an event and refresh the chat's status line on the held ChatActivity. Any other action
 * logs an event and posts a follow-up task to that activity's UI thread. Exceptions raised in any
 * branch are reported to the crash reporter rather than thrown.
 */
package app.chat.messaging;

import app.call.UiTaskRunnable;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.eris.activity.ChatActivity;

public final class ChatActionTask implements Runnable
{
    public final int action;
    public final ChatActivity chatActivity;
    public final String chatId;
    public ChatActionTask(ChatActivity chatactivity, String s, int i)
    {
        this.action = i;
        this.chatActivity = chatactivity;
        chatId = s;
    }
    public final void run()
    {
        // Action 0 passes false to updateStatusLine and action 1 passes true; every other value,
        // including negatives, falls to the default branch.
        switch (action)
        {
        case 0:
            ChatActivity chatActivity = this.chatActivity;
            String chatId=this.chatId;
            try{
                AppUtils.logEvent(285);
                chatActivity.updateStatusLine(chatId,false);
            }
            catch(Throwable e){
                CrashReporter.instance.reportSafely(e, true);
            }

            return;
        case 1:
            ChatActivity chatActivityObj = this.chatActivity;
            String chatIdObj=this.chatId;
            try{
                AppUtils.logEvent(287);
                chatActivityObj.updateStatusLine(chatIdObj,true);
            }
            catch(Exception e){
                CrashReporter.instance.reportSafely(e, true);
            }
            return;
        default:
            ChatActivity chatactivity1 = this.chatActivity;
            try{
                AppUtils.logEvent(288);
                // The follow-up task is given this instance. runOnUiThread runs it at once when
                // called on the UI thread, and otherwise queues it there.
                chatactivity1.runOnUiThread(new UiTaskRunnable(this,11));
            }
            catch(Exception e){
                CrashReporter.instance.reportSafely(e, true);
            }
            return;
        }

    }
}

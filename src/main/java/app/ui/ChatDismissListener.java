/*
 * When the dialog closes with addToChat set and the host is exactly a ChatActivity, adds the
 * stored group id to the controller's selected ids and has that activity's chat controller send
 * images. Afterwards the callback, if one is set, receives the controller's confirmAdult flag. Any
 * exception is reported instead of thrown.
 */
package app.ui;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

public final class ChatDismissListener implements android.content.DialogInterface.OnDismissListener {
    public final ChatPhotoController session;
    public final boolean addToChat;
    public final AsyncCallback callback;
    public final com.mobile.eris.activity.BaseActivity chatHost;
    public final java.lang.Long groupId;

    public ChatDismissListener(ChatPhotoController session, boolean addToChat, com.mobile.eris.activity.BaseActivity chatHost, java.lang.Long groupId, AsyncCallback callback) {
        this.session = session;
        this.addToChat = addToChat;
        this.chatHost = chatHost;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override 
    public void onDismiss(android.content.DialogInterface d) {
        try {
            if(this.addToChat) {
                ChatPhotoController session = this.session;
                com.mobile.eris.activity.BaseActivity host = this.chatHost; 
                java.lang.Long cId = this.groupId;
                boolean selectedStatus = session.confirmAdult;

                // The check compares exact class names, so a subclass of ChatActivity does not
                // match and gets no image send; a null host skips this step too.
                if(host != null && com.mobile.eris.activity.ChatActivity.class.getName().equals(host.getClass().getName())) {
                    com.mobile.eris.activity.ChatActivity cActivity = (com.mobile.eris.activity.ChatActivity) host;
                    // The id is added to the selection before sendImages is called.
                    session.selectedIds.add(cId);
                    // The same confirmAdult value is passed for both boolean arguments.
                    cActivity.chatController.sendImages(null, null, selectedStatus, selectedStatus);  
                }
            }

            // The callback runs whether or not addToChat is set, and it reads confirmAdult as it
            // stands when the dialog closes.
            if(this.callback != null) { 
                this.callback.onSuccesfull(this.session.confirmAdult);
            }
        } catch(Exception e) { CrashReporter.instance.reportSafely(e, true); }
    }
}

/*
 * Click listener for the message held by a ReactionEmojiDialog during a live broadcast. Kind 0
 * passes the message and its text to the chat window footer's requestTranslation. Other kinds open
 * a chat with the message's sender through the broadcast controller. Exceptions are reported to
 * CrashReporter.
 */
package app.ui;

import android.view.View;

import app.broadcast.BroadcastPanel;
import app.util.CrashReporter;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;

public final class ReactionMessageClickListener
        implements View.OnClickListener {
    // selects which click behavior runs
    public final int kind;
    public final ReactionEmojiDialog holder;
    public final LiveVideoBroadcastActivity activity;

    public ReactionMessageClickListener(ReactionEmojiDialog holder, LiveVideoBroadcastActivity activity, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    ReactionEmojiDialog holder = this.holder;
                    try {
                        // The message's text goes to the live chat's translator (31), as a sent
                        // message's does. A failure is reported, not rethrown.
                        BroadcastPanel panel = activity.broadcastController;
                        // Nothing is requested when the chat window or its footer is missing.
                        if (panel.chatWindow != null && panel.chatWindow.footerView != null) {
                            panel.chatWindow.footerView.requestTranslation(panel, holder.message.getText(), holder.message, null);
                        }
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
            default:
                try {
                    BroadcastPanel broadcastController = activity.broadcastController;
                    ChatMessage2 message = this.holder.message;
                    // The sender id is read from the same message and passed alongside it.
                    broadcastController.openChatWithUser(message, message.getSenderId());
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                return;
        }
    }
}

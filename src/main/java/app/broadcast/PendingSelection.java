/*
 * Pairs a chat message with a text label.
 */
package app.broadcast;

import com.mobile.eris.model.ChatMessage2;

final public class PendingSelection {
    public ChatMessage2 item;
    public String label;
}

/*
 * Pairs a chat message with its raw invitation payload for the queues.
 */
package app.broadcast.invite;

import com.mobile.eris.model.ChatMessage2;

public final class InvitationRequest {
    public ChatMessage2 user;
    public String payload;
}

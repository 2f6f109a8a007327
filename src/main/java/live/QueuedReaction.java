package live;

import com.mobile.eris.model.ChatMessage2;

/** One reaction waiting in the ReactionQueue: who sent it and its packet text. */
public final class QueuedReaction {
    public ChatMessage2 sender;
    public String payload;
}

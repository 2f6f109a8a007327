package app.broadcast;

import com.mobile.eris.model.ChatMessage2;

import java.util.ArrayList;

/**
 * The state of a battle between the streamer ("self") and a guest: its id, the seconds left, the
 * diamonds and gift counts each side received, the last gifts shown on each side and the senders.
 */
public final class MatchState {
    public Long battleId;
    public int time;
    public Long guestProfileId;
    public int selfDiamonds;
    public int guestDiamonds;
    public int selfGiftCount;
    public int guestGiftCount;
    public ArrayList<ChatMessage2> selfGifts;
    public ArrayList<ChatMessage2> guestGifts;
    public ArrayList selfSenders;
    public ArrayList guestSenders;
}

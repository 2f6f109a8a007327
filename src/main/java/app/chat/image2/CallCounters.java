/*
 * Adds six int tallies and a muted flag to the CallState fields.
 */
package app.chat.image2;

public final class CallCounters extends CallState {
 public int alarmCount;
 public int chatCount;
 public int messageCount;
 public int visitorCount;
 public int giftCount;
 public int groupMessageCount;
 public boolean muted;
}

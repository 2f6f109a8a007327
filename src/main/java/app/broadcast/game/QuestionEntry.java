/*
 * A player entry with points, rank, level and status flags, linked to the chat message it came
 * from.
 */
package app.broadcast.game;

import com.mobile.eris.model.ChatMessage2;

public final class QuestionEntry {
    public ChatMessage2 player;
    public Long timestamp;
    public String name;
    public String avatarUrl;
    public int points;
    public int rank;
    public int level;
    public boolean verified;
    public boolean muted;
    public boolean active;
    public boolean selected;
    public boolean evaluated;
    public boolean charged;
}

/*
 * Links a player's chat message to a board row and column.
 */
package app.broadcast.game;

import com.mobile.eris.model.ChatMessage2;

public final class ScoreEntry {
    public ChatMessage2 player;
    public int row;
    public int column;
}

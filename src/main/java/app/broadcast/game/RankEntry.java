/*
 * Holds one player's standing in a round: level and distance produce reward, which is then turned
 * into points and a 1-based rank.
 */
package app.broadcast.game;

import com.mobile.eris.model.ChatMessage2;

import java.util.HashMap;

public class RankEntry {
    public int reward;
    public int total;
    public int points;
    public int distance;
    public int rank;

    public ChatMessage2 account;
    public HashMap extras;

    public int level =0;
    public boolean selected;

}

package game.board;

import app.broadcast.game.RankEntry;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A plain state holder; its counters start at zero and completed starts false. One player's
 * progress in a candy game, as the "player" game message carries it (the player in account):
 * their board (goals), the cells collected and pending by slot, moves left, stars and score, and
 * the turn (time left) and the type and index of the move.
 */
public final class LevelProgress extends RankEntry {
    public HashMap collected;
    public HashMap pending;
    public ArrayList goals;
    public int movesLeft;
    public int stars;
    public int score;
    public boolean completed;
    public int type;
    public int index;
    public int turn;
}

package game.board;

import app.broadcast.game.RankEntry;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A plain state holder; its counters start at zero and completed starts false.
 */
public final class LevelProgress extends RankEntry {
    public HashMap collected;
    public HashMap pending;
    public ArrayList goals;
    public int movesLeft;
    public int stars;
    public int score;
    public boolean completed;
}

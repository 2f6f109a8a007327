package game.board;

import java.util.HashMap;

/**
 * One candy level as BroadcastCandyDialog reads it from a level file: the moves and time, how
 * many special candies may be on the board at once, the background colour, the key blocker and
 * the fixed tiles (board index to kind; the other cells get random candies).
 */
public final class CandyLevel {
    public int moveCount;
    public int time;
    public int multiCount;
    public int strideHCount;
    public int strideVCount;
    public int wrappedCount;
    public int backgroundColor;
    public int keyIndex;
    public int keyCrushLevel;
    public HashMap<Integer, CandyKind> tiles;
}

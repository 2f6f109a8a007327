package app.game;

import game.board.CandyPiece;

/**
 * Plain ints; nothing keeps left ≤ right or top ≤ bottom.
 */
public final class CandyCell {
    public CandyPiece tile;
    public int top;
    public int right;
    public int bottom;
    public int left;
}

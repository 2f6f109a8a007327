/*
 * Holds a board tile with four integer edge coordinates.
 */
package app.game;

public final class CandyCell {
    public game.board.CandyCell tile;
    public int top;
    public int right;
    public int bottom;
    public int left;
}

package app.game;

import game.board.CandyCell;
import game.board.CandyType;

/**
 * Mutable holder; nothing here checks or defaults its fields. A board cell in a line SwipeMove
 * found: the cell, its index, row and column, the colour of the line and the special candy it
 * leaves (null for none).
 */
public final class MatchedCell
{
  public int index;
  public int col;
  public int row;
  public int color;
  public CandyCell cell;
  public CandyType special;
}

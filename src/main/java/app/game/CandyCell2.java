package app.game;

import game.board.CandyCell;
import game.board.CandyType;

/**
 * Mutable holder; nothing here checks or defaults its fields.
 */
public final class CandyCell2
{
  public int layer;
  public int column;
  public int row;
  public int delay;
  public CandyCell candy;
  public CandyType candyType;
}

/*
 * Mutable holder for one block's type, bonus, column, row, label and placed and visible flags.
 */
package app.broadcast.game;

public final class BlockInfo
{
    public int type;

    public int bonus;

    public int column;

    public int row;

    public String label;

    public boolean placed;

    public boolean visible;
}

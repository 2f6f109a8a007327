/*
 * One board cell: owning piece, icons, state and colour; index starts at -1.
 */
package app.broadcast.game;

import android.graphics.drawable.Drawable;

public final class Tile {
    public PieceTag owner;
    public Drawable normalIcon;
    public Drawable selectedIcon;
    public int state;
    public int index = -1;
    public int color;
}

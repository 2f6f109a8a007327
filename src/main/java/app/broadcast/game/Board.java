/*
 * A rank entry that also holds a tile grid and the selected piece.
 */
package app.broadcast.game;

public final class Board extends RankEntry {
    public Tile[][] tiles;
    public PieceTag selectedTile;
}

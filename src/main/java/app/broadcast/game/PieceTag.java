/*
 * Tag object carried by piece views: spawnParticles cycles its drawables and startDragPreview
 * reads its valid flag.
 */
package app.broadcast.game;

public final class PieceTag {
    public int[] drawableIds;
    public int variant;
    public BlockShape piece;
    public int pieceIndex;
    public int[][] shape;
    public boolean valid;
    public int stage;
    public boolean flipped;
}

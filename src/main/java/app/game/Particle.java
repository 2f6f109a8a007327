/*
 * Holds one fragment of a cleared candy. The constructor draws a size and offsets from the game
 * cache's Random and moves and resizes the caller's explodedPiece, which is also endRect, after an
 * unmoved copy is kept in originalBounds. getScaledRect later scales that copy about its centre
 * for a given step.
 */
package app.game;

import game.board.CandyKind;
import app.util2.IntArrays;
import app.candy2.BroadcastController;
import app.util.DataCacheManager;
import app.util3.AppUtils.GraphicsUtils;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.Random;

public final class Particle
{
  public float speed;
  public final DataCacheManager game;
  public final Bitmap bitmap;
  public final int pieceIndex;
  public final boolean special;
  public final int divisions;
  public final boolean animated;
  public final boolean mirrored;
  public final RectF startRect;
  public final RectF endRect;
  public final RectF originalBounds;
  public final RectF sourceRect;
  public final float size;
  public int offsetX;
  public int offsetY;
  
  public Particle(DataCacheManager gameCache, Bitmap bitmap, int pieceIndex, int side, int divisions, RectF explodedPiece, RectF sourcePiece, RectF pieceRect, CandyKind candy, boolean animated, boolean mirrored)
  {
    this.game = gameCache;
    this.bitmap = bitmap;
    this.pieceIndex = pieceIndex;
    special = (candy.isSpecial() && (!candy.equals(CandyKind.DEFAULT)));
    this.divisions = divisions;
    this.animated = animated;
    this.mirrored = mirrored;
    startRect = pieceRect;
    endRect = explodedPiece;
    originalBounds = GraphicsUtils.copyRect(explodedPiece);
    sourceRect = sourcePiece;
    // Special kinds other than DEFAULT use a board-width/8 size; others use the piece's rounded
    // width.
    int dimension =
      special ?
      ((BroadcastController)gameCache.store).presenter.width / 8 :
      Math.round(explodedPiece.right - explodedPiece.left);
    int base = dimension / 3;
    // Size falls in [base, 2*base-1], e.g. 20 to 39 for dimension 60; dimension must be at least
    // 3, since nextInt needs a positive bound.
    size = (((Random)gameCache.state).nextInt(base) + base);
    
    // Integer division: dimension 60 with 4 divisions gives 30, so offsets are drawn from -30 to
    // 29 and a zero becomes 15.
    int spread = Math.round(dimension * 2 / divisions);
    offsetX = (((Random)gameCache.state).nextInt(spread * 2) - spread);
    offsetY = (((Random)gameCache.state).nextInt(spread * 2) - spread);
    if (offsetX == 0) {
      offsetX = (spread / 2);
    }
    if (offsetY == 0) {
      offsetY = (spread / 2);
    }
    // Offsets outside a circle of radius spread shrink by 0.7, truncated toward zero: (29, -25)
    // has 1466 > 900 and becomes (20, -17).
    if (offsetX * offsetX + offsetY * offsetY > spread * spread)
    {
      offsetX = ((int)(offsetX * 0.7D));
      offsetY = ((int)(offsetY * 0.7D));
    }
    // Shifts the piece by half or a quarter of dimension per side code; this changes the caller's
    // rectangle, which endRect holds.
    if (IntArrays.matches(4, side)) {
      explodedPiece.left += dimension / 2;
    } else if (IntArrays.matches(5, side))
    {
      explodedPiece.left += dimension / 2;
      explodedPiece.top += dimension / 2;
    }
    else if (IntArrays.matches(2, side))
    {
      explodedPiece.top += dimension / 2;
    }
    else if (IntArrays.matches(3, side))
    {
      explodedPiece.left += dimension / 4;
    }
    else if (IntArrays.matches(6, side))
    {
      explodedPiece.left += dimension / 4;
      explodedPiece.top += dimension / 2;
    }
    explodedPiece.right = (explodedPiece.left + size);
    explodedPiece.bottom = (explodedPiece.top + size);
  }
  
  public final RectF getScaledRect(int distance, int factor)
  {
    RectF scaled = GraphicsUtils.copyRect(originalBounds);
    // A factor of 0 gives a start of 2. With width 20, 4 divisions and distance 1, scale is 1 and
    // width stays 20; distance 3 gives 40, moving left by -10 to stay centred.
    float start = 2.0F + (factor == 0 ? 0 : ((Random)game.state).nextInt(factor));
    float scale = start * ((float) (distance + 1) / divisions);
    float width = scaled.width() * scale;
    scaled.left += (scaled.width() - width) / 2.0F;
    scaled.top += (scaled.height() - width) / 2.0F;
    scaled.right = (scaled.left + width);
    scaled.bottom = (scaled.top + width);
    return scaled;
  }
}

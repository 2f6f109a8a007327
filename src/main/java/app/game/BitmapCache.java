/*
 * Keeps the game's candy, effect, animation-frame and particle bitmaps in two static maps guarded
 * by one lock, so every instance shares one copy per key until recycleAll frees and clears them.
 * Each getter looks up its key; on a miss it loads the image through GraphicsUtils or ImageLoader,
 * sizes it from the presenter's cellSize or width, and stores it. The same object also picks and
 * builds candies: randomCandy draws kinds until one fits the level's limits, buildCandy wraps a
 * kind in a cell with its image, and refreshCandies rebuilds the session's cell list from the
 * level's specials.
 */
package app.game;

import game.board.CandyCell;
import game.board.CandyKind;
import game.board.CandyType;
import app.broadcast.game.GameActionRunnable;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import app.util2.IntArrays;
import app.candy2.BroadcastController;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util3.AppUtils.GraphicsUtils;
import helpers.ValueUtils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class BitmapCache {
  
  /**
   * Single bitmaps keyed by plain name, shared by loadBitmap, loadEffect and getWordBitmap, so a
   * name asked of two of them returns whichever image was stored first.
   */
  public static final HashMap bitmaps = new HashMap();
  /**
   * Arrays keyed "wrapped_bomb", "success_key" and one particle set per candy image name.
   */
  public static final HashMap bitmapArrays = new HashMap();
  /**
   * Every read and write of both maps runs inside this monitor; Java monitors are reentrant, so
   * getParticles can call loadBitmap while holding it.
   */
  public static final Object lock = new Object();
  
  /**
   * Millisecond time at which randomCandy last returned each CandyKind; must be non-null before
   * randomCandy runs.
   */
  public HashMap lastUsed;
  public BroadcastController session;
  /**
   * Image name that loadBitmap stores at its loaded size; must be non-null, since every cache miss
   * calls equals on it.
   */
  public String defaultKey;
  
  /**
   * Null and already recycled entries are skipped, and an exception from one recycle is reported
   * while the loop goes on. Bitmaps handed out earlier are recycled too, and Android cannot draw a
   * recycled bitmap; after the clear, the next getter call reloads at the current cell size.
   */
  public static synchronized void recycleAll()
  {
    synchronized (lock)
    {
    for (Bitmap bitmap : (Collection<Bitmap>)bitmaps.values()) {
      if (bitmap != null) {
        try
        {
          if (!bitmap.isRecycled()) {
            bitmap.recycle();
          }
        }
        catch (Exception e)
        {
          CrashReporter.instance.reportSafely(e, true);
        }
      }
    }
    for (Bitmap[] bitmapArray : (Collection<Bitmap[]>)bitmapArrays.values()) {
      for (Bitmap bitmap2 : bitmapArray) {
        if (bitmap2 != null) {
          try
          {
            if (!bitmap2.isRecycled()) {
              bitmap2.recycle();
            }
          }
          catch (Exception e)
          {
            CrashReporter.instance.reportSafely(e, true);
          }
        }
      }
    }
    bitmaps.clear();
    bitmapArrays.clear();
    }
  }
  
  /**
   * Uses randomCandy only when candyKind is null. With loadImage false the image field is not
   * assigned here.
   */
  public final CandyCell buildCandy(CandyKind candyKind, boolean loadImage)
  {
    CandyCell localCandyCell = new CandyCell();
    localCandyCell.status = 1;
    CandyKind localCandyKind = candyKind == null ? randomCandy() : candyKind;
    localCandyCell.obstacle = localCandyKind;
    localCandyCell.width = localCandyKind.crushLevel;
    if (loadImage) {
      localCandyCell.image = loadBitmap(localCandyKind.imageName);
    }
    return localCandyCell;
  }
  
  /**
   * Draws up to 1000 random kinds and keeps the first that passes its type's rule: STANDARD
   * always; WRAPPED and each striped type while fewer of that type than its selection count sit in
   * gameState.cells, placedCells and queuedCells together; COLOR_BOMB while under multiCount and
   * either on an exempt level or with no lastUsed entry or a wait passed. If none passes, the last
   * drawn kind is kept. The chosen kind's time goes into lastUsed.
   */
  public final CandyKind randomCandy()
  {
    CandyKind k = null;
    for (int i = 0; i < 1000; i++)
    {
      k = CandyKind.random();
      // how many candies of this type are already in play
      int count = 0;
      for (int j = 0; j < session.gameState.cells.size(); j++) {
        if (k.type.equals(session.gameState.cells.get(j).obstacle.type)) {
          count++;
        }
      }
      for (CandyCell cell : session.gameBoard.placedCells.values()) {
        if (k.type.equals(cell.obstacle.type)) {
          count++;
        }
      }
      for (CandyCell cell : session.gameBoard.queuedCells.values()) {
        if (k.type.equals(cell.obstacle.type)) {
          count++;
        }
      }
      // A bomb that fails the wait falls through to the test below, which has no COLOR_BOMB case,
      // so another kind is drawn.
      if (k.type.equals(CandyType.COLOR_BOMB) && count < session.gameState.selection.multiCount)
      {
        Long lastTime = (Long)lastUsed.get(k);
        // The level name must carry an integer after its first "-", as in "SL-32"; a name without "-",
        // or with text there, throws.
        if (!AppUtils.isEmpty(session.gameState.name))
        {
          // key numbers 30 to 45 take color bombs without waiting
          int keyNumber = Integer.parseInt(session.gameState.name.split("-")[1]);
          if (keyNumber >= 30 && keyNumber <= 45) {
            break;
          }
        }
        // nextInt(40) gives 0 to 39, so the wait is 10 to 49 seconds; a bomb returned 30 s ago
        // passes only when the draw is under 20.
        if (lastTime == null || System.currentTimeMillis() - lastTime > (session.gameBoard.random.nextInt(40) + 10) * 1000) {
          break;
        }
      }
      if ((k.type.equals(CandyType.WRAPPED) && count < session.gameState.selection.wrappedCount)
          || (k.type.equals(CandyType.STRIPED_HORIZONTAL) && count < session.gameState.selection.strideHCount)
          || (k.type.equals(CandyType.STRIPED_VERTICAL) && count < session.gameState.selection.strideVCount)
          || k.type.equals(CandyType.STANDARD)) {
        break;
      }
    }
    if (k == null) {
      k = CandyKind.random();
    }
    lastUsed.put(k, Long.valueOf(System.currentTimeMillis()));
    return k;
  }
  
  public final void refreshCandies()
  {
    // A new list is assigned first, so if a specials entry is null, the randomCandy it triggers
    // counts only the cells added so far.
    session.gameState.cells = new ArrayList();
    for (CandyKind localCandyKind : session.gameState.specials) {
      session.gameState.cells.add(buildCandy(localCandyKind, true));
    }
    AppUtils.post(new GameActionRunnable(this, 13));
  }
  
  /**
   * Any name but defaultKey is resized to a square: blocker images to presenter width/8, e.g. 100
   * px on an 800 px board, others to cellSize. The size is fixed when first cached and stays until
   * recycleAll.
   */
  public final Bitmap loadBitmap(String candyName)
  {
    synchronized (lock)
    {
      Bitmap bitmap = (Bitmap)bitmaps.get(candyName);
      if (bitmap == null)
      {
        bitmap = GraphicsUtils.loadCandyBitmap(session.activity, candyName);
        if (!defaultKey.equals(candyName))
        {
          int targetSize = candyName.startsWith("blocker") ? session.presenter.width / 8 : session.presenter.cellSize;
          // Zero means the layout has not been measured yet, so updateLayout runs once and the
          // size is read again.
          if (targetSize == 0)
          {
            session.presenter.updateLayout();
            targetSize = candyName.startsWith("blocker") ? session.presenter.width / 8 : session.presenter.cellSize;
          }
          bitmap = ImageLoader.getInstance().resizeBitmap(bitmap, targetSize, targetSize, true);
        }
        bitmaps.put(candyName, bitmap);
      }
      return bitmap;
    }
  }
  
  /**
   * Loads effects/bomb/frame_0 to frame_23 once, each a square four cells wide, e.g. 240 px for 60
   * px cells.
   */
  public final Bitmap[] getBombFrames()
  {
    synchronized (lock)
    {
      Bitmap[] bitmapFrames = (Bitmap[])bitmapArrays.get("wrapped_bomb");
      if (bitmapFrames == null)
      {
        bitmapFrames = new Bitmap[24];
        int frameSize = session.presenter.cellSize * 4;
        for (int i = 0; i < bitmapFrames.length; i++)
        {
          Bitmap frameBitmap = GraphicsUtils.loadCandyBitmap(session.activity, "effects/bomb/frame_" + i);
          frameBitmap = ImageLoader.getInstance().resizeBitmap(frameBitmap, frameSize, frameSize, true);
          bitmapFrames[i] = frameBitmap;
        }
        bitmapArrays.put("wrapped_bomb", bitmapFrames);
      }
      return bitmapFrames;
    }
  }
  
  /**
   * Stored at the loaded size, without resizing.
   */
  public final Bitmap loadEffect(String effectName)
  {
    synchronized (lock)
    {
      Bitmap bitmap = (Bitmap)bitmaps.get(effectName);
      if (bitmap == null)
      {
        bitmap = GraphicsUtils.loadCandyBitmap(session.activity, "effects/".concat(effectName));
        bitmaps.put(effectName, bitmap);
      }
      return bitmap;
    }
  }
  
  /**
   * Same caching for 21 frames from effects/key, each square six cells wide, e.g. 360 px for 60 px
   * cells.
   */
  public final Bitmap[] getSuccessKeyFrames()
  {
    synchronized (lock)
    {
      Bitmap[] bitmapFrames = (Bitmap[])bitmapArrays.get("success_key");
      if (bitmapFrames == null)
      {
        int boardSize = CandyGameState.boardSize;
        bitmapFrames = new Bitmap[21];
        int frameSize = session.presenter.cellSize * 6;
        for (int i = 0; i < bitmapFrames.length; i++)
        {
          Bitmap frameBitmap = GraphicsUtils.loadCandyBitmap(session.activity, "effects/key/frame_" + i);
          frameBitmap = ImageLoader.getInstance().resizeBitmap(frameBitmap, frameSize, frameSize, true);
          bitmapFrames[i] = frameBitmap;
        }
        bitmapArrays.put("success_key", bitmapFrames);
      }
      return bitmapFrames;
    }
  }
  
  /**
   * Builds once per candy image name the pieces a cleared candy breaks into, cached under the name
   * plus "_pacticules".
   */
  public final Bitmap[] getParticles(CandyKind candy)
  {
    synchronized (lock)
    {
      String particleKey = candy.imageName + "_pacticules";
      Bitmap[] bitmargs = (Bitmap[])bitmapArrays.get(particleKey);
      if (bitmargs == null)
      {
        // Loaded in every case, so the candy image is cached even when a colour branch uses
        // drawables.
        Bitmap candyBitmap = loadBitmap(candy.imageName);
        Bitmap[] imageBitmaps;
        // Colour codes 2, 5, 4, 3, 6 and 7 take fixed sets of 7, 5, 3, 2, 5 and 5 drawables.
        if (IntArrays.matches(2, candy.color))
        {
          imageBitmaps = new Bitmap[7];
          imageBitmaps[0] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_blue);
          imageBitmaps[1] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_blue2);
          imageBitmaps[2] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_blue3);
          imageBitmaps[3] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_lightblue);
          imageBitmaps[4] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_lightblue2);
          imageBitmaps[5] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_lightblue3);
          imageBitmaps[6] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_lightblue4);
        }
        else if (IntArrays.matches(5, candy.color))
        {
          imageBitmaps = new Bitmap[5];
          imageBitmaps[0] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_red);
          imageBitmaps[1] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_red2);
          imageBitmaps[2] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_red3);
          imageBitmaps[3] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_red4);
          imageBitmaps[4] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_red5);
        }
        else if (IntArrays.matches(4, candy.color))
        {
          imageBitmaps = new Bitmap[3];
          imageBitmaps[0] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_orange);
          imageBitmaps[1] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_orange2);
          imageBitmaps[2] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_orange3);
        }
        else if (IntArrays.matches(3, candy.color))
        {
          imageBitmaps = new Bitmap[2];
          imageBitmaps[0] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_yellow);
          imageBitmaps[1] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_yellow2);
        }
        else if (IntArrays.matches(6, candy.color))
        {
          imageBitmaps = new Bitmap[5];
          imageBitmaps[0] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_green);
          imageBitmaps[1] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_green2);
          imageBitmaps[2] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_green3);
          imageBitmaps[3] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_green4);
          imageBitmaps[4] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_green5);
        }
        else if (IntArrays.matches(7, candy.color))
        {
          imageBitmaps = new Bitmap[5];
          imageBitmaps[0] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_pink);
          imageBitmaps[1] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_pink2);
          imageBitmaps[2] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_pink3);
          imageBitmaps[3] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_pink4);
          imageBitmaps[4] = ImageLoader.getInstance().decodeResource(session.activity.getResources(), R.drawable.icon_jblock_particule_pink5);
        }
        else
        {
          // Any other colour cuts the candy's own bitmap 3 by 3 and flattens it with the first
          // index outer: [0][0], [0][1], [0][2], then [1][0].
          Bitmap[][] bmargs = ImageLoader.getInstance().splitBitmap(candyBitmap, 3, 3);
          imageBitmaps = new Bitmap[9];
          int i = 0;
          for (int j = 0; j < 3; j++) {
            for (int k = 0; k < 3; k++) {
              imageBitmaps[i++] = bmargs[j][k];
            }
          }
        }
        // Pieces wider or taller than 0.6 of a cell, e.g. 30 px for 50 px cells, are shrunk; both
        // sides go to ValueUtils.scaleRound with the larger side and that limit, and smaller
        // pieces stay as loaded.
        float maxSize = session.presenter.cellSize * 0.6F;
        for (int i = 0; i < imageBitmaps.length; i++) {
          if ((imageBitmaps[i].getWidth() > maxSize) || (imageBitmaps[i].getHeight() > maxSize))
          {
            int newWidth = ValueUtils.scaleRound(imageBitmaps[i].getWidth(), Math.max(imageBitmaps[i].getWidth(), imageBitmaps[i].getHeight()), maxSize);
            int newHeight = ValueUtils.scaleRound(imageBitmaps[i].getHeight(), Math.max(imageBitmaps[i].getWidth(), imageBitmaps[i].getHeight()), maxSize);
            imageBitmaps[i] = ImageLoader.getInstance().resizeBitmap(imageBitmaps[i], newWidth, newHeight, true);
          }
        }
        bitmapArrays.put(particleKey, imageBitmaps);
        return imageBitmaps;
      }
      return bitmargs;
    }
  }
  
  /**
   * Height is 1.4 cells rounded and width keeps the proportions: a 200 by 100 source with 50 px
   * cells becomes 140 by 70.
   */
  public final Bitmap getWordBitmap(String wordName)
  {
    synchronized (lock)
    {
      Bitmap bitmap = (Bitmap)bitmaps.get(wordName);
      if (bitmap == null)
      {
        int targetHeight = Math.round(session.presenter.cellSize * 1.4F);
        Bitmap wordBitmap = GraphicsUtils.loadCandyBitmap(session.activity, "effects/word/".concat(wordName));
        int targetWidth = Math.round((float) wordBitmap.getWidth() * targetHeight / wordBitmap.getHeight());
        bitmap = ImageLoader.getInstance().resizeBitmap(wordBitmap, targetWidth, targetHeight, true);
        bitmaps.put(wordName, bitmap);
      }
      return bitmap;
    }
  }
}

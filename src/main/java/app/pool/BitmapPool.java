package app.pool;

import java.util.Random;

/** A set of bitmaps one of which is drawn at random (app.ui.ActionDispatcher over a list of them). */
public interface BitmapPool {
    PooledBitmap pickRandom(Random random);
}

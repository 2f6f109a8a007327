package app.game;

import android.graphics.Typeface;

import app.candy2.BroadcastController;
import app.util.DataCacheManager;

import java.util.Random;

/**
 * The drawing settings of one candy session: colours, the fonts and sizes of the board's texts,
 * and the paints, built once (initialized) under lock.
 */
public final class DrawContext {
    /** Length of one frame of a board animation, in ms. */
    public static final long FRAME_MS = 8L;

    public boolean initialized;
    public Object lock;
    public BroadcastController controller;
    public DataCacheManager dataCache;
    public Random random;
    public PaintSet paints;
    public int fillColor;
    public int strokeColor;
    public Typeface titleFont;
    public int titleSize;
    public Typeface scoreFont;
    public int scoreSize;
    public Typeface comboFont;
    public int comboSize;
    public Typeface bonusFont;
    public int bonusSize;
    public Typeface hintFont;
    public int hintSize;
    public Typeface timerFont;
    public int timerSize;
    public Typeface messageFont;

    /** When frame number step of an animation that starts at start is drawn. */
    public static long delayFor(int step, long start) {
        return start + step * FRAME_MS;
    }
}

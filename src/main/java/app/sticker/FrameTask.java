package app.sticker;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

import animation.reaction.ConnectionHandler;
import app.effect.EffectType;
import app.effect.FrameCallback;

/**
 * One sticker to draw on one face of a camera frame. The tasks of a frame share its key (the
 * renderer's sequence id); index runs from 0 to count - 1, and the last one hands the frame on.
 */
public final class FrameTask {
    public StickerFace target;
    public String name;
    public ConnectionHandler handler;
    public Drawable drawable;
    public int key;
    public int index;
    public int count;
    public Bitmap frame;
    public EffectType effectType;
    public FrameCallback callback;
    public StickerLayout layout;
    public HashMap layouts;
}

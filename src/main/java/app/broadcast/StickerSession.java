package app.broadcast;

import android.graphics.drawable.Drawable;

import app.sticker.CoordinateMapper;
import app.sticker.FrameTask;
import pl.droidsonroids.gif.GifDrawable;

/**
 * A face gift worn on the camera picture: the gift's id, its picture and the sticker key it is
 * registered under. Its sound is played once; an animated picture ends the gift when it has
 * played through once, a still one when its handler's time is up.
 */
public final class StickerSession {
    public final Long id;
    public final Drawable drawable;
    public final String key;
    public boolean soundPlayed;

    public StickerSession(Long id, Drawable drawable, String key) {
        this.id = id;
        this.drawable = drawable;
        this.key = key;
    }

    /** Whether the gift stays on after this frame. */
    public boolean handleFrame(CoordinateMapper coordinateMapper, FrameTask frameTask) {
        return !(drawable instanceof GifDrawable) || ((GifDrawable) drawable).getCurrentLoop() == 0;
    }
}

/*
 * One effect frame: bitmap or raw bytes, its size, type and ready flag.
 */
package app.effect;

import android.graphics.Bitmap;

public final class EffectBuffer {
    public Bitmap bitmap;
    public EffectType type;
    public byte[] data;

    public int height, width;
    public boolean ready;
}

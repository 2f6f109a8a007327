/*
 * onDraw splits the width evenly among the cached frames and draws each one scaled into its slot.
 * Nothing is drawn while frameCache is null or empty.
 */
package com.mobile.eris.umedia.video.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

/** The media editor's filmstrip: the frames of frameCache side by side, in time order. */
public class TileView extends View {
    public LongSparseArray frameCache;

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameCache == null || frameCache.size() == 0) return;
        // Integer division: 1000 px over 3 frames gives 333 px tiles, leaving 1 px blank at the
        // right.
        int tileWidth = getWidth() / frameCache.size();
        Rect tile = new Rect();
        for (int i = 0; i < frameCache.size(); i++) {
            Bitmap frame = (Bitmap) frameCache.valueAt(i);
            // A missing frame leaves its slot empty but keeps the positions of the others.
            if (frame == null) continue;
            tile.set(i * tileWidth, 0, (i + 1) * tileWidth, getHeight());
            canvas.drawBitmap(frame, null, tile, null);
        }
    }
}

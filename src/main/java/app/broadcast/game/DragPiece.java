/*
 * Holds the state of a piece being dragged: its size in cells converted to pixels, a bitmap
 * snapshot of its view, and a grid position derived from the touch point. The constructor also
 * sets the controller's dragOffsetY to one cell, which updateScale uses to place the piece above
 * the touch point.
 */
package app.broadcast.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.mobile.eris.activity.ImageLoader;

public final class DragPiece {
    public final BlockDragController owner;
    public final View view;
    public final int originalWidth;
    public int widthPx;
    public final View dragView;
    public float scaleY;
    public Bitmap snapshot;
    public int startY;
    public final int originalHeight;
    public float scaleX;
    public int startX;
    public int gridX;
    public int gridY;
    public int heightPx;

    public DragPiece(BlockDragController controller, View view, View dragView, int startX, int startY) {
        super();
        owner = controller;
        this.view = view;
        this.dragView = dragView;
        this.startX = startX;
        this.startY = startY;
        controller.dragOffsetY = Math.round(controller.getCellSize());
        PieceTag tag = (PieceTag)view.getTag();
        // Size is columns and rows times the cell size, e.g. a 2-row, 3-column shape with 40-pixel
        // cells gives 120 by 80.
        widthPx = tag.shape[0].length * controller.getCellSize();
        heightPx = tag.shape.length * controller.getCellSize();
        originalWidth = widthPx;
        originalHeight = heightPx;
        
        int width = this.view.getWidth();
        int height = this.view.getHeight();
        Bitmap bm = ImageLoader.captureView(width, this.view, height);
        snapshot = bm;
        if(!tag.valid) {
            // an invalid piece is shown as a translucent copy
            bm = Bitmap.createBitmap(bm.getWidth(), snapshot.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAlpha(140);
            canvas.drawBitmap(snapshot, 0.0F, 0.0F, paint);
            snapshot = bm;
        }
        this.updateScale();
    }

    /**
     * Must run again whenever the pixel size or start point changes. The piece is centred
     * horizontally on the touch point, then divided by the scale: startX 300, widthPx 120 and a
     * view 60 wide give scaleX 2 and gridX (300 - 60) / 2 = 120.
     */
    public final void updateScale() {
        scaleX = ((float)widthPx / (float)view.getWidth());
        this.scaleY = ((float)heightPx / (float)view.getHeight());
        gridX = (int)((startX - widthPx / 2) / scaleX);
        gridY = (int)((startY - heightPx - owner.dragOffsetY) / this.scaleY);
    }
}

/*
 * Steps through one of two bitmap lists supplied by the owning controller: bomb frames once
 * frameCounter has reached the controller's snapRange, block bitmaps otherwise. Each nextFrame
 * call returns the cached frame until enough time has passed, then loads the frame at nextIndex
 * and advances it, and every call asks the blast view to redraw.
 */
package app.broadcast.game;

import android.graphics.Bitmap;

import app.sticker.BitmapFrame;

import com.mobile.android.eris.R;


public final class BitmapAnimator {
    public final BlockDragController owner;
    /**
     * A single index serves both lists, so changing list keeps the current position.
     */
    public int nextIndex;
    public int frameIndex;
    public int frameCounter;
    public long lastFrameTime;
    public BitmapFrame currentFrame;
    public int lastFrame;
    /** Where the blast shows on the board, since when, its frame, how many lines it clears, and its board's effects. */
    public int x, y;
    public long startTime;
    public int frame;
    public int lineCount;
    public JBlockEffects effects;

    public BitmapAnimator(BlockDragController controller) {
        super();
        owner = controller;
        nextIndex = 0;
    }

    // returns null once the frame list has run out and starts over
    public final BitmapFrame nextFrame() {
        BitmapFrame nextValue = null;
        int currentFrame = this.frameCounter;
        // Bomb frames advance after more than 12 ms and block bitmaps after more than 30 ms; a
        // null currentFrame forces the first frame to load at once.
        if(currentFrame >= BlockDragController.snapRange) {
            currentFrame = this.nextIndex;
            // With 3 bomb frames, calls load frames 0, 1 and 2, the fourth call resets the index
            // and returns null, and the fifth loads frame 0 again.
            if(currentFrame >= this.owner.loadBombFrames().size()) {
                this.nextIndex = 0;
            }
            else {
                if(System.currentTimeMillis() - this.lastFrameTime > 12L || this.currentFrame == null) {
                    this.currentFrame = new BitmapFrame();
                    this.currentFrame.bitmap = (Bitmap)this.owner.loadBombFrames().get(this.nextIndex);
                    this.lastFrameTime = System.currentTimeMillis();
                    this.nextIndex++;
                }
                nextValue = this.currentFrame;
            }
        }
        else {
            currentFrame = this.nextIndex;
            if(currentFrame >= this.owner.loadBlockBitmaps().size()) {
                this.nextIndex = 0;
            }
            else {
                if(System.currentTimeMillis() - this.lastFrameTime > 30 || this.currentFrame == null) {
                    this.currentFrame = new BitmapFrame();
                    this.currentFrame.bitmap = (Bitmap)this.owner.loadBlockBitmaps().get(this.nextIndex);
                    this.lastFrameTime = System.currentTimeMillis();
                    this.nextIndex++;
                }
                nextValue = this.currentFrame;
            }
        }
        ((CustomDragLayout)this.owner.panel.rootView.findViewById(R.id.broadcast_jblock_blast_view)).invalidate();
        return nextValue;
    }
}

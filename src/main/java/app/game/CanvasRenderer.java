/*
 * Renders the game board onto an Android Surface from a background thread, using a MenuPresenter
 * as the shared frame queue. In that queue, items holds board tiles by slot, pendingMoves holds
 * queued tile updates, and animator collects requestRedraw callbacks. renderFrame locks a hardware
 * canvas, lets drawQueued apply the next batch of moves and repaint every tile, then posts the
 * canvas. attachSurface must come first to store the surface and start the render thread, and
 * releaseSurface stops drawing and can empty the queue and interrupt that thread. Moves that carry
 * an effect are handed to the main thread even when they are dropped undrawn.
 */
package app.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Surface;

import app.broadcast.game.GameActionRunnable;
import app.candy2.BroadcastController;
import app.candy2.EventRelay;
import app.util.AppUtils;
import app.util.CrashReporter;
import com.mobile.android.eris.R;
import game.board.CandyKind;
import game.board.CellState;
import radialmenu.MenuPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CanvasRenderer {

    /**
     * Guards the queue flags and lists, and the surface and thread fields, in clearPending,
     * requestRedraw, attachSurface and releaseSurface.
     */
    public final Object lock = new Object();
    /**
     * Held around interrupting and joining the render thread in releaseSurface.
     */
    public final Object interruptLock = new Object();

    public final MenuPresenter queue;
    public final BroadcastController host;
    public final EventRelay canvasTarget;

    public final Paint bitmapPaint;
    public final Paint textPaint;
    public final int smallTextSize;
    public final int textSize;
    public final int colorRed;
    public final int colorBlue;
    public final int colorWhite;
    public final int colorYellow;
    /**
     * Set when the render thread is started and cleared on release, so repeated attachSurface
     * calls start a thread only after a release.
     */
    public boolean running;
    public Surface surface;
    /**
     * Wall-clock time at which renderFrame last began drawing a frame.
     */
    public long lastFrameTime;
    public Thread renderThread;

    public CanvasRenderer(BroadcastController controller) {
        host = controller;
        MenuPresenter state = new MenuPresenter();
        state.items = new ArrayList<>();
        state.pendingMoves = new ArrayList<>();
        new ArrayList<>();
        state.animator = new ArrayList<>();
        state.listener = host;
        queue = state;
        canvasTarget = new EventRelay(3);
        bitmapPaint = new Paint();
        // Filtering and dithering are off, so bitmaps are drawn without smoothing.
        bitmapPaint.setFilterBitmap(false);
        bitmapPaint.setDither(false);
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Uses 13 dp for corner labels and 18 dp for centered labels, converted to pixels once
        // here.
        smallTextSize = AppUtils.toPixels(host.activity, 13);
        textSize = AppUtils.toPixels(host.activity, 18);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        colorRed = host.activity.getColor(R.color.material_red_700);
        colorBlue = host.activity.getColor(R.color.material_light_blue_900);
        colorWhite = host.activity.getColor(R.color.nearWhite);
        colorYellow = host.activity.getColor(R.color.yellowlight);
    }

    /**
     * Applies one batch of pending moves, then repaints. A batch is the leading run of entries
     * whose startTime is not later than the previous entry's, so start times 5, 5, 9 apply the
     * first two and leave 9 for the next call. Each entry first waits until its duration, read as
     * a wall-clock time in milliseconds. Entries with a slot replace that board tile, and entries
     * with a negative slot are drawn once after the board.
     */
    public final void drawQueued() {
        boolean noPending = this.queue.pendingMoves.isEmpty();
        int stopped = 0;
        List<CellState> deferred = null;

        Iterator iterator;
        CellState state;
        if (!noPending) {
            iterator = queue.pendingMoves.iterator();
            long lastStartTime = -1;
            while (iterator.hasNext()) {
                state = (CellState) iterator.next();
                int hasSlot = 1;
                // lastStartTime is -1 until one entry has been handled, so the first entry is
                // never held back.
                if (lastStartTime != -1 && state.startTime > lastStartTime) {
                    // entries with a later start time stay queued for the next frame
                    stopped = 1;
                    break;
                }

                if (state.slot < 0) {
                    hasSlot = 0;
                }
                long targetTime = state.duration;
                long delay = 0;
                // A duration of 0 applies the entry at once, and a time already past also gives no
                // wait.
                if (targetTime != 0) {
                    delay = targetTime - System.currentTimeMillis();
                }

                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The entry leaves the queue whether it goes into a slot or onto the deferred
                // list.
                iterator.remove();
                if (hasSlot != 0) {
                    // While the board list is empty, no slot is replaced and the entry is dropped.
                    if (!this.queue.items.isEmpty()) {
                        this.queue.items.set(state.slot, state);
                    }
                } else {
                    if (deferred == null) {
                        deferred = new ArrayList<>();
                    }

                    deferred.add(state);
                }

                lastStartTime = state.startTime;
                if (state.effect != null) {
                    // Effects are handed to the main thread wrapped in a GameActionRunnable with
                    // code 12, as in postPendingTasks.
                    AppUtils.postToMain(new GameActionRunnable(state, 12));
                }
            }
        }

        // Repaints when the queue has drained or when a later batch was left waiting.
        if (this.queue.pendingMoves.isEmpty() || stopped != 0) {
            final Canvas canvas = (Canvas)this.canvasTarget.target;
            if (canvas != null) {
                // The selection's background color clears the previous frame before the tiles are
                // redrawn.
                canvas.drawColor(this.host.gameState.selection.backgroundColor);
            }

            iterator = this.queue.items.iterator();

            while (iterator.hasNext()) {
                state = (CellState) iterator.next();
                drawItem(state);
            }

            // entries without a slot are drawn on top of the board
            if (deferred != null && deferred.size() > 0) {
                if (deferred.size() > 0) {
                    iterator = deferred.iterator();

                    while (iterator.hasNext()) {
                        state = (CellState) iterator.next();
                        drawItem(state);
                    }

                    deferred.clear();
                }

                deferred.clear();
            }
        }

    }

    /**
     * A tile with its own animation callback is drawn only through that callback. Otherwise its
     * bitmap is drawn at its bounds, and for special obstacles the cell's width value is written
     * on top as a counter.
     */
    public final void drawItem(CellState state) {
        if (state.animation != null) {
            state.animation.onAction(canvasTarget);
        } else if (state.image != null) {
            this.canvasTarget.drawTile(state.image, state.bounds, this.bitmapPaint);
            if (state.cell != null && state.cell.obstacle.isSpecial()) {
                // The size is reset on every label because the corner label shrinks it.
                this.textPaint.setTextSize(this.textSize);
                // These offsets place the text baseline; with textSize 54 px the label moves 6 px
                // left of and 18 px below the tile center.
                float x = state.bounds.centerX() - this.textSize / 8;
                float y = state.bounds.centerY() + this.textSize / 3;
                if (state.cell.obstacle.equals(CandyKind.RED_COUNTER)) {
                    this.textPaint.setColor(this.colorRed);
                } else if (!state.cell.obstacle.equals(CandyKind.BLUE_COUNTER_FIRST) && !state.cell.obstacle.equals(CandyKind.BLUE_COUNTER_SECOND) && !state.cell.obstacle.equals(CandyKind.BLUE_COUNTER_THIRD)) {
                    if (state.cell.obstacle.equals(CandyKind.CORNER_COUNTER)) {
                        // small label in the top-left corner of the tile
                        this.textPaint.setColor(this.colorYellow);
                        this.textPaint.setTextSize(this.smallTextSize);
                        // For example, smallTextSize 39 puts the label 31 px right of and 55 px
                        // below the tile's top-left corner.
                        x = state.bounds.left + Math.round((double)this.smallTextSize * 0.8D);
                        y = state.bounds.top + Math.round((double)this.smallTextSize * 1.4D);
                    } else if (state.cell.obstacle.equals(CandyKind.WHITE_COUNTER)) {
                        this.textPaint.setColor(this.colorWhite);
                    }
                } else {
                    this.textPaint.setColor(this.colorBlue);
                }

                ((Canvas)this.canvasTarget.target).drawText(String.valueOf(state.cell.width), x, y, this.textPaint);
            }
        }

    }

    /**
     * Posts the effect of every queued move to the main thread without drawing or removing
     * anything, so callers that clear the queue afterwards still fire those effects.
     */
    public final void postPendingTasks() {
        if (!this.queue.pendingMoves.isEmpty()) {
            Iterator iterator = this.queue.pendingMoves.iterator();

            while (iterator.hasNext()) {
                CellState state = (CellState)iterator.next();
                if (state.effect != null) {
                    AppUtils.postToMain(new GameActionRunnable(state, 12));
                }
            }
        }

    }

    /**
     * Draws one frame only when the board is animated, has tiles, and either has queued moves or
     * had a redraw requested through closing. animated stays true until a frame ends with the
     * queue empty, and closing is cleared after each frame, so one redraw request yields one
     * frame.
     */
    public static void renderFrame(CanvasRenderer instance) {
        if (instance.queue.animated && !instance.queue.items.isEmpty()) {
            if (!instance.queue.pendingMoves.isEmpty() || instance.queue.closing) {
                instance.lastFrameTime = System.currentTimeMillis();
                // The locked canvas is published through canvasTarget, and every draw callback
                // paints onto it.
                Canvas canvas = instance.surface.lockHardwareCanvas();
                instance.canvasTarget.target = canvas;
                if (canvas != null) {
                    try {
                        instance.drawQueued();
                        instance.queue.animated = !instance.queue.pendingMoves.isEmpty();
                        instance.queue.closing = false;
                        if (instance.queue.pendingMoves.isEmpty()) {
                            ;
                        }
                    } finally {
                        // The canvas is posted only while the surface is still valid.
                        if (instance.surface.isValid()) {
                            instance.surface.unlockCanvasAndPost((Canvas)instance.canvasTarget.target);
                        }

                    }

                }
            }
        }
    }

    /**
     * Fires the effects of all queued moves, then drops the moves without drawing them.
     */
    public final void clearPending() {
        synchronized(this.lock) {
            this.postPendingTasks();
            this.queue.pendingMoves.clear();
        }
    }

    /**
     * Makes the next renderFrame call draw even with no queued moves, and adds the callback to the
     * animator list when one is given.
     */
    public final void requestRedraw(PendingTask callback) {
        synchronized(this.lock) {
            MenuPresenter state = this.queue;
            state.animated = true;
            state.closing = true;
            if (callback != null) {
                ((ArrayList) state.animator).add(callback);
            }

        }
    }

    /**
     * The surface is replaced on every call, but a render thread is started only when running is
     * false.
     */
    public final void attachSurface(Surface newSurface) {
        try {
            this.surface = newSurface;
            synchronized(this.lock) {
                if (!this.running) {
                    this.running = true;
                    this.renderThread = new Thread(new GameActionRunnable(this, 11));
                    this.renderThread.start();
                }

            }
        } catch (Exception e) {
            CrashReporter.instance.logException(e, true);
        }
    }

    /**
     * Stops rendering on the current surface, and returns at once when there is none. The 100 ms
     * pause is skipped while the activity is finishing and otherwise happens with the lock held.
     * With clearQueue, queued effects are posted, the move and tile lists are emptied, and the
     * render thread is interrupted and given up to 500 ms before the field is cleared.
     */
    public final void releaseSurface(boolean clearQueue) {
        try {
            synchronized(this.lock) {
                if (this.surface == null) {
                    return;
                }

                this.surface.release();
                this.surface = null;
                this.running = false;
                MenuPresenter state = this.queue;
                state.animated = false;
                state.closing = false;
                if (!this.host.activity.finishing) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (clearQueue) {
                    this.postPendingTasks();
                    this.queue.pendingMoves.clear();
                    this.queue.items.clear();
                    Thread thread = this.renderThread;
                    // When there is no thread, or it is already interrupted, renderThread is left
                    // as it is.
                    if (thread == null || thread.isInterrupted()) {
                        return;
                    }

                    synchronized(this.interruptLock) {
                        if (!this.renderThread.isInterrupted()) {
                            this.renderThread.interrupt();

                            try {
                                this.renderThread.join(500L);
                            } catch (InterruptedException e) {
                                ;
                            }
                        }

                        this.renderThread = null;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logException(e, true);
        }

    }
}

/*
 * Sizes and drives the square candy board drawn on a CandySurfaceView through a CanvasRenderer.
 * Width comes from screen size minus offset and is pushed both to the renderer's MenuPresenter
 * queue and to the view's layout params. attachSurface creates or rewires the renderer, stop
 * resets layout and surface, and release tears the renderer down. Most methods skip renderer work
 * while the renderer field is null.
 */
package app.game;

import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.StoryElementCodec;

import android.graphics.Canvas;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import app.broadcast.game.GameActionRunnable;
import app.candy2.BroadcastController;
import game.board.CellState;
import radialmenu.MenuPresenter;

import com.mobile.eris.broadcast.game.candy.view.CandySurfaceView;


public final class CandyViewController {
    public CanvasRenderer renderer;
    public int width;
    public int height;
    public int cellSize;
    public int spacing;
    public BroadcastController controller;
    public CandySurfaceView surfaceView;
    /**
     * Pixels subtracted from the computed width; stop resets it to 0, and attachSurface clears
     * pending renderer work only when it is 0.
     */
    public int offset;
    /**
     * Monitor for stop and attachSurface; refreshSurfaceView synchronizes on this object instead.
     */
    public Object lock;
    public Surface surface;

    /**
     * Rounds the screen width scaled by 0.92 for a secondary controller or 0.96 otherwise; a 1080
     * px screen gives 994 or 1037.
     */
    public final int computeWidth() {
        final BroadcastController controller = this.controller;
        return Math.round(AppUtils.getScreenSize(controller.activity).x * (controller.isSecondary ? 0.92f : 0.96f));
    }

    public final void updateLayout() {
        // The board is square: height always equals width.
        this.height = this.width = this.computeWidth() - this.offset;
        final int gap = AppUtils.dpToPx(this.controller.activity, 8);
        this.spacing = gap;
        final int boardWidth = this.width;
        // eight cells separated by nine gaps
        final int cell = this.cellSize = (boardWidth - gap * 9) / 8;
        final CanvasRenderer renderer = this.renderer;
        if (renderer != null) {
            final MenuPresenter state = renderer.queue;
            state.gridSize = boardWidth;
            state.itemSize = cell;
            state.spacing = gap;
        }
        final View view = this.surfaceView;
        if (view != null) {
            view.getLayoutParams().width = this.width;
            this.surfaceView.getLayoutParams().height = this.height;
            final View current = this.surfaceView;
            // The params object was edited in place, so it is set again to make the view apply the
            // new size.
            current.setLayoutParams(current.getLayoutParams());
        }
    }

    /**
     * Takes the renderer's monitor, then renderer.lock, and draws queued items onto a locked
     * hardware canvas. It then empties the queue and fills the canvas with the selection
     * background colour. The finally block posts whatever canvas was locked, even if drawing
     * throws. The method does nothing when the surface is absent or invalid.
     */
    public final void drawFrame() {
        final CanvasRenderer renderer = this.renderer;
        if (renderer != null) {
            synchronized (renderer) {
                synchronized (renderer.lock) {
                    final Surface rendererSurface = renderer.surface;
                    if (rendererSurface != null && rendererSurface.isValid()) {
                        try {
                            renderer.canvasTarget.target = renderer.surface.lockHardwareCanvas();
                            renderer.drawQueued();
                            final MenuPresenter state = renderer.queue;
                            renderer.clearPending();
                            state.items.clear();
                            final Canvas canvas = (Canvas) renderer.canvasTarget.target;
                            if (canvas != null) {
                                canvas.drawColor(controller.gameState.selection.backgroundColor);
                            }
                        } finally {
                            final Canvas canvas = (Canvas) renderer.canvasTarget.target;
                            if (canvas != null) {
                                renderer.surface.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void removeItem(final int n) {
        final CanvasRenderer renderer = this.renderer;
        if (renderer != null) {
            final MenuPresenter state = renderer.queue;
            // Out-of-range indexes are ignored; an in-range item stays queued but loses its image.
            if (n < state.items.size()) {
                ((CellState) state.items.get(n)).image = null;
            }
        }
    }

    /**
     * Nulling renderer makes later calls skip renderer work until attachSurface creates a new one.
     * A GameActionRunnable of kind 14 is posted to the UI thread, and failures are reported rather
     * than thrown.
     */
    public final void release() {
        final BroadcastController controller = this.controller;
        try {
            final CanvasRenderer renderer = this.renderer;
            if (renderer != null) {
                renderer.releaseSurface(true);
                this.renderer = null;
                final StoryElementCodec sounds = controller.audioHelper;
                controller.activity.runOnUiThread(new GameActionRunnable(sounds, 14));
                controller.overlay.stopTimer();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Under this.lock, clears the presenter's animated and closing flags under renderer.lock and
     * drops pending work. It then lays out again with no offset, releases the held surface if it
     * is still valid, and re-adds the view.
     */
    public final void stop() {
        synchronized (this.lock) {
            this.offset = 0;
            final BroadcastController controller = this.controller;
            controller.overlay.onBoardReset(controller.isSecondary);
            final CanvasRenderer renderer = this.renderer;
            if (renderer != null) {
                synchronized (renderer.lock) {
                    final MenuPresenter state = renderer.queue;
                    state.animated = false;
                    state.closing = false;
                }
                this.renderer.clearPending();
            }
            // Must follow offset = 0 so the width is recomputed without the offset.
            this.updateLayout();
            this.controller.renderer.updateTimeDisplay();
            final CanvasRenderer current = this.renderer;
            if (current != null) {
                synchronized (current.lock) {
                    final Surface heldSurface = this.surface;
                    if (heldSurface != null && heldSurface.isValid()) {
                        this.surface.release();
                    }
                }
            }
            this.refreshSurfaceView();
        }
    }

    /**
     * With no renderer, it creates one, adopts the view, lays out and posts SurfaceRunnable kind
     * 0. With a renderer that is not running, it does the same except for creation. With a running
     * renderer, it swaps in the new surface, clears pending work when offset is 0, and relays out
     * the queue with rebuild true for a primary controller. It then requests a redraw and keeps
     * the old surfaceView.
     */
    public final void attachSurface(final CandySurfaceView view) {
        synchronized (this.lock) {
            final Surface newSurface = this.surface = view.getHolder().getSurface();
            final CanvasRenderer renderer = this.renderer;
            if (renderer == null) {
                this.renderer = new CanvasRenderer(this.controller);
            } else if (renderer.running) {
                synchronized (renderer.lock) {
                    renderer.surface = newSurface;
                }
                final boolean rebuildFlag = !this.controller.isSecondary;
                final boolean noOffset = this.offset == 0;
                if (this.renderer != null) {
                    if (noOffset) {
                        this.renderer.clearPending();
                    }
                    final CanvasRenderer current = this.renderer;
                    synchronized (current.lock) {
                        current.queue.layoutItems(rebuildFlag);
                    }
                    this.renderer.requestRedraw(null);
                }
                return;
            }
            this.surfaceView = view;
            this.updateLayout();
            this.surfaceView.post(new SurfaceRunnable(this, 0));
        }
    }

    /**
     * Removing and re-adding the view appends it as its parent's last child; this needs an
     * attached view and a live renderer.
     */
    public final synchronized void refreshSurfaceView() {
        if (this.surfaceView != null && this.surfaceView.getParent() != null && this.renderer != null) {
            final ViewGroup viewGroup = (ViewGroup) this.surfaceView.getParent();
            viewGroup.removeView((View) this.surfaceView);
            viewGroup.addView((View) this.surfaceView);
        }
    }

    public final void setCallback(final CandyCommitRunnable callback) {
        final CanvasRenderer renderer = this.renderer;
        if (renderer != null) {
            renderer.requestRedraw(callback);
        }
    }

    /**
     * Returns the result of layoutItems for the given flag under renderer.lock, or false when
     * there is no renderer.
     */
    public final boolean setPaused(final boolean b) {
        final CanvasRenderer renderer = this.renderer;
        if (renderer != null) {
            synchronized (renderer.lock) {
                return renderer.queue.layoutItems(b);
            }
        }
        return false;
    }
}

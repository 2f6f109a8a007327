/*
 * Holds the state of a menu opened by RadialMenu.open and acts on it. dismiss removes the item
 * buttons or starts the animator, then notifies the listener. getCenter gives the anchor's center
 * relative to the content view, and layoutItems lays the board's cells into an 8 by 8 grid. The
 * listener is cast to MenuListener in dismiss but to BroadcastController in layoutItems, and
 * layoutItems refills items with CellState entries that dismiss reads as RadialMenuItem.
 */
package radialmenu;

import app.candy2.BroadcastController;

import app.util.ActionHandler;
import app.util.CrashReporter;

import app.util2.IntArrays;

import app.util3.AppUtils;

import game.board.CandyCell;
import game.board.CandyKind;
import game.board.CellState;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class MenuPresenter {
    public Object anchor;
    public int itemSize, spacing, gridSize;
    public ArrayList items;
    public Object animator;
    public Object listener;
    public boolean closing, animated;
    /** As the candy board's render queue (CanvasRenderer): the cell states still to draw. */
    public ArrayList pendingMoves;

    /**
     * Without collect or an animator, every button is removed at once. Otherwise an idle animator
     * starts animating from the center, and a busy one makes the call return without resetting
     * closing or calling onStop.
     */
    public void dismiss(boolean collect) {
        ViewGroup parent;

        ActionHandler animator = (ActionHandler) this.animator;

        if (!collect || animator == null) {
            for (int i = 0; i < this.items.size(); i++) {
                parent = (ViewGroup) this.getContentView();
                parent.removeView(((RadialMenuItem) this.items.get(i)).button);
            }
        } else if (!animator.animating) {
            animator.animateOpen(this.getCenter());
        } else {
            return;
        }

        this.closing = false;

        MenuListener listener = (MenuListener) this.listener;
        if (listener != null) {
            listener.onStop();
        }
    }

    public Point getCenter() {
        ViewGroup anchor = (ViewGroup) this.anchor;
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        final Rect visible = new Rect();
        this.getContentView().getWindowVisibleDisplayFrame(visible);
        final Point size = new Point();
        ((Activity) anchor.getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        // Shifts the screen position into content-view coordinates. With a 1080-wide screen and
        // content, x is unchanged; with a visible frame top of 63, height 2000 and content height
        // 2000, y drops by 63.
        location[0] -= size.x - this.getContentView().getMeasuredWidth();
        location[1] -= (visible.height() + visible.top) - this.getContentView().getMeasuredHeight();

        int[] result = location;
        Point point = new Point(result[0], result[1]);

        point.x += anchor.getMeasuredWidth() / 2;
        point.y += anchor.getMeasuredHeight() / 2;

        return point;
    }

    public View getContentView() {
        return ((Activity) ((ViewGroup) this.anchor).getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public boolean layoutItems(boolean first) {
        BroadcastController bridge = (BroadcastController) this.listener;
        try {
            ArrayList cells = bridge.gameState.cells;

            // An empty or missing board, or a failure while reading it (which is reported), yields
            // false and leaves items untouched.
            if (cells == null || cells.isEmpty()) {
                return false;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return false;
        }

        final int matrixBoundsX = 8;
        final int matrixBoundsY = 8;
        // Width of one grid column: gridSize 800 gives 100.
        final int width = this.gridSize / matrixBoundsX;
        final ArrayList<CellState> cellStates = this.items;

        try {
            cellStates.clear();

            for (int posY = 0; posY < matrixBoundsY; posY++) {
                for (int posX = 0; posX < matrixBoundsX; posX++) {
                    int index = (posY * matrixBoundsX) + posX;
                    // Slots past the end of the cell list are skipped, so fewer than 64 cells give
                    // fewer states.
                    if (index >= bridge.gameState.cells.size()) {
                        continue;
                    }

                    CandyCell cell = bridge.gameState.cells.get(index);
                    int left, top, right, bottom;

                    // Existing bounds are kept unless first is true, so only the first layout or a
                    // cell without bounds computes them.
                    if (cell.bounds == null || first) {
                        // Reset bounds
                        if (!cell.obstacle.isSpecial() || cell.obstacle.equals(CandyKind.NONE)) {
                            // The pitch is itemSize plus spacing, with a leading gap: itemSize 90,
                            // spacing 10 and posX 2 give left 210 and right 300.
                            int step = this.itemSize + this.spacing;
                            left = step * posX + this.spacing;
                            top = this.spacing + step * posY;
                            right = left + this.itemSize;
                            bottom = this.itemSize + top;
                        } else {
                            left = posX * width;
                            // Special obstacles fill their whole column cell, with the top row
                            // pushed down by spacing.
                            top = posY * width + (posY == 0 ? this.spacing : 0);
                            right = left + width;
                            bottom = top + width;
                        }

                        // Create bounds
                        cell.bounds = new RectF(left, top, right, bottom);

                    }

                    long dirty = 0L;

                    // Record the cell's state
                    CellState state = new CellState();
					// The image is set only when IntArrays.matches(1, status) holds; otherwise the
					// state keeps its default.
					if(IntArrays.matches(1, cell.status)) {
						state.image = cell.image;
					}
                    state.duration = dirty;
                    state.slot = index;
                    state.cell = cell;

                    state.bounds = AppUtils.copyRect(cell.bounds);

                    cellStates.add(state);
                }
            }

            return true;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return false;
        }
    }
}

/*
 * Runs one board side effect chosen by kind. Kinds 0, 1, 2, 4 and 5 each play one sound through
 * the controller's audio helper, and any other kind except 3 plays the stride sound. Kind 3 runs a
 * long-lived loop that pulses the board while it is left untouched. The loop polls the renderer
 * and game state, snapshots candy bounds under board.lock and queues ten frames per candy through
 * board.animate. It then relies on ResetFlagListener clearing board.animating before it queues
 * another pulse.
 */
package app.game;

import android.graphics.RectF;

import app.util.CrashReporter;
import app.util3.AppUtils.MathUtils;
import game.board.CandyCell;
import game.board.CellState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class BoardAnimationRunnable
        implements Runnable {
    /**
     * Selects the action in run; the value 3 makes run block for as long as the renderer keeps
     * running.
     */
    public final int kind;
    public final CandyGameState board;

    public BoardAnimationRunnable(CandyGameState board, int kind) {
        this.kind = kind;
        this.board = board;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                board.controller.audioHelper
                        .playSound("stride_action");
                break;
            case 0:
                board.controller
                        .audioHelper
                        .playSound("stride_action");
                break;
            case 1:
                board.controller
                        .audioHelper
                        .playSound("multicolor_end_action");
                break;
            case 2:
                board.controller
                        .audioHelper
                        .playSound("wrapped_action");
                break;
            case 3:
                // After 4 s without a move every candy pulses: it shrinks for five steps, then grows back.
                try {
                    // Working copy of each cell's bounds, edited step by step and keyed by its
                    // MatchedCell, so the same rect carries through all ten steps.
                    HashMap<MatchedCell, RectF> mRemainItems = new HashMap<MatchedCell, RectF>();
                    ArrayList<CellState> list =
                            new ArrayList<CellState>();
                    // These are two distinct listener instances: one is stored on the board, and
                    // the other is attached as the effect of the last frame of each pulse.
                    board.resetListener = new ResetFlagListener(this);
                    ResetFlagListener resetListener
                            = new ResetFlagListener(this);
                    long startTime = System.currentTimeMillis();
                    int strideCount = 0;
                    while (true) {
                        CanvasRenderer renderer = board.controller.presenter.renderer;
                        boolean running;
                        if (renderer != null) {
                            running = renderer.running;
                        } else {
                            running = false;
                        }
                        // This is the only normal exit: once the renderer stops or the game state
                        // is gone, the board is notified and the thread ends.
                        if (!running || board.controller.gameState == null) {
                            board.onAnimationStopped();
                            return;
                        }
                        // idle is false only when more than 4000 ms have passed since
                        // lastActionTime and cells is non-null; a pulse then starts unless one is
                        // still animating.
                        boolean idle = !(System.currentTimeMillis() - board.lastActionTime > 4000L
                                && board.cells != null);
                        if (!idle && !board.animating) {
                            synchronized (board.lock) {
                                // Bounds are copied so the pulse edits private rects and never the
                                // candies' own bounds.
                                mRemainItems.clear();
                                Iterator iterator = board.cells.iterator();
                                while (iterator.hasNext()) {
                                    MatchedCell next = (MatchedCell) iterator.next();
                                    if (next != null) {
                                        CandyCell candy = next.cell;
                                        if (candy != null) {
                                            mRemainItems.put(next, MathUtils.copyRect(candy.bounds));
                                        }
                                    }
                                }
                                for (int i = 0; i < 10; i++) {
                                    Iterator iterator2 = board.cells.iterator();
                                    while (iterator2.hasNext()) {
                                        MatchedCell next2 = (MatchedCell) iterator2.next();
                                        if (next2 == null || next2.cell == null) {
                                            continue;
                                        }
                                        CandyCell candy = next2.cell;
                                        RectF rect = mRemainItems.get(next2);
                                        RectF bounds = candy.bounds;
                                        // The step is one thirtieth of cell width plus spacing,
                                        // rounded to two decimals. For example, width 100 and
                                        // spacing 20 give n = 4.0, so steps 0-4 pull each edge in
                                        // by 4 (20 in total) and steps 5-9 push it back out,
                                        // ending on the snapshot.
                                        float n = MathUtils.roundToDecimals(
                                                (bounds.right - bounds.left + board.controller.presenter.spacing) / 30, 2);
                                        if (i < 5) {
                                            rect.left += n;
                                            rect.right -= n;
                                            rect.top += n;
                                            rect.bottom -= n;
                                        } else {
                                            rect.left -= n;
                                            rect.right += n;
                                            rect.top -= n;
                                            rect.bottom += n;
                                        }
                                        int layer = next2.index;
                                        long duration = DrawContext.delayFor(i, startTime);
                                        // Each frame gets its own copy because rect keeps changing
                                        // in later steps; every frame lasts 8 ms and takes its
                                        // start from DrawContext.delayFor for step i.
                                        RectF copyRect = MathUtils.copyRect(rect);
                                        CellState c = new CellState();
                                        c.image = candy.image;
                                        c.slot = layer;
                                        c.bounds = copyRect;
                                        c.startTime = duration;
                                        c.duration = 8L;
                                        list.add(c);
                                    }
                                }
                                // Set before animate so the loop queues no new pulse until the
                                // listener on the last queued frame clears it.
                                board.animating = true;
                                list.get(list.size() - 1).effect = resetListener;
                                board.animate(list, null);
                                list.clear();
                                strideCount++;
                            }
                            // After every third pulse the thread rests 3 s; otherwise it loops
                            // straight back without the polling sleep.
                            if (strideCount % 3 == 0) {
                                try {
                                    Thread.sleep(3000L);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            continue;
                        }
                        // Polling delay is 400 ms while idle holds, and 80 ms (ten 8 ms steps)
                        // while waiting for a running pulse to finish.
                        final long n2 = idle ? 400L : 10 * 8L;
                        try {
                            Thread.sleep(n2);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any failure is reported and ends the loop; every path out of case 3 returns,
                    // so control never falls into case 4.
                    CrashReporter
                            .instance.reportSafely(e, false);
                    return;
                }
            case 4:
                board.controller
                        .audioHelper
                        .playSound("key_open_door");
                break;
            case 5:
                board.controller
                        .audioHelper
                        .playSound("blocker_action");
                break;
        }
    }
}

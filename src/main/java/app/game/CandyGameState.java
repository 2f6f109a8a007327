package app.game;

import android.graphics.RectF;
import android.graphics.Typeface;

import app.broadcast.GameHelper;
import app.call2.SwipeMove;
import app.candy2.BroadcastController;
import app.candy2.CandyGameController;
import app.candy2.EventRelay;
import app.candy2.UiRunnable;
import app.ui.BroadcastGameController;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import game.board.CandyCell;
import game.board.CandyKind;
import game.board.CandyType;
import game.board.CellState;
import game.board.LevelProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * The candy board of one session (the rules of the match-3 game): a swipe swaps two candies when
 * the swap makes a line of three or more of one colour (SwipeMove finds the lines); the lines are
 * crushed, a line of four leaves a wrapped candy and one of five a colour bomb where it ended, a
 * crossing leaves a striped one; crushed specials take their row, column, square or colour with
 * them; a crushed candy next to a blocker takes a hit off it (its count), and a blocker with no
 * hits left goes, the key one opening the door (GOAL), which wins the level. The candies above
 * fall down, new ones come in from the top and new lines crush again (a combo), until none is left.
 * Each swipe that crushes spends a move; with no moves left the level is lost.
 */
public final class CandyGameState {
    public static final Typeface TITLE_FONT = Typeface.DEFAULT_BOLD;
    public static final Typeface SCORE_FONT = Typeface.DEFAULT_BOLD;
    public static final Typeface COMBO_FONT = Typeface.DEFAULT_BOLD;
    public static final Typeface BONUS_FONT = Typeface.DEFAULT_BOLD;
    public static final Typeface HINT_FONT = Typeface.DEFAULT;
    public static final Typeface TIMER_FONT = Typeface.MONOSPACE;
    public static final Typeface MESSAGE_FONT = Typeface.DEFAULT_BOLD;
    /** Cells on a side of the board. */
    public static int boardSize = 8;
    /** Points a crushed candy scores. */
    public static final int CANDY_POINTS = 10;

    public BroadcastController controller;
    public Object lock;
    public Object renderLock;
    public ArrayList pendingList;
    public HashMap cache;
    public HashMap fontCache;
    public HashMap colorCache;
    public HashMap bitmapCache;
    public Random random;
    /** Candies placed by the current move and still falling in, by board index. */
    public HashMap<Integer, CandyCell> placedCells = new HashMap<>();
    public HashMap<Integer, CandyCell> queuedCells = new HashMap<>();
    /** A swipe is being played out; others are refused until it ends. */
    public boolean busy;
    public boolean locked;
    public boolean animating;
    /** Swap animations that have ended (the listener goes on at 2). */
    public int readyCount;
    /** Crushes in a row within one move. */
    public int comboCount;
    public ArrayList moves = new ArrayList();
    /** The candies the idle pulse moves (BoardAnimationRunnable). */
    public ArrayList<MatchedCell> cells = new ArrayList<>();
    public long lastActionTime;
    public ResetFlagListener resetListener;

    /** A new game: the board is built from the game's kinds and drawn. */
    public final void resetState() {
        synchronized (lock) {
            busy = false;
            locked = false;
            readyCount = 0;
            comboCount = 0;
            moves.clear();
            placedCells.clear();
            queuedCells.clear();
            lastActionTime = System.currentTimeMillis();
        }
        controller.backgroundHolder.refreshCandies();
        redraw();
    }

    /** Lays the board's cells out again and has the renderer draw them. */
    public final void redraw() {
        CanvasRenderer renderer = controller.presenter.renderer;
        cells.clear();
        for (int i = 0; i < controller.gameState.cells.size(); i++) {
            MatchedCell cell = new MatchedCell();
            cell.cell = controller.gameState.cells.get(i);
            cell.index = i;
            cell.row = i / boardSize;
            cell.col = i % boardSize;
            cells.add(cell);
        }
        if (renderer != null) {
            synchronized (renderer.lock) {
                renderer.queue.layoutItems(true);
            }
            renderer.requestRedraw(null);
        }
    }

    /**
     * Plays a swipe: both candies slide to each other's place; BroadcastGameController then makes
     * the swap and crushes the lines, or slides them back when there are none. With none the swap
     * is made here first, so that the one it makes when the slide ends puts the two cells back.
     */
    public final void handleMove(SwipeMove move, ArrayList groups, GameHelper helper) {
        busy = true;
        lastActionTime = System.currentTimeMillis();
        CandyCell from = (CandyCell) move.state;
        CandyCell to = (CandyCell) move.tile;
        RectF fromRect = new RectF(from.bounds);
        RectF toRect = new RectF(to.bounds);
        BroadcastGameController listener = new BroadcastGameController();
        listener.container = helper;
        listener.rootView = move;
        listener.helper = this;
        listener.game = groups;
        listener.timer = fromRect;
        listener.timeView = toRect;
        readyCount = 0;
        moves.clear();
        long timestamp = DateUtils.generateUniqueId();
        addSwapAnimation(moves, timestamp, from, fromRect, toRect, move.firstIndex, true, listener, helper);
        addSwapAnimation(moves, timestamp, to, toRect, fromRect, move.secondIndex, true, listener, helper);
        if (groups.isEmpty()) controller.colorPalette.swapTiles(move);
        animateMoves(moves, null);
    }

    /**
     * Queues the frames of a candy sliding from one rect to another, or back when not forward; the
     * listener gets the last.
     */
    public final void addSwapAnimation(ArrayList list, long timestamp, CandyCell cell, RectF from, RectF to,
                                       int slot, boolean forward, ResetListener listener, GameHelper helper) {
        int steps = 6;
        for (int i = 1; i <= steps; i++) {
            float f = forward ? (float) i / steps : 1 - (float) i / steps;
            CellState state = new CellState();
            state.cell = cell;
            state.image = cell.image;
            state.slot = slot;
            state.startTime = DrawContext.delayFor(i, timestamp);
            state.bounds = new RectF(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                    from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
            if (i == steps) state.effect = listener;
            list.add(state);
        }
    }

    /**
     * Hands the frames to the renderer. With no running renderer (no board on screen) nothing is
     * drawn and the frames' listeners are told at once, so the game goes on.
     */
    public final void animateMoves(ArrayList list, PendingTask done) {
        animate(new ArrayList(list), done);
        list.clear();
    }

    public final void animate(ArrayList list, PendingTask done) {
        CanvasRenderer renderer = controller.presenter.renderer;
        if (renderer != null && renderer.running && renderer.surface != null && renderer.surface.isValid()) {
            synchronized (renderer.lock) {
                renderer.queue.pendingMoves.addAll(list);
            }
            renderer.requestRedraw(done);
            return;
        }
        for (Object o : list) {
            CellState state = (CellState) o;
            if (state.effect != null) state.effect.onReset();
        }
        if (done != null) done.execute();
    }

    /**
     * The player's side of a crushing swipe: its move (type 1, at the swiped cell) goes to the
     * others, who show it on the player's board.
     */
    public static void handleSwipe(CandyGameState board, SwipeMove move) {
        LevelProgress progress = board.controller.overlay.gameState;
        if (progress == null) return;
        progress.type = 1;
        progress.index = move.firstIndex;
        board.controller.candyTheme.sendAction(progress, false, 1);
    }

    /**
     * Crushes the lines found, then lets the board fall and fill and crushes again until no line
     * is left; then scores the move, sends the player's board and checks for the end of the level.
     */
    public final void processGroups(ArrayList groups, GameHelper helper) {
        try {
            synchronized (lock) {
                comboCount = 0;
                ArrayList current = groups;
                while (current != null && !current.isEmpty()) {
                    comboCount++;
                    crush(current);
                    fall();
                    current = controller.colorPalette.findAllMatches();
                }
                CandyGameController overlay = controller.overlay;
                LevelProgress progress = overlay.gameState;
                if (progress != null) {
                    progress.score++;
                    progress.goals = new ArrayList(controller.gameState.cells);
                    if (hasKind(CandyKind.GOAL)) progress.completed = true;
                }
            }
            redraw();
            LevelProgress progress = controller.overlay.gameState;
            if (progress != null && controller.isSecondary) {
                controller.candyTheme.sendAction(progress, true, 0);
                if (progress.completed) {
                    controller.overlay.handleGameEvent(1);
                } else if (progress.movesLeft <= 1) {
                    controller.overlay.handleGameEvent(3);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        } finally {
            release(helper);
        }
    }

    /** Crushes the cells of the groups (and what their specials take along) and hits blockers. */
    public final void crush(ArrayList groups) {
        ArrayList<CandyCell> board = controller.gameState.cells;
        HashSet<Integer> crushed = new HashSet<>();
        HashMap<Integer, CandyKind> made = new HashMap<>();
        for (Object g : groups) {
            List<MatchedCell> group = (List<MatchedCell>) g;
            if (group.isEmpty()) continue;
            AppUtils.post(new UiRunnable(this, group, 2));
            for (MatchedCell c : group) {
                if (c.index < 0) continue;
                crushed.add(c.index);
                if (c.special != null && !c.cell.obstacle.isSpecial()) made.put(c.index, kindOf(c.special, c.color));
            }
            // A colour bomb in the group takes every candy of the group's colour.
            MatchedCell first = group.get(0);
            for (MatchedCell c : group) {
                if (c.cell.obstacle.type == CandyType.COLOR_BOMB) {
                    for (int i = 0; i < board.size(); i++) {
                        if (board.get(i).obstacle.color == first.color) crushed.add(i);
                    }
                }
            }
        }
        // Specials that are crushed take their row, column or square along.
        ArrayList<Integer> todo = new ArrayList<>(crushed);
        for (int n = 0; n < todo.size(); n++) {
            int i = todo.get(n);
            CandyKind kind = board.get(i).obstacle;
            int row = i / boardSize, col = i % boardSize;
            for (int j = 0; j < board.size(); j++) {
                int r = j / boardSize, c = j % boardSize;
                boolean hit = kind.type == CandyType.STRIPED_HORIZONTAL && r == row
                        || kind.type == CandyType.STRIPED_VERTICAL && c == col
                        || kind.type == CandyType.WRAPPED && Math.abs(r - row) <= 1 && Math.abs(c - col) <= 1;
                if (hit && !board.get(j).obstacle.isSpecial() && crushed.add(j)) todo.add(j);
            }
        }
        // Blockers beside a crushed cell take a hit each.
        HashSet<Integer> hitBlockers = new HashSet<>();
        for (int i : crushed) {
            int row = i / boardSize, col = i % boardSize;
            int[][] around = {{row - 1, col}, {row + 1, col}, {row, col - 1}, {row, col + 1}};
            for (int[] p : around) {
                if (p[0] < 0 || p[0] >= boardSize || p[1] < 0 || p[1] >= boardSize) continue;
                int j = p[0] * boardSize + p[1];
                if (j < board.size() && board.get(j).obstacle.isBlocking()) hitBlockers.add(j);
            }
        }
        for (int j : hitBlockers) {
            CandyCell blocker = board.get(j);
            blocker.width--;
            if (blocker.width <= 0) {
                CandyKind left = blocker.obstacle == CandyKind.BLOCKER_KEY ? CandyKind.GOAL : CandyKind.NONE;
                if (left == CandyKind.GOAL) controller.audioHelper.playSound("key_open_door");
                board.set(j, controller.backgroundHolder.buildCandy(left, true));
            }
        }
        if (!hitBlockers.isEmpty()) controller.audioHelper.playSound("blocker_action");
        LevelProgress progress = controller.overlay.gameState;
        for (int i : crushed) {
            if (board.get(i).obstacle.isSpecial()) continue;
            CandyKind kind = made.get(i);
            board.set(i, controller.backgroundHolder.buildCandy(kind != null ? kind : CandyKind.NONE, true));
            if (progress != null) progress.stars += CANDY_POINTS;
        }
        if (comboCount > 1) {
            ComboType combo = ComboType.values()[(comboCount - 2) % ComboType.values().length];
            AppUtils.post(new UiRunnable(this, combo, 3));
        }
    }

    /** Candies fall into the empty cells below them (blockers stay); new ones fill the top. */
    public final void fall() {
        ArrayList<CandyCell> board = controller.gameState.cells;
        for (int col = 0; col < boardSize; col++) {
            for (int row = boardSize - 1; row >= 0; row--) {
                int i = row * boardSize + col;
                if (i >= board.size() || !board.get(i).obstacle.isEmpty()) continue;
                // The nearest candy above that no blocker holds back falls here.
                for (int above = row - 1; above >= 0; above--) {
                    CandyCell cell = board.get(above * boardSize + col);
                    if (cell.obstacle.isSpecial() && !cell.obstacle.isEmpty()) break;
                    if (!cell.obstacle.isEmpty()) {
                        board.set(i, cell);
                        board.set(above * boardSize + col, controller.backgroundHolder.buildCandy(CandyKind.NONE, true));
                        break;
                    }
                }
            }
            for (int row = 0; row < boardSize; row++) {
                int i = row * boardSize + col;
                if (i < board.size() && board.get(i).obstacle.isEmpty()) {
                    CandyCell fresh = controller.backgroundHolder.buildCandy(null, true);
                    placedCells.put(i, fresh);
                    board.set(i, fresh);
                } else if (i < board.size() && board.get(i).obstacle.isBlocking()) {
                    break;
                }
            }
        }
        placedCells.clear();
    }

    public final boolean hasKind(CandyKind kind) {
        for (CandyCell cell : controller.gameState.cells) {
            if (cell.obstacle == kind) return true;
        }
        return false;
    }

    /** The special candy of a colour. */
    public static CandyKind kindOf(CandyType type, int color) {
        for (CandyKind kind : CandyKind.values()) {
            if (kind.type == type && (type == CandyType.COLOR_BOMB || kind.color == color)) return kind;
        }
        return null;
    }

    /** The move is over: the board takes swipes again and the helper is told. */
    public final void release(GameHelper helper) {
        synchronized (lock) {
            busy = false;
        }
        if (helper != null) helper.onReset();
    }

    /** A queued step of a move: the swap is kept and its lines crushed. */
    public final void commitMove(SwipeMove move, ArrayList groups, GameHelper helper) {
        controller.colorPalette.swapTiles(move);
        processGroups(groups, helper);
    }

    public final void cancelMove(GameHelper helper) {
        release(helper);
    }

    /** The idle pulse ended (the board is gone): nothing is animating any more. */
    public final void onAnimationStopped() {
        synchronized (lock) {
            animating = false;
        }
    }

}

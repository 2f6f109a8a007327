package app.broadcast.game;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUiAutomation;

import java.time.Duration;

import app.base2.SessionState;
import app.broadcast.LivePeer;
import app.broadcast.LiveTestBase;
import app.candy2.BroadcastController;
import server.MoneyServer;

/**
 * What the game tests share: Ada uses the app from its start and goes live, Bob is a viewer's
 * phone (LivePeer) joined to her broadcast; the stand-in server relays the game commands.
 */
public abstract class GameTestBase extends LiveTestBase {

    static final String ADA = "ada@example.com";
    static final String BOB = "bob@example.com";

    long adaId;

    /**
     * Ada, who got diamonds from gifts, goes live; Bob joins her broadcast. Returns her broadcast
     * screen once it holds her diamond balance.
     */
    LiveVideoBroadcastActivity goLiveWithViewer(int diamonds) throws Exception {
        MoneyServer.receiveDiamonds(ADA, diamonds);
        LiveVideoBroadcastActivity live = this.live.liveWithBob(AppDriver.logIn(ADA, "secret1"));
        adaId = SessionState.DEFAULT.account.getUserId();
        waitFor("the host's balance", () -> live.broadcastController.broadcast != null
                && Integer.valueOf(diamonds).equals(live.broadcastController.broadcast.getDiamonds()));
        return live;
    }

    /**
     * Bob goes live and Ada, from the app's start, watches him; his app starts a block round
     * (447 "new" as its reportGameStart writes it) and Ada opens her board from the round's play link.
     */
    LiveVideoBroadcastActivity watchBlockRound(String blocks, int blockCount, int minScore) throws Exception {
        LiveVideoBroadcastActivity live = this.live.watchBob();
        bob.command(bob.id, 447, "<gm_action>new</gm_action><gm_type>BB</gm_type><gm_id>7</gm_id><gm_time>120</gm_time><gm_inittime>120</gm_inittime>"
                + "<gm_diamond>100</gm_diamond><gm_isover>false</gm_isover><gm_isfailed>false</gm_isfailed><gm_blockcount>" + blockCount
                + "</gm_blockcount><gm_minscore>" + minScore + "</gm_minscore><gm_blocktypes>" + blocks + "</gm_blocktypes><gm_blockdindexes>"
                + blocks.replaceAll("[A-Z]", "1") + "</gm_blockdindexes>");
        waitFor("the round on the screen", () -> games(live).isJBlockGame() && games(live).dialogHolder.getBoardHolder().rootView != null);
        games(live).currentGame.gameView.findViewById(R.id.broadcast_game_playlink_wrapper).performClick();
        JBlockView board = games(live).dialogHolder.getWordHolder();
        waitFor("her board", () -> board.board.layoutOrigin != null && board.rootView.findViewById(R.id.broadcast_jblock_placement3).getVisibility() == View.VISIBLE);
        return live;
    }

    /**
     * A finger drags the block of a slot onto the board so that its top left cell lands on the
     * cell (row, col): the block is drawn centred over the finger, one cell above it.
     */
    static void drag(JBlockView board, int slot, int row, int col) {
        waitFor("the block in its slot", () -> board.rootView.findViewById(slot).getVisibility() == View.VISIBLE
                && !board.rootView.findViewById(slot).isLayoutRequested());
        BlockDragController drag = board.board;
        View layer = board.rootView.findViewById(R.id.broadcast_jblock_drop_view);
        View block = board.rootView.findViewById(slot);
        PieceTag shape = (PieceTag) block.getTag();
        int size = drag.getCellSize();
        View wrapper = (View) block.getParent();
        int[] at = new int[2];
        wrapper.getLocationOnScreen(at);
        float fromX = at[0] - drag.layoutOrigin.x + wrapper.getWidth() / 2f, fromY = at[1] - drag.layoutOrigin.y + wrapper.getHeight() / 2f;
        float x = drag.boardOrigin.x - drag.layoutOrigin.x + col * size + shape.shape[0].length * size / 2f;
        float y = drag.boardOrigin.y - drag.layoutOrigin.y + row * size + shape.shape.length * size + size;
        long now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger on the candy of a player's board at index moves one cell (dx, dy) toward its
     * neighbour: the touches go to the window under the candy's point on the screen.
     */
    static void swipe(BroadcastController player, int index, int dx, int dy) {
        View board = player.overlay.gameView.findViewById(R.id.candySurfaceView);
        int[] at = new int[2];
        board.getLocationOnScreen(at);
        RectF cell = player.gameState.cells.get(index).bounds;
        float x = at[0] + cell.centerX(), y = at[1] + cell.centerY(), step = cell.width();
        long now = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + dx * step, y + dy * step, 0));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + dx * step, y + dy * step, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row of the board, a digit a cell: 0 empty, 2 filled. */
    static String row(JBlockView board, int row) {
        FlexboxLayout cells = board.rootView.findViewById(R.id.broadcast_jblock_mainbox);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 9; i++) text.append(((Tile) cells.getChildAt(row * 9 + i).getTag()).color);
        return text.toString();
    }

    static GameBroadcastController games(LiveVideoBroadcastActivity live) {
        return live.broadcastController.getPrivateRequestHelper();
    }

    /** Opens the broadcast menu and picks "games"; the game selector shows. */
    static void openGameSelector(LiveVideoBroadcastActivity live) {
        live.findViewById(R.id.broadcast_menu_icon).performClick();
        live.broadcastController.popupMenu.getMenu().performIdentifierAction(R.id.action_broadcast_startwordgame, 0);
        waitFor("the game selector", () -> find(R.id.games_wordgame_wrapper) != null);
    }

    /** A view of the dialog on top, or null. */
    static View find(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView().findViewById(id);
    }

    static void click(int id) {
        waitFor("view " + id, () -> find(id) != null);
        find(id).performClick();
    }

    static void type(int id, String text) {
        waitFor("view " + id, () -> find(id) != null);
        ((TextView) find(id)).setText(text);
    }

    /** Ada starts a word game (or, with puzzle, an emoji puzzle) with the selector and its definition dialog. */
    static void startWordGame(LiveVideoBroadcastActivity live, boolean puzzle, String question, String answer, int diamonds) {
        openGameSelector(live);
        click(puzzle ? R.id.games_puzzle_wrapper : R.id.games_wordgame_wrapper);
        if (!puzzle) type(R.id.broadcast_wordgame_definition_question, question);
        type(R.id.broadcast_wordgame_definition_answer, answer);
        type(R.id.broadcast_wordgame_definition_diamond, String.valueOf(diamonds));
        type(R.id.broadcast_wordgame_definition_time, "60");
        if (puzzle) type(R.id.broadcast_wordgame_definition_waittime, "0");
        click(R.id.broadcast_wordgame_definition_startgame);
        waitFor("the word game on the broadcast", () -> games(live).state.gameState != null && !games(live).state.isGameOver());
    }

    /** Bob's answer to the running word game or puzzle, as the app's answer form sends it. */
    void bobAnswers(LiveVideoBroadcastActivity live, String answer, int tryCount, boolean puzzle) throws Exception {
        GameState round = games(live).state.gameState;
        bob.command(adaId, 446, "<wg_action>reply</wg_action><wg_notify>all</wg_notify><wg_id>" + round.id + "</wg_id><wg_manswer>" + answer
                + "</wg_manswer><wg_winner>false</wg_winner><wg_loser>false</wg_loser><wg_rtype>" + (puzzle ? "RC" : "null")
                + "</wg_rtype><wg_tryCount>" + tryCount + "</wg_tryCount><wg_wdiamond>0</wg_wdiamond>");
    }

    /** The winner of a round is listed once the prize animation over the winner's card has played (time runs on). */
    static boolean winnerShown(WordGameController game) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return !game.winners.isEmpty();
    }
}

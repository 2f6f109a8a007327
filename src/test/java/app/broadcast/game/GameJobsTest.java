package app.broadcast.game;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.candy2.BroadcastController;
import app.util.AppUtils;
import game.board.CandyCell;
import game.board.LevelProgress;
import radialmenu.SubActionButton;
import server.MoneyServer;

/**
 * The games, each from the app's start: Ada goes live, picks a game in the broadcast
 * menu and plays it with Bob, a viewer joined over the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends GameTestBase {

    /** The broadcast menu's game selector starts a word game, and the viewer is told (446 "new"). */
    @Test
    public void theGameSelectorStartsAGameTheViewersSee() throws Exception {
        LiveVideoBroadcastActivity live = goLiveWithViewer(500);
        startWordGame(live, false, "Capital of France?", "Paris", 50);

        String frame = bob.awaitCommand(446, "<wg_action>new</wg_action>");
        assertTrue(frame, frame.contains("<wg_question>Capital of France?</wg_question>"));
        assertTrue(frame, frame.contains("<wg_diamond>50</wg_diamond>"));
        assertEquals("WG", games(live).layoutModeratorList);
        assertEquals("Paris", games(live).state.gameState.input);
    }

    /**
     * A word game round. Bob buys a letter (its price goes from him to Ada), guesses wrong,
     * then right: he wins the round and the prize goes from Ada to him.
     */
    @Test
    public void aWordGameRoundWithALetterPurchaseGuessesAndTheWinner() throws Exception {
        MoneyServer.receiveDiamonds(BOB, 20);
        LiveVideoBroadcastActivity live = goLiveWithViewer(500);
        startWordGame(live, false, "Capital of France?", "Paris", 50);
        WordGameController game = games(live).state;

        bob.command(adaId, 446, "<wg_action>buy</wg_action><wg_notify>all</wg_notify><wg_id>" + game.gameState.id
                + "</wg_id><wg_index>1</wg_index><wg_price>10</wg_price>");
        waitFor("the bought letter", () -> game.gameState.purchases != null && game.gameState.purchases.size() == 1);
        assertEquals(1, ((ScoreEntry) game.gameState.purchases.get(0)).row);
        assertEquals(Integer.valueOf(510), live.broadcastController.broadcast.getDiamonds());
        waitFor("the letter's price paid", () -> MoneyServer.diamonds(BOB) == 10);

        bobAnswers(live, "Rome", 1, false);
        waitFor("the wrong answer", () -> game.gameState.answerHistory != null && game.gameState.answerHistory.size() == 1);
        assertFalse(game.isGameOver());

        bobAnswers(live, "paris", 2, false);
        waitFor("the round won", () -> game.isGameOver() && winnerShown(game));
        assertEquals(bob.id, ((QuestionEntry) game.winners.get(0)).player.getSenderId().longValue());
        waitFor("the prize paid", () -> MoneyServer.diamonds(BOB) == 60);
        assertEquals(510 - 50, MoneyServer.diamonds(ADA));

        // The winner's reaction menu opens on a tap and closes on the next one, once it has opened.
        View bravo = live.findViewById(R.id.broadcast_wordgame_queue_bravo);
        ViewGroup content = live.findViewById(android.R.id.content);
        bravo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7, countMenuButtons(content));
        bravo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, countMenuButtons(content));
    }

    static int countMenuButtons(ViewGroup group) {
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof SubActionButton) count++;
            else if (group.getChildAt(i) instanceof ViewGroup) count += countMenuButtons((ViewGroup) group.getChildAt(i));
        }
        return count;
    }

    /** A guess in small letters: in "rapis" for "Paris" the p, which the answer holds elsewhere, shows yellow. */
    @Test
    public void aGuessInSmallLettersShowsItsMisplacedLettersYellow() throws Exception {
        LiveVideoBroadcastActivity live = goLiveWithViewer(500);
        startWordGame(live, false, "Capital of France?", "Paris", 50);

        bobAnswers(live, "rapis", 1, false);
        TextView[] guess = new TextView[1];
        waitFor("the guess on her screen", () -> (guess[0] = findText(live.getWindow().getDecorView(), "rapis")) != null);
        ForegroundColorSpan[] p = ((Spanned) guess[0].getText()).getSpans(2, 3, ForegroundColorSpan.class);
        assertEquals(live.getColor(R.color.material_yellow_accent_400), p[0].getForegroundColor());
    }

    /** The question archive: after a round on "France?" the earlier "Capital of France?" is still there. */
    @Test
    public void theArchiveKeepsAQuestionThatEndsLikeTheNewOne() throws Exception {
        LiveVideoBroadcastActivity live = goLiveWithViewer(500);
        startWordGame(live, false, "Capital of France?", "Paris", 50);
        WordGameController game = games(live).state;
        bobAnswers(live, "Paris", 1, false);
        waitFor("the round won", () -> game.isGameOver() && winnerShown(game));

        startWordGame(live, false, "France?", "Paris", 50);
        assertEquals(Arrays.asList("France?", "Capital of France?"), new ArrayList<>(WordGameController.loadQuestionArchive().keySet()));
    }

    /** The coloured text view under root that shows text. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText() instanceof Spanned && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** An emoji puzzle; pieces out of order don't finish it, in order they win it. */
    @Test
    public void aPuzzleIsWonByPuttingThePiecesInOrder() throws Exception {
        LiveVideoBroadcastActivity live = goLiveWithViewer(500);
        startWordGame(live, true, null, "\uD83C\uDF55", 50);
        WordGameController game = games(live).state;
        assertTrue(game.gameMode.loaded);
        bob.awaitCommand(446, "<wg_puzzletype>");

        StringBuilder inOrder = new StringBuilder("0");
        for (int i = 1; i < EmojiPuzzle.rows * EmojiPuzzle.columns; i++) inOrder.append(',').append(i);
        String swapped = "1,0" + inOrder.substring(3);

        bobAnswers(live, swapped, 1, true);
        waitFor("the unfinished try", () -> game.gameState.answerHistory != null && game.gameState.answerHistory.size() == 1);
        assertFalse(game.isGameOver());

        bobAnswers(live, inOrder.toString(), 2, true);
        waitFor("the puzzle solved", () -> game.isGameOver() && winnerShown(game));
        assertEquals(bob.id, ((QuestionEntry) game.winners.get(0)).player.getSenderId().longValue());
    }

    /**
     * Ada watches Bob's broadcast while his app starts a block round of three blocks. She
     * opens her board and drags the blocks on: two fill the top row, which clears and scores; the
     * third ends her blocks, the round is over for her and Bob is told her score.
     */
    @Test
    public void aViewerPlacesBlocksByDraggingClearsALineAndFinishesTheRound() throws Exception {
        LiveVideoBroadcastActivity live = watchBlockRound("G,F,C", 3, 10);
        JBlockView board = games(live).dialogHolder.getWordHolder();

        drag(board, R.id.broadcast_jblock_placement1, 0, 0);
        assertEquals("222220000", row(board, 0));
        drag(board, R.id.broadcast_jblock_placement2, 0, 5);
        waitFor("the line cleared", () -> games(live).dialogHolder.getPresenter().board.level > 0);
        assertEquals("000000000", row(board, 0));

        drag(board, R.id.broadcast_jblock_placement3, 4, 0);
        int score = games(live).dialogHolder.getPresenter().board.level;
        String frame = bob.awaitCommand(447, "<gm_paction>1</gm_paction>");
        assertTrue(frame, frame.contains("<gm_score>" + score + "</gm_score>"));
        assertEquals(View.VISIBLE, board.rootView.findViewById(R.id.broadcast_jblock_bottom_result).getVisibility());
    }

    /**
     * The host's side: Ada starts a block round of 9 blocks and 5 seconds from the game
     * selector; the viewers get its blocks. Bob finishes it above the minimum score, and when the
     * time is up the round's diamonds go from Ada to him.
     */
    @Test
    public void theHostsBlockRoundEndsAndPaysThePlayerWhoReachedTheMinimumScore() throws Exception {
        LiveVideoBroadcastActivity live = goLiveWithViewer(500);
        openGameSelector(live);
        click(R.id.games_jblock_wrapper);
        type(R.id.broadcast_jblock_numberofblocks, "9");
        type(R.id.broadcast_jblock_definition_time, "5");
        type(R.id.broadcast_jblock_definition_minscore, "10");
        type(R.id.broadcast_jblock_definition_diamond, "50");
        click(R.id.broadcast_jblock_definition_startgame);

        String round = bob.awaitCommand(447, "<gm_type>BB</gm_type>");
        assertEquals(9, AppUtils.extractTag(round, "<gm_blocktypes>").split(",").length);
        bob.command(adaId, 447, "<gm_action>player</gm_action><gm_type>BB</gm_type><gm_score>20</gm_score><gm_id>"
                + AppUtils.extractTag(round, "<gm_id>") + "</gm_id><gm_time>3</gm_time><gm_paction>1</gm_paction>");
        waitFor("the prize paid", () -> MoneyServer.diamonds(BOB) == 50);
        assertEquals(450, MoneyServer.diamonds(ADA));
    }

    /**
     * A candy round; the viewers get it (447 "new") with the level, and the filled board is on the broadcast.
     * Bob's board report (447 "player") then reaches Ada's screen: his candies fly in under his person view.
     */
    @Test
    public void aCandyRoundStartsWithAFilledBoard() throws Exception {
        LiveVideoBroadcastActivity live = goLiveWithViewer(500);
        openGameSelector(live);
        click(R.id.games_candy_wrapper);
        click(R.id.broadcast_candy_definition_startgame);

        String frame = bob.awaitCommand(447, "<gm_action>new</gm_action>");
        assertTrue(frame, frame.contains("<gm_type>CC</gm_type>"));
        GameBroadcastController games = games(live);
        assertTrue(games.isCandyGame());
        BroadcastController candy = games.candyDialogHolder.getMainController();
        waitFor("the candy board", () -> candy.gameState != null && candy.gameState.cells.size() == 64);
        assertTrue(candy.gameState.selection.moveCount > 0);
        assertEquals(games.currentGame.gameView.findViewById(R.id.broadcast_game_container), candy.overlay.gameView.getParent());

        // Bob's app reports his board (447 "player", paction 0): his 64 candies fly onto Ada's screen with his person view.
        StringBuilder his = new StringBuilder();
        for (int i = 0; i < 64; i++) his.append(2 + i % 6);
        List<View> shown = new ArrayList<>();
        games.currentGame.getItemsLayout().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) { shown.add(child); }
            public void onChildViewRemoved(View parent, View child) { }
        });
        bob.command(adaId, 447, "<gm_action>player</gm_action><gm_type>CC</gm_type><gm_id>" + AppUtils.extractTag(frame, "<gm_id>")
                + "</gm_id><gm_paction>0</gm_paction><gm_ca_sco>0</gm_ca_sco><gm_ca_tsc>0</gm_ca_tsc><gm_ca_pti>100</gm_ca_pti><gm_ca_gmc>20</gm_ca_gmc>"
                + "<gm_ca_pmc>3</gm_ca_pmc><gm_ca_ssi>19</gm_ca_ssi><gm_ca_sdi>1</gm_ca_sdi><gm_ca_til>" + his + "</gm_ca_til>");
        waitFor("Bob's board on her screen", () -> shown.stream().filter(v -> "candy-cell-animation".equals(v.getTag())).count() == 64
                && shown.stream().anyMatch(v -> v.getTag() instanceof LevelProgress && v.getVisibility() == View.VISIBLE));
        LevelProgress board = (LevelProgress) shown.stream().filter(v -> v.getTag() instanceof LevelProgress).findFirst().get().getTag();
        assertEquals(bob.id, board.account.getSenderId().longValue());
        StringBuilder cells = new StringBuilder();
        for (Object cell : board.goals) cells.append(((CandyCell) cell).obstacle.name());
        assertEquals(his.toString(), cells.toString());
    }

    /** A key count outside 1 to 99 keeps the round from starting, and the hint names the range the check takes. */
    @Test
    public void aCandyKeyCountOutOfRangeShowsItsRange() throws Exception {
        LiveVideoBroadcastActivity live = goLiveWithViewer(500);
        openGameSelector(live);
        click(R.id.games_candy_wrapper);
        waitFor("the level's key count", () -> find(R.id.broadcast_candy_level_key) != null && ((TextView) find(R.id.broadcast_candy_level_key)).length() > 0);
        type(R.id.broadcast_candy_level_key, "100");
        click(R.id.broadcast_candy_definition_startgame);
        TextView hint = (TextView) find(R.id.broadcast_candy_definition_error);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Enter a value between 1 and 99", hint.getText().toString());
    }

    /**
     * A player's move: Ada watches Bob's candy round and opens her board from its play
     * link. A swipe in its top row that makes no run slides back: her board is as it was and no
     * move is spent. Its bottom row starts 4,4,6,4; she swipes the last 4 onto the 6: the run of
     * three clears, the board fills again, a move is spent and Bob's app gets her board.
     */
    @Test
    public void aViewerSwipesACandyIntoARunThatClears() throws Exception {
        LiveVideoBroadcastActivity live = this.live.watchBob();
        StringBuilder level = new StringBuilder();
        for (int i = 0; i < 64; i++) level.append(2 + (i % 8 + 2 * (i / 8)) % 6);
        level.setCharAt(57, '4');
        level.setCharAt(59, '4');
        bob.command(bob.id, 447, "<gm_action>new</gm_action><gm_type>CC</gm_type><gm_id>9</gm_id><gm_time>120</gm_time><gm_inittime>120</gm_inittime>"
                + "<gm_diamond>100</gm_diamond><gm_isover>false</gm_isover><gm_isfailed>false</gm_isfailed><gm_ca_lin>SL-1</gm_ca_lin><gm_ca_gmc>20</gm_ca_gmc>"
                + "<gm_ca_mtc>0</gm_ca_mtc><gm_ca_shc>0</gm_ca_shc><gm_ca_svc>0</gm_ca_svc><gm_ca_wrc>0</gm_ca_wrc><gm_ca_bgc>-13952185</gm_ca_bgc>"
                + "<gm_ca_kei>0</gm_ca_kei><gm_ca_kcl>1</gm_ca_kcl><gm_ca_ttp>" + level + "</gm_ca_ttp>");
        waitFor("Bob's board on the broadcast", () -> games(live).isCandyGame() && games(live).currentGame.gameView != null
                && games(live).currentGame.gameView.findViewById(R.id.candySurfaceView) != null);
        games(live).currentGame.gameView.findViewById(R.id.broadcast_game_playlink_wrapper).performClick();
        BroadcastController player = games(live).candyDialogHolder.getPreviewController();
        waitFor("her board", () -> player.overlay.isDialogShowing() && player.gameState.cells.size() == 64);
        // The system makes the board's surface once its dialog shows.
        SurfaceView surface = player.overlay.gameView.findViewById(R.id.candySurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(surface.getHolder());
        waitFor("her board laid out", () -> player.gameState.cells.get(3).bounds.width() > 0);
        List<CandyCell> cells = new ArrayList<>(player.gameState.cells);
        List<CandyCell> run = Arrays.asList(cells.get(56), cells.get(57), cells.get(59));
        ImageView moves = player.overlay.gameView.findViewById(R.id.broadcast_candy_moves_view);
        Drawable twenty = moves.getDrawable();

        swipe(player, 0, 1, 0);
        waitFor("the swipe played back", () -> player.gameBoard.readyCount == 2 && !player.gameBoard.busy);
        assertEquals(cells, player.gameState.cells);
        assertEquals(20, player.overlay.gameState.movesLeft);

        swipe(player, 59, -1, 0);
        waitFor("the move spent", () -> player.overlay.gameState.movesLeft == 19);
        assertNotSame(twenty, moves.getDrawable());
        StringBuilder board = new StringBuilder();
        for (CandyCell cell : player.gameState.cells) {
            assertFalse(run.contains(cell) || cell.obstacle.isEmpty());
            board.append(cell.obstacle.name());
        }
        String frame = bob.awaitCommand(447, "<gm_paction>0</gm_paction>");
        assertTrue(frame, frame.contains("<gm_ca_til>" + board + "</gm_ca_til>"));
    }
}

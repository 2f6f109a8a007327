package app.broadcast.game;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.base2.SessionState;
import app.broadcast.LivePeer;
import app.facefilter.GoLive;
import server.MoneyServer;

/**
 * What the game tests share: Ada uses the app from its start and goes live, Bob is a viewer's
 * phone (LivePeer) joined to her broadcast; the stand-in server relays the game commands.
 */
public abstract class GameTestBase {

    static final String ADA = "ada@example.com";
    static final String BOB = "bob@example.com";

    LivePeer bob;
    long adaId;

    @Before
    public void setUp() throws Exception {
        GoLive.prepare(ADA, "Ada Lovelace");
        AppDriver.createAccount(BOB, "secret2", "Bob Babbage");
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    /**
     * Ada, who got diamonds from gifts, goes live; Bob joins her broadcast. Returns her broadcast
     * screen once it holds her diamond balance.
     */
    LiveVideoBroadcastActivity goLiveWithViewer(int diamonds) throws Exception {
        MoneyServer.receiveDiamonds(ADA, diamonds);
        LiveVideoBroadcastActivity live = GoLive.asHost(ADA);
        adaId = SessionState.DEFAULT.account.getUserId();
        bob = LivePeer.signIn(BOB, "secret2");
        bob.command(adaId, 401, "");
        waitFor("the host's balance", () -> live.broadcastController.broadcast != null
                && Integer.valueOf(diamonds).equals(live.broadcastController.broadcast.getDiamonds()));
        return live;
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

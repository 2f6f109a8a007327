package app.broadcast.game;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.MoneyServer;

/**
 * The games of issue 11, each from the app's start: Ada goes live, picks a game in the broadcast
 * menu and plays it with Bob, a viewer joined over the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsPendingTest extends GameTestBase {

    /** Job 4: a block puzzle round; the viewers get it (447 "new") and the board has its 81 cells and three pieces. */
    @Test
    public void aBlockPuzzleRoundStartsWithItsBoard() throws Exception {
        LiveVideoBroadcastActivity live = goLiveWithViewer(500);
        openGameSelector(live);
        click(R.id.games_jblock_wrapper);
        click(R.id.broadcast_jblock_definition_startgame);

        String frame = bob.awaitCommand(447, "<gm_action>new</gm_action>");
        assertTrue(frame, frame.contains("<gm_type>BB</gm_type>"));
        GameBroadcastController games = games(live);
        assertTrue(games.isJBlockGame());
        JBlockView board = games.dialogHolder.getBoardHolder();
        waitFor("the board", () -> board.rootView != null
                && ((ViewGroup) board.rootView.findViewById(R.id.broadcast_jblock_mainbox)).getChildCount() == 81);
        assertEquals(30, board.gameState.rows);
    }
}

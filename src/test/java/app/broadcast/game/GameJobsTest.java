package app.broadcast.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The games of issue 11, each from the app's start: Ada goes live, picks a game in the broadcast
 * menu and plays it with Bob, a viewer joined over the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends GameTestBase {

    /** Job 1: the broadcast menu's game selector starts a word game, and the viewer is told (446 "new"). */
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
}

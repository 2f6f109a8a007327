package app.broadcast;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcasterService;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.base2.SessionState;

/**
 * The live jobs that do not pass yet (run 06:45): going live reaches LiveVideoBroadcastActivity, whose
 * broadcaster service binding needs the binder above (not yet run); the grid's tiles are not laid out for a tap. Fold them into
 * LiveJobsTest once they pass.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsPendingTest extends LiveJobsTest {

    /** The broadcast screen binds the broadcaster service as the host binds it (run 06:45: it got the socket's binder). */
    @Before
    public void bindBroadcaster() {
        Application app = RuntimeEnvironment.getApplication();
        BroadcasterService service = Robolectric.buildService(BroadcasterService.class).create().get();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BroadcasterService.class), service.onBind(null));
    }

    @Test
    public void myBroadcastAppearsInTheOtherUsersList() throws Exception {
        goLive(AppDriver.logIn(ADA, "secret1"));
        JSONArray list = bob.request("/rest/broadcast/load", "page", "0").getJSONArray("data");
        assertEquals(1, list.length());
        assertEquals(SessionState.DEFAULT.account.getUserId().longValue(), list.getJSONObject(0).getLong("profileId"));
    }

    @Test
    public void watchingABroadcastTellsTheHost() throws Exception {
        bob.goLive();
        MainActivity main = AppDriver.logIn(ADA, "secret1");
        BroadcastListController list = openLiveTab(main);
        waitFor("Bob's tile", () -> list.gridView3.getChildCount() == 1);
        tap(list.gridView3, list.gridView3.getChildAt(0));
        LiveVideoBroadcastActivity live = AppDriver.follow(main, LiveVideoBroadcastActivity.class);
        bob.awaitCommand(401, "<fp>" + SessionState.DEFAULT.account.getUserId() + "</fp>");
        assertEquals(2, live.broadcastType);
    }

    @Test
    public void aLiveChatMessageReachesTheViewers() throws Exception {
        LiveVideoBroadcastActivity live = goLive(AppDriver.logIn(ADA, "secret1"));
        long adaId = SessionState.DEFAULT.account.getUserId();
        bob.command(adaId, 401, "");
        waitFor("the chat input", () -> live.findViewById(R.id.broadcast_text_msg) != null);
        ((TextView) live.findViewById(R.id.broadcast_text_msg)).setText("hello all");
        live.findViewById(R.id.broadcast_send_msg).performClick();
        String frame = bob.awaitCommand(403, "hello all");
        assertTrue(frame, frame.contains("<fp>" + adaId + "</fp>"));
    }
}

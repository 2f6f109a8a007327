package app.broadcast;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Participant;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.base2.SessionState;
import app.facefilter.GoLive;

/** The live part (issue 10), each job from the app's start: Ada uses the app, Bob is the other phone. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    static final String ADA = "ada@example.com";
    static final String BOB = "bob@example.com";

    LivePeer bob;

    @Before
    public void setUp() throws Exception {
        GoLive.prepare(ADA, "Ada Lovelace");
        AppDriver.createAccount(BOB, "secret2", "Bob Babbage");
        bob = LivePeer.signIn(BOB, "secret2");
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    /** The live tab of the bottom bar: its first page's list controller once the list came. */
    static BroadcastListController openLiveTab(MainActivity main) {
        waitFor("the bottom bar", () -> main.findViewById(R.id.main_bottom_broadcast) != null);
        // the bottom bar's live icon: its wrapper takes the tap
        ((View) main.findViewById(R.id.main_bottom_broadcast).getParent()).performClick();
        waitFor("the live list", () -> PagerController.instance.adapter != null && firstPage().adapter != null
                && firstPage().adapter.adapter.items != null);
        return firstPage().adapter;
    }

    static BroadcastListFragment firstPage() {
        return (BroadcastListFragment) PagerController.instance.adapter.pages[0];
    }

    /** Ada goes live from the live tab's start button; her broadcast screen once the server has it. */
    LiveVideoBroadcastActivity goLive(MainActivity main) throws Exception {
        openLiveTab(main);
        // the live tab's floating start button (the list page's layout holds another copy of the id)
        main.findViewById(R.id.broadcast_floating_layout).findViewById(R.id.start_broadcasting).performClick();
        LiveVideoBroadcastActivity live = GoLive.onAir(AppDriver.follow(main, LiveVideoBroadcastActivity.class));
        long adaId = SessionState.DEFAULT.account.getUserId();
        waitFor("the broadcast on the server", () -> {
            try {
                return bob.request("/rest/broadcast/beforeview", "broadcastId", String.valueOf(adaId)).optBoolean("successful");
            } catch (Exception e) {
                return false;
            }
        });
        return live;
    }

    /** The viewers of a broadcast as the server counts them. */
    int viewers(long host) {
        try {
            return bob.request("/rest/broadcast/beforeview", "broadcastId", String.valueOf(host)).getJSONObject("data").getInt("viewerCount");
        } catch (Exception e) {
            return -1;
        }
    }

    /** A tap on the grid cell of a broadcast, as a finger does it. */
    static void tap(GridView grid, View cell) {
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theLiveTabListsRunningBroadcasts() throws Exception {
        bob.goLive();
        BroadcastListController list = openLiveTab(AppDriver.logIn(ADA, "secret1"));
        waitFor("Bob's tile", () -> list.adapter.items.length == 1);
        assertEquals(Long.valueOf(bob.id), ((Participant) list.adapter.items[0]).getProfileId());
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
        waitFor("Bob watching", () -> viewers(adaId) == 1);
        // the host's message button opens the chat input
        live.findViewById(R.id.broadcast_broadcaster_msg).performClick();
        ((TextView) live.findViewById(R.id.broadcast_text_msg)).setText("hello all");
        live.findViewById(R.id.broadcast_send_msg).performClick();
        String frame = bob.awaitCommand(403, "hello all");
        assertTrue(frame, frame.contains("<fp>" + adaId + "</fp>"));
    }
}

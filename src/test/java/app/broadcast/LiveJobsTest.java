package app.broadcast;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Participant;
import com.mobile.eris.socket.WebSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base2.SessionState;

/** The live part (issue 10), each job from the app's start: Ada uses the app, Bob is the other phone. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    static final String ADA = "ada@example.com";
    static final String BOB = "bob@example.com";

    LivePeer bob;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.createAccount(ADA, "secret1", "Ada Lovelace");
        AppDriver.createAccount(BOB, "secret2", "Bob Babbage");
        Application app = RuntimeEnvironment.getApplication();
        // The app's socket service is bound as the host binds it; camera and microphone are granted.
        WebSocket service = Robolectric.buildService(WebSocket.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocket.class), service.onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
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
    static LiveVideoBroadcastActivity goLive(MainActivity main) throws Exception {
        openLiveTab(main);
        // the live tab's floating start button (the list page's layout holds another copy of the id)
        main.findViewById(R.id.broadcast_floating_layout).findViewById(R.id.start_broadcasting).performClick();
        LiveVideoBroadcastActivity live = AppDriver.follow(main, LiveVideoBroadcastActivity.class);
        long adaId = SessionState.DEFAULT.account.getUserId();
        waitFor("the broadcast on the server", () -> {
            try {
                return LivePeer.get("/rest/broadcast/beforeview", "broadcastId", String.valueOf(adaId)).optBoolean("successful");
            } catch (Exception e) {
                return false;
            }
        });
        return live;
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
}

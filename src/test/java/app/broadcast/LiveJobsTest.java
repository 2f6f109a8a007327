package app.broadcast;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.model.Participant;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;

import app.base2.SessionState;
import app.facefilter.GoLive;

/** The live part, each job from the app's start: Ada uses the app, Bob is the other phone. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    static final String ADA = "ada@example.com";
    static final String BOB = "bob@example.com";

    public LivePeer bob;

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
        waitFor("the broadcast on the server", () -> viewers(adaId) >= 0);
        return live;
    }

    /** Ada goes live from the live tab and Bob joins her broadcast. */
    public LiveVideoBroadcastActivity liveWithBob(MainActivity main) throws Exception {
        LiveVideoBroadcastActivity screen = goLive(main);
        long adaId = SessionState.DEFAULT.account.getUserId();
        bob.command(adaId, 401, "");
        waitFor("Bob watching", () -> viewers(adaId) == 1);
        return screen;
    }

    /** Bob's broadcast, watched by Ada from the app's start once its controls show and Bob has her join. */
    public LiveVideoBroadcastActivity watchBob() throws Exception {
        bob.goLive();
        LiveVideoBroadcastActivity screen = watch(AppDriver.logIn(ADA, "secret1"));
        waitFor("the viewer's controls", () -> screen.broadcastController != null && screen.broadcastController.chatLayoutShown);
        bob.awaitCommand(401, "<fp>" + SessionState.DEFAULT.account.getUserId() + "</fp>");
        return screen;
    }

    /** The viewers of a broadcast as the server counts them; -1 when the server refuses Bob. */
    int viewers(long host) {
        try {
            return bob.request("/rest/broadcast/beforeview", "broadcastId", String.valueOf(host)).getJSONObject("data").getInt("viewerCount");
        } catch (Exception e) {
            return -1;
        }
    }

    /** A request of Bob's to the server, its reply as text ("" when it could not be asked). */
    String asked(String path, String... params) {
        try {
            return bob.request(path, params).toString();
        } catch (Exception e) {
            return "";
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

    /** Ada taps the tile of Bob's broadcast in the live tab: the broadcast screen she watches on. */
    public static LiveVideoBroadcastActivity watch(MainActivity main) throws Exception {
        BroadcastListController list = openLiveTab(main);
        waitFor("Bob's tile", () -> list.gridView3.getChildCount() == 1);
        tap(list.gridView3, list.gridView3.getChildAt(0));
        return AppDriver.follow(main, LiveVideoBroadcastActivity.class);
    }

    @Test
    public void watchingABroadcastTellsTheHost() throws Exception {
        assertEquals(2, watchBob().broadcastType);
    }

    @Test
    public void aLiveChatMessageReachesTheViewers() throws Exception {
        LiveVideoBroadcastActivity live = liveWithBob(AppDriver.logIn(ADA, "secret1"));
        long adaId = SessionState.DEFAULT.account.getUserId();
        // the host's message button opens the chat input
        live.findViewById(R.id.broadcast_broadcaster_msg).performClick();
        ((TextView) live.findViewById(R.id.broadcast_text_msg)).setText("hello all");
        live.findViewById(R.id.broadcast_send_msg).performClick();
        String frame = bob.awaitCommand(403, "hello all");
        assertTrue(frame, frame.contains("<fp>" + adaId + "</fp>"));
    }

    @Test
    public void theHostTakesAViewerOnCamera() throws Exception {
        LiveVideoBroadcastActivity live = liveWithBob(AppDriver.logIn(ADA, "secret1"));
        long adaId = SessionState.DEFAULT.account.getUserId();
        bob.command(adaId, 405, "true");
        TextView count = live.findViewById(R.id.broadcast_cam_request_count);
        waitFor("Bob's camera request", () -> "1".equals(count.getText().toString()));
        // the request count opens the join requests; Bob's row is accepted
        count.performClick();
        waitFor("the join requests", () -> {
            GridView requests = live.findViewById(R.id.broadcast_people_grid_view);
            return requests != null && requests.getChildCount() == 1;
        });
        ((GridView) live.findViewById(R.id.broadcast_people_grid_view)).getChildAt(0).findViewById(R.id.broadcast_general_accept).performClick();
        bob.awaitCommand(408, "<fp>" + adaId + "</fp>");
        assertEquals("0", count.getText().toString());
    }

    /** What the system's screen-capture prompt hands back when the user allows it: a projection grant. */
    static Intent projectionGrant() throws Exception {
        Class<?> projection = Class.forName("android.media.projection.IMediaProjection");
        IBinder[] binder = new IBinder[1];
        Object grant = Proxy.newProxyInstance(projection.getClassLoader(), new Class<?>[]{projection}, (self, method, args) -> {
            if (method.getName().equals("asBinder")) return binder[0];
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == long.class) return 0L;
            return null;
        });
        binder[0] = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) grant;
            }
        };
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder[0]);
        return new Intent().putExtras(extras);
    }

    @Test
    public void aViewerRecordsTheLiveAndGetsTheFileToShare() throws Exception {
        LiveVideoBroadcastActivity live = watchBob();
        // frames follow the clock from here (the chat's smooth scroll no longer keeps the main looper busy)
        ShadowChoreographer.setPaused(true);
        // the bottom menu's record item; the system asks whether the screen may be captured: yes
        live.findViewById(R.id.broadcast_bottommenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_bottom_menu_record).performClick();
        ShadowActivity.IntentForResult prompt = shadowOf(live).getNextStartedActivityForResult();
        assertEquals(20, prompt.requestCode);
        shadowOf(live).receiveResult(prompt.intent, Activity.RESULT_OK, projectionGrant());
        // the host starts the recorder service the app asked for
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!BroadcastRecorderService.class.getName().equals(started.getComponent().getClassName()));
        BroadcastRecorderService recorder = Robolectric.buildService(BroadcastRecorderService.class, started).create().startCommand(0, 1).get();
        // the record button is held a moment, then let go: the recording to preview and share
        View record = recorder.bottomBar.findViewById(R.id.broadcast_recorder_start);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // the screen is captured once the button was held half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("the recording", () -> recorder.recording);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor("the recording's preview", () -> ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_recorder_result_videoview) != null);
        assertTrue(recorder.outputFile.exists());
    }
}

package com.mobile.eris.activity;

import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Booking;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.PeerConnection;

import java.util.HashMap;
import java.util.Map;

import app.base2.SessionState;

/**
 * What the call tests share: Ada uses the app from its start, Bob is the other phone (CallPeer),
 * both signed in on the stand-in server, which relays the call signalling.
 */
public abstract class CallTestBase {

    CallPeer bob;
    long adaId;
    private final Map<MediaCallActivity, ActivityController<MediaCallActivity>> screens = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        // the search filters of the session (process state that a new process starts without)
        SessionState.DEFAULT.location = null;
        AppDriver.createAccount("ada@example.com", "secret1", "Ada Lovelace");
        AppDriver.createAccount("bob@example.com", "secret2", "Bob Babbage");
        Application app = RuntimeEnvironment.getApplication();
        // The host has granted the camera and microphone (AppDriver.launch binds the socket service).
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    MainActivity signIn() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        waitFor("ada's socket", () -> main.getWebSocket() != null && main.getWebSocket().isConnected());
        adaId = SessionState.DEFAULT.account.getBookingId();
        bob = new CallPeer("bob@example.com", "secret2");
        return main;
    }

    /** Ada opens Bob's profile from the search grid, as a user does. */
    ProfileActivity openBobsProfile(MainActivity main) throws Exception {
        waitFor("bob in the search grid", () -> bobInGrid(main) >= 0);
        GridView grid = main.findViewById(R.id.profile_grid_view);
        int at = bobInGrid(main);
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        ProfileActivity profile = AppDriver.follow(main, ProfileActivity.class);
        // profileUser comes at once from the grid's PERSON; the server's answer (task 4) sets the buttons' listeners
        waitFor("bob's profile", () -> profile.profile != null && profile.findViewById(R.id.buttonGotoChat).hasOnClickListeners());
        return profile;
    }

    /** Ada opens the chat from Bob's profile (the profile hands Bob to the chat as its PERSON). */
    ChatActivity openChatWithBob(MainActivity main) throws Exception {
        ProfileActivity profile = openBobsProfile(main);
        profile.findViewById(R.id.buttonGotoChat).performClick();
        ChatActivity chat = AppDriver.follow(profile, ChatActivity.class);
        waitFor("bob's chat header", () -> "Bob Babbage".equals(chat.profile.getName()));
        return chat;
    }

    private int bobInGrid(MainActivity main) {
        View grid = main.findViewById(R.id.profile_grid_view);
        ListAdapter rows = grid instanceof GridView ? ((GridView) grid).getAdapter() : null;
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Booking && Long.valueOf(bob.id).equals(((Booking) rows.getItem(i)).getBookingId())) return i;
        }
        return -1;
    }

    /** Ada taps the chat's call icon, then the call type (media_call_type_video or _audio). */
    static void callFromChat(ChatActivity chat, int callType) {
        chat.findViewById(R.id.chat_video_call_icon).performClick();
        chat.callTypeDialog.findViewById(callType).performClick();
    }

    /** Bob calls Ada; Ada's app shows the incoming call. */
    MediaCallActivity incomingCall(MainActivity main, String status) throws Exception {
        bob.callStatus(adaId, status);
        return followCall(main);
    }

    /** Bob's video call, accepted by Ada, up to the connected state on both sides. */
    MediaCallActivity connectedCall(MainActivity main) throws Exception {
        MediaCallActivity call = incomingCall(main, "CRV");
        call.findViewById(R.id.media_call_sender_accept).performClick();
        assertEquals("CAV", bob.next("mediaCall").getString("callStatus"));
        bob.offer(adaId);
        waitFor("both sides connected", () -> call.callSession.callInfo.active && bob.iceState == PeerConnection.IceConnectionState.CONNECTED);
        return call;
    }

    /** Waits until the activity starts the call screen, and opens it as the host does. */
    MediaCallActivity followCall(Activity from) {
        Intent[] found = new Intent[1];
        waitFor("the call screen to be started", () -> {
            for (Intent i; (i = AppDriver.nextStarted(from)) != null; ) {
                if (MediaCallActivity.class.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        ActivityController<MediaCallActivity> screen = Robolectric.buildActivity(MediaCallActivity.class, found[0]).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** The host ends a call screen that finished. */
    void close(MediaCallActivity call) {
        assertTrue(call.isFinishing());
        screens.get(call).pause().stop().destroy();
    }

    static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

}

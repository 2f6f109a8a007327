package app.facefilter;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.socket.WebSocket;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The live effects' tests begin on the user's own broadcast, reached as a user reaches it. */
public final class GoLive {

    private GoLive() {
    }

    /**
     * A fresh server with the user signed up; the app's socket and broadcaster services bound as
     * the host binds them; camera and microphone allowed.
     */
    public static void prepare(String email, String name) throws Exception {
        AppDriver.freshStart();
        AppDriver.createAccount(email, "secret1", name);
        Application app = RuntimeEnvironment.getApplication();
        WebSocket service = Robolectric.buildService(WebSocket.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocket.class), service.onBind(null));
        BroadcasterService broadcaster = Robolectric.buildService(BroadcasterService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BroadcasterService.class),
                new ComponentName(app, BroadcasterService.class), broadcaster.onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * Logs in and opens the broadcast screen as the app opens it once the server allows the user
     * to go live (the live tab's start button, request 104: LiveVideoBroadcastActivity type 1),
     * and goes live there (its go-live button, then OK on the stream warning).
     */
    public static LiveVideoBroadcastActivity asHost(String email) throws Exception {
        MainActivity main = AppDriver.logIn(email, "secret1");
        // the bottom bar's live icon (its wrapper takes the tap), then the live list's floating start button
        waitFor("the bottom bar", () -> main.findViewById(R.id.main_bottom_broadcast) != null);
        ((View) main.findViewById(R.id.main_bottom_broadcast).getParent()).performClick();
        waitFor("the start button", () -> startButton(main).hasOnClickListeners());
        startButton(main).performClick();
        return onAir(AppDriver.follow(main, LiveVideoBroadcastActivity.class));
    }

    /** On the broadcast screen: its go-live button, then OK on the stream warning; the screen once the live controls show. */
    public static LiveVideoBroadcastActivity onAir(LiveVideoBroadcastActivity live) {
        waitFor("the broadcast panel", () -> live.broadcastController != null && live.serviceConnection != null);
        // "go live" on the stream settings, then OK on the stream warning: the live controls
        live.findViewById(R.id.toggle_broadcasting).performClick();
        waitFor("the stream warning", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the live controls", () -> live.broadcastController.chatLayoutShown);
        return live;
    }

    /**
     * The login screen is gone: the host brings the main screen back to the front (it pauses and
     * resumes), so the app's top screen is the main one again (AppDriver.logIn leaves that out).
     */
    public static void backToMain(MainActivity main) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /** The live tab's floating start button (the list page's layout holds another copy of the id). */
    static View startButton(MainActivity main) {
        return main.findViewById(R.id.broadcast_floating_layout).findViewById(R.id.start_broadcasting);
    }
}

/*
 * Drives the chat's location and speech tools end to end under Robolectric. setUp resets the app,
 * creates two accounts and signs both in through ChatPeer, keeping Ada's id and Bob's peer;
 * tearDown closes that peer. The location test has Ada send her position from the map screen, then
 * logs her out, restarts the process and has Bob open the received place. DeviceMap shadows
 * SupportMapFragment with dynamic proxies, so the map records its camera target and markers in
 * static fields that the test asserts on. getMapAsync clears those fields each time a map is
 * requested.
 */
package com.mobile.eris.activity;

import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzbu;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mobile.android.eris.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.base2.SessionState;
import app.ui.ChatInputPanel;
import app.util.AppUtils;

/**
 * The chat's place and voice tools, from the launcher between two users of
 * the stand-in server (ChatJobsTest's ways there).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPlacesJobsTest {

    private static final String ADA = "ada@example.com", BOB = "bob@example.com";
    private ChatPeer bob;
    private long adaId;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.createAccount(ADA, "secret1", "Ada Lovelace");
        AppDriver.createAccount(BOB, "secret2", "Bob Babbage");
        // Only Ada's id is kept from her sign-in; it addresses Bob's messages to her.
        adaId = ChatPeer.signIn(ADA, "secret1").id;
        bob = ChatPeer.signIn(BOB, "secret2");
    }

    @After
    public void tearDown() throws Exception {
        bob.close();
    }

    /**
     * Ada's location tool opens the map at the device's position; its confirm sends the map's
     * picture with the place to Bob, who taps it in his chat and sees the place on the map.
     */
    @Test
    @Config(shadows = {AccountJobsTest.DeviceWithPlayServices.class, DeviceMap.class},
            instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.maps"})
    public void adaSharesHerLocationAndBobOpensItOnTheMap() throws Exception {
        // Bob's text gives Ada a conversation, so her chat can be opened from the inbox.
        bob.sendText(adaId, "hi Ada", 7101L);
        // Bob's connection opens before Ada sends anything, so bob.awaitPacket(0) below can read
        // her message.
        bob.connect();
        Application application = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and the GPS provider is enabled with a last known
        // position of 41.5, 29.25. The map must open at exactly that point for the
        // DeviceMap.target assertion below to hold.
        shadowOf(application).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) application.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.5);
        here.setLongitude(29.25);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = logIn(ADA, "secret1");
        ChatActivity chat = ChatJobsTest.openChatFromInbox(main);
        tool(chat, R.id.msg_tools_location);
        LocationMapActivity map = follow(chat, LocationMapActivity.class);
        // DeviceMap.target is set only by moveCamera or animateCamera on the proxied map, so
        // equality shows the camera was sent to the device's position.
        assertEquals(new LatLng(41.5, 29.25), DeviceMap.target);
        map.findViewById(R.id.location_toolbar_okay_icon).performClick();
        // Finishing the map screen marks the end of the confirm's work, so Bob's packet is read
        // only after that.
        waitFor("the picture uploaded and sent", map::isFinishing);
        // The <msg> tag of Bob's first packet carries the message content, which names the place
        // as type=map<latitude,longitude>.
        String sent = AppUtils.extractTag(bob.awaitPacket(0), "<msg>");
        assertTrue(sent, sent.contains("type=map<41.5,29.25>"));

        // Ada logs out and the process restarts, so Bob logs in with fresh process state on the
        // same device.
        ChatJobsTest.drawerItem(main, R.id.nav_logout);
        waitFor("Ada logged out", () -> SessionState.DEFAULT.account == null);
        AppDriver.restartProcess();
        ChatActivity bobsChat = ChatJobsTest.openChatFromInbox(logIn(BOB, "secret2"));
        waitFor("the place in Bob's chat", () -> ChatJobsTest.lastMessage(bobsChat).getContent().contains("type=map"));
        // With n rows in the adapter, n - 1 is the newest row, the place message the previous wait
        // found.
        int at = bobsChat.presenter.adapter.getCount() - 1;
        View picture = bobsChat.presenter.adapter.getView(at, null, bobsChat.presenter.messageGrid).findViewById(R.id.txtMessage);
        // An ACTION_DOWN followed by an ACTION_UP, both with the argument 20, reaches the picture
        // as a tap.
        ChatJobsTest.touch(picture, MotionEvent.ACTION_DOWN, 20);
        ChatJobsTest.touch(picture, MotionEvent.ACTION_UP, 20);
        LocationMapActivity shown = follow(bobsChat, LocationMapActivity.class);
        // Bob's map opens view-only. Because getMapAsync cleared the markers, the list holds just
        // this map's single marker at the sent point, and the confirm icon is hidden.
        assertTrue(shown.mapOnlyView);
        assertEquals(List.of(new LatLng(41.5, 29.25)), DeviceMap.markers);
        assertEquals(View.GONE, shown.findViewById(R.id.location_toolbar_okay_icon).getVisibility());
    }

    /** The speak tool asks the device's recogniser; what it heard goes into the message box. */
    @Test
    @Config(shadows = AccountJobsTest.DeviceWithPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void spokenWordsFillTheMessageBox() throws Exception {
        // As in the location test, Bob's text gives Ada a conversation to open.
        bob.sendText(adaId, "hi Ada", 7102L);
        // Recording and audio-settings permissions are granted so the speak tool can go on to the
        // recogniser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS);
        ChatActivity chat = ChatJobsTest.openChatFromInbox(logIn(ADA, "secret1"));
        tool(chat, R.id.msg_tools_speak);
        // the device's speech engine reports that it is ready
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The next activity the chat started is the recogniser request whose result is delivered
        // below.
        Intent asked = AppDriver.nextStarted(chat);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The recogniser returns two candidates. The box is expected to receive the first, "see
        // you at noon", and not the second.
        ArrayList<String> heard = new ArrayList<>(List.of("see you at noon", "sea you at noon"));
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("see you at noon", chat.chatController.messageEditText.getText().toString());
    }

    /** The attach button's tools menu, and one of its tools tapped. */
    private static void tool(ChatActivity chat, int id) {
        // Opens the attach button's tools popup, waits for it to exist, then taps the tool with
        // the given id inside it.
        ChatInputPanel panel = chat.chatController;
        panel.attachButton.performClick();
        // The popup is created only after the attach click is handled, so it may still be null
        // right after performClick.
        waitFor("the tools menu", () -> panel.toolsPopup != null);
        panel.toolsPopup.contentContainer.findViewById(id).performClick();
        // The condition is always true; the call is made for the pass through AppDriver.waitFor,
        // not to check anything.
        waitFor("the tool", () -> true);
    }

    /**
     * The device's map (the renderer that Google Play services installs on a phone): keeps the
     * camera's place and the markers put on it, and draws a plain picture for a snapshot.
     */
    @Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
    public static class DeviceMap {
        /**
         * Static so the test can read them without the shadow instance. They are shared by every
         * map in a test, which is why getMapAsync resets them.
         */
        static LatLng target;
        static final List<LatLng> markers = new ArrayList<>();

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // Reset on each map request. Bob's map in the location test therefore starts with no
            // target and no markers, which keeps the one-marker assertion exact.
            target = null;
            markers.clear();
            // a camera update is the place it moves to
            CameraUpdateFactory.zza(device(ICameraUpdateFactoryDelegate.class, args -> ObjectWrapper.wrap(args[0])));
            // The GoogleMap handed to the activity wraps a proxied IGoogleMapDelegate, and every
            // call on it goes to mapCall by method name.
            callback.onMapReady(new GoogleMap(device(IGoogleMapDelegate.class, DeviceMap::mapCall)));
        }

        /**
         * Dispatches on the delegate method's name. Unlisted methods return null, which device
         * turns into false or 0 when the method returns a primitive.
         */
        private static Object mapCall(String name, Object[] args) throws Exception {
            switch (name) {
                case "addMarker":
                    markers.add(((MarkerOptions) args[0]).getPosition());
                    return null;
                case "moveCamera":
                case "animateCamera":
                    // Unwraps the camera update built by the factory delegate above, which is the
                    // target LatLng itself.
                    target = (LatLng) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]);
                    return null;
                case "getCameraPosition":
                    // The camera position is built from the recorded target with zoom 15 and tilt
                    // and bearing 0.
                    return new CameraPosition(target, 15, 0, 0);
                case "getUiSettings":
                    // A UI settings delegate whose every call returns null, so its setters do
                    // nothing and its boolean getters give false.
                    return device(IUiSettingsDelegate.class, a -> null);
                case "snapshot":
                    ((zzbu) args[0]).zzb(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
                    return null;
                default:
                    return null;
            }
        }

        /**
         * A proxy handler that is given the invoked method's name as well as its arguments.
         */
        interface Call {
            Object on(String name, Object[] args) throws Exception;
        }

        /**
         * A proxy handler that gets only the arguments and ignores which method was called.
         */
        interface Answer {
            Object on(Object[] args) throws Exception;
        }

        /**
         * Adapts an Answer to a Call by dropping the method name.
         */
        private static <T> T device(Class<T> type, Answer answer) {
            return device(type, (name, args) -> answer.on(args));
        }

        private static <T> T device(Class<T> type, Call call) {
            // Builds a JDK dynamic proxy that implements only the given interface and sends each
            // invocation to call.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                Object result = call.on(method.getName(), args);
                // A proxy must not return null for a primitive result. A null answer therefore
                // becomes false for boolean methods and the Integer 0 for other non-void primitive
                // returns, while void and object returns pass null through.
                if (result == null && method.getReturnType() == boolean.class) return false;
                if (result == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) return 0;
                return result;
            }));
        }
    }
}

package com.mobile.eris.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.chat.request.ApiRequest2;
import app.storage.ImageLoader;
import app.util.CallbackTask;
import app.util.VersusSession;

import com.mobile.eris.socket.WebSocket;

/**
 * Drives the app as its host would, for the start runner and the tests: starts the stand-in
 * server, launches the launcher activity, lets the main looper run while requests come back,
 * launches the activities the app starts, and prints a screen (view class, id, text).
 */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * The stand-in server on this machine, with no data, and the app's process-wide state as at a
     * fresh process start (the test runner keeps classes loaded between tests).
     */
    public static void freshStart() throws Exception {
        server.StandInServer.start();
        // the previous test's process ends first: its last requests are still answered by the data they were sent for
        restartProcess();
        server.StandInServer.reset();
    }

    /**
     * The app's in-memory state as after the process was ended and started again; what it stored
     * (preferences, files) stays.
     */
    public static void restartProcess() throws ReflectiveOperationException {
        // the ended process's timers (resend every 2 s, socket check every 15 s, ...) stop with it
        if (MainActivity.session != null && MainActivity.session.state != null) ((app.call.BroadcastOverlay) MainActivity.session.state).stopTimers();
        // so do its requests under way, and what they left for its main thread (the runner keeps one main looper)
        try {
            ApiRequest2.EXECUTOR.submit(() -> { }).get(60, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            throw new AssertionError(e);
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        for (Field f : MainActivity.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == VersusSession.class) f.set(null, null);
        }
        Field loader = ImageLoader.class.getDeclaredField("instance");
        loader.setAccessible(true);
        loader.set(null, null);
        app.theme.ThemeResolver.preferences = null;
        // singletons made on the files of an earlier test (the runner gives each test new ones)
        app.base2.PrefsManager.instance = null;
        app.util.DataCacheManager.instance = null;
        app.util.DataCacheManager.cachedList = null;
        SessionState.DEFAULT.setAccount(null);
        SessionState.DEFAULT.setSettings(null);
        ActivityStack.activityStack.clear();
        CallbackTask.getInstance().setPayload(null);
        BaseActivity.progressDialog = null;
        app.chat.messaging.RetryQueue.pendingRequests.clear();
    }

    /**
     * Launches the launcher activity as the host does (create, start, resume); the host binds the
     * app's socket service when MainActivity asks for it.
     */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        WebSocket service = Robolectric.buildService(WebSocket.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocket.class), service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (requests are answered on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException notYet) {
                // a screen still being built: ask again until the time is up
                if (System.currentTimeMillis() > end) throw notYet;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (on top: " + ActivityStack.getTopActivity()
                        + ", latest dialog: " + ShadowDialog.getLatestDialog() + " " + dialogText() + ")");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that {@code from} asked the host to start, or null. */
    public static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Launches the activity of an intent the app started, as the host does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until {@code from} starts an activity of the class, and launches it. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) throws ClassNotFoundException {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to be started", () -> {
            for (Intent i; (i = nextStarted(from)) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return open(found[0]);
    }

    /**
     * Launches the app and logs in on its login screen, as a user does.
     * Returns the main screen once the session is there.
     */
    public static MainActivity logIn(String email, String password) throws Exception {
        MainActivity main = launch();
        LoginActivity login = follow(main, LoginActivity.class);
        submitLogin(login, email, password);
        // a stored login of the account used before may log in by itself meanwhile and close the login screen: the typed one comes last
        waitFor("the main screen", () -> SessionState.DEFAULT.account != null && email.equals(SessionState.DEFAULT.account.getEmail()) && login.isFinishing());
        return main;
    }

    /** Types the e-mail and password into the login screen and presses its button. */
    public static void submitLogin(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(com.mobile.android.eris.R.id.input_email)).setText(email);
        ((TextView) login.findViewById(com.mobile.android.eris.R.id.input_password)).setText(password);
        login.findViewById(com.mobile.android.eris.R.id.btn_login).performClick();
    }

    /** The text of the dialog on top, title and message, or null when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        StringBuilder sb = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collectText(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), sb);
        }
    }

    /** The screen an activity shows, and its dialog if one is up: one line a visible view. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), 0, sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("== dialog\n");
            describe(dialog.getWindow().getDecorView(), 0, sb);
        }
        return sb.toString();
    }

    private static void describe(View view, int depth, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            sb.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, sb);
        }
    }

    /** Creates an account on the stand-in server through its sign-up request. */
    public static void createAccount(String email, String password, String name) throws Exception {
        String query = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                + "&name=" + URLEncoder.encode(name, "UTF-8") + "&sex=M&birthdate=1990-01-01&lang=en";
        HttpURLConnection connection = (HttpURLConnection) new URL(server.StandInServer.BASE_URL + "/rest/auth/createaccount?" + query).openConnection();
        try (InputStream in = connection.getInputStream()) {
            String reply = new String(in.readAllBytes(), "UTF-8");
            if (!reply.contains("\"successful\":true")) throw new IllegalStateException("sign-up refused: " + reply);
        } finally {
            connection.disconnect();
        }
    }
}

/*
 * Serves as a multi-purpose callback whose meaning depends on the method called and on what
 * payload holds. It can act as a Play services task listener that registers a fetched token, as a
 * holder for a broadcast wake lock, as a dispatcher of queued notification maps, or as a relay for
 * location results. Each method casts payload to the type it needs, so an instance must be built
 * with the payload its caller will use. openPicker and forwardResult work together: openPicker
 * wraps this instance as the payload of a kind 3 callback. That callback's forwardResult then
 * unwraps it to reach the ContactSearchWatcher's LocationHelper.
 */
package app.base2;

import android.os.PowerManager;

import app.call.ActionDispatcher;
import app.dialogs.InsideNotifyTask;
import app.security.SecurityUtilsKt;
import app.story.DeferredTask;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.CallbackTask;
import app.util.LocationHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PickerCallback;

import java.util.Map;

public final class TaskCallback implements OnCompleteListener, PickerCallback {
    public static final TaskCallback EMPTY = new TaskCallback();
    /**
     * 0 for EMPTY and 1 from the MainActivity constructor; forwardResult treats 2 specially and
     * handles every other value as a wrapper.
     */
    public final int kind;
    public Object payload;

    public TaskCallback() {
        this.kind = 0;
    }

    public TaskCallback(MainActivity mainActivity) {
        this.kind = 1;
        FirebaseTokenSync tokenSync = FirebaseTokenSync.INSTANCE;
        this.payload = mainActivity;
    }

    public TaskCallback(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onComplete(Task task) {
        try {
            if (task.isSuccessful()) {
                String token = (String) task.getResult();
                // Tokens that AppUtils.isEmpty rejects are not registered, and a failed task is
                // ignored.
                if (!AppUtils.isEmpty(token)) {
                    FirebaseTokenSync.INSTANCE.register((MainActivity) this.payload, token, false);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    // Replaces any held wake lock with a new one.
    public void acquireWakeLock(LiveVideoBroadcastActivity liveVideoBroadcastActivity) {
        try {
            PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) this.payload;
            if (wakeLock != null) {
                // Releasing the previous lock first means repeated calls keep at most one lock
                // through this callback.
                wakeLock.release();
            }
            this.payload = ((PowerManager) liveVideoBroadcastActivity.getSystemService("power")).newWakeLock(PowerManager.FULL_WAKE_LOCK, "eris:wakeuplocker");
            ((PowerManager.WakeLock) this.payload).acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispatchPendingMap() {
        ActionDispatcher actionDispatcher = (ActionDispatcher) ((DeferredTask) this.payload).target;
        if (actionDispatcher != null) {
            try {
                if (ActionDispatcher.queue != null) {
                    actionDispatcher.getClass();
                    if (!ActionDispatcher.queue.isEmpty()) {
                        actionDispatcher.getClass();
                        // Only one queued map is handled per call. It is removed from the queue
                        // even when the top activity is absent or is the broadcast screen, and in
                        // those cases the map is dropped.
                        Map map = (Map) ActionDispatcher.queue.poll();
                        if (map != null) {
                            actionDispatcher.getClass();
                            BaseActivity topActivity = ActivityStack.getTopActivity();
                            if (!(topActivity == null || topActivity.getClass().getName().equals(LiveVideoBroadcastActivity.class.getName()))) {
                                // The map is handled on the UI thread of the top activity, with
                                // this callback passed along.
                                topActivity.runOnUiThread(new InsideNotifyTask(actionDispatcher, map, topActivity, this));
                            }
                        }
                    }
                }
            } catch (Throwable error) {
                // After any failure, the rest of the queue is cleared once the error is reported.
                CrashReporter.instance.reportSafely(error, true);
                if (actionDispatcher != null) {
                    try {
                        if (ActionDispatcher.queue != null) {
                            actionDispatcher.getClass();
                            ActionDispatcher.queue.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void forwardResult(LocationFix filterItemClickListener) {
        switch (this.kind) {
            case 2:
                ((LocationHelper) this.payload).geocodeLocation(filterItemClickListener);
                return;
            default:
                try {
                    ((LocationHelper) ((ContactSearchWatcher) ((TaskCallback) this.payload).payload).locationHelper).geocodeLocation(filterItemClickListener);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
        }
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void openPicker() {
        LocationHelper locationHelper = (LocationHelper) ((ContactSearchWatcher) this.payload).locationHelper;
        locationHelper.getClass();
        // The new callback wraps this instance so that its forwardResult can reach back to this
        // watcher's LocationHelper.
        SecurityUtilsKt.requestLocationUpdate((MainActivity) CallbackTask.getInstance().payload, new TaskCallback(this, 3));
    }
}

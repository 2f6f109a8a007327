/*
 * Keeps the live broadcast running as a foreground service with an ongoing notification and
 * exposes a BroadcasterBinder to bound clients. Both onCreate and onStartCommand call
 * startForegroundSafely, which under lock enters the foreground once per service instance. It
 * prefers a rich notification built from the broadcasting activity's participant and bitmap. It
 * falls back to the generic broadcast notification when no LiveVideoBroadcastActivity can be found
 * or when building or posting fails.
 */
package com.mobile.eris.broadcast;

import app.util.CrashReporter;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.PlatformCompat;

import app.dialogs.NotificationReceiver;

import app.broadcast.BroadcasterBinder;
import app.broadcast.LiveBroadcaster;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Participant;

import app.base2.ActivityStack;

public class BroadcasterService extends Service {
    /**
     * Created once per service and returned from every onBind.
     */
    public final BroadcasterBinder binder = new BroadcasterBinder(this);
    /**
     * Set once the first startForegroundSafely attempt finishes, whether it succeeded or not;
     * onCreate resets it to false.
     */
    public boolean foregroundStarted;
    public final Object lock = new Object();
    public LiveBroadcaster serviceHelper;

    /**
     * Builds the rich notification from the participant's name and profile id, the app streaming
     * text and the bitmap. If building throws or returns null, the generic broadcast notification
     * is returned instead.
     */
    public static Notification buildNotification(LiveVideoBroadcastActivity liveVideoBroadcastActivity, Participant participant, Bitmap bitmap) {
        Notification notification = null;
        NotificationReceiver notificationReceiver = new NotificationReceiver();
        try {
            notification = notificationReceiver.buildNotification(liveVideoBroadcastActivity.getApplicationContext(), "TYPE_BRODCASTING", null, participant.getProfile().getName(), participant.getProfileId(), AppUtils.getAppString(R.string.broadcast_notification_app_streaming), bitmap, true);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return notification == null ? notificationReceiver.buildBroadcastNotification(liveVideoBroadcastActivity.getApplicationContext()) : notification;
    }

    /**
     * Does anything only while foregroundStarted is false; the finally block sets it even when
     * every attempt failed, so later calls never retry. Each failure is reported with the flag
     * true.
     */
    public final synchronized void startForegroundSafely() {
        synchronized (this.lock) {
            if (!this.foregroundStarted) {
                try {
                    Context context = null;
                    try {
                        // The context is looked up in this order: a LiveVideoBroadcastActivity on
                        // the stack, then the top activity, then the MainActivity held as
                        // CallbackTask's payload.
                        context = ActivityStack.findActivityByClass(LiveVideoBroadcastActivity.class);
                        if (context == null) {
                            context = ActivityStack.getTopActivity();
                        }
                        if (context == null || context.getApplicationContext() == null) {
                            context = (MainActivity) CallbackTask.getInstance().payload;
                        }
                        // Only a LiveVideoBroadcastActivity supplies the participant and bitmap,
                        // read from its liveSessionHelper's helper and payload fields; Android Q
                        // and later start the foreground through PlatformCompat, earlier versions
                        // with startForeground and id 101.
                        if (context instanceof LiveVideoBroadcastActivity) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                PlatformCompat.startBroadcastForeground(this, buildNotification((LiveVideoBroadcastActivity) context, (Participant) ((LiveVideoBroadcastActivity) context).liveSessionHelper.helper, (Bitmap) ((LiveVideoBroadcastActivity) context).liveSessionHelper.payload));
                            } else {
                                startForeground(101, buildNotification((LiveVideoBroadcastActivity) context, (Participant) ((LiveVideoBroadcastActivity) context).liveSessionHelper.helper, (Bitmap) ((LiveVideoBroadcastActivity) context).liveSessionHelper.payload));
                            }
                        } else {
                            // Without a usable context the application instance supplies one for
                            // the generic notification.
                            Context appContext = context == null || context.getApplicationContext() == null
                                    ? ApplicationExt.getInstance().getApplicationContext() : context.getApplicationContext();
                            Notification buildBroadcastNotification = new NotificationReceiver().buildBroadcastNotification(appContext);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                PlatformCompat.startBroadcastForeground(this, buildBroadcastNotification);
                            } else {
                                startForeground(101, buildBroadcastNotification);
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                        // Second attempt after a failure, always with the generic notification; if
                        // that throws too it is only reported.
                        try {
                            Context appContext = context == null || context.getApplicationContext() == null
                                    ? ApplicationExt.getInstance().getApplicationContext() : context.getApplicationContext();
                            Notification fallbackNotification = new NotificationReceiver().buildBroadcastNotification(appContext);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                PlatformCompat.startBroadcastForeground(this, fallbackNotification);
                            } else {
                                startForeground(101, fallbackNotification);
                            }
                        } catch (Exception e2) {
                            CrashReporter.instance.reportSafely(e2, true);
                        }
                    }
                } finally {
                    this.foregroundStarted = true;
                }
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Resetting the flag lets this new instance start the foreground, and the onStartCommand
        // call that follows is then a no-op.
        this.foregroundStarted = false;
        startForegroundSafely();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundSafely();
        return Service.START_STICKY;
    }
}

/*
 * Foreground service that captures the device screen through MediaProjection at half resolution
 * and feeds the frames into the live broadcast as a shared image. onStartCommand attaches the
 * service to the top LiveVideoBroadcastActivity, enters the foreground and calls startProjection,
 * which routes the projection into an ImageReader whose frames go to ScreenFrameListener.
 * shareBitmap pushes a bitmap either as an effect on the activity's live session or as
 * PhotoShareInfo on the SrsPublisher, depending on isLiveSourceActive, and resetShareState undoes
 * it the same two ways. stopSharing tears the capture down under lock and resets the shared
 * content.
 */
package com.mobile.eris.broadcast;

import app.util.CrashReporter;
import app.util.PlatformCompat;

import app.dialogs.NotificationReceiver;

import app.broadcast.ProjectionCallback;
import app.broadcast.ScreenFrameListener;

import app.effect.EffectType;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.base2.ActivityStack;

import net.ossrs.yasea.PhotoShareInfo;
import net.ossrs.yasea.SrsPublisher;

public class BroadcastScreenSharingService extends Service {
    /**
     * Static, so one projection is shared by all instances; stopSharing stops and clears it.
     */
    public static MediaProjection mediaProjection;
    public Bitmap bitmap;
    public LiveVideoBroadcastActivity activity;
    public boolean capturing;
    public Handler handler;
    public Image image;
    public ImageReader imageReader;
    /**
     * stopSharing holds this monitor while it clears the projection, display and reader.
     */
    public final Object lock = new Object();
    public boolean sharing;
    public VirtualDisplay virtualDisplay;

    public BroadcastScreenSharingService() {
    }

    /**
     * Lets the activity create an instance directly; onStartCommand replaces activity with the top
     * activity.
     */
    public BroadcastScreenSharingService(LiveVideoBroadcastActivity liveVideoBroadcastActivity) {
        this.activity = liveVideoBroadcastActivity;
    }

    /**
     * In live-source mode each given effect type is removed from the session, and PHOTO also
     * clears the session's photoPath; with no session handle nothing is removed. Otherwise the
     * publisher's photo share info is cleared completely, whatever types were passed. Either way
     * the publisher returns to its normal bitrate unless the activity is in RTMP mode.
     */
    public final void resetShareState(EffectType... effectTypeArr) {
        if (this.activity.isLiveSourceActive()) {
            if (this.activity.getSessionHandle() != null) {
                for (EffectType effectType : effectTypeArr) {
                    this.activity.getSessionHandle().removeEffect(effectType);
                    if (EffectType.PHOTO.equals(effectType)) {
                        this.activity.getSessionHandle().photoPath = null;
                    }
                }
            }
        } else {
            SrsPublisher publisher = this.activity.getBroadcaster().publisher;
            if (publisher != null) {
                publisher.setPhotoShareInfo(null);
            }
        }
        if (!this.activity.isRtmpMode) {
            this.activity.getBroadcaster().publisher.performNormalBitrate();
        }
    }

    /**
     * z chooses screen sharing over photo and z2 marks the first object; z2 is used only on the
     * publisher path. With the live source active the bitmap becomes a session effect and the
     * method returns; otherwise it is wrapped in PhotoShareInfo, and with no publisher it is
     * dropped. Failures are reported without rethrowing.
     */
    public final void shareBitmap(Bitmap bitmap, boolean z, boolean z2) {
        try {
            if (this.activity.isLiveSourceActive()) {
                this.activity.getSessionHandle().applyEffect(bitmap, z ? EffectType.SCREEN_SHARING : EffectType.PHOTO);
                return;
            }
            PhotoShareInfo photoShareInfo = new PhotoShareInfo();
            photoShareInfo.setBitmap(bitmap);
            photoShareInfo.setScreenShare(z);
            photoShareInfo.setFirstObject(z2);
            SrsPublisher publisher = this.activity.getBroadcaster().publisher;
            if (publisher != null) {
                publisher.setPhotoShareInfo(photoShareInfo);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }

    /**
     * Requires activity to be set, since the handler, projection manager and window manager all
     * come from it.
     */
    public final void startProjection(int resultCode, Intent data) {
        try {
            this.handler = this.activity.getMainHandler();
            mediaProjection = ((MediaProjectionManager) this.activity.getSystemService("media_projection")).getMediaProjection(resultCode, data);
            Display defaultDisplay = ((WindowManager) this.activity.getSystemService("window")).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            // Capture runs at half the real screen size, e.g. 1080 x 2400 becomes a 540 x 1200
            // reader and virtual display, keeping the original density.
            int width = point.x / 2;
            int height = point.y / 2;
            int densityDpi = displayMetrics.densityDpi;
            // The reader holds at most one image, so each frame has to be closed before the next
            // one can be acquired.
            this.imageReader = ImageReader.newInstance(width, height, 1, 1);
            mediaProjection.registerCallback(new ProjectionCallback(), new Handler());
            // The virtual display renders into the reader's surface; its callbacks and the frame
            // listener below both run on the activity's main handler.
            this.virtualDisplay = mediaProjection.createVirtualDisplay("screencap", width, height, densityDpi, 9, this.imageReader.getSurface(), null, this.handler);
            this.capturing = true;
            this.sharing = true;
            // The listener is attached last, after capturing and sharing are set, and receives the
            // capture width and height.
            this.imageReader.setOnImageAvailableListener(new ScreenFrameListener(this, width, height), this.handler);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * z decides whether PHOTO is reset together with SCREEN_SHARING or only SCREEN_SHARING. Each
     * resource is null-checked, so a repeated call only redoes the reset.
     */
    public final void stopSharing(boolean z) {
        try {
            synchronized (this.lock) {
                this.sharing = false;
                if (mediaProjection != null) {
                    mediaProjection.stop();
                    mediaProjection = null;
                }
                if (this.virtualDisplay != null) {
                    this.virtualDisplay.release();
                    this.virtualDisplay = null;
                }
                if (this.imageReader != null) {
                    // The listener is removed before close so no frame callback arrives for a
                    // closed reader.
                    this.imageReader.setOnImageAvailableListener(null, null);
                    this.imageReader.close();
                    this.imageReader = null;
                }
                resetShareState(z ? new EffectType[]{EffectType.PHOTO, EffectType.SCREEN_SHARING} : new EffectType[]{EffectType.SCREEN_SHARING});
            }
            if (!this.activity.isRtmpMode) {
                this.activity.getBroadcaster().publisher.performNormalBitrate();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; that case stops
        // here and asks not to be restarted again.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        try {
            int resultCode = intent.getIntExtra("resultCode", -1);
            Intent data = (Intent) intent.getParcelableExtra("data");
            this.activity = (LiveVideoBroadcastActivity) ActivityStack.getTopActivity();
            this.activity.screenSharingService = this;
            NotificationReceiver notificationReceiver = new NotificationReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PlatformCompat.startScreenSharingForeground(this, notificationReceiver.buildScreenCaptureNotification(this.activity));
            } else {
                startForeground(2, notificationReceiver.buildScreenCaptureNotification(this.activity));
            }
            startProjection(resultCode, data);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return Service.START_STICKY;
    }
}

/*
 * Static one-call wrappers that forward to platform and AndroidX methods. They cover
 * WindowInsets.Builder setters, a MediaSession constructor, the MediaStore downloads URI, shortcut
 * builder options, window and text-cursor settings, saving styleable attributes, and typed
 * foreground starts for the three broadcast services. Each method only passes its arguments on and
 * none checks the device's API level. The class is abstract and holds no state.
 */
package app.util;

import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.content.LocusId;
import android.content.pm.ServiceInfo;
import android.content.pm.ShortcutInfo;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.drawing.OverlayEditText;

import com.mobile.android.eris.R;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.broadcast.BroadcastScreenSharingService;
import com.mobile.eris.broadcast.BroadcasterService;

public abstract class PlatformCompat {

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setMandatoryGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setTappableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    public static MediaSession createMediaSession(Context context, String tag, Bundle sessionInfo) {
        return new MediaSession(context, tag, sessionInfo);
    }

    public static Uri getDownloadsContentUri() {
        // Passes MediaStore's "external" volume name, the same string as
        // MediaStore.VOLUME_EXTERNAL, to get the Downloads collection's content URI.
        return MediaStore.Downloads.getContentUri("external");
    }

    public static void setCursorDrawable(OverlayEditText editText) {
        editText.setTextCursorDrawable(R.drawable.cursor_pink);
    }

    public static void setLocusId(ShortcutInfo.Builder builder, LocusId locusId) {
        builder.setLocusId(locusId);
    }

    public static void setLongLived(ShortcutInfo.Builder builder, boolean longLived) {
        builder.setLongLived(longLived);
    }

    public static void setPersons(ShortcutInfo.Builder builder, Person[] persons) {
        builder.setPersons(persons);
    }

    public static void disableStatusBarContrast(Window window) {
        // Passing false lets a transparent status bar stay transparent instead of the system
        // drawing a contrast scrim behind it.
        window.setStatusBarContrastEnforced(false);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setDisplayCutout(WindowInsets.Builder builder, DisplayCutout cutout) {
        builder.setDisplayCutout(cutout);
    }

    public static void saveStyleableData(CoordinatorLayout layout, Context context, int[] styleable, AttributeSet attrs, TypedArray array, int defStyleRes) {
        // Uses 0 for defStyleAttr and passes the caller's value as defStyleRes.
        // saveStyleableDataReversed below swaps which of the two is zero.
        layout.saveAttributeDataForStyleable(context, styleable, attrs, array, 0, defStyleRes);
    }

    public static void startRecorderForeground(BroadcastRecorderService service, Notification notification) {
        // The service type given to startForeground must be one the service declares in its
        // manifest. The recorder and screen-sharing services both use notification id 2 with the
        // media projection type.
        service.startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    public static void startScreenSharingForeground(BroadcastScreenSharingService service, Notification notification) {
        service.startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    public static void startBroadcastForeground(BroadcasterService service, Notification notification) {
        // The broadcaster uses its own notification id, 101, with the camera foreground type.
        service.startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void saveStyleableDataReversed(CoordinatorLayout layout, Context context, int[] styleable, AttributeSet attrs, TypedArray array, int defStyleAttr) {
        layout.saveAttributeDataForStyleable(context, styleable, attrs, array, defStyleAttr, 0);
    }
}

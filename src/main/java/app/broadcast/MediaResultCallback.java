/*
 * Async callback with two modes set by the constructor. Mode 0 takes image bytes, writes them to a
 * cache file whose name is built from the prefix, the message's profile id and the file key, then
 * sends the chat message with that file through the panel. Mode 1 takes an effect view, adds it
 * invisible to the layout and posts a DispatchRunnable on it, which reads this callback's stored
 * start point, anchor and end point. Failures inside either mode are reported and swallowed, and
 * onFailed does nothing.
 */
package app.broadcast;

import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import animation.reaction.BroadcastEffects;
import app.call.CacheFileManager;
import app.effect.DispatchRunnable;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.base2.AsyncCallback;

import com.mobile.eris.model.ChatMessage2;

import java.io.File;

public final class MediaResultCallback implements AsyncCallback {
    public final Object target;
    public final Object container;
    public final Object broadcast;
    public final Object key;
    public final Object view;
    /**
     * Chooses the onSuccesfull branch. The generic fields hold different types per mode; in mode
     * 1, key holds the start point and broadcast the end point.
     */
    public final int mode;

    public MediaResultCallback(BroadcastPanel panel, String prefix, ChatMessage2 message, String fileKey, String extra) {
        this.mode = 0;
        this.target = panel;
        this.container = prefix;
        this.broadcast = message;
        this.key = fileKey;
        this.view = extra;
    }

    public MediaResultCallback(BroadcastEffects effects, RelativeLayout layout, Point start, View anchor, Point end) {
        this.mode = 1;
        this.target = effects;
        this.container = layout;
        this.key = start;
        this.view = anchor;
        this.broadcast = end;
    }

    @Override
    public final void onSuccesfull(Object... result) {
        switch (this.mode) {
            case 0:
                try {
                    byte[] bytes = (byte[]) result[0];
                    // Example: prefix "p", profile 7 and key "k" give a name built from "p_7_k"
                    // with a ".jpeg" suffix passed to createFile.
                    File file = CacheFileManager.createFile((String) this.container + "_" + ((ChatMessage2) this.broadcast).getProfileId() + "_" + (String) this.key, ".jpeg");
                    AppUtils.writeBytes(bytes, file);
                    ((BroadcastPanel) this.target).sendMessageWithFile((ChatMessage2) this.broadcast, (String) this.container, null, file, (String) this.view, (String) this.key, false);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                // Any mode other than 0 takes this branch, and a null result array does nothing.
                if (result != null) {
                try {
                    View effectView = (View) result[0];
                    effectView.setVisibility(View.INVISIBLE);
                    ((RelativeLayout) this.container).addView(effectView);
                    // The view stays invisible until the posted runnable in mode 8 runs after it
                    // has been added to the layout.
                    effectView.post(new DispatchRunnable(this, effectView, 8));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }

                return;
            }
        }
    }

    @Override
    public final void onFailed(Object... error) {
    }

    private void onFailedCache(Object... args) {
    }

    private void onFailedEffect(Object... args) {
    }
}

/*
 * Runs one deferred task chosen by kind. The value slots are untyped, and run casts them as that
 * kind needs. Kind 0 repositions a dialog window. Kind 1 copies a cached video to a file and
 * reports through a callback. Kind 8 animates a view across the screen and removes it at the end.
 * Kind 9 starts a zoom-out animation. Any other kind does nothing.
 */
package app.story;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import com.mobile.android.eris.R;

import animation.reaction.BroadcastEffects;
import app.base2.AsyncCallback;
import app.telbelor.edit.StoryUploader;
import app.util.CrashReporter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A task that runs later with up to four values; kind picks the task. Kind 0 places the story
 * settings dialog by its anchor once the dialog's view is laid out; kind 1 writes a story video
 * from the video cache to a file and hands the file on. The word game's effects: the five-value
 * form (kind 8) flies the cross of a player's last wrong try from the middle of the effects layer
 * onto the player's picture; kind 9 starts the result picture of BroadcastEffects.showWinnerTrophy.
 */
public final class PositionRunnable implements Runnable {

    /**
     * The meaning of these slots depends on kind, and run casts each one per case. A caller must
     * fill them in the layout its kind expects, or the cast throws.
     */
    public final Object owner;
    public final Object contentView;
    public final Object animatedLayout;
    public final Object parentLayout;
    public final Object payload;
    public final int kind;

    /**
     * The general form, with the kind given explicitly.
     */
    public PositionRunnable(Object owner, Object contentView, Object animatedLayout, Object parentLayout, Object payload, int kind) {
        this.owner = owner;
        this.contentView = contentView;
        this.animatedLayout = animatedLayout;
        this.parentLayout = parentLayout;
        this.payload = payload;
        this.kind = kind;
    }

    /**
     * The five-value form always builds kind 8.
     */
    public PositionRunnable(Object owner, Object contentView, Object animatedLayout, Object parentLayout, Object payload) {
        this(owner, contentView, animatedLayout, parentLayout, payload, 8);
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                try {
                    // Kind 0: contentView carries the window's LayoutParams, and positionDialog
                    // gets them with the two views. Only afterwards does setAttributes write them
                    // to the Window in payload, so the new position takes effect.
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) contentView;
                    ((StoryShareDialog) owner).positionDialog((View) animatedLayout, (View) parentLayout, params, true);
                    ((Window) payload).setAttributes(params);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 1:
                // Kind 1: parentLayout is the target file, animatedLayout the cache key, and
                // payload the AsyncCallback.
                File file = (File) parentLayout;
                try {
                    CacheDataSource source = new CacheDataSource.Factory().setCache(StoryUploader.getCache()).createDataSource();
                    source.open(new DataSpec.Builder().setUri("cache://" + animatedLayout).setKey((String) animatedLayout).build());
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies up to 8192 bytes per read until read returns no more. For
                        // example, 20,000 cached bytes usually arrive as 8192, 8192 and 3616.
                        for (int n; (n = source.read(buffer, 0, buffer.length)) > 0; ) out.write(buffer, 0, n);
                    } finally {
                        // The cache source is closed even when writing fails, after
                        // try-with-resources has closed the file stream.
                        source.close();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    ((AsyncCallback) payload).onFailed();
                    // Returning here keeps onSuccesfull from running after onFailed.
                    return;
                }
                ((AsyncCallback) payload).onSuccesfull(file);
                return;
            case 8: {
                // Kind 8: contentView is the player's picture, animatedLayout the cross,
                // parentLayout the effects layer, and payload the callback.
                View member = (View) contentView;
                View cross = (View) animatedLayout;
                ViewGroup layer = (ViewGroup) parentLayout;
                try {
                    // Screen positions are used because the two views can sit in different
                    // parents, so their local coordinates cannot be compared directly.
                    int[] from = new int[2];
                    int[] to = new int[2];
                    cross.getLocationOnScreen(from);
                    member.getLocationOnScreen(to);
                    // Shrinks the cross to the picture's width, e.g. 100/400 gives 0.25. If either
                    // view is not laid out yet, 0.2 is used.
                    float scale = member.getWidth() > 0 && cross.getWidth() > 0 ? (float) member.getWidth() / cross.getWidth() : 0.2f;
                    // Moves the cross's centre onto the picture's centre. For example, a 400-wide
                    // cross at x 500 and a 100-wide picture at x 100 give -400 + (-150) = -550,
                    // taking the cross's centre from 700 to 150.
                    cross.animate().translationXBy(to[0] - from[0] + (member.getWidth() - cross.getWidth()) / 2f)
                            .translationYBy(to[1] - from[1] + (member.getHeight() - cross.getHeight()) / 2f)
                            .scaleX(scale).scaleY(scale).setStartDelay(500L).setDuration(700L)
                            .withEndAction(() -> BroadcastEffects.removeViewAndNotify(layer, cross, (AsyncCallback) payload)).start();
                } catch (Exception e) {
                    // A failure is reported and swallowed.
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 9:
                try {
                    // Kind 9: owner is the BroadcastEffects whose activity loads the animation,
                    // and the listener gets this runnable and kind 9.
                    Animation zoomOut = AnimationUtils.loadAnimation(((BroadcastEffects) owner).activity, R.anim.live_stream_start_animation_zoom_out);
                    zoomOut.setAnimationListener(new AnimationCallback(this, 9));
                    ((View) animatedLayout).startAnimation(zoomOut);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            // Other kinds do nothing.
            default:
        }
    }
}

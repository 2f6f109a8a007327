/*
 * AsyncCallback whose kind decides what its four untyped slots hold and what success or failure
 * does. Kind 0 holds an HttpSender, URL, JSON body and listener, and on failure it posts the
 * request over HTTP. Kind 1 holds a BroadcastController, a fallback callback, a JSON body and a
 * request id. On success it sends the body over the socket; on failure it removes the pending
 * listener and runs the fallback. Kind 2, kind 3 and the remaining kinds act only on success and
 * drive broadcast view effects and reaction animations.
 */
package app.call2;

import animation.reaction.BroadcastEffects;
import animation.reaction.FlyInTask;
import app.base2.AsyncCallback;
import app.broadcast.BroadcastBattleView;
import app.broadcast2.BroadcastController;
import app.util.CrashReporter;
import com.mobile.eris.model.ChatMessage2;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public final class TaskCallback implements AsyncCallback
{
    public final int kind;
    public final Object target;
    public final Object context;
    public final Object payload;
    public final Object extra;
    
    /**
     * Slot types must match the kind, because each branch casts them without checking.
     */
    public TaskCallback(final Object target, final Object context, final Object payload, final Object extra, final int kind) {
        this.kind = kind;
        this.target = target;
        this.context = context;
        this.payload = payload;
        this.extra = extra;
    }
    
    /**
     * Kind-1 form: jsonObject goes into payload and the fallback into context, the reverse of the
     * parameter order.
     */
    public TaskCallback(final BroadcastController controller, final JSONObject jsonObject, final TaskCallback taskCallback, final Long n) {
        this.kind = 1;
        this.target = controller;
        this.payload = jsonObject;
        this.context = taskCallback;
        this.extra = n;
    }
    
    private final void ignore(final Object... array) {
    }
    
    private final void discard(final Object... array) {
    }
    
    private final void skip(final Object... array) {
    }
    
    private final void drop(final Object... array) {
    }
    
    @Override
    public final void onFailed(final Object... array) {
        switch (this.kind) {
            case 0: {
                try {
                    ((HttpSender)this.target).post((String)this.context, (JSONObject)this.payload, (ResponseListener)this.extra);
                }
                catch (Exception ex2) {
                    CrashReporter.instance.reportSafely(ex2, true);
                }
                return;
            }
            case 1: {
                try {
                    ((HashMap)((BroadcastController)this.target).dataSource).remove((Long)this.extra);
                    ((TaskCallback)this.context).onFailed();
                }
                catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                return;
            }
            default: {
                return;
            }
        }
    }
    
    @Override
    public final void onSuccesfull(final Object... array) {
        final Object extra = this.extra;
        final Object payload = this.payload;
        final Object context = this.context;
        final Object target = this.target;
        switch (this.kind) {
            // Kind 0 has nothing to do on success.
            case 0: {
                break;
            }
            case 1: {
                try {
                    ((BroadcastController)target).sendCompressed((JSONObject)payload);
                }
                catch (Exception ex2) {
                    // A failed send after the socket has opened takes the same fallback path as a
                    // failed connection.
                    this.onFailed(new Object[0]);
                    CrashReporter.instance.reportSafely(ex2, true);
                }
                break;
            }
            case 2: {
                final BroadcastBattleView broadcastBattleView = (BroadcastBattleView)target;
                final ViewGroup viewGroup = (ViewGroup)context;
                try {
                    // Expects a View as the first argument. That view, the ImageView in payload
                    // and the one in extra are removed from the group in that order.
                    final View view = (View)array[0];
                    broadcastBattleView.broadcastController.effects.getClass();
                    BroadcastEffects.removeViewAndNotify(viewGroup, view, null);
                    broadcastBattleView.broadcastController.effects.getClass();
                    BroadcastEffects.removeViewAndNotify(viewGroup, (ImageView)payload, null);
                    broadcastBattleView.broadcastController.effects.getClass();
                    BroadcastEffects.removeViewAndNotify(viewGroup, (ImageView)extra, null);
                }
                catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                return;
            }
            case 3: {
                final BroadcastEffects broadcastEffects = (BroadcastEffects)target;
                final Long id = ((ChatMessage2)context).getId();
                final GifImageView gifImageView = (GifImageView)payload;
                final ImageView imageView = (ImageView)extra;
                // Passes the message id, the GIF view and the image view on to playNext.
                broadcastEffects.playNext(id, gifImageView, imageView);
                return;
            }
            default: {
                final FlyInTask flyInTask = (FlyInTask)target;
                final View view2 = flyInTask.view;
                try {
                    // Clears the view's tag and copies the x coordinate from payload's point into
                    // context's point. It then passes extra and the updated context point to
                    // animateReactionSimple.
                    view2.setTag(null);
                    ((Point)context).x = ((Point)payload).x;
                    flyInTask.host.animateReactionSimple(view2, (Point)extra, (Point)context, flyInTask.callback, null, true);
                }
                catch (Exception ex3) {
                    CrashReporter.instance.reportSafely(ex3, true);
                }
                return;
            }
        }
    }
}

package app.chat.request;

import app.util.CrashReporter;

import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioTrack;
import android.view.View;

import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.util.ConditionVariable;
import com.google.android.exoplayer2.util.NetworkTypeObserver;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalListeners;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.mobile.eris.model.ServerResponse;

/**
 * One Runnable for many deferred calls. taskId picks the target, and receiver and payload must
 * have the types cast for that id, or run throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int taskId;
    public final Object receiver;
    public final Object payload;

    public DispatchRunnable(final Object receiver, Object payload, int id) {
        this.taskId = id;
        this.receiver = receiver;
        this.payload = payload;
    }

    /**
     * The fixed id 17 falls to the default branch, the only case that takes a String payload and a
     * Violation receiver. Any other id without its own case lands there too.
     */
    public DispatchRunnable(final String payload, final Violation receiver) {
        this.taskId = 17;
        this.payload = payload;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            default: {
                FragmentStrictMode.b((String)this.payload, (Violation)this.receiver);
                break;
            }
            case 16: {
                FragmentStrictMode.a((FragmentStrictMode.Policy)this.receiver, (Violation)this.payload);
                break;
            }
            case 15: {
                RemovalListeners.a((RemovalListener)this.receiver, (RemovalNotification)this.payload);
                break;
            }
            case 14: {
                SphericalGLSurfaceView.b((SphericalGLSurfaceView)this.receiver, (SurfaceTexture)this.payload);
                break;
            }
            case 13: {
                VideoRendererEventListener.EventDispatcher.b((VideoRendererEventListener.EventDispatcher)this.receiver, (Exception)this.payload);
                break;
            }
            case 12: {
                VideoRendererEventListener.EventDispatcher.j((VideoRendererEventListener.EventDispatcher)this.receiver, (String)this.payload);
                break;
            }
            case 11: {
                VideoRendererEventListener.EventDispatcher.f((VideoRendererEventListener.EventDispatcher)this.receiver, (VideoSize)this.payload);
                break;
            }
            case 10: {
                Util.a((SettableFuture)this.receiver, (ListenableFuture)this.payload);
                break;
            }
            case 9: {
                NetworkTypeObserver.a((NetworkTypeObserver)this.receiver, (NetworkTypeObserver.Listener)this.payload);
                break;
            }
            case 8: {
                final ConditionVariable condition = (ConditionVariable)this.payload;
                DefaultAudioSink.a((AudioTrack)this.receiver, condition);
                break;
            }
            case 7: {
                AudioRendererEventListener.EventDispatcher.c((AudioRendererEventListener.EventDispatcher)this.receiver, (String)this.payload);
                break;
            }
            case 6: {
                JobInfoSchedulerService.a((JobInfoSchedulerService)this.receiver, (JobParameters)this.payload);
                break;
            }
            case 5: {
                ProfileInstallerInitializer.a((ProfileInstallerInitializer)this.receiver, (Context)this.payload);
                break;
            }
            case 4: {
                DispatchQueue.a((DispatchQueue)this.receiver, (Runnable)this.payload);
                break;
            }
            case 3: {
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback)this.receiver, (Typeface)this.payload);
                break;
            }
            case 2: {
                ViewTransition.a((ViewTransition)this.receiver, (View[])this.payload);
                break;
            }
            // Delivers on whatever thread runs this; case 0 posts it to the main looper.
            case 1: {
                ((ApiRequest2)this.receiver).deliverResult((ServerResponse)this.payload);
                break;
            }
            // Performs the request on the calling thread. Request type 52 is delivered on that
            // same thread, and all other types are posted to the main thread as task 1. A null url
            // gives a null response, so only the progress bar is hidden. A throw is reported and
            // nothing is delivered.
            case 0: {
                final String requestUrl = (String)this.payload;
                ApiRequest2 apiRequest2 = (ApiRequest2)this.receiver;
                try {
                    final ServerResponse execute2 = apiRequest2.execute2(requestUrl);
                    if (apiRequest2.requestType == 52) {
                        apiRequest2.deliverResult(execute2);
                    } else {
                        ApiRequest2.MAIN_HANDLER.post(new DispatchRunnable(apiRequest2, execute2, 1));
                    }
                }
                catch (final Throwable t) {
                    CrashReporter.INSTANCE.report(t, true);
                }
                break;
            }
        }
    }
}

/*
 * Runs one of several small deferred actions on a receiver and a payload, chosen by taskId, so one
 * Runnable type can be posted to handlers or executors. Case 0 is the request path: it runs
 * ApiRequest2.execute on the current thread, then delivers directly for request type 52 or posts a
 * case 1 instance to the main handler, which calls deliverResult. Other ids forward events to
 * media, cache, future, font, job and fragment strict-mode objects.
 */
package app.chat.request;

import app.util.CrashReporter;

import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioTrack;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.profileinstaller.ProfileInstaller;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.util.ConditionVariable;
import com.google.android.exoplayer2.util.NetworkTypeObserver;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.mobile.eris.model.ServerResponse;

public final class DispatchRunnable implements Runnable {
    public final int taskId;
    public final Object receiver;
    public final Object payload;

    /**
     * The id must match the types run casts receiver and payload to; a mismatch surfaces as a
     * ClassCastException only when run executes.
     */
    public DispatchRunnable(final Object receiver, Object payload, int id) {
        this.taskId = id;
        this.receiver = receiver;
        this.payload = payload;
    }

    /**
     * Fixes taskId at 17, which run handles in the default branch: payload is the logged text and
     * receiver the violation that is thrown.
     */
    public DispatchRunnable(final String payload, final Violation receiver) {
        this.taskId = 17;
        this.payload = payload;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            // Any id without its own case, 17 included, logs and rethrows the receiver as a
            // Violation on whatever thread runs this.
            default: {
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + this.payload, (Violation)this.receiver);
                throw (Violation)this.receiver;
            }
            case 16: {
                ((FragmentStrictMode.Policy)this.receiver).getListener$fragment().onViolation((Violation)this.payload);
                break;
            }
            case 15: {
                ((RemovalListener)this.receiver).onRemoval((RemovalNotification)this.payload);
                break;
            }
            case 13: {
                ((VideoRendererEventListener.EventDispatcher)this.receiver).videoCodecError((Exception)this.payload);
                break;
            }
            case 12: {
                ((VideoRendererEventListener.EventDispatcher)this.receiver).decoderReleased((String)this.payload);
                break;
            }
            case 11: {
                ((VideoRendererEventListener.EventDispatcher)this.receiver).videoSizeChanged((VideoSize)this.payload);
                break;
            }
            case 10: {
                // A cancelled output cancels its input.
                if (((SettableFuture)this.receiver).isCancelled()) ((ListenableFuture)this.payload).cancel(false);
                break;
            }
            case 9: {
                ((NetworkTypeObserver.Listener)this.payload).onNetworkTypeChanged(((NetworkTypeObserver)this.receiver).getNetworkType());
                break;
            }
            case 8: {
                final ConditionVariable condition = (ConditionVariable)this.payload;
                // Releases the track off the playback thread and then opens the condition.
                try {
                    ((AudioTrack)this.receiver).flush();
                    ((AudioTrack)this.receiver).release();
                } finally {
                    // Kept in finally so a thread waiting on the condition is released even when
                    // flush or release throws.
                    condition.open();
                }
                break;
            }
            case 7: {
                ((AudioRendererEventListener.EventDispatcher)this.receiver).decoderReleased((String)this.payload);
                break;
            }
            case 6: {
                ((JobInfoSchedulerService)this.receiver).jobFinished((JobParameters)this.payload, false);
                break;
            }
            case 5: {
                ProfileInstaller.writeProfile((Context)this.payload);
                break;
            }
            case 3: {
                ((ResourcesCompat.FontCallback)this.receiver).onFontRetrieved((Typeface)this.payload);
                break;
            }
            case 1: {
                ((ApiRequest2)this.receiver).deliverResult((ServerResponse)this.payload);
                break;
            }
            case 0: {
                final String requestUrl = (String)this.payload;
                ApiRequest2 apiRequest2 = (ApiRequest2)this.receiver;
                try {
                    // If execute throws, the error is reported and nothing is delivered, so the
                    // callback never runs for that request.
                    final ServerResponse response = apiRequest2.execute(requestUrl);
                    // Type 52 is delivered on this thread right away; every other type reaches
                    // deliverResult on the main thread through MAIN_HANDLER.
                    if (apiRequest2.requestType == 52) {
                        apiRequest2.deliverResult(response);
                    } else {
                        ApiRequest2.MAIN_HANDLER.post(new DispatchRunnable(apiRequest2, response, 1));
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

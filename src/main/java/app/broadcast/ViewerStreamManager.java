/*
 * Starts and releases viewer video streams, keeping each started VideoState in the static
 * activeStreams list shared by all instances. bindStreamSource fills a VideoState from a
 * NextMatchHolder with stream id, URL, credentials, view and model. startPlayback then opens a
 * conference session through ConferenceRegistry or a muted ExoPlayer for the URL, and adds the
 * state to the list. releasePlayers stops players for one stream id or all, under lock, and prunes
 * the list to match.
 */
package app.broadcast;

import android.os.Handler;
import android.view.View;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.Device;
import com.mobile.eris.model.StreamInfo;

import app.base2.SessionState;
import app.conference.ConferenceRegistry;
import app.util.AppUtils;
import app.util.CrashReporter;

import java.util.ArrayList;
import java.util.Iterator;

import pl.droidsonroids.gif.GifImageView;

public final class ViewerStreamManager {
    public Handler handler;
    public final Object lock = new Object();
    public static final ArrayList activeStreams = new ArrayList();
    public final MainActivity activity;

    /**
     * A URL template gets its #streamname replaced and device credentials for that name; otherwise
     * conference streams get Device.buildConferenceUrl plus credentials, and all others
     * Device.buildPlaybackUrl with no credentials set.
     */
    public static void bindStreamSource(NextMatchHolder source, VideoState target) {
        // The stream's key names it in its URL template (#streamname); a guest's status (info)
        // gives only its stream id, which then names it.
        String streamName = source.stream.getStreamKey();
        String template = source.stream.getStreamUrl();
        target.streamId = source.info != null ? source.info.getStreamId() : source.stream.getId();

        if (AppUtils.isEmpty(streamName)) {
            streamName = String.valueOf(target.streamId);
        }

        if (!AppUtils.isEmpty(template)) {
            target.url = template.replace("#streamname", streamName);
            target.streamCredentials = SessionState.DEFAULT.settings.getDevice().getStreamCredentials(streamName);
        } else if (source.stream.isConference()) {
            SessionState session = SessionState.DEFAULT;

            session.settings.getDevice().getClass();

            target.url = Device.buildConferenceUrl(streamName);
            target.streamCredentials = session.settings.getDevice().getStreamCredentials(streamName);
        } else {
            SessionState.DEFAULT.settings.getDevice().getClass();

            target.url = Device.buildPlaybackUrl(streamName);
        }

        target.view = source.view;
        target.model = source.stream;
    }

    /**
     * Looks for the buffering GIF in the parent of the state's view and, only if visible, hides it
     * and clears its drawable. A view with no parent throws, and that is reported.
     */
    public static void hideBufferingView(ViewerStreamManager managerInstance, VideoState state) {

        try {

            View gridChild = (View) state.view.getParent();
            GifImageView bufferingView = (GifImageView) gridChild.findViewById(R.id.broadcast_viewer_grid_buffering_view);
            if (bufferingView != null && bufferingView.getVisibility() == View.VISIBLE) {
                bufferingView.setVisibility(View.GONE);
                bufferingView.setImageDrawable(null);
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * A null resourceId releases every tracked stream and empties the list; otherwise only states
     * whose streamId equals it are handled. Nothing happens when the list is empty. The method is
     * synchronized and also takes lock, so releases run one at a time.
     */
    public final synchronized void releasePlayers(Long resourceId) {
        try {
            synchronized (this.lock) {
                if (!activeStreams.isEmpty()) {

                    ConferenceRegistry.getInstance().closeSessions(resourceId, true);

                    Iterator iterator = activeStreams.iterator();

                    while (iterator.hasNext()) {
                        VideoState state = (VideoState) iterator.next();
                        if (state.player != null && (resourceId == null || resourceId.equals(state.streamId))) {
                            try {
                                if (state.holder != null) {
                                    ConferenceRegistry.getInstance().closeSessions(null, false);
                                } else {
                                    Player player = state.player;
                                    if (player != null) {
                                        try {
                                            // A failing stop is reported without the flag and does
                                            // not prevent release, so the player is still released
                                            // and cleared.
                                            player.stop();
                                        } catch (Exception e) {
                                            CrashReporter.instance.report(e, false);
                                        }

                                        state.player.release();
                                        state.player = null;
                                    }
                                }
                            } catch (Exception e) {
                                CrashReporter.instance.report(e, true);
                            }
                        }
                    }

                    // Removal is a second pass, so matching states leave the list even when they
                    // had no player; the iterator's remove avoids a concurrent-modification error.
                    if (resourceId == null) {
                        activeStreams.clear();
                    } else {
                        iterator = activeStreams.iterator();

                        while (iterator.hasNext()) {
                            VideoState state = (VideoState) iterator.next();
                            if (resourceId.equals(state.streamId)) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }

    }

    public ViewerStreamManager(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Needs url, view and model set by bindStreamSource. Conference streams close existing
     * sessions and start one on the CustomSurfaceViewRenderer; others get a muted, prepared
     * ExoPlayer with asynchronous MediaCodec queueing. A conference failure is reported yet the
     * state is still marked started and tracked; a player failure skips both.
     */
    public final void startPlayback(VideoState state) {
        MainActivity activity = this.activity;

        try {
            state.playbackRequested = true;
            if (state.model.isConference()) {
                try {
                    ConferenceRegistry.getInstance().closeSessions(null, true);
                    CustomSurfaceViewRenderer sink = (CustomSurfaceViewRenderer) state.view;

                    state.holder = ConferenceRegistry.getInstance().startSession(null, sink, state, new BroadcastAnnouncement(this, state, 4));

                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
            } else {
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
                renderersFactory.forceEnableMediaCodecAsynchronousQueueing();
                state.player = LiveStreamPlayer.createPlayer(activity, renderersFactory, state.url);
                state.player.addListener(new PlayerEventListener(this, state));
                state.player.setVolume(0.0F);
                state.player.prepare();
            }

            state.started = true;
            activeStreams.add(state);
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }

    }
}

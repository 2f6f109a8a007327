/*
 * Sets up and tears down an audio or video call on a call activity using WebRTC renderers.
 * startCall ends any earlier session, then builds the signaler, the floating window config, one
 * shared EGL context and both surface renderers, and finally creates the PeerCall and links it
 * back to the signaler. The activity's call type string steers the UI setup and the ringtone
 * choice. layoutRenderer switches one renderer between full screen and a draggable corner preview,
 * and layoutVideoViews sets both side by side. setVideoMode swaps which renderer is large and
 * toggles the call screen's controls, and endCall closes the session on a separate thread.
 */
package app.call;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DeviceInfo2;
import app.util.ViewHelper;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import java.util.Map;

import org.json.JSONException;
import org.webrtc.EglBase;

public final class MediaCallController {
    public FloatingWindow webrtcHolder;
    /**
     * Current call session. startCall ends the old one before replacing it.
     */
    public PeerCall callSession;
    /**
     * Signaling object for the current contact. startCall gives it back references to the session
     * and to this controller.
     */
    public CallSignaler callInfo;
    public CustomSurfaceViewRenderer localRenderer;
    public CustomSurfaceViewRenderer remoteRenderer;
    public MediaCallActivity activity;
    /**
     * Media type map built from the activity's call type and passed to both the session and the
     * call UI.
     */
    public Map callParams;
    /**
     * Context for audio services and players in createRingtonePlayer. If it is null, that method
     * reports the failure and returns null.
     */
    public MainActivity mainActivity;

    /**
     * remote true notifies the peer through the signaler first. A signaling failure is reported
     * but does not stop the local session from closing.
     */
    public final void endCall(boolean remote) {
        try {
            if(remote && callInfo != null) {
                callInfo.sendCallEnded();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

        if(callSession != null) {
            // Session shutdown runs on a new thread with task code 3, so the caller is not
            // blocked.
            new Thread(new UiTaskRunnable(callSession, 3)).start();
        }
    }
    public final int computeTopMargin() {
        // Example: a 24 px status bar gives round(28.8) = 29 px.
        return Math.round((float) AppUtils.getStatusBarHeight(activity) * 1.2f);
    }
    public final void startCall(Long contactId) throws JSONException {
        // Any previous session is closed first, without notifying the peer.
        endCall(false);

        callInfo = new CallSignaler(contactId);
        webrtcHolder = new FloatingWindow();

        try {
            // A failure while preparing the window config is only printed, and setup carries on.
            webrtcHolder.config = FloatingWindow.prepare();
        } catch (Throwable tr) { tr.printStackTrace(); }

        callParams = callInfo.buildMediaTypes(activity.callType);
        View ui = activity.findViewById(R.id.media_call_container);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ui.getLayoutParams();

        EglBase rootEglBase = null;
        EglBase.Context eglBaseContext;

        // The container and the timer text are both pushed below the status bar by the same
        // margin.
        lp.topMargin = computeTopMargin();
        ui.setLayoutParams(lp);

        ui = activity.findViewById(R.id.media_call_time_text);
        lp = (RelativeLayout.LayoutParams) ui.getLayoutParams();
        lp.topMargin = computeTopMargin();

        ui.setLayoutParams(lp);

        remoteRenderer = activity.findViewById(R.id.webrtc_remote_video_view);
        localRenderer = activity.findViewById(R.id.webrtc_local_video_view);

        // One EGL context is created here and shared by both renderers and the session.
        rootEglBase = EglBase.create();
        eglBaseContext = rootEglBase.getEglBaseContext();

        localRenderer.init(eglBaseContext, null);
        remoteRenderer.init(eglBaseContext, null);

        // The remote view starts hidden, and the local preview starts full screen.
        remoteRenderer.setVisibility(View.INVISIBLE);
        localRenderer.setVisibility(View.VISIBLE);

        layoutRenderer(localRenderer, true);

        callSession = new PeerCall(
                activity,
                localRenderer, remoteRenderer,
                webrtcHolder.config, callInfo, callParams,
                this,
                eglBaseContext
        );

        // Back references are set after construction, so the signaler can reach the session and
        // this controller.
        callInfo.peerCall = callSession;
        callInfo.context = this;
        callInfo.callEnded = true;

        // CRA and CRV send the call status with the contact id and set up the UI with false as the
        // first flag. CAA and CAV only set up the UI, with true. Any other type skips both.
        if("CRA".equals(activity.callType) || "CRV".equals(activity.callType)) {
            callInfo.sendCallStatus(activity.callType, activity.contact.getId());
            activity.setupCallUi(false, false, callParams);
        } else if("CAA".equals(activity.callType) || "CAV".equals(activity.callType)) {
            activity.setupCallUi(true, false, callParams);
        }
    }
    // Outgoing calls play a looping dial tone, incoming calls the default ringtone.
    public final MediaPlayer createRingtonePlayer() {
        // Returns null when the audio manager is missing, the ringer mode is not normal, or a step
        // throws. Otherwise the returned player is left to the caller to stop and release.
        MediaPlayer mp = null;
        Uri defSound;
        AudioManager am;
        float streamVol;
        float maxVol;
        boolean needsPrepare = false;
        boolean hasSource = true;

        try {
            if((am = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE)) != null) {
                if(am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    if("CRA".equals(activity.callType) || "CRV".equals(activity.callType)) {
                        // The dial tone starts looping at once. If create fails, mp stays null.
                        mp = MediaPlayer.create(mainActivity, R.raw.dial_tone);

                        if(mp != null) {
                            mp.setLooping(true);
                            mp.start();
                        }
                    } else {
                        mp = new MediaPlayer();
                        defSound = null;

                        try {
                            defSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        } catch (Exception e) {}

                        if(defSound != null) {
                            try {
                                // A data source set here needs prepare before start, which
                                // needsPrepare tracks. MediaPlayer.create below returns a player
                                // that is already prepared.
                                mp.setDataSource(mainActivity, defSound);
                                needsPrepare = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                mp.release();
                                // On failure the player is released and replaced by one created
                                // from the system default ringtone setting.
                                mp = MediaPlayer.create(mainActivity, Settings.System.DEFAULT_RINGTONE_URI);
                            }
                        } else {
                            mp.release();
                            mp = MediaPlayer.create(mainActivity, Settings.System.DEFAULT_RINGTONE_URI);
                        }

                        // If that also fails, an empty player is returned so the caller gets an
                        // object, but it is never started.
                        if(mp == null) {
                            mp = new MediaPlayer();
                            hasSource = false;
                        }

                        streamVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                        maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                        // Volume is the music stream's share of its maximum. Example: 7 of 15
                        // gives about 0.47 for both channels.
                        streamVol = streamVol / maxVol;

                        mp.setVolume(streamVol, streamVol);

                        // Playback starts only with a usable source and a non-zero ring volume. A
                        // silent ring stream returns the player unstarted.
                        if(hasSource && am.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                            mp.setAudioStreamType(AudioManager.STREAM_RING);
                            mp.setLooping(true);
                            if(needsPrepare) {
                                mp.prepare();
                            }
                            mp.start();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }

        return mp;
    }
    /**
     * large true fills the parent and removes touch handling. large false makes a corner preview
     * that draws as a media overlay above the large view.
     */
    public final void layoutRenderer(
            final CustomSurfaceViewRenderer renderer,
            boolean large
    ) {
        RelativeLayout.LayoutParams lp;

        renderer.setX(0);
        renderer.setZOrderMediaOverlay(!large);
        renderer.setOnClickListener(null);

        if(large) {
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            renderer.setLayoutParams(lp);
            renderer.setOnTouchListener(null);
            renderer.setY(0f);
        } else {
            renderer.setY(computeTopMargin());

            Point sSize = AppUtils.getScreenSize(activity);

            // Small preview in portrait 720x1280 proportions
            int width = Math.round(sSize.x * 0.30f);
            // Example: on a 1080 px wide screen, width is 324 and height is 324 * 1280 / 720 =
            // 576. The preview sits 5 dp from the right edge.
            int height = Math.round((float) width * 1280 / 720);

            lp = new RelativeLayout.LayoutParams(
                    width,
                    height
            );

            renderer.setX(sSize.x - width - AppUtils.dpToPx(activity, 5));
            renderer.setLayoutParams(lp);

            ViewGroup rootView = (ViewGroup) renderer.getParent();

            // Removing and re-adding the view moves it to the end of its parent, and
            // bringChildToFront keeps it above the large renderer. The parent must be a ViewGroup.
            rootView.removeView(renderer);
            rootView.addView(renderer);
            rootView.bringChildToFront(renderer);

            renderer.setOnTouchListener(new DragTouchListener(this, renderer));

            ViewHelper.setRoundedOutline(renderer, 12);
        }
    }
    /**
     * Places the remote renderer, then the local one, side by side. Each is half the screen wide
     * and 60% of its height. On 1080x1920 the remote view gets x 0 and the local x 540, both
     * 540x1152, below the status bar margin.
     */
    public final void layoutVideoViews() {
        CustomSurfaceViewRenderer[] renderers = new CustomSurfaceViewRenderer[] {remoteRenderer, localRenderer};
        CustomSurfaceViewRenderer renderer;
        RelativeLayout.LayoutParams lp;
        Point sSize;

        int inc = 0;
        int width;
        int height;
        int leftMargin;

        try {
            sSize = AppUtils.getScreenSize(activity);

            for (int i = 0; i < renderers.length; i++) {
                renderer = renderers[i];
                renderer.setOnTouchListener(null);

                renderer.setZOrderMediaOverlay(true);
                height = (int)Math.round((double)sSize.y * 0.6d);
                width = sSize.x / 2;
                leftMargin = width;

                if(inc == 0) {
                    leftMargin = 0;
                }

                renderer.setX(leftMargin);
                renderer.setY(computeTopMargin());

                lp = new RelativeLayout.LayoutParams(width, height);
                renderer.setLayoutParams(lp);
                // Each renderer gets a click dispatcher, plus a task carrying its left margin that
                // is posted to run later on the view's UI thread.
                renderer.setOnClickListener(new ClickDispatcher(this, renderer, 0));

                int left_margin = leftMargin;
                renderer.post(new UiTask(renderer, left_margin, 0));
                ViewHelper.setRoundedOutline(renderer, 0);

                inc++;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
    /**
     * audioMode true makes the remote view large and the local view a preview, shows both, and
     * hides the accept and reject controls. false returns to the local full-screen view with the
     * remote view hidden.
     */
    public final void setVideoMode(boolean audioMode) {
        MediaCallActivity ctx = activity;

        if (audioMode) {
            layoutRenderer(remoteRenderer, true);
            layoutRenderer(localRenderer, false);

            remoteRenderer.setVisibility(View.VISIBLE);
            localRenderer.setVisibility(View.VISIBLE);

            // Audio call types relabel the call type text and start the timer. Other types hide
            // the top bar instead.
            if("CRA".equals(ctx.callType) || "CAA".equals(ctx.callType)) {
                ((TextView) ctx.findViewById(R.id.media_call_type)).setText(AppUtils.getString(R.string.media_call_type_audio));
                ctx.startCallTimer();
            } else {
                ctx.findViewById(R.id.media_call_top_bar).setVisibility(View.GONE);
            }

            ctx.findViewById(R.id.media_call_reject_layout).setVisibility(View.GONE);
            ctx.findViewById(R.id.media_call_sender_accept).setVisibility(View.GONE);
            ctx.findViewById(R.id.media_call_container).setVisibility(View.GONE);

            ctx.findViewById(R.id.media_call_video_onoff).setVisibility(View.VISIBLE);

            ImageView transcribe = ctx.findViewById(R.id.media_call_transcribe);

            // Transcription is offered only when Google Play is available and the running package,
            // read from the main activity held by CallbackTask, differs from the listed name. Its
            // click runs action 0 of ActionClickListener, which starts the call recorder.
            if(DeviceInfo2.isGooglePlayAvailable() && !"com.mobile.android.eris".equals(((MainActivity)CallbackTask.getInstance().payload).getPackageName())) {
                transcribe.setVisibility(View.VISIBLE);
                transcribe.setOnClickListener(new ActionClickListener(this, 0));
            } else {
                transcribe.setVisibility(View.GONE);
            }
        } else {
            layoutRenderer(localRenderer, true);

            layoutRenderer(remoteRenderer, false);
            remoteRenderer.setVisibility(View.GONE);

            ctx.findViewById(R.id.media_call_top_bar).setVisibility(View.VISIBLE);
            ctx.findViewById(R.id.media_call_container).setVisibility(View.VISIBLE);

            ctx.findViewById(R.id.media_call_video_onoff).setVisibility(View.GONE);
        }
    }
}

/*
 * Runs a live broadcast from one activity along one of two paths chosen by activity.isRtmpMode: a
 * session kept in ConferenceRegistry and RtcManager, or an SrsPublisher drawing from an
 * SrsCameraView. The order of calls is attachActivity, which stores the activity and view and
 * calls startPublisher to build the capture side, then startStreaming, which starts publishing,
 * audio routing and a 2 s timer. stopStreaming or resetStream undo these steps. The server is told
 * about the broadcast through request keys 89 (add) and 90 (remove): onPreExecute builds their
 * query and onPostExecute handles the add reply. Connection state lives in connected and
 * connectedAt under connectionLock, and the audio mode to put back lives in savedAudioMode.
 */
package app.broadcast;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.util.Size;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.Device;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.ServerResponse;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

import org.json.JSONException;
import org.json.JSONObject;

import app.video2.AudioTrackInfo;
import app.video2.VideoCallSession;
import app.util.AppGlobals.AppContainer;
import app.util.DateUtils;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.conference.ConferenceRegistry;
import app.effect.LiveSession;
import app.broadcast.conference.ConferenceManager;
import app.call2.CodecConfig;
import app.call2.RtcManager;
import app.chat.request.ResponseHandler;
import app.broadcast2.BroadcastController;
import app.storage.ImageLoader;
import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.util.AppUtils;

public final class LiveBroadcaster implements ResponseHandler, RtmpHandler.RtmpListener, SrsRecordHandler.SrsRecordListener, SrsEncodeHandler.SrsEncodeListener {

    /**
     * Set by attachActivity; almost every method dereferences it, so attachActivity has to run
     * before them.
     */
    public LiveVideoBroadcastActivity activity;
    /**
     * Cast to SrsCameraView when activity.isRtmpMode is false and to CustomSurfaceViewRenderer
     * when it is true, so the layout's view has to match the mode.
     */
    public View surfaceView;
    /**
     * Created by startStreaming only when null and set back to null by cancelTimer, because a
     * cancelled java.util.Timer cannot schedule tasks again.
     */
    public Timer timer;
    /**
     * Built at most once, by attachPreviewInterceptor; resetStream switches its helper on or off.
     */
    public BroadcastController textureInterceptor;
    public boolean audioOnly;
    /** The echo mode of the last enableEcho: 2 echo cancellation on, 4 off. */
    public int echoMode = 2;
    /**
     * Cleared for each new publisher in startPublisher and set at the end of initPreviewSizes,
     * which does nothing while it is true.
     */
    public boolean previewInitialized = false;
    /**
     * Last dialog built by showResolutionDialog; its selection and items are filled in before it
     * is shown.
     */
    public ResolutionDialogFragment resolutionDialog;
    /**
     * connected is set by onRtmpConnected and cleared by stopStreaming and by onRtmpDisconnected,
     * subject to its 15 s rule; connecting is set by onRtmpConnecting and cleared only by
     * stopStreaming; shared turns true once an add reply (key 89) succeeds and is what lets
     * stopStreaming send the remove request.
     */
    public boolean connected = false, connecting, shared;
    /**
     * Holds GridPoint entries; filled by initPreviewSizes on the publisher path, or loaded once by
     * showResolutionDialog on the other path.
     */
    public ArrayList previewSizes;
    /**
     * outputSize goes to setOutputResolution in startStreaming, or on the conference path comes
     * from the local source; bestPreviewSize is chosen in initPreviewSizes, is null when no camera
     * was open, and is used to preselect the dialog entry and size the texture interceptor.
     */
    public GridPoint outputSize, bestPreviewSize;
    /** pendingSince: when a reconnect began (kept reconnecting for 6 s by the 2 s tick, DeferredTask 4). */
    public Long startedAt = null, connectedAt, pendingSince;
    /** The 2 s tick's seconds since the stream started, and the time of the last disconnect notice. */
    public long elapsed, lastDisconnectNotice;
    /**
     * Null until startPublisher runs on the SrsPublisher path; the other path never sets it.
     */
    public SrsPublisher publisher = null;
    /**
     * cameraId -1 means no camera chosen yet; savedAudioMode -2 means no AudioManager mode has
     * been saved, so restoreAudioMode and enableEcho leave the mode alone.
     */
    public int cameraId = -1, savedAudioMode = -2;
    /**
     * Taken from the panel in attachActivity; onPreExecute reads usesRtmp() from it for the
     * protocol flag.
     */
    public Participant streamInfo;
    /**
     * Stored by startStreaming; refreshed on every onRtmpConnected and wrapped in a
     * BroadcastAnnouncement on the conference path.
     */
    public Refreshable callback = null;
    /**
     * Keeps connected and connectedAt written as a pair, so the 15 s check in onRtmpDisconnected
     * reads a connectedAt that matches the flag.
     */
    public final Object connectionLock = new Object();
    public final Object cameraLock = new Object();
    /**
     * Static, so the camera scan is shared by every instance and done once by loadCameraFacing.
     */
    public static final HashMap<Integer, Boolean> cameraFacing = new HashMap<>();

    public final void addBroadcast(boolean privateStream, Integer diamondCount, String allowedGender, String allowedCountry, String blockedCountry, boolean onlyFavoritedMembers, boolean blockMedia, boolean secured, Long selectedGroupId, String password, boolean streamConversion) {
        // Sends key 89 with "broadcaster" followed by the options as text; null diamondCount or
        // selectedGroupId become the text "null" through String.valueOf. Any exception is reported
        // and no request is sent.
        try {
            ((ImageLoader) ((MainActivity) AppContainer.getInstance().mainActivity).services.requestService)
                    .sendRequest(this, 89, false, "broadcaster", String.valueOf(privateStream), allowedGender, allowedCountry, blockedCountry, String.valueOf(diamondCount),
                            String.valueOf(onlyFavoritedMembers), String.valueOf(selectedGroupId), password, String.valueOf(blockMedia), String.valueOf(secured),
                            String.valueOf(streamConversion));
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void attachActivity(LiveVideoBroadcastActivity activity, boolean streamStorage, boolean audioOnly) {
        try {
            // Cleared so getNewStreamSettings starts from the device values and not from a
            // resolution picked in an earlier dialog.
            ResolutionDialogFragment.cachedSettings = null;
            this.audioOnly = audioOnly;
            this.activity = activity;

            streamInfo = activity.broadcastController.broadcast;
            surfaceView = activity.findViewById(R.id.broadcast_surface_view);

            if (surfaceView != null) {
                // In audio-only mode the view's visibility is left as it is; startStreaming later
                // calls setAudioOnlyMode, which hides it on the publisher path.
                if (!audioOnly) {
                    surfaceView.setVisibility(View.VISIBLE);
                }
                // Keeps the display awake for as long as the broadcast view is shown.
                surfaceView.setKeepScreenOn(true);
            }

            // A stream that is still connected is stopped before startPublisher replaces the
            // publisher; resetStream(false, false) also turns the interceptor helper off.
            if (streamStorage && connected) {
                resetStream(false, false);
            }

            startPublisher();
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void setAudioOnlyMode(boolean audioOnly, AsyncCallback onResult) {
        try {
            this.audioOnly = audioOnly;
            // On the publisher path the view is hidden or shown, and the publisher reports the
            // switch through BroadcastAnnouncement kind 7, which wraps onResult.
            if (!activity.isRtmpMode) {
                if (audioOnly) {
                    surfaceView.setVisibility(View.GONE);
                } else {
                    surfaceView.setVisibility(View.VISIBLE);
                }
                publisher.modifyAudioOnlyMode(this.audioOnly, new BroadcastAnnouncement(this, onResult, 7));
            } else {
                // On the conference path the flag is stored in the registry for the current user.
                ConferenceRegistry.getInstance().setAudioOnly(SessionState.DEFAULT.user.getUserId(), this.audioOnly);
                // Success is reported and the panel updated only when a callback was given;
                // startStreaming passes null, so the panel's audio state is not changed from
                // there.
                if (onResult != null) {
                    onResult.onSuccesfull();
                    activity.broadcastController.updateAudioState(this.audioOnly);
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void resetStream(boolean enableBlocking, boolean audioOnly) {
        if (activity != null) {
            // audioOnly is passed on as stopStreaming's keepTrack, which on the conference path
            // becomes setActive(userId, !keepTrack).
            stopStreaming(false, audioOnly);
            // The audio mode saved at stream start is put back only after streaming has stopped.
            restoreAudioMode();
            BroadcastController interceptor = textureInterceptor;
            if (interceptor != null) {
                ((LiveSession) interceptor.helper).setEnabled(enableBlocking);
            }
        }
    }

    /**
     * Synchronized on this instance, so two restarts don't run at once.
     */
    public final synchronized void restartBroadcast() {
        try {
            if (activity.isRtmpMode) {
                AudioTrackInfo track = ConferenceRegistry.getInstance().getTrack();
                if (track != null) {
                    ((VideoCallSession) track).resumeCall();
                }
            } else if (publisher != null) {
                publisher.restartBroadcasting(activity);
                int broadcastType = activity.broadcastType;
                // Type 4 skips echo setup; other types turn echo cancellation on with the type as
                // streamMode, where any non-zero value makes the publisher's third argument true.
                if (broadcastType != 4) {
                    enableEcho(true, broadcastType, null);
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void restoreAudioMode() {
        if (activity != null) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // -2 means nothing was saved, so the current mode is kept.
            if (savedAudioMode != -2) {
                audioManager.setMode(savedAudioMode);
            }
            // Speakerphone is on only when neither a wired headset nor A2DP audio is in use;
            // setStreamingAudioMode applies the same rule.
            audioManager.setSpeakerphoneOn(!audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothA2dpOn());
            AudioRouteManager.instance.stop();
        }
    }

    public final void setMicMuted(boolean muted) {
        if (activity.isRtmpMode) {
            ConferenceRegistry.getInstance();
            // Before the RTC audio module exists, nothing is muted and no error is raised.
            if (RtcManager.getInstance().audioModule != null) {
                RtcManager.getInstance().audioModule.setMicrophoneMute(muted);
            }
        } else if (publisher != null) {
            publisher.setStreamedMuted(muted);
        }
    }

    public static Device getNewStreamSettings() {
        Device newSettings;

        // reuse the resolution picked in the dialog, if any
        Device oldSettings = ResolutionDialogFragment.cachedSettings;
        newSettings = SessionState.DEFAULT.settings.getCurrentDevice();

        // Only output width, output height and stream width are copied from the dialog's choice;
        // every other field keeps the current device's value.
        if (oldSettings != null) {
            newSettings.setOutputWidth(oldSettings.getOutputWidth());
            newSettings.setOutputHeight(oldSettings.getOutputHeight());
            newSettings.setStreamWidth(oldSettings.getStreamWidth());
        }
        return newSettings;
    }

    public final void showResolutionDialog() {
        try {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // Any dialog already shown is removed in the same transaction that adds the new one,
            // so at most one is on screen.
            Fragment existingInstance = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            if (existingInstance != null) {
                transaction.remove(existingInstance);
            }

            int selectedWidth, selectedHeight;

            // On the publisher path the list comes from initPreviewSizes; only the conference path
            // loads it here, and only the first time.
            if (previewSizes == null) {
                if (activity.isRtmpMode) {
                    previewSizes = AppUtils.getPreviewSizes(activity, AppUtils.getCameraId());
                }
            }

            if (previewSizes != null && previewSizes.size() > 0) {
                resolutionDialog = new ResolutionDialogFragment();
                // A size chosen earlier by initPreviewSizes is preselected when there is one.
                if (bestPreviewSize != null) {
                    selectedWidth = bestPreviewSize.x;
                    selectedHeight = bestPreviewSize.y;
                    ArrayList tempArray = previewSizes;
                    resolutionDialog.selectedWidth = selectedWidth;
                    resolutionDialog.selectedHeight = selectedHeight;
                    resolutionDialog.adapter.items = tempArray;
                } else {
                    if (!activity.isRtmpMode) {
                        SrsCameraView cameraView = (SrsCameraView) surfaceView;
                        // With no open camera or no parameters, 720 by 480 is preselected.
                        if (cameraView.getCamera() == null || cameraView.getCamera().getParameters() == null) {
                            selectedWidth = 720;
                            selectedHeight = 480;
                        } else {
                            Camera.Size pictureSize = cameraView.getCamera().getParameters().getPictureSize();
                            selectedWidth = pictureSize.width;
                            selectedHeight = pictureSize.height;
                        }
                    } else {
                        // The conference path preselects the size of its local video source.
                        GridPoint livePreviewSize = ConferenceRegistry.getInstance().getLocalSource();
                        selectedWidth = livePreviewSize.x;
                        selectedHeight = livePreviewSize.y;
                    }
                    ArrayList tempArray = previewSizes;
                    resolutionDialog.selectedWidth = selectedWidth;
                    resolutionDialog.selectedHeight = selectedHeight;
                    resolutionDialog.adapter.items = tempArray;
                }
                resolutionDialog.show(transaction, "dialog");
            } else {
                // An empty or missing list shows a message and no dialog.
                activity.showSnackBar("No resolution available");
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void switchCamera() {
        try {
            if (activity.isRtmpMode) {
                ConferenceRegistry.getInstance().switchCamera();
            } else {
                int currentCamera = publisher.getCameraId();
                loadCameraFacing();
                int camId = -1;

                // The loop only checks that the current id is a key of the map; when it is not,
                // camId stays -1 and nothing switches.
                for (Integer key : cameraFacing.keySet()) {
                    if (key == currentCamera) {
                        camId = key;
                        break;
                    }
                }

                if (camId != -1) {
                    int toSwitch;
                    // Cycles to the next id, wrapping to 0 after the last: with cameras 0 and 1,
                    // current 1 gives 0 and current 0 gives 1. With only camera 0, the result is
                    // 0, equal to the current one, so nothing switches.
                    if (camId == cameraFacing.size() - 1) {
                        toSwitch = 0;
                    } else {
                        toSwitch = camId + 1;
                    }

                    if (toSwitch != publisher.getCameraId()) {
                        publisher.switchCameraFace(toSwitch);
                        ((ImageLoader) ((MainActivity) AppContainer.getInstance().mainActivity).services.preferenceService)
                                .putString(AppUtils.getSelectedCameraKey(activity.isRtmpMode), String.valueOf(toSwitch));
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    // maps each camera id to true when it faces back
    public static void loadCameraFacing() {
        try {
            // Fills only while empty; cameras facing neither front nor back are skipped, so keys
            // may have gaps. Exceptions end the scan without a report.
            if (cameraFacing.size() == 0) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int numberOfCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK || cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraFacing.put(i, cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onPostExecute(MainActivity activity, int returnKey, ServerResponse response) throws JSONException {
        // Only successful replies to key 89 are handled; every other reply is ignored.
        if (response.isSuccess()) {
            if (returnKey == 89) {
                Object data = response.getData().get("data");
                // Non-object data gives a null stream, which leaves panel.broadcast as it was
                // while shared is still set below.
                Participant stream = (data instanceof JSONObject) ? AppUtils.parseStream((JSONObject) data) : null;

                BroadcastPanel panel = this.activity.broadcastController;
                if (panel != null) {
                    String shareTags = null;
                    // Share tags are built only for the host; otherwise null is passed on.
                    if (panel.isHost()) {
                        NotifyShareDialog share = panel.getNotifyFilter();
                        // Trace: targets [1, 3] and contacts [42] give
                        // "<bnt_shareTypes>1,3</bnt_shareTypes><bnt_contacts>42</bnt_contacts>".
                        // deleteCharAt removes each trailing comma, and an empty list leaves its
                        // tag pair empty.
                        StringBuilder sb = new StringBuilder("<bnt_shareTypes>");
                        ArrayList shareTypes = share.selectedTargets;
                        if (shareTypes.size() > 0) {
                            StringBuilder sb2 = new StringBuilder();
                            for (Iterator it = shareTypes.iterator(); it.hasNext(); ) {
                                sb2.append((Integer) it.next() + ",");
                            }
                            sb2.deleteCharAt(sb2.length() - 1);
                            sb.append((Object) sb2);
                        }
                        sb.append("</bnt_shareTypes><bnt_contacts>");
                        shareTypes = share.chosenContacts;
                        if (shareTypes.size() > 0) {
                            StringBuilder sb2 = new StringBuilder();
                            for (Iterator it = shareTypes.iterator(); it.hasNext(); ) {
                                sb2.append((Long) it.next() + ",");
                            }
                            sb2.deleteCharAt(sb2.length() - 1);
                            sb.append((Object) sb2);
                        }
                        sb.append("</bnt_contacts>");
                        shareTags = sb.toString();
                    }
                    // DeferredAction kind 7 runs 5000 ms later with the tags, or with null for a
                    // non-host.
                    this.activity.getMainHandler().postDelayed(new DeferredAction(this, shareTags, 7), 5000L);

                    if (stream != null) {
                        stream.setOwner(SessionState.DEFAULT.user);
                        Participant oldStream = panel.broadcast;
                        // The new stream keeps the stream owner of the one it replaces.
                        if (oldStream != null) {
                            stream.setStreamOwner(oldStream.getStreamOwner());
                        }
                        panel.broadcast = stream;
                        panel.enterBroadcast();
                    }
                }
                // Set whenever the add succeeded, even with no panel, so a later
                // stopStreaming(true, ...) sends the remove request.
                shared = true;
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int key, Object... params) {
        // params are read in the order addBroadcast lists them: 0 type, 1 privateStream, 2
        // allowedGender, 3 allowedCountry, 4 blockedCountry, 5 diamondCount, 6
        // onlyFavoritedMembers, 7 selectedGroupId, 8 password, 9 blockMedia, 10 secured, 11
        // streamConversion.
        if (key == 89) {
            SessionState session = SessionState.DEFAULT;
            String regionCode = session.user.getRegion();
            StringBuilder sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_broadcast_add, new Object[0], sb, "?gender=");
            sb.append(session.user.getGender());
            sb.append("&type=").append(params[0]).append("&privateStream=").append(params[1]).append("&groupCode=grpg");
            sb.append("&allowedGender=").append(params[2]).append("&allowedCountry=").append(params[3]);
            sb.append("&blockedCountry=").append(params[4]).append("&diamondCount=").append(params[5]);
            sb.append("&onlyFavoritedMembers=").append(params[6]).append("&selectedGroupId=").append(params[7]);
            // '&' in the password is replaced with '^', so the password cannot start a new query
            // pair; the other values are appended unchanged.
            sb.append("&langInfo=").append(regionCode).append("&password=").append(String.valueOf(params[8]).replace('&', '^'));
            sb.append("&blockMedia=").append(params[9]).append("&secured=").append(params[10]).append("&streamConversion=").append(params[11]);
            // Reads streamInfo, so attachActivity has to have run; the value is 1 when the stream
            // uses RTMP and 0 otherwise.
            sb.append("&protocol=").append((streamInfo.usesRtmp()) ? 1 : 0);
            String details = sb.toString();
            // The preferred codec is sent only on the conference path.
            if (this.activity.isRtmpMode) {
                details = details + "&codec=" + CodecConfig.getPreferredCodec();
            }

            // Node and stream key are appended only when they are not blank, and the stream key
            // always comes last.
            if (session.settings.getCurrentDevice() != null) {
                if (!UiUtils.isBlank(session.settings.getCurrentDevice().getNodeId())) {
                    details += "&node=" + session.settings.getCurrentDevice().getNodeId();
                }

                if (!UiUtils.isBlank(session.settings.getCurrentDevice().getStreamKey())) {
                    return details + "&streamKey=" + session.settings.getCurrentDevice().getStreamKey();
                }
            }
            return details;
        } else if (key == 90) {
            StringBuilder sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_broadcast_remove, new Object[0], sb, "?type=");
            return sb.append(params[0]).toString();
        }
        // Any other key yields null.
        return null;
    }

    /**
     * The record, network and encode callbacks are left empty and change no state here.
     */
    @Override
    public final void onRecordPause() {
    }

    @Override
    public final void onRecordResume() {
    }

    @Override
    public final void onRecordStarted(String msg) {
    }

    @Override
    public final void onRecordFinished(String msg) {
    }

    @Override
    public final void onRecordIllegalArgumentException(IllegalArgumentException e) {
    }

    @Override
    public final void onRecordIOException(IOException e) {
    }

    @Override
    public final void onNetworkWeak() {
    }

    @Override
    public final void onNetworkResume() {
    }

    @Override
    public final void onEncodeIllegalArgumentException(IllegalArgumentException e) {
    }

    @Override
    public final void onRtmpConnecting(String msg) {
        // Not cleared when the connection succeeds; only stopStreaming resets it.
        connecting = true;
    }

    @Override
    public final void onRtmpConnected(String msg) {
        try {
            // Written under the lock that onRtmpDisconnected uses for its 15 s check.
            synchronized (connectionLock) {
                connected = true;
                connectedAt = DateUtils.currentTimeMillis();
            }

            // Read into a local variable so that a change to the field after the null check cannot
            // cause a null call.
            Refreshable callback = this.callback;
            if (callback != null) {
                callback.refresh();
            }

            BroadcastPanel panel = activity.broadcastController;

            // Marks the current account as streaming in the panel.
            panel.setParticipantStreaming(SessionState.DEFAULT.account.getId(), true);

            // Removes any message still shown, such as an earlier disconnect notice.
            activity.hideSnackBar();
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onRtmpIllegalArgumentException(IllegalArgumentException e) {
    }

    @Override
    public final void onRtmpIllegalStateException(IllegalStateException e) {
    }

    @Override
    public final void onRtmpVideoStreaming() {
    }

    @Override
    public final void onRtmpAudioStreaming() {
    }

    @Override
    public final void onRtmpVideoFpsChanged(double d) {
    }

    @Override
    public final void onRtmpVideoBitrateChanged(long v) {
        // Forwards each new video bitrate to the publisher with the tag "BRC".
        publisher.handleBitrateChanged(v, "BRC");
    }

    @Override
    public final void onRtmpAudioBitrateChanged(long l) {
    }

    @Override
    public final void onRtmpSocketException(SocketException e) {
    }

    @Override
    public final void onRtmpIOException(IOException e) {
    }

    @Override
    public final void onRtmpDisconnected(String reason) {
        // A reason containing "srt" shows a notice for 600000 ms (ten minutes) and leaves
        // connected as it is.
        if (reason != null && reason.contains("srt")) {
            String msg = UiUtils.getString(R.string.live_error_broadcast_disconnected);

            activity.showSnackBar(msg, 600000);
        } else {
            synchronized (connectionLock) {
                // connected is cleared only if there was no connect or the last one was more than
                // 15 s ago. With connectedAt at 100000, a disconnect at 110000 (10000 ms later)
                // keeps it true, while one at 120001 clears it.
                if (connectedAt == null || DateUtils.currentTimeMillis() - connectedAt > 15000L) {
                    connected = false;
                }
            }
        }
    }

    @Override
    public final void onRtmpStopped() {
    }

    @Override
    public final void onRtmpFrameSent() {
        // A frame went out: a reconnect that was pending is over.
        pendingSince = null;
    }

    public final void startPublisher() {
        try {
            // Read before the branch, so both paths share the dialog-adjusted settings.
            Device newSettings = getNewStreamSettings();
            if (!activity.isRtmpMode) {
                SrsCameraView cameraView = (SrsCameraView) surfaceView;
                synchronized (cameraLock) {
                    SessionState session = SessionState.DEFAULT;
                    // The preview frame rate is applied before the publisher is built on this
                    // view.
                    cameraView.setCameraPreviewFrameRate(session.settings.getCurrentDevice().getPreviewFrameRate());
                    cameraId = -1;

                    String str = ((ImageLoader) ((MainActivity) AppContainer.getInstance().mainActivity).services.preferenceService)
                            .getString(AppUtils.getSelectedCameraKey(activity.isRtmpMode));
                    // A saved, numeric camera id takes priority.
                    if (UiUtils.isNumeric(str)) {
                        cameraId = Integer.parseInt(str);
                    }
                    loadCameraFacing();

                    // A missing or unknown id falls back to the first key the map yields, and the
                    // saved value is dropped; with an empty map the id is left as it was.
                    if (cameraId == -1 || (!cameraFacing.containsKey(cameraId))) {
                        for (Integer key : cameraFacing.keySet()) {
                            cameraId = key;
                            break;
                        }
                        ((ImageLoader) ((MainActivity) AppContainer.getInstance().mainActivity).services.preferenceService)
                                .remove(AppUtils.getSelectedCameraKey(activity.isRtmpMode));
                    }

                    publisher = new SrsPublisher(this, this, cameraView, cameraId);
                    // Reset so initPreviewSizes computes sizes again for this publisher.
                    previewInitialized = false;
                    publisher.setFrameRate(newSettings.getFrameRate());
                    publisher.setFrameInterval(newSettings.getFrameInterval());
                    publisher.setEncodeHandler(new SrsEncodeHandler(this), session.settings.getCurrentDevice().getEncodeMode());

                    ConferenceManager controller = activity.broadcastController.getRequestManager();

                    // Conference mode configures the stream from the conference size and bitrate;
                    // otherwise the stream size and bitrate are used.
                    if (controller.conferenceEnabled) {
                        publisher.setStreamConfig(newSettings.getConferenceWidth(), newSettings.getConferenceWidth(), newSettings.getConferenceBitrate(), newSettings.getAudioBitrate());
                    } else {
                        publisher.setStreamConfig(newSettings.getStreamWidth(), newSettings.getStreamHeight(), newSettings.getStreamBitrate(), newSettings.getAudioBitrate());
                    }

                    // The camera is started first because initPreviewSizes reads the supported
                    // sizes from the open camera; audio-only skips both, leaving previewSizes and
                    // bestPreviewSize unchanged.
                    if (!audioOnly) {
                        publisher.startCamera(null);
                        initPreviewSizes(newSettings);
                    }

                    activity.broadcastController.getOverlay().applyBeautyParams(this);
                }
            } else if (activity.isRtmpMode) {
                CustomSurfaceViewRenderer renderer = (CustomSurfaceViewRenderer) surfaceView;
                Long userId = SessionState.DEFAULT.user.getUserId();
                // The conference path hands the renderer, user id and stream key to the registry
                // instead of building a publisher.
                ConferenceRegistry.getInstance().attachRenderer(renderer, userId, getNewStreamSettings().getStreamKey(), audioOnly);
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void stopCamera() {
        try {
            if (!activity.isRtmpMode) {
                publisher.stopCamera();
            } else {
                ConferenceRegistry registry = ConferenceRegistry.getInstance();
                Long userId = SessionState.DEFAULT.user.getUserId();
                // The user's session is looked up in the registry by user id; with no session
                // nothing is released.
                AudioTrackInfo track = (AudioTrackInfo) registry.sessions.get(userId);
                if (track != null) {
                    ((VideoCallSession) track).releaseCapture();
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            // Set to null so startStreaming builds a fresh Timer, and elapsed restarts from 0.
            timer = null;
            elapsed = 0;
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void startStreaming(Refreshable callback, boolean isRecording) {
        try {
            this.callback = callback;
            SessionState session = SessionState.DEFAULT;
            Device settings = session.settings.getCurrentDevice();

            // The publish path is derived from the current user's id.
            String path = session.settings.getCurrentDevice().getStreamPath(String.valueOf(session.user.getUserId()));

            if (activity.isRtmpMode) {
                ConferenceRegistry registry = ConferenceRegistry.getInstance();
                Long userId = session.user.getUserId();
                // The kind 6 announcement wraps the caller's callback and becomes the session's
                // binding before local capture starts.
                BroadcastAnnouncement statusCallback = new BroadcastAnnouncement(this, callback, 6);
                AudioTrackInfo track = (AudioTrackInfo) registry.sessions.get(userId);
                if (track != null) {
                    VideoCallSession callSession = (VideoCallSession) track;
                    callSession.binding.session = statusCallback;
                    callSession.startLocalCapture();
                }
                // On this path outputSize mirrors the local source size.
                outputSize = ConferenceRegistry.getInstance().getLocalSource();
            } else {
                publisher.setUseHevc(settings.isHevcEnabled());
                // RtmpHandler(this) sends the connection callbacks in this class back here; it has
                // to be set before startPublish.
                publisher.setRtmpHandler(new RtmpHandler(this), isRecording);

                // outputSize comes from initPreviewSizes and is null when no camera was opened, in
                // which case no resolution is set.
                if (outputSize != null) {
                    publisher.setOutputResolution(outputSize.y, outputSize.x);
                }
                publisher.setGain(settings.getGain());
                publisher.setEchoGain(settings.getEchoGain());
                publisher.startPublish(path);
                // Tried after publishing starts; it does nothing until bestPreviewSize and a live
                // source are present.
                attachPreviewInterceptor();
            }

            // Applies the audio-only flag again with no callback, so the view and publisher match
            // the flag.
            setAudioOnlyMode(audioOnly, null);
            // Saves the current audio mode for restoreAudioMode and routes sound for streaming.
            setStreamingAudioMode();

            // The 2 s tick (pings, disconnect notices: DeferredTask 4) fires at once and then every
            // 2000 ms. elapsed and startedAt are reset together for this session.
            if (timer == null) {
                timer = new Timer();
            }
            elapsed = 0;
            startedAt = DateUtils.currentTimeMillis();
            pendingSince = null;
            timer.schedule(new app.story.DeferredTask(this, 4), 0, 2000);
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void stopStreaming(boolean broadcastShared, boolean keepTrack) {
        try {
            // Stops the 2 s tick before anything else is torn down.
            cancelTimer();
            // The remove request goes out only when the caller asks and an add request succeeded;
            // shared itself is not reset here.
            if (broadcastShared && shared) {
                ((ImageLoader) ((MainActivity) AppContainer.getInstance().mainActivity).services.requestService)
                        .sendRequest(this, 90, false, "broadcaster");
            }

            activity.broadcastController.getFaceMaskSettings().dismissSharingUi();
            if (activity.isRtmpMode) {
                ConferenceRegistry registry = ConferenceRegistry.getInstance();
                // keepTrack true makes this setActive(userId, false).
                registry.setActive(SessionState.DEFAULT.user.getUserId(), !keepTrack);
            } else if (publisher != null) {
                // The publisher is handed to BroadcastTaskRunnable kind 15 on a new thread, so the
                // caller does not wait on it.
                new Thread(new BroadcastTaskRunnable(this, 15)).start();
            }

            // Both flags are cleared on either path.
            connected = false;
            connecting = false;
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void attachPreviewInterceptor() {
        try {
            // Built once, only when the live source is active and initPreviewSizes has found a
            // best size; otherwise a later call can still attach it.
            if (textureInterceptor == null && activity.isLiveSourceActive()) {
                GridPoint previewSize = bestPreviewSize;
                if (previewSize != null) {
                    if (surfaceView instanceof SrsCameraView) {
                        SrsCameraView prev = (SrsCameraView) surfaceView;
                        textureInterceptor = new BroadcastController(previewSize);
                        prev.setITextureInterceptor(textureInterceptor);
                        prev.setMeasureCallback(this);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final int enableEcho(boolean enabled, int streamMode, EchoStateListener echoListener) {
        // Being host is what the publisher receives as conference mode.
        boolean conferenceMode = activity.broadcastController.isHost();

        if (activity.isRtmpMode) {
            boolean echoStatus = true;
            try {
                AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                if (enabled) {
                    // Saves the current mode before switching to in-communication.
                    // setStreamingAudioMode also writes savedAudioMode, so whichever of the two
                    // runs last decides what gets restored.
                    savedAudioMode = audioManager.getMode();
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                } else if (savedAudioMode != -2) {
                    audioManager.setMode(savedAudioMode);
                }

                ConferenceRegistry registry = ConferenceRegistry.getInstance();
                // Echo is marked disabled at start exactly when enabled is false.
                RtcManager.getInstance().audioModule.getAudioRecord().setInitialEchoDisabled(!enabled);
                echoStatus = enabled;
                // waits for the registry lock before going on
                synchronized (registry) {
                }
            } catch (Exception e) {
                ErrorReporter.instance.reportSafely(e, true);
                // After a failure, the listener is told echo is on.
                echoStatus = true;
            }

            if (echoListener != null) {
                echoListener.onChanged(null, echoStatus, streamMode);
            }
            // The listener is called here only on this path; the publisher path hands it to the
            // publisher. Both paths return and store 2 for on and 4 for off.
            return echoMode = enabled ? 2 : 4;
        }
        // Any non-zero streamMode is passed to the publisher as true.
        publisher.enableDisableEcho(enabled, conferenceMode, streamMode != 0, echoListener);
        return echoMode = enabled ? 2 : 4;
    }

    public final void setStreamingAudioMode() {
        try {
            Context context = activity;
            if (context != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Saved so restoreAudioMode can put it back after streaming.
                savedAudioMode = audioManager.getMode();
                // The microphone is unmuted at stream start whatever state it had before.
                audioManager.setMicrophoneMute(false);

                // Audio goes to the speaker only when neither a wired headset nor A2DP is
                // connected.
                boolean enableSpeakerphone = !audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothA2dpOn();
                audioManager.setSpeakerphoneOn(enableSpeakerphone);
                AudioRouteManager.instance.start(activity);
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void initPreviewSizes(Device settings) {
        // Runs once per publisher. Later calls keep the first result even if the settings change.
        if (!previewInitialized) {
            if (settings == null) {
                settings = getNewStreamSettings();
            }

            int previewWidth = settings.getPreviewWidth();
            int previewHeight = settings.getPreviewHeight();
            int chosenWidth = settings.getOutputWidth();
            int chosenHeight = settings.getOutputHeight();

            ConferenceManager controller = activity.broadcastController.getRequestManager();

            // Conference mode halves the configured preview, for example 1280 by 720 to 640 by
            // 360, and targets the conference output size.
            if (controller.conferenceEnabled) {
                previewWidth /= 2;
                previewHeight /= 2;
                chosenWidth = settings.getConferenceOutputWidth();
                chosenHeight = settings.getConferenceOutputHeight();
            }

            SrsCameraView cameraView = (SrsCameraView) surfaceView;
            previewSizes = new ArrayList();
            GridPoint bestSize = null;
            List<Camera.Size> sizeList = null;

            // Without an open camera, previewSizes stays empty and bestPreviewSize becomes null.
            if (cameraView.getCamera() != null) {
                sizeList = cameraView.getCamera().getParameters().getSupportedPreviewSizes();
                ArrayList sizes = new ArrayList();
                for (Camera.Size currentSize : sizeList) {
                    sizes.add(new Size(currentSize.width, currentSize.height));
                }
                // The best size is chosen from the camera's supported sizes against the target
                // output size.
                bestSize = AppUtils.chooseSizeInRange(activity, sizes, chosenWidth, chosenHeight);

                for (int i = 0; i < sizes.size(); i++) {
                    Size s = (Size) sizes.get(i);
                    previewSizes.add(new GridPoint(s.getWidth(), s.getHeight()));
                }
            }
            bestPreviewSize = bestSize;

            // A width of -1 means the output size is the supported size closest to previewHeight;
            // otherwise the configured size is used as is.
            if (previewWidth == -1) {
                ArrayList sizes = new ArrayList();
                for (int i = 0; i < previewSizes.size(); i++) {
                    GridPoint size = (GridPoint) previewSizes.get(i);
                    sizes.add(new Size(size.x, size.y));
                }
                outputSize = AppUtils.chooseClosestSize(activity, sizes, previewHeight);
            } else {
                outputSize = new GridPoint(previewWidth, previewHeight);
            }

            // A failure to apply the preview size is only printed, and previewInitialized is still
            // set.
            if (bestPreviewSize != null) {
                try {
                    publisher.setPreviewResolution(bestPreviewSize.x, bestPreviewSize.y);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            previewInitialized = true;
        }
    }

    public final GridPoint getPreviewSize() {
        // On the conference path the size always comes from the registry's local source, never
        // from bestPreviewSize.
        return (activity.isRtmpMode) ? ConferenceRegistry.getInstance().getLocalSource() : bestPreviewSize;
    }
}

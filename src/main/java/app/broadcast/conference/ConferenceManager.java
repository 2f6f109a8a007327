/*
 * Runs the conference (multi-seat) mode of a live broadcast. It builds and tears down the seat
 * grid view, holds the chosen seat count, and keeps the local microphone, its pulsing indicator
 * and the participants' mute flags in step. Seat and mute state travel to the room as
 * tag-delimited signal text sent with command code 445, and handleSignalMessage applies such text
 * on receipt; a host ignores incoming enabledisable actions. showConferenceView creates
 * seatsAdapter, so it must run before the methods that use the adapter. Most methods report
 * exceptions to CrashReporter instead of throwing them.
 */
package app.broadcast.conference;

import app.base2.AppSession;
import app.broadcast.BroadcastMessageHandler;
import app.broadcast.BroadcastPanel;
import app.broadcast.DismissListener;
import app.call2.RtcManager;
import app.conference.ConferenceRegistry;
import app.broadcast.LiveStreamPlayer;
import tooltip.BannerPlacement;
import app.ui.LayoutChangeListener;
import app.util.ActionClickListener;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.FormClickListener;
import app.video2.VideoCallSession;
import app.video2.VideoCallSession;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.model.Participant;

import java.util.ArrayList;

public final class ConferenceManager implements BroadcastStateHolder {

    public final LiveVideoBroadcastActivity activity;
    public ConferenceGridController seatsAdapter;
    public final BroadcastPanel controller;

    /**
     * Taken, along with the instance monitor in some methods, whenever seats are removed or the
     * whole grid is torn down.
     */
    public final Object seatLock = new Object();

    /**
     * Holds 2 for the dynamic layout, or a fixed 3, 6 or 9 seats; the value is sent to the room
     * and restored from incoming signals.
     */
    public int seatCount = 2;
    /**
     * Null while no conference view has been built, and set back to null when hideConferenceView
     * removes it.
     */
    public RelativeLayout conferenceView;

    /**
     * True only while hideConferenceView runs; its finally block clears the flag.
     */
    public boolean viewRemoving;
    public boolean conferenceEnabled;
    /**
     * Fixed at construction from controller.isHost(); it decides who shows seat tools, sends seat
     * state and obeys enabledisable signals.
     */
    public final boolean hasHostControls;

    /**
     * Set when another participant changes the local mute state; while true, muteMicrophone
     * returns without doing anything.
     */
    public boolean pendingMicChange;

    public final LayoutChangeListener layoutChangeListener = new LayoutChangeListener(this, 1);

    public ConferenceManager(LiveVideoBroadcastActivity activity, BroadcastPanel controller) {
        this.activity = activity;
        this.controller = controller;
        this.hasHostControls = controller.isHost();
    }

    /**
     * Maps the checked radio button to a seat count (dynamic means 2). When no button is checked
     * the count stays the same, and the conference is refreshed in either case.
     */
    public static void applySeatSelection(ConferenceManager manager, RadioButton dynamicButton, RadioButton seat3Button, RadioButton seat6Button, RadioButton seat9Button) {
        if (dynamicButton.isChecked()) {
            manager.seatCount = 2;
        } else if (seat3Button.isChecked()) {
            manager.seatCount = 3;
        } else if (seat6Button.isChecked()) {
            manager.seatCount = 6;
        } else if (seat9Button.isChecked()) {
            manager.seatCount = 9;
        }
        manager.refreshConference();
    }

    /**
     * Forwards a touch to the first grid cell that contains it, picking the most specific child in
     * this order: video frame, then the name view's parent container, then the mic icon, then the
     * cell itself. It returns false when no cell is hit or an exception occurs.
     */
    public final boolean dispatchViewTouch(MotionEvent event) {
        ConferenceGridController adapter = this.seatsAdapter;
        BroadcastPanel controller = adapter.session;
        try {
            for (Object item : adapter.itemsByUser.values()) {
            ParticipantView holder = (ParticipantView) item;
                if (BroadcastPanel.isTouchInView(event, holder.cell)) {

                    if (BroadcastPanel.isTouchInView(event, holder.videoFrame)) {
                        return holder.videoFrame.dispatchTouchEvent(event);
                    } else if (BroadcastPanel.isTouchInView(event, (View) holder.nameView.getParent())) {
                        return ((View) holder.nameView.getParent()).dispatchTouchEvent(event);
                    } else if (BroadcastPanel.isTouchInView(event, holder.micIcon)) {
                        return holder.micIcon.dispatchTouchEvent(event);
                    } else {
                        return holder.cell.dispatchTouchEvent(event);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
        return false;
    }

    public final void updateMicrophonePulsator() {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            CirclePulsator pulsator = activity.findViewById(R.id.broadcast_microphone_pulsator);
            ImageView microphoneIcon = activity.findViewById(R.id.broadcast_microphone_icon);
            if (pulsator.getVisibility() == View.VISIBLE) {
                // The pulsator is 72dp wide and is centred over the icon. For a 48px icon and a
                // 72px pulsator, the offset is (72 - 48) / 2 = 12, so translationX = icon x - 12.
                int pulsatorSize = AppUtils.dpToPx(activity, 72);
                Point location = AppUtils.getLocationInWindow(microphoneIcon);

                // While the keyboard is shown, the window content is shifted, so the dialog offset
                // is added back to keep the ring on the icon.
                if (activity.isKeyboardVisible()) {
                    location.y += activity.broadcastController.dialogYOffset;
                }
                pulsator.setTranslationX(location.x - (pulsatorSize - microphoneIcon.getMeasuredWidth()) / 2);
                pulsator.setTranslationY(location.y - (pulsatorSize - microphoneIcon.getMeasuredHeight()) / 2);
            }
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    public final void showConferenceView() {
        LiveVideoBroadcastActivity activity = this.activity;
        BroadcastPanel controller = this.controller;
        try {
            viewRemoving = false;

            // Clears any drawing before the grid takes over the broadcast area.
            controller.clearDrawing();

            RelativeLayout broadcastArea = activity.findViewById(R.id.broadcast_items_layout);

            conferenceView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.broadcast_conference_rtc_view, null);
            FlexboxLayout flexBox = conferenceView.findViewById(R.id.broadcat_conference_view_flexbox);

            // Index 0 makes the grid the first child, so the later children of the broadcast area
            // draw above it.
            broadcastArea.addView(conferenceView, 0);
            RelativeLayout.LayoutParams conferenceLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            conferenceLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            conferenceView.setLayoutParams(conferenceLayoutParams);

            int marginTop = AppUtils.dpToPx(activity, 4);

            View cornerIcons = activity.findViewById(R.id.broadcast_topcounts_layout);
            Point counterPosition = AppUtils.getLocationOnScreen(cornerIcons);
            // The whole view is translated down by the counter's y below, so that y is subtracted
            // here. For example, with counter y = 100, counts height = 60 and 4dp = 4px, the
            // margin is -36 and the flexbox top lands at 100 - 36 = 64, just under the top
            // counters.
            marginTop = marginTop + controller.getTopCountsHeight() - counterPosition.y;

            Point screenSize = AppUtils.getScreenSize(activity);
            RelativeLayout.LayoutParams flexboxLayoutParams = new RelativeLayout.LayoutParams(screenSize.x, RelativeLayout.LayoutParams.WRAP_CONTENT);
            flexboxLayoutParams.topMargin = marginTop;
            flexBox.setLayoutParams(flexboxLayoutParams);
            conferenceView.setTranslationY(counterPosition.y);
            // Inflates nine hidden seat views (indices 0 through 8), enough for the largest fixed
            // layout of 9 seats; the grid controller decides which seats to show.
            for (int x = 0; x <= 8; x++) {
                View seatView = activity.getLayoutInflater().inflate(R.layout.broadcast_conference_rtc_item, null);
                ViewGroup seatWrapper = seatView.findViewById(R.id.broadcast_conference_rtc_item);
                seatWrapper.setVisibility(View.GONE);
                flexBox.addView(seatView);
            }

            conferenceView.setOnClickListener(new ActionClickListener(14));
            // Must be set before arrangeModeratorList and sendSeatsState so that both see the
            // conference as enabled.
            conferenceEnabled = true;
            controller.getPrivateRequestHelper().arrangeModeratorList();
            // Only the host gets the seat-count and close tools and announces the seat state to
            // the room.
            if (hasHostControls) {
                conferenceView.findViewById(R.id.broadcast_conference_tools).setVisibility(View.VISIBLE);
                View conferenceSeats = conferenceView.findViewById(R.id.broadcast_conference_tool_seats);
                conferenceSeats.setOnClickListener(new SeatClickListener(this, 0));
                AppHelper.showTooltipAltStyle(conferenceSeats, AppUtils.getString(R.string.broadcast_conference_dynamic_seats), BannerPlacement.LEFT);

                View closeButton = conferenceView.findViewById(R.id.broadcast_conference_tool_close);
                closeButton.setOnClickListener(new SeatClickListener(this, 1));

                // In RTMP mode, the broadcaster's call session is looked up by profile id and its
                // peer connection is passed to RtcManager for configuration; if no session is
                // registered, this step is skipped.
                if (activity.isRtmpMode) {
                    ConferenceRegistry registry = ConferenceRegistry.getInstance();
                    Long profileId = controller.broadcast.getProfileId();
                    VideoCallSession session = (VideoCallSession) registry.sessions.get(profileId);
                    if (session != null) {
                        VideoCallSession rtmpSession = session;
                        RtcManager.getInstance().configureConnection(rtmpSession.connectionHolder.peerConnection);
                    }
                }

                sendSeatsState();
            }
            controller.setVideoVisible(true);
            controller.updateAddCameraIcon(false);
            ImageView addCameraIcon = activity.findViewById(R.id.broadcast_add_camera);
            AppHelper.showTooltipAltStyle(addCameraIcon, AppUtils.getString(R.string.broadcast_conference_requests_info), BannerPlacement.TOP);
            RtcManager.getInstance();
            // A new conference starts with no pending remote mic change.
            pendingMicChange = false;

            // Created after the seat views exist, because the controller is built on the inflated
            // conferenceView.
            seatsAdapter = new ConferenceGridController(this, activity, conferenceView);
            // Posted so that the RefreshRunnable runs on the UI thread after the current work,
            // once the new view can be laid out.
            conferenceView.post(new RefreshRunnable(this, 0));
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    // enabled == true un-mutes the microphone.
    public final void setMicrophoneMute(boolean enabled) {
        LiveVideoBroadcastActivity activity = this.activity;
        boolean muted = !enabled;
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(muted);
        if (activity.isRtmpMode) {
            ConferenceRegistry.getInstance();
            if (RtcManager.getInstance().audioModule != null) {
                RtcManager.getInstance().audioModule.setMicrophoneMute(muted);
            }
        }
    }

    public final void toggleMicrophone() {
        // When the local user has a seat with state, the grid controller gets the first say; if
        // toggleMic returns false, the system microphone is left unchanged.
        ParticipantView holder = seatsAdapter.getItem(AppSession.DEFAULT.account.getUserId());

        if (holder != null && holder.state != null) {
            if (!seatsAdapter.toggleMic(holder.state.model)) {
                return;
            }
        }

        // The current system mute flag picks the direction: unmuted leads to muteMicrophone, muted
        // leads to unmuteMicrophone with the pulsator shown.
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (!audioManager.isMicrophoneMute()) {
            muteMicrophone();
        } else {
            unmuteMicrophone(true);
        }
    }

    public final void sendSeatsState() {
        // Produces text such as
        // <co_action>enabledisable</co_action><co_enabled>true</co_enabled><co_seats>6</co_seats>,
        // which handleSignalMessage parses on other clients.
        StringBuffer signalMessage = new StringBuffer("<co_action>enabledisable</co_action>");
        signalMessage.append("<co_enabled>" + conferenceEnabled + "</co_enabled>");
        signalMessage.append("<co_seats>" + seatCount + "</co_seats>");
        BroadcastMessageHandler messageHandler = controller.messageHandler;
        messageHandler.sendCommand(messageHandler.broadcastView.broadcast.getRoomId(), signalMessage.toString(), 445);
    }

    public final void sendMuteState(Participant participant, boolean muted) {
        // Produces text such as
        // <co_action>muteunmute</co_action><co_profileid>42</co_profileid><co_muted>true</co_muted>,
        // sent to the current room.
        StringBuffer signalMessage = new StringBuffer("<co_action>muteunmute</co_action>");
        signalMessage.append("<co_profileid>" + participant.getProfileId() + "</co_profileid>");
        signalMessage.append("<co_muted>" + muted + "</co_muted>");
        BroadcastMessageHandler messageHandler = controller.messageHandler;
        messageHandler.sendCommand(messageHandler.broadcastView.broadcast.getRoomId(), signalMessage.toString(), 445);
    }

    /**
     * Removes the user's activity slot and grid seat. If that user is the local one, the
     * microphone indicator is reset and the mic is unmuted without a pulse.
     */
    public final synchronized void removeParticipant(Long profileId) {
        synchronized (seatLock) {
            activity.removeSlot(profileId);
            seatsAdapter.removeItem(profileId);
            if (AppSession.DEFAULT.account.getUserId().equals(profileId)) {
                resetMicrophoneIcon();
            }
        }
    }

    /**
     * Returns false when the user has no seat. Otherwise it changes only the local model and
     * rebinds the seat's video; nothing is sent to the room.
     */
    public final boolean setParticipantMuted(Long profileId, boolean muted) {
        ConferenceGridController adapter = this.seatsAdapter;
        synchronized (adapter.gridLock) {
            ParticipantView holder = (ParticipantView) adapter.itemsByUser.get(profileId);
            if (holder == null) {
                return false;
            }

            holder.state.model.setMuted(muted);
            adapter.bindVideo(holder, holder.state.model);
        }
        return true;
    }

    /**
     * Adds direction to the seat's stored volume and scales the player by tenths. For example,
     * volume 5 with direction +1 gives 6 and a player volume of 0.6f; a negative sum is stored as
     * is but plays at 0. It returns the seat cell, or null when the user has no seat.
     */
    public final View adjustParticipantVolume(Long profileId, Integer direction) {
        ParticipantView holder = seatsAdapter.getItem(profileId);
        if (holder != null) {
            try {
                int newVolume = direction + holder.volume;

                LiveStreamPlayer player = activity.selectAdInProgress(profileId);
                if (player != null && player.activeSlot != null && player.activeSlot.player != null) {
                    player.activeSlot.player.setVolume(Math.max(0, newVolume) / 10f);
                }

                holder.volume = newVolume;
                holder.countText.setText(String.valueOf(newVolume));
            } catch (Exception e) {
                CrashReporter.instance.e(e, true);
            }
            return holder.cell;
        }
        return null;
    }

    public final synchronized void handleSignalMessage(String signalBody, Long profileId) {
        try {
            String action = AppUtils.extractValue(signalBody, "<co_action>");

            // Only non-hosts act on enabledisable, because the host is the one who sends it.
            if ("enabledisable".equals(action)) {
                if (!hasHostControls) {
                    // Only the exact text "true" enables; anything else, including a missing tag,
                    // counts as disabled.
                    boolean enabled = "true".equals(AppUtils.extractValue(signalBody, "<co_enabled>"));
                    controller.broadcast.setConference(enabled);

                    if (enabled) {
                        String seatCount = AppUtils.extractValue(signalBody, "<co_seats>");
                        // A blank or missing seats tag keeps the current seatCount; a non-numeric
                        // value throws and is reported below.
                        if (!AppUtils.isBlank(seatCount)) {
                            this.seatCount = Integer.parseInt(seatCount);
                        }
                        refreshConference();
                    } else {
                        hideConferenceView(false);
                    }
                }
            } else if ("muteunmute".equals(action)) {
                boolean mute = "true".equals(AppUtils.extractValue(signalBody, "<co_muted>"));
                // A missing or non-numeric profile id throws here, so the whole mute message is
                // dropped and reported.
                Long muteProfileId = Long.parseLong(AppUtils.extractValue(signalBody, "<co_profileid>"));
                Participant target = null;
                if (controller.joinerManager.participants != null && controller.joinerManager.participants.size() > 0) {
                    for (Participant participant : controller.joinerManager.participants) {
                        if (participant.getProfileId().equals(muteProfileId)) {
                            target = participant;
                            break;
                        }
                    }
                }

                // The local microphone follows the message first. If the sender is someone else,
                // pendingMicChange then records the new state, and further local muteMicrophone
                // calls are ignored while it stays true.
                if (AppSession.DEFAULT.account.getUserId().equals(muteProfileId)) {
                    if (mute) {
                        muteMicrophone();
                    } else {
                        unmuteMicrophone(true);
                    }

                    if (!muteProfileId.equals(profileId)) {
                        pendingMicChange = mute;
                        if (mute) {
                            activity.showToast(AppUtils.getString(R.string.broadcast_conference_mic_closed));
                        }
                    }
                }

                // When the target is not in the participant list but has joined, the broadcast's
                // own participant is taken as the target.
                if (target == null && controller.joinerManager.isParticipantJoined(muteProfileId)) {
                    target = controller.broadcast;
                }

                // The mute flag and mic icon are updated for any matched target, whether or not it
                // is the local user.
                if (target != null) {
                    target.setMuted(mute);
                    seatsAdapter.updateMicIcon(target);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    public final void onParticipantsUpdated(ArrayList members) {
        try {
            // A null or empty list leaves the grid unchanged. Lists with more than 8 entries are
            // trimmed to 8 before the seats are rebuilt.
            if (members != null && !members.isEmpty()) {
                if (members.size() > 8) {
                    controller.joinerManager.trimParticipants(8, this.hasHostControls, true);
                }
                seatsAdapter.initItems();
            }
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    /**
     * inRoom is not read. Every change removes the joiner views, stops the seat ripple and drops
     * the seat.
     */
    public final void onParticipantChanged(Long participantId, boolean inRoom) {
        synchronized (seatLock) {
            try {
                controller.joinerManager.removeJoinerViews(participantId);
                updateParticipantVideo(participantId, false);
                seatsAdapter.removeItem(participantId);
            } catch (Exception e) {
                CrashReporter.instance.e(e, true);
            }
        }
    }

    public final void showSeatDialog(boolean started) {
        LiveVideoBroadcastActivity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);

        final View dialogView = activity.getViewFromLayout(R.layout.broadcast_conference_seatview, null);
        final View dynamicWrapper = dialogView.findViewById(R.id.broadcast_conference_seat_dynamic_wrapper);
        final View seat3Wrapper = dialogView.findViewById(R.id.broadcast_conference_seat_3_wrapper);
        final View seat6Wrapper = dialogView.findViewById(R.id.broadcast_conference_seat_6_wrapper);
        final View seat9Wrapper = dialogView.findViewById(R.id.broadcast_conference_seat_9_wrapper);

        final RadioButton dynamicButton = dialogView.findViewById(R.id.broadcast_conference_seat_dynamic);
        final RadioButton seat3Button = dialogView.findViewById(R.id.broadcast_conference_seat_3);
        final RadioButton seat6Button = dialogView.findViewById(R.id.broadcast_conference_seat_6);
        final RadioButton seat9Button = dialogView.findViewById(R.id.broadcast_conference_seat_9);

        // All buttons are cleared first so that exactly the matching one is checked below. A
        // seatCount other than 2 or less, 3, 6 or 9 leaves none checked.
        dynamicButton.setChecked(false);
        seat3Button.setChecked(false);
        seat6Button.setChecked(false);
        seat6Button.setChecked(false);
        seat9Button.setChecked(false);

        int rowCount = this.seatCount;
        if (rowCount <= 2) {
            dynamicButton.setChecked(true);
        } else if (rowCount == 3) {
            seat3Button.setChecked(true);
        } else if (rowCount == 6) {
            seat6Button.setChecked(true);
        } else if (rowCount == 9) {
            seat9Button.setChecked(true);
        }

        // One listener serves both the wrappers and the buttons, so tapping a whole row works the
        // same as tapping its radio button.
        SeatDialogClickListener radioClickListener = new SeatDialogClickListener(this, dynamicButton, seat3Button, seat6Button, seat9Button, dynamicWrapper, seat3Wrapper, seat6Wrapper, seat9Wrapper, started, dialogView);
        dynamicWrapper.setOnClickListener(radioClickListener);
        seat3Wrapper.setOnClickListener(radioClickListener);
        seat6Wrapper.setOnClickListener(radioClickListener);
        seat9Wrapper.setOnClickListener(radioClickListener);

        dynamicButton.setOnClickListener(radioClickListener);
        seat3Button.setOnClickListener(radioClickListener);
        seat6Button.setOnClickListener(radioClickListener);
        seat9Button.setOnClickListener(radioClickListener);

        View startButton = dialogView.findViewById(R.id.broadcast_conference_start);

        // started means a conference is running: there is no start button, any open zoom dialog is
        // closed, and a cancel button is added.
        if (started) {
            startButton.setVisibility(View.GONE);
            ConferenceGridController adapter = this.seatsAdapter;
            if (adapter.zoomDialog != null && adapter.zoomDialog.isShowing()) {
                adapter.zoomDialog.dismiss();
            }
        } else {
            startButton.setVisibility(View.VISIBLE);
            // Before a conference starts, the start button is the way to apply the chosen seats.
            startButton.setOnClickListener(new FormClickListener(this, dialogView, dynamicButton, seat3Button, seat6Button, seat9Button, 4));
        }

        if (started) {
            builder.setNegativeButton(R.string.general_cancel, new DismissListener(13));
        }

        builder.setView(dialogView);
        // The dialog is shown only while the activity is alive, since showing a dialog on a
        // finishing activity can fail.
        if (!activity.isFinishing()) {
            AlertDialog dialog = builder.create();
            // Stored as the view's tag so that listeners holding dialogView can reach and dismiss
            // the dialog.
            dialogView.setTag(dialog);
            dialog.show();
        }
    }

    public final synchronized void refreshConference() {
        try {
            // If the conference is off or its view is missing or detached, the view is rebuilt
            // from scratch. Camera and game tools are released first, and the joiners are
            // refreshed from state.
            if (!conferenceEnabled || conferenceView == null || conferenceView.getParent() == null) {
                releaseMicrophoneTools();
                controller.joinerManager.refreshJoinersFromState();
                showConferenceView();
                return;
            }

            // With a live view, the host re-announces the seat count and the grid is laid out
            // again for it.
            if (hasHostControls) {
                sendSeatsState();
            }
            seatsAdapter.relayoutGrid();
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    public final synchronized void hideConferenceView(boolean reuseView) {
        synchronized (seatLock) {
            try {
                // Does nothing when the conference is already disabled, so repeated calls are
                // harmless.
                if (conferenceEnabled) {
                    viewRemoving = true;
                    conferenceEnabled = false;

                    if (conferenceView != null && conferenceView.getParent() != null) {
                        setMicrophoneMute(true);

                        // reuseView keeps the grid and its view attached; otherwise the seats are
                        // released and the view is detached and dropped.
                        if (!reuseView) {
                            seatsAdapter.releaseAll();

                            ((RelativeLayout) conferenceView.getParent()).removeView(conferenceView);
                            conferenceView = null;
                            controller.getPrivateRequestHelper().arrangeModeratorList();
                            controller.updateAddCameraIcon(false);
                        }

                        controller.joinerManager.releaseAllViews();

                        if (hasHostControls) {
                            LiveVideoBroadcastActivity activity = this.activity;
                            // The host gets a delayed RefreshRunnable one second after teardown.
                            activity.getMainHandler().postDelayed(new RefreshRunnable(this, 1), 1000L);
                        }

                        resetMicrophoneIcon();
                        RtcManager.getInstance();
                        // The main video stays visible only if the broadcast is still streaming.
                        controller.setVideoVisible(controller.broadcast.isStreaming());
                    }

                    LiveVideoBroadcastActivity activity = this.activity;
                    // Outside RTMP mode, after a full teardown, the broadcast surface view is
                    // reattached if it is gone. It is also given RelativeLayout params if it holds
                    // a different kind.
                    if (!activity.isRtmpMode && !reuseView) {
                        RelativeLayout videoLayout = activity.findViewById(R.id.live_video_view);
                        final View surfaceView = videoLayout.findViewById(R.id.broadcast_surface_view);

                        if (surfaceView == null) {
                            seatsAdapter.attachSurfaceView(videoLayout, hasHostControls);
                        }

                        if (surfaceView != null && !(surfaceView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        }
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.e(e, true);
            } finally {
                // Always clears these flags, even after an exception, so a failed teardown leaves
                // no pending mic change behind.
                viewRemoving = false;
                pendingMicChange = false;
            }
        }
    }

    public final void releaseMicrophoneTools() {
        BroadcastPanel controller = this.controller;
        try {
            // Only the host owns these tools: the camera is turned off and a running game round is
            // ended before a conference view is rebuilt.
            if (hasHostControls) {
                if (controller.getCameraController().isCameraOn()) {
                    controller.getCameraController().setCameraOn(false, true);
                }
                if (controller.getPrivateRequestHelper().isGameRunning()) {
                    controller.getPrivateRequestHelper().onRoundEnd(1, true);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    public final void resetMicrophoneIcon() {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            ImageView microphoneIcon = activity.findViewById(R.id.broadcast_microphone_icon);
            CirclePulsator pulsator = activity.findViewById(R.id.broadcast_microphone_pulsator);

            pulsator.stop();
            pulsator.setVisibility(View.GONE);
            // Detaches the listener that keeps the pulsator placed on the icon, since the pulsator
            // is now hidden.
            activity.findViewById(R.id.broadcast_bottom_icons_layout).removeOnLayoutChangeListener(this.layoutChangeListener);

            // A red border marks a live stream and a green border marks one that is not streaming.
            if (controller.broadcast != null && controller.broadcast.isStreaming()) {
                microphoneIcon.setBackgroundDrawable(activity.getDrawable(R.drawable.circle_background_transparent_redborder));
            } else {
                microphoneIcon.setBackgroundDrawable(activity.getDrawable(R.drawable.circle_background_transparent_greenborder));
            }

            // Leaves the microphone unmuted with no pulse, and clears any pending remote mute.
            unmuteMicrophone(false);
            pendingMicChange = false;
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    public final void updateParticipantVideo(Long profileId, boolean active) {
        try {
            // No seat ripples exist without a conference view or in RTMP mode. A ripple is also
            // updated only for a seat whose participant is streaming.
            if (conferenceView == null || activity.isRtmpMode) {
                return;
            }

            ParticipantView holder = seatsAdapter.getItem(profileId);
            if (holder != null && holder.state.model.isStreaming()) {
                seatsAdapter.updateRipple(profileId, holder.pulsator, active);
            }
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    /**
     * Unmutes the secondary broadcaster and the system mic, marks the local seat active, and
     * starts the pulsator only when asked and not already running.
     */
    public final void unmuteMicrophone(boolean showPulsator) {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            BroadcasterService secondaryBroadcaster = activity.secondaryBroadcaster;
            if (secondaryBroadcaster != null) {
                secondaryBroadcaster.serviceHelper.setMicMuted(false);
            }

            setMicrophoneMute(true);
            updateParticipantVideo(AppSession.DEFAULT.account.getUserId(), true);

            if (showPulsator) {
                CirclePulsator pulsator = activity.findViewById(R.id.broadcast_microphone_pulsator);

                if (!pulsator.isRunning()) {
                    pulsator.start();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    public final void muteMicrophone() {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            // A pending mute or unmute from another participant blocks local muting until
            // resetMicrophoneIcon or hideConferenceView clears the flag.
            if (pendingMicChange) {
                return;
            }

            BroadcasterService secondaryBroadcaster = activity.secondaryBroadcaster;
            if (secondaryBroadcaster != null) {
                secondaryBroadcaster.serviceHelper.setMicMuted(true);
            }

            // Passing false mutes, because setMicrophoneMute treats its argument as "enabled".
            setMicrophoneMute(false);
            updateParticipantVideo(AppSession.DEFAULT.account.getUserId(), false);

            CirclePulsator pulsator = activity.findViewById(R.id.broadcast_microphone_pulsator);
            pulsator.stop();
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }
}

/*
 * Builds and maintains a grid of participant tiles inside a FlexboxLayout and routes each
 * participant's video, name, colours, mic state and diamond count into one tile. initItems wraps
 * each flexbox child in a ParticipantView stored by child index, and relayoutGrid then resets
 * every tile and binds the user ids from sortedUserIds in order, using bindItem for the tile
 * content and setupItemVideo for the video source, before sizing the tiles with layoutTile. One
 * camera surface view is moved between tiles, the zoom dialog and the full-screen container by
 * attachSurfaceView. gridLock serialises the map rebuilds and that move, and itemsByIndex must be
 * filled by initItems before relayoutGrid runs, since relayoutGrid reads an entry for every
 * flexbox child.
 */
package app.broadcast.conference;

import app.call.ActionDispatcher;
import app.call.BroadcastOverlay;
import app.call.ClickDispatcher;
import app.call.ResultCallback;

import app.call2.RtcManager;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.AppHelper;

import app.ui.DialogDismissHandler;
import app.ui.ReactionGestureListener;

import app.broadcast.BroadcastJoinerManager;
import app.broadcast.BroadcastPanel;
import app.broadcast.LiveStreamPlayer;
import app.broadcast.ViewState;

import app.player.PlayerSession;

import app.video2.VideoCallSession;
import app.video2.VideoCallSession;

import app.effect.DispatchRunnable;


import animation.reaction.BroadcastEffects;
import animation.reaction.ViewTask;

import app.base2.PrefsManager;
import app.base2.SessionState;

import helpers.ValueUtils;

import tooltip.BannerPlacement;

import app.conference.ConferenceRegistry;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.custom.FilterDialog;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Device;
import com.mobile.eris.model.Participant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsPublisher;

/**
 * Owns the slot grid UI of the broadcast screen: the FlexboxLayout cells
 * ({@code broadcat_conference_view_flexbox}), per-participant binding,
 * layout, menus, zoom dialog, mic state, and the
 * single shared {@code SrsCameraView} (reparented into whichever cell is
 * currently active — see {@link #attachSurfaceView}).
 */
public final class ConferenceGridController {

    public int pendingTileCount;
    public int zoomCount;

    // Zoom
    public FilterDialog zoomDialog;
    /**
     * Participant whose video is currently shown in the zoom dialog; showZoom moves this user's
     * video back to its tile before zooming another user.
     */
    public Participant zoomedItem;

    /**
     * Held by initItems, relayoutGrid and attachSurfaceView so that map rebuilding and moving the
     * camera surface do not interleave.
     */
    public final Object gridLock = new Object();
    /**
     * Maps user id to the tile it occupies. relayoutGrid clears and refills it on every pass, so
     * an entry is valid only until the next relayout.
     */
    public final HashMap itemsByUser = new HashMap<>();
    /**
     * Maps flexbox child index to its tile wrapper. initItems adds each index once, and only
     * releaseAll clears it, after which initItems must run again before relayoutGrid.
     */
    public final HashMap itemsByIndex = new HashMap<>();

    /**
     * Click handler for empty seats. resetItem installs it only on cells that have no click
     * listener yet.
     */
    public final SeatListener emptyCellClickListener = new SeatListener(this, 5);

    public final ConferenceManager callbacks;
    public final LiveVideoBroadcastActivity activity;
    public final View rootView;
    public final BroadcastPanel session;
    public final BroadcastJoinerManager conferenceManager;
    /**
     * Read once from the broadcast session at construction; later changes to the host role are not
     * seen here.
     */
    public final boolean isHost;

    /**
     * activity.broadcastController must already be set, because the session, its joiner manager
     * and the host flag are all read from it here.
     */
    public ConferenceGridController(ConferenceManager manager, LiveVideoBroadcastActivity activity, View rootView) {
        this.callbacks = manager;
        this.activity = activity;
        this.rootView = rootView;
        this.session = activity.broadcastController;
        this.conferenceManager = session.joinerManager;
        this.isHost = session.isHost();
    }

    /**
     * Sets state.listener before asking the joiner manager for the menu, so that the menu's
     * actions route back through this controller. The show/hide, enlarge, shrink, fullscreen and
     * split-screen entries are hidden because tiles here are placed by the grid. On the host's
     * tile for the local user the close entry is also hidden.
     */
    public static PopupMenu createItemMenu(ConferenceGridController controller, ParticipantView item) {
        ViewState state = item.state;
        Participant participant = state.model;
        state.listener = new CallbackTask(controller, 14, participant, item);
        ImageView menuButton = item.menuButton;
        BroadcastJoinerManager joinerManager = controller.conferenceManager;
        PopupMenu menu = joinerManager.createJoinerMenu(state, menuButton, true);
        menu.getMenu().findItem(R.id.broadcast_joiner_menu_showhide).setVisible(false);
        menu.getMenu().findItem(R.id.broadcast_joiner_menu_enlarge).setVisible(false);
        menu.getMenu().findItem(R.id.broadcast_joiner_menu_shrink).setVisible(false);
        menu.getMenu().findItem(R.id.broadcast_joiner_menu_fullscreen).setVisible(false);
        menu.getMenu().findItem(R.id.broadcast_joiner_menu_split_screen).setVisible(false);
        if (controller.isHost && joinerManager.isLocalUser(participant.getUserId())) {
            menu.getMenu().findItem(R.id.broadcast_joiner_menu_close).setVisible(false);
        }
        return menu;
    }

    /**
     * Moves the shared camera surface into targetContainer as its first child, behind the
     * container's other children. Nothing happens when the surface has no parent or already sits
     * in targetContainer; in both cases visibility and stream settings are also left as they are.
     * New layout params are built to match the container's class, because params of the old
     * parent's type do not fit a different ViewGroup subclass.
     */
    public final synchronized void attachSurfaceView(ViewGroup targetContainer, boolean visible) {
        synchronized (gridLock) {
            // findSurfaceView searches the activity, then this grid, then the zoom dialog, so the
            // surface is found wherever an earlier move left it.
            View surfaceView = (SrsCameraView) findSurfaceView();
            if (surfaceView.getParent() != null && !targetContainer.equals(surfaceView.getParent())) {
                ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
                if (targetContainer instanceof FrameLayout) {
                    surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                } else if (targetContainer instanceof RelativeLayout) {
                    surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                } else {
                    surfaceView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                }
                targetContainer.addView(surfaceView, 0);
                targetContainer.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(visible ? View.VISIBLE : View.GONE);
                // Every move re-applies the publisher stream size: square frames while the
                // conference is enabled, full frames otherwise.
                setStreamQuality(callbacks.conferenceEnabled);
            }
        }
    }

    /**
     * Fills a tile for one user. It creates a fresh ViewState, clears the cached menu so the menu
     * button builds a new one, and shows either video or avatar through bindVideo. It then sets
     * the name and border colours from the tile index and puts a new video child in the frame. In
     * RTMP mode every user gets a surface renderer. Otherwise only remote users get a player view,
     * and the local user's frame stays empty until setupItemVideo moves the camera surface into
     * it.
     */
    public final void bindItem(final ParticipantView conferenceView, final Participant user) {
        ViewState data = new ViewState();
        data.model = user;
        conferenceView.state = data;
        conferenceView.menuButton.setVisibility(View.VISIBLE);
        conferenceView.menu = null;
        conferenceView.menuButton.setOnClickListener(new ClickDispatcher(this, conferenceView, 19));
        bindVideo(conferenceView, user);
        conferenceView.nameView.setText(user.getBooking().getName());
        // Colours repeat from the start for tiles at index 10 and above; for example, tile 3 uses
        // colour 3 and tile 12 uses colour 0.
        int colorIndex = conferenceView.index;
        if (colorIndex >= 10) {
            colorIndex = 0;
        }
        int textColor = activity.getResources().getColor(BroadcastEffects.textColors[colorIndex]);
        conferenceView.nameView.setTextColor(textColor);
        conferenceView.nameView.setVisibility(View.VISIBLE);
        conferenceView.hostLayout.setVisibility(View.VISIBLE);
        // The host label is shown only when the joiner manager reports this user id as local.
        if (conferenceManager.isLocalUser(user.getUserId())) {
            conferenceView.hostLabel.setVisibility(View.VISIBLE);
        } else {
            conferenceView.hostLabel.setVisibility(View.GONE);
        }
        conferenceView.micIcon.setVisibility(View.VISIBLE);
        // Each listener is a SeatListener variant with its own mode argument: mic icon, tile
        // touch, name row and host row.
        conferenceView.micIcon.setOnClickListener(new SeatListener(this, user, 0));
        conferenceView.cell.setOnTouchListener(new SeatListener(this, conferenceView));
        ((View) conferenceView.nameView.getParent()).setOnClickListener(new SeatListener(this, user, 1));
        conferenceView.hostLayout.setOnClickListener(new SeatListener(this, user, 2));
        if (colorIndex >= 10) {
            colorIndex = 0;
        }
        int borderColor = activity.getResources().getColor(BroadcastEffects.lightColors[colorIndex]);
        MaterialCardView cell = (MaterialCardView) conferenceView.cell;
        cell.setStrokeColor(borderColor);
        // The border colour is kept in a tag so that highlightItem can restore it after a green
        // highlight.
        cell.setTag(R.id.broadcast_conference_rtc_item, borderColor);
        // Removes whatever video child this frame held for a previous occupant before a new one is
        // added.
        conferenceView.videoFrame.removeAllViews();
        View surfaceContent;
        if (activity.isRtmpMode) {
            surfaceContent = new CustomSurfaceViewRenderer(this.activity);
            surfaceContent.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            conferenceView.videoFrame.addView(surfaceContent);
        } else if (!SessionState.DEFAULT.account.getUserId().equals(user.getUserId())) {
            surfaceContent = (StyledPlayerView) activity.getViewFromLayout(Integer.valueOf(R.layout.exoplayer_video_view), null);
            surfaceContent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            conferenceView.videoFrame.addView(surfaceContent);
        }
        // getChildAt(0) is null when the frame was left empty, which is the case for the local
        // user outside RTMP mode.
        user.setView(conferenceView.videoFrame.getChildAt(0));
        conferenceView.state.rootView = user.getRenderer();
        updateMicIcon(user);
        // When the participant's own count is 0, the booking's nested diamond count is used if
        // every level is present, and the result is stored back on the participant. For example, a
        // participant with 0 and a booking with 25 shows 25 and now holds 25. If any level is
        // null, 0 is shown and written back.
        int counter = user.getDiamonds();
        if (counter == 0) {
            if (user.getBooking() != null && user.getBooking().getDiamonds() != null
                    && user.getBooking().getDiamonds().getDiamonds() != null) {
                counter = user.getBooking().getDiamonds().getDiamonds();
            }
            user.setDiamonds(counter);
        }
        conferenceView.diamondView.setText(String.valueOf(counter));
    }

    /**
     * Returns one more than the largest non-null sort order among the participants, ignoring null
     * entries. Because the maximum starts at 0, an empty list or all-negative orders give 1. For
     * example, orders 3, null and 7 give 8.
     */
    public final long nextSortOrder() {
        long max = 0L;
        Iterator it = conferenceManager.participants.iterator();
        while (it.hasNext()) {
            Participant p = (Participant) it.next();
            if (p != null && p.getSortOrder() != null && max < p.getSortOrder()) {
                max = p.getSortOrder();
            }
        }
        return max + 1;
    }

    /**
     * Searches the activity, then the grid root, then the zoom dialog's content, and returns null
     * if none holds the surface.
     */
    public final View findSurfaceView() {
        View result = activity.findViewById(R.id.broadcast_surface_view);
        if (result == null && rootView != null) {
            result = rootView.findViewById(R.id.broadcast_surface_view);
        }
        if (result == null && zoomDialog != null && zoomDialog.contentView != null) {
            result = zoomDialog.contentView.findViewById(R.id.broadcast_surface_view);
        }
        return result;
    }

    public final ParticipantView getItem(Long userId) {
        return (ParticipantView) itemsByUser.get(userId);
    }

    /**
     * A highlighted tile gets a green border. Otherwise the tile's stored colour is restored, or 0
     * when no colour was stored, as on an empty seat. A null tile is ignored.
     */
    public final void highlightItem(ParticipantView conferenceView, boolean highlight) {
        if (conferenceView != null) {
            MaterialCardView cell = (MaterialCardView) conferenceView.cell;
            int color = highlight
                    ? activity.getResources().getColor(R.color.green)
                    : (cell.getTag(R.id.broadcast_conference_rtc_item) != null
                            ? ((Integer) cell.getTag(R.id.broadcast_conference_rtc_item)).intValue()
                            : 0);
            cell.setStrokeColor(color);
        }
    }

    /**
     * Tears the grid down: it clears both maps, closes the zoom dialog and returns video output to
     * the full-screen views. For an RTMP host the active call session is pointed back at its own
     * binding renderer and its peer connection is reconfigured. Outside RTMP mode the camera
     * surface is moved back to live_video_view if it is still inside the grid, and it is visible
     * only for the host. Exceptions are reported and not rethrown.
     */
    public final void releaseAll() {
        LiveVideoBroadcastActivity player = activity;
        try {
            itemsByUser.clear();
            itemsByIndex.clear();
            if (zoomDialog != null && zoomDialog.isShowing()) {
                zoomDialog.dismiss();
            }
            if (player.isRtmpMode) {
                if (isHost) {
                    VideoCallSession vp = ConferenceRegistry.getInstance().getActiveSession();
                    if (vp != null) {
                        VideoCallSession session2 = vp;
                        session2.setRenderer(session2.binding.renderer);
                        RtcManager.getInstance().configureConnection(session2.connectionHolder.peerConnection);
                    }
                }
            } else if (rootView.findViewById(R.id.broadcast_surface_view) != null) {
                attachSurfaceView((ViewGroup) player.findViewById(R.id.live_video_view), isHost);
            }
            if (!isHost) {
                // A viewer's own player slot, if one exists, is pointed back at the main broadcast
                // player view.
                LiveStreamPlayer slot = player.selectAdInProgress(SessionState.DEFAULT.account.getUserId());
                if (slot != null) {
                    slot.attachView(player.findViewById(R.id.broadcast_player_view));
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Connects a bound tile to its video source. For remote users an existing player slot is
     * reused, or a new slot is added through the activity. Outside RTMP mode the ripple is
     * coloured; in RTMP mode the renderer's crop is reset. For the local user in RTMP mode the
     * active call session renders into the tile with the stored beauty settings. Outside RTMP mode
     * the camera surface is moved into the tile. Taking seat 0 as the local user also enables the
     * mic for a viewer or refreshes the host's own video.
     */
    public final void setupItemVideo(ParticipantView cell, Participant user) {
        boolean isCurrentUser = SessionState.DEFAULT.account.getUserId().equals(user.getUserId());
        ActionDispatcher swapModeListener = null;
        // The swap listener is created only for seat 0 in RTMP mode; other slots are added with a
        // null listener.
        if (user.getSeatIndex() == 0 && activity.isRtmpMode) {
            swapModeListener = new ActionDispatcher(callbacks, 23, user.getUserId(), false);
        }
        if (!isCurrentUser) {
            LiveStreamPlayer slot = activity.selectAdInProgress(user.getUserId());
            if (slot != null) {
                slot.attachView(user.getRenderer());
            } else {
                activity.addOrUpdateSlot(user, swapModeListener);
            }
            if (!activity.isRtmpMode) {
                setRippleColor(cell.pulsator, user.getUserId());
            } else {
                ((CustomSurfaceViewRenderer) user.getRenderer()).setCropRatio(null, 0.0f);
            }
        } else {
            if (activity.isRtmpMode) {
                VideoCallSession vp2 = ConferenceRegistry.getInstance().getActiveSession();
                if (vp2 != null) {
                    CustomSurfaceViewRenderer renderer = (CustomSurfaceViewRenderer) user.getRenderer();
                    VideoCallSession callSession = vp2;
                    callSession.setRenderer(renderer);
                    // The stored beauty levels and crop go to the local call session.
                    session.getOverlay().applyBeautyParams(callSession);
                }
            } else {
                attachSurfaceView(cell.videoFrame, true);
            }
            // Seat 0 for a non-host means the viewer has been given the stage, so the bottom
            // microphone control is switched to the enabled look, the pulsator is shown and a
            // speak hint is displayed for 4000 ms.
            if (user.getSeatIndex() == 0) {
                if (!isHost) {
                    LiveVideoBroadcastActivity managerActivity = callbacks.activity;
                    try {
                        ImageView micView = (ImageView) managerActivity.findViewById(R.id.broadcast_microphone_icon);
                        micView.setImageDrawable(managerActivity.getDrawable(R.drawable.icon_microphone_enabled));
                        CirclePulsator micPulsator = (CirclePulsator) managerActivity.findViewById(R.id.broadcast_microphone_pulsator);
                        micPulsator.setVisibility(View.VISIBLE);
                        callbacks.updateMicrophonePulsator();
                        micPulsator.requestLayout();
                        managerActivity.findViewById(R.id.broadcast_bottom_icons_layout)
                                .addOnLayoutChangeListener(callbacks.layoutChangeListener);
                        micView.setBackgroundDrawable(managerActivity.getDrawable(R.drawable.rounded_corners_nextmatch_redbg));
                        AppHelper.showTooltipWithStyle(micView, AppUtils.getString(R.string.broadcast_conference_speak_info),
                                BannerPlacement.TOP, 4000, R.style.ToolTipLayoutHoianStyle);
                        // Clearing the pending flag lets toggleMic accept the user's own mute
                        // changes again.
                        callbacks.pendingMicChange = false;
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    // Placed outside the try block, so the unmute still runs when one of the UI
                    // steps above throws.
                    callbacks.unmuteMicrophone(true);
                } else {
                    callbacks.updateParticipantVideo(SessionState.DEFAULT.account.getUserId(), true);
                }
            }
        }
    }

    /**
     * Acts only for users that currently hold a tile. If the local user leaves outside RTMP mode
     * while the camera surface is still in the grid, the surface is first moved back to
     * live_video_view so that it is not left inside a freed tile. relayoutGrid rebuilds every tile
     * from the participant list, so the user stays out of the grid only if that list no longer
     * contains them.
     */
    public final void removeItem(Long userId) {
        if (itemsByUser.containsKey(userId)) {
            if (!activity.isRtmpMode && SessionState.DEFAULT.account.getUserId().equals(userId)
                    && rootView.findViewById(R.id.broadcast_surface_view) != null) {
                attachSurfaceView((ViewGroup) activity.findViewById(R.id.live_video_view), isHost);
            }
            ParticipantView conferenceView = (ParticipantView) itemsByUser.get(userId);
            resetItem(conferenceView);
            itemsByUser.remove(userId);
            relayoutGrid();
        }
    }

    /**
     * Orders user ids for the grid by sort order, with the local user at key -1 so that they come
     * first. A participant with no order is given nextSortOrder, which is saved on the
     * participant. On a key collision the id goes under the larger of nextSortOrder and lastKey +
     * 1, and the participant keeps its old order. For example, A at 1, B at 1 and C unset give
     * keys -1, 1, 2 for B, then C gets order 2, collides and lands at 3. The local id can appear
     * twice, and relayoutGrid skips ids it has already placed.
     */
    public final Collection sortedUserIds() {
        TreeMap sortedMap = new TreeMap();
        sortedMap.put(-1L, SessionState.DEFAULT.account.getUserId());
        List list = conferenceManager.participants;
        if (list != null && list.size() > 0) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Participant user = (Participant) it.next();
                if (user.getSortOrder() == null) {
                    user.setSortOrder(nextSortOrder());
                }
                if (sortedMap.containsKey(user.getSortOrder())) {
                    sortedMap.put(Math.max(nextSortOrder(), (Long) sortedMap.lastKey() + 1), user.getUserId());
                } else {
                    sortedMap.put(user.getSortOrder(), user.getUserId());
                }
            }
        }
        return sortedMap.values();
    }

    /**
     * Moves a user's video into the zoom dialog's frame when zoom is true, or back into their tile
     * otherwise. It returns false when the user has no tile. The local user outside RTMP mode gets
     * the camera surface moved in. Any other case gets a new renderer or player view, which is
     * attached to the remote player slot or, for the local user in RTMP mode, to the call session
     * registered under that id. The result is true only when a source was attached, and showZoom
     * opens the dialog only then.
     */
    public final boolean attachZoomVideo(Participant user, boolean zoom) {
        ParticipantView conferenceView = getItem(user.getUserId());
        if (conferenceView == null) {
            return false;
        }
        ViewGroup frame;
        if (zoom) {
            frame = (ViewGroup) zoomDialog.contentView.findViewById(R.id.broadcast_conference_zoom_frame);
        } else {
            frame = conferenceView.videoFrame;
        }
        // Any earlier video in the target frame is dropped so that exactly one source is shown.
        frame.removeAllViews();
        boolean isHostUser = SessionState.DEFAULT.account.getUserId().equals(user.getUserId());
        if (isHostUser && !activity.isRtmpMode) {
            attachSurfaceView(frame, true);
            return true;
        }
        View videoView;
        if (activity.isRtmpMode) {
            videoView = new CustomSurfaceViewRenderer(activity);
            videoView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            videoView = (StyledPlayerView) activity.getViewFromLayout(Integer.valueOf(R.layout.exoplayer_video_view), null);
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        frame.addView(videoView);
        if (!isHostUser) {
            activity.selectAdInProgress(user.getUserId()).attachView(videoView);
            return true;
        }
        if (activity.isRtmpMode) {
            ConferenceRegistry registry = ConferenceRegistry.getInstance();
            CustomSurfaceViewRenderer renderer = (CustomSurfaceViewRenderer) videoView;
            Long userId = user.getUserId();
            VideoCallSession callSession = (VideoCallSession) registry.callSessions.get(userId);
            if (callSession != null) {
                callSession.setRenderer(renderer);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a tile to the empty-seat look: participant parts hidden, images and tags cleared, a
     * mic placeholder with 18 dp padding, the mask shown and the border cleared. Clearing the
     * plain tag removes the "USED" marker that relayoutGrid uses to decide which tiles are
     * occupied. The touch listener is removed, but an existing click listener is kept; the
     * empty-seat listener is added only when none is present. A null tile is ignored.
     */
    public final void resetItem(ParticipantView conferenceView) {
        if (conferenceView != null) {
            conferenceView.cell.setTag(null);
            conferenceView.avatarBg.setVisibility(View.GONE);
            conferenceView.avatarBg.setImageDrawable(null);
            conferenceView.avatar.setImageDrawable(null);
            conferenceView.avatarBg.setImageBitmap(null);
            conferenceView.avatar.setImageBitmap(null);
            conferenceView.menuButton.setVisibility(View.GONE);
            conferenceView.nameView.setVisibility(View.GONE);
            conferenceView.hostLayout.setVisibility(View.GONE);
            conferenceView.videoFrame.setVisibility(View.GONE);
            conferenceView.micIcon.setVisibility(View.GONE);
            conferenceView.avatar.setVisibility(View.GONE);
            conferenceView.avatar.setTag(R.id.photo_status, null);
            conferenceView.avatar.setImageDrawable(activity.getDrawable(R.drawable.icon_conference_mic));
            conferenceView.avatarBg.setTag(null);
            int padding = AppUtils.dpToPx(activity, 18);
            conferenceView.avatar.setPadding(padding, padding, padding, padding);
            conferenceView.maskLayout.setVisibility(View.VISIBLE);
            conferenceView.pulsator.setVisibility(View.GONE);
            conferenceView.cell.setOnTouchListener(null);
            if (!conferenceView.cell.hasOnClickListeners()) {
                conferenceView.cell.setOnClickListener(emptyCellClickListener);
            }
            MaterialCardView cell = (MaterialCardView) conferenceView.cell;
            cell.setStrokeColor(0);
            cell.setTag(R.id.broadcast_conference_rtc_item, null);
            highlightItem(conferenceView, false);
        }
    }

    /**
     * Colours the ripple with the tile's light colour, where index 10 and above fall back to
     * colour 0. The pulsator is left unchanged if the user has no tile.
     */
    public final void setRippleColor(CirclePulsator pulsator, Long userId) {
        if (itemsByUser.containsKey(userId)) {
            ParticipantView item = (ParticipantView) itemsByUser.get(userId);
            int colorIndex = item.index;
            int colorCode = activity.getResources().getColor(BroadcastEffects.lightColors[colorIndex < 10 ? colorIndex : 0]);
            pulsator.setColor(colorCode);
        }
    }

    /**
     * Recolours the pulsator, then starts it or, if it is already running, refreshes it. When show
     * is false it is stopped.
     */
    public final void updateRipple(Long userId, CirclePulsator pulsator, boolean show) {
        setRippleColor(pulsator, userId);
        if (show) {
            if (!pulsator.isRunning()) {
                pulsator.start();
            } else {
                pulsator.refresh();
            }
        } else {
            pulsator.stop();
        }
    }

    /**
     * Audio-only users and a finishing activity are ignored. The dialog is created once and
     * reused, so later calls only resize it and swap its content. If it is already showing, the
     * previously zoomed user's video is returned to their tile first. zoomedItem is updated and
     * the dialog shown only when attaching the new user's video succeeds. Exceptions are reported
     * and swallowed.
     */
    public final void showZoom(final Participant user, View cell) {
        final Activity activity2 = activity;
        try {
            if (!user.isAudioOnly() && !activity2.isFinishing()) {
                if (zoomDialog == null) {
                    zoomDialog = new FilterDialog(activity2, R.style.RoundedDialogAnySize);
                    View zoomView = activity2.getLayoutInflater().inflate(R.layout.broadcast_conference_zoomview, null);
                    ((ImageView) zoomView.findViewById(R.id.broadcast_conference_zoom_close))
                            .setOnClickListener(new SeatListener(this, 6));
                    zoomDialog.setContentView(zoomView);
                    zoomDialog.setOnDismissListener(new DialogDismissHandler(this, 8));
                    zoomView.post(new ViewTask(this, 18));
                    zoomView.post(new DispatchRunnable(this, zoomView, 12));
                    GestureDetector gestureDetector = new GestureDetector(activity2, new ReactionGestureListener(this, 3));
                    zoomView.setOnTouchListener(new SeatListener(this, gestureDetector));
                    WindowManager.LayoutParams params = zoomDialog.getWindow().getAttributes();
                    // Window gravity is set at creation and again in sizeZoomDialog, so that
                    // resizing keeps the same placement.
                    params.gravity = 49;
                    zoomDialog.getWindow().setAttributes(params);
                }
                // Resized before the video is attached, so that the dialog takes its proportions
                // from the tile that was tapped.
                sizeZoomDialog(cell);
                if (zoomDialog.isShowing()) {
                    attachZoomVideo(zoomedItem, false);
                }
                if (attachZoomVideo(user, true)) {
                    zoomedItem = user;
                    zoomDialog.show();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * A viewer may change only their own mic, while the host may change anyone's. A user's own
     * change is refused while pendingMicChange is set. For example, the host muting a guest goes
     * through; a viewer touching another tile sees the permission message; a viewer whose mic
     * change is still pending sees the mic-closed message. On success the local model is flipped
     * first, then sent, then the icon and menu are refreshed. The result is true only when the
     * state changed.
     */
    public final boolean toggleMic(Participant user) {
        try {
            boolean isSelfUser = SessionState.DEFAULT.account.getUserId().equals(user.getUserId());
            BaseActivity player = activity;
            if (!isHost && !isSelfUser) {
                player.showMsg(AppUtils.getString(R.string.broadcast_conference_mute_permission));
                return false;
            }
            if (!isSelfUser || !callbacks.pendingMicChange) {
                user.setMuted(!user.isMuted());
                callbacks.sendMuteState(user, user.isMuted());
                updateMicIcon(user);
                return true;
            }
            player.showMsg(AppUtils.getString(R.string.broadcast_conference_mic_closed));
            return false;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return false;
        }
    }

    /**
     * Both avatar views start hidden. An audio-only user gets the ripple and mask instead of the
     * video frame, and a small profile image is requested as a bitmap. The callback for that image
     * is kept in the avatarBg tag, which resetItem clears. The ripple animation starts only
     * outside RTMP mode. A video user gets the video frame with the ripple and mask hidden.
     */
    public final void bindVideo(ParticipantView item, final Participant user) {
        item.avatar.setVisibility(View.GONE);
        item.avatarBg.setVisibility(View.GONE);
        if (user.isAudioOnly()) {
            item.pulsator.setVisibility(View.VISIBLE);
            item.maskLayout.setVisibility(View.VISIBLE);
            item.videoFrame.setVisibility(View.GONE);
            item.avatar.clearColorFilter();
            item.avatar.setPadding(0, 0, 0, 0);
            try {
                ResultCallback imageLoadedCallback = new ResultCallback(this, item, 13);
                item.avatarBg.setTag(imageLoadedCallback);
                app.storage.ImageLoader imageStore = (app.storage.ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).appState.imageLoader;
                Booking booking = user.getBooking();
                String[] loadOptions = new String[]{"loadAsBitmap"};
                ImageLoader liveImageLoader = ((ImageLoader) imageStore.imageLoader);
                String imageUrl = ImageLoader.buildProfileImageUrl(booking, "smallImage=true");
                liveImageLoader.loadWithCallback(imageUrl, imageLoadedCallback, loadOptions);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            if (!activity.isRtmpMode) {
                updateRipple(user.getUserId(), item.pulsator, true);
            }
        } else {
            item.pulsator.setVisibility(View.GONE);
            item.maskLayout.setVisibility(View.GONE);
            item.videoFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Standard quality sends square frames using the device's short side for both width and
     * height, with getFrameRate. Otherwise full width and height are used with getFps. The bitrate
     * is the same in both cases. For example, a 720 x 1280 device publishes 720 x 720 in standard
     * mode.
     */
    public final void setStreamQuality(boolean standard) {
        SrsPublisher publisher = activity.getActiveService().serviceHelper.publisher;
        Device device = SessionState.DEFAULT.settings.getDevice();
        if (standard) {
            publisher.setStreamConfig(device.getShortSide(), device.getShortSide(),
                    device.getFrameRate(), device.getBitrate());
        } else {
            publisher.setStreamConfig(device.getWidth(), device.getHeight(),
                    device.getFps(), device.getBitrate());
        }
    }

    /**
     * Wraps only flexbox children whose index is not yet in itemsByIndex, so calling it again
     * after children are added builds only the new tiles. Each new tile is reset to an empty seat,
     * and the grid is laid out at the end. The child index becomes the tile index used for
     * colours.
     */
    public final void initItems() {
        synchronized (gridLock) {
            FlexboxLayout flexboxView = (FlexboxLayout) rootView.findViewById(R.id.broadcat_conference_view_flexbox);
            for (int i = 0; i < flexboxView.getChildCount(); i++) {
                if (!itemsByIndex.containsKey(i)) {
                    View cell = flexboxView.getChildAt(i);
                    ImageView micIcon = (ImageView) cell.findViewById(R.id.broadcast_conference_item_muted_icon);
                    ImageView avatar = (ImageView) cell.findViewById(R.id.broadcast_conference_item_person_img);
                    ImageView avatarBg = (ImageView) cell.findViewById(R.id.broadcast_conference_item_person_img_bg);
                    ViewGroup videoFrame = (ViewGroup) cell.findViewById(R.id.broadcast_conference_item_video_frame);
                    TextView nameView = (TextView) cell.findViewById(R.id.broadcast_conference_item_person_name);
                    ImageView menuButton = (ImageView) cell.findViewById(R.id.broadcast_conference_item_person_menu);
                    ViewGroup hostLayout = (ViewGroup) cell.findViewById(R.id.broadcast_conference_item_host_layout);
                    View hostLabel = cell.findViewById(R.id.broadcast_conference_item_host_label);
                    ViewGroup maskLayout = (ViewGroup) cell.findViewById(R.id.broadcast_conference_item_person_img_mask);
                    TextView diamondView = (TextView) cell.findViewById(R.id.broadcast_conference_item_diamond);
                    CirclePulsator pulsator = (CirclePulsator) cell.findViewById(R.id.broadcast_conference_item_person_ripple);
                    ParticipantView item = new ParticipantView();
                    item.index = i;
                    item.avatar = avatar;
                    item.nameView = nameView;
                    item.hostLayout = hostLayout;
                    item.hostLabel = hostLabel;
                    item.menuButton = menuButton;
                    item.pulsator = pulsator;
                    item.cell = cell;
                    item.micIcon = micIcon;
                    item.avatarBg = avatarBg;
                    item.videoFrame = videoFrame;
                    item.maskLayout = maskLayout;
                    item.diamondView = diamondView;
                    itemsByIndex.put(i, item);
                    resetItem(item);
                }
            }
            relayoutGrid();
        }
    }

    /**
     * Does nothing for users without a tile. The open menu's mic entry is also refreshed when a
     * menu has been built for the tile.
     */
    public final void updateMicIcon(Participant user) {
        ParticipantView conferenceView = (ParticipantView) itemsByUser.get(user.getUserId());
        if (conferenceView != null) {
            if (user.isMuted()) {
                conferenceView.micIcon.setImageResource(R.drawable.icon_microphone_disabled);
            } else {
                conferenceView.micIcon.setImageResource(R.drawable.icon_microphone_enabled);
            }
            if (conferenceView.menu != null) {
                BroadcastJoinerManager.updateMicMenuItem(conferenceView.menu, user);
            }
        }
    }

    /**
     * Tile width is the root's measured width divided by columns. The height comes from an area
     * that is the joiner position's y for up to two tiles and the root width otherwise, divided by
     * rows and raised to at least the tile width. For example, with a width of 1080 and four tiles
     * in a 2 x 2 grid, each tile is 540 x 540. With two tiles and y = 600 each is 540 x 600, while
     * y = 400 is raised to 540.
     */
    public final void layoutTile(final ArrayList<View> tiles, int index, int columns, int rows) {
        final View tile = tiles.get(index);
        final int width = rootView.getMeasuredWidth();
        final int height = tiles.size() <= 2
                ? conferenceManager.computeJoinerPosition(0).y
                : width;
        final int minTileWidth = width / columns;
        int minTileHeight = height / rows;
        if (minTileHeight < minTileWidth) {
            minTileHeight = minTileWidth;
        }
        tile.getLayoutParams().width = minTileWidth;
        tile.getLayoutParams().height = minTileHeight;
        // In the three-tile layout the third tile is shifted one tile width right and one tile
        // height up, for example by 540 and -540 px, so that it sits beside the tall first tile.
        if (tiles.size() == 3 && index == 2) {
            tile.setTranslationX((float) tile.getLayoutParams().width);
            tile.setTranslationY((float) (-tile.getLayoutParams().height));
        } else {
            tile.setTranslationX(0.0f);
            tile.setTranslationY(0.0f);
        }
        tile.setLayoutParams(tile.getLayoutParams());
        // Empty seats get an avatar one sixth of the root width. Used tiles get 60% of the tile
        // width, for example 324 px for a 540 px tile.
        int avatarSize = rootView.getMeasuredWidth() / 6;
        if ("USED".equals(tile.getTag())) {
            avatarSize = Math.round(minTileWidth * 0.6f);
        }
        ImageView avatar = (ImageView) tile.findViewById(R.id.broadcast_conference_item_person_img);
        avatar.getLayoutParams().width = avatarSize;
        avatar.getLayoutParams().height = avatarSize;
        avatar.setLayoutParams(avatar.getLayoutParams());
    }

    /**
     * The dialog's width is 70% of the conference view's measured width, and its height is derived
     * by ValueUtils.scaleRound from the tile's height, the tile's width and that new width.
     * Nothing changes while the tile has not been measured yet.
     */
    public final void sizeZoomDialog(View cell) {
        if (cell.getMeasuredWidth() > 0) {
            WindowManager.LayoutParams params = zoomDialog.getWindow().getAttributes();
            float zoomWidth = params.width = Math.round(callbacks.conferenceView.getMeasuredWidth() * 0.7f);
            params.height = ValueUtils.scaleRound(cell.getMeasuredHeight(),
                    cell.getMeasuredWidth(), zoomWidth);
            params.gravity = 49;
            zoomDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Rebuilds the whole grid under gridLock. Each flexbox child is reset and then given the first
     * sorted user id not yet placed, so child i holds the i-th distinct user and occupied tiles
     * always come first. The local user without a participant entry is represented by the
     * session's broadcast object. Ripples keep their state during the rebind and are released
     * afterwards. Unused children are hidden, empty seats are shown up to the seat count, and the
     * final tile count selects the layout.
     */
    public final void relayoutGrid() {
        synchronized (gridLock) {
            FlexboxLayout flexboxView = (FlexboxLayout) rootView.findViewById(R.id.broadcat_conference_view_flexbox);
            Collection userIds = sortedUserIds();
            itemsByUser.clear();
            for (int i = 0; i < flexboxView.getChildCount(); i++) {
                ParticipantView conferenceView = (ParticipantView) itemsByIndex.get(i);
                resetItem(conferenceView);
                CirclePulsator pulsator = (CirclePulsator) conferenceView.cell.findViewById(R.id.broadcast_conference_item_person_ripple);
                pulsator.setPreserveOnDetachment(true);
                Iterator it = userIds.iterator();
                while (it.hasNext()) {
                    Long userId = (Long) it.next();
                    if (!itemsByUser.containsKey(userId)) {
                        Participant user;
                        // The local user appears in sortedUserIds even when the participant list
                        // does not contain them, so the broadcast object fills in for them.
                        if (userId.equals(SessionState.DEFAULT.account.getUserId()) && conferenceManager.findParticipantById(userId) == null) {
                            user = session.broadcast;
                        } else {
                            user = conferenceManager.findParticipantById(userId);
                        }
                        itemsByUser.put(userId, conferenceView);
                        bindItem(conferenceView, user);
                        setupItemVideo(conferenceView, user);
                        conferenceView.cell.setTag("USED");
                        conferenceView.cell.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
            ArrayList<View> tiles = new ArrayList<>();
            for (int i = 0; i < flexboxView.getChildCount(); i++) {
                if ("USED".equals(flexboxView.getChildAt(i).getTag())) {
                    tiles.add(flexboxView.getChildAt(i));
                } else {
                    flexboxView.getChildAt(i).setVisibility(View.GONE);
                }
                CirclePulsator pulsator2 = (CirclePulsator) flexboxView.getChildAt(i).findViewById(R.id.broadcast_conference_item_person_ripple);
                pulsator2.setPreserveOnDetachment(false);
            }
            // Because occupied tiles come first, the empty seats start right after them. For
            // example, with 2 users and a seat count of 4, children 2 and 3 are shown as empty
            // seats and the grid is laid out as 2 x 2.
            for (int i = tiles.size(); i < callbacks.seatCount; i++) {
                View emptyCell = flexboxView.getChildAt(i);
                emptyCell.setVisibility(View.VISIBLE);
                emptyCell.findViewById(R.id.broadcast_conference_item_person_img).setVisibility(View.VISIBLE);
                tiles.add(flexboxView.getChildAt(i));
            }
            int count = tiles.size();
            // Each count has its own row plan: 3 gives one tall tile beside two stacked tiles, 5
            // gives two tiles above three, 7 gives three above four, and 6 or 9 give even grids.
            // Other counts get no sizing pass.
            if (count == 1 || count == 2) {
                layoutTile(tiles, 0, 2, 1);
                layoutTile(tiles, 1, 2, 1);
            } else if (count == 3) {
                layoutTile(tiles, 0, 2, 1);
                layoutTile(tiles, 1, 2, 2);
                layoutTile(tiles, 2, 2, 2);
            } else if (count == 4) {
                layoutTile(tiles, 0, 2, 2);
                layoutTile(tiles, 1, 2, 2);
                layoutTile(tiles, 2, 2, 2);
                layoutTile(tiles, 3, 2, 2);
            } else if (count == 5) {
                layoutTile(tiles, 0, 2, 2);
                layoutTile(tiles, 1, 2, 2);
                layoutTile(tiles, 2, 3, 2);
                layoutTile(tiles, 3, 3, 2);
                layoutTile(tiles, 4, 3, 2);
            } else if (count == 6) {
                layoutTile(tiles, 0, 3, 2);
                layoutTile(tiles, 1, 3, 2);
                layoutTile(tiles, 2, 3, 2);
                layoutTile(tiles, 3, 3, 2);
                layoutTile(tiles, 4, 3, 2);
                layoutTile(tiles, 5, 3, 2);
            } else if (count == 7) {
                layoutTile(tiles, 0, 3, 2);
                layoutTile(tiles, 1, 3, 2);
                layoutTile(tiles, 2, 3, 2);
                layoutTile(tiles, 3, 4, 2);
                layoutTile(tiles, 4, 4, 2);
                layoutTile(tiles, 5, 4, 2);
                layoutTile(tiles, 6, 4, 2);
            } else if (count == 8 || count == 9) {
                // With eight tiles, flexbox child 8 is added as a filler so that the 3 x 3 grid is
                // complete.
                if (count == 8) {
                    View emptyCell = flexboxView.getChildAt(count);
                    emptyCell.setVisibility(View.VISIBLE);
                    tiles.add(emptyCell);
                }
                layoutTile(tiles, 0, 3, 3);
                layoutTile(tiles, 1, 3, 3);
                layoutTile(tiles, 2, 3, 3);
                layoutTile(tiles, 3, 3, 3);
                layoutTile(tiles, 4, 3, 3);
                layoutTile(tiles, 5, 3, 3);
                layoutTile(tiles, 6, 3, 3);
                layoutTile(tiles, 7, 3, 3);
                layoutTile(tiles, 8, 3, 3);
            }
        }
    }
}

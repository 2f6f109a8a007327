/*
 * Tracks the participants who join a live broadcast beside its main stream and places their video
 * views on screen. Join signals go through addParticipant, which records a Participant, trims the
 * list to a view limit, assigns one of the fixed joiner views with findJoinerViews, then rebuilds
 * joinerSlots in refreshJoinersFromState and lays them out with relayoutJoiners, or with
 * arrangeJoinerViews for the two-view split. Departures go through handleParticipantLeft,
 * trimParticipants and leaveStream, which remove slots, overlay views and list entries, then start
 * or stop the broadcaster service through updateStreamState. The participants list and joinerSlots
 * are shared state, and the add, trim and leave paths hold both the instance monitor and lock
 * while changing them. The class also builds per-slot popup menus, the tagged stream-info string
 * sent with join signals, and, for request tag 104, fetches stream-group config before showing the
 * broadcasting UI.
 */
package app.broadcast;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Bundle2;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Device;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.ServerResponse;

import app.audio.transcode.ActionRunnable;
import app.base2.ActivityStack;
import app.base2.SessionState;
import app.broadcast.conference.ConferenceManager;
import app.call2.CodecConfig;
import app.chat.request.ResponseHandler;
import app.candy2.ControllerHolder;
import app.game.CandyViewController;
import app.game.SurfaceRunnable;
import app.player.PlayerSession;
import app.player.PlayerSession;
import app.conference.ConferenceRegistry;
import app.security.AppUtils;
import app.storage.ImageLoader;
import app.ui.BroadcastViewState;
import app.ui.TouchHandler;
import app.util.AppGlobals.AppContainer;
import app.util.DeferredUiTask;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.util.VersusSession;
import app.util.ViewHelper;
import app.video2.AudioTrackInfo;
import app.video2.VideoCallSession;
import animation.reaction.BroadcastEffects;
import helpers.ValueUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements ResponseHandler so that handleJoinStream can issue request tag 104 through the
 * loader's perform call and receive its result in onPreExecute and onPostExecute.
 */
public final class BroadcastJoinerManager implements ResponseHandler {

    /**
     * Static, so every instance shares it. relayoutJoiners and switchPrimaryView overwrite it with
     * computeTopOffset before laying views out, and positionJoinerView uses it as the y margin of
     * the first joiner view; the starting 96 only applies until the first of those runs.
     */
    public static int topOffset = 96;

    /**
     * Set together with menuParticipant by createJoinerMenu, and only when the local-media items
     * are shown for the account's own slot; updateAudioSwitch reads both, so that menu must have
     * been built first or updateAudioSwitch throws on null.
     */
    public PopupMenu joinerMenu;
    public Participant menuParticipant;
    /**
     * Built lazily in sendSlotUpdate from the device stream key and reused after that;
     * onPostExecute sets it back to null after storing new device info, so the next send builds it
     * again from the new values.
     */
    public String cachedSignature;
    /**
     * handleJoinStream only sends its request when more than 5000 ms have passed since this time;
     * nothing in this class assigns it, so it stays 0 unless set from outside, which lets the
     * first request through.
     */
    public long lastToggleTime;

    /**
     * Read once from the device settings when the manager is created and passed unchanged to every
     * enableEcho call in startBroadcastService.
     */
    public final int cameraMode = SessionState.DEFAULT.settings.getDevice().getCameraMode();
    /**
     * Joined participants in arrival order, not including the broadcast's own main view.
     * addParticipant removes any entry with the same profile id before adding, so ids stay unique,
     * and trimParticipants removes from the front, which drops the oldest first.
     */
    public final ArrayList<Participant> participants = new ArrayList<>();
    /**
     * Null until the first refreshJoinersFromState. Once built, index 0 is always the broadcast's
     * own view marked selected, followed by one unselected slot per participant in list order; it
     * is rebuilt from scratch each time, never edited in place.
     */
    public ArrayList<ViewState> joinerSlots = null;
    /**
     * Bottom edge, margin plus height, of the last view placed by positionJoinerView; the next
     * smooth placement can start just under it instead of at its computed grid position.
     */
    public int lastBottomY = 0;

    /**
     * Guards participants and joinerSlots in the add, trim and leave paths; those methods are also
     * synchronized, and because both locks are reentrant, the nested calls between them on one
     * thread do not block.
     */
    public final Object lock = new Object();

    public boolean isSuspended = false;

    /**
     * Reset to 4 before each broadcaster start; startBroadcastService replaces it with
     * enableEcho's return value only when an active service exists.
     */
    public int lastResult = 4;

    public LiveVideoBroadcastActivity activity;
    public BroadcastPanel controller;
    /**
     * Receives selectView for every joiner view that gets laid out, and its target is cleared at
     * the end of each layout pass.
     */
    public PreviewZoomController gestureState;
    public AudioManager audioManager;
    /**
     * Captured once in the constructor and used for slot sizes; the layout methods also read the
     * screen size fresh for widths and horizontal positions.
     */
    public Point screenSize;


    /**
     * Shows the action opposite to the current state: a muted participant gets the
     * enabled-microphone icon and the unmute title, an unmuted one the disabled icon and the mute
     * title. findItem must find the mic item in the given menu, otherwise setVisible throws.
     */
    public static void updateMicMenuItem(PopupMenu popupMenu, Participant info) {
        MenuItem menuMic = popupMenu.getMenu().findItem(R.id.broadcast_joiner_menu_mic);
        menuMic.setVisible(true);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.broadcast_joiner_menu_mic, info.isMuted() ? R.drawable.icon_microphone_enabled : R.drawable.icon_microphone_disabled, 7, R.color.monsoon);
        menuMic.setTitle(UiUtils.getString(info.isMuted() ? R.string.broadcast_mic_unmute : R.string.broadcast_mic_mute));
    }


    /**
     * Any exception is reported rather than thrown, so fields assigned before the failing step
     * keep their values and the later ones stay null.
     */
    public BroadcastJoinerManager(LiveVideoBroadcastActivity activity, BroadcastPanel controller) {
        try {
            this.activity = activity;
            this.controller = controller;
            this.gestureState = new PreviewZoomController(activity, this);
            this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            this.screenSize = UiUtils.getScreenSize(activity);
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }


    /**
     * Saves the current geometry in a Rect tag, using left and top for the margins and right and
     * bottom for width and height rather than for coordinates, then shrinks the view to 1x1 and
     * hides it; restoreView reads the same tag back. Example: margins 10,200 and size 300x400 are
     * stored as Rect(10,200,300,400). A second collapse without a restore stores the 1x1 size
     * instead. The view must have RelativeLayout params, otherwise the cast throws.
     */
    public static void collapseView(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        Rect rect = new Rect();
        rect.left = layoutParams.leftMargin;
        rect.top = layoutParams.topMargin;
        rect.right = layoutParams.width;
        rect.bottom = layoutParams.height;

        view.setTag(R.id.broadcast_joiner_menu_showhide, rect);

        layoutParams.width = 1;
        layoutParams.height = 1;
        view.setLayoutParams(layoutParams);
        view.setVisibility(View.GONE);
    }

    // switches back to full screen layout when the visible views no longer match the joiner arrangement
    public static void fitJoinerLayout(BroadcastJoinerManager manager) {
        // Nothing happens in conference mode. Otherwise it checks the player, surface and three
        // joiner views, and only the visible ones are considered.
        BroadcastPanel panel = manager.controller;
        AppCompatActivity activity = manager.activity;
        try {
            if (!panel.getConferenceManager().conferenceEnabled) {
                View playerView = activity.findViewById(R.id.broadcast_player_view);
                View surfaceView = activity.findViewById(R.id.broadcast_surface_view);
                View joiner1 = activity.findViewById(R.id.broadcast_player_join_view1);
                View joiner2 = activity.findViewById(R.id.broadcast_player_join_view2);
                View joiner3 = activity.findViewById(R.id.broadcast_player_join_view3);
                ArrayList<View> visibleViews = new ArrayList<>();
                if (playerView.getVisibility() == View.VISIBLE) {
                    visibleViews.add(playerView);
                }
                if (surfaceView.getVisibility() == View.VISIBLE) {
                    visibleViews.add(surfaceView);
                }
                if (joiner1.getVisibility() == View.VISIBLE) {
                    visibleViews.add(joiner1);
                }
                if (joiner2.getVisibility() == View.VISIBLE) {
                    visibleViews.add(joiner2);
                }
                if (joiner3.getVisibility() == View.VISIBLE) {
                    visibleViews.add(joiner3);
                }
                // With several visible views, a full relayout happens only when every one sits in
                // the left third of the screen; any view further right means the current
                // arrangement is kept. Example: on a 1080 px wide screen the limit is 360, so a
                // joiner at x 700 returns at once.
                if (visibleViews.size() > 1) {
                    int limit = UiUtils.getScreenSize(activity).x / 3;
                    for (View view : visibleViews) {
                        if (view.getX() > limit) {
                            return;
                        }
                    }
                    manager.relayoutJoiners(true, true);
                } else {
                    // With zero or one visible view, the first one that has a positive width no
                    // wider than half the screen is treated as a shrunken main view: an audio-only
                    // broadcast gets a full relayout, otherwise that view is stretched to full
                    // screen without touching the stacking order.
                    int limit = UiUtils.getScreenSize(activity).x / 2;
                    for (View view : visibleViews) {
                        if (view.getWidth() > 0 && view.getWidth() <= limit) {
                            if (panel.broadcast.isAudioOnly()) {
                                manager.relayoutJoiners(true, true);
                                return;
                            }
                            manager.showFullscreenView(view, false);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * Acts only when the tag holds the Rect written by collapseView, copying margins and size back
     * and making the view visible; any other tag leaves the view untouched. The tag stays on the
     * view after the restore.
     */
    public static void restoreView(BroadcastJoinerManager manager, View view) {
        Object tag = view.getTag(R.id.broadcast_joiner_menu_showhide);
        if (tag != null && tag instanceof Rect) {
            Rect rect = (Rect) tag;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            layoutParams.leftMargin = rect.left;
            layoutParams.topMargin = rect.top;
            layoutParams.width = rect.right;
            layoutParams.height = rect.bottom;

            view.setLayoutParams(layoutParams);
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The title names the mode to switch to, so an audio-only participant sees the audio-and-video
     * title. A null item is ignored.
     */
    public static void updateAudioVideoTitle(MenuItem audioVideoItem, Participant info) {
        if (audioVideoItem != null) {
            if (info.isAudioOnly()) {
                audioVideoItem.setTitle(UiUtils.getString(R.string.broadcast_audio_and_video));
            } else {
                audioVideoItem.setTitle(UiUtils.getString(R.string.broadcast_audio_only));
            }
        }
    }

    /**
     * Copies nine profile fields into a new Booking; any other fields of the source are not
     * carried over. startBroadcast hands this copy to addParticipant, which passes it to
     * applyStreamFlags and stores it as the participant profile instead of the account object. If
     * copying throws, the error is reported and the original object is returned.
     */
    public static Booking copyUserInfo(Booking info) {
        try {
            Booking booking = new Booking();
            booking.setId(info.getId());
            booking.setName(info.getName());
            booking.setAge(info.getAge());
            booking.setRegion(info.getRegion());
            booking.setSubtitle(info.getSubtitle());
            booking.setParentId(info.getParentId());
            booking.setOwnerId(info.getOwnerId());
            booking.setProfile(info.getProfile());
            booking.setLocation(info.getLocation());
            return booking;
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
        return info; // return current one if failed to copy
    }

    /**
     * Linear scan by profile id; a null id never matches and yields false, and an empty list
     * yields false.
     */
    public final boolean isParticipantJoined(Long id) {
        if (participants != null) {
            for (Participant p : participants) {
                if (id != null && id.equals(p.getProfileId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns a join signal into a Participant, replacing any earlier entry for the same sender,
     * then either lays out joiner views or, in conference mode, hands the list to the conference
     * manager. booking may be null, in which case the profile is built from the message; signature
     * is forwarded by non-hosts and parsed for muted and session tags in conference mode.
     */
    public final synchronized void addParticipant(ChatMessage2 participant, Booking booking, String signature) {
        synchronized (lock) {
            try {
                final SessionState state = SessionState.DEFAULT;
                // True when the account is the owner of the broadcast shown in
                // controller.broadcast, as decided by isLocalUser.
                final boolean localUser = isLocalUser(state.account.getId());

                // drop a previous entry of the same sender first
                if (isParticipantJoined(participant.getSenderId()) && (activity.findViewById(R.id.broadcast_surface_view).getVisibility() == View.VISIBLE || activity.getBroadcaster().connected)) {
                    handleParticipantLeft(true, participant.getSenderId(), null, true);
                }

                Participant item = new Participant();
                item.setProfileId(participant.getSenderId());
                item.setUserId(participant.getSenderId());
                item.setAudioOnly(participant.isAudioOnly());
                item.setVideoEnabled(participant.isVideo());
                item.setName(participant.getLayout());
                item.setPosition(participant.getPosition());

                // Without a supplied booking the profile is assembled from the message. Age is
                // parsed only when non-empty; a non-numeric age throws, is reported by the outer
                // catch, and the participant is then never added.
                if (booking == null) {
                    booking = new Booking();
                    booking.setId(participant.getSenderId());
                    booking.setName(participant.getName());
                    if (!UiUtils.isEmptyString(participant.getAge())) {
                        booking.setAge(Integer.parseInt(participant.getAge()));
                    }
                    booking.setRegion(participant.getRegion());
                    booking.setSubtitle(participant.getSubtitle());
                    booking.setParentId(participant.getParentId());
                    booking.setOwnerId(participant.getOwnerId());
                }

                BroadcastPanel.applyStreamFlags(booking, participant.getCoi());

                item.setProfile(booking);

                // Removing by id right before adding keeps ids unique even when the teardown above
                // was skipped because neither view condition held.
                removeParticipant(item.getProfileId());
                participants.add(item);

                if (!controller.getConferenceManager().conferenceEnabled) {
                    // The owner who is not in next-match streaming keeps up to three participants,
                    // one per joiner view; every other case keeps one. trimParticipants drops from
                    // the front, so the new entry at the end survives. Example: owner with three
                    // joined, a fourth arrives, size 4 exceeds 3 and the oldest is removed.
                    int MAXVIEWS;
                    if (!controller.requestState.isStreamingNow() && controller.isHost()) {
                        MAXVIEWS = 3;
                    } else {
                        MAXVIEWS = 1;
                    }

                    trimParticipants(MAXVIEWS, localUser, false);

                    if (controller.requestState.isStreamingNow()) {
                        controller.requestState.beginJoin(participant);
                    }

                    // Assigns a view to the new participant before the slot rebuild, which needs
                    // each participant's view to set its slot root.
                    findJoinerViews();

                    // The account's own entry is not registered as a remote slot with the
                    // activity.
                    if (!state.account.getId().equals(item.getProfileId())) {
                        activity.addOrUpdateSlot(item, null);
                    }

                    refreshJoinersFromState();

                    // A non-host forwards the join signature as a text message when the entry is
                    // someone else or the activity runs in RTMP mode.
                    if (!controller.isHost() && signature != null && (!state.account.getId().equals(item.getProfileId()) || activity.isRtmpMode)) {
                        controller.sendTextMessage(signature, true);
                    }
                } else {

                    // Conference branch: muted only when the co_muted tag is exactly "true"; a
                    // present co_sid tag must be numeric, otherwise parsing throws and is reported
                    // after the participant was already added.
                    boolean isMuted = "true".equals(UiUtils.extractTag(signature, "<co_muted>"));
                    item.setMuted(isMuted);

                    String sid = UiUtils.extractTag(signature, "<co_sid>");
                    if (sid != null) {
                        item.setSessionId(Long.parseLong(sid));
                    }

                    controller.getConferenceManager().onParticipantsUpdated(participants);
                }
            } catch (Exception e) {
                ErrorReporter.instance.report(e, true);
            }

            // Runs even when the block above failed. When the account is the host or the sender is
            // the account itself, updateStreamState(true) starts the broadcaster service.
            boolean localUser = SessionState.DEFAULT.account.getId().equals(participant.getSenderId());

            if (controller.isHost() || localUser) {
                updateStreamState(true);
            }
        }
    }

    /**
     * Detaches every participant's player view and clears the overlay layer, leaving the
     * participants list as it is. The view is taken from the active slot, falling back to the
     * pending slot; in RTMP mode it is a renderer that gets released, otherwise a player view
     * whose player is set to null. Each participant has its own try, so one failure does not stop
     * the rest.
     */
    public final void releaseAllViews() {
        synchronized (lock) {
            try {
                for (Participant participant : participants) {
                    try {
                        final LiveStreamPlayer viewEx = activity.selectAdInProgress(participant.getProfileId());
                        if (viewEx != null) {
                            if (activity.isRtmpMode) {
                                ((CustomSurfaceViewRenderer) (viewEx.activeSlot != null ? viewEx.activeSlot.view : viewEx.pendingSlot != null ? viewEx.pendingSlot.view : null)).release();
                            } else {
                                ((StyledPlayerView) (viewEx.activeSlot != null ? viewEx.activeSlot.view : viewEx.pendingSlot != null ? viewEx.pendingSlot.view : null)).setPlayer(null);
                            }

                            (viewEx.activeSlot != null ? viewEx.activeSlot.view : viewEx.pendingSlot != null ? viewEx.pendingSlot.view : null).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        ErrorReporter.instance.report(e, true);
                    }
                }
            } catch (Exception e) {
                ErrorReporter.instance.report(e, true);
            }

            // After the per-participant pass, all overlay children are removed and every slot root
            // is hidden, including the broadcast's own view at index 0.
            RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.broadcast_join_player_layout);
            relativeLayout.removeAllViews();

            if (joinerSlots != null && joinerSlots.size() > 0) {
                for (ViewState slot : joinerSlots) {
                    slot.rootView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Removes every entry with this id through the iterator, which avoids a
     * ConcurrentModificationException while removing during the loop. senderId must not be null,
     * because equals is called on it.
     */
    public final void removeParticipant(Long senderId) {
        Iterator<Participant> itemIterator = participants.iterator();
        while (itemIterator.hasNext()) {
            Participant item = itemIterator.next();
            if (senderId.equals(item.getProfileId())) {
                itemIterator.remove();
            }
        }
    }

    /**
     * Deletes overlay children tagged "P" plus a profile id by createJoinerView. Example: a tag
     * "P123" parses to 123 and is removed when senderId is 123, or always when senderId is null.
     * Views are collected first and removed afterwards so the index loop does not skip children. A
     * tag that starts with P but is not numeric throws, which is reported, and then nothing is
     * removed.
     */
    public final void removeJoinerViews(Long senderId) {
        try {
            RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.broadcast_join_player_layout);
            ArrayList<View> deletedViews = new ArrayList<>();
            for (int i = 0; i < relativeLayout.getChildCount(); i++) {
                View childView = relativeLayout.getChildAt(i);
                if (childView.getTag() != null && childView.getTag().toString().startsWith("P")) {
                    Long pId = Long.parseLong(childView.getTag().toString().substring(1));
                    if (senderId == null || pId.equals(senderId)) { // if senderId is null then delete all views
                        deletedViews.add(childView);
                    }
                }
            }

            if (deletedViews.size() > 0) {
                for (View v : deletedViews) {
                    relativeLayout.removeView(v);
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * Hides the stream-broadcast controls and shows the profile, chat, bottom and count areas;
     * showBroadcastUi sets the opposite visibility for the same views.
     */
    public final void showJoinerLayout() {
        activity.findViewById(R.id.stream_broadcast_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.broadcast_top_info_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.broadcast_profile_layout).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.broadcast_chat_grid_wrapper).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.broadcast_topcounts_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Clears the overlay layer and collapses, with saved geometry tags, the three joiner views
     * plus one main view: the player view when the account owns the broadcast, the surface view
     * otherwise. The follow-up layout in refreshJoinersFromState sets new margins and sizes for
     * the views it uses.
     */
    public final void refreshJoiners() {
        RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.broadcast_join_player_layout);
        relativeLayout.removeAllViews();

        boolean host = isLocalUser(SessionState.DEFAULT.account.getId());

        View player1 = activity.findViewById(R.id.broadcast_player_view);
        View player2 = activity.findViewById(R.id.broadcast_surface_view);
        View joiner1 = activity.findViewById(R.id.broadcast_player_join_view1);
        View joiner2 = activity.findViewById(R.id.broadcast_player_join_view2);
        View joiner3 = activity.findViewById(R.id.broadcast_player_join_view3);

        if (host) {
            player1.setVisibility(View.GONE);
            collapseView(player1);
        } else {
            player2.setVisibility(View.GONE);
            collapseView(player2);
        }

        joiner1.setVisibility(View.GONE);
        collapseView(joiner1);
        joiner2.setVisibility(View.GONE);
        collapseView(joiner2);
        joiner3.setVisibility(View.GONE);
        collapseView(joiner3);
    }


    /**
     * Builds the popup menu for one slot. Example: the account's own slot outside next-match
     * streaming shows the audio/video switch, media, screen sharing, beauty and mask items, with
     * filters shown under the package-name and RTMP rule below, and the menu and model are
     * remembered for updateAudioSwitch. That happens only when the slot is not the broadcast
     * owner's, or when the menu is for the selected view. Host or own slot adds the close item,
     * and the own slot hides the sound item. When selected is false, a TouchHandler is attached to
     * the anchor view so touches open this menu.
     */
    public final PopupMenu createJoinerMenu(ViewState slot, View view, boolean selected) {
        PopupMenu localJoinerMenu = ViewHelper.createPopupMenu(activity, view);
        localJoinerMenu.inflate(R.menu.broadcast_joiner_menu);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            localJoinerMenu.getMenu().setGroupDividerEnabled(true);
        }

        // Split screen is offered only with exactly two slots, the main view and a single
        // participant.
        if (joinerSlots != null && joinerSlots.size() == 2) {
            localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_split_screen).setVisible(true);
        } else {
            localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_split_screen).setVisible(false);
        }

        boolean isLocal = SessionState.DEFAULT.account.getId().equals(slot.model.getProfileId());

        if (isLocal && !controller.requestState.isStreamingNow()) {
            if (!isLocalUser(slot.model.getProfileId()) || selected) {
                localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_switch_audiovideo).setVisible(true);
                updateAudioVideoTitle(localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_switch_audiovideo), slot.model);
                localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_mediasharing).setVisible(true);
                localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_screensharing).setVisible(true);
                localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_beautysetting).setVisible(true);
                localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_masks).setVisible(true);

                // Filters stay hidden only when the app's package name equals this fixed string
                // and RTMP mode is on at the same time; any other combination shows them.
                if (!"com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().activity).getPackageName()) || !activity.isRtmpMode) {
                    localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_filters).setVisible(true);
                }

                this.joinerMenu = localJoinerMenu;
                this.menuParticipant = slot.model;
            }
        }

        if (controller.isHost() || isLocal) {

            localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_close).setVisible(true);
            if (isLocal) {
                localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_sound).setVisible(false);
            }

            if (selected) {
                updateMicMenuItem(localJoinerMenu, slot.model);
            }
        }

        // update split screen item texts
        if (slot.model.isAudioOnly() || !controller.isHost()) {
            localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_showhide).setVisible(false);
            localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_enlarge).setVisible(false);
            localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_shrink).setVisible(false);
            localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_fullscreen).setVisible(false);
            localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_split_screen).setVisible(false);

            if (!controller.isHost()) {
                localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_switch_audiovideo).setVisible(false);
            }
        } else {
            if (slot.checked) {
                localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_split_screen).setTitle(UiUtils.getString(R.string.broadcast_joiner_menu_standard_screen));
            } else {
                localJoinerMenu.getMenu().findItem(R.id.broadcast_joiner_menu_split_screen).setTitle(UiUtils.getString(R.string.broadcast_joiner_menu_split_screen));
            }
        }

        // Menu icons
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_fullscreen, R.drawable.icon_expand, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_profile, R.drawable.icon_user_profile, 7, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_enlarge, R.drawable.icon_enlarge, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_shrink, R.drawable.icon_shrink, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_split_screen, slot.checked ? R.drawable.icon_standard_screen : R.drawable.icon_split, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_sound, slot.soundOn ? R.drawable.icon_sound_on : R.drawable.icon_sound_off, 7, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_showhide, !slot.visible ? R.drawable.icon_password_hide : R.drawable.icon_password_show, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_close, R.drawable.icon_close_red, 9, -1);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_switch_audiovideo, slot.model.isAudioOnly() ? R.drawable.icon_video_call : R.drawable.icon_voice_call, 7, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_masks, R.drawable.icon_face_mask, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_mediasharing, R.drawable.icon_media_selection, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_beautysetting, R.drawable.icon_face_filter_beauty, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_screensharing, R.drawable.icon_share_screen2, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_filters, R.drawable.icon_face_filters, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(localJoinerMenu.getMenu(), R.id.broadcast_joiner_menu_sendgift, R.drawable.icon_gift_broadcast1, 8, -1);

        localJoinerMenu.setOnMenuItemClickListener(new MenuItemClickListener(this, slot, localJoinerMenu));

        if (!selected) {
            view.setOnTouchListener(new TouchHandler(this, 1, localJoinerMenu, slot));
        }

        return localJoinerMenu;
    }


    /**
     * Sizes the overlay container to its video view and pins the bottom bar to the video's lower
     * edge. The container takes the video view's margins and the larger of the video size and
     * computeSlotSize on each axis. Example: video 300x350 against a slot of 280x400 gives
     * 300x400, and a bottom bar measured at 60 px gets top margin 340. Nothing happens without a
     * container or with non-RelativeLayout params.
     */
    public final void layoutJoinerBottom(ViewState state) {
        if (state.container != null && state.rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams originalLayoutParams = (RelativeLayout.LayoutParams) state.rootView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams;

            if (state.container.getLayoutParams() == null) {
                // new layout params for the joiner container view
                // take the width of the original participant's view
                layoutParams = new RelativeLayout.LayoutParams(originalLayoutParams.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = (RelativeLayout.LayoutParams) state.container.getLayoutParams();
            }

            Point slotSize = computeSlotSize(false);
            int viewWidth = slotSize.x;
            int viewHeight = slotSize.y;

            // Container View gets its matching Joined Participant's View Margins
            layoutParams.leftMargin = originalLayoutParams.leftMargin;
            layoutParams.topMargin = originalLayoutParams.topMargin;

            //use the larger width of either the picture view or container
            layoutParams.width = originalLayoutParams.width >= viewWidth ? originalLayoutParams.width : viewWidth;
            //use the largest height of either the picture view or container
            if (originalLayoutParams.height >= viewHeight) {
                layoutParams.height = originalLayoutParams.height;
                viewHeight = originalLayoutParams.height;
            } else {
                layoutParams.height = viewHeight;
            }

            // this adds the extra view with the like button on the multi-party screen
            if (controller.requestState.isStreamingNow() && isLocalUser(SessionState.DEFAULT.account.getId()) && state.rootView.getId() != R.id.broadcast_surface_view) {
                // adds 50dp to the height of the video container to make space for the view with the like/dislike button
                layoutParams.height += UiUtils.dpToPx(activity, 50);
            }

            state.container.setLayoutParams(layoutParams);

            LinearLayout bottomLayout = (LinearLayout) state.container.findViewById(R.id.broadcast_joiner_bottom_layout);

            //initialize a new Layout Params to avoid breaking the top layout (broadcast_joiner_info_layout)
            RelativeLayout.LayoutParams secondLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // measure(0, 0) uses unspecified specs, giving the bar's natural height before any
            // layout pass has run.
            bottomLayout.measure(0, 0); //calculate height of the component
            // margin top = remaining height - layout height
            secondLayoutParams.topMargin = viewHeight - bottomLayout.getMeasuredHeight();
            bottomLayout.setLayoutParams(secondLayoutParams);
        }
    }

    /**
     * Rebuilds joinerSlots from scratch and lays them out; skipped entirely in conference mode.
     * refreshJoiners collapses every view first, so the closing relayoutJoiners call is what sets
     * the geometry of each used view again and makes it visible.
     */
    public final void refreshJoinersFromState() {
        try {
            ConferenceManager conferenceManager = controller.getConferenceManager();
            if (conferenceManager.conferenceEnabled) return;
            refreshJoiners();
            final boolean localUser = isLocalUser(SessionState.DEFAULT.account.getId());
            joinerSlots = new ArrayList<>();
            try {
                // The broadcast's own slot is shown on the surface view when the account owns the
                // broadcast and on the player view otherwise, and it is the single selected slot.
                if (localUser) {
                    controller.broadcast.setView(activity.findViewById(R.id.broadcast_surface_view));
                } else {
                    controller.broadcast.setView(activity.findViewById(R.id.broadcast_player_view));
                }

                ViewState slot = new ViewState();
                slot.model = controller.broadcast;
                if (controller.broadcast.getView() == null) findJoinerViews();
                slot.rootView = controller.broadcast.getView();
                slot.selected = true;
                joinerSlots.add(slot);

                for (final Participant participant : participants) {
                    slot = new ViewState();
                    slot.model = participant;
                    // findJoinerViews is run again for a participant still lacking a view; if all
                    // joiner views are taken, its slot root stays null.
                    if (participant.getView() == null) findJoinerViews();
                    slot.rootView = participant.getView();
                    slot.selected = false;
                    joinerSlots.add(slot);
                }

                relayoutJoiners(true, true);
            } catch (Exception e) {
                ErrorReporter.instance.report(e, true);
            }
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * Collapses to a single participant in split layout and returns the profile id that
     * ValueUtils.getFromEndArray(1, participants) selects; returns null when nobody is joined.
     * trimParticipants already rebuilds and relays out the slots, and arrangeJoinerViews then puts
     * them side by side with a 40 dp reduction.
     */
    public final Long popFirstParticipantId() {
        Long persistentId = null;
        if (hasParticipants()) {
            for (ViewState slot : joinerSlots) {
                slot.rootView.setVisibility(View.GONE);
            }
            trimParticipants(1, controller.isHost(), false);
            arrangeJoinerViews(UiUtils.dpToPx(activity, 40));
            persistentId = ((Participant) ValueUtils.getFromEndArray(1, participants)).getProfileId();
        }
        return persistentId;
    }

    /**
     * Returns a Point whose x is the top y position and whose y is the height, not horizontal
     * coordinates. Top is the counts layout bottom plus 5 dp; height is the space down to the chat
     * grid less 8 dp and the offset, floored at 37% of the screen height. Example at density 3:
     * counts at y 200 with height 85 gives top 300; chat at 1400 and offset 120 gives
     * 1400-300-24-120 = 956, above a 740 floor on a 2000 px screen.
     */
    public final Point computeJoinerPosition(int offset) {
        View chatGrid = activity.findViewById(R.id.broadcast_chat_grid_wrapper);
        View topCounts = activity.findViewById(R.id.broadcast_topcounts_layout);

        int[] loc = new int[2];
        topCounts.getLocationOnScreen(loc);
        int top = loc[1] + topCounts.getMeasuredHeight() + UiUtils.dpToPx(activity, 5);

        chatGrid.getLocationOnScreen(loc);
        // keep at least 37% of the screen height
        int minHeight = (int) Math.round(screenSize.y * 0.37);
        int height = loc[1] - top - UiUtils.dpToPx(activity, 8) - offset;
        int finalHeight = height >= minHeight ? height : minHeight;

        Point point = new Point();
        point.x = top;
        point.y = finalHeight;
        return point;
    }

    public final void arrangeJoinerViews(int ddy) {
        // A child tagged "battle-view" is kept and re-added after the overlay layer is cleared, so
        // the split layout does not lose it.
        final RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.broadcast_join_player_layout);
        View battleView = null;
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            View v = relativeLayout.getChildAt(i);
            if ("battle-view".equals(v.getTag())) {
                battleView = v;
                break;
            }
        }

        relativeLayout.removeAllViews();

        // At most the first two slots are placed, each half the screen wide: index 0 at the left
        // edge, index 1 at the middle. Example: on 1080 px both are 540 wide, at left 0 and 540.
        // Slots beyond two are neither moved nor made visible here.
        int maxViews = joinerSlots.size() > 2 ? 2 : joinerSlots.size();

        Point screenSize = UiUtils.getScreenSize(activity);

        for (int k = 0; k < maxViews; k++) {
            ViewState slot = joinerSlots.get(k);
            View view = slot.rootView;
            view.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int parentLeft = k == 1 ? screenSize.x / 2 : 0;
            Point slotSize = computeJoinerPosition(ddy);
            params.leftMargin = parentLeft;
            params.rightMargin = 0;
            params.topMargin = slotSize.x;
            params.bottomMargin = 0;
            params.height = slotSize.y;
            params.width = screenSize.x / 2;
            view.setLayoutParams(params);
            // Marking slots checked and unselected makes createJoinerView center the name, skip
            // the rounded corners and move the like buttons into the video area.
            slot.selected = false;
            slot.checked = true;

            createJoinerView(slot);
            gestureState.selectView(slot.rootView.getId(), true);

            applyVisibilityForSlot(slot);

            applyClipping(view, false);
        }

        if (battleView != null) {
            relativeLayout.addView(battleView);
        }

        gestureState.target = null;
        animateSharingImage();
    }

    /**
     * Starts streaming with a RestartCallback and then adds the account itself as a participant,
     * using a ChatMessage2 filled with the account's id, name, coi and the given session id,
     * together with a copy of the account profile. The null signature means addParticipant
     * forwards no text message.
     */
    public final void startBroadcast(final BroadcasterService broadcaster, boolean addStream, final long sid) {
        try {
            lastResult = 4;

            broadcaster.serviceHelper.startStreaming(new RestartCallback(this, addStream, sid), false);

            ChatMessage2 local = new ChatMessage2(); // create dummy holder
            local.setAudioOnly(addStream);
            local.setSessionId(sid);
            SessionState state = SessionState.DEFAULT;
            local.setSenderId(state.account.getId());
            local.setName(state.account.getName());
            local.setCoi(app.util.AppUtils.getCoi(state.account));

            addParticipant(local, copyUserInfo(state.account), null);
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * lastResult keeps the value 4 when the activity has no active service; otherwise it takes
     * enableEcho's result for the given stream flag and camera mode.
     */
    public final void startBroadcastService(final boolean addStream) {
        final EchoStateListener callback = new EchoStateListener(this, addStream);

        // default value
        lastResult = 4;

        BroadcasterService broadcaster = activity.getActiveService();
        if (broadcaster != null) {
            lastResult = broadcaster.serviceHelper.enableEcho(addStream, cameraMode, callback);
        }
    }

    /**
     * Switches the remembered menu participant between audio-only and audio-and-video. A null
     * addVideo always proceeds; otherwise it returns early when the participant is already in the
     * requested mode, for example addVideo true on a participant that is not audio-only. For the
     * broadcast owner the controller's own audio toggle is used; for others the change goes to the
     * secondary broadcaster, and ResultCallback receives the menu item.
     */
    public final void updateAudioSwitch(Boolean addVideo) {
        if (addVideo != null && (addVideo && !menuParticipant.isAudioOnly() || (!addVideo && menuParticipant.isAudioOnly()))) {
            return;
        }

        PopupMenu popupMenu = joinerMenu;
        MenuItem audioVideoItem = popupMenu.getMenu().findItem(R.id.broadcast_joiner_menu_switch_audiovideo);
        final Participant info = menuParticipant;

        if (isLocalUser(info.getProfileId())) {
            PopupMenu controllerMenu = controller.popupMenu;
            if (controllerMenu != null) {
                controller.toggleAudioOnly(controllerMenu.getMenu().findItem(R.id.action_broadcast_audio_switch), false);
            }
            updateAudioVideoTitle(audioVideoItem, info);
        } else {
            if (activity.secondaryBroadcaster != null) {
                boolean addStream = !info.isAudioOnly();
                activity.secondaryBroadcaster.serviceHelper.setAudioOnlyMode(!addStream, new ResultCallback(this, info, addStream, audioVideoItem));
            }
        }
        ViewHelper.setMenuItemIcon(joinerMenu.getMenu(), R.id.broadcast_joiner_menu_switch_audiovideo, menuParticipant.isAudioOnly() ? R.drawable.icon_video_call : R.drawable.icon_voice_call, 7, R.color.monsoon);
    }

    /**
     * Trims to zero, so every participant goes through leaveStream and the slots are rebuilt from
     * the now empty list.
     */
    public final void refreshControlsState() {
        BroadcastPanel controller = this.controller;
        controller.joinerManager.trimParticipants(0, controller.isHost(), false);
    }

    /**
     * Drops the oldest participants until at most max remain. Example: three entries with max 1
     * removes indices 0 and 1 and keeps the newest. Each removed one is hidden, notified
     * (conference change when deleteAll, otherwise leaveStream), and its slot and overlay views
     * are deleted.
     */
    public final synchronized void trimParticipants(int max, boolean host, boolean deleteAll) {
        try {
            synchronized (lock) {
                if (participants.size() > max) {
                    ArrayList<Participant> deleteList = new ArrayList<>();

                    // Looping over a copy keeps the indices stable while leaveStream and the slot
                    // removal run, since those calls can reach handleParticipantLeft, which edits
                    // participants on the same thread under the same reentrant locks.
                    ArrayList<Participant> copyList = new ArrayList<>();
                    for (Participant participant : participants) {
                        copyList.add(participant);
                    }

                    for (int i = 0; i < copyList.size() - max; i++) {
                        try {
                            final Participant participant = copyList.get(i);

                            if (participant.getView() != null) {
                                participant.getView().setVisibility(View.GONE);
                            }

                            try {
                                if (deleteAll) {
                                    controller.getConferenceManager().onParticipantChanged(participant.getProfileId(), host);
                                } else {
                                    leaveStream(participant.getProfileId(), host);
                                }
                                activity.removeSlot(participant.getProfileId());
                                removeJoinerViews(participant.getProfileId());

                                deleteList.add(participant);
                            } catch (Exception e) {
                                ErrorReporter.instance.report(e, false);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    if (!deleteList.isEmpty()) {
                        for (Participant p : deleteList) {
                            participants.remove(p);
                        }
                    }

                    refreshJoinersFromState();
                } else if (controller.getConferenceManager().viewRemoving) {
                    refreshJoinersFromState();
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * Only in RTMP mode: the audio and video receivers registered for the participant get the
     * ripple callback stored in their renderer's tag. Passing a null pulsator clears the tag,
     * which relayoutJoiners does for the full-screen slot.
     */
    public final void bindPulsator(CirclePulsator pulsator, Participant slot) {
        if (activity.isRtmpMode) {
            VideoCallSession audioReceiver = (VideoCallSession) ConferenceRegistry.getInstance().audioTracks.get(slot.getProfileId());
            PlayerSession videoReceiver = (PlayerSession) ConferenceRegistry.getInstance().videoTracks.get(slot.getProfileId());

            BroadcastAnnouncement rippleCallback = pulsator != null ? new BroadcastAnnouncement(this, pulsator, 3) : null;

            // The receivers' renderers carry no audio level meter here, so the ripple is kept for
            // the one a caller tags on the renderer.
            if (audioReceiver != null && audioReceiver.renderer != null) {
                audioReceiver.renderer.setTag(rippleCallback);
            }
            if (videoReceiver != null && videoReceiver.renderer != null) {
                videoReceiver.renderer.setTag(rippleCallback);
            }
        }
    }

    /**
     * Only for the host with no live source and both the photo-sharing layout and its image
     * visible; the ActionRunnable is posted to the surface view so it runs after that view's
     * pending layout.
     */
    public final void animateSharingImage() {
        LiveVideoBroadcastActivity broadcastActivity = this.activity;
        try {
            if (controller.isHost() && !broadcastActivity.isLiveSourceActive() && broadcastActivity.findViewById(R.id.broadcast_photo_sharing_layout).getVisibility() == View.VISIBLE) {
                final View photoSharingImage = (ImageView) broadcastActivity.findViewById(R.id.broadcast_photo_sharing_image);
                if (photoSharingImage.getVisibility() == View.VISIBLE) {
                    final View sharingView = broadcastActivity.findViewById(R.id.broadcast_surface_view);
                    sharingView.post(new ActionRunnable(this, 17, sharingView, photoSharingImage));
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * Refreshes the sound item from the activity's per-profile mute state when the item is
     * visible; a muted slot gets the unmute title and the sound-on icon. The value is also stored
     * in slot.soundOn, which createJoinerMenu uses for the icon when the menu is built again.
     */
    public final void updateSoundMenuItem(final PopupMenu popupMenu, final ViewState slot) {
        try {
            MenuItem soundMenuItem = popupMenu.getMenu().findItem(R.id.broadcast_joiner_menu_sound);
            if (soundMenuItem.isVisible()) {
                boolean isMuted = activity.isSlotMuted(slot.model.getProfileId());
                slot.soundOn = isMuted;

                if (isMuted) {
                    soundMenuItem.setTitle(UiUtils.getString(R.string.broadcast_speaker_unmute));
                } else {
                    soundMenuItem.setTitle(UiUtils.getString(R.string.broadcast_speaker_mute));
                }

                ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.broadcast_joiner_menu_sound, isMuted ? R.drawable.icon_sound_on : R.drawable.icon_sound_off, 7, R.color.monsoon);
            }
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * For the host, a stop request is ignored while any participant remains, so the stream only
     * stops after the last one leaves. Example: the host removes one of two participants and
     * nothing happens; once the list is empty, startBroadcastService(false) runs. Non-hosts always
     * pass through.
     */
    public final void updateStreamState(boolean addStream) {
        try {
            if (controller.isHost()) {
                // the host keeps streaming while participants remain
                if (!addStream && participants != null && participants.size() != 0) {
                    return;
                }
                startBroadcastService(addStream);
                return;
            }
            startBroadcastService(addStream);
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * Stops the secondary broadcaster if there is one, then hides the camera button; used when the
     * account's own joined entry is removed.
     */
    public final void hideCameraButton() {
        final LiveVideoBroadcastActivity broadcastActivity = this.activity;
        try {
            BroadcasterService serviceEx = broadcastActivity.secondaryBroadcaster;
            if (serviceEx != null) {
                serviceEx.serviceHelper.stopStreaming(false, false);
            }

            broadcastActivity.findViewById(R.id.broadcast_camera_button).setVisibility(View.GONE);
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * With a secondary broadcaster, streaming stops and the player view becomes full screen while
     * the surface view is positioned as a joiner but hidden, followed by the joiner UI. The
     * add-camera icon is always reset, and in next-match streaming with shouldUpdateState true,
     * command 406 goes to the broadcast owner's user id.
     */
    public final void stopBroadcast(boolean shouldUpdateState) {
        final LiveVideoBroadcastActivity broadcastActivity = this.activity;
        try {
            if (broadcastActivity.secondaryBroadcaster != null) {
                broadcastActivity.secondaryBroadcaster.serviceHelper.stopStreaming(true, false);

                switchPrimaryView(R.id.broadcast_player_view, R.id.broadcast_surface_view);
                showJoinerLayout();

                if (controller.broadcast.isAudioOnly()) {
                    controller.updateAudioState(true);
                }
            }


            controller.updateAddCameraIcon(false);

            if (controller.requestState.isStreamingNow() && shouldUpdateState) {
                BroadcastMessageHandler messageHandler = controller.messageHandler;
                messageHandler.sendCommand(messageHandler.broadcastView.broadcast.getUserId(), "", 406);
            }
        } catch (final Exception e) {
            try {
                ErrorReporter.instance.report(e, true);
            } catch (final Exception e2) {
                ErrorReporter.instance.report(e2, true);
            }
        }
    }

    /**
     * True only for a non-empty list.
     */
    public final boolean hasParticipants() {
        return participants != null && participants.size() > 0;
    }

    /**
     * Raises the slot roots that are one of the five fixed views. The animated pass raises
     * selected slots, skipping the surface view while the top-right sharing menu is visible; the
     * non-animated pass raises unselected ones. Views raised later end up above those raised
     * earlier.
     */
    public final void bringSlotsToFront(RelativeLayout relativeLayout, boolean isAnimated) {
        if (joinerSlots != null && joinerSlots.size() > 0) {
            for (int i = 0; i < joinerSlots.size(); i++) {
                ViewState slot = joinerSlots.get(i);
                if (slot.rootView != null && (slot.rootView.getId() == R.id.broadcast_surface_view || slot.rootView.getId() == R.id.broadcast_player_view || slot.rootView.getId() == R.id.broadcast_player_join_view1 || slot.rootView.getId() == R.id.broadcast_player_join_view2 || slot.rootView.getId() == R.id.broadcast_player_join_view3)) {
                    View targetView = slot.rootView;
                    if (targetView != null) {
                        if (slot.selected && isAnimated) {
                            if (targetView.getId() != R.id.broadcast_surface_view || activity.findViewById(R.id.broadcast_sharing_topright_menu).getVisibility() != View.VISIBLE) {
                                relativeLayout.bringChildToFront(targetView);
                            }
                        } else {
                            if (!slot.selected && !isAnimated) {
                                relativeLayout.bringChildToFront(targetView);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stacking order from bottom to top: photo sharing, selected slots, unselected slots, then
     * adminView unless fullscreen or exchanged, then the joiner overlay layer and the items layer.
     * showFullscreenView passes exchanged true so the full-screen view stays below the thumbnails;
     * positionJoinerView passes false twice so the joiner is raised again after the slots.
     */
    public final void bringViewsToFront(View adminView, boolean fullscreen, boolean exchanged) {
        View photoSharingLayout = activity.findViewById(R.id.broadcast_photo_sharing_layout);

        final RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.live_video_view);

        relativeLayout.bringChildToFront(photoSharingLayout);

        // selected views first, then the joiner views above them
        bringSlotsToFront(relativeLayout, true);

        bringSlotsToFront(relativeLayout, false);

        if (!fullscreen && !exchanged) {
            relativeLayout.bringChildToFront(adminView);
        }

        relativeLayout.bringChildToFront((RelativeLayout) activity.findViewById(R.id.broadcast_join_player_layout));
        relativeLayout.bringChildToFront(activity.findViewById(R.id.broadcast_items_layout));

        relativeLayout.requestLayout();
    }

    /**
     * Lays out all slots: the selected one full screen and the others as a column of thumbnails
     * along the right edge. It does nothing when there are no slots, in conference mode, or while
     * a view is being removed; gestureState is still cleared, the sharing image animated and the
     * game check run in every case.
     */
    public final void relayoutJoiners(boolean smoothTransition, boolean exchanged) {
        try {
            ConferenceManager conferenceManager = controller.getConferenceManager();
            if (joinerSlots != null && joinerSlots.size() > 0 && !conferenceManager.conferenceEnabled && !conferenceManager.viewRemoving) {
                topOffset = computeTopOffset();
                computeAvailableHeight();

                removeJoinerViews(null);

                RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.broadcast_join_player_layout);
                relativeLayout.removeAllViews();

                // With exchanged, every slot root is hidden first; each one used below is made
                // visible again by showFullscreenView or positionJoinerView.
                if (exchanged) {
                    // hide all views before laying them out again
                    for (ViewState slot : joinerSlots) {
                        View view = slot.rootView;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }

                for (ViewState slot : joinerSlots) {
                    View view = slot.rootView;
                    if (slot.selected) {
                        showFullscreenView(view, true);
                        // this view should not have listeners on a full-screen mode
                        view.setOnTouchListener(null);
                        bindPulsator(null, slot.model);
                    }
                }

                // Counts only unselected slots, so the thumbnails take positions 0, 1, 2 with no
                // gap left by the selected one.
                int verticalMargin = 0;
                for (ViewState slot : joinerSlots) {
                    slot.checked = false;
                    if (!slot.selected) {
                        View view = slot.rootView;
                        positionJoinerView(view, verticalMargin, smoothTransition);

                        // Audio-only thumbnails are collapsed right after positioning, so the
                        // saved tag holds their slot geometry; their place is shown by the grey
                        // overlay that createJoinerView builds in the same spot.
                        if (slot.model.isAudioOnly()) {
                            collapseView(view);
                        }

                        createJoinerView(slot);

                        gestureState.selectView(slot.rootView.getId(), true);

                        verticalMargin++;
                    }
                    applyVisibilityForSlot(slot);
                }
            }

            gestureState.target = null;
            animateSharingImage();
            // In the candy game with the holder flag set, the game surface is refreshed 300 ms
            // later so it runs after this layout settles.
            if (controller.getGameController().isCandyGame()) {
                final ControllerHolder trackingController = controller.getGameController().candyDialogHolder;
                if (trackingController.flag) {
                    final CandyViewController surfaceController = trackingController.getMainController().presenter;
                    activity.findViewById(android.R.id.content).postDelayed(new SurfaceRunnable(surfaceController, 1), 300L);
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * Puts view1 full screen and view2 at the first joiner position; whichever one is the surface
     * view is then hidden and the other shown. Example: stopBroadcast passes player then surface,
     * so the player fills the screen and the positioned surface stays hidden.
     */
    public final void switchPrimaryView(int view1, int view2) {
        LiveVideoBroadcastActivity broadcastActivity = this.activity;
        final View adminView = broadcastActivity.findViewById(view1);
        final View participantView = broadcastActivity.findViewById(view2);

        topOffset = computeTopOffset();
        computeAvailableHeight();

        showFullscreenView(adminView, true);

        positionJoinerView(participantView, 0, true);

        if (view1 == R.id.broadcast_surface_view) {
            adminView.setVisibility(View.GONE);
        } else {
            adminView.setVisibility(View.VISIBLE);
        }

        if (view2 == R.id.broadcast_surface_view) {
            participantView.setVisibility(View.GONE);
        } else {
            participantView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stretches a view to the measured size of live_video_view with zero margins; views without
     * RelativeLayout params are left alone. With apply, the surface is taken out of the
     * media-overlay layer so the thumbnails draw above it, the stacking is redone and the rounded
     * corners are removed. Before the first layout pass the measured size is 0.
     */
    public final void showFullscreenView(View participantView, boolean apply) {
        if (!(participantView.getLayoutParams() instanceof RelativeLayout.LayoutParams))
            return;
        if (apply) {
            setMediaOverlay(participantView, false);

            bringViewsToFront(participantView, false, true);

            applyClipping(participantView, false);
        }

        View liveVideo = activity.findViewById(R.id.live_video_view);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) participantView.getLayoutParams();
        layoutParams.height = liveVideo.getMeasuredHeight();
        layoutParams.width = liveVideo.getMeasuredWidth();
        layoutParams.setMargins(0, 0, 0, 0);
        participantView.setLayoutParams(layoutParams);

        participantView.setVisibility(View.VISIBLE);
    }

    /**
     * Thumbnail size: height is 27% of screen height for a single participant or full-screen mode,
     * otherwise 25%, then shrunk to an even share when the whole column would not fit below the
     * top offset. Example: 2400 px screen, two participants, 600 each; with 1000 px of grid space
     * the total 1200 is too tall, so each gets 500. Width comes from ValueUtils.scaleRound of that
     * height against the screen height and 1.3 times the screen width.
     */
    public final Point computeSlotSize(boolean fullScreenMode) {
        int slotWidth, slotHeight;
        // Uses a freshly computed top offset, not the static topOffset, so the result can differ
        // from the value the last relayout stored.
        int maxGridHeight = computeAvailableHeight() - computeTopOffset();

        final float minHeightPercent;

        if (participants.size() != 1 && !fullScreenMode) {
            minHeightPercent = 0.25F;
        } else {
            minHeightPercent = 0.27F;
        }

        slotHeight = Math.round(screenSize.y * minHeightPercent);

        if (participants.size() > 0) {
            int participantHeight = participants.size() * slotHeight;
            // is it higher than the max grid space ?
            if (participantHeight > maxGridHeight) {
                // we have less grid space, fit into it
                slotHeight = maxGridHeight / participants.size();
            }
        }

        slotWidth = ValueUtils.scaleRound(slotHeight, screenSize.y, 1.3f * screenSize.x);

        return new Point(slotWidth, slotHeight);
    }

    public final boolean isLocalUserJoined() {
        return isParticipantJoined(SessionState.DEFAULT.account.getId());
    }

    /**
     * Removes the given participant locally when the account itself is joined and either the
     * surface view, or the conference view when there is no surface view, is visible, or the
     * broadcaster is connected. removeSelf true means this path never finishes the activity, and
     * switching false lets non-hosts send the leave text.
     */
    public final void refreshLocalStream(Long bookingId) {
        LiveVideoBroadcastActivity activity = this.activity;

        // check the actual current view first
        View currentView = activity.findViewById(R.id.broadcast_surface_view);

        if (currentView == null) {
            currentView = controller.getConferenceManager().conferenceView;
        }

        boolean host = isParticipantJoined(SessionState.DEFAULT.account.getId());

        if (host && (currentView != null && currentView.getVisibility() == View.VISIBLE || activity.getBroadcaster().connected)) {

            // remove the remote participant
            handleParticipantLeft(true, bookingId, null, false);
        }
    }

    /**
     * joinerSlots must already be built and id must not be null, otherwise this throws; returns
     * null when no slot matches.
     */
    public final View findViewForParticipant(Long id) {
        for (ViewState slot : joinerSlots) {
            if (id.equals(slot.model.getProfileId())) {
                return slot.rootView;
            }
        }
        return null;
    }

    /**
     * Unlike findViewForParticipant it tolerates joinerSlots being null and returns null, but
     * bookingId still has to be non-null.
     */
    public final ViewState findSlotByParticipant(Long bookingId) {
        if (joinerSlots != null) {
            for (ViewState slot : joinerSlots) {
                if (bookingId.equals(slot.model.getProfileId())) {
                    return slot;
                }
            }
        }
        return null;
    }

    /**
     * Builds the overlay for one slot: name label, menu button, next-match countdown and
     * like/dislike row, and, for audio-only participants, a grey panel with profile images and a
     * ripple. The overlay is tagged "P" plus the profile id, so removeJoinerViews can find it
     * later, then added to the overlay layer and sized by layoutJoinerBottom. Called for each
     * placed slot by relayoutJoiners and arrangeJoinerViews, right after the video view is
     * positioned.
     */
    public final void createJoinerView(final ViewState slot) {
        final RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.broadcast_join_player_layout);

        final Participant participant = slot.model;
        final String name = participant.getProfile().getName();
        final SessionState state = SessionState.DEFAULT;
        final boolean isHost = isLocalUser(state.account.getId());

        // setup broadcaster view
        final ViewGroup jParticipantView = (ViewGroup) activity.getViewFromLayout(R.layout.broadcast_joiner_info, null);
        jParticipantView.setVisibility(View.VISIBLE);

        // setup name view and display name
        final View nameView = jParticipantView.findViewById(R.id.broadcast_joiner_name);
        nameView.setVisibility(View.VISIBLE);
        final TextView jParticpantNameView = (TextView) jParticipantView.findViewById(R.id.broadcast_joiner_name);
        ViewHelper.applyTextFix(jParticpantNameView);

        jParticpantNameView.setText(name);
        jParticpantNameView.setOnTouchListener(new TouchListener(this, participant, 0));

        // Split slots center the name, and the rounded corners on the info layout are applied only
        // outside split mode.
        if (slot.checked) {
            jParticpantNameView.setGravity(Gravity.CENTER);
        } else {
            jParticpantNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        applyClipping((ViewGroup) jParticipantView.findViewById(R.id.broadcast_joiner_layout), !slot.checked);

        final ImageView jParticpantMenu = (ImageView) jParticipantView.findViewById(R.id.broadcast_joiner_menu);

        // The condition reduces to: the host, or the slot's participant is the account itself and
        // is in the list. Everyone else sees no menu button.
        if (controller.isHost() || isParticipantJoined(participant.getProfileId()) && (controller.isHost() || participant.getProfileId().equals(state.account.getId()))) {
            // user can only modify himself unless he is the caller
            jParticpantMenu.setVisibility(View.VISIBLE);
            createJoinerMenu(slot, jParticpantMenu, false);
        } else {
            jParticpantMenu.setVisibility(View.GONE);
        }

        // remember to set tag on joined views to identify as (P)articipants' views
        jParticipantView.setTag("P" + participant.getProfileId());

        if (controller.requestState.isStreamingNow()) {
            final TextView countdownText = (TextView) jParticipantView.findViewById(R.id.broadcast_joiner_countdown);
            final View nextMatchLikeButton = (ImageView) jParticipantView.findViewById(R.id.broadcast_joiner_nextmatch_like);
            final View nextMatchDislikeButton = (ImageView) jParticipantView.findViewById(R.id.broadcast_joiner_nextmatch_dislike);
            final View nextMatchLayout = (LinearLayout) jParticipantView.findViewById(R.id.broadcast_joiner_nextmatch_layout);

            // true when the slot belongs to the broadcast owner; the countdown and the like row
            // are only set up for other slots.
            boolean local = isLocalUser(participant.getProfileId());

            if (!local) {
                countdownText.setVisibility(View.VISIBLE);
                NextMatchController nextMatchController = controller.requestState;
                // pendingEntry is shared with the next-match controller, so it is read and updated
                // under that controller's monitor. A running timer is moved to the new label with
                // its current text copied over; otherwise a PreviewCountdownTimer is started with
                // the participant's position and stored in the entry.
                synchronized (nextMatchController) {
                    QueueEntry countdown = nextMatchController.pendingEntry;
                    if (countdown != null) {
                        if (countdown.view != null) {
                            // countdown already running, move it to the new text view
                            TextView previousView = countdown.nameLabel;
                            if (previousView != null) {
                                countdownText.setText(previousView.getText());
                            }
                            nextMatchController.pendingEntry.nameLabel = countdownText;
                        } else {
                            countdown.nameLabel = countdownText;
                            PreviewCountdownTimer countdownThread = new PreviewCountdownTimer(nextMatchController, participant.getPosition(), participant);
                            countdownThread.start();
                            nextMatchController.pendingEntry.view = countdownThread;
                        }
                    }
                }
            }

            if (isHost && !local) {
                nextMatchLayout.setVisibility(View.VISIBLE);

                nextMatchLikeButton.setOnClickListener(new NextMatchChoiceListener(this, participant, 1));

                nextMatchDislikeButton.setOnClickListener(new NextMatchChoiceListener(this, participant, 0));

                // In split mode the like row drops its below-rule and sits 73 dp above the video's
                // bottom. Example at density 3: a 900 px video gives top margin 900 - 219 = 681.
                if (slot.checked) {
                    int LIKE_BUTTON_PADDING = UiUtils.dpToPx(activity, 73);
                    RelativeLayout.LayoutParams principalViewParams = (RelativeLayout.LayoutParams) slot.rootView.getLayoutParams();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nextMatchLayout.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.BELOW);
                    // place it near the bottom of the video
                    layoutParams.topMargin = principalViewParams.height - LIKE_BUTTON_PADDING;
                    nextMatchLayout.setLayoutParams(layoutParams);
                }
            }
        }

        try {
            // create grey audio-only view
            RelativeLayout audioOnlyLayout = (RelativeLayout) jParticipantView.findViewById(R.id.broadcast_joiner_audio_only_layout);
            Participant vParticipant = slot.model;
            final CirclePulsator rippleEffect;
            if (vParticipant.isAudioOnly()) {
                Point slotSize = computeSlotSize(false);
                int viewWidth = slotSize.x;
                int viewHeight = slotSize.y;

                MainActivity mainActivity = (MainActivity) AppContainer.getInstance().activity;

                audioOnlyLayout.setVisibility(View.VISIBLE);

                View maskLayout = jParticipantView.findViewById(R.id.broadcast_joiner_audio_only_person_img_mask);
                ImageView audioOnlyBackground = (ImageView) jParticipantView.findViewById(R.id.broadcast_joiner_audio_only_person_img_bg);
                ImageView audioOnlyCircle = (ImageView) jParticipantView.findViewById(R.id.broadcast_joiner_audio_only_person_img_circle);

                // Example: a 300 px slot width gives a 198 px profile circle.
                int circleDimen = (int) Math.round(viewWidth * 0.66);
                audioOnlyCircle.getLayoutParams().width = circleDimen;
                audioOnlyCircle.getLayoutParams().height = circleDimen;
                audioOnlyCircle.setLayoutParams(audioOnlyCircle.getLayoutParams());

                // load the participants photos
                VersusSession versusSession = mainActivity.versusSession;
                ((ImageLoader) versusSession.loader).loadImage(vParticipant.getProfile(), "smallImage=true", audioOnlyBackground, "loadAsBitmap");
                ((ImageLoader) versusSession.loader).loadImage(vParticipant.getProfile(), "smallImage=true", audioOnlyCircle, "circle");

                rippleEffect = (CirclePulsator) jParticipantView.findViewById(R.id.broadcast_joiner_audio_only_person_ripple);

                // The last decimal digit of the profile id picks the ripple colour, so a given id
                // always gets the same colour. Example: id 12345 uses index 5.
                String profileId = String.valueOf(vParticipant.getProfileId());
                int idCode = Integer.parseInt(profileId.substring(profileId.length() - 1));
                rippleEffect.setColor(activity.getResources().getColor(BroadcastEffects.textColors[idCode]));
                rippleEffect.start();

                int targetWidth = viewWidth;
                int targetHeight = viewHeight;

                // if slot (container) is selected, use its true dimension so images inside are clipped normally
                if (slot.checked) {
                    View slotRoot = slot.rootView;
                    if (slotRoot.getLayoutParams() != null) {
                        targetWidth = slotRoot.getLayoutParams().width;
                        targetHeight = slotRoot.getLayoutParams().height;
                    }
                }

                audioOnlyLayout.getLayoutParams().width = targetWidth;
                audioOnlyLayout.getLayoutParams().height = targetHeight;
                audioOnlyLayout.setLayoutParams(audioOnlyLayout.getLayoutParams());

                maskLayout.getLayoutParams().width = targetWidth;
                maskLayout.getLayoutParams().height = targetHeight;
                maskLayout.setLayoutParams(maskLayout.getLayoutParams());

                audioOnlyBackground.getLayoutParams().width = targetWidth;
                audioOnlyBackground.getLayoutParams().height = targetHeight;
                audioOnlyBackground.setLayoutParams(audioOnlyBackground.getLayoutParams());

                rippleEffect.getLayoutParams().width = targetWidth;
                rippleEffect.getLayoutParams().height = targetHeight;
                rippleEffect.setLayoutParams(rippleEffect.getLayoutParams());
            } else {
                audioOnlyLayout.setVisibility(View.GONE);
                rippleEffect = null;
            }

            // A non-audio slot passes null, which clears any ripple callback left on its renderers
            // from before.
            bindPulsator(rippleEffect, vParticipant);
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }

        relativeLayout.addView(jParticipantView);

        // The container must be stored before layoutJoinerBottom, which does nothing when it is
        // null.
        slot.container = jParticipantView;

        // must be called after the container has been added to the layout
        layoutJoinerBottom(slot);
    }

    /**
     * Gives each participant without a view the first of the three joiner views that no other
     * participant holds. Example: A holds view 1 and B has none; slot 0 is taken, slot 1 is free,
     * so B gets view 2. If, during the scan, any listed participant is the account itself and
     * still has no view, the surface view is chosen for the current item and the search stops.
     * With all three taken the item keeps a null view.
     */
    public final void findJoinerViews() {
        for (final Participant item : participants) {
            if (item.getView() == null) {
                int viewId = -1;
                int[] joinViews = new int[]{
                        R.id.broadcast_player_join_view1,
                        R.id.broadcast_player_join_view2,
                        R.id.broadcast_player_join_view3,
                };

                if (participants != null && participants.size() > 0) {
                    search:
                    for (int y = 0; y < joinViews.length; y++) {
                        boolean viewRequired = true;
                        for (final Participant other : participants) {
                            // if we have a local user
                            if (other.getView() == null && SessionState.DEFAULT.account.getId().equals(other.getProfileId())) {
                                viewId = R.id.broadcast_surface_view;
                                break search;
                            } else if (other.getView() != null && joinViews[y] == other.getView().getId()) {
                                viewRequired = false;
                            }
                        }
                        if (viewRequired) {
                            viewId = joinViews[y];
                            break;
                        }
                    }
                }
                if (viewId == -1) continue;
                item.setView(activity.findViewById(viewId));
            }
        }
    }

    /**
     * Places one thumbnail, on top of the media layer with rounded corners and sized by
     * computeSlotSize; nothing happens with an empty list or non-RelativeLayout params. Smooth
     * mode stacks views in a column 5 dp from the right edge; otherwise they form a row from the
     * right. Example for smooth: topOffset 300, height 500, 8 dp = 24; position 1 gets 824, unless
     * the previous bottom plus 8 dp falls between 300 and 824, in which case that value is used.
     */
    public final void positionJoinerView(View joinerView, int position, boolean smoothTransition) {
        if (joinerView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

            final ArrayList<Participant> list = participants;
            if (list.size() == 0) return;
            setMediaOverlay(joinerView, true);

            bringViewsToFront(joinerView, false, false);

            applyClipping(joinerView, true);

            Point slotSize = computeSlotSize(false);

            int viewWidth = slotSize.x;
            int viewHeight = slotSize.y;

            int verticalMargin = topOffset;

            if (smoothTransition && position > 0) {
                verticalMargin += (UiUtils.dpToPx(activity, 8) + viewHeight) * position;

                int localBottomY = lastBottomY + UiUtils.dpToPx(activity, 8);
                if (localBottomY >= topOffset && localBottomY <= verticalMargin) {
                    verticalMargin = localBottomY;
                }
            }

            int spacing = UiUtils.dpToPx(activity, 5);
            int left;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) joinerView.getLayoutParams();
            params.height = viewHeight;
            params.width = viewWidth;
            Point screenSize = UiUtils.getScreenSize(activity);
            if (smoothTransition) {
                left = screenSize.x - viewWidth - spacing;
                params.setMargins(left, verticalMargin, 0, 0);
            } else {
                int gap = UiUtils.dpToPx(activity, 8);
                // 16 = padding of 8 dp on either side
                int maxHorizontalSpace = (screenSize.x - (list.size() / 2) * (gap * 2) - spacing * 2) / list.size();
                int slotWidth = viewWidth > maxHorizontalSpace ? maxHorizontalSpace : viewWidth;
                left = screenSize.x - spacing - (slotWidth + gap) * (position + 1);
                params.setMargins(left, verticalMargin, 0, 0);
            }

            // Recorded for the next smooth placement, which may start just under this one.
            lastBottomY = viewHeight + verticalMargin;
            joinerView.setLayoutParams(params);
            joinerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the tagged string sent with join and slot signals, starting from the account's coi
     * info, or from an empty string when that is null. Each pair is added through
     * ValueUtils.newBuilderPair followed by the value and a closing tag. Conference mode adds
     * co_muted, and co_sid when not called from the service and the account's entry has a session
     * id; addParticipant reads both back with extractTag. st_key and st_node are always added,
     * st_codec only in RTMP mode.
     */
    public final String buildStreamInfo(boolean skipAdmin, boolean fromService) {
        final BroadcastPanel controller = this.controller;
        String streamInfo = app.util.AppUtils.getCoiInfo(SessionState.DEFAULT.account);
        if (streamInfo == null) {
            streamInfo = "";
        }

        if (controller.getConferenceManager().conferenceEnabled) {
            // add the isMuted flag
            // use the pending audio state or the audio manager
            final boolean isMicMuted = (controller.getConferenceManager().pendingMicChange || ((AudioManager) controller.getConferenceManager().activity.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
            StringBuilder builder = ValueUtils.newBuilderPair(streamInfo, "<co_muted>");
            streamInfo = builder.append(isMicMuted).append("</co_muted>").toString();

            if (!fromService) {
                // add session-id tag
                Participant localPart = controller.getConferenceManager().controller.joinerManager.findParticipantById(SessionState.DEFAULT.account.getId());
                Long sessionId = localPart != null && localPart.getSessionId() != null ? localPart.getSessionId() : null;
                if (sessionId != null) {
                    builder = ValueUtils.newBuilderPair(streamInfo, "<co_sid>");
                    streamInfo = builder.append(sessionId.longValue()).append("</co_sid>").toString();
                }
            }
        }

        StringBuilder builder = ValueUtils.newBuilderPair(streamInfo, "<st_key>");
        streamInfo = builder.append(SessionState.DEFAULT.settings.getDevice().getStreamKey()).append("</st_key>").toString();

        if (activity.isRtmpMode) {
            builder = ValueUtils.newBuilderPair(streamInfo, "<st_codec>");
            streamInfo = builder.append(CodecConfig.getPreferredCodec()).append("</st_codec>").toString();
        }

        builder = ValueUtils.newBuilderPair(streamInfo, "<st_node>");
        streamInfo = builder.append(SessionState.DEFAULT.settings.getDevice().getNodeAddress()).append("</st_node>").toString();
        return streamInfo;
    }

    /**
     * Top of the thumbnail column: the top-right layout's screen y plus its measured height plus
     * 16 dp, with 5 dp more for a host whose broadcast booking has a schedule. Example at density
     * 3: y 60 and height 150 give 258, or 273 with a schedule.
     */
    public final int computeTopOffset() {
        View topRightView = activity.findViewById(R.id.broadcast_topright_layout);

        int[] loc = new int[2];
        topRightView.getLocationOnScreen(loc);

        int localTopOffset = loc[1] + topRightView.getMeasuredHeight() + UiUtils.dpToPx(activity, 16);

        // add an extra 5 dp for hosts with a scheduled broadcast
        BroadcastPanel controller = this.controller;
        if (controller.isHost()) {
            Participant participant = controller.broadcast;
            if (participant != null && participant.getBooking() != null && controller.broadcast.getBooking().getSchedule() != null) {
                localTopOffset += UiUtils.dpToPx(activity, 5);
            }
        }

        return localTopOffset;
    }

    /**
     * Usable height ends 30 dp above the show-love button; an open keyboard adds back the dialog
     * offset, and a visible settings bottom bar adds the top bar's measured height.
     */
    public final int computeAvailableHeight() {
        final LiveVideoBroadcastActivity activity = this.activity;
        int availDeviceHeight = UiUtils.getViewPosition(activity.findViewById(R.id.broadcast_show_love)).y - UiUtils.dpToPx(activity, 30);
        boolean kbopen = activity.isKeyboardVisible();
        // add the hidden input space if the keyboard is open
        if (kbopen) {
            availDeviceHeight += activity.broadcastController.dialogYOffset;
        }
        // add the top bar height if the settings panel is open
        BroadcastViewState panel = this.controller.getSessionHelper().broadcastState;
        if (panel != null && panel.bottomBar.getVisibility() == View.VISIBLE) {
            panel = this.controller.getSessionHelper().broadcastState;
            availDeviceHeight += panel != null && panel.topBar != null ? panel.topBar.getMeasuredHeight() : 0;
        }
        return availDeviceHeight;
    }

    /**
     * true puts a surface in the media-overlay layer so it draws above another surface, as done
     * for thumbnails; false is used for the full-screen view. For a player view only a SurfaceView
     * video surface is changed; a texture-based one is left as it is.
     */
    public static void setMediaOverlay(View view, boolean set) {
        if (view instanceof CustomSurfaceViewRenderer) {
            ((CustomSurfaceViewRenderer) view).setZOrderMediaOverlay(set);
        } else if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).setZOrderMediaOverlay(set);
        } else if (view instanceof StyledPlayerView) {
            StyledPlayerView playerEx = ((StyledPlayerView) view);
            for (int i = 0; i < playerEx.getChildCount(); i++) {
                playerEx.getChildAt(i);
            }
            SurfaceView surfaceView = playerEx.getVideoSurfaceView() instanceof SurfaceView ? (SurfaceView) playerEx.getVideoSurfaceView() : null;
            if (surfaceView != null)
                surfaceView.setZOrderMediaOverlay(set);
        }
    }

    /**
     * Rounded corners, radius 12 when visible and 0 otherwise, are applied only when the main
     * player view is a renderer or a player view that draws to a TextureView; in any other setup
     * nothing changes.
     */
    public final void applyClipping(View root, boolean visible) {
        View localMainView = activity.findViewById(R.id.broadcast_player_view);
        boolean isSingleCall = (localMainView instanceof CustomSurfaceViewRenderer) && localMainView != null || (localMainView instanceof StyledPlayerView) && ((StyledPlayerView) localMainView).getVideoSurfaceView() instanceof TextureView;
        if (isSingleCall) {
            ViewHelper.setRoundedOutline(root, visible ? 12 : 0);
        }
    }

    /**
     * Matters only for an audio-only broadcast: the owner's surface view, or a viewer's player
     * view, is hidden while it is the selected full-screen slot and shown when it is a thumbnail.
     * All other slots are left unchanged.
     */
    public final void applyVisibilityForSlot(ViewState slot) {
        BroadcastPanel controller = this.controller;

        if (controller.broadcast != null && controller.broadcast.isAudioOnly()) {
            if (controller.isHost()) {
                if (slot.rootView.getId() == R.id.broadcast_surface_view) {
                    if (slot.selected) {
                        activity.findViewById(R.id.broadcast_surface_view).setVisibility(View.GONE);
                    } else {
                        activity.findViewById(R.id.broadcast_surface_view).setVisibility(View.VISIBLE);
                    }
                    return;
                }
            } else {
                if (slot.rootView.getId() == R.id.broadcast_player_view) {
                    if (slot.selected) {
                        activity.findViewById(R.id.broadcast_player_view).setVisibility(View.GONE);
                    } else {
                        activity.findViewById(R.id.broadcast_player_view).setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Sends the account's current slot state to the moderator, and only while the account is
     * itself a participant. A finishing or destroyed activity instead leaves the stream with
     * notification and stops here. The send needs a connected secondary broadcaster and the
     * account's own entry, and it reuses cachedSignature, building it from the device stream key
     * when missing.
     */
    public final void sendSlotUpdate(ChatMessage2 message) {

        final SessionState state = SessionState.DEFAULT;

        Participant info;
        if (isParticipantJoined(state.account.getId())) {
            LiveVideoBroadcastActivity activity = this.activity;
            if (activity.finishing || activity.destroyed) {
                leaveStream(state.account.getId(), true);
                return;
            }

            BroadcasterService serviceEx = activity.secondaryBroadcaster;
            if (serviceEx != null && serviceEx.serviceHelper.connected && (info = findParticipantById(state.account.getId())) != null) {
                if (cachedSignature == null) {
                    Device device = state.settings.getDevice();
                    cachedSignature = device.buildSignature(device.getStreamKey());
                }
                controller.messageHandler.sendModeratorChange(message.getSenderId(), info.isAudioOnly(), cachedSignature, info.getPosition(), buildStreamInfo(true, false));
            }
        }
    }

    /**
     * id must not be null; returns the first match or null.
     */
    public final Participant findParticipantById(Long id) {
        for (Participant part : participants) {
            if (id.equals(part.getProfileId())) {
                return part;
            }
        }
        return null;
    }

    /**
     * With notifyNone, command 410 carrying the booking id goes to the broadcast owner's user id;
     * refreshLocalStream then removes the id locally if the account's own view state calls for it.
     * Errors are reported, not thrown.
     */
    public final void leaveStream(Long bookingId, boolean notifyNone) {
        try {
            // send the user a command through the admin
            if (notifyNone) {
                BroadcastMessageHandler messageHandler = controller.messageHandler;
                messageHandler.sendCommand(messageHandler.broadcastView.broadcast.getUserId(), String.valueOf(bookingId), 410);
            }

            refreshLocalStream(bookingId);
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * Removes a departed participant and then adjusts the stream. If the id is the broadcast owner
     * and removeSelf is false, nothing is removed and the activity is finished after the lock is
     * released. An id not in the list becomes null and the method returns, unless a non-empty name
     * supplies a numeric id. When the departing id is the account's own joined entry, the
     * secondary broadcaster is stopped first, and afterwards the host or that account calls
     * updateStreamState(false).
     */
    public final synchronized void handleParticipantLeft(boolean removeSelf, Long profileId, String name, boolean switching) {
        boolean localRemove = false;
        synchronized (lock) {
            boolean stopSelf = false;
            try {
                localRemove = isLocalUser(profileId) && !removeSelf;
                Long localProfileId = localRemove ? profileId : null;
                boolean participantJoined = isParticipantJoined(profileId);
                if (!participantJoined) {
                    profileId = localProfileId;
                }

                final SessionState state = SessionState.DEFAULT;
                boolean localJoined = isParticipantJoined(state.account.getId());

                if (!UiUtils.isEmptyString(name)) {
                    profileId = Long.parseLong(name);
                }
                if (profileId == null) return;

                if (!localRemove) {
                    stopSelf = localJoined && profileId.equals(state.account.getId());

                    if (stopSelf) {
                        hideCameraButton();
                    }

                    // The activity slot is removed only for a listed participant or when removal
                    // was requested with removeSelf.
                    if (removeSelf || participantJoined) {
                        activity.removeSlot(profileId);
                    }

                    removeJoinerViews(profileId);

                    removeParticipant(profileId);

                    refreshJoinersFromState();

                    if (controller.requestState.isStreamingNow()) {
                        controller.requestState.endJoin(profileId);
                    }

                    if (controller.getConferenceManager().conferenceEnabled) {
                        controller.getConferenceManager().removeParticipant(profileId);
                    }

                    // Non-hosts post the leave text unless this removal is part of a replacement
                    // started by addParticipant.
                    if (!controller.isHost() && !switching) {
                        controller.sendTextMessage(null, false);
                    }
                }
            } catch (Exception e) {
                ErrorReporter.instance.report(e, true);
            }

            if (!localRemove && (controller.isHost() || stopSelf)) {
                updateStreamState(false);
            }
        }
        // Finishing happens outside the synchronized block, so the lock is not held during the
        // activity teardown.
        if (localRemove) {
            activity.finish();
        }
    }

    /**
     * Switches the screen into broadcasting mode for the account: earlier local state for
     * persistentId is dropped, and a secondary BroadcasterService with a LiveBroadcaster is
     * created when the activity has none. Without force the surface and player views are swapped
     * unless in conference mode; with force the surface view is hidden for audio-only use. The
     * visibility changes are the inverse of showJoinerLayout, and the call button gets a listener
     * holding the service and force flag.
     */
    public final void showBroadcastUi(Long persistentId, boolean force) {
        final LiveVideoBroadcastActivity broadcastActivity = this.activity;
        try {
            refreshLocalStream(persistentId);

            BroadcasterService serviceEx = broadcastActivity.secondaryBroadcaster;
            if (serviceEx == null) {
                serviceEx = new BroadcasterService();
                LiveBroadcaster helper = new LiveBroadcaster();
                serviceEx.serviceHelper = helper;
                broadcastActivity.secondaryBroadcaster = serviceEx;
            }

            BroadcastPanel controller = this.controller;

            if (!force) {

                if (!controller.getConferenceManager().conferenceEnabled) {
                    switchPrimaryView(R.id.broadcast_surface_view, R.id.broadcast_player_view);
                }

            } else {
                // disable default display for audio-only calls
                final View encoderView = broadcastActivity.findViewById(R.id.broadcast_surface_view);
                encoderView.setVisibility(View.GONE);
            }

            serviceEx.serviceHelper.attachActivity(broadcastActivity, true, force);

            // show broadcast layout and hide the stream layout
            ViewGroup streamLayout = (ViewGroup) broadcastActivity.findViewById(R.id.stream_broadcast_layout);
            streamLayout.setVisibility(View.VISIBLE);
            broadcastActivity.findViewById(R.id.broadcast_camera_button).setVisibility(View.VISIBLE);
            broadcastActivity.findViewById(R.id.broadcast_top_info_layout).setVisibility(View.VISIBLE);
            broadcastActivity.findViewById(R.id.broadcast_profile_layout).setVisibility(View.GONE);
            broadcastActivity.findViewById(R.id.broadcast_chat_grid_wrapper).setVisibility(View.GONE);
            broadcastActivity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.GONE);
            broadcastActivity.findViewById(R.id.broadcast_topcounts_layout).setVisibility(View.GONE);

            broadcastActivity.findViewById(R.id.broadcast_private_layout).setVisibility(View.GONE);

            // set the button icon
            AppCompatButton callButton = (AppCompatButton) broadcastActivity.findViewById(R.id.toggle_broadcasting);
            controller.setCallButtonIcon(callButton, force);
            callButton.setOnClickListener(new ActionClickListener(this, 1, serviceEx, force));

            broadcastActivity.broadcastController.setFaceEffectMode(false);

            // In next-match streaming, and only while this activity is on top of the stack, the
            // call button is clicked at once so streaming starts without a tap.
            if (controller.requestState.isStreamingNow() && ActivityStack.getTopActivity() instanceof LiveVideoBroadcastActivity) {
                callButton.callOnClick();
            }
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * Compares against the profile id of controller.broadcast, the stream being shown, not against
     * the signed-in account; a null id or a missing broadcast yields false.
     */
    public final boolean isLocalUser(Long participantId) {
        if (participantId != null) {
            Participant host = controller.broadcast;
            if (host != null && host.getProfileId().equals(participantId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String onPreExecute(MainActivity activity, int tag, Object... objects) {
        // For request tag 104 the URL is built for the host's profile id; any other tag returns
        // null.
        if (tag == 104) {
            Long hostId = controller.broadcast.getProfileId();
            return BroadcastListFragment.buildListUrl(this.activity, hostId);
        }
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int tag, ServerResponse response) {
        // On success the cached signature is dropped and the parsed header, when present, becomes
        // the new device info, so the next sendSlotUpdate builds it from the new stream key. The
        // two response params are the persistentId and force values that handleJoinStream passed
        // to perform. Any Throwable, including a bad cast, is reported.
        if (tag == 104 && response.isSuccess()) {
            try {
                cachedSignature = null;
                final Bundle2 bundle = AppUtils.parseStreamGroupConfig(response.getBody());
                if (bundle.getHeader() != null) {
                    SessionState.DEFAULT.settings.setDeviceInfo(bundle.getHeader());
                }

                showBroadcastUi((Long) response.getParams()[0], (Boolean) response.getParams()[1]);
            } catch (Throwable e) {
                ErrorReporter.instance.report(e, true);
            }
        }
    }

    public final void handleJoinStream(Long persistentId, boolean force) {
        try {
            LiveVideoBroadcastActivity broadcastActivity = this.activity;
            final View streamLayout = (ViewGroup) broadcastActivity.findViewById(R.id.stream_broadcast_layout);
            final AppCompatButton callButton = (AppCompatButton) broadcastActivity.findViewById(R.id.toggle_broadcasting);
            // The request goes out only while the stream layout is hidden and more than five
            // seconds have passed since lastToggleTime; the result arrives in onPostExecute.
            if (streamLayout.getVisibility() != View.VISIBLE && System.currentTimeMillis() - lastToggleTime > 5000L) {
                ((ImageLoader) ((MainActivity) AppContainer.getInstance().activity).versusSession.loader).perform(this, 104, true, persistentId, force);
            }
        } catch (Throwable e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * Handles a join or mode-change chat message. An empty jProfileId means the message is about
     * the broadcast itself, and then audioOnly is read; otherwise jAudioOnly is read for the named
     * joiner. displayMsg "false" keeps it out of the chat. In conference mode a successful mute
     * update ends the handling; otherwise the user state is updated and the views are laid out
     * again, in split form if any slot is checked.
     */
    public final void handleJoinMessage(ChatMessage2 message, String rawMessage) {
        String localJoinerId;
        boolean currentUserJoin;
        boolean localSilentJoin;
        boolean isAudioOnly;
        try {
            message.resetFlags();

            localJoinerId = UiUtils.extractTag(rawMessage, "<jProfileId>");
            // An empty tag is parsed nowhere else, so the later Long.parseLong calls only see a
            // non-empty jProfileId, which must be numeric or the error is reported.
            currentUserJoin = UiUtils.isEmptyString(localJoinerId);

            localSilentJoin = "false".equals(UiUtils.extractTag(rawMessage, "<displayMsg>"));

            isAudioOnly = currentUserJoin ? "true".equals(UiUtils.extractTag(rawMessage, "<audioOnly>")) : "true".equals(UiUtils.extractTag(rawMessage, "<jAudioOnly>"));

            if (isAudioOnly) {
                message.setTitle(UiUtils.getString(R.string.broadcast_audio_only));
            } else {
                message.setTitle(UiUtils.getString(R.string.broadcast_audio_and_video));
            }
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
            return;
        }

        BroadcastPanel controller = this.controller;
        try {
            if (!localSilentJoin) {
                controller.addMessage(message, true, false);
            }

            if (controller.getConferenceManager().conferenceEnabled) {
                Long targetParticipantId = currentUserJoin ? controller.broadcast.getProfileId() : Long.parseLong(localJoinerId);
                boolean localUpdated = controller.getConferenceManager().setParticipantMuted(targetParticipantId, isAudioOnly);

                if (localUpdated) {
                    return;
                }
            }

            if (currentUserJoin) {
                if (!controller.isHost()) {
                    controller.updateAudioState(isAudioOnly);
                }
            } else {
                controller.updateUserState(Long.parseLong(localJoinerId), isAudioOnly, false);
            }

            if (hasParticipants()) {
                if (joinerSlots != null) {
                    boolean splitScreen = false;
                    for (ViewState slot : joinerSlots) {
                        if (slot.checked) {
                            splitScreen = true;
                            break;
                        }
                    }

                    if (splitScreen) {
                        // Layout mode 2 lowers the split views by 40 dp; any other mode uses no
                        // offset.
                        int topMargin = controller.broadcast.getLayoutMode() == 2 ? UiUtils.dpToPx(activity, 40) : 0;
                        arrangeJoinerViews(topMargin);
                        animateSlotSize();
                        return;
                    }
                }

                relayoutJoiners(true, false);
                animateSlotSize();
            }
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

    /**
     * Grows each visible unselected thumbnail by one pixel on each axis, putting it back in the
     * media-overlay layer, then restores the saved size 40 ms later on the main thread through
     * DeferredUiTask. The two size changes each request a new layout pass for those views.
     */
    public final void animateSlotSize() {
        try {
            final ArrayList<ViewState> slots = joinerSlots;
            if (slots != null && slots.size() > 0) {
                for (int i = 0; i < joinerSlots.size(); i++) {
                    ViewState slot = joinerSlots.get(i);
                    if (slot.rootView != null && slot.rootView.getVisibility() == View.VISIBLE && !slot.selected) {
                        View targetView = slot.rootView;
                        setMediaOverlay(targetView, true);
                        final ViewGroup.LayoutParams lps = targetView.getLayoutParams();
                        final int width = lps.width;
                        final int height = lps.height;

                        ++lps.width;
                        ++lps.height;
                        targetView.setLayoutParams(lps);

                        // revert the size change shortly after
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new DeferredUiTask(lps, width, height, targetView, 2), 40L);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
    }

}

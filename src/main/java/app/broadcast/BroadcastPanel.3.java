package app.broadcast;

import android.graphics.Point;
import android.os.Build;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.PopupMenu;

import app.base2.SessionState;
import app.broadcast.invite.ContactListController;
import app.call.MediaViewHolder;
import app.overlay.CallRecorder;
import app.overlay.PanelParamsBuilder;
import app.storage.ImageLoader;
import app.sticker.CameraHolder;
import app.ui.ChatInputPanel;
import app.ui.DialogActionListener;
import app.util.ActivityTracker;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DeviceInfo;
import app.util.ViewHelper;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.drawing.PaintView;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.DiamondAmount;
import com.mobile.eris.model.FollowSettings;

import java.util.ArrayList;
import java.util.LinkedList;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsPublisher;

public final class BroadcastPanel extends BroadcastChatController {

    public boolean chatEnabled;

    public int mode;

    public Long groupId;
    public AlertDialog activeDialog2;
    public boolean isMuted;

    public boolean filterEnabled;
    public Long lastMatchId;
    public String languageFilter;
    public String genderFilter;

    public PopupMenu popupMenu;
    public NotifyShareDialog notifyFilter;
    public CallRecorder chatState;
    public CameraHolder cameraHolder;
    public ContactListController emoticonGrid;
    public MediaViewHolder layoutHelper;

    public ChatInputPanel chatController;

    public ArrayList commentList;

    public boolean isPrivate;
    public boolean isOverlay;

    public View settingsView;
    public View controlsView;

    /**
     * Both layers use -1, MATCH_PARENT, to fill the layout. The mask is added after the image so
     * it draws on top of it. The tags set here label the two layers.
     */
    public final void addAudioOnlyPlaceholder(RelativeLayout mainLayout) {
        ImageViewObserver imageView = new ImageViewObserver(activity);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("audio-only-tag-image");
        ((ImageLoader) MainActivity.appServices.imageLoader).load(broadcast.getStreamUrl(), "mobileApp=true", imageView, "loadAsBitmap");
        mainLayout.addView(imageView);

        View imageBackground = new RelativeLayout(activity);
        imageBackground.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        imageBackground.setBackgroundColor(activity.getResources().getColor(com.mobile.android.eris.R.color.black_transparent_level6));
        imageBackground.setTag("audio-only-tag-mask");
        mainLayout.addView(imageBackground);
    }

    /**
     * The tag on controlsView records which panel, facemask or filters, is open in it.
     */
    public final void applyFacemask() {
        getFaceMaskPanel().loadFaceModels(false);
        controlsView.setTag("facemask");
        setViewBackground(controlsView, com.mobile.android.eris.R.color.full_transparent, 0);
    }

    /**
     * Same as applyFacemask but loads models with true. Any failure is reported and leaves the
     * controls unchanged.
     */
    public final void applyFilters() {
        try {
            final FaceMaskPanel faceMaskPanel = this.getFaceMaskPanel();
            faceMaskPanel.loadFaceModels(true);
            controlsView.setTag("filters");
            setViewBackground(controlsView, com.mobile.android.eris.R.color.full_transparent, 0);
        } catch (final Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public static void showFreezingDialog(BroadcastPanel controller) {
        View dialogLayout = controller.activity.getLayoutInflater().inflate(com.mobile.android.eris.R.layout.broadcast_freezing_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity, com.mobile.android.eris.R.style.RoundedDialog);
        builder.setPositiveButton(AppUtils.getString(com.mobile.android.eris.R.string.general_okay), new DialogActionListener(24));
        builder.setTitle(AppUtils.getString(com.mobile.android.eris.R.string.broadcast_freezing_ask));
        builder.setView(dialogLayout);

        AppCompatSeekBar seekBar = (AppCompatSeekBar) dialogLayout.findViewById(com.mobile.android.eris.R.id.broadcast_freezing_value);
        BroadcasterService streamService = controller.activity.getActiveService();
        int minVideoBitrate = SrsPublisher.MIN_VIDEO_BITRATE;
        int range = streamService.serviceHelper.publisher.getMaxVBitrate() - minVideoBitrate;
        seekBar.setMax(range);

        TextView midText = (TextView) dialogLayout.findViewById(com.mobile.android.eris.R.id.broadcast_freezing_value_tooltip);
        TextView title = (TextView) dialogLayout.findViewById(com.mobile.android.eris.R.id.broadcast_freezing_title);

        midText.setVisibility(View.GONE);

        // The seek bar runs from 0 to range as an offset above MIN_VIDEO_BITRATE, and the four
        // levels split it into quarters. With range 1000: quarter 250, levels 750, 500, 250 and 0.
        // Integer division leaves any remainder at the bottom: range 1003 gives a fourth level of
        // 3, not 0.
        int quarter = range / 4;
        int firstLevel = range - quarter;
        int secondLevel = range - quarter * 2;
        int thirdLevel = range - quarter * 3;
        int fourthLevel = range - quarter * 4;
        // Progress is stored as an offset, so the current bitrate has the minimum subtracted, the
        // same as the max.
        seekBar.setProgress(streamService.serviceHelper.publisher.getCurrentVBitrate() - minVideoBitrate);

        int marginPx = AppUtils.dpToPx(controller.activity, 70);
        LinearLayout parentView = (LinearLayout) dialogLayout.findViewById(com.mobile.android.eris.R.id.broadcast_freezing_wrapper);
        seekBar.setOnSeekBarChangeListener(new QualitySeekListener(firstLevel, midText, secondLevel, thirdLevel, fourthLevel, marginPx, parentView,
                title, minVideoBitrate, streamService, range));
        // The dialog is only shown while the activity is not finishing, since a dialog cannot be
        // attached to an activity that is going away.
        if (!controller.activity.isFinishing()) {
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The popup menu is built once and reused on later calls, so visibility set here carries over;
     * apart from the private/public pair and the two items hidden by the package check, no item is
     * set back to hidden.
     */
    public final void setupTopMenu(boolean host) {
        View optionsView = activity.findViewById(com.mobile.android.eris.R.id.broadcast_menu_icon);

        if (popupMenu == null) {
            popupMenu = ViewHelper.createPopupMenu(activity, optionsView);
            popupMenu.inflate(com.mobile.android.eris.R.menu.broadcast_top_menu);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                com.bumptech.glide.load.resource.drawable.a_2.j(popupMenu.getMenu());
            }
        }
            MenuItem actionShareVideoPhoto = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_sharevideophoto);
            MenuItem actionShareScreen = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_sharescreen);
            MenuItem actionDrawing = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_drawing);
            MenuItem actionFaceMasks = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_facemasks);
            MenuItem actionFaceFilters = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_facefilters);
            MenuItem actionMute = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_mute);
            MenuItem actionMakePrivate = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_makeprivate);
            MenuItem actionMakePublic = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_makepublic);
            MenuItem actionStartConference = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_startconference);
            MenuItem actionStartNextMatch = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_startnextmatch);
            MenuItem actionStartWordGame = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_startwordgame);
            MenuItem actionStartBattle = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_startbattle);
            MenuItem actionToggleMode = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_audio_switch);
            MenuItem actionStartSettings = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_settings);
            MenuItem actionMinimize = popupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_broadcast_minimize);

        // The host flag gates the whole block. Inside it, isHost() picks between the host tools
        // and the viewer-only minimize and mute items; settings is shown in both cases.
        if (host) {
            if (isHost()) {
                actionShareVideoPhoto.setVisible(true);
                actionShareScreen.setVisible(true);
                actionDrawing.setVisible(true);
                actionFaceMasks.setVisible(true);
                actionFaceFilters.setVisible(true);
                actionToggleMode.setVisible(true);
                actionStartConference.setVisible(true);
                actionStartWordGame.setVisible(true);
                actionStartBattle.setVisible(true);
                actionStartNextMatch.setVisible(true);
                // Title is "<part 1>-<part 2>"
                StringBuilder builder = new StringBuilder();
                androidx.datastore.preferences.protobuf.a_2.x(com.mobile.android.eris.R.string.nextmatch_part1_title,
                        new Object[0], builder, "-");
                actionStartNextMatch.setTitle(builder.append(AppUtils.getString(com.mobile.android.eris.R.string.nextmatch_part2_title)).toString());

                // Only outside a group: exactly one of make-public and make-private is shown, the
                // one that switches away from the current isPrivate state.
                if (groupId == null) {
                    if (isPrivate) {
                        actionMakePublic.setVisible(true);
                        actionMakePrivate.setVisible(false);
                    } else {
                        actionMakePublic.setVisible(false);
                        actionMakePrivate.setVisible(true);
                    }
                }

                // The current tracked activity must be a MainActivity, or the cast fails. When its
                // package is this name, battle is hidden, and in RTMP mode face filters are hidden
                // as well.
                if ("com.mobile.android.eris".equals(((MainActivity) ActivityTracker.getInstance().currentActivity).getPackageName())) {
                    actionStartBattle.setVisible(false);

                    if (activity.isRtmpMode) {
                        actionFaceFilters.setVisible(false);
                    }
                }
            } else {
                actionMinimize.setVisible(true);
                actionMute.setVisible(true);
            }

            actionStartSettings.setVisible(true);
        }

        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_close, com.mobile.android.eris.R.drawable.icon_close_red, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_settings, com.mobile.android.eris.R.drawable.icon_settings, 8, com.mobile.android.eris.R.color.monsoon);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_minimize, com.mobile.android.eris.R.drawable.icon_shrink, 8, com.mobile.android.eris.R.color.monsoon);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_sharevideophoto, com.mobile.android.eris.R.drawable.icon_multimedia, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_sharescreen, com.mobile.android.eris.R.drawable.icon_share_screen, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_drawing, com.mobile.android.eris.R.drawable.icon_painting, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_facemasks, com.mobile.android.eris.R.drawable.icon_virtual_reality, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_facefilters, com.mobile.android.eris.R.drawable.icon_face_filters, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.broadcast_menu_groupinfo, com.mobile.android.eris.R.drawable.icon_group_member, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_makeprivate, com.mobile.android.eris.R.drawable.icon_broadcast_private, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_makepublic, com.mobile.android.eris.R.drawable.icon_broadcasting_public, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_startconference, com.mobile.android.eris.R.drawable.icon_start_conference, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_startwordgame, com.mobile.android.eris.R.drawable.icon_games, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_startbattle, com.mobile.android.eris.R.drawable.icon_versus, 8, -1);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_startnextmatch, com.mobile.android.eris.R.drawable.icon_double_hearts_colored, 8, -1);
        // The icon shows the mode the item switches to: an audio-only broadcast gets the video
        // icon.
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_audio_switch, broadcast.isAudioOnly()
                ? com.mobile.android.eris.R.drawable.icon_video_only
                : com.mobile.android.eris.R.drawable.icon_audio_only, 8, -1);
        // The icon shows the result of tapping, so a muted broadcast gets the sound-on icon.
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), com.mobile.android.eris.R.id.action_broadcast_mute, isMuted
                ? com.mobile.android.eris.R.drawable.icon_sound_on
                : com.mobile.android.eris.R.drawable.icon_sound_off, 8, com.mobile.android.eris.R.color.monsoon);

        // Listeners are replaced on every call so they hold the MenuItem references looked up in
        // this call.
        popupMenu.setOnMenuItemClickListener(new BroadcastMenuItemListener(this, actionMakePrivate, actionMakePublic, actionToggleMode, actionMute));
        optionsView.setOnClickListener(new DispatchClickListener(this, actionMute, 7));
    }

    public static void setupBottomMenu(BroadcastPanel controller, ImageView menuIcon) {
        try {
            View overlayView = controller.activity.getViewFromLayout(Integer.valueOf(com.mobile.android.eris.R.layout.broadcast_bottommenu_player), null);
            View menuRecord = overlayView.findViewById(com.mobile.android.eris.R.id.broadcast_bottom_menu_record);
            View menuShare = overlayView.findViewById(com.mobile.android.eris.R.id.broadcast_bottom_menu_share);
            View menuTranscribe = overlayView.findViewById(com.mobile.android.eris.R.id.broadcast_bottom_menu_transcribe);
            View menuInviteButton = overlayView.findViewById(com.mobile.android.eris.R.id.broadcast_bottom_menu_player_invite);

            menuInviteButton.setOnClickListener(new DialogClickListener(controller, overlayView, 12));
            menuRecord.setOnClickListener(new DialogClickListener(controller, overlayView, 13));
            menuShare.setOnClickListener(new DialogClickListener(controller, overlayView, 14));

            DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
            // Transcribe is offered only with Google Play available and a package name other than
            // this one; otherwise the button and its divider are both hidden.
            if (DeviceInfo.isGooglePlayAvailable() && !"com.mobile.android.eris".equals(((MainActivity) ActivityTracker.getInstance().currentActivity).getPackageName())) {
                menuTranscribe.setOnClickListener(new DialogClickListener(controller, overlayView, 15));
            } else {
                overlayView.findViewById(com.mobile.android.eris.R.id.broadcast_bottom_menu_transcribe_divider).setVisibility(View.GONE);
                menuTranscribe.setVisibility(View.GONE);
            }

            controller.showPopup(overlayView, menuIcon);
        } catch (final Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * An existing recorder is restarted as is; a new one is built only on the first call.
     */
    public static void showBitrateOverlay(BroadcastPanel controller) {
        try {
            if (controller.chatState != null) {
                controller.chatState.start();
            } else {
                Point screenSize = AppUtils.getScreenSize(controller.activity);
                Point maxSize = AppUtils.getViewSize(controller.chatGrid);
                // Height is an integer third of the chat grid height, at least 100dp. A 900px grid
                // gives 300px, placed at top 600 so the panel sits against the bottom of the grid.
                int height = Math.round(maxSize.y / 3);
                int minPx = AppUtils.dpToPx(controller.activity, 100);

                if (height < minPx) {
                    height = minPx;
                }

                int top = maxSize.y - height;
                // The panel takes 90% of the screen width and is centred: a 1080px screen gives
                // width 972 and left 54.
                int width = Math.round(screenSize.x * 0.9f);
                int left = (screenSize.x - width) / 2;
                PanelParamsBuilder streamPanel = new PanelParamsBuilder();

                streamPanel.stream = controller.broadcast.getStreamInfo();
                streamPanel.setUserId(SessionState.DEFAULT.account.getAccountId());
                streamPanel.x = left;
                streamPanel.y = top;
                streamPanel.width = width;
                streamPanel.height = height;

                LiveVideoBroadcastActivity activity = controller.activity;
                CallRecorder streamState = new CallRecorder();
                // Each new recorder starts with an empty queue of its own.
                streamState.queue = new LinkedList<>();
                streamState.params = streamPanel;
                streamState.activity = activity;
                streamState.screenSize = AppUtils.getScreenSize(activity);
                controller.chatState = streamState;
                streamState.start();
            }
        } catch (final Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public static Booking convertToStreamInfo(ChatMessage2 streamMessage) {
        Booking streamInfo = new Booking();
        streamInfo.setBookingId(streamMessage.getBookingId());
        streamInfo.setParentId(streamMessage.getParentId());
        streamInfo.setOwnerId(streamMessage.getOwnerId());
        streamInfo.setUrl(streamMessage.getUrl());
        streamInfo.setName(streamMessage.getName());

        // Age is set only when the text is non-blank and numeric; otherwise the booking keeps its
        // default age.
        if (!AppUtils.isBlank(streamMessage.getAge()) && AppUtils.isNumeric(streamMessage.getAge())) {
            streamInfo.setAge(Integer.parseInt(streamMessage.getAge()));
        }

        streamInfo.setSubtitle(streamMessage.getSubtitle());
        streamInfo.setRegion(streamMessage.getRegion());
        streamInfo.setState(streamMessage.getState());

        // Flags are applied last because applyStreamFlags compares the booking id, which must
        // already be set.
        applyStreamFlags(streamInfo, streamMessage.getFlags());
        return streamInfo;
    }

    // Flags are comma-separated, each a one-letter key followed by its value.
    public static void applyStreamFlags(Booking booking, String streamFlags) {
        SessionState session = SessionState.DEFAULT;

        // For the user's own booking the flags are ignored and the account's own diamonds and
        // follow settings are used.
        if (session.account.getId().equals(booking.getBookingId())) {
            booking.setLocation(session.account.getDiamonds());
            booking.setProfile(session.account.getFollowSettings());
        } else if (!AppUtils.isBlank(streamFlags)) {
            FollowSettings followSettings = new FollowSettings(0);

            for (String streamFlag : streamFlags.split(",")) {
                // Only "a1" enables chat; any other value after "a" disables it. A repeated a, b,
                // c or d key overwrites the earlier one.
                if (streamFlag.startsWith("a")) {
                    followSettings.setAllowChat("1".equals(streamFlag.substring(1)));
                } else if (streamFlag.startsWith("b")) {
                    followSettings.setMinAge(Integer.parseInt(streamFlag.substring(1)));
                } else if (streamFlag.startsWith("c")) {
                    followSettings.setMaxAge(Integer.parseInt(streamFlag.substring(1)));
                } else if (streamFlag.startsWith("d")) {
                    followSettings.setMaxLevel(Integer.parseInt(streamFlag.substring(1)));
                } else if (streamFlag.startsWith("e")) {
                    // Diamond values accumulate onto any location already on the booking: "e5,e3"
                    // adds 8.
                    if (booking.getLocation() == null) {
                        booking.setLocation(new DiamondAmount(0));
                    }

                    booking.getLocation().addDiamonds(Integer.parseInt(streamFlag.substring(1)));
                }
            }

            booking.setProfile(followSettings);
        }
    }

    public final void ensureCameraHolder() {
        // The holder is created once. In RTMP mode there is no SrsCameraView, so cameraView is
        // left null.
        if (cameraHolder == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            LiveBroadcaster liveBroadcaster = activity.getActiveService().serviceHelper;
            SrsCameraView cameraView = !liveBroadcaster.activity.isRtmpMode
                    ? (SrsCameraView) liveBroadcaster.surfaceView
                    : null;
            CameraHolder holder = new CameraHolder();
            // The holder starts on camera 0, closed, with no rotation.
            holder.cameraId = 0;
            holder.isOpen = false;
            holder.rotation = 0;
            try {
                holder.cameraView = cameraView;
                holder.activity = activity;
            } catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
            cameraHolder = holder;
        }
    }

    public static void requestDrawing(BroadcastPanel controller) {
        try {
            PaintView paintView = (PaintView) controller.activity.findViewById(com.mobile.android.eris.R.id.broadcast_paintview);
            boolean showDialog = controller.getFaceMaskSettings().isMenuVisible();

            // && binds tighter than ||: the confirmation is asked either when no live source is
            // active and the menu is visible, or whenever the broadcast is audio-only. Otherwise
            // drawing starts at once.
            if (!controller.activity.isLiveSourceActive() && showDialog || controller.broadcast.isAudioOnly()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity, com.mobile.android.eris.R.style.RoundedDialogNoTitle);

                builder.setPositiveButton(AppUtils.getString(com.mobile.android.eris.R.string.general_yes), new PaintDialogClickListener(controller, showDialog, paintView))
                        .setNegativeButton(AppUtils.getString(com.mobile.android.eris.R.string.general_no), new DialogActionListener(27));
                builder.setMessage(AppUtils.getString(com.mobile.android.eris.R.string.drawing_activate_confirm));

                if (!controller.activity.isFinishing()) {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                paintView.initDrawing(controller.activity);
            }
        } catch (final Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * outPoint is only read: its x is the width that the target must be narrower than. Returns
     * false for a null, hidden or too-wide view, or a touch outside it; otherwise it returns the
     * view's own dispatch result.
     */
    public static boolean dispatchToViewIfVisible(MotionEvent event, View targetView, Point outPoint) {
        if (targetView != null) {
            if (targetView.getVisibility() == View.VISIBLE && targetView.getMeasuredWidth() < outPoint.x) {
                if (isTouchInView(event, targetView)) {
                    return targetView.dispatchTouchEvent(event);
                }
            }
        }

        return false;
    }

}

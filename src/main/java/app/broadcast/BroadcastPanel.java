package app.broadcast;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import animation.reaction.FaceFlyAnimator;
import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.broadcast.conference.ConferenceManager;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.invite.ContactListController;
import app.broadcast2.BroadcastController;
import app.call.BroadcastOverlay;
import app.call.MediaViewHolder;
import app.call.SeekBarCallback;
import app.call.CacheFileManager;
import app.chat.request.DownloadTask;
import app.sticker.CameraHolder;
import app.story.StoryResultListener;
import app.storage.ImageLoader;
import app.ui.ChatInputPanel;
import app.ui.ChatWindow;
import app.ui.DialogActionListener;
import app.util.AppGlobals.AppContainer;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.AppGlobals.ErrorReporter;
import app.util.PollTask;
import app.util.AppGlobals.UiUtils;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.VerticalSeekBar;
import com.mobile.eris.drawing.PaintView;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.social.SocialNetwork;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.Stack;
import android.graphics.drawable.GradientDrawable;
import app.ui.EmoticonPanel;
import animation.reaction.BroadcastEffects;
import app.galrovex.GalroVexController;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatButton;
import app.ui.ActionClickListener5;
import app.util.DeviceInfo2;
import com.mobile.android.eris.R;
import com.mobile.eris.custom.CustomSpinnerAdapter;
import com.mobile.eris.model.Booking;
import android.os.Build;
import androidx.appcompat.widget.AppCompatSeekBar;
import app.recorder.CallRecorder;
import app.recorder.PanelParamsBuilder;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.ViewHelper;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.DiamondAmount;
import com.mobile.eris.model.FollowSettings;
import java.util.LinkedList;
import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsPublisher;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import androidx.appcompat.view.menu.MenuBuilder;
import app.base2.SwipeGestureDetector;
import app.broadcast.conference.ConferenceGridController;
import app.request.GroupRequestManager;
import app.base2.UserSettings;
import app.task.GroupTask;
import app.ui.BroadcastViewState;
import app.ui.ChatTranslatorPanel;
import app.util.CallbackTask;
import app.util.DataCacheManager;
import com.mobile.eris.activity.ShowMenuClickListener;
import com.mobile.eris.custom.FilterDialog;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.Container;
import com.mobile.eris.model.UserProfile;
import drawing.DrawingController;
import java.util.HashMap;
import android.animation.LayoutTransition;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.Counter;
import com.mobile.eris.profile.ProfileReporter;
import com.mobile.eris.profile.UpdateUserFragment;
import java.util.LinkedHashMap;
import tooltip.BannerPlacement;
import app.ui.ClickActionListener;
import app.ui.TouchDispatcher;
import app.util.VersusSession;
import app.ui.ClickActionListener;
import app.util.StoryElementCodec;
import androidx.core.content.ContextCompat;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.model.BroadcastInfo;
import com.mobile.eris.model.AppConfig;
import com.mobile.eris.model.UserInfo;
import com.seu.magicfilter.advanced.MagicBeautyFilter;
import app.camera.DefaultCameraController;

import app.face.FaceDetector;
import app.filter.BeautyFilterController;
import app.grid.ThumbnailGrid;
import app.queue.QueueController;
import app.ui.EffectSettings;
import app.ui.QueueView;
import android.os.Handler;
import android.os.Looper;
import androidx.core.graphics.ColorUtils;
import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.ChatMessage;
import com.mobile.eris.model.ChatMedia;
import com.seu.magicfilter.utils.MagicFilterType;
import app.ui.ActionClickListener2;
import app.ui.CallbackDispatcher;
import app.ui.TextChangeWatcher;
import app.ui.TouchListener;
import app.util.FormClickListener;
import app.broadcast.conference.BroadcastStateHolder;
import animation.reaction.ConnectionHandler;
import app.dialogs.DialogManager;
import app.effect.EffectType;
import android.graphics.Rect;
import app.base2.PrefsManager;
import app.base2.StoryPrefs;
import app.conference.ConferenceRegistry;
import app.player.PlayerSession;
import app.player.PlayerSession;
import app.video2.VideoCallSession;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.Device;

// Broadcast panel: avatar loading, media download, confirmation dialogs, touch dispatch, the volume popup,
// filter resets, layout changes and sharing.
// Broadcast screen controller: roulette, block, password, chat input styling
// and tools/bottom-menu dialogs.
/**
 * Presenter for the live broadcast screen. Setup and message handlers catch their own exceptions
 * and report them through CrashReporter rather than throwing, so a failed step leaves the screen
 * partly set up instead of closing it.
 */
// Broadcast screen: view setup, the settings dialog and sending of chat messages.
/**
 * Lazily builds and caches the broadcast screen's sub-controllers and panels. Each getter creates
 * its object once, on first use, and returns the same instance afterwards.
 */
public final class BroadcastPanel extends BroadcastChatController {
    // Last gain slider progress, shared between instances
    /**
     * Static, so the value is shared by every instance of the panel.
     */
    public static int activeIndex = -1;
    public int mode;
    public View controlsView;
    public Long popupShownAt;
    public View settingsView;
    public boolean roomReady;
    public boolean isExpanded;
    public FaceFlyAnimator faceFlyAnimator;
    public ImageView emoticonButton;
    public GameBroadcastController gameController;
    public ImageView avatarView;
    public MediaViewHolder mediaViewHolder;
    public ImageView avatarView2;
    public BroadcastAnnouncement announcement;
    public TextView messageHintView;
    /** A sticker went out from the emoticon panel (ClickActionListener 3, CallbackDispatcher 19). */
    public boolean stickerSent;
    /** The emoticon panel's pick callback (CallbackDispatcher 19), made on the first opening. */
    public app.ui.CallbackDispatcher audioRouter;
    public ContactListController contactListController;
    public boolean filterEnabled;
    public BroadcastController broadcastController;
    public boolean chatEnabled;
    public String genderFilter;
    public BroadcastSharingController sharingController;
    public ChatWindow chatList;
    public boolean layoutReady;
    public boolean isRefreshing;
    public String typeFilter;
    public String languageFilter;
    public CameraHolder cameraHolder;
    public boolean fullChatEnabled;
    /**
     * When set, sending tries to buy a top message. It turns off when coins run short.
     */
    public boolean coinSpendEnabled;
    // Dialogs that are shifted together with the keyboard
    public ArrayList commentList = new ArrayList<>();
    // A queue to hold the most recent messages to check against
    public ArrayList recentMessages = new ArrayList<>();
    public ArrayList pendingJoins = new ArrayList<>();
    // Vertical offset used when shifting dialogs
    public int dialogYOffset;
    /**
     * Index into the five block time choices, used as the spinner's initial selection.
     */
    public int blockTimeIndex;
    public boolean isMuted;
    public boolean chatBackgroundEnabled;
    public int selectedPosition;
    /**
     * A non-null value marks a group broadcast. The favorite icon and the notify filter both check
     * it.
     */
    public Long groupId;
    public PopupMenu popupMenu;
    public RouletteDialog rouletteDialog;
    public ChatInputPanel chatController;
    public AlertDialog activeDialog;
    public ImageView messageHistoryButton;
    public GestureDetector gestureDetector;
    public MirrorTouchListener mirrorTouchListener;
    public BroadcastOverlay broadcastOverlay;
    public CountryFilterController countryFilter;
    public View previewView;
    public AlertDialog notifyDialog;
    public com.mobile.eris.model.Booking blockTarget;
    public Long blockTargetId;
    public ConferenceManager conferenceManager;
    public boolean isDebugMode;
    public int joinerCount;
    public Long broadcastJoinedAt;
    public boolean controlsVisible;
    public boolean muted;
    public boolean fullScreen;
    /**
     * When set, the next sent message gets the "@" flag. sendMessage clears it.
     */
    public boolean inputFocusPending;
    public String privatePassword;
    public boolean restarting;
    public int viewerCount;
    public Long broadcastId;
    public ChatWindow chatWindow;
    public AlertDialog optionsDialog;
    public ImageView avatarView3;
    public BroadcastLayoutState layoutState;
    public RouletteDialog joinerAdapter;
    public AlertDialog activeDialog2;
    public Long lastMatchId;
    public NotifyShareDialog notifyFilter;
    public CallRecorder chatState;
    public ContactListController emoticonGrid;
    public MediaViewHolder layoutHelper;
    public boolean isPrivate;
    public boolean isOverlay;
    public boolean toolsEnabled;
    public LiveBroadcastController broadcastPlayer;
    public BroadcastOverlay overlay;
    public boolean sendMessageClosed;
    /**
     * handleBackPress casts each entry to FilterDialog, so only FilterDialog instances should be
     * added here. They are the shown dialogs that addDialog keeps (commentList).
     */
    public ArrayList openDialogs = commentList;
    public ImageView giftIcon;
    public ImageView speechIcon;
    public ImageView microphoneIcon;
    public TextView messageInput;
    public boolean chatLayoutShown;
    /**
     * Set when a repeated message is refused.
     */
    public boolean spamBlocked;
    public PopupMenu bottomMenu;
    public ImageView profileImage;
    public BroadcastRecorder voiceRecorder;
    public View faceMaskView;
    public QueueController queueController;
    public ThumbnailGrid thumbnailGrid;
    public BeautyFilterController beautyFilterController;
    public TextStylePanel textStylePanel;
    public boolean privateStream;
    public ViewerController viewerController;
    public int giftCount;
    public NotifyShareDialog notifyShareDialog;
    public DefaultCameraController cameraController;
    public FaceDetector faceDetector;
    public EffectSettings effectSettings;
    public FaceMaskController faceMaskController;
    public boolean optionEnabled;
    // Touch listener for the bottom bar while typing
    public MirrorTouchListener battleHelper;
    public boolean messageInputActive;
    // The number of recent messages that are compared
    public int duplicateLimit;
    // The number of seconds a message is considered too frequent
    public int duplicateWindowSec;
    public Long refreshIntervalSec;
    public ImageView overlayIcon;
    public Long trackedUserId;

    // The screen's state that LiveVideoBroadcastActivity.createController sets up. messageHandler,
    // effects, joinerManager and giftController are the objects requestManager, messageSender,
    // viewerList and userStore hold (the activity sets both names).
    public BroadcastMessageHandler messageHandler;
    public BroadcastEffects effects;
    public BroadcastJoinerManager joinerManager;
    public GalroVexController giftController;
    public BroadcastController faceMaskHelper;
    public int retryCount;
    public boolean initialized;
    public ChatMessage2 currentMessage;
    public ArrayList messages;
    public ArrayList viewers;
    public Stack screenStack;
    public ChatMessage2 selectedViewer;
    public boolean autoScroll;
    public ChatMessage2 lastMessage;
    public ChatMessage2 pendingRequest;
    public ArrayList joinRequests;
    public ArrayList gifts;
    public ArrayList reactions;
    public int maxVisibleMessages;
    public int maxJoinRequests;
    public boolean paused;
    public int unreadCount;
    public View headerView;
    public ChatTranslatorPanel footerView;
    public View overlayView;
    public View commentsView;
    public View viewerListView;
    public Object likeAnimation;
    public Timer timerTask;
    public int layoutMode;
    public String pendingAction;
    public View giftView;
    public boolean keyboardShown;
    public boolean voiceInputActive;
    public int cameraState;
    public ArrayList topDiamondSenders;
    public final GroupRequestManager groupRequests = new GroupRequestManager(this);
    public EmoticonPanel emoticonPanel;
    public FacePanel facePanel;
    public BroadcastInfo broadcastInfo;

    public static void loadAvatarImage(ImageView imageView, com.mobile.eris.model.ChatMessage2 message) {
        // Query values are concatenated unencoded. With smallImage and circle set, this asks the
        // server for a small, round avatar.
        String url = AppHelper.getStoredBaseUrl() + "/image?fileId=" + message.getFileId() + "&avatarId=" + message.getAvatarId() + "&personId=" + message.getPersonId() + "&sex=" + message.getSex() + "&smallImage=true&circle=true";
        ((MainActivity)AppContainer.getInstance().currentActivity).getClass();
        ((ImageLoader) MainActivity.services.imageLoader).loadImage(url, imageView, "circle");
    }

    public static void clearLiveCache() {
        try {
            File directory = CacheFileManager.getStorageDir();
            File liveDirectory = new File(directory, "/Live/");
            if (liveDirectory.exists() || liveDirectory.mkdirs()) {
                directory = liveDirectory;
            }
            if (directory != null && directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();
                // listFiles returns null on an I/O error or for a non-directory, which is why the
                // null check comes before the loop. A failed delete is ignored, and non-empty
                // subdirectories stay, because File.delete fails on them.
                if (files != null && directory.listFiles().length > 0) {
                    for (File child : files) {
                        child.delete();
                    }
                }
            }
        } catch (Exception e) {
            try {
                ErrorReporter.logger.log(e, true);
            } catch (Exception e2) {
                ErrorReporter.logger.log(e2, true);
            }
        }
    }

    public static void downloadMedia(final Long profileId, final String mediaId, final String mediaType, Long streamId, final boolean lowResolution, AsyncCallback callback) {
        String url;

        StringBuilder sb = new StringBuilder();
        sb.append(SessionState.DEFAULT.server.getBaseUrl());
        sb.append("/fileUpload?action=mediaDownload");
        sb.append("&profileId=");
        sb.append(profileId);
        sb.append("&msgId=");
        sb.append(mediaId);
        sb.append("&mediaType=");
        sb.append(mediaType);
        sb.append("&streamId=");
        // Values are appended without URL encoding. A null profileId or streamId is written as the
        // text "null", as StringBuilder.append does for null objects.
        sb.append(streamId);


        // The preview parameter is only sent for low resolution. Without it the server gets no
        // resolution hint at all.
        if (lowResolution) {
            sb.append("&preview=true");
        }

        url = sb.toString();

        StoryResultListener dialogListener = new StoryResultListener(3, callback);
        DownloadTask downloadTask = new DownloadTask(dialogListener, url);
        // THREAD_POOL_EXECUTOR lets downloads run in parallel instead of waiting in AsyncTask's
        // default serial queue.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public static void sendMemberInfo(BroadcastPanel broadcastPanel, com.mobile.eris.model.Booking booking, String selectedMemberMessage) {
        BroadcastMessageHandler handler = broadcastPanel.requestManager;
        // The payload is the booking id, the name and the message joined by '|', for example
        // "42|Ann|hi", sent as command 465.
        handler.sendCommand(handler.broadcastView.broadcast.getId(), booking.getBookingId() + "|" + booking.getName() + "|" + selectedMemberMessage, 465);

    }

    public static void confirmCameraCancel(BroadcastPanel broadcastPanel, final ImageView cancelCameraView) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(broadcastPanel.activity, com.mobile.android.eris.R.style.RoundedDialog);
            builder.setPositiveButton(UiUtils.getString(com.mobile.android.eris.R.string.general_yes), new DialogConfirmClickListener(broadcastPanel, cancelCameraView, 2)).setNegativeButton(UiUtils.getString(com.mobile.android.eris.R.string.general_no), new DismissListener(6));
            builder.setMessage(UiUtils.getString(com.mobile.android.eris.R.string.broadcast_camera_cancel_ask_msg));
            // The dialog isn't shown on an activity that is finishing, since a window can't be
            // added for it. The same check is made before each dialog in this class.
            if (!broadcastPanel.activity.isFinishing()) {
                builder.create().show();
            }
        } catch (Throwable e) {
            ErrorReporter.logger.log(e, true);
        }

    }

    public static void confirmStreamEnd(final BroadcastPanel broadcastPanel) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(broadcastPanel.activity, com.mobile.android.eris.R.style.RoundedDialog);
            builder.setPositiveButton(UiUtils.getString(com.mobile.android.eris.R.string.general_yes), new DialogButtonListener(broadcastPanel, 2)).setNegativeButton(UiUtils.getString(com.mobile.android.eris.R.string.general_no), new DismissListener(8));
            builder.setMessage(UiUtils.getString(com.mobile.android.eris.R.string.broadcast_stream_end_ask));
            if (!broadcastPanel.activity.isFinishing()) {
                builder.create().show();
            }
        } catch (Throwable e) {
            ErrorReporter.logger.log(e, true);
        }
    }

    public static void setBroadcastActive(BroadcastPanel broadcastPanel, boolean selected, MenuItem startMenuItem, MenuItem stopMenuItem) {
        // The flag is stored first because every following step reads it: the stream's private
        // setting, the menu items, the saved settings and command 441.
        broadcastPanel.filterEnabled = selected;
        broadcastPanel.broadcast.setPrivateStream(broadcastPanel.filterEnabled);
        // The start and stop items are always shown opposite to each other, so exactly one is
        // visible.
        startMenuItem.setVisible(!broadcastPanel.filterEnabled);
        stopMenuItem.setVisible(broadcastPanel.filterEnabled);
        broadcastPanel.activity.getBroadcaster().addBroadcast(broadcastPanel.filterEnabled, null, broadcastPanel.genderFilter, null, null, false, broadcastPanel.broadcast.isMediaBlocked(), broadcastPanel.broadcast.isSecured(), broadcastPanel.groupId, broadcastPanel.getStreamPassword(), true);
        broadcastPanel.updatePrivateRequestsView();
        BroadcastMessageHandler handler = broadcastPanel.requestManager;
        // The new state goes out as the text "true" or "false".
        handler.sendCommand(handler.broadcastView.broadcast.getId(), String.valueOf(broadcastPanel.filterEnabled), 441);
    }

    // Offers the touch to the joiner views, the player views, the conference view and finally the paint view;
    // returns whether one of them consumed it.
    public static boolean handleTouchEvent(BroadcastPanel broadcastPanel, View view, MotionEvent motionEvent) {
        broadcastPanel.getClass();
        boolean touchHandled = false;
        try {
            View broadcastSurfaceView = broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_surface_view);
            View broadcastPlayerView = broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_player_view);
            View broadcastPlayerJoinView1 = broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_player_join_view1);
            View broadcastPlayerJoinView2 = broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_player_join_view2);
            View broadcastPlayerJoinView3 = broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_player_join_view3);
            PaintView broadcastPaintView = (PaintView) broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_paintview);
            Point size = UiUtils.getScreenSize(broadcastPanel.activity);
            // Joiners are tried in order. For each one, the children of its bottom layout get the
            // touch before the joiner view itself, and once a view consumes it no further view is
            // offered.
            if (broadcastPanel.viewerList.joinerSlots != null && broadcastPanel.viewerList.joinerSlots.size() > 0) {
                Iterator<ViewState> iterator = broadcastPanel.viewerList.joinerSlots.iterator();
                while (iterator.hasNext()) {
                    View joinView = iterator.next().rootView;
                    if (!(joinView == null || touchHandled)) {
                        ViewGroup bottomLayout = (ViewGroup) joinView.findViewById(com.mobile.android.eris.R.id.broadcast_joiner_bottom_layout);
                        if (bottomLayout != null) {
                            for (int index = 0; index < bottomLayout.getChildCount(); index++) {
                                if (!touchHandled) {
                                    touchHandled = dispatchToViewIfVisible(motionEvent, bottomLayout.getChildAt(index), size);
                                }
                            }
                        }
                        if (!touchHandled) {
                            touchHandled = dispatchToViewIfVisible(motionEvent, joinView, size);
                        }
                    }
                }
            }
            if (!touchHandled) {
                touchHandled = dispatchToViewIfVisible(motionEvent, broadcastSurfaceView, size);
            }
            if (!touchHandled) {
                touchHandled = dispatchToViewIfVisible(motionEvent, broadcastPlayerView, size);
            }
            if (!touchHandled) {
                touchHandled = dispatchToViewIfVisible(motionEvent, broadcastPlayerJoinView1, size);
            }
            if (!touchHandled) {
                touchHandled = dispatchToViewIfVisible(motionEvent, broadcastPlayerJoinView2, size);
            }
            if (!touchHandled) {
                touchHandled = dispatchToViewIfVisible(motionEvent, broadcastPlayerJoinView3, size);
            }
            // The conference view is only tried while conferencing is enabled and when the raw
            // touch point lies inside its bounds.
            if (!touchHandled && broadcastPanel.getRequestManager().conferenceEnabled) {
                RelativeLayout conferenceView = broadcastPanel.getRequestManager().conferenceView;
                if (conferenceView != null && isTouchInView(motionEvent, conferenceView)) {
                    touchHandled = broadcastPanel.getRequestManager().dispatchViewTouch(motionEvent);
                }
            }
            // The paint view only gets the touch when it is
            // shown and nothing earlier consumed it.
            if (broadcastPaintView.getVisibility() == View.VISIBLE && !touchHandled) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                float tempX = motionEvent.getX();
                float tempY = motionEvent.getY();
                // The paint view takes the Y shifted by the touched view's top on screen, while X
                // stays as is. The original location is restored right after, so the caller still
                // sees the event's own coordinates.
                motionEvent.setLocation(tempX, ((float) location[1]) + tempY);
                touchHandled = broadcastPaintView.dispatchDrawingTouch(motionEvent, false);
                motionEvent.setLocation(tempX, tempY);
            }
            return touchHandled;
        } catch (Exception e) {
            ErrorReporter.logger.log(e, true);
            return touchHandled;
        }
    }

    public static boolean isTouchInView(MotionEvent motionEvent, View view) {
        // Raw screen coordinates are used, so the result doesn't depend on which view received the
        // event.
        int x = (int) motionEvent.getRawX();
        int y = (int) motionEvent.getRawY();
        Point location = UiUtils.getViewLocation(view);
        int left = location.x;
        int top = location.y;
        int right = view.getMeasuredWidth() + left;
        int bottom = view.getMeasuredHeight() + top;
        // The edges count as inside. The measured size is used, so a view that hasn't been
        // measured yet only covers its top-left point.
        if (x < left || x > right || y < top || y > bottom) {
            return false;
        }
        return true;
    }

    public static void showVolumeDialog(final BroadcastPanel broadcastPanel, View view) {
        broadcastPanel.getClass();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(broadcastPanel.activity, com.mobile.android.eris.R.style.TransparentPopupDialog2);
            VerticalSeekBar seekBar = new VerticalSeekBar(broadcastPanel.activity);
            int dialogWidth = UiUtils.dpToPx(broadcastPanel.activity, 50);
            int dialogHeight = UiUtils.dpToPx(broadcastPanel.activity, 180);
            RelativeLayout layout = new RelativeLayout(broadcastPanel.activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dialogHeight);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            seekBar.setLayoutParams(params1);
            layout.addView(seekBar);
            seekBar.setProgress(broadcastPanel.mode);
            // SeekBar.setMax clamps the current progress, so a mode above 5 is shown at 5. The
            // popup therefore only offers steps 0 to 5.
            seekBar.setMax(5);
            seekBar.setOnSeekBarChangeListener(new SeekBarCallback(broadcastPanel, 3));
            seekBar.setThumb(broadcastPanel.activity.getDrawable(com.mobile.android.eris.R.drawable.icon_seekbar_thumb));
            int seekBarColor = broadcastPanel.activity.getResources().getColor(com.mobile.android.eris.R.color.nearWhite);
            seekBar.getProgressDrawable().setColorFilter(seekBarColor, PorterDuff.Mode.MULTIPLY);
            builder.setView(layout);
            if (!broadcastPanel.activity.isFinishing()) {
                final AlertDialog dialog = builder.create();
                seekBar.setTag(dialog);
                seekBar.measure(0, 0);
                // Clearing FLAG_DIM_BEHIND keeps the
                // stream visible, undimmed, behind the popup.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(broadcastPanel.activity.getDrawable(com.mobile.android.eris.R.drawable.rounded_background_level2));
                android.view.WindowManager.LayoutParams lp = window.getAttributes();
                // 51 is Gravity.TOP | Gravity.LEFT, so lp.x and lp.y count from the window's
                // top-left corner rather than from the center.
                lp.gravity = 51;
                // This places the popup left of the anchor with a 10dp gap. For example, at
                // density 3 an anchor at x=900 gives 900 - 150 - 30 = 720.
                lp.x = location[0] - dialogWidth - UiUtils.dpToPx(broadcastPanel.activity, 10);
                // The popup's bottom edge lines up with the anchor's top. For example, an anchor
                // top of 1200 and a height of 540 px give y=660. A value below 0 would push the
                // popup past the top of the screen.
                lp.y = location[1] - dialogHeight;
                lp.width = dialogWidth;
                lp.height = dialogHeight;
                window.setAttributes(lp);
                // The size and position are applied once here and again when the dialog is shown,
                // through the listener.
                dialog.setOnShowListener(new DialogWindowSizer(lp, dialogWidth, dialogHeight, window));
                dialog.show();
                broadcastPanel.popupShownAt = DateUtils.currentTimeMillis();
                Timer timer = new Timer();
                // The first run comes 1500 ms after showing, then once every 1000 ms. popupShownAt
                // is set just before this, so the task sees the time the dialog appeared.
                timer.schedule(new PollTask(2, dialog, broadcastPanel, timer), 1500L, 1000L);
            }
        } catch (Exception e) {
            ErrorReporter.logger.log(e, true);
        }
    }

    public static void resetFilters(BroadcastPanel broadcastPanel, String selectedFilterType, int selectedIndex) {
        broadcastPanel.getClass();
        // Index 0 leaves all filters unchanged.
        if (selectedIndex != 0) {
            // Filter type "G" resets gender, type, the favorites box and filterEnabled. Any other
            // type resets only the group.
            if ("G".equals(selectedFilterType)) {
                broadcastPanel.genderFilter = null;
                Spinner genderSpinner = (Spinner) broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_gender_spinner);
                // Spinners are only reset when they aren't already at position 0.
                if (genderSpinner.getSelectedItemPosition() != 0) {
                    genderSpinner.setSelection(0);
                }
                broadcastPanel.filterEnabled = false;
                Spinner typeSpinner = (Spinner) broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_type_spinner);
                if (typeSpinner.getSelectedItemPosition() != 0) {
                    typeSpinner.setSelection(0);
                }
                CheckBox favoriteBox = (CheckBox) broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_only_favorited_members);
                if (favoriteBox.isChecked()) {
                    favoriteBox.setChecked(false);
                    return;
                }
                return;
            }
            broadcastPanel.groupId = null;
            Spinner groupSpinner = (Spinner) broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_groups_spinner);
            if (groupSpinner.getSelectedItemPosition() != 0) {
                groupSpinner.setSelection(0);
            }
        }
    }

    public static void onLayoutChanged(BroadcastPanel broadcastPanel, View view) {
        broadcastPanel.getClass();
        try {
            Point screenSize = UiUtils.getScreenSize(view.getContext());
            // The width and height are compared with both screen dimensions so that a full-screen
            // view matches in portrait and landscape alike.
            if (view.getWidth() == screenSize.x || view.getHeight() == screenSize.y || view.getWidth() == screenSize.y || view.getHeight() == screenSize.x) {
                // The first full-screen layout pass only sets the flag and changes no visibility.
                if (!broadcastPanel.layoutReady) {
                    broadcastPanel.layoutReady = true;
                    return;
                }
                RelativeLayout infoLayout = (RelativeLayout) broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_info_layout);
                View itemsLayout = broadcastPanel.activity.findViewById(com.mobile.android.eris.R.id.broadcast_items_layout);
                // A tagged info layout shown less than 500 ms ago is left alone. This keeps the
                // layout change caused by showing it from hiding it again at once.
                if (infoLayout.getTag() == null || (broadcastPanel.lastRecipientId == null || DateUtils.currentTimeMillis().longValue() - broadcastPanel.lastRecipientId.longValue() > 500)) {
                    // When both layouts are visible the overlays are hidden. Otherwise the items
                    // layout is toggled between visible and gone, but only while chat is enabled.
                    if (infoLayout.getVisibility() != View.VISIBLE || itemsLayout.getVisibility() != View.VISIBLE) {
                        if (broadcastPanel.chatEnabled) {
                            if (itemsLayout.getVisibility() == View.VISIBLE) {
                                itemsLayout.setVisibility(View.GONE);
                                return;
                            } else {
                                itemsLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        return;
                    }
                    broadcastPanel.hideInfoLayout(true);
                }
            }
        } catch (Exception e) {
            ErrorReporter.logger.log(e, true);
        }
    }

    public static void openTopList(BroadcastPanel broadcastPanel, com.mobile.eris.model.Booking selectedMember, String topListType) {
        broadcastPanel.getClass();
        try {
            Intent intent = new Intent(broadcastPanel.activity, TopListActivity.class);
            // The top list opens for the selected member's booking id. The list type is passed
            // through unchanged.
            intent.putExtra("PROFILE_ID", selectedMember.getBookingId());
            intent.putExtra("TOPLIST_TYPE", topListType);
            broadcastPanel.activity.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.logger.log(e, true);
        }
    }

    public static void confirmStreamConversion(final BroadcastPanel broadcastPanel, final boolean convertToPrivate, final MenuItem privateMenuItem, final MenuItem publicMenuItem) {
        broadcastPanel.getClass();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(broadcastPanel.activity, com.mobile.android.eris.R.style.RoundedDialog);
            View conversionView = broadcastPanel.activity.getLayoutInflater().inflate(com.mobile.android.eris.R.layout.broadcast_stream_conversion, null);
            TextView titleText = (TextView) conversionView.findViewById(com.mobile.android.eris.R.id.broadcast_conversion_title);
            TextView passwordText = (TextView) conversionView.findViewById(com.mobile.android.eris.R.id.broadcast_conversion_privatepassword);
            builder.setView(conversionView);
            // Only the private conversion shows the password field. Its "conversion" tag marks it
            // for the private-password handling.
            if (convertToPrivate) {
                titleText.setText(UiUtils.getString(com.mobile.android.eris.R.string.broadcast_streamconversion_private_ask));
                passwordText.setVisibility(View.VISIBLE);
                passwordText.setTag("conversion");
                broadcastPanel.setPrivatePassword(passwordText);
            } else {
                titleText.setText(UiUtils.getString(com.mobile.android.eris.R.string.broadcast_streamconversion_public_ask));
                // When converting to public, the password field is gone rather than invisible, so
                // it takes no space.
                passwordText.setVisibility(View.GONE);
            }
            builder.setPositiveButton(UiUtils.getString(com.mobile.android.eris.R.string.general_yes), new PrivacyConfirmListener(broadcastPanel, convertToPrivate, privateMenuItem, publicMenuItem)).setNegativeButton(UiUtils.getString(com.mobile.android.eris.R.string.general_no), new DialogActionListener(26));
            if (!broadcastPanel.activity.isFinishing()) {
                builder.create().show();
            }
        } catch (Throwable e) {
            ErrorReporter.logger.log(e, true);
        }
    }

    public static void shareStream(final BroadcastPanel broadcastPanel) {
        broadcastPanel.getClass();
        try {
            String text = UiUtils.getString(com.mobile.android.eris.R.string.live_stream_social_share_app_msg, broadcastPanel.broadcast.getBroadcaster().getName(), UiUtils.getString(com.mobile.android.eris.R.string.app_name));
            // String.replace changes every "api" and "server2" in the base URL to "www". The
            // lowercased app code is then appended as the path.
            String shareUrl = AppHelper.getServerBaseUrl().replace("api", "www").replace("server2", "www") + "/" + ApplicationExt.getInstance().appCode.toLowerCase();
            String shareText = text + " " + shareUrl;
            // Without a photo, the text is shared alone and the progress spinner is hidden again
            // at once.
            if (broadcastPanel.broadcast.getBroadcaster() == null || broadcastPanel.broadcast.getBroadcaster().getProfilePhotoId() == null) {
                broadcastPanel.activity.showPopupProgressSpinner(Boolean.valueOf(true), false);
                SocialNetwork.getInstance().shareContent(broadcastPanel.activity, null, "android.intent.extra.TEXT", shareText, "text/plain");
                broadcastPanel.activity.showPopupProgressSpinner(Boolean.valueOf(false), false);
                return;
            }
            broadcastPanel.activity.showPopupProgressSpinner(Boolean.valueOf(true), false);
            Point size = UiUtils.getScreenSize(broadcastPanel.activity);
            ImageViewObserver imageViewObserver = new ImageViewObserver(broadcastPanel.activity);
            imageViewObserver.setLayoutParams(new RelativeLayout.LayoutParams(size.x, size.y));
            // With a photo, the spinner stays on while the image loads as a bitmap into a
            // screen-sized observer. The observer's change listener receives the share text.
            imageViewObserver.setImageChangeListener(new BroadcastAnnouncement(broadcastPanel, shareText, 5));
            broadcastPanel.mainActivity.getClass();
            ((ImageLoader) MainActivity.services.imageLoader).loadProfileImage(broadcastPanel.broadcast.getBroadcaster(), "", imageViewObserver, "loadAsBitmap");
        } catch (Exception e) {
            ErrorReporter.logger.log(e, true);
        }
    }

    public static void showRouletteDialog(BroadcastPanel panel, Booking member) {
        try {
            // The roulette dialog helper is created once and reused for later calls.
            if (panel.joinerAdapter == null) panel.joinerAdapter = new RouletteDialog(panel.activity);
            final LayoutInflater inflater = panel.activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.broadcast_roulette_entitle, null);
            final ImageView memberImage = layout.findViewById(R.id.broadcast_roulette_entitle_member_img);
            final TextView memberName = layout.findViewById(R.id.broadcast_roulette_entitle_member_name);
            final TextView memberInfo = layout.findViewById(R.id.broadcast_roulette_entitle_member_info);
            final AppCompatButton entitleButton = layout.findViewById(R.id.broadcast_roulette_sendtomember);
            ((ImageLoader) MainActivity.appServices.imageLoader).loadImage(member, "smallImage=true", memberImage, "circle");
            // Only the name is truncated; the age is appended afterwards so it is never cut off.
            String name = UiUtils.truncate(15, member.getName(), true);
            if (member.getAge() != null) name = name + ", " + member.getAge();
            memberName.setText(name);
            // The info line appears only when both city and country are present; only the city is
            // truncated.
            if (UiUtils.isEmpty(member.getCity()) || UiUtils.isEmpty(member.getCountry())) {
                memberInfo.setVisibility(View.GONE);
            } else {
                String info = UiUtils.truncate(15, member.getCity(), true);
                info = info + ", " + member.getCountry();
                memberInfo.setVisibility(View.VISIBLE);
                memberInfo.setText(info);
            }
            final Spinner trialSpinner = layout.findViewById(R.id.broadcast_roulette_trials_spinner);
            final String[] choices = new String[]{"1", "3", "5", "8", "12", "16", "20"};
            final CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(panel.activity, null, choices, 0);
            trialSpinner.getBackground().setColorFilter(panel.activity.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            trialSpinner.setOnItemSelectedListener(new EmptySelectionListener());
            entitleButton.setOnClickListener(new ActionClickListener5(panel, choices, trialSpinner, member, entitleButton, 2));
            trialSpinner.setAdapter(adapter);
            // Index 3 preselects "8" from the trial choices; selection is set after the adapter
            // because the spinner has no items before that.
            trialSpinner.setSelection(3);
            AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity, R.style.RoundedDialogNoTitle);
            builder.setView(layout);
            if (!panel.activity.isFinishing()) {
                Dialog dialog = builder.create();
                // The tag is set only when a dialog is created, so while the activity is finishing
                // the button's tag stays unset.
                entitleButton.setTag(dialog);
                dialog.show();
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static void blockMember(BroadcastPanel panel, Long targetId, Booking member) {
        try {
            // The target is stored before the early return, so a reused dialog acts on the newest
            // member and not the one it was first built for.
            panel.blockTarget = member;
            panel.blockTargetId = targetId;
            // The block dialog is built once and only reshown after that, so its spinner keeps its
            // last selection and the host-only row keeps the visibility set on first build.
            if (panel.activeDialog2 != null) {
                panel.activeDialog2.show();
                return;
            }

            final LayoutInflater inflater = panel.activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.broadcast_block_view, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity, R.style.RoundedDialogNoTitle);
            builder.setView(layout);
            if (!panel.activity.isFinishing()) {
                // The field is assigned only when the activity is not finishing, so a call made
                // while finishing leaves it null and the next call builds the dialog again.
                panel.activeDialog2 = builder.create();
                panel.activeDialog2.show();
                final Spinner spinner = layout.findViewById(R.id.broadcast_blocktime_spinner);
                spinner.setOnItemSelectedListener(new OptionSelectionListener(panel, 0));
                final String[] choices = new String[]{ UiUtils.getString(R.string.broadcast_block_time_untillfinish), UiUtils.getString(R.string.broadcast_block_time_1minute), UiUtils.getString(R.string.broadcast_block_time_5minutes), UiUtils.getString(R.string.broadcast_block_time_15minutes), UiUtils.getString(R.string.broadcast_block_time_30minutes)};
                final CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(panel.activity, null, choices, 0);
                spinner.setAdapter(adapter);
                // blockTimeIndex must stay within 0..4, matching the five choices; 0 is the "until
                // finish" entry.
                spinner.setSelection(panel.blockTimeIndex);
                final View wrapper = layout.findViewById(R.id.broadcast_blocktime_spinner_parent);
                wrapper.setOnClickListener(new SpinnerClickListener(spinner, 1));
                final AppCompatButton fromBroadcasting = layout.findViewById(R.id.broadcast_block_frombroadcasting);
                fromBroadcasting.setOnClickListener(new BroadcastActionListener(panel, 13));
                final View foreverLayout = layout.findViewById(R.id.broadcast_block_forever_layout);
                // The "forever" option is shown only to the host.
                if (panel.isHost()) {
                    foreverLayout.setVisibility(View.VISIBLE);
                    final TextView forever = layout.findViewById(R.id.broadcast_block_forever);
                    // The localized text is wrapped in <u> and parsed as HTML, so any markup
                    // inside the string is parsed too.
                    forever.setText(Html.fromHtml("<u>" + UiUtils.getString(R.string.broadcast_block_forever) + "</u>"));
                    forever.setOnClickListener(new BroadcastActionListener(panel, 14));
                } else {
                    foreverLayout.setVisibility(View.GONE);
                }
            }
        } catch (final Throwable e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static void activateMessageInput(BroadcastPanel panel) {
        try {
            // The pending flag is cleared first so the focus request is not repeated even if a
            // later step throws.
            panel.inputFocusPending = false;
            panel.setTextMessageMode(null, true);

            final EditText input = panel.activity.findViewById(R.id.broadcast_text_msg);
            // The keyboard is shown for the focused view, so focus must be requested before
            // showSoftInput.
            input.requestFocus();
            final InputMethodManager imm = (InputMethodManager) panel.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, 0);
            final ImageView sendButton = panel.activity.findViewById(R.id.broadcast_send_msg);
            final ImageView topSwitch = panel.activity.findViewById(R.id.broadcast_enable_top_msg);
            panel.updateEmoticonButton(sendButton, topSwitch, false);
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static void showPasswordDialog(BroadcastPanel panel, final TextView targetView, final String initialPassword) {
        // Unlike the other helpers, this one has no catch, so any exception here reaches the
        // caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity, R.style.RoundedDialog);
        final LayoutInflater inflater = panel.activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.broadcast_private_password_define, null);
        final EditText textInput = (EditText) view.findViewById(R.id.broadcast_private_password);
        textInput.setText(initialPassword);
        builder.setPositiveButton(UiUtils.getString(R.string.general_okay), new app.telbelor.edit.DialogActionListener(panel, 4, textInput, targetView)).setNegativeButton(UiUtils.getString(R.string.general_cancel), new app.ui.DialogButtonListener(panel, 5));
        builder.setView(view);
        final Dialog dialog = builder.create();
        // The dialog is built in every case but shown only while the activity is not finishing.
        if (!panel.activity.isFinishing()) {
            dialog.show();
        }
    }

    public static void updateInputContainerStyle(BroadcastPanel panel, final boolean focused, final View view, final EditText input, final ImageView dynamicImage) {
        try {
            // The cast requires the view to sit in a LinearLayout; otherwise the
            // ClassCastException is caught and reported.
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            final int sideMargin = UiUtils.dpToPx(panel.activity, 15);
            final int topMargin = UiUtils.dpToPx(panel.activity, 10);
            if (focused) {
                dynamicImage.setVisibility(View.VISIBLE);
                view.setBackgroundColor(panel.activity.getResources().getColor(R.color.white));
                input.setTextColor(panel.activity.getResources().getColor(R.color.black));
                input.setHintTextColor(panel.activity.getResources().getColor(R.color.base));
                // Focused input uses 15sp on white with no
                // side margins, unfocused uses 12sp on transparent with 15dp side margins.
                input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
                params.setMargins(0, topMargin, 0, 0);
            } else {
                dynamicImage.setVisibility(View.GONE);
                view.setBackgroundColor(Color.TRANSPARENT);
                input.setTextColor(panel.activity.getResources().getColor(R.color.white));
                input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                input.setHintTextColor(panel.activity.getResources().getColor(R.color.white));
                params.setMargins(sideMargin, topMargin, sideMargin, 0);
            }
            input.setHint(UiUtils.getString(R.string.say_something_to_member));
            // Margins changed on the params take effect only once the params are set back on the
            // view.
            view.setLayoutParams(params);
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static void sendChatMessage(BroadcastPanel panel, final ViewGroup messageView, final EditText textInput, final long destinationPeerId) {
        try {
            final String text = textInput.getText().toString();
            // The field is cleared before sending, so if sendText throws the typed text is gone
            // and only the error is reported.
            textInput.setText("");
            // The chat input panel is created on first send and reused afterwards.
            if (panel.chatController == null) panel.chatController = new ChatInputPanel();
            panel.chatController.sendText(null, destinationPeerId, text, String.valueOf(80));
            panel.messageSender.onMessageSent(messageView);
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static void showBottomMenu(BroadcastPanel panel, final ImageView dynamicImage) {
        try {
            final View menu = panel.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_bottommenu_broadcaster), null);
            final View chatup = menu.findViewById(R.id.broadcast_bottom_menu_facefilters);
            final View beauty = menu.findViewById(R.id.broadcast_bottom_menu_beauty_setting);
            final View facemasks = menu.findViewById(R.id.broadcast_bottom_menu_facemasks);
            final View transcribeButton = menu.findViewById(R.id.broadcast_bottom_menu_transcribe);
            final View drawingView = menu.findViewById(R.id.broadcast_bottom_menu_drawing);
            drawingView.setOnClickListener(new DialogClickListener(panel, menu, 16));
            beauty.setOnClickListener(new DialogClickListener(panel, menu, 17));
            final View clearChatView = menu.findViewById(R.id.broadcast_bottom_menu_clearchat);
            clearChatView.setOnClickListener(new ClearHistoryClickListener(panel, menu));
            final View broadcasterView = menu.findViewById(R.id.broadcast_bottom_menu_broadcaster_invite);
            broadcasterView.setOnClickListener(new DialogClickListener(panel, menu, 18));
            // The announcement entry and its divider are shown only when the current settings hold
            // a non-empty announcement.
            if (!UiUtils.isEmpty(SessionState.DEFAULT.settings.getAnnouncement())) {
                final View announcementView = menu.findViewById(R.id.broadcast_bottom_menu_announcement);
                announcementView.setOnClickListener(new DialogClickListener(panel, menu, 19));
            } else {
                menu.findViewById(R.id.broadcast_bottom_menu_announcement).setVisibility(View.GONE);
                menu.findViewById(R.id.broadcast_bottom_menu_announcement_divider).setVisibility(View.GONE);
            }
            // Face filters are hidden only when both the package matches and the activity has face
            // filters disabled; in every other case they stay clickable.
            if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().payload).getPackageName()) && panel.activity.faceFiltersDisabled) {
                chatup.setVisibility(View.GONE);
                menu.findViewById(R.id.broadcast_bottom_menu_facefilter_divider).setVisibility(View.GONE);
            } else {
                chatup.setOnClickListener(new DialogClickListener(panel, menu, 20));
            }
            facemasks.setOnClickListener(new DialogClickListener(panel, menu, 21));
            // Transcription is offered only when Google Play is available and the package differs;
            // otherwise the button and its divider are hidden.
            if (DeviceInfo2.isGooglePlayAvailable()) {
                if (!"com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().payload).getPackageName())) {
                    transcribeButton.setOnClickListener(new DialogClickListener(panel, menu, 22));
                } else {
                    menu.findViewById(R.id.broadcast_bottom_menu_transcribe_divider).setVisibility(View.GONE);
                    transcribeButton.setVisibility(View.GONE);
                }
            } else {
                menu.findViewById(R.id.broadcast_bottom_menu_transcribe_divider).setVisibility(View.GONE);
                transcribeButton.setVisibility(View.GONE);
            }
            panel.showPopup(menu, dynamicImage);
        } catch (Throwable e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static String buildAudioOnlyPayload(final boolean enabled) {
        // The tag carries the inverse of the flag: buildAudioOnlyPayload(true) gives
        // "<audioOnly>false</audioOnly><displayMsg>false</displayMsg>", and false gives
        // "<audioOnly>true</audioOnly>...".
        return "<audioOnly>" + !enabled + "</audioOnly><displayMsg>false</displayMsg>";
    }

    public static void showToolsMenu(BroadcastPanel panel) {
        final View toolsmenu = panel.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_tools_broadcasterview), null);
        View videophoto = toolsmenu.findViewById(R.id.tools_share_video_photo_wrapper);
        videophoto.setOnClickListener(new DialogClickListener(panel, toolsmenu, 0));
        View switchAudio = toolsmenu.findViewById(R.id.broadcast_tools_audio_switch_wrapper);
        switchAudio.setOnClickListener(new DialogClickListener(panel, toolsmenu, 1));
        final ImageView audioSwitchIcon = toolsmenu.findViewById(R.id.broadcast_tools_audio_switch_icon);
        final TextView audioSwitchText = toolsmenu.findViewById(R.id.broadcast_tools_audio_switch_text);
        // The label offers the opposite of the current mode: a video broadcast shows "audio only",
        // an audio-only one shows "audio and video".
        if (!panel.broadcast.isAudioOnly()) {
            audioSwitchIcon.setImageDrawable(panel.activity.getDrawable(R.drawable.icon_audio_only));
            audioSwitchText.setText(UiUtils.getString(R.string.broadcast_audio_only));
        } else {
            audioSwitchIcon.setImageDrawable(panel.activity.getDrawable(R.drawable.icon_video_only));
            audioSwitchText.setText(UiUtils.getString(R.string.broadcast_audio_and_video));
        }
        View switchStream = toolsmenu.findViewById(R.id.broadcast_tools_streamtype_switch_wrapper);
        switchStream.setOnClickListener(new DialogClickListener(panel, toolsmenu, 2));
        final ImageView streamSwitchIcon = toolsmenu.findViewById(R.id.broadcast_tools_streamtype_switch_icon);
        final TextView streamSwitchText = toolsmenu.findViewById(R.id.broadcast_tools_streamtype_switch_text);
        // Same inversion: a private broadcast offers conversion to public, and a public one offers
        // conversion to private.
        if (panel.broadcast.isPrivate()) {
            streamSwitchIcon.setImageDrawable(panel.activity.getDrawable(R.drawable.icon_broadcasting_public));
            streamSwitchText.setText(UiUtils.getString(R.string.broadcast_convert_public));
        } else {
            streamSwitchIcon.setImageDrawable(panel.activity.getDrawable(R.drawable.icon_broadcast_private));
            streamSwitchText.setText(UiUtils.getString(R.string.broadcast_convert_private));
        }
        View conference = toolsmenu.findViewById(R.id.broadcast_tools_conference_wrapper);
        conference.setOnClickListener(new DialogClickListener(panel, toolsmenu, 3));
        View nextMatch = toolsmenu.findViewById(R.id.broadcast_tools_nextmatch_wrapper);
        nextMatch.setOnClickListener(new DialogClickListener(panel, toolsmenu, 4));
        final TextView nextMatchText = toolsmenu.findViewById(R.id.broadcast_tools_nextmatch_text);
        StringBuilder titleBuilder = new StringBuilder();
        androidx.datastore.preferences.protobuf.a_2.x(R.string.nextmatch_part1_title, new Object[0], titleBuilder, "-");
        nextMatchText.setText(titleBuilder.append(UiUtils.getString(R.string.nextmatch_part2_title)).toString());
        View wordGame = toolsmenu.findViewById(R.id.broadcast_tools_wordgame_wrapper);
        wordGame.setOnClickListener(new DialogClickListener(panel, toolsmenu, 5));
        // The battle entry is hidden for this package; its title is updated only when the entry
        // stays.
        if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().payload).getPackageName())) {
            toolsmenu.findViewById(R.id.broadcast_tools_battle_wrapper).setVisibility(View.GONE);
        } else {
            panel.updateBattleMenuTitle(toolsmenu);
            View battle = toolsmenu.findViewById(R.id.broadcast_tools_battle_wrapper);
            battle.setOnClickListener(new DialogClickListener(panel, toolsmenu, 6));
        }
        View drawing = toolsmenu.findViewById(R.id.broadcast_tools_drawing_wrapper);
        drawing.setOnClickListener(new DialogClickListener(panel, toolsmenu, 7));
        View masks = toolsmenu.findViewById(R.id.broadcast_tools_facemasks_wrapper);
        masks.setOnClickListener(new DialogClickListener(panel, toolsmenu, 8));
        // Face filters in the tools menu are hidden for this package regardless of the activity
        // flag used by the bottom menu.
        if (!"com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().payload).getPackageName())) {
            View filters = toolsmenu.findViewById(R.id.broadcast_tools_facefilters_wrapper);
            filters.setOnClickListener(new DialogClickListener(panel, toolsmenu, 9));
        } else {
            toolsmenu.findViewById(R.id.broadcast_tools_facefilters_wrapper).setVisibility(View.GONE);
        }
        View screenshare = toolsmenu.findViewById(R.id.broadcast_tools_screenshare_wrapper);
        screenshare.setOnClickListener(new DialogClickListener(panel, toolsmenu, 10));
        View settings = toolsmenu.findViewById(R.id.broadcast_tools_settings_wrapper);
        settings.setOnClickListener(new DialogClickListener(panel, toolsmenu, 11));
        if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().payload).getPackageName())) {
            // Moves screen sharing to the front of the third row
            LinearLayout thirdRow = toolsmenu.findViewById(R.id.broadcast_tools_third_rows);
            // The first child of the third row is dropped and screen sharing is inserted at index
            // 0 in its place, so the row keeps the same number of items.
            thirdRow.removeViewAt(0);
            LinearLayout screenShareView = toolsmenu.findViewById(R.id.broadcast_tools_screenshare_wrapper);
            ((ViewGroup) screenShareView.getParent()).removeView(screenShareView);
            thirdRow.addView(screenShareView, 0);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity, R.style.RoundedDialogNoTitle);
        builder.setView(toolsmenu);
        if (!panel.activity.isFinishing()) {
            Dialog dialog = builder.create();
            // The dialog is kept as the menu view's tag so code that only holds the view can reach
            // its dialog.
            toolsmenu.setTag(dialog);
            // Passing 0 for both specs measures with MeasureSpec.UNSPECIFIED, so the menu reports
            // its natural size before the window is shown.
            toolsmenu.measure(0, 0);
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the tools menu undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            final Window dialogWindow = dialog.getWindow();
            final WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
            wlp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(wlp);
            dialog.show();
        }
    }

    /**
     * The host goes live (after the stream warning, DialogDismissHandler 7): the broadcast is added
     * on the server with the chosen audience (89 broadcast_add; its reply fills the broadcast in)
     * and the publisher starts streaming.
     */
    public final void startLive() {
        LiveBroadcaster broadcaster = activity.getBroadcaster();
        ImageLoader prefs = CountryFilterController.instance.settings;
        String allowed = prefs == null ? null : prefs.getString("BROADCAST_COUNTRY_FILTER_ALLOWED");
        String blocked = prefs == null ? null : prefs.getString("BROADCAST_COUNTRY_FILTER_BLOCKED");
        CheckBox blockMedia = activity.findViewById(R.id.broadcast_settings_media_blocked);
        CheckBox secured = activity.findViewById(R.id.broadcast_settings_secured);
        CheckBox onlyFavorited = activity.findViewById(R.id.broadcast_only_favorited_members);
        broadcaster.addBroadcast(filterEnabled, null, genderFilter, allowed, blocked, onlyFavorited != null && onlyFavorited.isChecked(),
                blockMedia != null && blockMedia.isChecked(), secured != null && secured.isChecked(), groupId, getStreamPassword(), false);
        broadcaster.startStreaming(null, false);
    }

    /** The announcement banner of the live (455): shown over the live, or removed for empty data. */
    public BroadcastGameOverlay announcementOverlay;

    public final void showAnnouncement(String data) {
        RelativeLayout layer = activity.findViewById(R.id.broadcast_items_layout);
        if (layer == null) {
            return;
        }
        if (AppUtils.isEmpty(data)) {
            BroadcastGameOverlay.removeAnnouncementViews(layer);
            return;
        }
        // The banner takes the announcement's own colours (background, text), as a chosen saved one does.
        ContactEntry entry = BroadcastAnnouncement.parseAnnouncement(data);
        getAnnouncementOverlay().game = entry.imageUrl;
        getAnnouncementOverlay().screenPoint = entry.subtitle;
        getAnnouncementOverlay().showAnnouncement(layer, entry, false, null);
    }

    /** The announcement banner and its editor (the bottom menu's announcement item), made once. */
    public final BroadcastGameOverlay getAnnouncementOverlay() {
        if (announcementOverlay == null) {
            announcementOverlay = new BroadcastGameOverlay();
            announcementOverlay.activity = activity;
            // the editor's colours (background, text) until others are chosen, and the panel it sends through
            announcementOverlay.game = "#000000";
            announcementOverlay.screenPoint = "#FFFFFF";
            announcementOverlay.cachedData = new BroadcastAnnouncement(null, this, 0);
        }
        return announcementOverlay;
    }

    /** One of the three moderator slots of the live: the moderator's picture, a tap opens the viewer card. */
    public final void bindModeratorView(final ChatMessage2 moderator, View person, ImageView image) {
        person.setVisibility(View.VISIBLE);
        ((ImageLoader) MainActivity.services.imageLoader).loadProfileImage(convertToStreamInfo(moderator), "smallImage=true&circle=true", image, "circle");
        person.setOnClickListener(v -> showProfileView(moderator));
    }

    /** Audio only: the broadcaster's picture (addAudioOnlyPlaceholder) stands over the video; with video it goes. */
    public final void setVideoVisible(boolean audioOnly) {
        ViewGroup mainLayout = activity.findViewById(R.id.live_video_view);
        if (mainLayout == null) {
            return;
        }
        mainLayout.removeView(mainLayout.findViewWithTag("audio-only-tag-image"));
        mainLayout.removeView(mainLayout.findViewWithTag("audio-only-tag-mask"));
        if (audioOnly) {
            addAudioOnlyPlaceholder(mainLayout);
        }
    }

    /**
     * Both layers use -1, MATCH_PARENT, to fill the layout. The mask is added after the image so
     * it draws on top of it. The tags set here label the two layers.
     */
    public final void addAudioOnlyPlaceholder(ViewGroup mainLayout) {
        ImageViewObserver imageView = new ImageViewObserver(activity);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("audio-only-tag-image");
        ((ImageLoader) MainActivity.appServices.imageLoader).load(broadcast.getStreamUrl(), "mobileApp=true", imageView, "loadAsBitmap");
        mainLayout.addView(imageView);

        View imageBackground = new RelativeLayout(activity);
        imageBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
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
        showInfoView(controlsView, com.mobile.android.eris.R.color.full_transparent, 0);
    }

    /**
     * Same as applyFacemask but loads models with true. Any failure is reported and leaves the
     * controls unchanged.
     */
    public final void applyFilters() {
        try {
            final FacePanel faceMaskPanel = this.getFaceMaskPanel();
            faceMaskPanel.loadFaceModels(true);
            controlsView.setTag("filters");
            showInfoView(controlsView, com.mobile.android.eris.R.color.full_transparent, 0);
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
                popupMenu.getMenu().setGroupDividerEnabled(true);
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
                if ("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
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

                        // Transcribe is offered only with Google Play available and a package name other than
            // this one; otherwise the button and its divider are both hidden.
            if (DeviceInfo2.isGooglePlayAvailable() && !"com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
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

                builder.setPositiveButton(AppUtils.getString(com.mobile.android.eris.R.string.general_yes), new DrawingConfirmListener(controller, showDialog, paintView))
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

    public final void setupProfileMenu(View view, Booking booking, boolean isAdmin) {
        try {
            View menuIcon = view.findViewById(R.id.broadcast_profile_menu_icon);
            SessionState session = SessionState.DEFAULT;
            // Moderator-only items are shown only when the account role is exactly "L".
            boolean isModerator = "L".equals(session.account.getRole());
            // Depends on the broadcast's own group (the participant field), not on the booked
            // profile. The current user must be host and must not be the booked user, so a host
            // never gets "remove" on their own profile.
            boolean canRemoveFromGroup = broadcast.getGroup() != null && broadcast.getGroup().getId() != null
                    && isHost() && !session.account.getId().equals(booking.getId());
            menuIcon.setVisibility(View.VISIBLE);
            PopupMenu menu = ViewHelper.createPopupMenu(this.activity, menuIcon);
            menu.inflate(R.menu.broadcast_profile_menu);
            MenuItem removeFromGroupItem = menu.getMenu().findItem(R.id.profile_menu_report_removefromgroup);
            MenuItem topDiamondsItem = menu.getMenu().findItem(R.id.profile_menu_top_diamonds);
            MenuItem topGamersItem = menu.getMenu().findItem(R.id.profile_menu_top_gamers);
            MenuItem groupsItem = menu.getMenu().findItem(R.id.profile_menu_groups);
            MenuItem terminateLiveItem = menu.getMenu().findItem(R.id.profile_menu_report_terminatelive);
            MenuItem warnLiveItem = menu.getMenu().findItem(R.id.profile_menu_report_warnlive);
            MenuItem suspendItem = menu.getMenu().findItem(R.id.profile_menu_report_suspend);
            MenuItem deleteItem = menu.getMenu().findItem(R.id.profile_menu_report_delete);
            // Icons are set only when the menu is a MenuBuilder, because only that type can show
            // optional icons. On any other menu the items keep working without icons.
            if (menu.getMenu() instanceof MenuBuilder) {
                ((MenuBuilder) menu.getMenu()).setOptionalIconsVisible(true);
                int iconSize = AppUtils.dpToPx(this.activity, 8);
                Context context = this.activity;
                Drawable diamondIcon = context.getDrawable(R.drawable.icon_diamond_blue);
                topDiamondsItem.setIcon(com.mobile.eris.activity.ImageLoader.scaleIcon(context, iconSize, diamondIcon));
                Context context1 = this.activity;
                Drawable gamesIcon = context1.getDrawable(R.drawable.icon_games);
                topGamersItem.setIcon(com.mobile.eris.activity.ImageLoader.scaleIcon(context1, iconSize, gamesIcon));
                Context context2 = this.activity;
                Drawable groupIcon = context2.getDrawable(R.drawable.icon_group_people);
                groupsItem.setIcon(com.mobile.eris.activity.ImageLoader.scaleIcon(context2, iconSize, groupIcon));
                if (canRemoveFromGroup) {
                    Context context3 = this.activity;
                    Drawable memberIcon = context3.getDrawable(R.drawable.icon_group_member);
                    removeFromGroupItem.setIcon(com.mobile.eris.activity.ImageLoader.scaleIcon(context3, iconSize, memberIcon));
                }
            }
            // Every optional item is hidden first and then re-shown by role, so the final state
            // does not depend on what the menu resource declares. Keep the hide block ahead of the
            // role checks.
            removeFromGroupItem.setVisible(false);
            terminateLiveItem.setVisible(false);
            warnLiveItem.setVisible(false);
            suspendItem.setVisible(false);
            deleteItem.setVisible(false);
            topDiamondsItem.setVisible(true);
            topGamersItem.setVisible(true);
            groupsItem.setVisible(true);
            if (canRemoveFromGroup) {
                removeFromGroupItem.setVisible(true);
            }
            if (isModerator) {
                warnLiveItem.setVisible(true);
                terminateLiveItem.setVisible(true);
                terminateLiveItem.setTitle(AppUtils.decodeString("MkZL6OLZeQl0Jz2D+NjWbHg6xy9rIREe"));
                suspendItem.setVisible(true);
                suspendItem.setTitle(AppUtils.decodeString("iXtkHA/mbr4="));
                deleteItem.setVisible(true);
                deleteItem.setTitle(AppUtils.decodeString("N70K/WIxL2w1fvNzNDZuinwPjP9lFTlu"));
            }
            menu.setOnMenuItemClickListener(new ProfileMenuItemListener(this, isAdmin, booking));
            menuIcon.setOnClickListener(new ShowMenuClickListener(menu, 12));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void setEmptyScreenVisible(boolean show) {
        try {
            // While a conference is active, only the show path runs, so the empty screen is never
            // hidden here during a conference.
            if (!getRequestManager().conferenceEnabled || show) {
                RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.broadcast_emptyscreen_layout);
                View playerView = activity.findViewById(R.id.broadcast_player_view);
                View surfaceView = activity.findViewById(R.id.broadcast_surface_view);
                layout.removeAllViews();
                if (show) {
                    addEmptyScreen(layout);
                    // Viewers toggle the player view and return. Only the host reaches the surface
                    // view, which may be absent from the layout.
                    if (!isHost()) {
                        playerView.setVisibility(View.GONE);
                        return;
                    }
                    if (surfaceView != null) {
                        surfaceView.setVisibility(View.GONE);
                    }
                } else {
                    if (!isHost()) {
                        playerView.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (surfaceView != null) {
                        surfaceView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The controller is created once and reused. The click listener and the label are reapplied on
     * every call.
     */
    public final void setupCountryFilter() {
        if (this.countryFilter == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            CountryFilterController controller = new CountryFilterController();
            controller.activity = activity;
            controller.settings = ImageLoader.getInstance();
            this.countryFilter = controller;
        }

        CountryFilterController ctrl = this.countryFilter;
        View row = ctrl.activity.findViewById(R.id.broadcast_country_filter_wrapper);
        row.setOnClickListener(new FilterDialogClickListener(ctrl));
        updateCountryFilterLabel();
    }

    /**
     * The tag marks which mode the button is in ("send" or "emoticon"), so click handlers can tell
     * them apart. In emoticon mode, the keyboard icon is used while the view-state panel is
     * visible.
     */
    public final void updateEmoticonButton(ImageView sendBtn, ImageView showLove, boolean sendMode) {
        if (sendMode) {
            sendBtn.setImageDrawable(activity.getDrawable(R.drawable.icon_send_live_msg));
            sendBtn.setTag("send");
            setFavoriteIcon(showLove, true, coinSpendEnabled);
            emoticonButton.setVisibility(View.GONE);
        } else {
            BroadcastViewState bvs = getSessionHelper().broadcastState;
            if (bvs != null && bvs.bottomBar.getVisibility() == View.VISIBLE) {
                sendBtn.setImageDrawable(activity.getDrawable(R.drawable.icon_keyboard));
            } else {
                sendBtn.setImageDrawable(activity.getDrawable(R.drawable.icon_emotion));
            }
            sendBtn.setTag("emoticon");
            setFavoriteIcon(showLove, false, coinSpendEnabled);
            // The emoticon button is shown only when Google Play is available.
            if (DeviceInfo2.isGooglePlayAvailable()) {
                emoticonButton.setVisibility(View.VISIBLE);
            } else {
                emoticonButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears only while the paint view is visible and has a controller.
     */
    public final void clearDrawing() {
        PaintView pv = (PaintView) activity.findViewById(R.id.broadcast_paintview);
        if (pv.getVisibility() == View.VISIBLE) {
            DrawingController drawingController = pv.canvasController;
            if (drawingController != null) {
                drawingController.canvas.clear();
            }
        }
    }

    /**
     * Incoming media is ignored once the broadcast is closed. Media is treated as video only when
     * the type is exactly "BVM".
     */
    public final void processBroadcastMessage(ChatMessage2 msg, String message) {
        try {
            if (broadcast.isClosed()) {
                return;
            }

            String mediaId = AppUtils.extractTag(message, "<bmm_id>");
            String mediaType = AppUtils.extractTag(message, "<bmm_type>");
            String duration = AppUtils.extractTag(message, "<bmm_duration>");
            boolean isVideo = "BVM".equals(mediaType);
            Long userId = msg.getUserId();
            Long broadcastId = broadcast.getBroadcastId();
            downloadMedia(userId, mediaId, mediaType, broadcastId, isVideo, new ImageDownloadCallback(this, isVideo, mediaType, msg, mediaId, duration, message));
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void requestGroupInfo() {
        // The thread is registered under a fresh id before start, so start can look it up by that
        // id.
        GroupRequestManager requests = this.groupRequests;
        Participant participant = this.broadcast;
        try {
            if (broadcast.getGroup() != null && broadcast.getGroup().getId() != null) {
                Long requestId = (long) AppHelper.nextCounter();
                requests.threads.put(requestId, new Thread(new GroupTask(requests, participant, 5)));
                requests.start(requestId);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The message list is replaced by one empty placeholder. The incoming message is then reused
     * as the system notice that the history was cleared.
     */
    public final void onChatHistoryCleared(ChatMessage2 msg) {
        try {
            Object[] placeholder = {new ChatMessage2()};
            chatAdapter.setItems(placeholder);
            String info = AppUtils.getStringRes(R.string.broadcast_chat_history_cleared);
            msg.setText(info);
            msg.setSystemMessage(true);
            this.addMessage(msg, true, false);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    public final void updateBattleMenuTitle(View battleLayout) {
        try {
            MenuItem battleItem = popupMenu.getMenu().findItem(R.id.action_broadcast_startbattle);
            // The title tracks the battle state: "start" when a battle can be started, otherwise
            // "finish". The tools layout is optional. The menu item is always updated.
            String title = AppUtils.getStringRes(getGiftTally().isIdle() ? R.string.broadcast_menu_startbattle : R.string.broadcast_menu_finishbattle);
            if (battleLayout != null) {
                ((TextView) battleLayout.findViewById(R.id.broadcast_tools_battle_title)).setText(title);
            }

            battleItem.setTitle(title);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * Non-video media is passed on without a download. Video is downloaded first, and it is sent
     * on in the callback.
     */
    public final void handleBroadcastMessage(ChatMessage2 msg, String message) {
        try {
            String mediaId = AppUtils.extractTag(message, "<bmm_id>");
            String mediaType = AppUtils.extractTag(message, "<bmm_type>");
            String duration = AppUtils.extractTag(message, "<bmm_duration>");
            boolean isVideo = "BVM".equals(mediaType);
            if (!isVideo) {
                this.sendMessageWithFile(msg, mediaType, null, null, duration, mediaId, false);
            } else {
                Long userId = msg.getUserId();
                Long broadcastId = broadcast.getBroadcastId();
                downloadMedia(userId, mediaId, mediaType, broadcastId, isVideo, new MediaResultCallback(this, mediaType, msg, mediaId, duration));
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Back is handled in a fixed order: info layout, message input, stream panel (viewers only),
     * conference grid dialog, and then the open filter dialogs. Returning true consumes the press;

     * false lets the activity handle it.
     */
    public final boolean handleBackPress() {
        if (((RelativeLayout) activity.findViewById(R.id.broadcast_info_layout)).getVisibility() == View.VISIBLE) {
            hideInfoLayout(true);
            return true;
        }
        int visibility = activity.findViewById(R.id.broadcast_send_msg).getVisibility();
        boolean dismissed = false;
        if (visibility == View.VISIBLE) {
            // Records that the input was closed by Back before switching the text mode off.
            sendMessageClosed = true;
            setTextMessageMode(null, false);
            return true;
        }
        if (activity.findViewById(R.id.stream_broadcast_layout).getVisibility() == View.VISIBLE && !isHost()) {
            activity.findViewById(R.id.stream_broadcast_layout).setVisibility(View.GONE);
            return true;
        }
        if (getRequestManager().conferenceEnabled) {
            ConferenceGridController gridController = getRequestManager().seatsAdapter;
            Dialog gridDialog = gridController.zoomDialog;
            if (gridDialog != null && gridDialog.isShowing()) {
                gridController.zoomDialog.dismiss();
                return true;
            }
        }
        try {
            // Every visible dialog is dismissed, not just the top one. A non-FilterDialog entry
            // makes the cast throw; the loop then stops and returns whatever it had dismissed up
            // to that point.
            Iterator iterator = openDialogs.iterator();
            while (iterator.hasNext()) {
                FilterDialog dialog = (FilterDialog) iterator.next();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dismissed = true;
                }
            }
            return dismissed;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return dismissed;
        }
    }

    public final void sendCommandResponse(ChatMessage2 msg, String message) {
        try {
            BroadcastMessageHandler sender = this.messageHandler;
            sender.sendCommand(msg.getUserId(),
                    message,
                    438);
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void setupControls() {
        View settingsButton = (ImageButton) this.activity.findViewById(R.id.broadcast_settings_button);
        View cameraButton = (ImageButton) this.activity.findViewById(R.id.broadcast_camera_button);
        ImageView showLoveView = (ImageView) this.activity.findViewById(R.id.broadcast_show_love);
        ImageView chatBackgroundView = (ImageView) this.activity.findViewById(R.id.broadcast_chat_background);
        ImageView addCameraView = (ImageView) this.activity.findViewById(R.id.broadcast_add_camera);
        View camRequestCountView = (TextView) this.activity.findViewById(R.id.broadcast_cam_request_count);
        View privateRequestsView = (ImageView) this.activity.findViewById(R.id.broadcast_private_view_requests);
        View privateRequestCountView = (TextView) this.activity.findViewById(R.id.broadcast_private_request_count);
        settingsButton.setOnClickListener(new BroadcastActionListener(this, 1));
        cameraButton.setOnClickListener(new BroadcastActionListener(this, 2));
        // The hosting user with tools enabled gets the tools action. Everyone else gets the love
        // action, with a long press for emoticons.
        if (toolsEnabled && isHost()) {
            showLoveView.setImageDrawable(this.activity.getDrawable(R.drawable.icon_tools));
            showLoveView.setOnClickListener(new BroadcastActionListener(this, 4));
        } else {
            showLoveView.setColorFilter(this.activity.getResources().getColor(R.color.bottomBar2));
            showLoveView.setOnClickListener(new BroadcastActionListener(this, 3));
            showLoveView.setOnLongClickListener(new EmoticonLongClickListener(this));
        }
        chatBackgroundView.setOnClickListener(new BroadcastActionClickListener(this, chatBackgroundView, 0));
        // One listener is shared by the icon and its count badge, so tapping either one does the
        // same thing. The private-request pair below works the same way.
        BroadcastActionClickListener addCameraListener = new BroadcastActionClickListener(this, addCameraView, 1);
        addCameraView.setOnClickListener(addCameraListener);
        camRequestCountView.setOnClickListener(addCameraListener);
        BroadcastActionListener privateRequestsListener = new BroadcastActionListener(this, 5);
        privateRequestsView.setOnClickListener(privateRequestsListener);
        privateRequestCountView.setOnClickListener(privateRequestsListener);
        BroadcastSwipeListener swipeListener = new BroadcastSwipeListener(this);
        SwipeGestureDetector swipeDetector = new SwipeGestureDetector();
        // A swipe must pass 100 in distance and 1000 in velocity on each axis. The detector is
        // only stored here.
        swipeDetector.minHorizontalDistance = 100;
        swipeDetector.minVerticalDistance = 100;
        swipeDetector.maxHorizontalDistance = 1000;
        swipeDetector.maxVerticalDistance = 1000;
        swipeDetector.swipeListener = swipeListener;
        LiveVideoBroadcastActivity context = this.activity;
        gestureDetector = new GestureDetector(context, swipeDetector);
        PaintView paintView = (PaintView) this.activity.findViewById(R.id.broadcast_paintview);
        ((RelativeLayout) this.activity.findViewById(R.id.broadcast_emptyscreen_layout))
                .setOnTouchListener(new app.broadcast.TouchListener(this, paintView, 2));
        this.activity.findViewById(R.id.broadcast_viewers_layout).setOnClickListener(new BroadcastActionListener(this, 6));
        this.activity.findViewById(R.id.broadcast_diamond_layout).setOnClickListener(new BroadcastActionListener(this, 7));
        this.activity.findViewById(R.id.broadcast_lover_layout).setOnClickListener(new BroadcastActionListener(this, 8));
        // Attaching a click listener makes these bars clickable, so taps on them do not fall
        // through to the views underneath.
        this.activity.findViewById(R.id.broadcast_topright_layout).setOnClickListener(new app.util.ActionClickListener(7));
        this.activity.findViewById(R.id.broadcast_bottom_layout).setOnClickListener(new app.util.ActionClickListener(8));
        try {
            // The panel is built only once. On later calls, only the profile and the translator
            // are refreshed.
            if (this.chatWindow == null) {
                this.chatWindow = new ChatWindow();
                Container roomInfo = DataCacheManager.getInstance().getChatData(broadcast.getHostId(), false);
                // Falls back to an empty room when nothing is cached for this host.
                if (roomInfo == null) {
                    roomInfo = new Container(0);
                }
                this.chatWindow.messageBundle = roomInfo;
                // A missing translation setting is filled in: incoming messages are translated into
                // the account's language (nickname), outgoing ones into the broadcaster's (avatar).
                if (roomInfo.getFooter() == null) {
                    roomInfo.setFooter(new UserProfile(0));
                    UserProfile host = roomInfo.getFooter();
                    SessionState session = SessionState.DEFAULT;
                    host.setUserId(session.account.getId());
                    roomInfo.getFooter().setGroupId(broadcast.getHostId());
                    roomInfo.getFooter().setNickname(session.account.getLanguage());
                    roomInfo.getFooter().setAvatar(broadcast.getProfile() == null ? null : broadcast.getProfile().getLanguage());
                }
                ChatWindow panel = this.chatWindow;
                LiveVideoBroadcastActivity panelContext = this.activity;
                panel.footerView = new ChatTranslatorPanel(panel, panelContext, false);
            }
            // An empty display name falls back to the participant's name.
            if (AppUtils.isNullOrEmpty(broadcast.getProfile().getName())) {
                broadcast.getProfile().setName(broadcast.getName());
            }
            this.chatWindow.messageBundle.setHeader(broadcast.getProfile());
            this.chatWindow.footerView.updateTranslateIcon();
            ((ImageView) this.activity.findViewById(R.id.broadcast_translate_icon))
                    .setOnClickListener(new BroadcastActionListener(this, 9));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // layout stable + layout fullscreen
        this.activity.getWindow().getDecorView().setSystemUiVisibility(1280);
        Window window = this.activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // clear FLAG_TRANSLUCENT_STATUS
        attributes.flags &= 0xfbffffff;
        window.setAttributes(attributes);
        // Makes the status bar transparent, so the full-screen layout shows through it.
        this.activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The screen stays on while the live is open; a full-screen broadcast also hides the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | (broadcast.isFullScreen() ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0));
    }

    /**
     * The roulette dialog is created on first use and reused afterwards. The acknowledgement
     * carries an empty payload.
     */
    public final void handleGiftMessage(ChatMessage2 msg, String message) {
        try {
            if (rouletteDialog == null) {
                rouletteDialog = new RouletteDialog(activity);
            }

            rouletteDialog.showRoulette(msg, message);
            BroadcastMessageHandler sender = this.messageHandler;
            sender.sendCommand(sender.broadcastView.broadcast.getBroadcastId(), "", 435);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * The participant is registered under "BROADCAST" even without a group. If the group step
     * throws, the registration is skipped.
     */
    public final void enterBroadcast() {
        try {
            if (broadcast.getGroup() != null && broadcast.getGroup().getId() != null) {
                // The new-group-request entry is shown only to the hosting user who also owns the
                // group.
                if (isHost() && SessionState.DEFAULT.account.getId().equals(broadcast.getGroup().getOwnerId())) {
                    activity.findViewById(R.id.broadcast_newgrouprequest_layout).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.broadcast_newgrouprequest_layout)
                            .setOnClickListener(new BroadcastActionListener(this, 11));
                }

                PopupMenu menu = this.popupMenu;
                if (menu != null) {
                    menu.getMenu().findItem(R.id.broadcast_menu_groupinfo).setVisible(true);
                }

                // Group details are fetched only when the group has a member list, the same
                // condition requestGroupInfo checks.
                requestGroupInfo();
            }

            ((HashMap) CallbackTask.getInstance().objects).put("BROADCAST", broadcast);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    public final void showRouletteMessage(ChatMessage2 msg, String message) {
        if (rouletteDialog == null) {
            rouletteDialog = new RouletteDialog(activity);
        }
        rouletteDialog.showRoulette(msg, message);
    }

    /**
     * A null value leaves the closed flag as it is but still refreshes the border. Only the exact
     * string "true" closes the broadcast.
     */
    public final void updateClosedState(String value) {
        Participant participant = this.broadcast;
        if (participant != null && value != null) {
            participant.setClosed("true".equals(value));
        }
        if (avatarView != null) {
            Participant current = this.broadcast;
            if (current != null && current.isClosed()) {
                // A red border marks a closed broadcast, and green marks any other state,
                // including a missing participant.
                avatarView.setBackgroundDrawable(activity.getDrawable(R.drawable.circle_background_transparent_redborder));
                return;
            }
            avatarView.setBackgroundDrawable(activity.getDrawable(R.drawable.circle_background_transparent_greenborder));
        }
    }

    /**
     * "BW" in info or "bw" as the type turns the stream on. "gp" is a plan renewal, and any other
     * type just shows the base message.
     */
    public final void handleSrsMessage(String message, String baseMsg) {
        try {
            String info = AppUtils.extractTag(message, "<info>");
            String srsType = AppUtils.extractTag(message, "<srs_type>");
            if (!"BW".equals(info) && !"bw".equals(srsType)) {
                if ("gp".equals(srsType)) {
                    // A missing or non-numeric id or day count throws a NumberFormatException,
                    // which is caught below, and the stream is left unchanged.
                    Long srsId = Long.parseLong(AppUtils.extractTag(message, "<srs_id>"));
                    int days = Integer.parseInt(AppUtils.extractTag(message, "<srs_days>"));
                    // The stream is switched off only when the renewal is accepted (a plan of some
                    // days for a known subscription).
                    if (days <= 0 || srsId == null) {
                        return;
                    }

                    this.toggleStream(baseMsg, false);
                } else {
                    this.activity.showMsg(baseMsg);
                }
            } else {
                this.toggleStream(baseMsg, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * hide=true removes the items and join-player layouts with GONE, so they take no space. false
     * shows both again.
     */
    public final void updateLayoutVisibility(boolean hide) {
        RelativeLayout infoLayout = activity.findViewById(R.id.broadcast_info_layout);
        View itemsLayout = activity.findViewById(R.id.broadcast_items_layout);
        View joinPlayerLayout = activity.findViewById(R.id.broadcast_join_player_layout);
        // This closes the info layout when both it and the items layout are visible. If the tag
        // and the last toggle time are set, it waits until more than 500 ms have passed since that
        // toggle, so a quick second call does not flip it again.
        if ((infoLayout.getTag() == null || lastRecipientId == null || DateUtils.now() - lastRecipientId > 500L)
                && infoLayout.getVisibility() == View.VISIBLE && itemsLayout.getVisibility() == View.VISIBLE) {
            hideInfoLayout(true);
        }
        if (hide) {
            itemsLayout.setVisibility(View.GONE);
            joinPlayerLayout.setVisibility(View.GONE);
            return;
        }
        itemsLayout.setVisibility(View.VISIBLE);
        joinPlayerLayout.setVisibility(View.VISIBLE);
    }

    public final void updateFavoriteIcon(String lockStr, boolean isDisabled) {
        try {
            ImageView favIcon = activity.findViewById(R.id.broadcast_add_to_fav_image);
            // A group broadcast with no lock text always gets the group icon. In that case
            // isDisabled is ignored and no tooltip is shown.
            if(lockStr == null && (broadcast.getGroup() != null || groupId != null)) {
                favIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_groups));
                return;
            }
            if(isDisabled) {
                favIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_lock2));
            } else {
                favIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_star_darkblue));
            }

            // The tooltip appears only when lock text is given, on top of the lock or star icon.
            if(lockStr != null) {
                AppHelper.showTooltipAltStyle(favIcon, lockStr, BannerPlacement.BOTTOM);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * This is the pre-broadcast setup screen. It hides the profile, chat, bottom and count layouts
     * that showChatLayout makes visible.
     */
    public final void showBroadcastLayout() {
        try {

            activity.findViewById(R.id.stream_broadcast_layout).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.broadcast_top_info_layout).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.broadcast_profile_layout).setVisibility(View.GONE);
            activity.findViewById(R.id.broadcast_chat_grid_wrapper).setVisibility(View.GONE);
            activity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.GONE);
            activity.findViewById(R.id.broadcast_topcounts_layout).setVisibility(View.GONE);
            setupGenderSpinner();
            setupTypeSpinner();
            setupCountryFilter();
            View filter = activity.findViewById(R.id.broadcast_notify_filter_wrapper);
            NotifyShareDialog notifyFilter = getNotifyFilter();
            filter.setOnClickListener(new FilterClickListener(notifyFilter, 2));
            getNotifyFilter().updateTargets(filterEnabled, groupId != null);
            setupGroupSpinner();
            activity.findViewById(R.id.broadcast_only_favorited_members).setOnClickListener(new BroadcastActionListener(this, 19));
            AppCompatButton toggleButton = activity.findViewById(R.id.toggle_broadcasting);
            setCallButtonIcon(toggleButton, false);
            toggleButton.setOnClickListener(new ButtonClickAction(this, toggleButton, 9));
            CheckBox blockMedia = activity.findViewById(R.id.broadcast_settings_media_blocked);
            VersusSession registry = MainActivity.services;
            // Only the stored string "true" checks the box. A missing or any other value leaves it
            // unchecked.
            blockMedia.setChecked("true".equals(((ImageLoader) registry.settings).getUserData("BROADCAST_BLOCK_MEDIA")));
            CheckBox secured = activity.findViewById(R.id.broadcast_settings_secured);
            secured.setChecked("true".equals(((ImageLoader) registry.settings).getUserData("BROADCAST_SECURED")));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e,true);
        }
    }

    public final void showSettingsDialog() {
        try {
            final BroadcastActionHandler listener = new BroadcastActionHandler(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
            builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogActionListener(25));
            builder.setTitle(AppUtils.getString(R.string.broadcast_menu_settings));

            settingsView = activity.getLayoutInflater().inflate(R.layout.broadcast_settings_view, null);
            // Media blocking and secured mode can be changed only by the host. Their wrappers stay
            // hidden for viewers.
            if(isHost()) {
                settingsView.findViewById(R.id.broadcast_settings_media_blocked_wrapper).setVisibility(View.VISIBLE);
                LabelWithCheckBox cb = settingsView.findViewById(R.id.broadcast_settings_media_blocked);
                cb.bind("checkbox_mediablocked", AppUtils.getString(R.string.broadcast_settings_block_media), broadcast.isMediaBlocked(), true);
                cb.setResultListener(listener);
                settingsView.findViewById(R.id.broadcast_settings_secured_wrapper).setVisibility(View.VISIBLE);
                cb = settingsView.findViewById(R.id.broadcast_settings_secured);
                cb.bind("checkbox_secured", AppUtils.getString(R.string.broadcast_settings_secured), broadcast.isSecured(), true);
                cb.setResultListener(listener);
            }

            settingsView.findViewById(R.id.broadcast_settings_fullchat_wrapper).setVisibility(View.VISIBLE);
            LabelWithCheckBox cb = settingsView.findViewById(R.id.broadcast_settings_fullchat);
            cb.bind("checkbox_fullchat", AppUtils.getString(R.string.broadcast_settings_fullchat), fullChatEnabled, true);
            cb.setResultListener(listener);

            settingsView.findViewById(R.id.broadcast_settings_chatbackground_wrapper).setVisibility(View.VISIBLE);
            LabelWithCheckBox cb2 = settingsView.findViewById(R.id.broadcast_settings_chatbackground);
            cb2.bind("checkbox_chatbackground", AppUtils.getString(R.string.broadcast_settings_chatbackground), chatBackgroundEnabled, true);
            cb2.setResultListener(listener);

            BroadcastChatAdapter chatAdapter = activity.broadcastController.chatAdapter;

            settingsView.findViewById(R.id.broadcast_setting_chatfontsize_wrapper).setVisibility(View.VISIBLE);
            Spinner chatFontSize = settingsView.findViewById(R.id.broadcast_setting_chatfontsize);
            // The chat adapter's font size must match one of these strings exactly to be
            // preselected. The default of 15 is at index 3. A size not in the list leaves the
            // spinner on its initial item.
            final String[] sizes = {"8", "10", "13", "15", "17", "20", "24", "30", "35", "40", "50"};
            chatFontSize.setOnItemSelectedListener(new SpinnerSelectionListener2(this, sizes, 0));
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(activity, null, sizes, 0);
            chatFontSize.setAdapter(adapter);

            if (chatAdapter != null) {
                for (int i = 0; i < sizes.length; i++) {
                    if (sizes[i].equals(String.valueOf(chatAdapter.messageTextSize))) {
                        chatFontSize.setSelection(i);
                        break;
                    }
                }
            }

            // Gain, freeze mode and echo settings are offered only to a host or to a viewer who is
            // publishing.
            if(isHost() || activity.getBroadcaster().connected) {
                setupGainSlider();
                if(!activity.freezeModeEnabled) {
                    View smiley = settingsView.findViewById(R.id.broadcast_settings_freezing_wrapper);
                    smiley.setVisibility(View.VISIBLE);
                    ViewHelper.underlineText((TextView) settingsView.findViewById(R.id.broadcast_settings_freezing_text));
                    smiley.setOnClickListener(new BroadcastActionListener(this, 0));
                }

                LiveBroadcaster client = activity.getBroadcaster();
                if (client != null && android.media.audiofx.AcousticEchoCanceler.isAvailable()) {
                    cb = settingsView.findViewById(R.id.broadcast_settings_echo_cancellation_enabled);
                    // The box shows as checked for any echo mode other than 4.
                    cb.bind("checkbox_echoenabled", AppUtils.getString(R.string.echo_cancellation_enabled), client.echoMode != 4,
                            true);
                    cb.setResultListener(listener);
                    settingsView.findViewById(R.id.broadcast_settings_echo_wrapper).setVisibility(View.VISIBLE);
                }
            }

            builder.setView(settingsView);

            // The dialog is not created while the activity is finishing. The view's tag then stays
            // unset.
            if(!activity.isFinishing()) {
                final Dialog d = builder.create();
                d.show();
                // The dialog is stored on the view's tag so handlers that receive settingsView can
                // reach and dismiss it.
                settingsView.setTag(d);
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void showChatLayout() {
        chatLayoutShown = true;
        if (isHost()) {
            this.activity.findViewById(R.id.broadcast_broadcaster_msg_wrapper).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.broadcast_microphone_icon_wrapper).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_gift_icon_wrapper).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_text_msg_wrapper).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_settings_button).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_broadcaster_msg)
                    .setOnClickListener(new BroadcastActionListener(this, 15));
        } else {
            this.activity.findViewById(R.id.broadcast_broadcaster_msg_wrapper).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_show_love).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.broadcast_chat_background).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.broadcast_camera_button).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_settings_button).setVisibility(View.GONE);
            this.activity.findViewById(R.id.stream_broadcast_layout).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_private_view_requests_wrapper).setVisibility(View.GONE);
        }
        ImageView bottomMenuIcon = this.activity.findViewById(R.id.broadcast_bottommenu);
        bottomMenuIcon.setOnClickListener(new BroadcastActionClickListener(this, bottomMenuIcon, 3));
        this.activity.findViewById(R.id.broadcast_top_info_layout).setVisibility(View.GONE);
        this.activity.findViewById(R.id.broadcast_profile_layout).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.broadcast_chat_grid_wrapper).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.broadcast_newmsg_layout).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.broadcast_topcounts_layout).setVisibility(View.VISIBLE);
        profileImage = this.activity.findViewById(R.id.broadcast_profile_image);
        ImageView favoriteImage = this.activity.findViewById(R.id.broadcast_add_to_fav_image);
        TextView profileName = this.activity.findViewById(R.id.broadcast_profile_name);
        TextView profileInfo = this.activity.findViewById(R.id.broadcast_profile_info);
        this.activity.findViewById(R.id.broadcast_profile_layout)
                .setOnClickListener(new BroadcastActionListener(this, 16));
        ((ImageLoader) MainActivity.services.images).loadImage(broadcast.getBroadcaster(), "smallImage=true&circle=true", profileImage, "circle");
        favoriteImage.setOnClickListener(new BroadcastActionListener(this, 17));
        this.activity.findViewById(R.id.broadcast_newmsg_layout).setOnClickListener(new BroadcastActionListener(this, 18));
        Counter counter = SessionState.instance.balance;
        if (counter != null) {
            updateNewMessageCount(counter.getMessageCount());
        }
        String city = broadcast.getBroadcaster().getCity();
        if (AppUtils.isEmpty(city)) {
            // An empty city falls back to the region.
            city = broadcast.getBroadcaster().getRegion();
        }
        // Only the part before the first comma is shown, followed by the country
        String location;
        // Only the part before the first comma is kept, then the country is appended. For example,
        // "Springfield, IL" with "US" becomes "Springfield, US". With no city or region the
        // location is empty.
        if (city != null) {
            location = new StringBuilder(city.contains(",") ? city.substring(0, city.indexOf(",")) : city).append(", ")
                    .append(broadcast.getBroadcaster().getCountry()).toString();
        } else {
            location = "";
        }
        ViewHelper.styleName(profileName);
        profileName.setText(broadcast.getBroadcaster().getName());
        // Info reads "age/gender/location", or "gender/location" when the age is hidden.
        if (broadcast.getBroadcaster().getAge() == null) {
            profileInfo.setText(broadcast.getBroadcaster().getGender() + "/" + location);
        } else {
            profileInfo.setText(broadcast.getBroadcaster().getAge() + "/" + broadcast.getBroadcaster().getGender() + "/" + location);
        }
        messageInput = this.activity.findViewById(R.id.broadcast_text_msg);
        // The chat input also carries the hint (setTextMessageMode) and is read on send.
        messageHintView = messageInput;
        ImageView sendIcon = this.activity.findViewById(R.id.broadcast_send_msg);
        giftIcon = this.activity.findViewById(R.id.broadcast_gift_icon);
        giftIcon.setVisibility(View.GONE);
        // the voice input icon is the one the typing hides (emoticonButton)
        emoticonButton = speechIcon = this.activity.findViewById(R.id.broadcast_speech_icon);
        speechIcon.setVisibility(View.GONE);
        ImageView micIcon = this.activity.findViewById(R.id.broadcast_microphone_icon);
        microphoneIcon = micIcon;
        TextView input = messageInput;
        View giftView = giftIcon;
        View bottomIcons = this.activity.findViewById(R.id.broadcast_bottom_icons_layout);
        ImageView topMsgIcon = this.activity.findViewById(R.id.broadcast_enable_top_msg);
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.setOnTouchListener(new MirrorTouchListener(this, 2));
        // This runs after messageInput is assigned, so the hint can be set on the new input.
        updateHintText(false);
        topMsgIcon.setOnClickListener(new BroadcastActionClickListener(this, topMsgIcon, 2));
        input.addTextChangedListener(new CharLimitWatcher(this, input, sendIcon, topMsgIcon));
        bottomIcons.setOnClickListener(new app.util.ActionClickListener(10));
        input.setOnKeyListener(new ChatKeyListener(this));
        sendIcon.setTag("emoticon");
        sendIcon.setOnClickListener(new ClickActionListener((Object) this, (Object) sendIcon, (Object) topMsgIcon, (Object) input, 3));
        giftView.setOnClickListener(new ClickActionListener((Object) this, (Object) giftView, (Object) imm, (Object) input, 4));
        // The speech icon stays hidden here either way. Availability only decides whether it gets
        // a click action.
        if (android.speech.SpeechRecognizer.isRecognitionAvailable(this.activity)) {
            speechIcon.setOnClickListener(new BroadcastActionListener(this, 12));
        } else {
            speechIcon.setVisibility(View.GONE);
        }
        LiveVideoBroadcastActivity owner = this.activity;
        // The recorder starts with no player. It is bound to the microphone icon, whose touches it
        // handles.
        BroadcastRecorder recorder = new BroadcastRecorder();
        recorder.dialog = null;
        recorder.activity = owner;
        recorder.cameraIcon = micIcon;
        micIcon.setOnTouchListener(new TouchDispatcher(recorder, 7));
        voiceRecorder = recorder;
        updateClosedState(null);
        chatGrid = this.activity.findViewById(R.id.broadcast_chat_grid_view);
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        chatGrid.setLayoutTransition(transition);
        LiveVideoBroadcastActivity adapterActivity = this.activity;
        // The adapter is seeded with one empty message. Its 15 font size matches an entry in the
        // settings dialog's size list.
        Object[] items = {new ChatMessage2()};
        BroadcastChatAdapter adapter = new BroadcastChatAdapter(items);
        adapter.currentUser = null;
        adapter.nameTextSize = 15;
        adapter.messageTextSize = 15;
        adapter.playingViews = new LinkedHashMap<>();
        adapter.activity = adapterActivity;
        adapter.audioManager = (AudioManager) adapterActivity.getSystemService(Context.AUDIO_SERVICE);
        adapter.reactionTransition = new LayoutTransition();
        adapter.reactionTransition.enableTransitionType(LayoutTransition.CHANGING);
        chatAdapter = adapter;
        chatGrid.setOnItemClickListener(new app.ui.ItemClickListener(this, 5));
        chatGrid.setOnItemLongClickListener(new ItemLongClickListener(this));
        chatGrid.setOnTouchListener(new MirrorTouchListener(this, 1));
        chatGrid.setAdapter(chatAdapter);
        chatGrid.setVisibility(View.VISIBLE);
        // The adapter must be attached before the first refresh.
        refreshChat(false);
        setGradientBackground(this.activity.findViewById(R.id.broadcast_profile_layout),
                GradientDrawable.Orientation.BOTTOM_TOP);
        View viewersLayout = this.activity.findViewById(R.id.broadcast_viewers_layout);
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        setGradientBackground(viewersLayout, orientation);
        setGradientBackground(this.activity.findViewById(R.id.broadcast_diamond_layout), orientation);
        setGradientBackground(this.activity.findViewById(R.id.broadcast_lover_layout), orientation);
    }

    public final void openChatWithUser(ChatMessage2 msg, Long uid) {
        try {
            String type;
            // The type is "LP" for the broadcaster or for a current participant of the stream
            // client. Anyone else, including everyone when there is no stream client, gets "LB".
            if(!broadcast.getProfileId().equals(uid)) {
                BroadcastJoinerManager client = this.joinerManager;
                if(client == null || !client.isParticipantJoined(uid)) {
                    type = "LB";
                } else {
                    type = "LP";
                }
            } else {
                type = "LP";
            }

            String mid;
            // An id is taken only from a plain user message: non-empty, not system, not a gift and
            // not a reply. It is dropped again when it carries a "re_id" parameter.
            if(msg != null && !AppUtils.isEmpty(msg.getText()) && !msg.isSystem() && msg.getGifts() == null && msg.getReplyTarget() == null) {
                mid = AppUtils.extractId(msg.getText(), false);
                if(AppUtils.getParam(0, mid, "re_id") != null) {
                    mid = null;
                }
            } else {
                mid = null;
            }

            // Only the "LB" case with an id goes through StoryElementCodec. Every other case opens
            // the abuse picker, and mid may be null there.
            if(("LB".equals(type)&(mid != null))) {
                ArrayList<ChatMessage2> tmp = new ArrayList<>();
                tmp.add(msg);
                StoryElementCodec cs = new StoryElementCodec(activity, tmp, false, null);
                cs.showReportDialog();
            } else {
                ProfileReporter as = new ProfileReporter(activity, uid, null);
                as.showAbuseTypePicker(type, mid);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Order matters here: formatting, duplicate, translation eligibility, flags and coin charge,
     * post, then clear the input. Any exception is reported, and the input is left unchanged.
     */
    public final void sendMessage(String msg, boolean fromChat) {
        try {
            // The formatting check applies only to text that does not come from the chat.
            // Chat-originated text skips it.
            if(!fromChat && AppUtils.containsFormatting(msg)) {
                activity.showToast("Please do not format message");
                return;
            }

            // A repeated message is refused before any coins are spent. The input is left as typed
            // and the keyboard is hidden.
            if(isDuplicateMessage(msg)) {
                activity.showToast(R.string.broadcast_spam_msg);
                spamBlocked = true;
                setTextMessageMode(null, false);
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                return;
            }

            boolean enableTranslate = chatWindow != null && chatWindow.messageBundle != null && chatWindow.footerView != null && (chatWindow.messageBundle.getFooter() != null && chatWindow.messageBundle.getFooter().isTranslationEnabled());
            String text = replaceStickerImages(msg);

            // Stickers are detected after replaceStickerImages, and any message that contains one
            // is never translated.
            if (enableTranslate && text.contains("/img/stickers/")) { enableTranslate = false; }

            String prefix;
            // The "@" flag is set only while inputFocusPending is on. It is cleared after this
            // send, so only one message carries it.
            if(inputFocusPending) {
                prefix = "@";
            } else {
                prefix = "";
            }
            if(coinSpendEnabled) {
                int coinAmount = UpdateUserFragment.getInstance().getCoinAmount();
                SessionState store = SessionState.instance;
                if(coinAmount >= store.settings.getMessagePrice().intValue()) {
                    subtractCount(store.account.getUserId(), store.settings.getMessagePrice());
                    prefix = prefix.concat("^");
                } else {
                    coinSpendEnabled = false;
                    ImageView img = activity.findViewById(R.id.broadcast_enable_top_msg);
                    setFavoriteIcon(img, true, coinSpendEnabled);
                }
            }

            // Prefix flags are joined to the text with '|'
            String fullMessage = !AppUtils.isEmpty(prefix) ? prefix + "|" + text : text;

            // The translatability check runs on the text without the flags, so "@^|" never reaches
            // it.
            if (enableTranslate) {
                enableTranslate = ChatTranslatorPanel.isTranslatable(text);
            }
            final ChatMessage2 cm = sendTextMessage(fullMessage, enableTranslate);
            // Translation starts only after postMessage returns a message. It gets the plain text
            // and the flags separately.
            if (enableTranslate && cm != null) {
                chatWindow.footerView.requestTranslation(this, text, cm, prefix);
            }

            messageInput.setText("");
            if(inputFocusPending) {
                inputFocusPending = false;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void switchAudio(boolean audioOnly) {
        // Nothing changes before the stream has started. The user gets a message instead.
        if (activity.getBroadcaster().connected) {
            if (isHost()) {
                // For the host the switch goes through the bottom menu's audio item. With no menu
                // created yet, the call does nothing.
                PopupMenu menu = bottomMenu;
                if (menu != null) {
                    MenuItem item = menu.getMenu().findItem(R.id.action_broadcast_audio_switch);
                    if (audioOnly) {
                        if (!broadcast.isAudioOnly()) {
                            toggleAudioOnly(item, true);
                            return;
                        }
                    } else if (broadcast.isAudioOnly()) {
                        toggleAudioOnly(item, false);
                    }
                }
                return;
            }
            // A viewer switches only their own stream client. The session is not touched.
            activity.getBroadcaster().setAudioOnlyMode(audioOnly, null);
            return;
        }
        activity.showMsg(AppUtils.getString(R.string.live_stream_not_started));
    }

    public final void sendRawMessage(String aString) {
        BroadcastMessageHandler sender = this.messageHandler;
        // Raw text is sent to the session's room with the "1|" flag in front. The '|' separator is
        // the same one sendMessage uses.
        sender.sendCommand(sender.broadcastView.broadcast.getUserId(), "1|" + aString, 404);
    }

    public final QueueController getQueueController() {
        if (queueController == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            QueueController controller = new QueueController(3);
            PendingQueue pendingQueue = new PendingQueue();
            pendingQueue.items = new LinkedList<>();
            controller.pendingQueue = pendingQueue;
            controller.activity = activity;
            controller.panel = this;
            controller.queueView = new QueueView(activity);
            queueController = controller;
        }
        return queueController;
    }

    public final void bindViewerAvatar(ChatMessage2 participant, View container, ImageView avatarView) {
        // Skip reloading when the container already shows this person
        if (container != null && container.getTag() != null && container.getTag() instanceof ChatMessage2) {
            ChatMessage2 tag = (ChatMessage2) container.getTag();
            if (tag != null && tag.getPersonId() != null && tag.getPersonId().equals(participant.getPersonId())) {
                container.setVisibility(View.VISIBLE);
                return;
            }
        }
        // The participant must be non-null: its person id is read above and its fields are read
        // here.
        String url = AppHelper.getServerUrl() + "/image?fileId=" + participant.getFileId() + "&avatarId="
                + participant.getAvatarId() + "&personId=" + participant.getPersonId() + "&sex="
                + participant.getSex() + "&smallImage=true&circle=true";
        ((ImageLoader) MainActivity.services.imageLoader).loadImage(url, avatarView, "circle");
        container.setVisibility(View.VISIBLE);
        // The tag is set after the image load is started, so the next call for the same person
        // takes the early return above.
        container.setTag(participant);
        container.setOnClickListener(new ItemClickListener(this, participant, 0));
    }

    public final BroadcastInfo getBroadcastInfo() {
        return broadcastInfo;
    }

    public final void updateNewMessageCount(int count) {
        TextView view = (TextView) activity.findViewById(com.mobile.android.eris.R.id.broadcast_newmsg_count);
        if (count > 0) {
            // Only counts above 100 show "+99". Counts from 1 to 100, including 100 itself, go
            // through StringHelper.join. Zero or negative counts hide the badge.
            view.setText(count > 100 ? "+99" : "+" + count);
            view.setVisibility(View.VISIBLE);
            return;
        }
        view.setVisibility(View.GONE);
    }

    public final TextStylePanel getTextStylePanel() {
        if (textStylePanel == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            TextStylePanel panel = new TextStylePanel(1);
            panel.broadcastState = getSessionHelper().broadcastState;
            ColorOptions colorOptions = new ColorOptions();
            // The text-style panel starts with white text on purple, with the first colour option
            // selected.
            colorOptions.backgroundColor = "#D500F9";
            colorOptions.textColor = "#FFFFFF";
            colorOptions.selectedIndex = 0;
            colorOptions.activity = activity;
            colorOptions.owner = panel;
            panel.colorOptions = colorOptions;
            textStylePanel = panel;
        }
        return textStylePanel;
    }

    public final void bindTopDiamondSender(ChatMessage2 participant, View container, ImageView avatarView,
            TextView countView, int rank) {
        if (participant != null && participant.getDiamondCount() != null) {
            countView.setText(String.valueOf(participant.getDiamondCount()));
            // Counts longer than four characters, such as "12345", drop from 10sp to 8sp so they
            // fit.
            if (countView.getText().length() > 4) {
                countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0F);
            } else {
                countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
            }
        }
        if (participant != null) {
            // Ranks 0, 1 and 2 map to the first, second and third crown. Any other rank leaves the
            // crowns untouched.
            if (rank == 0) {
                ImageView crownView = (ImageView) activity.findViewById(com.mobile.android.eris.R.id.broadcast_topdiamondsender_crown1);
                // Only "M" gets the male crown. Any other value, including null, gets the female
                // crown.
                if ("M".equals(participant.getSex())) {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_m1);
                } else {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_f1);
                }
            } else if (rank == 1) {
                ImageView crownView = (ImageView) activity.findViewById(com.mobile.android.eris.R.id.broadcast_topdiamondsender_crown2);
                if ("M".equals(participant.getSex())) {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_m2);
                } else {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_f2);
                }
            } else if (rank == 2) {
                ImageView crownView = (ImageView) activity.findViewById(com.mobile.android.eris.R.id.broadcast_topdiamondsender_crown3);
                if ("M".equals(participant.getSex())) {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_m3);
                } else {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_f3);
                }
            }
        }
        // Skip reloading when the container already shows this person
        if (container != null && container.getTag() != null && container.getTag() instanceof ChatMessage2) {
            ChatMessage2 tag = (ChatMessage2) container.getTag();
            if (tag != null && tag.getPersonId() != null && tag.getPersonId().equals(participant.getPersonId())) {
                avatarView.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                return;
            }
        }
        String url = AppHelper.getServerUrl() + "/image?fileId=" + participant.getFileId() + "&avatarId="
                + participant.getAvatarId() + "&personId=" + participant.getPersonId() + "&sex="
                + participant.getSex() + "&smallImage=true&circle=true";
        ((ImageLoader) MainActivity.services.imageLoader).loadImage(url, avatarView, "circle");
        // A null file id or -1 gets the dark-white circle drawn behind the avatar. A real file id
        // clears that background.
        if (participant.getFileId() != null && !participant.getFileId().equals(-1L)) {
            avatarView.setBackground(null);
        } else {
            avatarView.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(),
                    com.mobile.android.eris.R.drawable.background_circle_darkwhite));
        }
        container.setVisibility(View.VISIBLE);
        container.setTag(participant);
        container.setOnClickListener(new ItemClickListener(this, participant, 1));
    }

    public final BeautyFilterController getBeautyFilterController() {
        if (beautyFilterController == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            BeautyFilterController controller = new BeautyFilterController(3);
            HashMap map = new HashMap<>();
            controller.levels = map;
            controller.activity = activity;
            try {
                AppConfig config = SessionState.DEFAULT.settings;
                // Server supplies "beauty,bright,tone,stepoffset" defaults
                if (!UiUtils.isBlank(config.getBeautyDefaults())) {
                    // The expected order is beauty, bright, tone, stepoffset. For example, "0.5,
                    // 0.3, 0.2, 2" sets them to 0.5, 0.3, 0.2 and 2.0. If there are fewer than
                    // four parts, or a part is not a number, this throws into the catch below. Any
                    // levels already assigned stay changed.
                    String[] parts = config.getBeautyDefaults().split(",");
                    // These are static fields on MagicBeautyFilter, so the server values become
                    // the defaults for every filter instance, not only this controller.
                    MagicBeautyFilter.defaultBeautyLevel = Float.parseFloat(parts[0].trim());
                    MagicBeautyFilter.defaultBrightLevel = Float.parseFloat(parts[1].trim());
                    MagicBeautyFilter.defaultToneLevel = Float.parseFloat(parts[2].trim());
                    MagicBeautyFilter.defaultStepoffset = Float.parseFloat(parts[3].trim());
                }
                // The map is filled only after parsing succeeds. On a parse failure none of these
                // entries are added, yet the controller is still cached below with an empty map.
                map.put(BeautyParameter.TONE_LEVEL, MagicBeautyFilter.defaultToneLevel);
                map.put(BeautyParameter.STEP_OFFSET, MagicBeautyFilter.defaultStepoffset);
                map.put(BeautyParameter.BEAUTY_LEVEL, MagicBeautyFilter.defaultBeautyLevel);
                map.put(BeautyParameter.BRIGHTNESS_LEVEL, MagicBeautyFilter.defaultBrightLevel);
                map.put(BeautyParameter.CROP_LEVEL, config.getDeviceInfo().getDefaultCropLevel());
            } catch (Exception e) {
                ErrorReporter.instance.reportSafely(e, true);
            }
            // The controller is cached even when reading the config failed, so the defaults are
            // not retried on later calls.
            beautyFilterController = controller;
        }
        return beautyFilterController;
    }

    public final void showPopup(View popupView, ImageView arrowView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                com.mobile.android.eris.R.style.TransparentPopupDialog2);
        builder.setView(popupView);
        if (!activity.isFinishing()) {
            Dialog dialog = builder.create();
            // The dialog is stored on the popup view's tag, so code holding only the view can
            // reach the dialog.
            popupView.setTag(dialog);
            // Measuring with 0,0 (UNSPECIFIED) gives the popup's natural size. The position maths
            // below needs that size before the dialog is shown.
            popupView.measure(0, 0);
            // Clearing FLAG_DIM_BEHIND keeps the broadcast behind the popup
            // undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            int[] location = new int[2];
            arrowView.getLocationOnScreen(location);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(activity.getDrawable(com.mobile.android.eris.R.drawable.rounded_background_level2));
            // Place the popup centered above the arrow
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Gravity 51 is TOP|LEFT (48|3), so x and y below are absolute screen offsets rather
            // than offsets from the centre.
            attributes.gravity = 51;
            // Centres the popup on the arrow's left edge: an arrow at x=500 with a 300px-wide
            // popup gives x=350. This relies on the measure call above, because the popup has not
            // been laid out yet.
            attributes.x = location[0] - popupView.getMeasuredWidth() / 2;
            // Lifts the popup by its own height plus the arrow's height above the arrow's top. For
            // example, an arrow top of 1600, popup height 400 and arrow height 40 gives y=1160.
            attributes.y = location[1] - popupView.getMeasuredHeight() - arrowView.getMeasuredHeight();
            window.setAttributes(attributes);
            dialog.setOnDismissListener(new MenuArrowDismissListener(this, arrowView));
            arrowView.setImageDrawable(activity.getDrawable(com.mobile.android.eris.R.drawable.icon_broadcast_menuarrowdown));
            dialog.show();
        }
    }

    public final FacePanel getFaceMaskPanel() {
        if (facePanel == null) {
            View view = this.activity.getLayoutInflater()
                    .inflate(com.mobile.android.eris.R.layout.broadcast_facemask_view, null);
            faceMaskView = controlsView = view;
            LiveVideoBroadcastActivity activity = this.activity;
            FacePanel panel = new FacePanel();
            panel.maskPages = new HashMap<>();
            panel.filterPages = new HashMap<>();
            panel.rootView = view;
            panel.activity = activity;
            int screenWidth = UiUtils.getScreenSize(activity).x;
            // Full screen width.
            view.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            panel.viewPager = (CustomViewPager) view.findViewById(com.mobile.android.eris.R.id.broadcast_facemask_view_pager);
            panel.dotsContainer = (LinearLayout) view.findViewById(com.mobile.android.eris.R.id.viewPagerIndicator);
            DotPageListener pageListener = new DotPageListener(panel);
            panel.viewPager.addOnPageChangeListener(pageListener);
            panel.contentView = (ViewGroup) view.findViewById(com.mobile.android.eris.R.id.broadcast_face_masks_toplayout);
            (panel.resetView = view.findViewById(com.mobile.android.eris.R.id.broadcast_face_tool_stop))
                    .setOnClickListener(new FaceMaskToolClickListener(panel, 0));
            panel.faceTabView = view.findViewById(com.mobile.android.eris.R.id.broadcast_face_tool_upload);
            // The upload tool is hidden for this package name. In every other package it gets a
            // click listener.
            if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName())) {
                panel.faceTabView.setVisibility(View.GONE);
            } else {
                panel.faceTabView.setOnClickListener(new FaceMaskToolClickListener(panel, 1));
            }
            (panel.faceModelView = view.findViewById(com.mobile.android.eris.R.id.broadcast_face_tool_delete))
                    .setOnClickListener(new FaceMaskToolClickListener(panel, 2));
            // Delete and mode start hidden; other code has to make them visible.
            panel.faceModelView.setVisibility(View.GONE);
            Spinner spinner = (Spinner) view.findViewById(com.mobile.android.eris.R.id.broadcast_face_tool_modeselector);
            panel.filterTabView = view.findViewById(com.mobile.android.eris.R.id.broadcast_face_tool_mode);
            // Spinner positions are 0 normal, 1 mix and 2 monochrome. The selection listener
            // depends on this order.
            String[] modes = {UiUtils.getString(com.mobile.android.eris.R.string.broadcast_faceswap_normal),
                    UiUtils.getString(com.mobile.android.eris.R.string.broadcast_faceswap_mix),
                    UiUtils.getString(com.mobile.android.eris.R.string.broadcast_faceswap_monochrome)};
            spinner.setOnItemSelectedListener(new SpinnerSelectionListener(panel, 0));
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(activity, null, modes, 1);
            adapter.textColor = com.mobile.android.eris.R.color.white;
            adapter.textSize = 12;
            spinner.setPopupBackgroundDrawable(spinner.getContext()
                    .getDrawable(com.mobile.android.eris.R.drawable.rounded_background_level3));
            spinner.setAdapter(adapter);
            // Starts in normal mode.
            spinner.setSelection(0);
            panel.filterTabView.setOnClickListener(new SpinnerClickListener(spinner, 0));
            panel.filterTabView.setVisibility(View.GONE);
            facePanel = panel;
        }
        return facePanel;
    }

    public final void setupGenderSpinner() {
        // Labels and icons are parallel arrays: 0 both, 1 girls, 2 guys. Reordering one without
        // the other mismatches the icons.
        String[] labels = {UiUtils.getString(com.mobile.android.eris.R.string.broadcast_allowed_gender_both),
                UiUtils.getString(com.mobile.android.eris.R.string.broadcast_allowed_gender_girls),
                UiUtils.getString(com.mobile.android.eris.R.string.broadcast_allowed_gender_guys)};
        int[] icons = {com.mobile.android.eris.R.drawable.icon_gender,
                com.mobile.android.eris.R.drawable.icon_gender_female,
                com.mobile.android.eris.R.drawable.icon_gender_male};
        Spinner spinner = (Spinner) activity.findViewById(com.mobile.android.eris.R.id.broadcast_gender_spinner);
        spinner.getBackground()
                .setColorFilter(activity.getResources().getColor(com.mobile.android.eris.R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        spinner.setOnItemSelectedListener(new OptionSelectionListener(this, 1));
        spinner.setAdapter(new CustomSpinnerAdapter(activity, icons, labels, 0));
        spinner.setSelection(0);
    }

    public final ThumbnailGrid getThumbnailGrid() {
        if (thumbnailGrid == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            ThumbnailGrid grid = new ThumbnailGrid();
            grid.lock = new Object();
            grid.selected = null;
            grid.activity = activity;
            grid.panel = this;
            UiUtils.getScreenSize(activity);
            // Items are square, 80dp on each side, and that size is also the minimum.
            int size = UiUtils.dpToPx(activity, 80);
            grid.itemHeight = size;
            grid.itemWidth = size;
            grid.minItemSize = size;
            thumbnailGrid = grid;
        }
        return thumbnailGrid;
    }

    public final void setupGroupSpinner() {
        Object cached = ((HashMap) AppContainer.getInstance().cacheMap).get("BROADCASTABLE_GROUPS");
        if (cached != null && cached instanceof UserInfo[]) {
            UserInfo[] groups = (UserInfo[]) cached;
            // If there are no cached groups, or the array is empty, the groups spinner layout
            // keeps whatever visibility it already had.
            if (groups.length > 0) {
                activity.findViewById(com.mobile.android.eris.R.id.broadcast_groups_spinner_layout).setVisibility(View.VISIBLE);
                int length = groups.length;
                int labelIndex = 1;
                // First entry is the "select group" prompt
                String[] labels = new String[length + 1];
                labels[0] = UiUtils.getString(com.mobile.android.eris.R.string.broadcast_group_select);
                int groupCount = groups.length;
                int groupIndex = 0;
                while (groupIndex < groupCount) {
                    labels[labelIndex] = groups[groupIndex].getName();
                    groupIndex++;
                    labelIndex++;
                }
                Spinner spinner = (Spinner) activity.findViewById(com.mobile.android.eris.R.id.broadcast_groups_spinner);
                spinner.getBackground()
                        .setColorFilter(activity.getResources().getColor(com.mobile.android.eris.R.color.white),
                        PorterDuff.Mode.SRC_ATOP);
                // The listener gets the labels and groups arrays, so it must follow the same
                // offset-by-one layout.
                spinner.setOnItemSelectedListener(new ProfileSpinnerListener(this, labels, groups));
                spinner.setAdapter(new CustomSpinnerAdapter(activity, null, labels, 0));
                spinner.setSelection(0);
            }
        }
    }

    public final ViewerController getViewerController() {
        if (viewerController == null) {
            Object defaultController = ViewerController.DEFAULT;
            LiveVideoBroadcastActivity activity = this.activity;
            ViewerController controller = new ViewerController();
            controller.activity = activity;
            controller.panel = this;
            viewerController = controller;
        }
        return viewerController;
    }

    public final void setupTypeSpinner() {
        // Position 0 is public and 1 is private. setSelection below relies on this order.
        String[] labels = {UiUtils.getString(com.mobile.android.eris.R.string.broadcast_type_public),
                UiUtils.getString(com.mobile.android.eris.R.string.broadcast_type_private)};
        int[] icons = {com.mobile.android.eris.R.drawable.icon_broadcasting_public,
                com.mobile.android.eris.R.drawable.icon_broadcast_private};
        Spinner spinner = (Spinner) activity.findViewById(com.mobile.android.eris.R.id.broadcast_type_spinner);
        spinner.getBackground()
                .setColorFilter(activity.getResources().getColor(com.mobile.android.eris.R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        ImageLoader settings = (ImageLoader) MainActivity.services.settings;
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this, settings, 1));
        spinner.setAdapter(new CustomSpinnerAdapter(activity, icons, labels, 0));
        // The assignment inside the condition records the saved stream type in privateStream. A
        // missing or different setting means public, at position 0.
        if (privateStream = "private".equals(settings.getSetting("BROADCAST_STREAM_TYPE"))) {
            spinner.setSelection(1);
        } else {
            spinner.setSelection(0);
        }
        // The spinner's listener runs this again once it has set filterEnabled from the saved type.
        updatePrivatePasswordView();
    }

    public final FaceMaskController getFaceMaskController() {
        if (faceMaskController == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            FaceMaskController controller = new FaceMaskController();
            controller.activity = activity;
            controller.panel = this;
            faceMaskController = controller;
        }
        return faceMaskController;
    }

    public final void confirmApplyFilters() {
        try {
            // The mask state is read before the dialog opens and handed to the listener. A later
            // change is not seen when the user answers.
            boolean active = getFaceMaskController().isActive();
            // If the broadcast is not live, the change is applied at once with no confirmation. A
            // null broadcastInfo throws and is reported by the catch.
            if (!broadcast.isLive()) {
                applyFilters();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    com.mobile.android.eris.R.style.RoundedDialogNoTitle);
            builder.setPositiveButton(UiUtils.getString(com.mobile.android.eris.R.string.general_yes), new DialogConfirmListener(1, this, active))
                    .setNegativeButton(UiUtils.getString(com.mobile.android.eris.R.string.general_no), new DismissListener(1));
            builder.setMessage(UiUtils.getString(com.mobile.android.eris.R.string.facemasks_activate_confirm));
            // When the activity is finishing, no dialog is shown and nothing is applied.
            if (!activity.isFinishing()) {
                builder.create().show();
                return;
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final NotifyShareDialog getNotifyFilter() {
        if (notifyShareDialog == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            TextView label = (TextView) activity.findViewById(com.mobile.android.eris.R.id.broadcast_notify_filter_label);
            NotifyShareDialog dialog = new NotifyShareDialog();
            dialog.chosenContacts = new ArrayList<>();
            dialog.selectedTargets = new ArrayList<>();
            dialog.activity = activity;
            dialog.summaryText = label;
            notifyShareDialog = dialog;
        }
        return notifyShareDialog;
    }

    public final void confirmApplyFiltersForSession(BroadcastChatController session) {
        try {
            // Same flow as confirmApplyFilters, but liveness comes from the given session rather
            // than broadcastInfo.
            if (!session.broadcast.isLive()) {
                applyFilters();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    com.mobile.android.eris.R.style.RoundedDialogNoTitle);
            builder.setPositiveButton(UiUtils.getString(com.mobile.android.eris.R.string.general_yes), new DialogButtonListener(this, 1))
                    .setNegativeButton(UiUtils.getString(com.mobile.android.eris.R.string.general_no), new DialogActionListener(29));
            builder.setMessage(UiUtils.getString(com.mobile.android.eris.R.string.facemasks_activate_confirm));
            if (!activity.isFinishing()) {
                builder.create().show();
                return;
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final EffectSettings getEffectSettings() {
        if (effectSettings == null) {
            effectSettings = new EffectSettings();
        }
        return effectSettings;
    }

    public final void confirmApplyFacemask() {
        try {
            boolean active = getFaceMaskController().isActive();
            // Same flow as confirmApplyFilters, applying the face mask instead.
            if (!broadcast.isLive()) {
                applyFacemask();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    com.mobile.android.eris.R.style.RoundedDialogNoTitle);
            builder.setPositiveButton(UiUtils.getString(com.mobile.android.eris.R.string.general_yes), new DialogConfirmListener(0, this, active))
                    .setNegativeButton(UiUtils.getString(com.mobile.android.eris.R.string.general_no), new DismissListener(0));
            builder.setMessage(UiUtils.getString(com.mobile.android.eris.R.string.facemasks_activate_confirm));
            if (!activity.isFinishing()) {
                builder.create().show();
                return;
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Synchronized on this panel so that callers on different threads share one camera controller.
     */
    public final synchronized DefaultCameraController getCameraController() {
        if (cameraController == null) {
            cameraController = new DefaultCameraController(activity, this);
        }
        return cameraController;
    }

    public final void confirmApplyFacemaskForSession(BroadcastChatController session) {
        try {
            // Same flow as confirmApplyFacemask, but liveness comes from the given session.
            if (!session.broadcast.isLive()) {
                applyFacemask();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    com.mobile.android.eris.R.style.RoundedDialogNoTitle);
            builder.setPositiveButton(UiUtils.getString(com.mobile.android.eris.R.string.general_yes), new DialogButtonListener(this, 0))
                    .setNegativeButton(UiUtils.getString(com.mobile.android.eris.R.string.general_no), new DialogActionListener(28));
            builder.setMessage(UiUtils.getString(com.mobile.android.eris.R.string.facemasks_activate_confirm));
            if (!activity.isFinishing()) {
                builder.create().show();
                return;
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Synchronized like getCameraController so that only one detector is created.
     */
    public final synchronized FaceDetector getFaceDetector() {
        if (faceDetector == null) {
            faceDetector = new FaceDetector(activity, this);
        }
        return faceDetector;
    }

    public final void updatePrivateRequestsView() {
        // Only private streams show the requests area and its tooltip. Public streams hide it with
        // GONE (8).
        if (privateStream) {
            activity.findViewById(com.mobile.android.eris.R.id.broadcast_private_view_requests_wrapper).setVisibility(View.VISIBLE);
            AppHelper.showTooltipWithStyle(activity.findViewById(com.mobile.android.eris.R.id.broadcast_private_view_requests_wrapper),
                    UiUtils.getString(com.mobile.android.eris.R.string.broadcast_private_stream_info), BannerPlacement.TOP, 8000,
                    com.mobile.android.eris.R.style.ToolTipLayoutHoianStyle);
            return;
        }
        activity.findViewById(com.mobile.android.eris.R.id.broadcast_private_view_requests_wrapper).setVisibility(View.GONE);
    }

    public final ContactListController getEmoticonGrid() {
        // Created on first use and reused afterwards.
        if (emoticonGrid == null) {
            emoticonGrid = new ContactListController(activity);
        }
        return emoticonGrid;
    }

    public final void initLayoutAndShow() {
        // Layout metrics are captured once. Later calls reuse them even if the views have since
        // been resized.
        if (this.layoutState == null) {
            MainActivity mainActivity = this.mainActivity;
            LiveVideoBroadcastActivity activity = this.activity;
            BroadcastLayoutState state = new BroadcastLayoutState();
            state.activity = mainActivity;
            state.broadcastActivity = activity;
            View videoView = (RelativeLayout) activity.findViewById(R.id.live_video_view);
            // The measured width is 0 if the video view has not been measured yet.
            state.parentWidth = videoView.getMeasuredWidth();
            // The measured height is read but not stored.
            videoView.getMeasuredHeight();
            state.parentHeight = ((RelativeLayout) mainActivity.findViewById(R.id.main_bottom_bar)).getTop();
            state.margin = AppUtils.dpToPx(activity, 3);
            this.layoutState = state;
        }
        BroadcastListController.isPlaying = false;
        // The view update runs 30 ms later on the main handler, after the playing flag has been
        // cleared.
        this.activity.getMainHandler().postDelayed(new BroadcastViewUpdater(this, 1), 30L);
    }

    /** Collects up to 12 distinct message senders, newest first, leaving out the broadcaster. */
    public final ArrayList collectRecentUsers() {
        try {
            if (this.chatAdapter != null) {
                ArrayList recentUsers = new ArrayList();
                // Walks the adapter from its last item back to the first, so later items claim a
                // place before the 12-entry cap is reached.
                for (int i = this.chatAdapter.getCount() - 1; i >= 0; i--) {
                    Object item = this.chatAdapter.getItem(i);
                    if (item instanceof ChatMessage2) {
                        ChatMessage2 message = (ChatMessage2) item;
                        if (message.getSenderId() != null) {
                            boolean alreadyAdded = false;
                            Iterator iterator = recentUsers.iterator();
                            while (iterator.hasNext()) {
                                Booking booking = (Booking) iterator.next();
                                // Duplicates are found by comparing the sender id with each
                                // collected booking id. The list never holds more than 12, so this
                                // linear scan stays short.
                                if (message.getSenderId().equals(booking.getBookingId())) {
                                    alreadyAdded = true;
                                    break;
                                }
                            }
                            // Messages whose sender is the broadcast's own user are never
                            // collected.
                            if (!alreadyAdded && !message.getSenderId().equals(this.broadcast.getUserId())) {
                                recentUsers.add(convertToStreamInfo(message));
                                if (recentUsers.size() >= 12) {
                                    return recentUsers;
                                }
                            }
                        }
                    }
                }
                return recentUsers;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // Reached only when the adapter is null or an exception was reported, so callers must
        // handle null as well as an empty list.
        return null;
    }

    public final void toggleStream(String password, boolean isPrivate) {
        BroadcasterService service = activity.getActiveService();
        if (service != null) {
            // The private-stream camera filter is applied before the warning dialog opens. With no
            // active service, nothing happens at all.
            if (isPrivate) {
                applyCameraFilter(service, true);
            }
            DialogManager.instance.showBroadcastWarning(this.activity, true, password, false,
                    new BroadcasterDismissListener(this, isPrivate, service));
        }
    }

    public final NextMatchController getConnection() {
        return requestState;
    }

    public final void applyFaceEffect(String effectType, Drawable effectDrawable, ConnectionHandler listener, boolean disable) {
        if (cameraHolder == null) {
            ensureCameraHolder();
        }
        if (cameraHolder != null) {
            LiveVideoBroadcastActivity activity = cameraHolder.activity;
            try {
                // The holder's mode decides which effect is applied next; some transitions reset it to 0.
                int oldMode = cameraHolder.mode;
                int newMode;
                // Transitions from old mode to stored mode and applied mode: 0 with listener gives
                // 2 and 2; 0 without gives 1 and 1; 2 without listener gives 0 and 1; 2 with
                // listener gives 2 and 2; 1 with listener gives 0 and 2. Any other case keeps the
                // stored mode and applies 1.
                if (oldMode == 0) {
                    if (listener != null) {
                        cameraHolder.mode = 2;
                    } else {
                        cameraHolder.mode = 1;
                    }
                    newMode = cameraHolder.mode;
                } else if (oldMode == 2) {
                    if (listener == null) {
                        cameraHolder.mode = 0;
                        newMode = 1;
                    } else {
                        newMode = 2;
                    }
                } else if (oldMode == 1 && listener != null) {
                    cameraHolder.mode = 0;
                    newMode = 2;
                } else {
                    newMode = 1;
                }
                cameraHolder.refresh();
                // The mode bookkeeping and refresh above still run when disabling. Only the effect
                // call is replaced by setMode(1).
                if (disable) {
                    cameraHolder.setMode(1);
                } else {
                    cameraHolder.applyEffect(newMode, effectType, effectDrawable, listener);
                    if (activity.isLiveSourceActive()) {
                        // The effect type comes from the holder's stored mode after the transition
                        // above, not from newMode. Only a stored mode of 2 reports FACE_GIFT.
                        boolean real = cameraHolder.mode == 2;
                        activity.getSessionHandle().setEffectType(real ? EffectType.FACE_GIFT : EffectType.FACE_MASK);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    public final String getStreamPassword() {
        if (this.filterEnabled) {
            String value = ((ImageLoader) MainActivity.globals.storage).getString("PRIVATE_STREAM_PASSWORD");
            // A disabled filter and a blank stored value both give null.
            if (!AppUtils.isBlank(value)) {
                try {
                    return AppUtils.decrypt(value, SessionState.DEFAULT.settings.getChatEncryptionKey());
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                    return value;
                }
            }
        }
        return null;
    }

    public final void applyFaceSwap(String sourceImage, boolean disable) {
        // Face swap only runs when the running package name differs from this literal; otherwise
        // the call does nothing.
        if (!"com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
            if (cameraHolder == null) {
                ensureCameraHolder();
            }
            if (cameraHolder != null) {
                LiveVideoBroadcastActivity activity = cameraHolder.activity;
                try {
                    // Mode is forced to 1 before refresh, whatever it was before. Disabling then
                    // sets mode 3.
                    cameraHolder.mode = 1;
                    cameraHolder.refresh();
                    if (disable) {
                        cameraHolder.setMode(3);
                    } else {
                        cameraHolder.applySwap(sourceImage);
                        if (activity.isLiveSourceActive()) {
                            activity.getSessionHandle().setEffectType(EffectType.FACE_SWAP);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
            }
        }
    }

    public final LinearLayout createEmoticonRow(int containerWidth, int count, int rowIndex, LinearLayout container) {
        LinearLayout row = new LinearLayout(this.activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 4; i++) {
            // Button numbers are 1-based and run four per row. Row 0 gives 1 to 4 and row 2 gives
            // 9 to 12, matching asset names from emoticon/1.png upward.
            int buttonIndex = (rowIndex * 4) + i + 1;
            ImageView button = new ImageView(this.activity);
            // containerWidth is used for both sides, so every button is square. count is the
            // margin on all four sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(containerWidth, containerWidth);
            params.setMargins(count, count, count, count);
            button.setLayoutParams(params);
            String assetPath = "emoticon/" + buttonIndex + ".png";
                        button.setImageBitmap(com.mobile.eris.activity.ImageLoader.getInstance().loadAssetBitmap(this.activity, assetPath));
            // The tag carries the button number as a string for the click listener.
            button.setTag(String.valueOf(buttonIndex));
            row.addView(button);
            button.setOnClickListener(new DispatchClickListener(this, container, 8));
        }
        return row;
    }

    public final void showEmoticonOverlay() {
        // Only a GONE view triggers the update, so repeated calls while it is visible do not queue
        // more updaters.
        if (this.avatarView2 != null && this.avatarView2.getVisibility() == View.GONE) {
            this.avatarView2.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new BroadcastViewUpdater(this, 0), 500);
        }
    }

    public final void resetFaceEffectMode() {
        if (cameraHolder != null && cameraHolder.active) {
            cameraHolder.setMode(0);
        }
    }

    public final void showProfileView(BaseModel source) {
        try {
            Booking info;
            ChatMessage2 message;
            if (source instanceof Booking) {
                info = (Booking) source;
                message = null;
            } else {
                // Any source that is not a Booking is cast to ChatMessage2. Another type throws,
                // and the catch below reports it.
                message = (ChatMessage2) source;
                info = convertToStreamInfo(message);
            }
            // The current user's own profile is never shown.
            if (AppHelper.isCurrentUser(info.getBookingId())) {
                return;
            }
            View profileView = activity.getLayoutInflater().inflate(R.layout.broadcast_profile_view, null);
            profileView.setOnClickListener(new BroadcastActionListener(this, 10));
            profileView.findViewById(R.id.broadcast_profile_bg).setOnClickListener(new app.util.ActionClickListener(9));
            // The emoji button appears only for a chat message that has both text and an emoji.
            if (source instanceof ChatMessage2 && !AppUtils.isBlank(message.getText()) && message.getReactions() != null) {
                ImageView emojiView = (ImageView) profileView.findViewById(R.id.broadcast_profile_emoji);
                emojiView.setVisibility(View.VISIBLE);
                emojiView.setOnClickListener(new ItemClickListener(this, message, 2));
            }
            ImageViewObserver profileImage = (ImageViewObserver) profileView.findViewById(R.id.broadcast_profile_image);
            String imageUrl = AppHelper.getStoredBaseUrl() + "/image?fileId=" + info.getParentId() + "&avatarId=" + info.getOwnerId() + "&personId=" + info.getBookingId() + "&sex=" + info.getUrl() + "&smallImage=true&circle=true";
            profileImage.setImageChangeListener(new CallbackTask(this, 10, profileImage, info));
            ((ImageLoader) MainActivity.globals.imageLoader).loadImage(imageUrl, profileImage, "circle");
            profileView.findViewById(R.id.broadcast_profile_vip).setVisibility(info.isGift() ? View.VISIBLE : View.GONE);
            TextView nameView = (TextView) profileView.findViewById(R.id.broadcast_profile_name);
            TextView locationView = (TextView) profileView.findViewById(R.id.broadcast_profile_location);
            ViewHelper.applyTextFix(nameView);
            nameView.setText(AppUtils.formatFullName(info.getName(), info.getAge(), info.isVisible()));
            // Location is shown only when subtitle and region are both non-blank, joined as
            // "subtitle, region".
            if (!AppUtils.isBlank(info.getSubtitle()) && !AppUtils.isBlank(info.getRegion())) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(info.getSubtitle() + ", " + info.getRegion());
            } else {
                locationView.setVisibility(View.GONE);
            }
            // For the broadcaster's own entry, the summary uses the broadcast's self record
            // instead of the converted info.
            Booking self = info.getBookingId() != null && info.getBookingId().equals(this.broadcast.getUserId()) ? this.broadcast.getBroadcaster() : info;
            RelativeLayout wrapper = (RelativeLayout) profileView.findViewById(R.id.broadcast_follow_wrapper);
            wrapper.removeAllViews();
            wrapper.addView(ViewHelper.createProfileSummaryView(this.activity, self, "L"));
            boolean isModerator = this.broadcast.isModerator(info.getBookingId());
            Participant participant = this.broadcast;
            boolean isGroupOwner = participant != null
                    && participant.getHost() != null
                    && info.getBookingId() != null
                    && info.getBookingId().equals(participant.getHost().getUserId());
            boolean canModerate = this.broadcast.isModerator(SessionState.DEFAULT.account.getBookingId());
            // Kick-out is offered to moderators, to the host, or to an account whose isCancelled
            // is true.
            if (canModerate || isHost() || SessionState.DEFAULT.account.isCancelled()) {
                profileView.findViewById(R.id.broadcast_profile_kickout).setVisibility(View.VISIBLE);
                TextView moderatorView = (TextView) profileView.findViewById(R.id.broadcast_profile_make_moderator);
                // The moderator toggle is shown only when the viewer is not a moderator, and never
                // on the viewer's own profile.
                if (!canModerate && !info.getBookingId().equals(SessionState.DEFAULT.account.getBookingId())) {
                    moderatorView.setVisibility(View.VISIBLE);
                    if (isModerator) {
                        moderatorView.setText(AppUtils.getString(R.string.broadcast_remove_moderator));
                    } else {
                        moderatorView.setText(AppUtils.getString(R.string.broadcast_make_moderator));
                    }
                    moderatorView.setOnClickListener(new ActionClickListener(this, isModerator, info));
                }
                profileView.findViewById(R.id.broadcast_profile_kickout).setOnClickListener(new KickMemberClickListener(this, info, canModerate, isGroupOwner));
            } else {
                profileView.findViewById(R.id.broadcast_profile_kickout).setVisibility(View.GONE);
                profileView.findViewById(R.id.broadcast_profile_make_moderator).setVisibility(View.GONE);
            }
            View blockView = profileView.findViewById(R.id.broadcast_profile_block);
            if (canModerate || isHost()) {
                boolean isBlocked = false;
                // Blocked state is known only from a chat message. For a Booking source, the label
                // keeps its layout text and isBlocked stays false.
                if (message != null) {
                    if (message.isHidden()) {
                        isBlocked = true;
                        ((TextView) blockView).setText(R.string.profile_menu_unblock);
                    } else {
                        ((TextView) blockView).setText(R.string.profile_menu_block);
                    }
                }
                blockView.setVisibility(View.VISIBLE);
                blockView.setOnClickListener(new BlockClickListener(this, isGroupOwner, info, canModerate, isBlocked));
            } else {
                blockView.setVisibility(View.GONE);
            }
            profileView.findViewById(R.id.broadcast_profile_report).setOnClickListener(new ActionClickListener2(this, 9, message, info));
            ProfileActionListener profileAction = new ProfileActionListener(this, info, 0);
            profileView.findViewById(R.id.broadcast_profile_wrapper).setOnClickListener(profileAction);
            profileView.findViewById(R.id.broadcast_profile_image).setOnClickListener(profileAction);
            profileView.findViewById(R.id.broadcast_profile_sendmsg).setOnClickListener(new ProfileActionListener(this, info, 1));
            TextView addMemberView = (TextView) profileView.findViewById(R.id.broadcast_profile_addtofav);
            addMemberView.setText("+ " + AppUtils.getString(R.string.relation_follow));
            addMemberView.findViewById(R.id.broadcast_profile_addtofav).setOnClickListener(new ProfileActionListener(this, info, 2));
            View textWrapper = profileView.findViewById(R.id.broadcast_private_text_wrapper);
            EditText privateText = (EditText) profileView.findViewById(R.id.broadcast_private_text_msg);
            ImageView privateSend = (ImageView) profileView.findViewById(R.id.broadcast_private_send_msg);
            View challengeButton = profileView.findViewById(R.id.broadcast_profile_roulette_icon);
            // The challenge button is shown only to the host viewing someone else.
            if (isHost() && !info.getBookingId().equals(SessionState.DEFAULT.account.getBookingId())) {
                challengeButton.setVisibility(View.VISIBLE);
                challengeButton.setOnClickListener(new ProfileActionListener(this, info, 3));
            } else {
                challengeButton.setVisibility(View.GONE);
            }
            privateText.setCursorVisible(false);
            privateText.setOnTouchListener(new TouchListener(this, privateText, textWrapper, privateSend));
            privateText.addTextChangedListener(new TextChangeWatcher(1));
            privateSend.setOnClickListener(new FormClickListener(this, privateText, (ViewGroup) profileView, info, textWrapper, privateSend));
            AppUtils.loadCountryFlag((ImageView) profileView.findViewById(R.id.broadcast_profile_flag), info.getRegion(), false);
            setupProfileMenu(profileView, info, isGroupOwner);
            profileView.setTag("profile");
            showPanelView(profileView, R.color.full_transparent, 0);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void setFaceEffectMode(boolean enabled) {
        if (this.cameraHolder != null) {
            // Enabled selects mode 2 and disabled selects mode 0.
            this.cameraHolder.setMode(enabled ? 2 : 0);
        }
    }

    public final void updateAudioState(boolean audioOnly) {
        // Views are updated even when there is no broadcast to record the flag on.
        setVideoVisible(audioOnly);
        if (this.broadcast != null) {
            this.broadcast.setAudioOnly(audioOnly);
        }
    }

    public final void setGradientBackground(View target, GradientDrawable.Orientation direction) {
        int startColor = mainActivity.getResources().getColor(androidx.appcompat.R.color.material_grey_900);
        int endColor = mainActivity.getResources().getColor(R.color.material_grey_500);

        GradientDrawable background = new GradientDrawable();
        background.setOrientation(direction);
        // Alpha 150 of 255 makes both gradient colours roughly 59% opaque.
        background.setColors(new int[] {
                ColorUtils.setAlphaComponent(startColor, 150),
                ColorUtils.setAlphaComponent(endColor, 150)
        });
        background.setShape(GradientDrawable.RECTANGLE);
        // The stroke is 2 px of the lightest grey at alpha 90. With a 120 px corner radius, views
        // up to 240 px tall get fully rounded ends.
        background.setStroke(2, ColorUtils.setAlphaComponent(activity.getResources().getColor(androidx.appcompat.R.color.material_grey_50), 90));
        background.setCornerRadius(120);
        target.setBackground(background);
    }

    public final void toggleAudioOnly(final MenuItem menuItem, boolean userInitiated) {
        try {
            // A user-initiated call always switches to audio-only. Otherwise the call flips the
            // current audio-only state.
            if (userInitiated) {
                applyAudioMode(menuItem, true);
                return;
            }
            if (!this.broadcast.isAudioOnly()) {
                applyAudioMode(menuItem, true);
                return;
            }
            applyAudioMode(menuItem, false);
        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public final void applyAudioMode(final MenuItem menuItem, boolean enabled) {
        // Enabling does all its work here. Disabling only updates the title, flag and service, and
        // passes a CallbackDispatcher to the service for the rest.
        if (enabled) {
            clearDrawing();
            // The title now offers the opposite action, audio and video.
            menuItem.setTitle(AppUtils.getString(R.string.broadcast_audio_and_video));
            this.broadcast.setAudioOnly(true);
            this.activity.getActiveService().serviceHelper.setAudioOnlyMode(true, null);
            requestManager.sendCommand(broadcast.getId(), "<audioOnly>true</audioOnly>", 410);
            updateAudioState(true);
            getFaceMaskSettings().dismissSharingUi();
            resetFaceEffectMode();
            return;
        }
        menuItem.setTitle(AppUtils.getString(R.string.broadcast_audio_only));
        this.broadcast.setAudioOnly(false);
        this.activity.getActiveService().serviceHelper.setAudioOnlyMode(false, new CallbackDispatcher(this, 18));
    }

    public final void updateChatGridBackground(boolean isActive) {
        // With neither the request manager enabled nor a private request active, isActive is
        // ignored and the plain chat background is applied.
        if (!getRequestManager().conferenceEnabled
                && !getPrivateRequestHelper().isGameRunning()) {
            setChatBackground(chatBackgroundEnabled);
            return;
        }

        View gridWrapper = activity.findViewById(R.id.broadcast_chat_grid_wrapper);
        if (isActive) {
            gridWrapper.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(),
                    R.drawable.rounded_background_level1));
        } else {
            setChatBackground(chatBackgroundEnabled);
        }
    }

    public final void applyCameraFilter(BroadcasterService service, boolean isPrivate) {
        try {
            // Private streams get a blur in RTMP mode and the SKETCH camera filter otherwise.
            if (isPrivate) {
                if (this.activity.isRtmpMode) {
                    activity.getSessionHandle().setEffectType(EffectType.BLUR);
                    return;
                }
                MagicFilterType filterType = MagicFilterType.valueOf(MagicFilterType.SKETCH.name());
                if (filterType != null) {
                    service.serviceHelper.publisher.switchCameraFilter(filterType, null);
                    return;
                }
                return;
            }
            // Leaving private mode removes the blur in RTMP mode. Otherwise GRAPHIC is used while
            // the live source has effects, and BEAUTY when it has none.
            if (this.activity.isRtmpMode) {
                activity.getSessionHandle().removeEffect(EffectType.BLUR);
                return;
            }
            if (this.activity.isLiveSourceActive() && this.activity.getSessionHandle().getActiveEffects().size() > 0) {
                MagicFilterType filterType = MagicFilterType.valueOf(MagicFilterType.GRAPHIC.name());
                if (filterType != null) {
                    service.serviceHelper.publisher.switchCameraFilter(filterType, null);
                    return;
                }
                return;
            }
            MagicFilterType filterType = MagicFilterType.valueOf(MagicFilterType.BEAUTY.name());
            if (filterType != null) {
                service.serviceHelper.publisher.switchCameraFilter(filterType, null);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void updateCountryFilterLabel() {
        try {
            TextView filterLabel = (TextView) activity.findViewById(R.id.broadcast_country_filter_label);
            String allowCountries = this.countryFilter.settings.getString("BROADCAST_COUNTRY_FILTER_ALLOWED");
            String blockCountries = this.countryFilter.settings.getString("BROADCAST_COUNTRY_FILTER_BLOCKED");
            // An allow list takes precedence over a block list, and only one count is shown.
            if (!AppUtils.isBlank(allowCountries)) {
                // The count is the number of comma-separated entries, so "US,DE,FR" gives 3. A
                // trailing comma adds nothing, since split drops trailing empty strings.
                int count = allowCountries.split(",").length;
                filterLabel.setText(AppUtils.getString(R.string.broadcast_country_filter_allowed) + "(" + count + ")");
            } else if (!AppUtils.isBlank(blockCountries)) {
                int count = blockCountries.split(",").length;
                filterLabel.setText(AppUtils.getString(R.string.broadcast_country_filter_blocked) + "(" + count + ")");
            } else {
                filterLabel.setText(AppUtils.getString(R.string.broadcast_country_filter));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    public final void updateUserState(Long userId, boolean audioOnly, boolean isSelf) {
        try {
            Participant broadcastUser = joinerManager.findParticipantById(userId);
            if (broadcastUser != null) {
                broadcastUser.setAudioOnly(audioOnly);

                // The flag is always updated. The player is muted only for other users, or for
                // this user when isSelf is true.
                if (!SessionState.DEFAULT.account.getBookingId().equals(userId) || isSelf) {
                    LiveStreamPlayer player = this.activity.selectAdInProgress(userId);
                    if (player != null) {
                        player.toggleMute(audioOnly);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void updateHintText(boolean enabled) {
        String messageType = AppUtils.getString(this.activity, R.string.text_type_message);
        // The disabled hint is 13 sp with "..." removed; the enabled hint
        // is 14 sp.
        if (!enabled) {
            this.messageHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
            messageType = messageType.replace("...", "");
        } else {
            this.messageHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        }
        this.messageHintView.setHint(messageType);
    }

    public final void sendMessageWithFile(ChatMessage2 message, String description2, File imageFile, File largeImage, String imageSize, String imageText, boolean fullSize) {
        ChatMedia chat = new ChatMedia();
        chat.setMediaType(description2);
        chat.setMediaId(AppUtils.isNumeric(imageText) ? Long.valueOf(imageText) : null);
        // largeImage becomes the file and imageFile the thumbnail. The imageSize argument is
        // stored as the MIME type.
        chat.setLocalFile(largeImage);
        chat.setThumbnailFile(imageFile);
        chat.setDuration(AppUtils.isNumeric(imageSize) ? Integer.valueOf(imageSize) : null);
        chat.setLocalOnly(false);
        message.setMedia(chat);
        // The second argument is the inverse of fullSize.
        addMessage(message, !fullSize, true);
    }

    // Shift all shown dialogs up or down
    public final void shiftDialogs(boolean up) {
        // Moving up subtracts dialogYOffset from the window y and moving down adds it, so each up
        // needs a matching down to put dialogs back. Dialogs that are not showing are left where
        // they are.
        try {
            for (Object item : commentList) {
                FilterDialog dialog = (FilterDialog) item;
                if (dialog != null && dialog.isShowing()) {
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    if (up) {
                        wmlp.y -= dialogYOffset;
                    } else {
                        wmlp.y += dialogYOffset;
                    }
                    dialog.getWindow().setAttributes(wmlp);
                }
            }
        } catch (Exception e) {
            // A failure stops the loop, so the dialogs after the failing one are not moved.
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void setCallButtonIcon(AppCompatButton button, boolean isVoiceCall) {
        try {
            // Get icon
            Drawable drawable;
            if (isVoiceCall) {
                drawable = activity.getDrawable(R.drawable.icon_voice_call);
            } else {
                drawable = activity.getDrawable(R.drawable.icon_video_call);
            }

            // Resize
            Rect bounds = new Rect(0,
                    0,
                    (int) (drawable.getIntrinsicWidth() * 0.50f),
                    (int) (drawable.getIntrinsicHeight() * 0.50f)
            );
            // setCompoundDrawables uses these bounds as they stand, so they must be set first. A
            // 48x48 icon is drawn at 24x24.
            drawable.setBounds(bounds);

            // Update
            button.setCompoundDrawables(drawable, null, null, null);
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void addDialog(FilterDialog dialog) {
        if (dialog != null) {
            try {
                // Rejecting duplicates keeps shiftDialogs from moving the same dialog twice in one
                // call.
                if (!commentList.contains(dialog)) {
                    commentList.add(dialog);
                }
            } catch (Exception e) {
                ErrorReporter.instance.reportSafely(e, true);
            }
        }
    }

    /**
     * Synchronized because the enter and close paths both read and flip messageInputActive.
     */
    public final synchronized void setTextMessageMode(Boolean blurHint, boolean focusMode) {
        try {
            ImageView textMsgIcon = activity.findViewById(R.id.broadcast_text_msg_icon);
            ImageView translateBtn = activity.findViewById(R.id.broadcast_translate_icon);
            ImageView favoriteIcon = activity.findViewById(R.id.broadcast_enable_top_msg);
            ViewGroup textMsgWrapper = activity.findViewById(R.id.broadcast_text_msg_wrapper);
            View downloadNavBar = activity.findViewById(R.id.broadcast_bottom_icons_layout);
            LinearLayout.LayoutParams iconsLayout;
            RelativeLayout.LayoutParams broadcastLayout;

            // Entering is guarded by messageInputActive, so repeated calls neither re-apply the
            // layout nor attach the keyboard listeners twice.
            if (focusMode) {
                // Enter focus mode if not in it
                if (messageInputActive == false) {
                    // Toggle visibility
                    if (isHost()) {
                        textMsgWrapper.setVisibility(View.VISIBLE);
                    }

                    activity.findViewById(R.id.broadcast_send_msg).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.broadcast_bottom_buttons).setVisibility(View.GONE);

                    messageHintView.setTextColor(activity.getResources().getColor(R.color.nearWhite));

                    downloadNavBar.setBackground(activity.getDrawable(R.drawable.rounded_background_livemsg_bordered));
                    textMsgWrapper.setBackground(null);
                    LinearLayout.LayoutParams textMsgWrapperParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textMsgWrapper.setLayoutParams(textMsgWrapperParams);

                    // (re)set icon
                    setFavoriteIcon(favoriteIcon, false, coinSpendEnabled);

                    // Show translation icon if enabled, else the text message icon
                    if (SessionState.DEFAULT.settings.isTranslatorEnabled()) {
                        translateBtn.setVisibility(View.VISIBLE);
                        textMsgIcon.setVisibility(View.GONE);
                    } else {
                        textMsgIcon.setColorFilter(ContextCompat.getColor(activity, R.color.iron), PorterDuff.Mode.MULTIPLY);
                        textMsgIcon.setVisibility(View.VISIBLE);
                        translateBtn.setVisibility(View.GONE);
                    }

                    // Hook
                    downloadNavBar.setOnTouchListener(battleHelper);

                    // Set hint to the 'typing mode' look
                    messageHintView.setHintTextColor(activity.getResources().getColor(R.color.iron));

                    // Resize to match content
                    iconsLayout = (LinearLayout.LayoutParams) downloadNavBar.getLayoutParams();
                    // The fixed height is kept in the tag before switching to WRAP_CONTENT.
                    // Closing sets a fixed 64dp height and does not read it back.
                    downloadNavBar.setTag(downloadNavBar.getHeight());
                    iconsLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    iconsLayout.setMargins(0, 0, 0, 0);
                    downloadNavBar.setLayoutParams(iconsLayout);
                    downloadNavBar.setPadding(0, UiUtils.dp(ApplicationExt.getInstance().getApplicationContext(), 4), 0, UiUtils.dp(ApplicationExt.getInstance().getApplicationContext(), 4));

                    // Resize text message hint to allow for more area
                    broadcastLayout = (RelativeLayout.LayoutParams) messageHintView.getLayoutParams();
                    broadcastLayout.rightMargin = UiUtils.dp(ApplicationExt.getInstance().getApplicationContext(), 46);
                    broadcastLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    messageHintView.setLayoutParams(broadcastLayout);

                    activity.attachKeyboardListeners(R.id.broadcast_text_msg_wrapper);
                    // Set state
                    messageInputActive = true;

                    updateHintText(true);

                    messageHintView.requestFocus();

                    BroadcastViewState panel = getSessionHelper().broadcastState;
                    if (panel != null) {
                        panel.active = false;
                    }
                }
            } else if (messageInputActive == true) {
                // & binds tighter than &&, so this reads blurHint != null && (!blurHint &
                // isRefreshing). The null check runs first, so unboxing cannot throw.
                boolean closeRequested = blurHint != null && !blurHint & isRefreshing;

                // A null blurHint always closes typing mode. False closes it only while
                // isRefreshing is set, and true keeps it open.
                if (blurHint == null || closeRequested) {
                    messageInputActive = false;

                    // Toggle visibility
                    if (isHost()) {
                        textMsgWrapper.setVisibility(View.GONE);
                    }
                    activity.findViewById(R.id.broadcast_send_msg).setVisibility(View.GONE);
                    activity.findViewById(R.id.broadcast_bottom_buttons).setVisibility(View.VISIBLE);

                    downloadNavBar.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

                    messageHintView.setTextColor(activity.getResources().getColor(R.color.white));

                    textMsgWrapper.setBackground(activity.getDrawable(R.drawable.rounded_background_gray));

                    LinearLayout.LayoutParams bottomBarLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    int pixels = UiUtils.dp(activity, 8);
                    textMsgWrapper.setPadding(pixels, 0, pixels, 0);
                    bottomBarLayout.leftMargin = UiUtils.dp(activity, 8);

                    textMsgWrapper.setLayoutParams(bottomBarLayout);

                    messageHintView.setHintTextColor(activity.getResources().getColor(R.color.iron));

                    // Clear hint text
                    messageHintView.setText("");
                    messageHintView.clearFocus();

                    inputFocusPending = false;

                    // Remove hook
                    downloadNavBar.setOnTouchListener(null);

                    // Reset size of bottom bar
                    iconsLayout = (LinearLayout.LayoutParams) downloadNavBar.getLayoutParams();
                    iconsLayout.height = UiUtils.dp(activity, 64);
                    iconsLayout.setMargins(0, 0, 0, UiUtils.dp(activity, 4));
                    downloadNavBar.setLayoutParams(iconsLayout);
                    downloadNavBar.setPadding(0, 0, 0, 0);

                    // Reset text message hint size
                    broadcastLayout = (RelativeLayout.LayoutParams) messageHintView.getLayoutParams();
                    broadcastLayout.rightMargin = 0;
                    broadcastLayout.height = UiUtils.dp(activity, 38);
                    messageHintView.setLayoutParams(broadcastLayout);

                    // Reset favorite icon and hide translation button
                    setFavoriteIcon(favoriteIcon, false, coinSpendEnabled);
                    translateBtn.setVisibility(View.GONE);

                    // Restore text message icon
                    textMsgIcon.setVisibility(View.VISIBLE);
                    if (SessionState.DEFAULT.settings.isTranslatorEnabled() == false) {
                        textMsgIcon.setColorFilter(ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.MULTIPLY);
                    }

                    // Hide emoji button
                    emoticonButton.setVisibility(View.GONE);

                    updateHintText(false);

                    closeKeyboardOverlay();
                    // Reset flag
                    if (closeRequested) {
                        // Only a close requested while isRefreshing was set detaches the keyboard
                        // listeners that were attached on entry. The local flag was computed
                        // earlier, so the reset inside closeKeyboardOverlay does not affect this
                        // check.
                        this.isRefreshing = false;
                        activity.removeKeyboardListeners(R.id.broadcast_text_msg_wrapper);
                    }
                }
            }

            // This runs on every call, even when neither branch changed any state.
            updateChatGridBackground(focusMode);
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void setupGainSlider() {
        if (settingsView != null) {
            AppCompatSeekBar gainSlider;
            LinearLayout gainWrapper;
            TextView gainTooltipTxt;
            TextView gainTitleTxt;
            int defaultValue;

            gainWrapper = settingsView.findViewById(R.id.broadcast_settings_gain_wrapper);

            // The host adjusts the active service, and others adjust the secondary broadcaster.
            BroadcasterService service = isHost() ? activity.getActiveService() : activity.secondaryBroadcaster;
            gainWrapper.setVisibility(View.VISIBLE);

            // Find views
            gainSlider = settingsView.findViewById(R.id.broadcast_settings_gain);
            // The maximum is twice the device default, which puts the default in the middle. A
            // default of 10 gives a range of 0 to 20 that starts at 10.
            Device client = SessionState.DEFAULT.settings.getDevice();

            // Set max
            gainSlider.setMax(client.getGain() * 2);

            // Start from the default gain if nothing was set yet
            if (activeIndex == -1) {
                // -1 marks a value that was never set. Because activeIndex is static, a level
                // chosen earlier carries over to later panels.
                activeIndex = client.getGain();
            }

            // Hide tooltip
            gainTooltipTxt = settingsView.findViewById(R.id.broadcast_settings_gain_tooltip);
            gainTitleTxt = settingsView.findViewById(R.id.broadcast_volume_gain_title);
            gainTooltipTxt.setVisibility(View.GONE);

            // Set progress
            gainSlider.setProgress(activeIndex);

            defaultValue = UiUtils.dp(activity, 70);

            // Seek bar listener
            gainSlider.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, gainTooltipTxt, defaultValue, gainWrapper, gainTitleTxt, client, service));
        }
    }

    public final void showJoinOptions() {
        try {
            // Cancel if stream is running
            if (requestState.isStreamingNow()) {
                // While a stream is running, the viewer popup is shown instead of the join
                // choices.
                requestState.showViewerPopup();

                // Done
                return;
            }

            // Get alert dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialogLeftSlideAnimated);

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View view = activity.getLayoutInflater().inflate(R.layout.broadcast_media_join, null);
            View dialogCamera = view.findViewById(R.id.broadcast_media_join_camera);
            View dialogMicrophone = view.findViewById(R.id.broadcast_media_join_microphone);
            TextView cameraText = view.findViewById(R.id.broadcast_media_join_camera_text);
            TextView microphoneText = view.findViewById(R.id.broadcast_media_join_microphone_text);
            builder.setView(view);

            builder.setNegativeButton(UiUtils.getString(R.string.general_cancel), new DismissListener(7));

            // Present the dialog
            // -- NOTE: Only show if not finishing
            if (!activity.isFinishing()) {
                AlertDialog alert = builder.create();
                // The listeners receive the created dialog so that a choice can close it. 0 is the
                // camera option and 1 is the microphone option.
                dialogCamera.setOnClickListener(new MediaJoinClickListener(this, alert, 0));
                dialogMicrophone.setOnClickListener(new MediaJoinClickListener(this, alert, 1));

                // Remove dimming behind the dialog
                Window window = alert.getWindow();
                // Content behind the dialog is not darkened.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams wmlp = window.getAttributes();
                wmlp.windowAnimations = R.style.RoundedDialogLeftSlideAnimated;
                wmlp.gravity = Gravity.CENTER;
                window.setAttributes(wmlp);
                alert.show();
            } else {
                // Done
                return;
            }
        } catch (Throwable e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * userId must be non-null. A null one throws inside the loop, and the error is only reported.
     */
    public final void setParticipantStreaming(Long userId, boolean isStreaming) {
        try {
            boolean update = false;
            if (chatAdapter != null) {
                Object anum;

                // Update adapter
                for (int i = 0; i < chatAdapter.getCount(); i++) {
                    anum = chatAdapter.getItem(i);
                    if (anum instanceof ChatMessage2) {
                        ChatMessage2 message = ((ChatMessage2) anum);

                        // Update flag, if the sender matches
                        if (userId.equals(message.getUserId()) && message.isVideo() != isStreaming) {
                            message.setVideo(isStreaming);
                            update = true;
                        }
                    }
                }

                // A single refresh covers every changed row, and it is skipped when no flag
                // actually changed.
                if (update) {
                    chatAdapter.notifyDataSetChanged();
                }
            }

            // Update the matching queue entry while streaming
            if (requestState.isStreamingNow() && requestState.isBroadcaster) {
                QueueEntry queueEntry = requestState.findEntry(userId);
                if (queueEntry != null) {
                    queueEntry.active = isStreaming;
                    // The whole queue is sent again after a single entry changes.
                    requestState.messenger.sendQueue(requestState.queue);
                }
            }

            if (isStreaming && isHost() && getGameController().isGameRunning()) {
                getGameController().requestNewGame(userId);
            }

            if (isStreaming && isHost() && ((Participant) getGiftTally().payload).getBattleStatus() == 1) {
                ((CallbackTask) getGiftTally().helper).sendVsUpdate(userId, null, 1);
                return;
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void setPrivatePassword(TextView passwordTxt) {
        // --- TEXT ---

        // Update
        mainActivity.getClass();
        String privatePassword = ((ImageLoader) MainActivity.session.preferences).getString("PRIVATE_STREAM_PASSWORD");
        String prefix = "<u>";
        String suffix = "</u>";

        String text;
        if (!UiUtils.isEmpty(privatePassword)) {
            text = prefix + privatePassword + suffix;
        } else {
            text = prefix + UiUtils.getString(R.string.broadcast_private_addpassword) + suffix;
        }

        // The underline tags are rendered through Html.fromHtml, with the stored password placed
        // between them as it is. The click listener receives the stored password, which may be
        // empty, not the placeholder text.
        passwordTxt.setText(Html.fromHtml(text));

        // --- LISTENERS ---

        passwordTxt.setOnClickListener(new ActionClickListener(this, 10, passwordTxt, privatePassword));
    }

    public final void updatePrivatePasswordView() {
        try {
            // Add UI
            if (filterEnabled) {
                TextView passwordTxt = activity.findViewById(R.id.broadcast_private_password);
                setPrivatePassword(passwordTxt);
                activity.findViewById(R.id.broadcast_private_password_layout).setVisibility(View.VISIBLE);
            } else {
                // Hide
                activity.findViewById(R.id.broadcast_private_password_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * For a full-width remote renderer outside conference mode, this also applies the story crop
     * level to the target as a side effect.
     */
    public final boolean shouldShowRenderer(CustomSurfaceViewRenderer target, int rendererWidth) {
        boolean isConference = activity.broadcastController.getRequestManager().conferenceEnabled;
        Point displaySize = UiUtils.getScreenSize(activity);

        VideoCallSession ownerCall = ConferenceRegistry.getInstance().getLocalTrack();
        if (ownerCall != null) {
            CustomSurfaceViewRenderer ownerRenderer = ownerCall.renderer;
            if (ownerRenderer != null && ownerRenderer.equals(target)) {
                boolean isHost = activity.broadcastController.isHost();
                boolean isLocalOnLeft = activity.broadcastController.viewerList.isLocalUserJoined();
                // For example, on a screen 1080px wide the host's own renderer shows only at
                // exactly 1080, and a guest's local renderer on the left only below 540.
                return isConference ||
                        (isHost && rendererWidth == displaySize.x) || // host no-call
                        (isLocalOnLeft && (rendererWidth < (displaySize.x / 2))); // guest-in-call
            }
        }

        // Remote renderers are matched only outside conference mode and only at full screen width.
        // Every other case returns false.
        if (isConference == false) {
            if (rendererWidth == displaySize.x) {
                // Look for the joiner call
                ArrayList participants = viewerList.participants;
                if (participants != null) {
                    for (Participant p : (ArrayList<Participant>) participants) {
                        Long userId = p.getId();
                        PlayerSession track = (PlayerSession) ConferenceRegistry.getInstance().remoteTracks.get(userId);
                        if (track != null && track.renderer != null && track.renderer.equals(target)) {
                            // Apply crop
                            PrefsManager.getInstance().storyStore.getClass();
                            target.setCropRatio(null, StoryPrefs.getCropLevel());

                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public final void syncAudioState(boolean enabled) {
        broadcast.setSecured(enabled);

        CallbackTask manager = CallbackTask.getInstance();
        LiveVideoBroadcastActivity currentActivity = activity;
        // The secure flag follows the state read back from broadcast, not the argument that was
        // passed in.
        boolean audioCaptured = broadcast.isSecured();
        manager.getClass();
        CallbackTask.setSecureFlag(currentActivity, audioCaptured);
    }

    public final void setChatBackground(boolean enabled) {
        chatBackgroundEnabled = enabled;
        View wrapper = activity.findViewById(R.id.broadcast_chat_grid_wrapper);

        // The redraw is skipped when disabling a wrapper that already has no background. The flag
        // above is stored either way.
        if (enabled == false && wrapper.getBackground() == null) {
            // No-op
        } else {
            Drawable background = null;
            if (enabled) {
                background = ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.live_chat_background_level);
            }
            wrapper.setBackground(background);
        }
    }

    public final void setFavoriteIcon(ImageView favoriteIcon, boolean showFavorite, boolean isCoinSpendEnabled) {
        try {
            // Set favorite icon image
            ImageView translateBtn = activity.findViewById(R.id.broadcast_translate_icon);
            // The image depends only on isCoinSpendEnabled. showFavorite affects only visibility.
            if (isCoinSpendEnabled) {
                favoriteIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_favorited));
            } else {
                favoriteIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_star_disabled));
            }

            if (showFavorite) {
                favoriteIcon.setVisibility(View.VISIBLE);
                translateBtn.setVisibility(View.GONE);
            } else {
                // Hiding the favorite icon shows the translate button only when auto translation
                // is on. Otherwise the button keeps its current visibility.
                favoriteIcon.setVisibility(View.GONE);

                // Show translate button if enabled
                if (SessionState.DEFAULT.settings.isTranslatorEnabled()) {
                    translateBtn.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The value is in pixels and is applied to both the message text and the name text.
     */
    public final void setParticipantCount(int pxfontSize) {
        if (chatAdapter != null) {
            // Change font size
            chatAdapter.messageTextSize = pxfontSize;
            chatAdapter.nameTextSize = pxfontSize;

            // Re-render
            chatAdapter.notifyDataSetChanged();
        }
    }

    public final void closeKeyboardOverlay() {
        // no-op
        BroadcastViewState panel = getSessionHelper().broadcastState;
        // This returns before isRefreshing is reset, so the flag stays unchanged when there is no
        // panel or its bottom bar is hidden.
        if (panel == null || panel.bottomBar.getVisibility() != View.VISIBLE) {
            return;
        }

        // Reduce joiners
        if (viewerList.joinerSlots != null && viewerList.joinerSlots.size() > 2) {
            // Joiners are re-laid out only when more than two slots exist.
            viewerList.relayoutJoiners(true, true);
        }

        // Reset chat
        toggleChatHeight(false);

        getSessionHelper().setBroadcastPanelVisible(false);

        GameBroadcastController controller = getGameController();
        controller.getClass();
        // A separate try keeps a failure while hiding the game controls from skipping the
        // isRefreshing reset.
        try {
            if (controller.isOnlyOtherGameActive()) {
                controller.setGameViewHidden(true);
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }

        // Set state
        isRefreshing = false;
    }

    public final void setModeratorListVisible(boolean status) {
        // No-op
        if (status == fullChatEnabled) {
            // Skipping an unchanged status keeps toggleFullChat from running twice for the same
            // state.
            return;
        }

        // Update UI
        setChatHeight(status);
        // The moderator list is hidden while full chat is on.
        activity.findViewById(R.id.broadcast_moderator_list).setVisibility(status == true ? View.GONE : View.VISIBLE);

        // Set
        fullChatEnabled = status;
    }

    public final boolean isHost() {
        // Only a limit of exactly 1 counts as host.
        return limit == 1;
    }

    public final void updateAddCameraIcon(boolean enabled) {
        ImageView cameraIcon = activity.findViewById(R.id.broadcast_add_camera);

        // Outside conference mode, the icon shows whether a camera request is waiting. In
        // conference mode the enabled flag has no effect on the image.
        if (getRequestManager().conferenceEnabled == false) {
            if (enabled) {
                cameraIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_add_camera_waiting));
            } else {
                cameraIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_add_camera));
            }
        } else {
            cameraIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_add_call));
            if (isHost()) {
                // Show hint
                AppHelper.showTooltip(cameraIcon, UiUtils.getString(R.string.broadcast_conference_requests_info), BannerPlacement.TOP);
            }
        }

        // Set background for hearts
        if (requestState.isStreamingNow()) {
            // While streaming, the hearts background is used. Otherwise the background is
            // transparent.
            cameraIcon.setBackground(activity.getDrawable(R.drawable.icon_hearts_cambg));
        } else {
            cameraIcon.setBackground(activity.getDrawable(R.drawable.circle_background_transparent));
        }
    }

    /**
     * Returns true when the last duplicateLimit non-empty messages are all equal and the oldest
     * was sent less than duplicateWindowSec seconds before this one. Every non-empty call records
     * its message, whether or not it turns out to be a duplicate.
     */
    public final boolean isDuplicateMessage(String sender) {
        String entry;
        String preValue;
        String time;
        Long curTime;
        Long initialTime;
        int dotIndex;
        boolean duplicated;
        String message = sender;
        try {
            if (UiUtils.isEmpty(message)) {
                return false;
            }

            // Prepare entry and add to queue
            curTime = DateUtils.currentTimeMillis();
            // Entries are stored as "millis-message". The timestamp holds no dash, so the first
            // dash always separates the time from the text, even when the message itself contains
            // dashes.
            entry = curTime + "-" + message;

            recentMessages.add(entry);
            // The queue holds at most duplicateLimit entries, and the oldest is dropped first.
            if (recentMessages.size() > duplicateLimit) {
                recentMessages.remove(0);
            }

            // Nothing is compared until the queue is full, so fewer than duplicateLimit messages
            // can never count as a duplicate.
            if (recentMessages.size() == duplicateLimit) {
                // Check if they are all the same, and were sent within the duplicate window
                preValue = null;
                duplicated = true;
                initialTime = null;

                for (Object o : recentMessages) {
                    String recent = (String) o;

                    // Split
                    dotIndex = recent.indexOf("-");
                    time = recent.substring(0, dotIndex);
                    recent = recent.substring((dotIndex + 1));

                    if (initialTime == null) {
                        initialTime = Long.parseLong(time);
                    }

                    // The first entry that differs ends the scan with duplicated false. Two
                    // different sticker paths are treated as equal.
                    if (preValue != null && !preValue.equals(recent)) {
                        // Different stickers still count as the same
                        if (recent != null && recent.contains("/img/stickers/") && preValue.contains("/img/stickers/")) {
                            duplicated = true;
                        } else {
                            duplicated = false;
                            break;
                        }
                    }

                    // Set
                    preValue = recent;
                }

                // Now check times
                if (duplicated && initialTime != null) {
                    // Integer division truncates to whole seconds. For example, with a limit of 3
                    // and a window of 10, "hi" sent at 1000, 4000 and 10999 ms gives (10999 -
                    // 1000) / 1000 = 9, which is under 10, so it is a duplicate.
                    Long diff = (curTime - initialTime) / 1000L;
                    if (diff < duplicateWindowSec) {
                        // Clearing the queue makes the next identical message start a new count
                        // instead of being flagged again at once.
                        recentMessages.clear();
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            // A parse or cast failure is reported, and the message is then treated as not
            // duplicated.
            ErrorReporter.instance.reportSafely(e, false);
        }

        return false;
    }

    /** The broadcast's gift lists came (the stream plays): the gift icon shows, and a tap opens the gifts. */
    public final void onGiftListLoaded() {
        giftIcon.setVisibility(View.VISIBLE);
    }

    /** A list of gifts was stored anew: the gift panel builds its pages from the lists again when it opens. */
    public final void onGiftsChanged() {
        giftController.initialized = false;
    }

    public final void requestCamera(boolean enabled) {
        // The icon switches to its waiting state before the request is sent.
        updateAddCameraIcon(true);
        BroadcastMessageHandler client = this.requestManager;
        client.sendCommand(client.broadcastView.broadcast.getId(), String.valueOf(enabled), 405);
        // This is set after sending, so pendingCommand is not updated if send throws.
        cameraState = 405;
        activity.showSnackBar(R.string.broadcast_camera_request_msg);
    }

    // The screen's parts that its controls and messages reach through these getters; each is
    // made once, on first use.

    /** The live's beauty/crop overlay (created on first use). */
    public final BroadcastOverlay getOverlay() {
        if (overlay == null) {
            // primary: the beauty defaults; tertiary: the activity (the beauty dialog and the broadcaster's beauty filter).
            overlay = new BroadcastOverlay(getBeautyFilterController().levels, activity, null, null, null, 0);
        }
        return overlay;
    }

    public final ConferenceManager getConferenceManager() {
        if (conferenceManager == null) {
            conferenceManager = new ConferenceManager(activity, this);
        }
        return conferenceManager;
    }

    public final ConferenceManager getRequestManager() {
        return getConferenceManager();
    }

    public final GameBroadcastController getGameController() {
        if (gameController == null) {
            gameController = new GameBroadcastController(activity, this);
        }
        return gameController;
    }

    public final GameBroadcastController getPrivateRequestHelper() {
        return getGameController();
    }

    /** The photo, video and screen sharing of the broadcast. */
    public final BroadcastSharingController getFaceMaskSettings() {
        if (sharingController == null) {
            BroadcastSharingController controller = new BroadcastSharingController();
            controller.activity = activity;
            controller.broadcaster = this;
            sharingController = controller;
        }
        return sharingController;
    }

    /** The chat's reactions and message menus. */
    public final BroadcastController getFaceMaskHelper() {
        if (faceMaskHelper == null) {
            faceMaskHelper = new BroadcastController(this);
        }
        return faceMaskHelper;
    }

    /** The emoticon and sticker panel of the chat input. */
    public final EmoticonPanel getSessionHelper() {
        if (emoticonPanel == null) {
            emoticonPanel = new EmoticonPanel();
        }
        return emoticonPanel;
    }

    /** The views every broadcast screen has, host or viewer. */
    public final void initViews() {
        setupControls();
    }

    /** The host's screen before going live: the stream settings, then the live controls. */
    public final void setupBroadcasterViews() {
        limit = 1;
        showBroadcastLayout();
        setupTopMenu(true);
    }

    /** A viewer's screen: the chat and the viewer's controls. */
    public final void setupViewerViews() {
        limit = 2;
        showChatLayout();
        setupTopMenu(false);
    }

    public final void setViewerMode(boolean viewer) {
        limit = viewer ? 2 : 1;
    }

    /** The stream's description, shown under the broadcaster's name when it has one. */
    public final void updateDescription(String title, String description) {
        if (!AppUtils.isEmpty(description)) {
            ((TextView) activity.findViewById(R.id.broadcast_profile_info)).setText(description);
        }
    }

    public final boolean isOwner() {
        return isHost();
    }

    public final void setKeyboardVisible(boolean visible) {
        keyboardShown = visible;
    }

    public final void setBusy(boolean busy) {
        activity.showPopupProgressSpinner(Boolean.valueOf(busy), false);
    }

    /** The host's microphone goes out again (true) or is muted (false). */
    public final void setAudioEnabled(boolean enabled) {
        if (isHost()) {
            activity.getBroadcaster().setMicMuted(!enabled);
        }
    }

    /** The bottom menu's face filters entry (DialogClickListener 20). */
    public final void confirmFaceMaskStart() {
        confirmApplyFilters();
    }

    /** The bottom menu's face masks entry (DialogClickListener 21). */
    public final void confirmFaceMaskStop() {
        confirmApplyFacemask();
    }

    public final void onScreenCaptureStarted() {
        getFaceMaskSettings().startSharing("screenSharing", null);
    }

    /** The broadcaster's picture over a blank screen, in place of the video. */
    public final void addEmptyScreen(RelativeLayout layout) {
        ImageView picture = new ImageView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(activity, 120), UiUtils.dpToPx(activity, 120));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(picture, params);
        ((ImageLoader) MainActivity.services.imageLoader).loadProfileImage(broadcast.getBroadcaster(), "smallImage=true&circle=true", picture, "circle");
    }

    /** A rounded background of the colour on the view (radius in dp). */
    /** The panel shown over the live (a viewer card); closing it brings the chat back. */
    public AlertDialog panelDialog;
    /** The group-member task of the broadcast's group (remove a member: DeleteDialogListener). */
    public ProfileListTask chatRoom;
    /** When the chat list was last touched (MirrorTouchListener). */
    public Long lastTouchTime;

    public final void showPanelView(final View view, int colorRes, int radiusDp) {
        setViewBackground(view, colorRes, radiusDp);
        dismissPopup(false);
        final String tag = String.valueOf(view.getTag());
        // a view shown again (the announcement list) leaves the panel it was shown in before
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, com.mobile.android.eris.R.style.TransparentPopupDialog2);
        builder.setView(view);
        panelDialog = builder.create();
        panelDialog.setOnDismissListener(d -> setBottomLayoutVisible(tag, true));
        setBottomLayoutVisible(tag, false);
        if (!activity.isFinishing()) {
            panelDialog.show();
        }
    }

    public final void dismissPopup(boolean restoreChat) {
        if (panelDialog != null && panelDialog.isShowing()) {
            panelDialog.dismiss();
        }
        if (restoreChat) {
            setBottomLayoutVisible("profile", true);
        }
    }

    public final void setViewBackground(View view, int colorRes, int radiusDp) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(activity.getResources().getColor(colorRes));
        background.setCornerRadius(UiUtils.dpToPx(activity, radiusDp));
        view.setBackground(background);
    }

}

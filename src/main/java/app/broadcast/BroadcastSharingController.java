/*
 * Drives photo, screen and video sharing during a live broadcast. Photo and screen sharing go
 * through startSharing and stopSharingUi, which toggle a photo preview and a top-right stop menu
 * and call into the activity's BroadcastScreenSharingService; the stop menu's visibility, read by
 * isMenuVisible, marks sharing as active. Video sharing opens a floating dialog sized from the
 * broadcast frame, registers the file with MediaStack under one fixed media id and plays it
 * through the panel's MediaViewHolder, and stopMediaSharing releases that same id. For a connected
 * host, starting and stopping video schedule a deferred audio-only payload through
 * scheduleVideoRestart. Most methods catch and report their own exceptions.
 */
package app.broadcast;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcastScreenSharingService;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.FilterDialog;

import app.audio.transcode.ActionRunnable;
import tooltip.BannerPlacement;
import app.broadcast.game.DialogSizer;
import app.call.ActionClickListener;
import app.call.MediaViewHolder;
import app.chat.image.LocalPhotoPicker;
import app.effect.EffectType;
import helpers.ValueUtils;

import java.io.File;

import net.ossrs.yasea.MediaStack;
import app.util.AppGlobals;

public final class BroadcastSharingController {
    public String sharingType;
    public int pendingFlags;
    /**
     * Set by startSharing only when no sharing is active yet, to whether the broadcast was
     * streaming at that moment; stopSharingUi reads it to decide whether to turn audio off again.
     */
    public boolean pendingRestart;
    /**
     * True between a successful playVideoSharing and the next stopMediaSharing.
     */
    public boolean videoSharing;
    public int retryCount;
    public LiveVideoBroadcastActivity activity;
    public BroadcastPanel broadcaster;
    /**
     * Floating dialog hosting the shared video player, replaced by each showVideoSharingDialog
     * call.
     */
    public FilterDialog sharingDialog;
    /**
     * Created on first use by initNotification and reused afterwards.
     */
    public LocalPhotoPicker mediaNotification;

    /**
     * Shows the sharing overflow menu anchored at the given view; b selects whether the stop-photo
     * item (true) or the stop-screen item (false) is made visible, and item clicks go to a
     * SharingClickListener with code -1. A failure before show() is reported and leaves the menu
     * unshown.
     */
    public static void showSharingMenu(final BroadcastSharingController broadcastSharingController, final boolean b, final View view) {
        try {
            final androidx.appcompat.widget.PopupMenu popupMenuCreatePopupMenu = AppGlobals.ViewHelper.createPopupMenu(broadcastSharingController.activity, view);
            popupMenuCreatePopupMenu.inflate(com.mobile.android.eris.R.menu.sharing_top_right_menu);
            if (b)
                popupMenuCreatePopupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_stop_photo_sharing).setVisible(true);
            else
                popupMenuCreatePopupMenu.getMenu().findItem(com.mobile.android.eris.R.id.action_stop_screen_sharing).setVisible(true);

            AppGlobals.ViewHelper.setMenuItemIcon(popupMenuCreatePopupMenu.getMenu(), com.mobile.android.eris.R.id.action_stop_photo_sharing, com.mobile.android.eris.R.drawable.icon_msg_filter_stop, 8, -1);
            AppGlobals.ViewHelper.setMenuItemIcon(popupMenuCreatePopupMenu.getMenu(), com.mobile.android.eris.R.id.action_stop_screen_sharing, com.mobile.android.eris.R.drawable.icon_msg_filter_stop, 8, -1);
            AppGlobals.ViewHelper.setMenuItemIcon(popupMenuCreatePopupMenu.getMenu(), com.mobile.android.eris.R.id.action_start_renennactment_face, com.mobile.android.eris.R.drawable.icon_media_play, 8, com.mobile.android.eris.R.color.monsoon);
            AppGlobals.ViewHelper.setMenuItemIcon(popupMenuCreatePopupMenu.getMenu(), com.mobile.android.eris.R.id.action_stop_renennactment_face, com.mobile.android.eris.R.drawable.icon_media_stop, 8, com.mobile.android.eris.R.color.monsoon);
            AppGlobals.ViewHelper.setMenuItemIcon(popupMenuCreatePopupMenu.getMenu(), com.mobile.android.eris.R.id.action_download_enennactment_face, com.mobile.android.eris.R.drawable.icon_download_black, 7, com.mobile.android.eris.R.color.monsoon);
            popupMenuCreatePopupMenu.setOnMenuItemClickListener(new SharingClickListener(broadcastSharingController, -1, false));
            popupMenuCreatePopupMenu.show();
        } catch (Exception e) {
            AppGlobals.ErrorReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * s names the sharing type, "photoSharing" or "screenSharing", and s2 is the key handed to the
     * image cache for photo sharing.
     */
    public final void startSharing(final String s, final String s2) {
        final BroadcastPanel broadcaster = this.broadcaster;
        final LiveVideoBroadcastActivity activity = this.activity;
        final View photoLayout;
        final View stopMenu;
        final boolean photoSharing;
        final boolean screenSharing;
        try {
            // Only the first start records the streaming state; when the stop menu is already
            // showing, switching between sharing types keeps the value from the first start.
            if (!this.isMenuVisible()) {
                final BroadcastPanel broadcastBuilder = this.broadcaster;
                boolean b;
                if (broadcastBuilder.isHost()) {
                    b = broadcastBuilder.activity.getBroadcaster().connected;
                }
                else {
                    b = broadcastBuilder.joinerManager.menuParticipant.isStreaming();
                }
                this.pendingRestart = b;
            }
            photoLayout = activity.findViewById(com.mobile.android.eris.R.id.broadcast_photo_sharing_layout);
            stopMenu = activity.findViewById(com.mobile.android.eris.R.id.broadcast_sharing_topright_menu);
            // Both views are hidden first and shown again below only for the type being started,
            // so a type matching neither string leaves them hidden.
            photoLayout.setVisibility(View.GONE);
            stopMenu.setVisibility(View.GONE);
            photoSharing = "photoSharing".equals(s);
            screenSharing = "screenSharing".equals(s);
            // An existing service stops its current share and is told whether the new one is
            // screen sharing; otherwise one is created, so activity.screenSharingService is
            // non-null from here on.
            if (activity.screenSharingService != null) {
                activity.screenSharingService.stopSharing(screenSharing);
            }
            else {
                activity.screenSharingService = new BroadcastScreenSharingService(activity);
            }
            broadcaster.setAudioEnabled(true);
        }
        catch (Exception ex2) {
            AppGlobals.ErrorReporter.instance.reportSafely(ex2, true);
            // Returning is required: the views and type flags used below are unassigned if this
            // block failed.
            return;
        }
        final BannerPlacement bottom = BannerPlacement.BOTTOM;
        try {
            if (photoSharing) {
                // The image is shared through the service even when a live source is active; only
                // the on-screen preview is skipped then.
                final Bitmap loadCachedBitmap = ImageLoader.getInstance().loadCachedBitmap(1200, s2);
                if (!activity.isLiveSourceActive()) {
                    ((ImageView) activity.findViewById(com.mobile.android.eris.R.id.broadcast_photo_sharing_image)).setImageDrawable(new BitmapDrawable(activity.getResources(), loadCachedBitmap));
                    photoLayout.setVisibility(View.VISIBLE);
                    broadcaster.joinerManager.animateSharingImage();
                }
                stopMenu.setVisibility(View.VISIBLE);
                AppGlobals.AppHelper.showTooltipAltStyle(stopMenu, AppGlobals.UiUtils.getString(com.mobile.android.eris.R.string.broadcast_photo_sharing_stop), bottom);
                // The stop menu's listener gets code 0 here and code 1 in the screen branch.
                stopMenu.setOnClickListener(new SharingClickListener(this, 0, false));
                activity.screenSharingService.shareBitmap(loadCachedBitmap, false, true);
                if (broadcaster.isHost()) {
                    AppGlobals.AppUtils.trackEvent(451);
                }
            }
            else if (screenSharing) {
                if (activity.broadcastController.isHost()) {
                }
                stopMenu.setVisibility(View.VISIBLE);
                AppGlobals.AppHelper.showTooltipAltStyle(stopMenu, AppGlobals.UiUtils.getString(com.mobile.android.eris.R.string.broadcast_screen_sharing_stop), bottom);
                stopMenu.setOnClickListener(new SharingClickListener(this, 1, false));
                if (broadcaster.isHost()) {
                    AppGlobals.AppUtils.trackEvent(453);
                }
            }
            // These steps run for both types, and also when s matches neither.
            final BroadcastJoinerManager joinerManager = broadcaster.joinerManager;
            if (joinerManager != null) {
                joinerManager.bringViewsToFront(null, true, false);
            }
            if (!activity.isLiveSourceActive()) {
                broadcaster.resetFaceEffectMode();
            }
            if (!activity.isRtmpMode) {
                activity.getBroadcaster().publisher.performLowBitrate();
            }
        }
        catch (Exception ex) {
            AppGlobals.ErrorReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * The top-right stop menu's visibility serves as the sharing-active flag for startSharing and
     * dismissSharingUi.
     */
    public final boolean isMenuVisible() {
        return this.activity.findViewById(com.mobile.android.eris.R.id.broadcast_sharing_topright_menu).getVisibility() == View.VISIBLE;
    }

    /**
     * With a video dialog already open, it is torn down first and an ActionRunnable carrying s and
     * s2 is posted on the main handler 200 ms later; otherwise the dialog is shown at once.
     */
    public final void restartVideoSharing(final String s, final String s2) {
        try {
            if (this.sharingDialog != null && this.sharingDialog.isShowing()) {
                // Clearing the dismiss listener before stopMediaSharing dismisses the dialog keeps
                // the handler set in showVideoSharingDialog from running for this teardown.
                this.sharingDialog.setOnDismissListener(null);
                this.stopMediaSharing(9999593, true);
                final LiveVideoBroadcastActivity activity = this.activity;
                activity.getMainHandler().postDelayed(new ActionRunnable(this, 20, s, s2), 200L);
                return;
            }
            this.showVideoSharingDialog(s, s2);
        }
        catch (Exception ex2) {
            try {
                AppGlobals.ErrorReporter.instance.reportSafely(ex2, true);
            }
            catch (Exception ex) {
                AppGlobals.ErrorReporter.instance.reportSafely(ex, true);
            }
        }
    }

    /**
     * s is decoded as an image to size the dialog, and s2 is the video file handed to
     * playVideoSharing.
     */
    public final void showVideoSharingDialog(final String s, final String s2) {
        final LiveVideoBroadcastActivity activity = this.activity;
        try {
            final BroadcastPanel panel = this.broadcaster;
            boolean broadcasting;
            if (panel.isHost()) {
                broadcasting = panel.activity.getBroadcaster().connected;
            }
            else {
                broadcasting = panel.joinerManager.menuParticipant.isStreaming();
            }
            // The same streaming state is passed to the dismiss listener below.
            if (broadcasting) {
                this.broadcaster.setAudioEnabled(true);
            }
            final BroadcastPanel broadcastController = activity.broadcastController;
            // playVideoSharing and stopMediaSharing use layoutHelper without a null check, so it
            // must exist before the player starts.
            if (broadcastController.layoutHelper == null) {
                broadcastController.layoutHelper = new MediaViewHolder();
            }
            final View inflate = activity.getLayoutInflater().inflate(com.mobile.android.eris.R.layout.broadcast_video_sharing_playerview, null);
            final StyledPlayerView exoPlayerView = (StyledPlayerView)inflate.findViewById(com.mobile.android.eris.R.id.broadcast_video_sharing_player_view);
            final ImageView playBtn = (ImageView)inflate.findViewById(com.mobile.android.eris.R.id.broadcast_video_sharing_play_stop);
            inflate.findViewById(com.mobile.android.eris.R.id.broadcast_video_sharing_play_close).setOnClickListener(new ActionClickListener(this, 11));
            final Point displaySize = AppGlobals.UiUtils.getDisplaySize(activity);
            // Half the display is the fallback size, kept if the sizing block below throws, for
            // example when decodeFile returns null for an unreadable file.
            int screenWidth = displaySize.x / 2;
            int screenHeight = displaySize.y / 2;
            this.sharingDialog = new FilterDialog(activity, com.mobile.android.eris.R.style.RoundedDialogAnySize);
            this.sharingDialog.setContentView(inflate);
            inflate.post(new DeferredAction(this, inflate, 6));
            inflate.setOnTouchListener(new DragTouchListener(this, 1));
            // Fits the video into the output frame and maps that frame onto the screen area
            try {
                final Bitmap decodeFile = BitmapFactory.decodeFile(s);
                final BroadcasterService activeService = activity.getActiveService();
                int x;
                int y;
                int areaWidth;
                int areaHeight;
                // x,y is the broadcast frame and areaWidth,areaHeight the screen area it maps
                // onto: with a live source, the session's maximum size onto a third by a quarter
                // of the display; otherwise the output size with its axes swapped onto the whole
                // display.
                if (activity.isLiveSourceActive()) {
                    x = activity.getSessionHandle().getMaxSize().width;
                    y = activity.getSessionHandle().getMaxSize().height;
                    areaWidth = displaySize.x / 3;
                    areaHeight = displaySize.y / 4;
                }
                else {
                    final GridPoint outputSize = activeService.serviceHelper.outputSize;
                    x = outputSize.y;
                    y = outputSize.x;
                    areaWidth = displaySize.x;
                    areaHeight = displaySize.y;
                }
                int width = decodeFile.getWidth();
                int height = decodeFile.getHeight();
                // An image wider than the frame gets the frame width and a height rescaled via
                // ValueUtils.scaleRound; a taller one only has its height clamped, with the width
                // unchanged.
                if (width > x) {
                    height = ValueUtils.scaleRound(decodeFile.getHeight(), decodeFile.getWidth(), x);
                    width = x;
                }
                if (height > y) {
                    height = y;
                }
                // The video takes 70% of its size if either side exceeds 70% of the frame height,
                // else 80%, and both sides are rounded to multiples of 16.
                final int limit = Math.round(y * 0.7f);
                final float scale;
                if (height > limit || width > limit) {
                    scale = 0.7f;
                }
                else {
                    scale = 0.8f;
                }
                // Example with no live source, output size x 1280 and y 720 (so x is 720 and y is
                // 1280), a 1080 by 1920 display and a 640 by 480 image: no side exceeds 896, so
                // scale 0.8 gives 512 by 384, offsets 104 and 224, window position 156, 336 and
                // screen size 768 by 576.
                final int scaledWidth = Math.round(width * scale / 16.0f) * 16;
                final int scaledHeight = Math.round(scale * height / 16.0f) * 16;
                final int offsetX = (x - scaledWidth) / 2;
                // The video is centred horizontally, but only a quarter of the free height sits
                // above it.
                final int offsetY = (y - scaledHeight) / 4;
                // Offsets and size are converted from frame units to the screen area by the same
                // two ratios.
                final int left = Math.round(offsetX / (float) x * areaWidth);
                final int top = Math.round(offsetY / (float) y * areaHeight);
                screenWidth = Math.round((float) areaWidth * scaledWidth / x);
                screenHeight = Math.round((float) areaHeight * scaledHeight / y);
                final WindowManager.LayoutParams attributes = this.sharingDialog.getWindow().getAttributes();
                attributes.x = left;
                attributes.y = top;
                attributes.gravity = 51;
                this.sharingDialog.getWindow().setAttributes(attributes);
            }
            catch (Exception ex) {
                AppGlobals.ErrorReporter.instance.reportSafely(ex, true);
            }
            exoPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
            this.sharingDialog.setOnShowListener(new DialogSizer(this, screenWidth, screenHeight, 2));
            this.sharingDialog.setCanceledOnTouchOutside(false);
            // The dismiss listener carries the streaming state captured above.
            this.sharingDialog.setOnDismissListener(new SharingClickListener(this, -1, broadcasting));
            // The dialog is not shown once the activity is finishing, though playback below still
            // starts.
            if (!activity.isFinishing()) {
                this.sharingDialog.show();
            }
            this.playVideoSharing(s2, exoPlayerView);
            playBtn.setVisibility(View.VISIBLE);
            playBtn.setOnClickListener(new DispatchClickListener(this, playBtn, 6));
            playBtn.post(new BroadcastTaskRunnable(this, 11));
        }
        catch (Exception ex2) {
            AppGlobals.ErrorReporter.instance.reportSafely(ex2, true);
        }
    }

    /**
     * Registers the file with MediaStack through a BroadcastMediaListener built with videoSharing
     * false, so switching embedding off selects VIDEO_SHARING, then plays it in the given view.
     */
    public final void playVideoSharing(final String s, final StyledPlayerView styledPlayerView) {
        final LiveVideoBroadcastActivity activity = this.activity;
        final LiveBroadcaster serviceHelper = activity.getActiveService().serviceHelper;
        // fixed media id of the shared video in the media stack
        final Integer mediaId = 9999593;
        final File file = new File(s);
        final BroadcastMediaListener mediaListener = new BroadcastMediaListener(serviceHelper, false);
        MediaStack.getInstance().addToStack(mediaListener, mediaId, file, true, false);
        // 9999593 must match the id registered above and the ids used by restartVideoSharing and
        // stopMediaSharing, since releasing the player and the stack entry is done by this id.
        if (!activity.broadcastController.layoutHelper.playVideo(9999593, s, null, new SharingClickListener(this, -1, false), styledPlayerView)) {
            // On playback failure the stack entry is removed and the dialog dismissed, and
            // videoSharing stays false.
            this.stopMediaSharing(9999593, true);
            return;
        }
        this.videoSharing = true;
        if (this.broadcaster.isHost()) {
            // A host schedules the start payload after 10 ms; scheduleVideoRestart itself returns
            // early when not connected.
            this.scheduleVideoRestart(true, 10L);
        }
    }

    /**
     * Tears down whatever sharing UI is showing: the photo or screen state when the stop menu is
     * visible, then the video dialog if it is open.
     */
    public final void dismissSharingUi() {
        try {
            boolean b = false;
            // Both checks read the same view, so b is true exactly when the stop menu is visible.
            if (this.isMenuVisible() && this.activity.findViewById(com.mobile.android.eris.R.id.broadcast_sharing_topright_menu).getVisibility() == View.VISIBLE) {
                b = true;
            }
            if (b) {
                this.stopSharingUi(null);
            }
            if (this.sharingDialog != null && this.sharingDialog.isShowing()) {
                this.sharingDialog.dismiss();
            }
        }
        catch (Exception ex) {
            AppGlobals.ErrorReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * b selects the stop action: null stops sharing with true, true resets the photo share state,
     * false stops sharing with false. There is no exception handling here, so a failure such as a
     * missing screenSharingService reaches the caller.
     */
    public final void stopSharingUi(final Boolean b) {
        final LiveVideoBroadcastActivity activity = this.activity;
        final View photoLayout = activity.findViewById(com.mobile.android.eris.R.id.broadcast_photo_sharing_layout);
        final View stopMenu = activity.findViewById(com.mobile.android.eris.R.id.broadcast_sharing_topright_menu);
        final BroadcastPanel broadcaster = this.broadcaster;
        if (broadcaster.isHost()) {
            AppGlobals.AppUtils.trackEvent(452);
        }
        if (b == null) {
            activity.screenSharingService.stopSharing(true);
        }
        else if (b) {
            activity.screenSharingService.resetShareState(EffectType.PHOTO);
        }
        else {
            activity.screenSharingService.stopSharing(false);
        }
        photoLayout.setVisibility(View.GONE);
        stopMenu.setVisibility(View.GONE);
        // startSharing enabled audio unconditionally, but audio is disabled here only when
        // pendingRestart recorded that the broadcast was streaming.
        if (this.pendingRestart) {
            broadcaster.setAudioEnabled(false);
        }
    }

    /**
     * Opens the photo picker for live sharing and registers it as the activity's picker controller
     * with a GameHelper callback; without a live source the broadcast drawing is cleared as well.
     */
    public final void initNotification() {
        final LiveVideoBroadcastActivity activity = this.activity;
        try {
            final GameHelper callback = new GameHelper(this, 7);
            if (this.mediaNotification == null) {
                this.mediaNotification = new LocalPhotoPicker(activity, "media_type_live_sharing");
            }
            final LocalPhotoPicker mediaNotification = this.mediaNotification;
            activity.pickerController = mediaNotification;
            mediaNotification.listener = callback;
            mediaNotification.tryShowPhotos(false);
            if (!activity.isLiveSourceActive()) {
                this.broadcaster.clearDrawing();
            }
        }
        catch (Exception ex2) {
            AppGlobals.ErrorReporter.instance.reportSafely(ex2, true);
        }
    }

    /**
     * Only a connected host posts anything: the audio-only payload built from b is handed to a
     * DeferredAction2 posted on the main handler after n milliseconds. Starting video uses true
     * with 10 ms, and stopping uses false with 5000 ms.
     */
    public final void scheduleVideoRestart(final boolean b, final long n) {
        final LiveVideoBroadcastActivity activity = this.activity;
        if (!activity.broadcastController.isHost() || !activity.getBroadcaster().connected) {
            return;
        }
        final String buildAudioOnlyPayload = BroadcastPanel.buildAudioOnlyPayload(b);
        activity.getMainHandler().postDelayed(new DeferredAction2(this, 3, buildAudioOnlyPayload, b), n);
    }

    /**
     * n is the media id registered in playVideoSharing, and b controls whether the dialog is
     * dismissed too. Dismissing runs the dialog's dismiss listener unless it was cleared first, as
     * restartVideoSharing does.
     */
    public final void stopMediaSharing(final Integer n, final boolean b) {
        final LiveVideoBroadcastActivity activity = this.activity;
        try {
            activity.broadcastController.layoutHelper.releasePlayer(n);
            MediaStack.getInstance().stopMediaMessage(n, true);
            if (b && this.sharingDialog != null) {
                this.sharingDialog.dismiss();
            }
            // videoSharing is cleared even when b is false and the dialog stays open.
            this.videoSharing = false;
            if (this.broadcaster.isHost()) {
                this.scheduleVideoRestart(false, 5000L);
            }
        }
        catch (Exception ex) {
            AppGlobals.ErrorReporter.instance.reportSafely(ex, true);
        }
    }
}

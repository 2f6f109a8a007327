package app.broadcast;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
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
import app.base2.Callback2;
import app.base2.SessionState;
import app.broadcast.conference.ConferenceManager;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.invite.ContactListController;
import app.broadcast2.BroadcastController;
import app.call.BroadcastOverlay;
import app.call.MediaViewHolder;
import app.call.SeekBarCallback;
import app.call.StorageUtils;
import app.chat.request.DownloadTask;
import app.effects.EffectPanel;
import app.sticker.CameraHolder;
import app.story.StoryResultListener;
import app.storage.ImageLoader;
import app.ui.ChatInputPanel;
import app.ui.ChatWindow;
import app.ui.DialogActionListener;
import app.ui.LiveChatPopup;
import app.ui.MessagePopup;
import app.util.AppContainer;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.ErrorReporter;
import app.util.PollTask;
import app.util.UiUtils;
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

// Broadcast panel: avatar loading, media download, confirmation dialogs, touch dispatch, the volume popup,
// filter resets, layout changes and sharing.
public final class BroadcastPanel extends BaseChatPresenter {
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
    public ContactListController contactListController;
    public boolean filterEnabled;
    public BroadcastController broadcastController;
    public boolean chatEnabled;
    public BroadcastInitializer initializer;
    public String genderFilter;
    public BroadcastSharingController sharingController;
    public ChatWindow chatList;
    public boolean layoutReady;
    public boolean isRefreshing;
    public String typeFilter;
    public String languageFilter;
    public CameraHolder cameraHolder;
    public boolean fullChatEnabled;
    public boolean coinSpendEnabled;
    public ArrayList commentList;
    public ArrayList recentMessages;
    public ArrayList pendingJoins;
    public int dialogYOffset;
    public int blockTimeIndex;
    public boolean isMuted;
    public boolean chatBackgroundEnabled;
    public int selectedPosition;
    public Long groupId;
    public PopupMenu popupMenu;
    public RouletteDialog rouletteDialog;
    public ChatInputPanel chatController;
    public AlertDialog activeDialog;
    public ImageView messageHistoryButton;
    public ChatRefresher chatRefresher;
    public BroadcastOverlayController overlayController;
    public GestureDetector gestureDetector;
    public MirrorTouchListener mirrorTouchListener;
    public BroadcastOverlay broadcastOverlay;
    public CountryFilterController countryFilter;
    public DrawerMenuListener menuListener;
    public View previewView;
    public AlertDialog notifyDialog;
    public com.mobile.eris.model.Booking blockTarget;
    public Long blockTargetId;
    public ConferenceManager conferenceManager;
    public EffectPanel effectPanel;
    public LiveChatPopup liveChatPopup;
    public BroadcastGroupPresenter groupPresenter;
    public MessagePopup messagePopup;
    public boolean isDebugMode;
    public int joinerCount;
    public Long broadcastJoinedAt;

    public static void loadAvatarImage(ImageView imageView, com.mobile.eris.model.ChatMessage2 message) {
        // Query values are concatenated unencoded. With smallImage and circle set, this asks the
        // server for a small, round avatar.
        String url = AppHelper.getStoredBaseUrl() + "/image?fileId=" + message.getFileId() + "&avatarId=" + message.getAvatarId() + "&personId=" + message.getPersonId() + "&sex=" + message.getSex() + "&smallImage=true&circle=true";
        ((MainActivity)AppContainer.getInstance().currentActivity).getClass();
        ((ImageLoader) MainActivity.services.imageLoader).loadImage(url, imageView, "circle");
    }

    public static void clearLiveCache() {
        try {
            File directory = StorageUtils.getStorageDir();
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

    public static void downloadMedia(final Long profileId, final String mediaId, final String mediaType, Long streamId, final boolean lowResolution, Callback2 callback) {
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
        handler.sendCommand(handler.broadcastView.broadcast.getStreamId(), booking.getBookingId() + "|" + booking.getName() + "|" + selectedMemberMessage, 465);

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
        broadcastPanel.activity.getBroadcastManager().streamSettings.update(broadcastPanel.filterEnabled, broadcastPanel.broadcast.getTitle(), broadcastPanel.genderFilter, broadcastPanel.typeFilter, broadcastPanel.languageFilter, broadcastPanel.broadcast.getMinAge(), broadcastPanel.broadcast.getMaxAge(), broadcastPanel.broadcast.getCountry(), broadcastPanel.groupId, broadcastPanel.getStreamPassword(), true);
        broadcastPanel.updatePrivateViewRequests();
        BroadcastMessageHandler handler = broadcastPanel.requestManager;
        // The new state goes out as the text "true" or "false".
        handler.sendCommand(handler.broadcastView.broadcast.getStreamId(), String.valueOf(broadcastPanel.filterEnabled), 441);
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
            if (broadcastPanel.joinerPanel.slots != null && broadcastPanel.joinerPanel.slots.size() > 0) {
                Iterator<JoinerSlot> iterator = broadcastPanel.joinerPanel.slots.iterator();
                while (iterator.hasNext()) {
                    View joinView = iterator.next().view;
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
            if (!touchHandled && ((ConferenceManager) broadcastPanel.getRequestManager()).conferenceEnabled) {
                RelativeLayout conferenceView = ((ConferenceManager) broadcastPanel.getRequestManager()).conferenceView;
                if (conferenceView != null && isTouchInView(motionEvent, conferenceView)) {
                    touchHandled = ((ConferenceManager) broadcastPanel.getRequestManager()).dispatchViewTouch(motionEvent);
                }
            }
            // A visibility of 0 is View.VISIBLE. The paint view only gets the touch when it is
            // shown and nothing earlier consumed it.
            if (broadcastPaintView.getVisibility() == 0 && !touchHandled) {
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
            layoutParams.addRule(13, -1);
            layout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-2, dialogHeight);
            params1.addRule(13, -1);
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
                // Flag 2 is WindowManager.LayoutParams.FLAG_DIM_BEHIND. Clearing it keeps the
                // stream visible, undimmed, behind the popup.
                dialog.getWindow().clearFlags(2);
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
                if (infoLayout.getTag() == null || (broadcastPanel.infoShownAt == null || DateUtils.currentTimeMillis().longValue() - broadcastPanel.infoShownAt.longValue() > 500)) {
                    // When both layouts are visible the overlays are hidden. Otherwise the items
                    // layout is toggled between visible and gone, but only while chat is enabled.
                    if (infoLayout.getVisibility() != 0 || itemsLayout.getVisibility() != 0) {
                        if (broadcastPanel.chatEnabled) {
                            if (itemsLayout.getVisibility() == 0) {
                                itemsLayout.setVisibility(8);
                                return;
                            } else {
                                itemsLayout.setVisibility(0);
                                return;
                            }
                        }
                        return;
                    }
                    broadcastPanel.hideOverlays(true);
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
                passwordText.setVisibility(0);
                passwordText.setTag("conversion");
                broadcastPanel.setPrivatePassword(passwordText);
            } else {
                titleText.setText(UiUtils.getString(com.mobile.android.eris.R.string.broadcast_streamconversion_public_ask));
                // When converting to public, the password field is gone rather than invisible, so
                // it takes no space.
                passwordText.setVisibility(8);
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
            if (broadcastPanel.broadcast.getBroadcaster() == null || broadcastPanel.broadcast.getBroadcaster().getPhotoId() == null) {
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







}

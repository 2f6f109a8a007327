/*
 * Holds a kind code and five untyped slots (primary, secondary, tertiary, view, extra). Each
 * constructor or caller fills these slots with different objects, and each method casts them to
 * the types its own feature expects, so an instance only works with the methods that match how it
 * was filled. The features handled are cached media, story thumbnail playback, gift previews,
 * reaction and joiner overlays, broadcast game results, beauty filter settings, periodic timers
 * and diamond settlement. The slots also carry state between calls: applyBeautyParams chooses
 * which stream later apply calls reach, startTimers and stopTimers treat the slots as Timer
 * objects, and showBeautyDialog caches its dialog. Most steps catch their own exceptions and pass
 * them to CrashReporter rather than throwing to the caller.
 */
package app.call;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.base2.AsyncCallback;
import app.base2.MainTimerTask;
import app.base2.PrefsManager;
import app.base2.TaskProgressDialog;
import app.base2.SessionState;

import app.broadcast.BeautyParameter;
import app.broadcast.BeautySeekBarListener;
import app.broadcast.BeautySwitchListener;
import app.broadcast.BeautyToggleListener;
import app.broadcast.BroadcastPanel;
import app.broadcast.BroadcastQueueController;
import app.broadcast.DialogShowListener;
import app.broadcast.LiveBroadcaster;

import app.broadcast.game.BroadcastGameAnimator;
import app.broadcast.game.DelayedTextAnimation;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.game.RankEntry;

import app.galrovex.GalroVexController;
import app.galrovex.SaveResultCallback;

import app.chat.image.DrawableCallback;
import app.chat.request.ByteCallback;

import app.facefilter.FilterSlider;

import app.payout.NoOpCallback;

import app.storage.ImageLoader;
import com.mobile.eris.img.ImageScaler;

import app.story.DeferredTask;
import app.story.TaskCallback;
import app.story.UiUpdateTask;

import app.ui.ChatInputPanel;

import app.telbelor.edit.PlaybackControl;
import app.telbelor.edit.RunnableTask;
import app.telbelor.edit.StoryThumbnailBuilder;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

import animation.reaction.BroadcastEffects;
import animation.reaction.ViewTask;

import app.video2.AudioTrackInfo;
import app.video2.VideoCallSession;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.FilterDialog;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.DiamondAmount;
import com.mobile.eris.model.Profile;
import com.mobile.eris.socket.WebSocket;
import com.seu.magicfilter.advanced.MagicBeautyFilter;
import com.seu.magicfilter.base.GraphicFilter;
import com.seu.magicfilter.base.gpuimage.GPUImageFilter;

import gpu.BeautyDrawer;
import gpu.GpuDrawer;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import net.ossrs.yasea.SrsCameraView;

import org.webrtc.SurfaceTextureHelper;

import pl.droidsonroids.gif.GifImageView;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

public final class BroadcastOverlay implements ByteCallback, PlaybackControl, BitmapCallback, DrawableCallback {
    /**
     * Fixed by the constructor; only onBitmapReady branches on it (4 and 5 have their own paths,
     * every other value takes the reaction path).
     */
    public final int kind;
    /**
     * The five slots have no fixed meaning: the same field may hold a controller, an activity, a
     * view, a string or a Timer depending on the setup, and a cast to the wrong type fails at run
     * time.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object view;
    public Object extra;

    /**
     * Leaves every slot null; callers assign the slots themselves, and methods such as
     * startTimers, sendLiveInvite and showBeautyDialog create their own objects in slots that are
     * still null.
     */
    public BroadcastOverlay(int kind) {
        this.kind = kind;
    }

    /**
     * Setup for onBytesReceived: secondary names the cache file, tertiary receives the completion
     * signal, and primary, view and extra are forwarded unchanged to the follow-up request.
     */
    public BroadcastOverlay(MediaRequester requester, String name, MediaStateListener callback, String viewName, String extraValue) {
        kind = 1;
        this.primary = requester;
        this.secondary = name;
        this.tertiary = callback;
        this.view = viewName;
        this.extra = extraValue;
    }

    /**
     * Setup for the PlaybackControl callbacks: primary is the builder whose progress seekTo
     * tracks, view is the activity used to reach the UI thread, secondary gates seekTo, and extra
     * receives tertiary's file in start.
     */
    public BroadcastOverlay(StoryThumbnailBuilder builder, BaseActivity activity, TaskProgressDialog round, AsyncCallback callback, File file) {
        kind = 2;
        this.primary = builder;
        this.view = activity;
        this.secondary = round;
        this.extra = callback;
        this.tertiary = file;
    }

    /**
     * Setup for onDrawableReady: primary sizes the preview, tertiary decides the verified path,
     * view is hidden for verified profiles, extra is resized and secondary is the string the sound
     * key is derived from.
     */
    public BroadcastOverlay(GalroVexController controller, Profile profile, View view, GifImageView gifView, String name) {
        kind = 9;
        this.primary = controller;
        this.tertiary = profile;
        this.view = view;
        this.extra = gifView;
        this.secondary = name;
    }

    /**
     * Arguments arrive in the order primary, tertiary, view, secondary, extra, which differs from
     * the field order, so callers must pass them in this sequence.
     */
    public BroadcastOverlay(Object primary, Object tertiary, Object view, Object secondary, Object extra, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.tertiary = tertiary;
        this.view = view;
        this.secondary = secondary;
        this.extra = extra;
    }

    // Share of the value taken by the configured fee percentage; at least 1 whenever a fee is set.
    public static int scaleForBeautyLevel(int value) {
        Integer limit = SessionState.DEFAULT.settings.getFeePercent();
        // A zero or negative percentage takes nothing, however large the value.
        if (limit.intValue() <= 0) {
            return 0;
        }
        // The product is divided in integer arithmetic before rounding, e.g. 15% of 40 gives 600 /
        // 100 = 6, and 15% of 10 gives 150 / 100 = 1.
        int sub = Math.round((limit.intValue() * value) / 100);
        // A positive percentage never yields 0: 10% of 5 gives 50 / 100 = 0, which is returned as
        // 1.
        return sub > 0 ? sub : 1;
    }

    @Override
    public void onBytesReceived(byte[] bytes) {
        // secondary is the name used both to resolve the cache file and as an argument of the
        // follow-up request.
        String sym = (String) this.secondary;
        try {
            // The listener is told true only after the write returns, so a failing write skips
            // both the notification and the request and is reported by the outer catch.
            AppUtils.writeBytes(bytes, CacheFileManager.resolveFile(sym));
            ((MediaStateListener) this.tertiary).onMediaState(true);
            MediaRequester media = (MediaRequester) this.primary;
            String path = (String) this.view;
            String backendUrl = (String) this.extra;
            // The follow-up request goes through the main activity's dispatcher with code 77 and
            // the forwarded strings; its own catch reports a failure here without undoing the
            // notification already sent.
            try {
                ((ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).services.dispatcher)
                        .sendRequest(media, 77, true, path, sym, backendUrl);
            } catch (Throwable ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    @Override
    public void stop() {
        // Posts RunnableTask mode 1 through the activity held in view, so this needs the kind 2
        // setup.
        RunnableTask task = new RunnableTask(this, 1);
        ((BaseActivity) this.view).runOnUiThread(task);
    }

    @Override
    public void start() {
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise, so the callback with the file may run before or after the task; either
        // failing is reported, not thrown.
        try {
            ((BaseActivity) this.view).runOnUiThread(new RunnableTask(this, 0));
            ((AsyncCallback) this.extra).onSuccesfull((File) this.tertiary);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onDrawableReady(Drawable drawable) {
        GifImageView gifView = (GifImageView) this.extra;
        Profile profile = (Profile) this.tertiary;
        GalroVexController controller = (GalroVexController) this.primary;
        try {
            // Verified profiles hide the view held in the view slot before the preview is sized.
            if (profile.getVerified()) ((View) this.view).setVisibility(View.GONE);

            Context ctx = gifView.getContext();
            // The layout params read previewWidth and previewHeight from the controller right
            // after computePreviewSize is given the drawable, so this call has to come first.
            GalroVexController.computePreviewSize(controller, ctx, drawable);
            gifView.setLayoutParams(new LinearLayout.LayoutParams(controller.previewWidth, controller.previewHeight));
            boolean verified = profile.getVerified();
            String value = (String) this.secondary;

            try {
                // Verified profiles are keyed by the byte sum of the value, others by the file name prefix
                if (verified) {
                    // Each char is cast to byte before adding, e.g. "ab" gives 97 + 98 = 195;
                    // chars above 127 keep only their low 8 bits as a signed value, and a value
                    // AppUtils.isEmpty reports empty gives "0".
                    int sum = 0;
                    if (!AppUtils.isEmpty(value)) {
                        int i;
                        for (i = 0; i < value.length(); i++)
                            sum += (byte) value.charAt(i);
                    }
                    value = String.valueOf(sum);
                } else {
                    // Keeps the text after the last slash and before the first underscore, e.g.
                    // "gifts/12_big.gif" becomes "12"; with no slash, lastIndexOf gives -1 and the
                    // whole string is split.
                    value = value.substring(value.lastIndexOf("/") + 1).split("_")[0];
                }
                // A fresh id and the derived key go to the gif loader; the inner catch keeps a
                // failure here from being reported as a sizing failure, and the resized view stays
                // in place.
                controller.getGifLoader().playGiftSound(DateUtils.generateUniqueId(), value, true);
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }

        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Only kinds 4 and 5 are named; every other kind, including those set by the typed
        // constructors, falls to the reaction path.
        switch (this.kind) {
            // Joiner notice: tertiary and the image view become visible, and the label shows the
            // sender name cut to 12 characters above the joining text.
            case 4: {
                BroadcastQueueController queue = (BroadcastQueueController) this.primary;
                TextView label = (TextView) this.extra;
                try {
                    ((View) this.tertiary).setVisibility(View.VISIBLE);
                    ((ImageViewObserver) this.view).setVisibility(View.VISIBLE);
                    label.setText(AppUtils.truncate(12, ((ChatMessage2) this.secondary).getName(), false) + "\n"
                            + AppUtils.getString(R.string.broadcast_joining_stream));
                    ViewHelper.applyTextFix(label);
                    label.setTextColor(queue.activity.getResources().getColor(R.color.yellowGreenColor));
                    ((RelativeLayout.LayoutParams) label.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) label.getLayoutParams()).bottomMargin = AppUtils.dpToPx(queue.activity, 5);
                    // Passing the same params object back makes the view request a new layout, so
                    // the added rule and margin take effect.
                    label.setLayoutParams(label.getLayoutParams());
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                return;
            }
            case 5: {
                // The child is attached to the container in tertiary first, and ViewTask mode 3 is
                // posted on the child so it runs on a later UI loop pass after the attach.
                View child = (View) this.view;
                ((RelativeLayout) this.tertiary).addView(child);
                child.post(new ViewTask(this, 3));
                return;
            }
            default: {
                BroadcastEffects effects = (BroadcastEffects) this.primary;
                try {
                    ViewGroup container = (RelativeLayout) this.tertiary;
                    ImageViewObserver imageView = (ImageViewObserver) this.view;
                    // Index 0 places the reaction image beneath the container's existing children.
                    container.addView(imageView, 0);
                    Point dest = AppUtils.getScreenSize(effects.activity);
                    Point top = new Point();
                    int right = AppUtils.dpToPx(effects.activity, 100);
                    int bottom = AppUtils.dpToPx(effects.activity, 90);
                    // The target sits 100dp left of and 90dp above the bottom-right screen corner,
                    // e.g. a 1080x1920 screen at density 3 gives (1080 - 300, 1920 - 270) = (780,
                    // 1650).
                    top.x = dest.x - right;
                    top.y = dest.y - bottom;
                    // The point from secondary is copied into a new Point, so changes made to
                    // start don't reach the caller's Point.
                    Point start = new Point();
                    Point origin = (Point) this.secondary;
                    start.x = origin.x;
                    start.y = origin.y;
                    // The target point and the copied origin go to the effects animation together
                    // with extra as its callback.
                    effects.animateReactionSimple(imageView, top, start, (AsyncCallback) this.extra, null, true);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                return;
            }
        }
    }

    @Override
    public void seekTo(float position) {
        try {
            // Runs only when secondary is set, which in the kind 2 setup is the progress dialog;
            // otherwise position changes are ignored and progress is not updated.
            if (this.secondary != null) {
                StoryThumbnailBuilder builder = (StoryThumbnailBuilder) this.primary;
                // Delta is the advance since the last call; progress is stored before clamping, so
                // a backward seek resets the baseline and posts 0, e.g. 0.4 then 0.3 posts 0, then
                // 0.5 posts 0.2.
                float delta = position - builder.progress;
                builder.progress = position;
                if (delta < 0.0F) delta = 0.0F;
                UiUpdateTask task = new UiUpdateTask(this, delta, 1);
                ((BaseActivity) this.view).runOnUiThread(task);
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public void addGameAnimationView() {
        // tertiary must be the broadcast activity that holds the gif container, and extra the game
        // animator whose own activity is used for sizing and new views.
        RelativeLayout giftView = (RelativeLayout) ((LiveVideoBroadcastActivity) this.tertiary)
                .findViewById(R.id.broadcast_gif_animation_view);
        BroadcastGameAnimator gameAnimator = (BroadcastGameAnimator) this.extra;
        LiveVideoBroadcastActivity activity = gameAnimator.activity;
        try {
            Point point = AppUtils.getScreenSize(activity);
            RelativeLayout gifAnimationLayout = new RelativeLayout(activity);
            // The animation layout takes 60% of the screen width and 80% of its height, e.g.
            // 1080x1920 gives 648x1536, centred horizontally in the container.
            int width = Math.round(point.x * 0.6F);
            int height = Math.round(point.y * 0.8F);
            RelativeLayout.LayoutParams gifAnimationLayoutParams = new RelativeLayout.LayoutParams(width, height);
            gifAnimationLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            gifAnimationLayout.setLayoutParams(gifAnimationLayoutParams);
            giftView.addView(gifAnimationLayout);
            // The layout is marked with the tag value "game" under a fixed key so it can be found
            // among the container's children.
            gifAnimationLayout.setTag(99883322, "game");

            // Plays failed.zip once at the full layout size; the TaskCallback mode 7 listener is
            // given both the container and the new layout.
            AnimationParams params = new AnimationParams();
            params.activity = activity;
            params.container = gifAnimationLayout;
            params.source = "failed.zip";
            params.minWidth = width;
            params.minHeight = height;
            params.speed = 1.0F;
            params.listener = new TaskCallback(gameAnimator, 7, giftView, gifAnimationLayout);
            params.repeatCount = 1;
            AnimationLoader.INSTANCE.createView(params);
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public void showWinnerTrophy(RankEntry winner) {
        // Builds a column with a diamond pill showing the points above a 50dp image bound to the
        // winner's account, then hands it to the game animator with the trophy drawable.
        LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) this.tertiary;
        ImageView imageView = new ImageView(activity);
        int sizeInPixels = AppUtils.dpToPx(activity, 50);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The column wraps its content, sits 20dp from the top and is centred horizontally in its
        // parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(activity, 20), 0, 0);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layout.setLayoutParams(layoutParams);
        LinearLayout diamondContainer = new LinearLayout(activity);
        diamondContainer.setOrientation(LinearLayout.HORIZONTAL);
        diamondContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int padding = AppUtils.dpToPx(activity, 2);
        // The pill's padding is twice as wide horizontally as vertically: 4dp at the sides, 2dp at
        // top and bottom.
        diamondContainer.setPadding(padding * 2, padding, padding * 2, padding);
        diamondContainer.setBackground(activity.getDrawable(R.drawable.rounded_corners_game_diamond));
        diamondContainer.setGravity(Gravity.CENTER);
        ImageView diamondIcon = new ImageView(activity);
        int diamondIconSize = AppUtils.dpToPx(activity, 20);
        diamondIcon.setLayoutParams(new LinearLayout.LayoutParams(diamondIconSize, diamondIconSize));
        diamondIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_diamond_blue));
        View diamondLayout = activity.getLayoutInflater().inflate(R.layout.broadcast_game_diamond, null);
        TextView diamondCount = (TextView) diamondLayout.findViewById(R.id.broadcast_game_diamondcount);
        // Points always show with a leading plus, e.g. 25 becomes "+25".
        diamondCount.setText("+" + String.valueOf(winner.points));
        diamondCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        diamondCount.setTypeface(null, Typeface.BOLD);
        diamondCount.setVisibility(View.VISIBLE);
        diamondContainer.addView(diamondIcon);
        diamondContainer.addView(diamondLayout);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(sizeInPixels, sizeInPixels);
        imageView.setLayoutParams(imageViewParams);
        // The top margin is set on the params object already given to the image, which still takes
        // effect because the image is laid out only after being added below.
        imageViewParams.setMargins(0, AppUtils.dpToPx(activity, 4), 0, 0);
        ((GameBroadcastController) this.secondary).currentGame.bindWord(imageView, winner.account);
        layout.addView(diamondContainer);
        layout.addView(imageView);
        RelativeLayout gifAnimationLayout = (RelativeLayout) activity.findViewById(R.id.broadcast_gif_animation_view);
        NoOpCallback baseObjectObservable = new NoOpCallback(5);
        ((BroadcastGameAnimator) this.extra).addGifLayout(gifAnimationLayout, R.drawable.icon_winner_trophy, layout, baseObjectObservable);
    }

    public void updateDiamondCount(RankEntry entry, app.base2.AsyncCallback host) {
        try {
            // Does nothing until the current game has stats and the header layout "0" has a first
            // child to update.
            if (((GameBroadcastController) this.secondary).currentGame.getStats() != null) {
                View diamondOverlay = getDiamondOverlayView();
                if (diamondOverlay != null) {
                    // scaleForBeautyLevel's share of the points, e.g. 40 points at 15% gives 6, is
                    // passed to DelayedTextAnimation while the text first shows the full "+40".
                    int withoutBeautyFee = scaleForBeautyLevel(entry.points);
                    TextView diamondTextView = (TextView) diamondOverlay.findViewById(R.id.broadcast_game_diamondcount);
                    diamondTextView.setText("+" + String.valueOf(entry.points));
                    diamondTextView.post(new DelayedTextAnimation(this, diamondTextView, entry, diamondOverlay, withoutBeautyFee, host));
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public void applyBeautyParams(Object streamObj) {
        try {
            // The stream object chooses the path: secondary selects the video call path in
            // applyBeautySettings and applyCropRatio, while extra is used only when secondary is
            // null.
            if (streamObj instanceof AudioTrackInfo) {
                this.secondary = (AudioTrackInfo) streamObj;
            } else if (streamObj instanceof LiveBroadcaster) {
                this.extra = (LiveBroadcaster) streamObj;
            }
            Integer parameter;
            boolean updateBeautySettings = false;
            // Each stored value is a percentage divided by 100 into the MagicBeautyFilter static
            // default, e.g. stored 150 becomes 1.5; keys with no stored value leave the current
            // default unchanged.
            if ((parameter = PrefsManager.getInstance().filterStore.getBeautyParam("TONE_LEVEL")) != null) {
                updateBeautySettings = true;
                MagicBeautyFilter.defaultToneLevel = parameter.intValue() / 100.0F;
            }
            if ((parameter = PrefsManager.getInstance().filterStore.getBeautyParam("BEAUTY_LEVEL")) != null) {
                updateBeautySettings = true;
                MagicBeautyFilter.defaultBeautyLevel = parameter.intValue() / 100.0F;
            }
            if ((parameter = PrefsManager.getInstance().filterStore.getBeautyParam("STEP_OFFSET")) != null) {
                updateBeautySettings = true;
                MagicBeautyFilter.defaultStepoffset = parameter.intValue() / 100.0F;
            }
            if ((parameter = PrefsManager.getInstance().filterStore.getBeautyParam("BRIGHTNESS_LEVEL")) != null) {
                updateBeautySettings = true;
                MagicBeautyFilter.defaultBrightLevel = parameter.intValue() / 100.0F;
            }
            // Settings are pushed to the stream only if at least one key was stored, while the
            // crop ratio is applied on every call.
            if (updateBeautySettings) applyBeautySettings();
            applyCropRatio(PrefsManager.getInstance().filterStore.getCropLevel());
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public View getDiamondOverlayView() {
        GameBroadcastController controller = (GameBroadcastController) this.secondary;
        // Returns the first child of the stream layout named "0", or null when that layout is
        // missing or has no children.
        ViewGroup headerOverlayLayout = controller.currentGame.state.findStreamLayout("0");
        if (headerOverlayLayout != null && headerOverlayLayout.getChildCount() > 0) return headerOverlayLayout.getChildAt(0);
        return null;
    }

    public void onUploadFinished(boolean uploadSuccessful) {
        // Slots as read here: tertiary the user image file, primary the finisher, view the result
        // callback, extra the progress dialog and secondary the fallback path.
        File userImageFile = (File) this.tertiary;
        ActivityFinisher finisher = (ActivityFinisher) this.primary;
        SaveResultCallback callback = (SaveResultCallback) this.view;
        ProgressDialog d = (ProgressDialog) this.extra;
        String filePath = (String) this.secondary;

        try {
            if (uploadSuccessful) {
                // On success the user image is saved scaled (50 is passed as given), then the
                // finisher's source image is scaled and rotated into a second file.
                finisher.saveScaled(null, 50, userImageFile);
                File gifImageFile = ImageScaler.getInstance().scaleAndRotateImage(finisher.sourceImage);
                // The callback receives both absolute paths joined by a pipe, GIF image first,
                // e.g. "/a/g.gif|/a/u.jpg".
                callback.onSuccesfull(gifImageFile.getAbsolutePath() + "|" + userImageFile.getAbsolutePath());
            } else {
                // On failure, or when any step above throws, the callback falls back to the plain
                // path from secondary.
                callback.onSuccesfull(filePath);
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, false);
            callback.onSuccesfull(filePath);
        } finally {
            try {
                // The dialog is dismissed on every path, only while it is still showing, and
                // errors from dismissing are dropped.
                if (d.isShowing()) d.dismiss();
            } catch (Exception e) {}
        }
    }

    public void sendLiveInvite(ChatActivity activity, Long userId) {
        try {
            WebSocket webSocket = ((MainActivity) CallbackTask.getInstance().payload).getWebSocket();
            // Returns early without a chat activity, while isCallHidden is already set, or when
            // the socket is not connected.
            if (activity == null || activity.isCallHidden || !webSocket.isConnected())
                return;
            // The flag is set before sending, so repeat calls return early while it stays set.
            activity.isCallHidden = true;
            Long messageId = DateUtils.generateUniqueId();
            String liveUrl = activity.getGroupRole();
            // A non-empty group role is wrapped with the "sb_gt" tag before being sent as the
            // message text; an empty one is sent unchanged.
            if (!AppUtils.isEmpty(liveUrl)) liveUrl = ChatInputPanel.appendTag(null, "sb_gt", liveUrl);
            webSocket.buildAndSendChatMessage(userId, null, null, liveUrl, messageId, null, 30);
            // The timer is created lazily in extra and reused across calls; DeferredTask mode 12
            // runs once on the chat activity 10 seconds later.
            if (this.extra == null) this.extra = new Timer();
            ((Timer) this.extra).schedule(new DeferredTask(activity, 12), 10000L);
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    public void showBeautyDialog() {
        FilterDialog filterDialog = (FilterDialog) this.view;
        // The dialog is built once and cached in view; later calls only show it again, so the
        // sliders are not reloaded from preferences.
        if (filterDialog != null) {
            filterDialog.show();
            return;
        }
        ArrayList<FilterSlider> filterSlider = new ArrayList<>();

        LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) this.tertiary;
        Point windowSize = AppUtils.getScreenSize(activity);
        // The content view is full screen width and one sixth of its height, e.g. 1080x1920 gives
        // 1080x320.
        ViewGroup.LayoutParams defaultParams = new ViewGroup.LayoutParams(windowSize.x, windowSize.y / 6);
        View v = activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_beauty_adjust), null);
        v.setLayoutParams(defaultParams);

        SwitchCompat disableAllSwitch = (SwitchCompat) v.findViewById(R.id.broadcast_face_filter_slider_disable_switch);
        SwitchCompat defaultSwitch = (SwitchCompat) v.findViewById(R.id.broadcast_face_filter_slider_default_switch);
        // The listener gets the slider list before it is filled; the five sliders are added to
        // that same list object below.
        defaultSwitch.setOnCheckedChangeListener(new BeautySwitchListener(filterSlider, v));
        // The disable switch is shown only in RTMP mode and is checked when default beauty is off;
        // a stored preference wins, device info decides only when none is stored, and any stored
        // value other than "true" counts as off.
        if (activity.isRtmpMode) {
            boolean defaultState = true;
            String defaultStr = PrefsManager.getInstance().filterStore.manager.prefs.getString("FACE_FILTER_DEFAULT_BEAUTY");
            if (defaultStr == null) {
                defaultState = SessionState.DEFAULT.settings.getDeviceInfo().isDefaultBeauty();
            } else {
                defaultState = "true".equals(defaultStr);
            }
            disableAllSwitch.setChecked(!defaultState);
            disableAllSwitch.setOnCheckedChangeListener(new BeautyToggleListener());
        } else {
            disableAllSwitch.setVisibility(View.GONE);
        }
        // primary maps each BeautyParameter to its Float default for this stream.
        HashMap beautyDefaults = (HashMap) this.primary;
        FilterSlider toneLevelSlider = new FilterSlider();
        toneLevelSlider.maxValue = 200;
        // Defaults are scaled by 100 and rounded, e.g. 0.35 becomes 35, and a missing entry gives
        // 0; a stored preference, when present, replaces the default as the starting progress.
        toneLevelSlider.defaultProgress = Math.round(((Float) beautyDefaults.getOrDefault(BeautyParameter.TONE_LEVEL, Float.valueOf(0.0F))).floatValue() * 100.0F);
        Integer currentProgress = PrefsManager.getInstance().filterStore.getBeautyParam("TONE_LEVEL");
        toneLevelSlider.label = "TONE_LEVEL";
        toneLevelSlider.progress = (currentProgress == null) ? toneLevelSlider.defaultProgress : currentProgress.intValue();
        toneLevelSlider.titleRes = R.string.broadcast_beauty_param_tone;

        FilterSlider beautyLevelSlider = new FilterSlider();
        beautyLevelSlider.maxValue = 200;
        beautyLevelSlider.defaultProgress = Math.round(((Float) beautyDefaults.getOrDefault(BeautyParameter.BEAUTY_LEVEL, Float.valueOf(0.0F))).floatValue() * 100.0F);
        currentProgress = PrefsManager.getInstance().filterStore.getBeautyParam("BEAUTY_LEVEL");
        beautyLevelSlider.label = "BEAUTY_LEVEL";
        beautyLevelSlider.progress = (currentProgress == null) ? beautyLevelSlider.defaultProgress : currentProgress.intValue();
        beautyLevelSlider.titleRes = R.string.broadcast_beauty_param_beautylevel;

        FilterSlider brightnessSlider = new FilterSlider();
        // Brightness tops out at 100 while tone, beauty and step offset go up to 200.
        brightnessSlider.maxValue = 100;
        brightnessSlider.defaultProgress = Math.round(((Float) beautyDefaults.getOrDefault(BeautyParameter.BRIGHTNESS_LEVEL, Float.valueOf(0.0F))).floatValue() * 100.0F);
        currentProgress = PrefsManager.getInstance().filterStore.getBeautyParam("BRIGHTNESS_LEVEL");
        brightnessSlider.label = "BRIGHTNESS_LEVEL";
        brightnessSlider.progress = (currentProgress == null) ? brightnessSlider.defaultProgress : currentProgress.intValue();
        brightnessSlider.titleRes = R.string.broadcast_beauty_param_brightness;

        FilterSlider stepOffsetSlider = new FilterSlider();
        stepOffsetSlider.maxValue = 200;
        stepOffsetSlider.defaultProgress = Math.round(((Float) beautyDefaults.getOrDefault(BeautyParameter.STEP_OFFSET, Float.valueOf(0.0F))).floatValue() * 100.0F);
        currentProgress = PrefsManager.getInstance().filterStore.getBeautyParam("STEP_OFFSET");
        stepOffsetSlider.label = "STEP_OFFSET";
        stepOffsetSlider.progress = (currentProgress == null) ? stepOffsetSlider.defaultProgress : currentProgress.intValue();
        stepOffsetSlider.titleRes = R.string.broadcast_beauty_param_stepoffset;

        FilterSlider cropRatioSlider = new FilterSlider();
        // Crop is the only slider given an explicit minimum, so its range is 50 to 100.
        cropRatioSlider.minValue = 50;
        cropRatioSlider.maxValue = 100;
        cropRatioSlider.defaultProgress = Math.round(((Float) beautyDefaults.getOrDefault(BeautyParameter.CROP_LEVEL, Float.valueOf(0.0F))).floatValue() * 100.0F);
        currentProgress = PrefsManager.getInstance().filterStore.getBeautyParam("CROP_LEVEL");
        cropRatioSlider.label = "CROP_LEVEL";
        cropRatioSlider.progress = (currentProgress == null) ? cropRatioSlider.defaultProgress : currentProgress.intValue();
        cropRatioSlider.titleRes = R.string.broadcast_beauty_param_cropratio;

        filterSlider.add(toneLevelSlider);
        filterSlider.add(beautyLevelSlider);
        filterSlider.add(brightnessSlider);
        filterSlider.add(stepOffsetSlider);
        filterSlider.add(cropRatioSlider);

        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.broadcast_face_filter_slider_layout);
        int margin = AppUtils.dpToPx(activity, 3);
        // Dialog window width is 90% of the screen width, e.g. 1080 gives 972.
        int width = (int) Math.round(AppUtils.getScreenSize(activity).x * 0.9D);

        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        for (FilterSlider slider : filterSlider) {
            LinearLayout sliderLayout = new LinearLayout(activity);
            sliderLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams sliderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            sliderLayoutParams.setMargins(margin, margin, margin, margin);
            sliderLayout.setLayoutParams(sliderLayoutParams);

            TextView sliderText = new TextView(activity);
            sliderText.setGravity(Gravity.RIGHT);
            sliderText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (slider.titleRes != 0) {
                sliderText.setText(AppUtils.getString(slider.titleRes));
                sliderText.setTextColor(activity.getResources().getColor(R.color.aluminum));
                sliderText.setTextSize(12.0F);
            }
            AppCompatSeekBar seekBar = new AppCompatSeekBar(activity);
            // Each seek bar carries its parameter label as its tag, and each gets its own listener
            // built from this overlay and the default switch.
            seekBar.setTag(slider.label);
            seekBar.getThumb().setColorFilter(activity.getResources().getColor(R.color.material_yellow_accent_400), PorterDuff.Mode.SRC_ATOP);
            seekBar.getProgressDrawable().setColorFilter(activity.getResources().getColor(R.color.material_red_600), PorterDuff.Mode.SRC_ATOP);
            seekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            seekBar.setPadding(3 * margin, margin, 3 * margin, margin);
            seekBar.setMin(slider.minValue);
            seekBar.setMax(slider.maxValue);
            seekBar.setOnSeekBarChangeListener(new BeautySeekBarListener(this, defaultSwitch));
            // The listener is attached before the starting progress is set, so setting it can
            // already notify the listener with fromUser false.
            seekBar.setProgress(slider.progress);

            sliderLayout.addView(sliderText);
            sliderLayout.addView(seekBar);
            linearLayout.addView(sliderLayout);
        }

        // Stored in view so the next showBeautyDialog call reuses this dialog instead of building
        // another.
        this.view = new FilterDialog(activity, R.style.TransparentPopupDialog2);
        ((FilterDialog) this.view).setContentView(v);
        ((FilterDialog) this.view).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = ((FilterDialog) this.view).getWindow().getAttributes();
        ((FilterDialog) this.view).getWindow().setBackgroundDrawable(activity.getDrawable(R.drawable.rounded_background_level1));
        wlp.width = width;
        wlp.gravity = 81;
        ((FilterDialog) this.view).getWindow().setAttributes(wlp);
        ((FilterDialog) this.view).setOnShowListener(new DialogShowListener());
        ((FilterDialog) this.view).show();
    }

    public void startTimers() {
        // Each slot toggles: a null slot gets a new Timer and is scheduled, while an existing
        // Timer is cancelled and cleared without rescheduling, so a second call stops all four and
        // a third starts them again.
        if (this.secondary == null) {
            this.secondary = new Timer();
        } else {
            try {
                ((Timer) this.secondary).cancel();
                this.secondary = null;
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, false);
            }
        }
        // First run after 6 minutes, then every 6 minutes (360000 ms).
        if (this.secondary != null) ((Timer) this.secondary).schedule(new MainTimerTask(1), 360000L, 360000L);
        if (this.view == null) {
            this.view = new Timer();
        } else {
            try {
                ((Timer) this.view).cancel();
                this.view = null;
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, false);
            }
        }
        // DeferredTask mode 11 on this overlay runs every 15 seconds, first after 15 seconds.
        if (this.view != null) ((Timer) this.view).schedule(new DeferredTask(this, 11), 15000L, 15000L);
        if (this.tertiary == null) {
            this.tertiary = new Timer();
        } else {
            try {
                ((Timer) this.tertiary).cancel();
                this.tertiary = null;
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, false);
            }
        }
        // MainTimerTask(0) runs every 2 seconds, first after 2 seconds.
        if (this.tertiary != null) ((Timer) this.tertiary).schedule(new MainTimerTask(0), 2000L, 2000L);

        // The task target is read from the main activity's services before the try, so a failure
        // reading it is not reported here.
        ActionDispatcher loader = (ActionDispatcher) ((MainActivity) CallbackTask.getInstance().payload).services.secondary;
        try {
            if (this.primary == null) {
                this.primary = new Timer();
            } else {
                try {
                    ((Timer) this.primary).cancel();
                    this.primary = null;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                }
            }
            // DeferredTask mode 13 on the loader runs every 5 seconds, first after 5 seconds.
            if (this.primary != null) ((Timer) this.primary).schedule(new DeferredTask(loader, 13), 5000L, 5000L);
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    public void stopTimers() {
        try {
            // Cancels each timer that exists; an exception from any step skips the rest of the
            // try, but the slots are still cleared below.
            if (this.secondary != null) ((Timer) this.secondary).cancel();
            if (this.tertiary != null) ((Timer) this.tertiary).cancel();
            // The web socket is disconnected only when the view timer existed, i.e. after a
            // startTimers call that created it.
            if (this.view != null) {
                ((Timer) this.view).cancel();
                try {
                    WebSocket webSocket = ((MainActivity) CallbackTask.getInstance().payload).webSocket;
                    if (webSocket != null) webSocket.disconnect();
                } catch (Throwable e) {
                    CrashReporter.instance.report(e);
                }
            }
            if (this.primary != null) ((Timer) this.primary).cancel();
        } catch (Exception e) {
            CrashReporter.instance.report(e);
        }
        // All four slots end up null, so the next startTimers call creates and schedules fresh
        // timers.
        this.secondary = null;
        this.tertiary = null;
        this.view = null;
        this.primary = null;
    }

    public void applyBeautySettings() {
        // A non-null secondary is read as a VideoCallSession and takes the video call path;
        // otherwise extra must hold the LiveBroadcaster.
        if (this.secondary != null) {
            VideoCallSession session = (VideoCallSession) this.secondary;
            try {
                GpuDrawer gpuDrawer = session.surfaceHelper.getYuvConverter().getGpuDrawer();
                // The beauty drawer is created lazily with both flags false on first use, then
                // told to reload its settings.
                if (gpuDrawer.beautyDrawer == null) {
                    gpuDrawer.beautyDrawer = new BeautyDrawer(false, false);
                }
                gpuDrawer.beautyDrawer.updateBeautySettings(true);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } else {
            LiveBroadcaster broadcast = (LiveBroadcaster) this.extra;
            // In RTMP mode no filter is fetched, so nothing is updated; other filter types are
            // skipped.
            final GPUImageFilter gpuImageFilter = !broadcast.activity.isRtmpMode ? ((SrsCameraView) broadcast.surfaceView).getMagicFilter() : null;
            if (gpuImageFilter instanceof GraphicFilter) ((GraphicFilter) gpuImageFilter).updateBeautySettings(true);
            else if (gpuImageFilter instanceof MagicBeautyFilter) ((MagicBeautyFilter) gpuImageFilter).updateBeautySettings(true);
        }
    }

    public void applyCropRatio(float level) {
        if (this.secondary != null) {
            VideoCallSession session = (VideoCallSession) this.secondary;
            try {
                SurfaceTextureHelper surfaceHelper = session.surfaceHelper;
                // The video call path skips the crop when the session has no surface helper yet.
                if (surfaceHelper != null) session.renderer.setCropRatio(surfaceHelper.getYuvConverter(), level);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } else {
            LiveBroadcaster broadcast = (LiveBroadcaster) this.extra;
            // The broadcast path sets the crop only on the camera view outside RTMP mode.
            SrsCameraView cameraView = !broadcast.activity.isRtmpMode ? (SrsCameraView) broadcast.surfaceView : null;
            if (cameraView != null) cameraView.setCropRatio(level);
        }
    }

    public void settleDiamondReward(int diamondValue, Long userId) {
        BroadcastPanel panel = (BroadcastPanel) this.view;
        // The panel count is lowered only when it is known and covers the value, e.g. 100 with a
        // value of 30 becomes 70, while a count of 20 stays 20.
        if (panel.broadcast.getDiamondCount() != null && panel.broadcast.getDiamondCount().intValue() >= diamondValue) {
            panel.broadcast.setDiamondCount(panel.broadcast.getDiamondCount().intValue() - diamondValue);
            panel.updateCounts();
        }
        SessionState session = SessionState.DEFAULT;
        // Only the signed-in account is credited, with the value minus the fee share, e.g. 40 at
        // 15% credits 34; a missing amount object or amount starts from 0.
        if (session.account.getUserId().equals(userId)) {
            int diamondsWithoutBeautyFee = diamondValue - scaleForBeautyLevel(diamondValue);
            DiamondAmount diamonds = session.account.getDiamondAmount();
            if (diamonds == null) diamonds = new DiamondAmount(0);
            if (diamonds.getAmount() == null) diamonds.setAmount(0);
            diamonds.setAmount(diamonds.getAmount().intValue() + diamondsWithoutBeautyFee);
            session.account.setDiamondAmount(diamonds);
        }
    }
}

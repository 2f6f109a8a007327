/*
 * Runs one of many small, unrelated actions, chosen by taskId, against whatever objects the
 * creator put into owner, target and payload. Each branch of run casts those three slots to the
 * types it expects, so a wrong pairing of id and arguments ends in a ClassCastException. Most
 * branches catch such exceptions and pass them to CrashReporter.instance.reportSafely; branches 1,
 * 7, 21 and 26 have no catch. Branch 0 is the audio path: it opens the session's output file into
 * payload, drains the session's MediaCodec encoder into it as AAC frames with a header each,
 * reports progress and the outcome to the session listener, and always releases encoder and stream
 * afterwards. Any taskId outside 0 to 28 falls to the default branch, which sizes a SurfaceView.
 */
package app.audio.transcode;

import app.recorder.CallRecorder;
import app.sparkbutton.ScaleButton;

import app.base2.CoinDialogs;
import app.base2.AsyncCallback;
import app.broadcast.BroadcastBattleView;
import app.broadcast.BroadcastChatController;
import app.broadcast.BroadcastGameOverlay;
import app.broadcast.BroadcastGridAdapter;
import app.broadcast.BroadcastJoinerManager;
import app.broadcast.BroadcastRecorder;
import app.broadcast.BroadcastSharingController;
import app.broadcast.BroadcastTaskRunnable;
import app.broadcast.EffectsHelper;
import app.broadcast.ViewState;
import app.call.ActionClickListener;
import app.call.UiTaskRunnable;
import app.drawing.EditOverlay;
import app.drawing.OverlayEditText;
import app.payout.NoOpCallback;
import app.storage.ImageLoader;
import app.story.AnimationCallback;
import app.story.StoryActions;
import app.story.StoryPagerAdapter;
import app.ui.CallbackDispatcher;
import app.ui.ChatRecordViewHolder;
import app.ui.ChatWindow;
import app.ui.DismissAnimationListener;
import app.ui.ItemClickHandler;
import app.ui.ListGridAdapter;
import app.telbelor.edit.StoryUploader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import animation.reaction.BroadcastEffects;
import animation.reaction.FaceFlyAnimator;
import animation.reaction.ReactionItemState;
import animation.reaction.ReactionViewState;
import animation.reaction.SpringHolder;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.custom.AnimatorBuilder;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.StreamStatus;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.Map;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch of run and is fixed at construction; the session constructor sets 0 and
     * the effects constructor sets 24.
     */
    public final int taskId;
    public final Object owner;
    public final Object target;
    /**
     * Not final because branch 0 stores the open DataOutputStream here and releaseResources sets
     * it back to null; in other branches it holds the per-task argument.
     */
    public Object payload;

    /**
     * Holds the same fields as the next constructor, but takes its arguments in another order and
     * restricts target to KeyEvent.Callback, so callers must match the order to the casts their
     * taskId expects.
     */
    public ActionRunnable(int taskId, KeyEvent.Callback target, Object payload, Object owner) {
        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
        this.owner = owner;
    }

    /**
     * General constructor: owner, target and payload are stored as given and cast in run according
     * to taskId.
     */
    public ActionRunnable(Object owner, int taskId, Object target, Object payload) {
        this.taskId = taskId;
        this.owner = owner;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Builds the encoder-drain task: owner is the session and target a single BufferInfo reused by
     * every dequeueOutputBuffer call in drainEncoder. session.encoder must already be non-null, as
     * it is dereferenced here, and the returned buffer array is discarded. payload stays null
     * until run opens the output file.
     */
    public ActionRunnable(TranscodeSession session) {
        this.taskId = 0;
        this.owner = session;
        session.encoder.getOutputBuffers();
        this.target = new MediaCodec.BufferInfo();
    }

    /**
     * Builds task 24, the move animation: view becomes target and position becomes payload, so run
     * later translates the view to that point; callback and springHolder are not stored.
     */
    public ActionRunnable(BroadcastEffects effects, View view, NoOpCallback callback, Point position, SpringHolder springHolder) {
        this.taskId = 24;
        this.owner = effects;
        this.target = view;
        this.payload = position;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                TranscodeSession session = (TranscodeSession) this.owner;
                try {
                    // Opening the stream inside the try sends a missing or unwritable output file
                    // to onFailed; payload then stays null, so releaseResources skips the stream.
                    this.payload = new DataOutputStream(new FileOutputStream(session.outputFile));
                    // Returns only after the end-of-stream buffer; any exception from the codec,
                    // the write or a progress callback lands in the catch below.
                    drainEncoder();

                    TranscodeListener listener = session.listener;
                    if (listener != null) {
                        // onFinished comes after drainEncoder's final 0.5 progress report and
                        // before the encoder is released.
                        listener.onFinished(session.outputFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TranscodeListener listener = session.listener;
                    if (listener != null) {
                        listener.onFailed();
                    }
                } finally {
                    // Runs on success and failure alike, so the codec is stopped and the file
                    // closed either way.
                    releaseResources();
                }
                Log.d("AudioTransCoder", "Encode output worker done.");
                break;
            } case 1: {
                // In this branch target carries the Integer passed to the coin dialog, and both
                // dialog callbacks are empty.
                Integer ttl = (Integer) this.target;
                // A media message needs more coins: the popup only informs (nothing else follows).
                app.base2.ActionCallback runnable = new app.base2.ActionCallback() {
                    @Override public void onConfirm() { }
                    @Override public void onCancel() { }
                };
                CoinDialogs.INSTANCE.showCoinRequired(ttl, AppUtils.getStringRes(R.string.general_confirmation), null, AppUtils.getStringRes(R.string.general_okay), "mediamsg", runnable);
                break;
            } case 2: {
                ListGridAdapter adapter = (ListGridAdapter) this.owner;
                try {
                    AppUtils.trackStep(267);
                    ChatRecordViewHolder userVh = null;
                    // Scans every holder without breaking, so if two holders map to the same id,
                    // the last one visited wins; a null id value never matches.
                    for (Map.Entry<ChatRecordViewHolder, Long> entry : adapter.holderIds.entrySet()) {
                        if (entry.getValue() != null && entry.getValue().equals((Long) this.target)) {
                            userVh = entry.getKey();
                        }
                    }
                    if (userVh != null) {
                        String message = (String) this.payload;
                        // A null payload means a typing notice rather than a new message.
                        if (message == null) {
                            TextView target = userVh.nameView;
                            // The current name is saved in the tag only when it is not already the
                            // typing text. This way a second typing event before the reset does
                            // not overwrite the saved name with the typing string.
                            if (!AppUtils.getStringRes(R.string.chat_msg_typing).equals(target.getText())) {
                                target.setTag(target.getText());
                            }
                            target.setText(AppUtils.getStringRes(R.string.chat_msg_typing));
                            // Queued on the main looper 10000 ms later; each typing event posts
                            // its own task.
                            new Handler(Looper.getMainLooper()).postDelayed(new UiTaskRunnable(target, 8), 10000);
                        } else {
                            ChatRecord user = userVh.user;
                            if (user != null) {
                                user.setContent(message);

                                // A null unread count is treated as zero, so the first message
                                // sets it to 1 and later ones add one, e.g. 2 becomes 3.
                                if(user.getUnreadCount() == null) {
                                    user.setUnreadCount(1l);
                                }else {
                                    user.setUnreadCount(user.getUnreadCount()+1l);
                                }
                                // Clearing the tag drops any name saved by a typing notice for
                                // this holder.
                                userVh.nameView.setTag(null);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 3: {
                ChatRecord user = (ChatRecord) this.target;
                try {
                    // getUnreadCount is unboxed here, so a null count throws and is reported by
                    // the catch instead of being reset.
                    if(user.getUnreadCount() > 0){
                        user.setUnreadCount(0l);
                    }
                    ((ItemClickHandler) this.owner).owner.getClass();
                    View layout = (View) this.payload;
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    // The row's view holder is read from the layout's tag, which must hold a
                    // ChatRecordViewHolder.
                    ChatRecordViewHolder vh = (ChatRecordViewHolder) layout.getTag();
                    vh.messageView.setVisibility(View.GONE);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 4: {
                ImageView imageView = (ImageView) this.owner;
                Point position = (Point) this.payload;
                ScaleButton button = (ScaleButton) this.target;
                try {
                    // Half the size difference between button and image centres the button over
                    // the image at position. For example, a button 100 wide and an image 60 wide
                    // give 20, so position.x 200 places the button at 180. Integer division drops
                    // odd halves.
                    int middleWidth = (button.getMeasuredWidth() - imageView.getMeasuredWidth()) / 2;
                    int middleHeight = (button.getMeasuredHeight() - imageView.getMeasuredHeight()) / 2;
                    button.setX(position.x - middleWidth);
                    button.setY(position.y - middleHeight);
                    button.setVisibility(View.VISIBLE);
                    button.playScale();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 5: {
                try {
                    // The chat window is taken from the activity's presenter; if there is none,
                    // nothing is updated.
                    ChatWindow chatWindow = ((ChatActivity) this.target).presenter;
                    if (chatWindow != null) {
                        Long mid = (Long) this.payload;
                        String content = (String) this.owner;
                        // A null message id skips both the search and the refresh.
                        if (mid != null) {
                            for (int i = 0; i < chatWindow.adapter.getCount(); i++) {
                                Object item = chatWindow.adapter.getItem(i);
                                if (item instanceof ChatRecord) {
                                    ChatRecord record = (ChatRecord) item;
                                    // Only the first record with this id is updated, because the
                                    // break leaves the loop; the adapter is refreshed even when
                                    // nothing matched.
                                    if (mid.equals(record.getMessageId())) {
                                        record.setContent(AppUtils.toDisplayText(content));
                                        break;
                                    }
                                }
                            }
                            chatWindow.refreshAdapter();
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 6: {
                CallRecorder overlay = (CallRecorder) this.owner;
                try {
                    // A positive stored width wins; otherwise target gets 90% of the screen width,
                    // rounded, e.g. 972 for a screen 1080 wide.
                    if (overlay.params.width > 0) {
                        ((View) this.target).getLayoutParams().width = overlay.params.width;
                    } else {
                        ((View) this.target).getLayoutParams().width = Math.round(overlay.screenSize.x * 0.9f);
                    }

                    // A zero or negative stored height leaves the content view's height as it was.
                    if (overlay.params.height > 0) {
                        overlay.contentView.getLayoutParams().height = overlay.params.height;
                    }

                    int x = overlay.params.x;
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) this.payload;
                    // The stored x and y are copied only when positive, so 0 keeps whatever lp
                    // already holds.
                    if (x > 0) {
                        lp.x = x;
                    }
                    int y = overlay.params.y;
                    if (y > 0) {
                        lp.y = y;
                    }
                    // Applying lp to the activity window is what moves and resizes it; editing lp
                    // alone changes nothing on screen.
                    overlay.activity.getWindow().setAttributes(lp);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 7: {
                Bitmap bitmap = (Bitmap) this.payload;
                ImageViewObserver imageViewObserver = (ImageViewObserver) this.target;
                StoryPagerAdapter adapter = (StoryPagerAdapter) this.owner;
                StoryActivity activity = adapter.storyActivity;
                StoryUploader.applyBitmap(imageViewObserver, bitmap);
                break;
            } case 8: {
                EditOverlay editOverlay = (EditOverlay) this.owner;
                try {
                    // target is unboxed to boolean, so a null target throws and is reported.
                    boolean centerRequired = (boolean) this.target;
                    View content = (View) this.payload;
                    int x;
                    int y;
                    if (centerRequired) {
                        // Centring subtracts half the content's laid-out size from half the
                        // container's measured size, e.g. a container 1000 wide and content 200
                        // wide give x 400.
                        x = (editOverlay.container.getMeasuredWidth() / 2) - content.getWidth() / 2;
                        y = (editOverlay.container.getMeasuredHeight() / 2) - content.getHeight() / 2;
                    } else {
                        // Otherwise the position is random. x runs from AppUtils.dp of 30 up to
                        // the screen width minus the content's measured width, and y from the same
                        // lower bound up to half the screen height minus its measured height.
                        int padding = AppUtils.dp(editOverlay.container.getContext(), 30);
                        x = AppHelper.randomInRange(padding, editOverlay.screenSize.x - content.getMeasuredWidth());
                        y = AppHelper.randomInRange(padding, editOverlay.screenSize.y / 2 - content.getMeasuredHeight());
                    }
                    content.setX(x);
                    content.setY(y);
                    // The content is made visible only after its position is set.
                    content.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 9: {
                EditOverlay editOverlay = (EditOverlay) this.owner;
                try {
                    Boolean success = (Boolean) this.target;
                    // Any non-null value, false included, centres the text and starts editing;
                    // only null skips this.
                    if (success != null) {
                        EditOverlay.centerText(editOverlay, (OverlayEditText) this.payload);
                        editOverlay.requestEditing();
                    }
                    // Gestures are set up whether or not the text was centred.
                    editOverlay.setupGestures();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 10: {
                try {
                    Long id = (Long) this.target;
                    // The publish URL is built from the id with caching=true before the payload
                    // path is uploaded.
                    String url = StoryActions.buildVideoPublishUrl(id, null, true, "caching=true");
                    StoryUploader ticket = (StoryUploader) this.owner;
                    String target = (String) this.payload;
                    StoryUploader.upload(ticket, target, url, null, true, null);
                } catch (Exception ex) {
                    // An interrupted upload is reported with false and leaves the cached resource
                    // in place.
                    if (ex instanceof InterruptedIOException) {
                        CrashReporter.instance.reportSafely(ex, false);
                    } else {
                        try {
                            // Any other failure drops the cached resource keyed by payload. A
                            // failure there is reported on its own, so the original exception is
                            // still reported after it.
                            StoryUploader.cache.removeResource((String) this.payload);
                        } catch (Exception ex2) {
                            CrashReporter.instance.reportSafely(ex2, false);
                        }
                        CrashReporter.instance.reportSafely(ex, true);
                    }
                }
                break;
            } case 11: {
                BroadcastGameOverlay overlay = (BroadcastGameOverlay) this.owner;
                TextView msgTarget = (TextView) this.payload;
                try {
                    // All widths are measured sizes, so this must run after layout; before layout
                    // they read 0.
                    int totalWidth = ((View) overlay.announcementView).getMeasuredWidth();
                    int alarmWidth = ((View) overlay.announcementView).findViewById(R.id.announcement_alarm).getMeasuredWidth();
                    int targetWidth = ((View) this.target).getMeasuredWidth();
                    int margin = AppUtils.dp(overlay.activity, 14);
                    // The message gets what is left of the announcement width after the alarm
                    // icon, the target view and the margin, e.g. 1000 - 100 - 200 - 42 = 658 when
                    // dp returns 42.
                    msgTarget.getLayoutParams().width = (totalWidth - alarmWidth) - targetWidth - margin;
                    // Setting the same params again makes the view pick up the changed width.
                    msgTarget.setLayoutParams(msgTarget.getLayoutParams());
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 12: {
                View view = (View) this.target;
                try {
                    AnimatorBuilder builder = new AnimatorBuilder(view);
                    // Animates translationX to minus the view's measured width over 2000 ms,
                    // sliding it left by its own width; the listener is created with this task and
                    // code 4.
                    builder.addPropertyValue(View.TRANSLATION_X, -view.getMeasuredWidth());
                    builder.setDuration(2000);
                    builder.addListener(new DismissAnimationListener(this, 4));
                    builder.start();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 13: {
                BroadcastRecorder job = (BroadcastRecorder) this.owner;
                try {
                    // The payload callback runs only when startAudio returns without throwing;
                    // without the camera tag the timer is stopped and no callback is made.
                    if (job.hasCameraTag()) {
                        job.countDownTimer.startAudio();
                        ((CallbackDispatcher) this.payload).onSuccesfull();
                    } else {
                        job.countDownTimer.stop();
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 14: {
                BroadcastChatController controller = (BroadcastChatController) this.owner;
                try {
                    AppUtils.trackStep(169);
                    View hostView = (View) this.target;
                    TextView target = (TextView) this.payload;
                    controller.hideWithAnimation(target, hostView);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 15: {
                BroadcastChatController controller = (BroadcastChatController) this.owner;
                try {
                    AppUtils.trackStep(170);
                    TranslateAnimation anim = (TranslateAnimation) this.target;
                    // The layout is cleared only when the animation has not started;
                    // controller.getClass() only fails fast on a null controller.
                    if (!anim.hasStarted()) {
                        controller.getClass();
                        RelativeLayout layout = (RelativeLayout) this.payload;
                        BroadcastChatController.clearLayout(layout);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 16: {
                BroadcastBattleView overlay = (BroadcastBattleView) this.owner;
                try {
                    RelativeLayout layout = (RelativeLayout) this.target;
                    // Locks on the host layout, so this swap is serialised with any other block
                    // that locks the same layout object.
                    synchronized (layout) {
                        // The previous battle view is removed before a fresh container is inflated
                        // from broadcast_battle_view and tagged.
                        overlay.removeBattleView();
                        overlay.battleContainer = (ViewGroup) overlay.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_battle_view), null);
                        ViewGroup container = overlay.battleContainer;
                        container.setTag("battle-view");
                        // The first joiner slot anchors the layout; an empty slot list throws here
                        // and nothing is added.
                        View slot0 = overlay.broadcastController.joinerManager.joinerSlots.get(0).rootView;

                        TextView scoreLeft = (TextView) overlay.battleContainer.findViewById(R.id.broadcast_battle_score_text_left);
                        TextView scoreRight = (TextView) overlay.battleContainer.findViewById(R.id.broadcast_battle_score_text_right);
                        // Scores and the gift counter start from zero on every new container.
                        scoreLeft.setText("0");
                        scoreRight.setText("0");

                        TextView giftCount = (TextView) overlay.battleContainer.findViewById(R.id.broadcast_battle_bottom_gift_count);
                        giftCount.setText("0/0");
                        Point location = AppUtils.getLocationOnScreen(slot0);
                        overlay.animateScoreBars(null);

                        // The container takes the slot's on-screen position raised by AppUtils.dp
                        // of 9. It spans the screen width and is as tall as the slot's measured
                        // height plus AppUtils.dp of 46.
                        overlay.battleContainer.setX(location.x);
                        overlay.battleContainer.setY(location.y - AppUtils.dp(overlay.activity,9));

                        int marginPx = AppUtils.dp(overlay.activity,46);
                        int w = overlay.screenSize.x;
                        int h = slot0.getMeasuredHeight() + marginPx;

                        overlay.battleContainer.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                        ((RelativeLayout) this.target).addView(overlay.battleContainer);
                        // The gift area's click is handled by this task with code 7. The payload
                        // callback comes after this line, so it runs only once the container is in
                        // the layout.
                        overlay.battleContainer.findViewById(R.id.broadcast_battle_bottom_gift_layout).setOnClickListener(new ActionClickListener(this, 7));
                        ((AsyncCallback) this.payload).onSuccesfull();
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 17: {
                BroadcastJoinerManager manager = (BroadcastJoinerManager) this.owner;
                try {
                    View slot = (View) this.target;
                    ImageView v = (ImageView) this.payload;
                    Point location = AppUtils.getLocationOnScreen(slot);

                    // Copies the slot's measured size and screen position onto the image, so the
                    // image overlays the slot.
                    v.getLayoutParams().width = slot.getMeasuredWidth();
                    v.getLayoutParams().height = slot.getMeasuredHeight();
                    v.setX(location.x);
                    v.setY(location.y);
                    v.setLayoutParams(v.getLayoutParams());

                    // When the slot's top lies below AppUtils.getLayoutBottom for the activity,
                    // views in the photo sharing layout are brought to the front.
                    if (location.y > AppUtils.getLayoutBottom(manager.activity)) {
                        manager.bringViewsToFront((ViewGroup) manager.activity.findViewById(R.id.broadcast_photo_sharing_layout), false, false);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 18: {
                try {
                    // Starts the pulsator for the stream id taken from the StreamStatus in target.
                    BroadcastGridAdapter.startPulsator((BroadcastGridAdapter) this.owner, ((StreamStatus) this.target).getStreamId(), (CirclePulsator) this.payload);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 19: {
                BroadcastRecorderService service = (BroadcastRecorderService) this.owner;
                View view = (RelativeLayout) this.target;
                try {
                    AppUtils.trackStep(184);
                    // pendingCount only grows and keeps the largest measured height seen: e.g. 100
                    // then 120 gives 120, and a later 80 leaves it at 120.
                    if (view.getMeasuredHeight() > service.pendingCount) {
                        service.pendingCount = view.getMeasuredHeight();
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.payload;
                    // A negative top margin equal to the height shifts the view up by its own
                    // height.
                    params.topMargin = -service.pendingCount;
                    params.height = service.pendingCount;
                    view.setLayoutParams(params);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 20: {
                try {
                    ((BroadcastSharingController) this.owner).showVideoSharingDialog((String) this.target, (String) this.payload);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 21: {
                ((BroadcastEffects) this.owner).activity.runOnUiThread(new BroadcastTaskRunnable(this, 24));
                break;
            } case 22: {
                try {
                    AppUtils.trackStep(120);
                    BroadcastEffects effects = (BroadcastEffects) this.owner;
                    // Loads the zoom-out animation and starts it on target, with an
                    // AnimationCallback built from this task and code 6.
                    Animation animation = AnimationUtils.loadAnimation(effects.activity, R.anim.live_stream_start_animation_zoom_out);
                    AnimationCallback listener = new AnimationCallback(this, 6);
                    animation.setAnimationListener(listener);
                    ((View) this.target).startAnimation(animation);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 23: {
                try {
                    AppUtils.trackStep(122);
                    ((ViewGroup) this.target).removeView((View) this.payload);
                    // owner may be null here. The callback runs only after the view was removed
                    // without an exception, and failures are reported with false.
                    CallbackDispatcher callback = (CallbackDispatcher) this.owner;
                    if (callback != null) {
                        callback.onSuccesfull();
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, false);
                }
                break;
            } case 24: {
                View view = (View) this.target;
                Point position = (Point) this.payload;
                try {
                    AppUtils.trackStep(127);
                    // One listener serves both animators, so it receives callbacks from each of
                    // them.
                    DismissAnimationListener listener = new DismissAnimationListener(this, 10);
                    // Both axes move to the payload point over 1500 ms and start together.
                    ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", new float[]{position.x});
                    animX.setDuration(1500);
                    animX.addListener(listener);
                    ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", new float[]{position.y});
                    animY.setDuration(1500);
                    animY.addListener(listener);
                    animX.start();
                    animY.start();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 25: {
                try {
                    // Hands owner, target and payload to launchFlyingObject together with a new
                    // NoOpCallback.
                    FaceFlyAnimator.launchFlyingObject((FaceFlyAnimator) this.owner, (ReactionItemState) this.target, (ReactionViewState) this.payload, new NoOpCallback(4));
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 26: {
                ((BaseActivity) this.owner).showSnackBarNow((String) this.target, (Integer) this.payload);
                break;
            } case 27: {
                try {
                    TextView counter = (TextView) this.owner;
                    ImageView icon = (ImageView) this.payload;
                    // Counting happens only while both target and icon are visible.
                    if (((View) this.target).getVisibility() == View.VISIBLE && icon.getVisibility() == View.VISIBLE) {
                        // the counter's tag holds the remaining count
                        if (counter.getTag() == null) {
                            // The first counted run seeds the tag with the recent count, so the
                            // first number shown is that count minus one; e.g. 3 shows 2, then 1,
                            // then 0.
                            counter.setTag(EffectsHelper.Companion.getRecentCount());
                        }
                        int value = (int) counter.getTag() - 1;
                        counter.setTag(value);
                        counter.setText(value + "");
                        // At zero or below, both counter and icon are hidden; because the icon is
                        // no longer visible, further runs stop counting.
                        if (value <= 0) {
                            icon.setVisibility(View.GONE);
                            counter.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } case 28: {
                Point point = (Point) this.payload;
                View view = (View) this.target;
                try {
                    // Width becomes point.x and height becomes point.y less owner's measured
                    // height, e.g. (1080, 1920) with an owner 200 tall gives 1080 by 1720.
                    view.getLayoutParams().width = point.x;
                    view.getLayoutParams().height = point.y - ((View) owner).getMeasuredHeight();
                    view.setLayoutParams(view.getLayoutParams());
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            } default: {
                // Every taskId without its own case lands here, so target must be a SurfaceView;
                // the sizing matches case 28.
                SurfaceView view = (SurfaceView) this.target;
                Point point = (Point) this.payload;
                try {
                    view.getLayoutParams().width = point.x;
                    view.getLayoutParams().height = point.y - ((View) owner).getMeasuredHeight();
                    view.setLayoutParams(view.getLayoutParams());
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
        }
    }

    /**
     * Loops on dequeueOutputBuffer with a 5000 microsecond timeout; negative ids, such as a
     * timeout or a format change, simply loop again. Each filled buffer is copied into a new array
     * behind a 7-byte header, released to the codec and written to payload, which must already be
     * open. The method returns after the buffer flagged end-of-stream.
     */
    public void drainEncoder() throws IOException {
        while (true) {
            int outputBufferId = ((TranscodeSession) this.owner).encoder.dequeueOutputBuffer((MediaCodec.BufferInfo) this.target, 5000);
            if (outputBufferId >= 0) {
                // An empty end-of-stream buffer skips writing and goes straight to the return.
                if ((((MediaCodec.BufferInfo) this.target).flags & 4) == 0 || ((MediaCodec.BufferInfo) this.target).size > 0) {
                    ByteBuffer outBuffer = ((TranscodeSession) this.owner).encoder.getOutputBuffer(outputBufferId);
                    int aacBufferSize = ((MediaCodec.BufferInfo) this.target).size;
                    // each AAC frame is prefixed with a 7-byte ADTS header
                    int aacPacketSize = aacBufferSize + 7;
                    byte[] aacPacket = new byte[aacPacketSize];
                    // Only bytes 3 to 5 depend on the frame: the full packet length, header
                    // included, is spread over them. For example, 393 data bytes give length 400,
                    // so byte 3 is 128 + (400 >> 11) = 128, byte 4 is (400 & 2047) >> 3 = 50, and
                    // byte 5 is ((400 & 7) << 5) + 31 = 31.
                    aacPacket[0] = -1;
                    aacPacket[1] = -7;
                    aacPacket[2] = 80;
                    aacPacket[3] = (byte) (Integer.valueOf(128).byteValue() + (aacPacketSize >> 11));
                    aacPacket[4] = (byte) ((aacPacketSize & 2047) >> 3);
                    aacPacket[5] = (byte) (((aacPacketSize & 7) << 5) + 31);
                    aacPacket[6] = -4;
                    // Copies exactly size bytes from the buffer's current position into the array
                    // after the header.
                    outBuffer.get(aacPacket, 7, aacBufferSize);
                    ((TranscodeSession) this.owner).encoder.releaseOutputBuffer(outputBufferId, false);

                    ((DataOutputStream) (this.payload)).write(aacPacket);

                    TranscodeListener listener = ((TranscodeSession) this.owner).listener;
                    if (listener != null) {
                        // Encoding fills only the first half of the progress range: e.g.
                        // presentationTimeUs 3,000,000 for a 6000 ms file gives 3e6 / 6e6 * 0.5 =
                        // 0.25. This is float division, so a durationMs of 0 gives Infinity or NaN
                        // instead of throwing.
                        float progress = (float) ((MediaCodec.BufferInfo) this.target).presentationTimeUs * 1.0F / (float) (((TranscodeSession) this.owner).durationMs * 1000L) * 0.5F;
                        // progressCallback must be non-null whenever a listener is set; otherwise
                        // the NullPointerException ends the drain through run's catch.
                        TranscodeListener.Progress pl = listener.progressCallback;
                        pl.onProgress(progress);
                    }
                    // Non-final buffers continue the loop; the end-of-stream buffer reports
                    // exactly 0.5 and returns.
                    if ((((MediaCodec.BufferInfo) this.target).flags & 4) == 0) {
                        continue;
                    }
                    Log.d("AudioTransCoder", "Encode output reach eos.");
                    listener = ((TranscodeSession) this.owner).listener;
                    if (listener != null) {
                        TranscodeListener.Progress pl = listener.progressCallback;
                        pl.onProgress(0.5F);
                    }
                }
                return;
            }
        }

    }

    /**
     * Stops and releases the encoder, then flushes and closes the stream, setting each to null, so
     * a second call does nothing. A failing flush or close is printed, and payload is still
     * cleared.
     */
    public void releaseResources() {
        if (((TranscodeSession) this.owner).encoder != null) {
            ((TranscodeSession) this.owner).encoder.stop();
            ((TranscodeSession) this.owner).encoder.release();
            ((TranscodeSession) this.owner).encoder = null;
        }
        if ((((DataOutputStream) (this.payload))) != null) {
            try {
                ((DataOutputStream) (this.payload)).flush();
                ((DataOutputStream) (this.payload)).close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.payload = null;
        }
    }
}

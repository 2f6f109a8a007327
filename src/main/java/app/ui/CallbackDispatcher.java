/*
 * Routes one shared AsyncCallback to many unrelated screens. Each instance holds an integer kind
 * and a payload. onSuccesfull and onFailed switch on the kind, cast the payload to the type that
 * kind expects, and act on it: chat photo loading, email verification, story saving, broadcast
 * effects, seat and grid updates, announcements and game answers. A payload that does not match
 * its kind fails with a ClassCastException, which many branches catch and pass to CrashReporter.
 * Kind 27 hands off to showReaction. Some branches create further callbacks, such as
 * ResultCallback or DeferredAction, that point back at this instance.
 */
package app.ui;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.base2.BaseItemAdapter;
import app.base2.PrefsManager;
import app.base2.AsyncCallback;
import app.broadcast.AnimationTask;
import app.broadcast.AnnouncementClickListener;
import app.broadcast.BroadcastAnnouncement;
import app.broadcast.BroadcastGameOverlay;
import app.broadcast.BroadcastPanel;
import app.broadcast.BroadcastRecorder;
import app.broadcast.BroadcastTask;
import app.broadcast.BroadcastTaskRunnable;
import app.broadcast.CardClickListener;
import app.broadcast.ContactEntry;
import app.broadcast.DeferredAction;
import app.broadcast.FaceMaskToolClickListener;
import app.broadcast.FacePanel;
import app.broadcast.MenuItemClickListener;
import app.broadcast.NextMatchController;
import app.broadcast.LiveBroadcastController;
import app.broadcast.SeatTag;
import app.broadcast.SeatUpdateCallback;
import app.broadcast.ViewState;
import app.broadcast.TopListPage;
import app.broadcast.conference.ConferenceGridController;
import app.broadcast.conference.SeatClickListener;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.game.ViewMoreIndicator;
import app.broadcast.game.WordGameController;
import app.call.BroadcastOverlay;
import app.call.ClickDispatcher;
import app.call.ActionClickListener;
import app.call.ResultCallback;
import app.call.UiTaskRunnable;
import app.storage.ImageLoader;
import app.payout.EmailVerificationController;
import app.story.CommentSendListener;
import app.story.StoryActions;
import app.story.TaskCallback;
import app.telbelor.edit.StoryThumbnailBuilder;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.FormClickListener;
import app.util.VersusSession;
import animation.reaction.BroadcastEffects;
import animation.reaction.FlyInTask;
import animation.reaction.ImageLoadCallback;
import animation.reaction.UiTask;
import animation.reaction.UiDispatchTask;
import animation.reaction.ViewTask;

import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryProgressUpdater;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Cart;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.ResultSet;

import capture.CapturedArgs;

import java.io.File;
import java.util.ArrayList;

// Shared listener: kind selects which callback body runs, payload is the object it acts on.
public final class CallbackDispatcher implements AsyncCallback {
    /**
     * Picks the branch in onSuccesfull and onFailed. Values 0 to 28 each have their own success
     * case, and any other value falls to the default game-answer branch.
     */
    public final int kind;
    /**
     * The object the chosen branch casts and acts on. Its required type depends on kind; kind 16
     * accepts either a LiveBroadcastController or a SeatUpdateCallback.
     */
    public final Object payload;

    /**
     * Arguments come payload first and kind second, the reverse of the field order.
     */
    public CallbackDispatcher(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Places a reaction over the word game. The payload is an ImageLoadCallback whose source is
     * the captured request with container, observer, controller, animator, queue, index, size and
     * reaction. The args are not read.
     */
    private final void showReaction(Object... args) {
        ImageLoadCallback task = (ImageLoadCallback) this.payload;
        CapturedArgs request = (CapturedArgs) task.source;
        BroadcastEffects effects;
        ArrayList views;
        try {
            // controller.ended decides the path. While the word game is still running, the
            // observer image is only shown in the container, with no stacking and no animation.
            if (!((WordGameController) request.controller).ended) {
                BroadcastEffects.showImage((RelativeLayout) request.container, (ImageViewObserver) request.observer, null);
                return;
            }
            // Earlier replies are animated for the game state and task.position before the new row
            // is stacked and built.
            BroadcastEffects.animateWordgameReplies((BroadcastEffects) request.animator, (ArrayList) request.queue,
                    ((WordGameController) request.controller).gameState, task.position, true);
            effects = (BroadcastEffects) request.animator;
            views = (ArrayList) request.queue;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }
        // task.view holds the point where the new reaction row is placed, relative to the
        // container.
        Point position = (Point) task.view;
        try {
            BroadcastEffects.stackViews(effects, views, position, request.index, true);
            LinearLayout layout = new LinearLayout(effects.context);
            layout.setTag(R.layout.broadcast_wordgame_view, "wordgame");
            layout.setGravity(Gravity.CENTER);
            ((ImageViewObserver) request.observer).setVisibility(View.VISIBLE);
            ((ImageViewObserver) request.observer).setX(0.0F);
            ((ImageViewObserver) request.observer).setY(0.0F);
            // The observer's translation was reset to zero just above, so it sits at the start of
            // the new row instead of keeping an earlier offset.
            layout.addView((ImageViewObserver) request.observer);
            FrameLayout animationFrame = new FrameLayout(effects.context);
            // The frame is request.size pixels square with a 2 dp bottom margin. The same size is
            // used below as the animation's minimum width and height.
            LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(request.size, request.size);
            frameParams.bottomMargin = AppUtils.dpToPx(effects.context, 2);
            animationFrame.setLayoutParams(frameParams);
            layout.addView(animationFrame);
            ((RelativeLayout) request.container).addView(layout);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL, set on the params that place the
            // row.
            layoutParams.setLayoutDirection(1);
            layout.setLayoutParams(layoutParams);
            layout.setX(position.x);
            layout.setY(position.y);
            // The new row is appended to the same queue list that was handed to
            // animateWordgameReplies and stackViews above.
            views.add(layout);
            String path;
            float scale;
            // Known reaction names map to bundled zip animations with their own scale. For
            // example, "clap" loads clapping_hands.zip at 2.5 and "angry" loads angry.zip at 3.
            // The scale is applied to both axes only when createView returns a view.
            if ("angry".equals(request.reaction)) {
                path = "angry.zip";
                scale = 3.0F;
            } else if ("laughemoji".equals(request.reaction)) {
                path = "laughemoji.zip";
                scale = 1.0F;
            } else if ("shocked".equals(request.reaction)) {
                path = "shocked.zip";
                scale = 2.0F;
            } else if ("loveheart".equals(request.reaction)) {
                path = "loveheart.zip";
                scale = 2.0F;
            } else if ("fearemoji".equals(request.reaction)) {
                path = "fearemoji.zip";
                scale = 2.0F;
            } else if ("cryemoji".equals(request.reaction)) {
                path = "cryemoji.zip";
                scale = 2.0F;
            } else if ("clap".equals(request.reaction)) {
                path = "clapping_hands.zip";
                scale = 2.5F;
            } else {
                // Any other name is treated as an address. One that already starts with "http" is
                // used as is; anything else is appended to the server base URL after "/img", so
                // "/a.zip" becomes base URL + "/img/a.zip".
                path = !request.reaction.startsWith("http") ? AppHelper.getServerBaseUrl() + "/img" + request.reaction : request.reaction;
                scale = 1.0F;
            }
            AnimationParams params = new AnimationParams();
            params.activity = effects.activity;
            params.container = animationFrame;
            params.source = path;
            params.minWidth = request.size;
            params.minHeight = request.size;
            params.speed = 50F;
            // The listener is a kind-12 ResultCallback pointing back at this dispatcher, carrying
            // the row layout.
            params.listener = new ResultCallback(this, layout, 12);
            View reactionView = AnimationLoader.INSTANCE.createView(params);
            if (reactionView != null) {
                reactionView.setScaleX(scale);
                reactionView.setScaleY(scale);
            }
        } catch (Exception e) {
            // Failures after stacking are reported only; by then the row may already be in the
            // container and in the views list.
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * No failure branch reads args. Kinds other than 4, 8, 21 and 25 ignore failure.
     */
    @Override
    public final void onFailed(Object... args) {
        switch (this.kind) {
            case 4:
                {
                    // A failed save keeps the progress bar hidden and shows the save-or-share
                    // error. This is the same text that the success path shows as a toast when no
                    // file arrives.
                    UiTaskRunnable runnable = (UiTaskRunnable) this.payload;
                    ((StoryActions) runnable.target).activity.hideProgressBar();
                    ((StoryActions) runnable.target).activity.showMsg(AppUtils.getString(R.string.story_saveshare_video_error));
                    return;
                }
            case 8:
                ((app.telbelor.edit.ViewTask) this.payload).owner.showPlaceholder();
                return;
            case 21:
                // A failed top-list load falls back to reloading page 0. An exception from that
                // reload is reported, not rethrown.
                try {
                    ((TopListPage) this.payload).loadPage(0);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 25:
                // Kinds 8 and 25 have no try here, so an exception from them reaches the caller of
                // onFailed.
                BroadcastEffects.finish((BroadcastEffects) ((AnimationTask) this.payload).host);
                return;
            default:
                return;
        }
    }

    /**
     * Several success branches read args, and the expected shape depends on kind. Kind 2 needs
     * three Strings, kinds 6 and 7 an Integer color, kind 4 a File, kind 19 any non-empty array,
     * kind 21 a ResultSet, and the default branch a String answer.
     */
    @Override
    public final void onSuccesfull(Object... args) {
        switch (this.kind) {
            case 0:
                try {
                    ChatPhotoController controller = (ChatPhotoController) this.payload;
                    // pendingIndex is advanced before loadNextPending runs, so an index of 0
                    // becomes 1 before the next load call.
                    controller.pendingIndex++;
                    ChatPhotoController.loadNextPending(controller);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 1:
                {
                    FormClickListener listener = (FormClickListener) this.payload;
                    // The error is cleared, both views are shown again, and emailVerifying is
                    // reset to false.
                    try {
                        ((EmailVerificationController) listener.owner).showError(null);
                        ((View) listener.source).setVisibility(View.VISIBLE);
                        ((View) listener.context).setVisibility(View.VISIBLE);
                        ((EmailVerificationController) listener.owner).emailVerifying = false;
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 2:
                try {
                    EmailVerificationController controller = (EmailVerificationController) ((ClickDispatcher) this.payload).owner;
                    // The three Strings in args[0] to args[2] are forwarded. Fewer args or a
                    // non-String throws before navigate and is caught by the outer try; failures
                    // inside navigate hit the inner catch.
                    Object[] values = {(String) args[0], (String) args[1], (String) args[2]};
                    try {
                        ((ImageLoader) MainActivity.instance.navigator).navigate(controller, 135, true, values);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 3:
                try {
                    ((CommentSendListener) this.payload).presenter.loadPage(0);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 4:
                {
                    StoryActions actions = (StoryActions) ((UiTaskRunnable) this.payload).target;
                    try {
                        // The progress bar is hidden first, so it goes away whatever the outcome.
                        actions.activity.hideProgressBar();
                        File file = (File) args[0];
                        // A null file only shows a toast. A video is passed to
                        // StoryThumbnailBuilder.processVideo with a kind-7 ResultCallback on this
                        // dispatcher and the file. A photo is saved to the gallery at once and
                        // confirmed with a message.
                        if (file != null) {
                            if (actions.story.isVideo()) {
                                new StoryThumbnailBuilder().processVideo(file, new ResultCallback(this, file, 7));
                            } else {
                                // This line is reached only when isVideo() is false, so the type
                                // argument here evaluates to "P".
                                AppUtils.saveToGallery(actions.activity, file, actions.story.isVideo() ? "V" : "P");
                                actions.activity.showMsg(AppUtils.getString(R.string.story_savedto_gallery));
                            }
                        } else {
                            actions.activity.showToast(AppUtils.getString(R.string.story_saveshare_video_error));
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 5:
                try {
                    StoryProgressUpdater updater = ((StoryActions) this.payload).storyEditor;
                    // A null storyEditor skips navigation. Otherwise the navigator is called with
                    // 129 only when isOwnStory is set, and anything it throws is reported by the
                    // inner catch.
                    if (updater != null) {
                        StoryActivity activity = updater.activity;
                        try {
                            if (activity.isOwnStory) {
                                ((ImageLoader) MainActivity.instance.navigator).navigate(activity, 129, false);
                            }
                        } catch (Throwable e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            // Kinds 6 and 7 apply a color from args[0]: kind 6 as the background of a View, kind 7
            // as the text color of a TextView. A null or non-Integer argument throws on the cast
            // or the unboxing and is reported.
            case 6:
                try {
                    int color = (Integer) args[0];
                    ((View) this.payload).setBackgroundColor(color);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 7:
                try {
                    int color = (Integer) args[0];
                    ((TextView) this.payload).setTextColor(color);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            // Kind 8 does its work only on failure, so success is a no-op.
            case 8:
                return;
            case 9:
                {
                    BroadcastGameOverlay overlay = ((AnnouncementClickListener) this.payload).owner;
                    try {
                        // This removes the selected announcement from the stored LIVE_ANNOUNCEMENT
                        // string and writes the rest back. A failed write is reported with false,
                        // and the overlay is refreshed anyway.
                        String announcement = BroadcastAnnouncement.buildAnnouncement((ContactEntry) overlay.timer);
                        String remaining = BroadcastAnnouncement.removeAnnouncement(PrefsManager.getInstance().getString("LIVE_ANNOUNCEMENT"), announcement);
                        PrefsManager prefs = PrefsManager.getInstance();
                        try {
                            prefs.prefs.putString("LIVE_ANNOUNCEMENT", remaining);
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, false);
                        }
                        overlay.refreshAnnouncements(true);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 10:
                {
                    CardClickListener listener = (CardClickListener) this.payload;
                    // Kinds 10 and 11 differ only in the last flag passed to applyCardColor:
                    // true here, false below.
                    BroadcastGameOverlay.applyCardColor(listener.owner, listener.card, args[0], true);
                    return;
                }
            case 11:
                {
                    CardClickListener listener = (CardClickListener) this.payload;
                    BroadcastGameOverlay.applyCardColor(listener.owner, listener.card, args[0], false);
                    return;
                }
            // There is no try here, so a payload that is not a BroadcastRecorder, or a null
            // dialog, throws to the caller.
            case 12:
                ((BroadcastRecorder) this.payload).dialog.show();
                return;
            case 13:
                try {
                    ((VersusSession) this.payload).joinBroadcast();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 14:
                try {
                    FacePanel panel = ((FaceMaskToolClickListener) this.payload).panel;
                    // The selected face model is deleted from the cached models, and the pages
                    // are rebuilt from the models left.
                    Long modelId = panel.selectedFace.sessionId;
                    ArrayList ids = new ArrayList<>();
                    ids.add(modelId);
                    panel.mergeFaceModels(app.util3.AppUtils.deleteMediaItems("media_type_face_model", app.util3.AppUtils.buildSessionId("media_type_face_model"), ids));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 15:
                try {
                    MenuItemClickListener listener = (MenuItemClickListener) this.payload;
                    // When the menu state holds a grid listener, the conference grid callbacks get
                    // onParticipantChanged with that listener's participant id and true. Otherwise
                    // the owner leaves the stream of the menu model's id.
                    ViewState menu = listener.state;
                    CallbackTask gridHolder = menu.listener;
                    if (gridHolder != null) {
                        try {
                            ((ConferenceGridController) gridHolder.payload).callbacks.onParticipantChanged(((Participant) gridHolder.owner).getId(), true);
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                    } else {
                        listener.owner.leaveStream(menu.model.getId(), true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 16:
                {
                    // The live chat's translate dialog closed (LiveBroadcastController makes this
                    // kind too): the message it was opened for is translated with the settings
                    // just chosen.
                    if (this.payload instanceof LiveBroadcastController) {
                        LiveBroadcastController controller = (LiveBroadcastController) this.payload;
                        try {
                            controller.showMessageText(controller.message);
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                        return;
                    }
                    // Here the payload is a SeatUpdateCallback. Its participant's seat is updated,
                    // and so is every tagged seat with the same participant id whose session id
                    // differs from the callback's non-null one. The page is then refreshed. For
                    // example, callback id 7 with session "b" also updates a seat tagged id 7,
                    // session "a".
                    SeatUpdateCallback callback = (SeatUpdateCallback) this.payload;
                    try {
                        callback.updateSeat(callback.participant);
                        // Children without a SeatTag, or whose tag has no participant, are
                        // skipped.
                        for (int i = 0; i < callback.page.seatContainer.getChildCount(); i++) {
                            View child = callback.page.seatContainer.getChildAt(i);
                            if (child != null && child.getTag() instanceof SeatTag) {
                                SeatTag tag = (SeatTag) child.getTag();
                                if (tag.participant != null && callback.participant.getId() != null
                                        && callback.participant.getId().equals(tag.participant.getId())
                                        && callback.participant.getSessionId() != null
                                        && !callback.participant.getSessionId().equals(tag.participant.getSessionId())) {
                                    callback.updateSeat(tag.participant);
                                }
                            }
                        }
                        callback.page.refresh(true);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 17:
                {
                    BroadcastTask handler = (BroadcastTask) this.payload;
                    // Next match mode is on for a viewer who just joined: only a non-blank
                    // <bnm_queue> value (the broadcaster's queue) is shown in the queue view. A
                    // missing tag shows nothing.
                    String queue = AppUtils.extractTag(handler.data, "<bnm_queue>");
                    if (!AppUtils.isBlank(queue)) {
                        NextMatchController sender = handler.handler.broadcastView.getConnection();
                        sender.messenger.updateQueue(sender.queueView, queue);
                    }
                    return;
                }
            case 18:
                {
                    BroadcastPanel panel = (BroadcastPanel) this.payload;
                    try {
                        // A command with audioOnly set to false is sent through requestManager
                        // with 410 for this broadcast's id. Only then is the panel's own audio
                        // state set to match.
                        panel.requestManager.sendCommand(panel.broadcast.getId(), "<audioOnly>false</audioOnly>", 410);
                        panel.updateAudioState(false);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 19:
                {
                    BroadcastPanel panel = (BroadcastPanel) ((ClickActionListener) this.payload).owner;
                    // Null or empty args send nothing. Otherwise args[0] is sent as text, a
                    // sticker is marked as sent, text-message mode is left, and the soft keyboard
                    // is hidden; "input_method" is Context.INPUT_METHOD_SERVICE.
                    if (args != null) {
                        try {
                            if (args.length > 0) {
                                panel.sendMessage(String.valueOf(args[0]), true);
                                panel.stickerSent = true;
                                panel.setTextMessageMode(null, false);
                                ((InputMethodManager) panel.activity.getSystemService("input_method"))
                                        .hideSoftInputFromWindow(panel.messageHintView.getWindowToken(), 0);
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                    }
                    return;
                }
            case 20:
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one. The args are handed on as a kind-9 DeferredAction (its default
                // branch) that runs on a later message.
                new Handler().post(new DeferredAction(this, args, 9));
                return;
            case 21:
                try {
                    // The model is updated even when buildPodium returns null. Locks are taken
                    // adapter first, then page. The list adapter is attached only the first time
                    // rows arrive.
                    if (args != null && args.length > 0) {
                        ResultSet result = (ResultSet) args[0];
                        // A null ResultSet, or one without meta, leaves the page untouched. A
                        // non-ResultSet argument fails the cast and is reported.
                        if (result != null && result.getMeta() != null) {
                            TopListPage page = (TopListPage) this.payload;
                            page.model = result;
                            Object[] rows = page.buildPodium(result.getMeta().getLines());
                            if (rows != null) {
                                synchronized (page.adapter) {
                                    synchronized (page) {
                                        if (page.gridView2.getAdapter() == null) {
                                            page.attachGrid(page.gridView2);
                                        }
                                    }
                                    // Rows are added, and loading is cleared before
                                    // notifyDataSetChanged, so the redraw sees the final state.
                                    page.adapter.addItems(rows, false);
                                    BaseItemAdapter adapter = page.adapter;
                                    adapter.loading = false;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 22:
                {
                    BroadcastTaskRunnable listener = (BroadcastTaskRunnable) this.payload;
                    // The gift's sound is released before finish is called on the effects.
                    try {
                        ((UiTask) listener.target).owner.releasePlayers();
                        BroadcastEffects.finish(((UiTask) listener.target).owner);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 23:
                // Kind 23 reaches the effects through two nested payloads, a ViewTask and then a
                // UiDispatchTask, and has no try.
                BroadcastEffects.finish(((UiDispatchTask) ((ViewTask) this.payload).payload).owner);
                return;
            case 24:
                {
                    TaskCallback callback = (TaskCallback) this.payload;
                    try {
                        BroadcastOverlay overlay = (BroadcastOverlay) ((ViewTask) callback.third).payload;
                        ((BroadcastEffects) overlay.primary).hideEffect(null, (ImageViewObserver) overlay.secondary);
                        Object tag = ((ImageViewObserver) overlay.secondary).getTag();
                        LottieAnimationView animationView = tag instanceof LottieAnimationView ? (LottieAnimationView) tag : null;
                        AnimationLoader.INSTANCE.cancelAnimations(animationView);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 25:
                // Kind 25 finishes the host effects on success and on failure alike.
                BroadcastEffects.finish((BroadcastEffects) ((AnimationTask) this.payload).host);
                return;
            case 26:
                {
                    View view = ((FlyInTask) this.payload).view;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            case 27:
                // showReaction catches its own exceptions, so nothing from the reaction path
                // reaches the caller.
                showReaction(args);
                return;
            case 28:
                try {
                    ((SeatClickListener) this.payload).manager.seatsAdapter.relayoutGrid();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                {
                    // The casts and args[0] sit outside the try, so a wrong payload or empty args
                    // throws to the caller. The tag is bumped before any game is looked up, so
                    // attempts count even with no active game. For example, null becomes 1, 1
                    // becomes 2, 2 becomes 3, and at 3 nothing changes. The emoji picked from the
                    // "view more" reactions of a game's radial menu goes out as a reaction in a
                    // block or candy game, and as a bravo in a word game or puzzle ("WG", "PZ").
                    ViewMoreIndicator callback = (ViewMoreIndicator) ((ActionClickListener) this.payload).target;
                    String answer = (String) args[0];
                    View gameView = callback.container;
                    try {
                        // the tag counts answers sent from this view; nothing is sent after the third
                        Integer attempts = (Integer) gameView.getTag(R.id.broadcast_game_view);
                        if (attempts == null || attempts == 1 || attempts == 2) {
                            gameView.setTag(R.id.broadcast_game_view, Integer.valueOf(attempts == null ? 1 : attempts + 1));
                            BaseActivity activity = callback.activity;
                            if (activity instanceof LiveVideoBroadcastActivity) {
                                GameBroadcastController game = ((LiveVideoBroadcastActivity) activity).broadcastController.getGameController();
                                if (game != null && game.isGameRunning()) {
                                    if (game.isOnlyOtherGameActive()) {
                                        game.presenter.sendReaction(game.currentGame.state.getCurrentRound(), answer);
                                    } else if ("WG".equals(game.layoutModeratorList) || "PZ".equals(game.layoutModeratorList)) {
                                        game.getState().sendBravo(answer);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
        }
    }
}

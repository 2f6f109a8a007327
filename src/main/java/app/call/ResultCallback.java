/*
 * Serves as one AsyncCallback whose int type picks among many unrelated completion handlers, with
 * obj and value holding the context each handler casts to its own classes. onSuccesfull and
 * onFailed switch on the same codes, so one instance handles both outcomes of one operation, and
 * codes not listed fall to a default that drives FilterDialog path processing. Some handlers
 * chain: type 6 creates a type-5 callback around itself, and type 11 forwards its results to
 * another ResultCallback. Many branches catch exceptions and hand them to CrashReporter instead of
 * throwing.
 */
package app.call;

import app.broadcast.BroadcastTaskRunnable;
import app.broadcast.FaceCallback;
import app.broadcast.GameHelper;
import app.broadcast.conference.ConferenceGridController;
import app.broadcast.conference.ConferenceListener;
import app.broadcast.conference.ParticipantView;
import app.broadcast.game.AnswerResultCallback;
import app.broadcast.game.BroadcastGameAnimator;
import app.broadcast.game.BroadcastWordGame;
import app.broadcast.game.EmojiPuzzle;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.game.MultiCallbackListener;
import app.broadcast.game.QuestionEntry;
import app.broadcast.game.WordGameController;
import animation.reaction.BroadcastEffects;
import animation.reaction.ImageLoadCallback;
import animation.reaction.UiDispatchTask;
import animation.reaction.ViewTask;
import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.base2.SelectionManager;
import app.base2.TaskProgressDialog;
import app.base2.UserSettings;
import app.call2.StatsCollector;
import app.candy2.BroadcastController;
import app.chat.image.FilterDialog;
import app.conference.ConferenceRegistry;
import app.effect.DispatchRunnable;
import app.game.CandyGameState;
import app.game.ResetFlagListener;
import app.payout.EmailVerificationController;
import app.payout.NoOpCallback;
import app.story.StoryActions;
import app.story.StoryCache;
import app.story.StoryController;
import app.ui.CallbackDispatcher;
import app.ui.ChatWindow;
import app.telbelor.edit.StoryThumbnailBuilder;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.video2.VideoCallSession;

import helpers.ValueUtils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.FilterItemClickListener;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.social.SocialNetwork;
import com.mobile.eris.socket.WebSocket;

import capture.CapturedArgs;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public final class ResultCallback implements AsyncCallback {
    /**
     * Primary context, whose class depends on type: for example a StoryActions for 6, a
     * ConferenceRegistry for 8, or another ResultCallback for 5 and 11.
     */
    public final Object obj;
    // selects which callback behaviour this instance implements
    public final int type;
    /**
     * Secondary context, usually the item a handler acts on, such as a temporary File to delete, a
     * view to remove or a dialog to complete.
     */
    public final Object value;

    /**
     * Stores obj and obj2 in that order; type 6 uses this form to chain a type-5 callback, with
     * itself as obj and the input file as value.
     */
    public ResultCallback(Object obj, Object obj2, int i) {
        this.type = i;
        this.obj = obj;
        this.value = obj2;
    }

    /**
     * The order is swapped here: the view goes into value and the third argument into obj, so
     * callers must pass the context last.
     */
    public ResultCallback(View view, int i, Object obj) {
        this.type = i;
        this.value = view;
        this.obj = obj;
    }

    /**
     * Success path for type 19. objArr[0] must be a Boolean, and the GameHelper in value is
     * released both on the normal path and in the catch block.
     */
    private final void updatePlayback(Object... objArr) {
        try {
            Object obj = this.obj;
            CandyGameState gameScreen = (CandyGameState) obj;
            boolean booleanValue = ((Boolean) objArr[0]).booleanValue();
            gameScreen.getClass();
            gameScreen = (CandyGameState) obj;
            BroadcastController broadcastController = gameScreen.controller;
            // A secondary controller that is not paused forwards the outcome to its theme before
            // the helper is released.
            if (broadcastController.isSecondary && !broadcastController.paused) {
                        broadcastController.candyTheme.sendAction(broadcastController.overlay.gameState, booleanValue, 0);
                      }
                     ((CandyGameState) this.obj).release((GameHelper) this.value);
            // A false outcome either ends a secondary game whose score has dropped to zero or
            // below, or unblocks the board so play can continue.
            if (!booleanValue) {
                gameScreen = (CandyGameState) obj;
                broadcastController = gameScreen.controller;
                if (broadcastController.isSecondary && broadcastController.overlay.gameState.score <= 0) {
                    synchronized (gameScreen.lock) {
                        gameScreen.controller.overlay.handleGameEvent(3);
                    }
                } else {
                    synchronized (gameScreen.lock) {
                        CandyGameState gameScreen2 = (CandyGameState) this.obj;
                        // Skipped once the game has finished, so a finished board is neither
                        // unblocked nor redrawn.
                        if (!gameScreen2.controller.gameState.finished) {
                            gameScreen2.busy = false;
                            ResetFlagListener flagListener = gameScreen2.resetListener;
                            if (flagListener != null) {
                                // The board lock is taken while the game lock is held; any other
                                // code that needs both must take them in this same order to avoid
                                // deadlock.
                                synchronized (flagListener.owner.board.lock) {
                                    flagListener.owner.board.animating = false;
                                }
                            }
                            gameScreen2.redraw();
                        }
                    }
                }
            }
            CandyGameState gameScreen3 = (CandyGameState) this.obj;
            BroadcastController broadcastController2 = gameScreen3.controller;
            // On the primary side, a presenter whose computed width no longer matches its stored
            // width is paused; after that, the presenter callback is cleared on every run that
            // does not throw.
            if (!broadcastController2.isSecondary && broadcastController2.presenter.computeWidth() != broadcastController2.presenter.width) {
                broadcastController2.presenter.setPaused(true);
            }
            ((CandyGameState) this.obj).controller.presenter.setCallback(null);
        } catch (Exception e) {
            ((CandyGameState) this.obj).release((GameHelper) this.value);
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override // app.base2.AsyncCallback
    public void onFailed(Object... objArr) {
        // Failure handlers mostly undo side effects: they delete temporary files, close progress
        // UI and remove queued reaction views. The codes listed first ignore failure entirely.
        switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
                return;
            case 3:
                try {
                    // Uses whichever activity is on top of the stack, because this callback holds
                    // only the socket and the message.
                    ActivityStack.getTopActivity().showToast(AppUtils.getString(R.string.live_stream_player_notconnecting));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                    return;
                }
            // The chained type-5 callback owns the temporary input file. On failure the file is
            // deleted, and the error is shown through the StoryActions held by the type-6 callback
            // in obj.
            case 5:
                try {
                    ((File) this.value).delete();
                    ((StoryActions) ((ResultCallback) this.obj).obj).activity.showMsg(AppUtils.getString(R.string.story_saveshare_video_error));
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                    return;
                }
            case 6:
                ((StoryActions) this.obj).activity.hideProgressBar();
                return;
            // Removes the temporary file when saving it to the gallery fails.
            case 7:
                try {
                    ((File) this.value).delete();
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.reportSafely(e3, true);
                    return;
                }
            // The failed reply view is dropped from the queue and from its container, then the
            // remaining views are restacked; unlike the success path, no word-game animation runs.
            case 12:
                ImageLoadCallback imageLoadCallback = (ImageLoadCallback) ((CallbackDispatcher) this.obj).payload;
                ArrayList arrayList = (ArrayList) ((CapturedArgs) imageLoadCallback.source).queue;
                LinearLayout linearLayout = (LinearLayout) this.value;
                arrayList.remove(linearLayout);
                CapturedArgs reactionState = (CapturedArgs) imageLoadCallback.source;
                BroadcastEffects broadcastEffects = (BroadcastEffects) reactionState.animator;
                RelativeLayout relativeLayout = (RelativeLayout) reactionState.container;
                broadcastEffects.getClass();
                BroadcastEffects.removeViewAndNotify(relativeLayout, linearLayout, null);
                CapturedArgs reactionState2 = (CapturedArgs) imageLoadCallback.source;
                BroadcastEffects.stackViews((BroadcastEffects) reactionState2.animator, (ArrayList) reactionState2.queue, (Point) imageLoadCallback.view, reactionState2.index, false);
                return;
            // Same cleanup as code 12, but for the game animator, reached through two nested
            // MultiCallbackListener payloads.
            case 14:
                MultiCallbackListener multiCallbackListener = (MultiCallbackListener) ((ViewTask) this.obj).payload;
                ImageLoadCallback imageLoadCallback2 = (ImageLoadCallback) ((MultiCallbackListener) multiCallbackListener.payload).payload;
                LinearLayout linearLayout2 = (LinearLayout) this.value;
                ((ArrayList) ((CapturedArgs) imageLoadCallback2.source).queue).remove(linearLayout2);
                CapturedArgs reactionState3 = (CapturedArgs) imageLoadCallback2.source;
                ((BroadcastGameAnimator) reactionState3.animator).removeGameView((RelativeLayout) reactionState3.container, linearLayout2, null);
                CapturedArgs reactionState4 = (CapturedArgs) imageLoadCallback2.source;
                BroadcastGameAnimator.layoutGameViews((BroadcastGameAnimator) reactionState4.animator, (ArrayList) reactionState4.queue, (Point) imageLoadCallback2.view, reactionState4.index, false);
                return;
            // A failure still releases the GameHelper, so it is not held after the operation ends.
            case 19:
                ((CandyGameState) this.obj).release((GameHelper) this.value);
                return;
            case 21:
                try {
                    ((TaskProgressDialog) this.value).fail();
                    return;
                } catch (Exception e4) {
                    CrashReporter.instance.reportSafely(e4, true);
                    return;
                }
            // Any unlisted code is a FilterDialog step: a failed path adds nothing to result, and
            // processing moves on to the next path.
            default:
                ((FilterDialog) this.obj).processNextPath((MultiCallbackListener) this.value);
                return;
        }
    }

    @Override // app.base2.AsyncCallback
    public void onSuccesfull(Object... objArr) {
        // objArr holds the operation's results, and each branch casts its elements to what its
        // producer returns, for example a Bitmap for 0 and 13 or a File for 5 to 7.
        switch (this.type) {
            case 0:
                ImageView imageView = (ImageView) this.obj;
                try {
                    Bitmap bitmap = (Bitmap) objArr[0];
                    View view = (View) this.value;
                    // The image is fixed at 180dp wide. Its height comes from
                    // ValueUtils.scaleRound, given the bitmap's height, its width and that target
                    // width, and the corners are rounded with radius 16.
                    int dpToPx = AppUtils.dpToPx(view.getContext(), 180);
                    int scaleRound = ValueUtils.scaleRound(bitmap.getHeight(), bitmap.getWidth(), dpToPx);
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(dpToPx, scaleRound));
                    imageView.setImageDrawable(ImageLoader.getInstance().roundedDrawable(imageView.getContext(), bitmap, 16.0f));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 1:
                ChatWindow chatWindow = (ChatWindow) this.obj;
                // A null or empty result is ignored. Otherwise the first element is a URL, stored
                // as the record's extra URL after the selection toolbar is reset to its current
                // id.
                if (objArr != null) {
                    try {
                        if (objArr.length > 0) {
                            String str = (String) objArr[0];
                            SelectionManager selectionManager = chatWindow.adapter.selectionManager;
                            selectionManager.switchToolbar(selectionManager.toolbarId);
                            chatWindow.activity.chatController.updateExtraUrl((ChatRecord) this.value, str);
                            return;
                        }
                        return;
                    } catch (Exception e2) {
                        CrashReporter.instance.reportSafely(e2, true);
                        return;
                    }
                }
                return;
            case 2:
                try {
                    // Three string results, plus the NoOpCallback in value, are forwarded in that
                    // order to the shared image loader's dispatch for the verification controller.
                    String str2 = (String) objArr[0];
                    String str3 = (String) objArr[1];
                    String str4 = (String) objArr[2];
                    MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().currentActivity;
                    mainActivity.getClass();
                    ((app.storage.ImageLoader) MainActivity.shared.imageLoader).dispatch((EmailVerificationController) this.obj, 138, true, new Object[]{str2, str3, str4, (NoOpCallback) this.value});
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.reportSafely(e3, true);
                    return;
                }
            // The JSON message in value is sent only after the socket reports success; the failure
            // path shows a not-connecting toast instead.
            case 3:
                try {
                    ((WebSocket) this.obj).sendRaw((JSONObject) this.value);
                    return;
                } catch (Exception e4) {
                    CrashReporter.instance.reportSafely(e4, false);
                    return;
                }
            case 4:
                try {
                    // Each success advances timedPostIndex, and once it reaches the number of
                    // StoryCache listeners the view group is shown. With three listeners and a
                    // start of 0, the third success makes it 3 and reveals the view; later
                    // successes keep it visible.
                    int i = ((StoryController) this.obj).timedPostIndex + 1;
                    ((StoryController) this.obj).timedPostIndex = i;
                    StoryCache.getInstance().getClass();
                    if (i >= StoryCache.store.listeners.size()) {
                        ((ViewGroup) this.value).setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                } catch (Exception e5) {
                    CrashReporter.instance.reportSafely(e5, true);
                    return;
                }
            case 5:
                // Chained from type 6, so obj is that callback, and the StoryActions and the share
                // target string are read from its obj and value.
                ResultCallback resultCallback = (ResultCallback) this.obj;
                try {
                    File file = (File) objArr[0];
                    String name = ((StoryActions) resultCallback.obj).storyCatalog.getName();
                    StoryActions storyActions = (StoryActions) resultCallback.obj;
                    // The share payload is the processed file's absolute path and the localized
                    // message, joined by a pipe. After sharing, the original input file in value
                    // is deleted.
                    SocialNetwork.getInstance().shareContent(storyActions.activity, null, "android.intent.extra.STREAM", file.getAbsolutePath() + "|" + AppUtils.getString(R.string.story_shared_msg, name, ApplicationExt.getInstance().shareLink), (String) resultCallback.value);
                    ((File) this.value).delete();
                    return;
                } catch (Exception e6) {
                    CrashReporter.instance.reportSafely(e6, true);
                    return;
                }
            case 6:
                StoryActions storyActions2 = (StoryActions) this.obj;
                // The progress bar is hidden first, so it closes on every outcome. A null file
                // shows an error toast, a video is processed into a new file through a type-5
                // callback, and any other story is shared directly.
                try {
                    storyActions2.activity.hideProgressBar();
                    File file3 = (File) objArr[0];
                    if (file3 != null) {
                        if (storyActions2.story.isVideo()) {
                            new StoryThumbnailBuilder().processVideo(file3, new ResultCallback(this, file3, 5));
                            return;
                        } else {
                            SocialNetwork.getInstance().shareContent(storyActions2.activity, null, "android.intent.extra.STREAM", file3.getAbsolutePath() + "|" + AppUtils.getString(R.string.story_shared_msg, storyActions2.storyCatalog.getName(), ApplicationExt.getInstance().shareLink), (String) this.value);
                            return;
                        }
                    }
                    storyActions2.activity.showToast(AppUtils.getString(R.string.story_saveshare_video_error));
                    return;
                } catch (Exception e7) {
                    CrashReporter.instance.reportSafely(e7, true);
                    return;
                }
            case 7:
                CallbackDispatcher callbackDispatcher = (CallbackDispatcher) this.obj;
                try {
                    File file4 = (File) objArr[0];
                    StoryActions storyActions3 = (StoryActions) ((UiTaskRunnable) callbackDispatcher.payload).target;
                    // The gallery type is V for video stories and P otherwise, and the temporary
                    // file in value is deleted after saving.
                    String str5 = "P";
                    if (storyActions3.story.isVideo()) {
                        str5 = "V";
                    }
                    AppUtils.saveToGallery(storyActions3.activity, file4, str5);
                    ((StoryActions) ((UiTaskRunnable) callbackDispatcher.payload).target).activity.showMsg(AppUtils.getString(R.string.story_savedto_gallery));
                    ((File) this.value).delete();
                    return;
                } catch (Exception e8) {
                    CrashReporter.instance.reportSafely(e8, true);
                    return;
                }
            // Drops the session keyed by the Long in value from the registry.
            case 8:
                try {
                    ((ConferenceRegistry) this.obj).sessions.remove((Long) this.value);
                    return;
                } catch (Exception e9) {
                    CrashReporter.instance.reportSafely(e9, true);
                    return;
                }
            case 9:
                VideoCallSession videoCallSession = (VideoCallSession) this.obj;
                try {
                    // Both tracks are disposed and the audio track is cleared before the type-21
                    // UI task is posted. The listener in value is kept on the stats collector only
                    // when a collector exists.
                    videoCallSession.videoTrack.dispose();
                    videoCallSession.audioTrack.dispose();
                    videoCallSession.audioTrack = null;
                    ConferenceRegistry.getInstance().getActivity().runOnUiThread(new UiTaskRunnable(this, 21));
                    StatsCollector statsCollector = videoCallSession.connectionHolder.statsCollector;
                    if (statsCollector != null) {
                        statsCollector.savedRenderer = (ConferenceListener) this.value;
                        return;
                    }
                    return;
                } catch (Exception e10) {
                    CrashReporter.instance.reportSafely(e10, true);
                    return;
                }
            case 10:
                UiDispatchTask uiDispatchTask = (UiDispatchTask) ((BroadcastTaskRunnable) this.obj).target;
                try {
                    // Pending effects are flushed before the view returned in objArr[0] is removed
                    // from the container in value.
                    BroadcastEffects.flushQueue(uiDispatchTask.owner);
                    View view2 = (View) objArr[0];
                    BroadcastEffects effects = uiDispatchTask.owner;
                    RelativeLayout relativeLayout2 = (RelativeLayout) this.value;
                    effects.getClass();
                    BroadcastEffects.removeViewAndNotify(relativeLayout2, view2, null);
                    return;
                } catch (Exception e11) {
                    CrashReporter.instance.reportSafely(e11, true);
                    return;
                }
            case 11:
                try {
                    FilterItemClickListener filterItemClickListener = (FilterItemClickListener) this.value;
                    // The filter item is moved to its selected index, and then the same results
                    // are forwarded unchanged to the wrapped callback in obj.
                    filterItemClickListener.setCurrentItem(filterItemClickListener.getSelectedIndex());
                    ((ResultCallback) this.obj).onSuccesfull(objArr);
                    return;
                } catch (Exception e12) {
                    CrashReporter.instance.reportSafely(e12, true);
                    return;
                }
            case 12:
                LinearLayout linearLayout = (LinearLayout) this.value;
                ImageLoadCallback imageLoadCallback = (ImageLoadCallback) ((CallbackDispatcher) this.obj).payload;
                try {
                    ((ArrayList) ((CapturedArgs) imageLoadCallback.source).queue).remove(linearLayout);
                    CapturedArgs reactionState = (CapturedArgs) imageLoadCallback.source;
                    BroadcastEffects broadcastEffects = (BroadcastEffects) reactionState.animator;
                    RelativeLayout relativeLayout3 = (RelativeLayout) reactionState.container;
                    broadcastEffects.getClass();
                    BroadcastEffects.removeViewAndNotify(relativeLayout3, linearLayout, null);
                    CapturedArgs reactionState2 = (CapturedArgs) imageLoadCallback.source;
                    BroadcastEffects.stackViews((BroadcastEffects) reactionState2.animator, (ArrayList) reactionState2.queue, (Point) imageLoadCallback.view, reactionState2.index, false);
                    CapturedArgs reactionState3 = (CapturedArgs) imageLoadCallback.source;
                    BroadcastEffects.animateWordgameReplies((BroadcastEffects) reactionState3.animator, (ArrayList) reactionState3.queue, ((WordGameController) reactionState3.controller).gameState, imageLoadCallback.position, false);
                    return;
                } catch (Exception e13) {
                    CrashReporter.instance.reportSafely(e13, true);
                    return;
                }
            case 13:
                ParticipantView participantView = (ParticipantView) this.value;
                try {
                    // The bitmap is applied only while the avatar's tag still equals this
                    // callback; if the view has since been tagged for another load, the late
                    // result is dropped.
                    if (participantView.avatar.getTag() != null && participantView.avatar.getTag().equals(this)) {
                        Bitmap bitmap2 = (Bitmap) objArr[0];
                        participantView.avatarBg.setImageDrawable(ImageLoader.getInstance().circleDrawable(((ConferenceGridController) this.obj).activity, bitmap2));
                        participantView.avatar.setImageBitmap(bitmap2);
                        participantView.avatarBg.setVisibility(View.VISIBLE);
                        participantView.avatar.setVisibility(View.VISIBLE);
                    }
                    return;
                } catch (Exception e14) {
                    CrashReporter.instance.reportSafely(e14, true);
                    return;
                }
            // Game-animator counterpart of code 12, ending with a layout animation against the
            // current game's view.
            case 14:
                LinearLayout linearLayout2 = (LinearLayout) this.value;
                MultiCallbackListener multiCallbackListener = (MultiCallbackListener) ((ViewTask) this.obj).payload;
                try {
                    ((ArrayList) ((CapturedArgs) ((ImageLoadCallback) ((MultiCallbackListener) multiCallbackListener.payload).payload).source).queue).remove(linearLayout2);
                    ImageLoadCallback imageLoadCallback2 = (ImageLoadCallback) ((MultiCallbackListener) multiCallbackListener.payload).payload;
                    CapturedArgs reactionState4 = (CapturedArgs) imageLoadCallback2.source;
                    ((BroadcastGameAnimator) reactionState4.animator).removeGameView((RelativeLayout) reactionState4.container, linearLayout2, null);
                    CapturedArgs reactionState5 = (CapturedArgs) imageLoadCallback2.source;
                    BroadcastGameAnimator.layoutGameViews((BroadcastGameAnimator) reactionState5.animator, (ArrayList) reactionState5.queue, (Point) imageLoadCallback2.view, reactionState5.index, false);
                    CapturedArgs reactionState6 = (CapturedArgs) imageLoadCallback2.source;
                    BroadcastGameAnimator.animateGameLayout((BroadcastGameAnimator) reactionState6.animator, (ArrayList) reactionState6.queue, ((GameBroadcastController) reactionState6.controller).currentGame.gameView, imageLoadCallback2.position, false, null);
                    return;
                } catch (Exception e15) {
                    CrashReporter.instance.reportSafely(e15, true);
                    return;
                }
            case 15:
                try {
                    // Work is posted to the stream layout looked up by the key "3", and nothing
                    // happens when no such layout exists.
                    View targetView = ((BroadcastGameAnimator) this.obj).gameHost.currentGame.state.findStreamLayout("3");
                    if (targetView != null) {
                        targetView.post(new ViewTask(this, 23));
                        return;
                    }
                    return;
                } catch (Exception e16) {
                    CrashReporter.instance.reportSafely(e16, true);
                    return;
                }
            case 16:
                try {
                    EmojiPuzzle emojiPuzzle = (EmojiPuzzle) this.obj;
                    // The int[] in value is applied to the current letter layout.
                    emojiPuzzle.applyPieces(emojiPuzzle.gameState.letterLayout, (int[]) this.value);
                    return;
                } catch (Exception e17) {
                    CrashReporter.instance.reportSafely(e17, true);
                    return;
                }
            case 17:
                View view3 = (View) this.value;
                FaceCallback faceCallback = (FaceCallback) this.obj;
                try {
                    // The view is shown first. The extra image step is posted only for a selected
                    // question with a zero count, and the answer callback is notified in every run
                    // that does not throw.
                    view3.setVisibility(View.VISIBLE);
                    if (((QuestionEntry) faceCallback.arg4).selected && faceCallback.count == 0) {
                        View findViewById = view3.findViewById(R.id.broadcast_wordgame_member_img_parent);
                        BroadcastWordGame broadcastWordGame = (BroadcastWordGame) faceCallback.target;
                        broadcastWordGame.getClass();
                        findViewById.post(new DispatchRunnable(broadcastWordGame, findViewById, 29));
                    }
                    ((AnswerResultCallback) faceCallback.extra).onSuccesfull();
                    return;
                } catch (Exception e18) {
                    CrashReporter.instance.reportSafely(e18, true);
                    return;
                }
            case 18:
                ArrayList arrayList2 = (ArrayList) this.value;
                // An empty queue ends processing; otherwise the next queued item is handled.
                if (arrayList2.size() > 0) {
                    ((BroadcastWordGame) this.obj).processNextQueued(arrayList2);
                    return;
                }
                return;
            case 19:
                updatePlayback(objArr);
                return;
            // Removes the view held in obj from the parent view group in value.
            case 20:
                try {
                    ((ViewGroup) this.value).removeView((RelativeLayout) this.obj);
                    return;
                } catch (Exception e19) {
                    CrashReporter.instance.reportSafely(e19, false);
                    return;
                }
            case 21:
                try {
                    // The result string is parsed as a Uri, then the progress dialog is completed,
                    // and then the APK at that Uri is installed.
                    Uri parse = Uri.parse((String) objArr[0]);
                    ((TaskProgressDialog) this.value).complete();
                    UserSettings.installApk((UserSettings) this.obj, parse);
                    return;
                } catch (Exception e20) {
                    CrashReporter.instance.reportSafely(e20, true);
                    return;
                }
            default:
                FilterDialog filterDialog = (FilterDialog) this.obj;
                try {
                    // Each successful path is appended with a pipe after it, so results a and b
                    // give a|b|, with a trailing separator, before the next path is processed.
                    filterDialog.result.append(objArr[0] + "|");
                    filterDialog.processNextPath((MultiCallbackListener) this.value);
                    return;
                } catch (Exception e21) {
                    CrashReporter.instance.reportSafely(e21, true);
                    return;
                }
        }
    }
}

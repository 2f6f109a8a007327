/*
 * One AsyncCallback that serves many unrelated flows. It picks its action from the mode fixed at
 * construction and casts payload to the type that mode expects. Most modes unwrap a game, level
 * editor or invitation object from the payload and call one step on it, such as advancing a queue,
 * refreshing the stream height, dismissing a dialog or sending a reply. Any mode outside 0 to 17
 * uploads files. onFailed acts only for mode 7. Most branches report their own exceptions, so a
 * wrong payload lands in the crash report instead of the caller.
 */
package app.broadcast.game;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.ImageViewObserver;

import java.io.File;
import java.util.ArrayList;

import animation.reaction.ImageLoadCallback;
import animation.reaction.ViewTask;
import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.broadcast.BroadcastGameOverlay;
import app.broadcast.GameHelper;
import app.call.ResultCallback;
import app.candy2.BroadcastCandyDialog;
import app.candy2.CandyClickHandler;
import app.broadcast.invite.BroadcastInvitations;
import app.broadcast.invite.DialogClickListener;
import app.broadcast.invite.InviteSlideIn;
import app.effect.DispatchRunnable;
import app.game.LevelLabel;
import capture.CapturedArgs;

import app.chat.image.FileUploader;
import app.story.AnimationCallback;
import app.story.PositionRunnable;
import app.story.TaskCallback;
import app.ui.ActionClickListener2;
import app.util.AppUtils;
import app.util.CrashReporter;

// each mode expects a different payload type
public final class MultiCallbackListener implements AsyncCallback {
    /**
     * The payload type depends on mode: a DispatchRunnable for 0, a WordGameController for 7 and
     * 9, a DialogClickListener for 16, a UiTask for 17 and a FileUploader for the default, among
     * others.
     */
    public final Object payload;
    public final int mode;

    public MultiCallbackListener(Object object, int mode) {
        this.mode = mode;
        this.payload = object;
    }

    @Override
    public void onSuccesfull(Object... objArr) {
        switch (mode) {
            case 0:
                // The casts here are not inside a try block, so a payload of the wrong shape
                // throws to the caller.
                DispatchRunnable dispatchRunnable = (DispatchRunnable) payload;
                // The word game card (DispatchRunnable kind 18: target the kind-12 AnimationCallback) zooms out once it has moved up.
                ((View) ((PositionRunnable) ((AnimationCallback) dispatchRunnable.target).target).contentView).startAnimation((Animation) dispatchRunnable.argument);
                break;
            case 1:
                reservedD(objArr);
                break;
            case 2:
                reservedE(objArr);
                break;
            case 3:
                reservedF(objArr);
                break;
            case 4:
                reservedG(objArr);
                break;
            case 5:
                reservedH(objArr);
                break;
            case 6:
                reservedI(objArr);
                break;
            case 7:
                reservedJ(objArr);
                break;
            case 8:
                reservedK(objArr);
                break;
            case 9:
                reservedL(objArr);
                break;
            case 10:
                reservedM(objArr);
                break;
            case 11:
                reservedN(objArr);
                break;
            case 12:
                reservedO(objArr);
                break;
            case 13:
                reservedP(objArr);
                break;
            case 14:
                reservedQ(objArr);
                break;
            case 15:
                reservedR(objArr);
                break;
            case 16:
                reservedA(objArr);
                break;
            case 17:
                reservedB(objArr);
                break;
            default:
                // The first argument must be the String handed to uploadFiles. Throwable is caught
                // here, so errors are reported as well as exceptions.
                try {
                    ((FileUploader) payload).uploadFiles((String) objArr[0]);
                } catch (final Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }
    }

    @Override
    public void onFailed(Object... objArr) {
        switch (this.mode) {
            case 7:
                // A mode 7 failure ends the round through the private request helper with 2 and
                // false, then tells the user with a toast. Failures in every other mode are
                // ignored.
                BroadcastWordGame wordGame = (WordGameController) payload;
                try {
                    wordGame.controller.getPrivateRequestHelper().onRoundEnd(2, false);
                    wordGame.activity.showToast("Puzzle photo not uploaded to server");
                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
        }
    }

    /**
     * Mode 1: the first argument must be a ViewGroup. A ViewTask (action 21) wrapping this
     * listener is posted to it, so that task runs later on the UI thread.
     */
    private void reservedD(Object... obj) {
        try {
            ViewGroup viewGroup = (ViewGroup) obj[0];
            viewGroup.post(new ViewTask(this, 21));
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 2: the payload is an ImageLoadCallback, and its source holds the captured controller,
     * animator, container, observer and queue. If the game is no longer running, the game view is
     * removed and nothing is animated. Otherwise the game layout is animated from the callback's
     * position, and a mode 1 listener is chained, which posts ViewTask 21 when it is called back
     * with a ViewGroup.
     */
    private void reservedE(Object... obj) {
        ImageLoadCallback imageCallback = (ImageLoadCallback) this.payload;
        CapturedArgs controller = (CapturedArgs) imageCallback.source;
        try {
            if (!((GameBroadcastController) controller.controller).isGameRunning()) {
                ((BroadcastGameAnimator) controller.animator).removeGameView((RelativeLayout) controller.container, (ImageViewObserver) controller.observer, null);
                return;
            }
            MultiCallbackListener listener = new MultiCallbackListener(this, 1);
            BroadcastGameAnimator.animateGameLayout((BroadcastGameAnimator) controller.animator, (ArrayList) controller.queue, ((GameBroadcastController) controller.controller).currentGame.gameView, imageCallback.position, true, listener);
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 3: the payload is a ViewTask whose own payload is a ResultCallback holding a RankEntry
     * as value and an animator as obj. A first-place entry shows the bravo mark and reply on that
     * person's view in stream layout "3" when the view is found, shows stream layout "0" and stops
     * the timer. Every entry then gets a person badge. Finally the cache polls its queue with 1,
     * true and 5000, using a GameHelper kind 19 as its callback.
     */
    private void reservedF(Object... obj) {
        ViewTask task = (ViewTask) this.payload;
        ResultCallback resultCallback = (ResultCallback) task.payload;
        try {
            RankEntry rankEntry = (RankEntry) resultCallback.value;
            if (rankEntry.rank == 1) {
                View person1 = BroadcastGameOverlay.findPersonView(((BroadcastGameAnimator) resultCallback.obj).gameHost.currentGame.state.findStreamLayout("3"), rankEntry, 2);
                if (person1 != null) {
                    if (rankEntry.rank == 1) {
                        person1.findViewById(R.id.broadcast_game_bravo_wrapper).setVisibility(View.VISIBLE);
                    }
                    person1.findViewById(R.id.broadcast_game_person_reply).setVisibility(View.VISIBLE);
                }
                BroadcastGameAnimator animator2 = (BroadcastGameAnimator) resultCallback.obj;
                animator2.showGameLayout(animator2.gameHost.currentGame.state.findStreamLayout("0"));
                ((BroadcastGameAnimator) resultCallback.obj).gameHost.currentGame.state.stopTimer();
            }
            ((BroadcastGameAnimator) resultCallback.obj).gameHost.currentGame.state.showPersonBadge((RankEntry) resultCallback.value);
            ((BroadcastGameAnimator) resultCallback.obj).gameHost.currentGame.cache.pollQueue(1, true, 5000, new GameHelper(((BroadcastGameAnimator) resultCallback.obj).gameHost.currentGame.cache, 19));
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 4: only a rank 1 entry updates the leaderboard. Any other rank does nothing.
     */
    private void reservedG(Object... obj) {
        try {
            RunCompletionCallback callback = (RunCompletionCallback) this.payload;
            RankEntry ranker = callback.state;
            if (ranker.rank == 1) {
                callback.host.gameHost.currentGame.cache.updateLeaderboard(ranker);
            }
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 5: the payload is a DelayedTextAnimation. With no current game it returns and changes
     * nothing. Diamonds are settled only while the controller is active. Then the item's distance
     * drops by the delay (distance 300 and delay 100 leave 200), the label is shown and the
     * animation's callback runs.
     */
    private void reservedH(Object... obj) {
        try {
            DelayedTextAnimation textAnimation = (DelayedTextAnimation) this.payload;
            if (((GameBroadcastController) textAnimation.owner.secondary).currentGame == null) {
                return;
            }
            GameBroadcastController controller = (GameBroadcastController) textAnimation.owner.secondary;
            if (controller.active) {
                controller.presenter.settleDiamonds(controller.currentGame.getStats(), textAnimation.item);
            }
            textAnimation.item.distance -= textAnimation.delay;
            textAnimation.label.setVisibility(View.VISIBLE);
            textAnimation.callback.onSuccesfull();
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 6: recalculates the stream area height of the current game, reached through the
     * options' session.
     */
    private void reservedI(Object... obj) {
        try {
            ((BroadcastJBlockOptions) payload).session.controller.currentGame.state.updateStreamHeight();
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 7 success sends a new game. There is no try block here, so exceptions reach the caller.
     */
    private void reservedJ(Object... obj) {
        ((WordGameController) payload).sendNewGame();
    }

    /**
     * Mode 8: the question counts as the signed-in user's own when the account's user id equals
     * the player's id. If reading either id fails, the method returns before the queue moves. For
     * the user's own entry, a rank above 5 sends a gift message: rank 6 sends one, rank 5 does
     * not. After that the next queued item follows.
     */
    private void reservedK(Object... obj) {
        TaskCallback taskCallback = (TaskCallback) payload;
        QuestionEntry questionEntry = (QuestionEntry) taskCallback.second;
        boolean correctUser;
        try {
            correctUser = SessionState.DEFAULT.account.getUserId().equals(questionEntry.player.getId());
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }
        BroadcastWordGame controller = (BroadcastWordGame) taskCallback.third;
        try {
            if (correctUser) {
                if (questionEntry.rank > 5) {
                    BroadcastWordGame.sendGiftMessage(controller);
                }
            }
            controller.nextFromQueue();
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 9: moves the word game on to its next queued item, with no error handling.
     */
    private void reservedL(Object... obj) {
        ((BroadcastWordGame) payload).nextFromQueue();
    }

    /**
     * Mode 10: the first argument is turned into text and parsed, so either an Integer or its
     * decimal string works. A non-numeric value throws NumberFormatException, which is reported
     * and leaves both colours unchanged. Otherwise the colour is stored on the level and applied
     * to the background card.
     */
    private void reservedM(Object... obj) {
        try {
            int color = Integer.parseInt(String.valueOf(obj[0]));;
            BroadcastCandyDialog controller2 = ((CandyClickHandler) payload).owner;
            controller2.level.backgroundColor = color;
            controller2.backgroundCard.setCardBackgroundColor(color);
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 11: the same stream height refresh as mode 6, reached through the level dialog's
     * holder.
     */
    private void reservedN(Object... obj) {
        try {
            ((BroadcastCandyDialog) payload).controller.holder.viewFactory.currentGame.state.updateStreamHeight();
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 12: deletes the level's file, removes the level from the list and reloads the list. If
     * any of that fails, the method returns before the dismiss step, so the confirm dialog stays
     * open. The dialog is dismissed only when its view carries a tag.
     */
    private void reservedO(Object... obj) {
        ActionClickListener2 listener2 = (ActionClickListener2) payload;
        BroadcastCandyDialog controller = (BroadcastCandyDialog) listener2.owner;
        try {
            LevelLabel level = (LevelLabel) listener2.primary;
            AppUtils.deleteFile(new File(level.fileName));
            controller.levels.remove(level);
            BroadcastCandyDialog.reloadLevels(controller, false);
        } catch (final Exception className2) {
            CrashReporter.instance.reportSafely(className2, true);
            return;
        }
        View dialog = (View) listener2.secondary;
        try {
            if (dialog.getTag() != null) {
                ((AlertDialog) dialog.getTag()).dismiss();
            }
        } catch (final Exception className3) {
            CrashReporter.instance.reportSafely(className3, true);
        }
    }

    /**
     * Mode 13: forwards to the slide-in's own callback, which is held in the TaskCallback's third
     * slot.
     */
    private void reservedP(Object... obj) {
        try {
            InviteSlideIn slideIn2 = (InviteSlideIn) ((TaskCallback) payload).third;
            slideIn2.callback.onSuccesfull();
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 14: drains the invitation owner's sent queue. Mode 15 below does the same for the join
     * queue.
     */
    private void reservedQ(Object... obj) {
        try {
            ((app.broadcast.invite.ImageLoadCallback) payload).owner.processSentQueue();
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    private void reservedR(Object... obj) {
        try {
            ((app.broadcast.invite.ImageLoadCallback) payload).owner.processJoinQueue();
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 16: the first argument is the reply text. The dialog in the container's tag is
     * dismissed before the reply is sent, so a missing tag stops the reply as well.
     */
    private void reservedA(Object... obj) {
        try {
            DialogClickListener listener2 = (DialogClickListener) payload;
            String reply = (String) obj[0];
            ((AlertDialog) listener2.container.getTag()).dismiss();
            BroadcastInvitations.sendReply(listener2.owner, listener2.model, listener2.invitation, reply, 0);
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Mode 17: runs the UiTask directly on the calling thread instead of posting it.
     */
    private void reservedB(Object... obj) {
        ((UiTask) payload).run();
    }
}

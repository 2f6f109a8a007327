/*
 * Holds the arguments of one deferred broadcast action and runs it when the asynchronous call
 * reports success. The constructor used sets the mode that selects the action. Mode 0 sends a chat
 * message and hides the handler's snackbar. Mode 1 plays a reward effect over a word-game member
 * row. Mode 2 deducts points from a word-game entry, records it as a winner and moves the game on.
 * The generic fields mean different things in each mode, so each switch branch casts them back to
 * the types its constructor stored, and any exception in a branch is passed to ErrorReporter
 * instead of propagating.
 */
package app.broadcast;

import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;

import app.call.ResultCallback;
import app.util.AppGlobals.AppContainer;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.base2.AsyncCallback;
import app.broadcast.game.AnswerResultCallback;
import app.broadcast.game.BroadcastWordGame;
import app.broadcast.game.QuestionEntry;

public final class FaceCallback implements AsyncCallback {
    /**
     * The main object of the action: the first Long given to sendMessage in mode 0, the member row
     * layout in mode 1, and the question entry in mode 2.
     */
    public final Object payload;
    /**
     * The message text in mode 0 and the optional completion callback in mode 2.
     */
    public final Object extra;
    public final int count;
    public final Object arg4;
    /**
     * Fixed by the constructor as 0, 1 or 2; every value other than 0 and 1 runs the default
     * branch, which carries the mode 2 logic.
     */
    public final int mode;
    public final Object target;

    public FaceCallback(BroadcastMessageHandler target, Long payload, String extra, int count, Long arg4) {
        this.mode = 0;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.count = count;
        this.arg4 = arg4;
    }

    /**
     * Field order differs from the other constructors: the layout goes into payload and the
     * question entry into arg4.
     */
    public FaceCallback(BroadcastWordGame target, LinearLayout payload, QuestionEntry arg4, int count, AnswerResultCallback extra) {
        this.mode = 1;
        this.target = target;
        this.payload = payload;
        this.arg4 = arg4;
        this.count = count;
        this.extra = extra;
    }

    /**
     * The result callback is stored in extra and may be null; onSuccesfull then advances the game
     * queue itself.
     */
    public FaceCallback(BroadcastWordGame target, QuestionEntry payload, int count, TextView arg4, ResultCallback result) {
        this.mode = 2;
        this.target = target;
        this.payload = payload;
        this.count = count;
        this.arg4 = arg4;
        this.extra = result;
    }

    private final void discardA(Object... args) {}

    private final void discardB(Object... args) {}

    private final void discardC(Object... args) {}

    @Override
    public final void onFailed(Object... args) {
        int mode = this.mode;
    }

    @Override
    public final void onSuccesfull(Object... args) {
        int mode = this.mode;
        switch (mode) {
            case 0: {
                try {
                    MainActivity mainActivity = (MainActivity) AppContainer.getInstance().mainActivity;
                    // The message is sent only while the chat service reports a connection, but
                    // the snackbar is hidden in both cases.
                    if (mainActivity.getChatService().isConnected()) {
                        MainActivity mainActivity1 = (MainActivity) AppContainer.getInstance().mainActivity;
                        // count travels as its decimal string, so a count of 5 is sent as "5".
                        mainActivity1.getChatService().sendMessage((Long) this.payload, (String) this.extra, String.valueOf(count), "", (Long) this.arg4, null, 400);
                    }
                    BroadcastMessageHandler handler = (BroadcastMessageHandler) this.target;
                    handler.activity.hideSnackBar();
                } catch (Exception exception) {
                    ErrorReporter.instance.reportSafely(exception, false);
                }
                return;
            }
            case 1: {
                BroadcastWordGame game = (BroadcastWordGame) this.target;
                try {
                    // Only the layout's first child is used, so the member view must already be
                    // attached; if the layout is empty the lookup on null throws and the catch
                    // reports it.
                    View memberView = ((LinearLayout) this.payload).getChildAt(0);
                    View imageParent = memberView.findViewById(R.id.broadcast_wordgame_member_img_parent);
                    Point location = UiUtils.getLocationPoint(imageParent);
                    // The reward anchor sits below the image parent's on-screen point by
                    // dpToPx(10) pixels; with a point at y 500 and a result of 20, the effect is
                    // placed at y 520.
                    location.y += UiUtils.dpToPx(game.activity, 10);
                    game.controller.effects.showRewardAt(((QuestionEntry) this.arg4).player, location, new ResultCallback(this, memberView, 17));
                } catch (Exception exception) {
                    ErrorReporter.instance.reportSafely(exception, true);
                }
                return;
            }
            default: {
                BroadcastWordGame game = (BroadcastWordGame) this.target;
                try {
                    // Without game state the whole update is skipped, so points, winners and the
                    // queue stay untouched.
                    if (game.gameState != null) {
                        QuestionEntry entry = (QuestionEntry) this.payload;
                        if (game.microphoneOn) {
                            // onQueueItem sees the points before subtraction, while the entry
                            // keeps the reduced value. For example, 10 points with count 3 stores
                            // 7.
                            game.onQueueItem(entry, entry.points);
                        }
                        int remaining = entry.points - this.count;
                        ((TextView) this.arg4).setVisibility(View.VISIBLE);
                        entry.points = remaining;
                        game.addWinner(entry);
                        game.refreshWinners(false);
                        ResultCallback callback = (ResultCallback) this.extra;
                        // With a callback the caller chooses what follows; without one the game
                        // pulls the next queued item here.
                        if (callback != null) {
                            callback.onSuccesfull();
                        } else {
                            game.nextFromQueue();
                        }
                    }
                } catch (Exception exception) {
                    ErrorReporter.instance.reportSafely(exception, true);
                }
                return;
            }
        }
    }
}

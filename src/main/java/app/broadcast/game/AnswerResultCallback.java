/*
 * Reacts to a successful answer result by playing a sound and an animation on the shared
 * BroadcastWordGame presenter. A selected answer may end the game, fills in a default diamond
 * prize and shows a diamond reward or a trophy. A verified but unselected answer gets a cross, and
 * any other answer gets an emoji reaction. Failures are reported, not thrown, and onFailed does
 * nothing.
 */
package app.broadcast.game;

import com.mobile.android.eris.R;

import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.call.ResultCallback;
import app.dialogs.DialogManager;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class AnswerResultCallback implements AsyncCallback {
    public final BroadcastWordGame presenter;
    public final ResultCallback winCallback;
    public final QuestionEntry item;
    public final int round;

    @Override
    public void onSuccesfull(Object... objArr) {
        final int i = this.round;
        final QuestionEntry item = this.item;
        try {
            // Nothing is drawn unless both the game state and the root layout are still present,
            // so a result that arrives after teardown is ignored.
            if (this.presenter.gameState != null) {
                if (this.presenter.rootLayout != null) {
                    if (item.selected) {
                        try {
                            // Round 0 ends the game with this winner and shows the trophy; later
                            // rounds show a diamond reward instead.
                            if (i == 0) {
                                this.presenter.endGame(true);
                            }
                            // The result text appears only when the winner is the signed-in
                            // account.
                            if (SessionState.DEFAULT.account.getUserId().equals(item.player.getId())) {
                                this.presenter.showResultText(true);
                            }
                            this.presenter.playSound("winner", 9996);
                            // A prize of zero is replaced by the game's current diamond amount
                            // before the reward is shown.
                            if (item.points == 0) {
                                item.points = this.presenter.gameState.diamond;
                            }
                            if (i > 0) {
                                BroadcastWordGame.showDiamondReward(this.presenter, item, this.winCallback);
                            } else {
                                BroadcastWordGame.showWinnerTrophy(this.presenter, item, this.winCallback);
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                            // Returning here skips the second-winner dialog when the winner
                            // display fails.
                            return;
                        }
                    } else if (item.verified) {
                        this.presenter.playSound("loser", 9995);
                        BroadcastWordGame.showCrossAnimation(this.presenter, item);
                    } else {
                        this.presenter.playSound("wronganswer", 9994);
                        BroadcastWordGame.showEmojiReaction(this.presenter, item);
                    }
                    // Only non-winning answers show the letter popup, after either the cross or
                    // the emoji reaction.
                    if (!item.selected) {
                        BroadcastWordGame.showLetterPopup(this.presenter, item);
                    }
                    // Active entries also announce the player as second winner in an info dialog,
                    // after the sound and animation.
                    if (item.active) {
                        final String formatString = AppUtils.formatString(R.string.broadcast_wordgame_second_winner, item.player.getName());
                        final DialogManager instance = DialogManager.instance;
                        DialogManager.showInfoDialog(formatString);
                    }
                }
            }
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
    }

    @Override
    public void onFailed(Object... objArr) {
    }

    public AnswerResultCallback(BroadcastWordGame broadcastWordGame, QuestionEntry questionEntry, int i, ResultCallback resultCallback) {
        this.presenter = broadcastWordGame;
        this.item = questionEntry;
        this.round = i;
        this.winCallback = resultCallback;
    }

}

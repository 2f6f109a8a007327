/*
 * Runs one broadcast candy round on top of the BroadcastController held in the untyped game field.
 * It binds the time and score views, loads levels, starts, refreshes, ends and stops the round,
 * and posts status messages to the game view. startGame, refreshGame, endGame and stop each cancel
 * the current one-second java.util.Timer before changing state. gameState.active is false while a
 * round runs (set by startGame) and true once endGame or stop has run. Remote viewers get "finish"
 * and "close" messages through the GameBroadcastController's presenter only while that controller
 * is active.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.transcode.AudioModeRunnable;
import app.broadcast.GameHelper;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.game.MultiPurposeHandler;
import app.broadcast.game.BaseRequest;
import app.candy.CandyBoardAnimator;
import app.candy2.BroadcastController;
import app.candy2.CandyGameController;
import app.candy2.CandyMessageTask;
import app.game.CandyGameState;
import app.game.ResetListener;
import app.story.DeferredTask;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import tooltip.BannerPlacement;
import game.board.BoardSnapshot;
import game.board.CandyCell;
import game.board.LevelProgress;
import app.call2.SwipeMove;
import app.candy2.EventRelay;
import com.mobile.android.eris.R;
import com.mobile.eris.model.ChatMessage2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public final class BroadcastGameController implements ResetListener {
    // Shared slots; what each one holds depends on how this instance is used.
    public Object game;
    public Object rootView;
    public Object container;
    public Object timer;
    public Object timeView;
    public Object helper;

    /**
     * Splits the level id on "-". A first segment equal to "CL" chooses the custom-level string
     * resource, and any other value chooses the plain one; the helper call receives that resource
     * with the builder and the " - " separator. The second segment is appended last, so "CL-7"
     * ends in "7". An id without "-" throws when levelParts[1] is read.
     */
    public static String formatLevel(String level) {
        String[] levelParts = level.split("-");
        StringBuilder builder = new StringBuilder();
        androidx.datastore.preferences.protobuf.a_2.x("CL".equals(levelParts[0])
                ? R.string.broadcast_candy_custom_level
                : R.string.broadcast_candy_level,
                new Object[]{}, builder, " - ");
        builder.append(levelParts[1]);
        return builder.toString();
    }

    /**
     * Posts a CandyMessageTask to the game view's queue, so it runs later on the UI thread. On a
     * secondary controller, or before the game view exists, the call does nothing, and any failure
     * is reported instead of thrown.
     */
    public void postUpdate(int stringResId, boolean appendPercent) {
        try {
            BroadcastController controller = (BroadcastController) game;
            if (controller.isSecondary) {
                return;
            }
            View currentView = controller.overlay.gameView;
            if (currentView == null) {
                return;
            }
            currentView.post(new CandyMessageTask(this, stringResId, appendPercent));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Sets active so a later endGame returns early and sends no "finish". With sendMessage,
     * viewers get "close". With clearView, auto-restart is switched off, the views are released
     * and container is nulled, so refreshGame fails (and reports) until bindViews runs again.
     */
    public void stop(boolean sendMessage, boolean clearView) {
        BroadcastController controller = (BroadcastController) game;
        try {
            stopTimer();
            controller.gameState.active = true;
            GameBroadcastController broadcastController = controller.holder.viewFactory;
            if (broadcastController.active && sendMessage && broadcastController.active) {
                app.broadcast2.BroadcastController sender = broadcastController.presenter;
                sender.sendMessage(((GameHelper) sender.dataSource).buildGameMessage("close", null, false, false));
            }
            controller.audioHelper.getClass();
            if (clearView) {
                controller.layoutHolder.autoRestartConfig.enabled = false;
                controller.releaseViews();
                container = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Needs rootView and game set first. The overlay builds its game view, which becomes container
     * for refreshGame, and the time view is looked up before the first updateTimeDisplay. Only the
     * container lookup checks rootView for null; a null root fails at the time-view lookup and is
     * reported.
     */
    public void bindViews() {
        try {
            View root = (View) rootView;
            if (root != null) {
                helper = (ViewGroup) root.findViewById(R.id.broadcast_game_container);
            }
            CandyGameController overlay = ((BroadcastController) game).overlay;
            overlay.setupGameView(true);
            container = overlay.gameView;
            timeView = (TextView) ((View) rootView).findViewById(R.id.broadcast_game_time);
            updateTimeDisplay();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The level is parsed outside the try, so a parse failure reaches the caller. paused works as
     * a toggle: a call while it is set only clears it and stops the animation, and a call that
     * reaches the board build sets it.
     */
    public void loadLevel(ChatMessage2 message, HashMap sessionParams) {
        BroadcastController controller = (BroadcastController) game;
        LevelProgress levelProgress = controller.candyTheme.parseAction(message, sessionParams);
        androidx.credentials.playservices.b level = null;
        GameHelper helper = null;

        try {
            if (controller.paused) {
                controller.paused = false;
                controller.stopAnimation(null);
                return;
            }

            // Replays the record kept by the previous load, if there is one, by running
            // animateToCorner on its view and points. The slot is then cleared so the record runs
            // only once, and a failing animation is reported without stopping the new load.
            androidx.credentials.playservices.b animData = controller.credentialsClient;
            if (animData != null) {
                View view = (View) animData.b;
                Point startPos = (Point) animData.c;
                Point endPos = (Point) animData.d;
                CandyBoardAnimator boardAnimator = (CandyBoardAnimator) animData.a;
                boardAnimator.getClass();
                try {
                    boardAnimator.animateToCorner(view, startPos, endPos);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                controller.credentialsClient = null;
            }

            BoardSnapshot gameState = controller.gameState;
            if (gameState == null) {
                controller.stopAnimation(null);
                return;
            }

            gameState.pieces = levelProgress.goals;
            controller.gameTheme = levelProgress;
            controller.paused = true;
            // helper is created here so the failure paths below can pass it to release or
            // stopAnimation; before this point they pass null.
            helper = new GameHelper(controller, 27);

            CandyGameState board = controller.gameBoard;
            BroadcastController boardController = board.controller;

            // If building the board from the parsed level throws, the board releases helper and
            // level stays null.
            try {
                boardController.presenter.drawFrame();
                androidx.credentials.playservices.b resetData = boardController.eventHub.buildBoard(levelProgress,
                        new MultiPurposeHandler(board, 3, helper, false));
                level = resetData;
            } catch (Exception e) {
                board.release(helper);
                CrashReporter.instance.reportSafely(e, true);
            }

            // The build result is stored for the next loadLevel to replay. A null result stops the
            // animation with this load's helper.
            controller.credentialsClient = level;
            if (level == null) {
                controller.stopAnimation(helper);
            }
        } catch (Exception e) {
            controller.stopAnimation(helper);
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Finishes a round only once: a missing state, or active already set, returns at once, so
     * repeated calls send "finish" only the first time. The game-over message and end sound follow
     * only when gameState.finished is set, and startGame clears that flag.
     */
    public void endGame() {
        BroadcastController controller = (BroadcastController) game;
        try {
            BaseRequest state = controller.gameState;
            if (state == null || state.active) {
                return;
            }
            stopTimer();
            controller.gameState.active = true;

            GameBroadcastController broadcastController = controller.holder.viewFactory;
            if (broadcastController.active && broadcastController.active) {
                app.broadcast2.BroadcastController sender = broadcastController.presenter;
                sender.sendMessage(((GameHelper) sender.dataSource).buildGameMessage("finish", null, false, false));
            }

            if (controller.gameState.finished) {
                postUpdate(R.string.broadcast_wordgame_over, false);
                controller.audioHelper.playSound("game_end");
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Removing and re-adding the surface view puts it last among the container's children. The
     * round then restarts without the start sound, with the refresh sound played instead.
     * bonusAmount is reset to baseScore after startGame so that updateTimeDisplay shows the
     * starting value.
     */
    public void refreshGame() {
        BroadcastController controller = (BroadcastController) game;
        try {
            stopTimer();
            View boardView = ((ViewGroup) container).findViewById(R.id.candySurfaceView);
            ViewGroup container = (ViewGroup) this.container;
            container.removeView(boardView);
            container.addView(boardView);

            startGame(false, true);
            controller.audioHelper.playSound("game_refresh");
            controller.gameState.bonusAmount = controller.gameState.baseScore;

            GameBroadcastController broadcastController = controller.holder.viewFactory;
            if (broadcastController.active) {
                broadcastController.restartGame();
            }
            updateTimeDisplay();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Clears overlays, active and finished, then starts a fresh Timer that runs DeferredTask at
     * once and then every 1000 ms on the timer's own thread. Clearing paused makes the next
     * loadLevel build a board instead of toggling.
     */
    public void startGame(boolean playSound, boolean refreshed) {
        BroadcastController controller = (BroadcastController) game;
        try {
            stopTimer();
            controller.removeOverlays();
            controller.gameState.active = false;
            controller.gameState.finished = false;

            stopTimer();
            // A cancelled java.util.Timer cannot schedule again, so each start creates a new one.
            Timer newTimer = new Timer();
            timer = newTimer;
            newTimer.schedule(new DeferredTask(this, 9), 0L, 1000L);

            if (playSound) {
                controller.audioHelper.playSound("game_start");
            }

            controller.gameBoard.resetState();
            controller.paused = false;
            controller.presenter.stop();

            postUpdate(refreshed ? R.string.broadcast_game_restarted : R.string.broadcast_game_started, true);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Nulling the field makes a second call, or a call before any start, do nothing.
     */
    public void stopTimer() {
        try {
            Timer current = (Timer) timer;
            if (current != null) {
                current.cancel();
                timer = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Rebuilds the display from gameState on each call. bonusAmount becomes the duration text, and
     * the move count picks the candy bitmap for the min-score image. The tooltip above that image
     * joins the formatted level name and the move-count line with an HTML line-break tag.
     */
    public void updateTimeDisplay() {
        BroadcastController controller = (BroadcastController) game;
        try {
            TextView timeText = (TextView) ((View) rootView).findViewById(R.id.broadcast_game_time);
            timeText.setText(DateUtils.formatDuration(controller.gameState.bonusAmount));
            ImageView candyImage = (ImageView) ((View) rootView).findViewById(R.id.broadcast_game_minscore);
            Bitmap candyBitmap = controller.overlay.getCandyBitmap(controller.gameState.selection.moveCount, 15);
            candyImage.setImageBitmap(candyBitmap);
            candyImage.setVisibility(View.VISIBLE);
            String moveInfo = AppUtils.getString(R.string.broadcast_candy_move_count_info)
                    + " " + controller.gameState.selection.moveCount;
            String levelInfo = formatLevel(controller.gameState.name) + "<br/>" + moveInfo;
            AppHelper.showTooltipWithStyle(candyImage, levelInfo, BannerPlacement.TOP, 4000,
                    R.style.ToolTipLayoutHoianStyle3);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * In this use the fields hold other types: container is the GameHelper, rootView the
     * SwipeMove, helper the CandyGameState, game the list of match groups, and timer and timeView
     * two tile rectangles. readyCount counts calls, and the swipe is resolved only on the call
     * that brings it to exactly 2.
     */
    @Override
    public void onReset() {
        GameHelper helper = (GameHelper) container;
        SwipeMove eventVm = (SwipeMove) rootView;
        CandyGameState board = (CandyGameState) this.helper;

        try {
            int resetCount = board.readyCount + 1;
            board.readyCount = resetCount;
            if (resetCount != 2) {
                return;
            }

            ArrayList groups = (ArrayList) game;
            boolean hasGroups = groups.size() > 0;

            // The tiles are swapped and the presenter unpaused before branching, so both branches
            // start from the swapped layout.
            board.controller.colorPalette.swapTiles(eventVm);
            board.controller.presenter.setPaused(false);

            // A non-empty group list means the swipe matched. Combos restart at zero and the board
            // is unlocked. A secondary controller also replays the swipe, spends one move and
            // posts AudioModeRunnable to the UI thread.
            if (hasGroups) {
                board.comboCount = 0;
                board.locked = false;

                if (board.controller.isSecondary) {
                    CandyGameState.handleSwipe(board, eventVm);
                }

                board.processGroups(groups, helper);

                BroadcastController controller = board.controller;
                if (controller.isSecondary) {
                    CandyGameController gameController = controller.overlay;
                    gameController.gameState.movesLeft--;
                    gameController.broadcast.activity.runOnUiThread(new AudioModeRunnable(6, gameController, false));
                }
            } else {
                // With no match, readyCount and moves are cleared and two swap animations are
                // queued with one shared timestamp. The second call passes the rectangles in
                // reverse order, so the two cells move in opposite directions. The fail sound
                // plays afterwards.
                board.release(helper);
                EventRelay relay = new EventRelay(this, 2);
                board.readyCount = 0;
                board.moves.clear();

                long timestamp = DateUtils.generateUniqueId();
                ArrayList resetMoves = board.moves;
                CandyCell firstOldCell = (CandyCell) eventVm.state;
                RectF firstOldRect = (RectF) timer;
                RectF firstNewRect = (RectF) timeView;

                board.addSwapAnimation(resetMoves, timestamp, firstOldCell, firstOldRect, firstNewRect, eventVm.firstIndex, false, relay, helper);
                board.addSwapAnimation(board.moves, timestamp, (CandyCell) eventVm.tile, firstNewRect, firstOldRect, eventVm.secondIndex, false, relay, helper);
                board.animateMoves(board.moves, null);

                board.controller.audioHelper.playSound("switch_fail");
                board.release(helper);
            }
        } catch (Exception e) {
            board.release(helper);
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

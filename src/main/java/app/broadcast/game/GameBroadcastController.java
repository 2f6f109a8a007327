/*
 * Runs the mini-games shown during a live broadcast: the word game ("WG"), the puzzle ("PZ"), the
 * block game ("BB") and the candy game ("CC"), chosen by the type code held in
 * layoutModeratorList. Incoming game chat messages arrive through handleAction, which dispatches
 * on their action value to start, restart, finish, close, pay out or forward moves to the current
 * GameHelper. Host-side requests go out through presenter instead. startGame, onRoundEnd, endGame,
 * resetSession and resendPendingItems all lock on this object while they change
 * layoutModeratorList, gameHandler and currentGame, and startGame and onRoundEnd finish by
 * publishing the game type and moving the moderator list. Setup dialogs and the game selector are
 * also built here and stored on their option objects, so a later call can dismiss or reuse them.
 */
package app.broadcast.game;

import app.broadcast.BroadcastChatController;
import app.broadcast.BroadcastPanel;
import app.broadcast.GameHelper;
import app.broadcast.conference.ConferenceManager;
import app.broadcast2.BroadcastController;
import app.base2.AsyncCallback;
import app.candy2.BroadcastCandyDialog;
import app.candy2.CandyClickHandler;
import app.candy2.CandyClickListener;
import app.candy2.ControllerHolder;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.FormClickListener;
import app.util.ViewHelper;
import app.util2.IntArrays;
import game.board.BoardSnapshot;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatMessage2;

import java.util.HashMap;

public final class GameBroadcastController {

    public final LiveVideoBroadcastActivity activity;
    public final BroadcastPanel host;
    /**
     * True when this device hosts the broadcast. Pending diamond settlement, host-state reset and
     * restartGame run only when it is true, and handleAction ignores most viewer actions when it
     * is true.
     */
    public final boolean active;
    public final WordGameController state;
    /**
     * Taken from state.gameMode at construction. Its loaded flag marks the puzzle as running in
     * isGameRunning and updateGameType.
     */
    public final EmojiPuzzle settings;
    /**
     * Its jBlockActive flag marks the block game as running.
     */
    public final DialogHolder dialogHolder;
    /**
     * Its flag marks the candy game as running.
     */
    public final ControllerHolder candyDialogHolder;
    public final BroadcastController presenter;

    /**
     * Type code of the selected game, compared against "WG", "PZ", "BB" and "CC" throughout. It
     * may be null before any game starts, and every comparison is written as
     * literal.equals(field), so null simply matches nothing.
     */
    public String layoutModeratorList;
    /**
     * Helper for the current block or candy game, replaced by startGame. onRoundEnd, endGame and
     * resetSession check it for null before use.
     */
    public GameHelper gameHandler;
    /**
     * Board panel for the block or candy game. startGame creates it and reuses it across rounds
     * while its view stays attached.
     */
    public WordGamePanel currentGame;

    /**
     * Order matters here: settings reads state.gameMode, so state has to exist first. The holders
     * and presenter are handed this controller while the constructor is still running.
     */
    public GameBroadcastController(LiveVideoBroadcastActivity activity, BroadcastPanel host) {
        this.activity = activity;
        this.host = host;
        this.active = host.isHost();
        this.state = new WordGameController(host, active);
        this.settings = state.gameMode;
        this.dialogHolder = new DialogHolder(this, activity);
        this.candyDialogHolder = new ControllerHolder(activity, this);
        this.presenter = new BroadcastController(this, new GameHelper(this), activity, host);
    }

    /**
     * Moves the moderator list to the top wrapper, laid out as a horizontal row, while a game or
     * conference runs. Otherwise it goes to the bottom wrapper as a vertical column.
     */
    public final void arrangeModeratorList() {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            // Conference mode counts as running here, so the list also goes to the top during a
            // conference even when no game is on.
            boolean gameIsRunning = isGameRunning() || host.getConferenceManager().conferenceEnabled;
            int moderatorListId = R.id.broadcast_moderator_list;
            LinearLayout moderatorList = activity.findViewById(moderatorListId);
            ViewGroup moderatorListParent = ((RelativeLayout) moderatorList.getParent());

            // Returns early in two cases: the list is under the bottom wrapper and hidden while
            // nothing runs, or it is under the top wrapper and visible while something runs. Any
            // other combination falls through and the list is moved.
            if ((moderatorListParent.getId() == R.id.broadcast_moderator_list_wrapper_bottom && !gameIsRunning && moderatorList.getVisibility() == View.GONE)
                    || (moderatorListParent.getId() == R.id.broadcast_moderator_list_wrapper_top && gameIsRunning && moderatorList.getVisibility() == View.VISIBLE)) {
                return;
            }

            // The list must be detached before addView on the other wrapper, because addView
            // throws if the view still has a parent. Note that this clears every child of the old
            // wrapper, not only the list.
            moderatorListParent.removeAllViews();
            if (gameIsRunning) {
                moderatorList.setOrientation(LinearLayout.HORIZONTAL);
                moderatorListParent = (RelativeLayout) activity.findViewById(R.id.broadcast_moderator_list_wrapper_top);
            } else {
                moderatorList.setOrientation(LinearLayout.VERTICAL);
                moderatorListParent = (RelativeLayout) activity.findViewById(R.id.broadcast_moderator_list_wrapper_bottom);
            }

            int margin = 4;
            int marginPixel = AppUtils.dpToPx(activity, margin);
            LinearLayout.LayoutParams params;
            // Each child is cast to RelativeLayout holding LinearLayout params, so every moderator
            // entry must be a RelativeLayout. Rows get a right gap and columns a top gap; for
            // example, 4dp becomes 12px at density 3.
            for (int i = 0; i < moderatorList.getChildCount(); i++) {
                params = (LinearLayout.LayoutParams) (((RelativeLayout) moderatorList.getChildAt(i)).getLayoutParams());
                if (gameIsRunning) {
                    params.rightMargin = marginPixel;
                    params.topMargin = 0;
                } else {
                    params.rightMargin = 0;
                    params.topMargin = marginPixel;
                }
            }

            // Setting the list's own params again requests a fresh layout pass, so the changed
            // child margins take effect.
            moderatorList.setLayoutParams(moderatorList.getLayoutParams());

            moderatorListParent.addView(moderatorList);
        } catch (Exception e) {
            // A missing view or a wrong cast is reported and not rethrown, so callers continue
            // normally.
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Acts only for the host during a block game. Each cached candidate with rank 1 or higher that
     * is not yet selected has its diamonds settled through the presenter. onRoundEnd, endGame and
     * resetSession call this before they tear a round down.
     */
    public final synchronized void resendPendingItems() {
        try {
            if (active && isJBlockGame() && currentGame != null && currentGame.getStats() != null &&
                    currentGame.cache.candidates != null && currentGame.cache.candidates.size() > 0) {
                for (RankEntry item : currentGame.cache.candidates) {
                    if (item.rank >= 1 && !item.selected) {
                        presenter.settleDiamonds(currentGame.getStats(), item);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Closes the current round. reason is 1 for a received close, and 3 or 4 when a new game
     * arrives of the same or a different type; reopen is passed straight to the close call.
     */
    public final synchronized void onRoundEnd(int reason, boolean reopen) {
        try {
            resendPendingItems();

            // The word game and puzzle are closed by state. The block and candy games are closed
            // through their helper and panel.
            if ("WG".equals(layoutModeratorList)
                    || "PZ".equals(layoutModeratorList)) {
                state.closeGame(reopen);
            } else {
                // silence depends on reason through IntArrays.matches against 1 and 4, and the
                // same value is handed to both closeGame and the panel reset.
                boolean silence = IntArrays.matches(1, reason) || IntArrays.matches(4, reason);
                GameHelper gameHelper = gameHandler;
                if (gameHelper != null) {
                    gameHelper.closeGame(reopen, silence);
                }
                if (currentGame != null) {
                    currentGame.reset(silence);
                }
            }
            // isGameRunning is read after the close, so the broadcast type becomes null once every
            // running flag has dropped.
            updateGameType(isGameRunning());

            resetHostState();

            arrangeModeratorList();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Host only. Hides the conference view when a conference is on, and finishes the gift tally
     * when it is not idle; anything already idle is left alone.
     */
    public final void resetHostState() {
        if (active) {
            if (host.getConferenceManager().conferenceEnabled) {
                host.getConferenceManager().hideConferenceView(false);
            }
            // Next match and a running battle end with the game (as in VersusSession.stopPlayback).
            if (host.getConnection().isStreamingNow()) {
                host.getConnection().setActive(false, true);
            }
            if (!host.getGiftTally().isIdle()) {
                host.getGiftTally().finishBroadcast(false, true);
            }
        }
    }

    /**
     * Acts only when a helper exists and its game data is no longer active. With no helper, or
     * while the game is still active, nothing changes.
     */
    public final synchronized void endGame() {
        try {
            if (gameHandler != null && !gameHandler.getGameData().active) {
                resendPendingItems();

                gameHandler.finishGame();

                if (currentGame != null) {
                    // Integer.valueOf boxes the value so the remove(Object) overload runs. On a
                    // List, a bare int would remove by index instead.
                    currentGame.cache.queues.remove(Integer.valueOf(0));
                }
                if (currentGame != null) {
                    // startRound runs on the same cache after the entry is removed, so the next
                    // round starts without it.
                    currentGame.cache.startRound();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final WordGameController getState() {
        return state;
    }

    /**
     * True when any of the four games is on: word game (state.ended), puzzle (settings.loaded),
     * block game (jBlockActive) or candy game (the candy holder's flag).
     */
    public final boolean isGameRunning() {
        return state.ended || settings.loaded || dialogHolder.jBlockActive || candyDialogHolder.flag;
    }

    /**
     * True only while the block or candy game runs, because both the word-game and puzzle flags
     * must be clear.
     */
    public final boolean isOnlyOtherGameActive() {
        return isGameRunning() && !state.ended && !settings.loaded;
    }

    /** The chat socket that carries the game messages is up. */
    public final boolean isConnected() {
        return ((MainActivity) CallbackTask.getInstance().payload).getChatService().isConnected();
    }

    /** The screen is shared with the seats of a conference, so the game panel is small. */
    public final boolean isCompactLayout() {
        return host.getConferenceManager().conferenceEnabled;
    }

    /** A guest is on camera beside the host, so the screen is split. */
    public final boolean isSplitLayout() {
        return host.joinerManager != null && host.joinerManager.participants.size() > 1;
    }

    public final boolean isJBlockGame() {
        return "BB".equals(layoutModeratorList);
    }

    public final boolean isCandyGame() {
        return "CC".equals(layoutModeratorList);
    }

    /**
     * Asks for a fresh round. Word game and puzzle send a "new" command with the settings XML
     * appended and 446 as the last argument, and do nothing when microphoneOn is false or
     * blockIfPrivateOnly returns true. Block and candy report a start with the current panel's
     * stats, so currentGame must be set for them.
     */
    public final void requestNewGame(Long requestId) {
        if ("WG".equals(layoutModeratorList)
                || "PZ".equals(layoutModeratorList)) {
            if (!state.microphoneOn || state.blockIfPrivateOnly()) {
                return;
            }
            state.controller.requestManager.sendCommand(requestId,
                    new StringBuffer("<wg_action>new</wg_action>")
                            .append(state.settingsHolder.buildWordGameXml(true)).toString(),
                    446
            );
        } else if (isJBlockGame() || isCandyGame()) {
            BaseRequest request = currentGame.getStats();
            presenter.reportGameStart(requestId, request);
        }
    }

    /**
     * Host only. Builds a "restart" message for the current item and sends it through the
     * presenter. The item id is always included; the block game adds its piece list and limits,
     * and the candy game lets its theme add its own entries.
     */
    public final void restartGame() {
        if (active && currentGame != null) {
            BaseRequest request = currentGame.getStats();
            GameHelper helper = (GameHelper) presenter.helper;
            String message;
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("id", request.itemId);
                if (isJBlockGame()) {
                    BoardSettings boardSettings = (BoardSettings) request;
                    // Types and variants are comma-joined in the same order and the trailing comma
                    // is dropped; for example, pieces A variant 0 and B variant 3 give "A,B" and
                    // "0,3". The size check keeps deleteCharAt from running on an empty builder.
                    if (boardSettings.words != null && boardSettings.words.size() > 0) {
                        StringBuilder blockTypes = new StringBuilder();
                        StringBuilder blockIndexes = new StringBuilder();
                        for (PieceTag block : (java.util.ArrayList<PieceTag>) boardSettings.words) {
                            blockTypes.append(block.piece.name() + ",");
                            blockIndexes.append(block.variant + ",");
                        }
                        blockTypes.deleteCharAt(blockTypes.length() - 1);
                        blockIndexes.deleteCharAt(blockIndexes.length() - 1);
                        params.put("blocktypes", blockTypes.toString());
                        params.put("blockdindexes", blockIndexes.toString());
                    }
                    // The outgoing keys differ from the field names: hintLimit goes out as
                    // bonusPer, timeLimit as timeoutPer, scoreLimit as timeoutSec, and title as
                    // scoring.
                    params.put("bonusPer", boardSettings.hintLimit);
                    params.put("timeoutPer", boardSettings.timeLimit);
                    params.put("timeoutSec", boardSettings.scoreLimit);
                    params.put("scoring", boardSettings.title);
                } else if (isCandyGame()) {
                    candyDialogHolder.getMainController().candyTheme.putState(params);
                }
                message = helper.getGameMessage("restart", params, false, false);
            } catch (Exception e) {
                e.printStackTrace();
                message = null;
            }

            presenter.sendMessage(message);
        }
    }

    public final void setGameViewHidden(boolean hidden) {
        try {
            // Only the block or candy panel reacts here. It toggles its inner container and then
            // recomputes the stream height so the video area follows the change.
            if (isOnlyOtherGameActive()) {
                RelativeLayout stateMessage = currentGame.gameView.findViewById(R.id.broadcast_game_container);
                if (stateMessage != null) {
                    stateMessage.setVisibility(hidden ? View.GONE : View.VISIBLE);
                }
                currentGame.state.updateStreamHeight();

            } else if (state.ended) {

            } else if (settings.loaded) {

            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Dispatches one incoming game chat message by its action field. "restart", "finish", "close"
     * and "charge" are handled only by viewers. For "new", the host still ends the round, stores
     * the type and creates the game before returning. "bravo" and move actions run on both sides.
     */
    public final void handleAction(ChatMessage2 object, String message) {
        GameHelper helper = (GameHelper) presenter.helper;
        try {
            String action = GameHelper.getGameValue(message, "action");
            String id = GameHelper.getGameValue(message, "id");

            if ("new".equals(action)) {
                String type = GameHelper.getGameValue(message, "type");

                // A new game first closes whatever round is running. reason is 3 when the type
                // matches the stored one and 4 when it differs; for example, stored "BB" with
                // incoming "CC" gives 4. The type is stored only afterwards, so onRoundEnd still
                // closes the old game by its own type.
                onRoundEnd(type.equals(layoutModeratorList) ? 3 : 4, false);
                layoutModeratorList = type;

                BoardSnapshot result = helper.handleGameCreation(message);
                BaseRequest request = result.request;

                if (isJBlockGame()) {
                    if (active) {
                        return;
                    }

                    // Viewers copy the created settings into both the word holder and the board
                    // holder, so both read the same BoardSettings.
                    dialogHolder.getWordHolder().gameState = (BoardSettings) request;
                    dialogHolder.getBoardHolder().gameState = (BoardSettings) request;

                    // A new GameHelper wraps this game's holder. startGame makes it the current
                    // handler and binds the panel to a BattleController, which gets 0 here and 1
                    // for candy.
                    startGame(type, new GameHelper(dialogHolder), new BattleController(presenter, result, 0));
                } else if (isCandyGame()) {
                    if (active) {
                        return;
                    }

                    candyDialogHolder.getMainController().gameState = (BoardSnapshot) request;

                    startGame(type, new GameHelper(candyDialogHolder), new BattleController(presenter, result, 1));
                }
            } else if ("restart".equals(action)) {
                if (active) {
                    return;
                }

                if (isJBlockGame()) {
                    // The block game restarts from the word holder's settings, and candy from the
                    // live helper's game data. resetSession then settles pending items and resets
                    // the panel.
                    helper.handleStartGame(dialogHolder.getWordHolder().gameState, message);
                } else if (isCandyGame()) {
                    helper.handleStartGame(gameHandler.getGameData(), message);
                }
                resetSession();

            } else if ("finish".equals(action)) {
                if (active) {
                    return;
                }

                endGame();

            } else if ("close".equals(action)) {
                if (active) {
                    return;
                }

                onRoundEnd(1, false);

            } else if ("charge".equals(action)) {
                if (active) {
                    return;
                }

                // Both numbers arrive as text. A missing or malformed value throws, the outer
                // catch reports it, and no reward is settled.
                int diamond = Integer.parseInt(GameHelper.getGameValue(message, "diamond"));
                Long winProfileId = Long.parseLong(GameHelper.getGameValue(message, "winprofileid"));

                if (currentGame != null) {
                    currentGame.controls.settleDiamondReward(diamond, winProfileId);
                }

            } else if ("bravo".equals(action)) {
                // A celebration GIF is shown only for the item now on the panel. The id must equal
                // that item id as text; for example, id "42" matches itemId 42.
                if (currentGame == null
                        || id == null
                        || !id.equals(String.valueOf(currentGame.getStats().itemId))) {
                    return;
                }

                String title = GameHelper.getGameValue(message, "bravo");
                currentGame.state.showGameGif(object, title);

            } else {
                // Because && binds tighter than ||, the message is forwarded only when the panel
                // exists, its stats are not active, and either the id matches during a block game
                // or a candy game is on. Candy skips the id check.
                if (currentGame == null
                        || currentGame.getStats().active
                        || !(id != null && id.equals(String.valueOf(currentGame.getStats().itemId)) && isJBlockGame()
                        || isCandyGame())) {
                    return;
                }
                gameHandler.handleAction(object, action, GameHelper.getGameXml(message));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Starts the same game over. Pending ranked items are settled first, then the helper restarts,
     * the panel is reset with silence off, and its container is set to 0.
     */
    public final synchronized void resetSession() {
        try {
            resendPendingItems();

            if (gameHandler != null) {
                gameHandler.restartGame();
            }
            if (currentGame != null) {
                currentGame.reset(false);
                currentGame.updateContainer(0);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Publishes the running game's code on the broadcast. When several flags are set, the first in
     * the order BB, CC, PZ, WG wins. If gameExists is true but no flag is set, the previous type
     * stays.
     */
    public final void updateGameType(boolean gameExists) {
        BroadcastChatController presenter = host;
        if (gameExists) {
            if (dialogHolder.jBlockActive) {
                presenter.broadcast.setGameType("BB");
            } else if (candyDialogHolder.flag) {
                presenter.broadcast.setGameType("CC");
            } else if (settings.loaded) {
                presenter.broadcast.setGameType("PZ");
            } else if (state.ended) {
                presenter.broadcast.setGameType("WG");
            }
        } else {
            presenter.broadcast.setGameType(null);
        }

    }

    /**
     * Only the word game and puzzle check state.microphoneOn. The BB and candy dialogs open for any
     * caller.
     */
    public final void showGameDialog(String gameType) {

        if ("WG".equals(gameType)) {
            if (state.microphoneOn) {
                state.showDefinitionDialog(false);
            }
        } else if ("PZ".equals(gameType)) {
            if (state.microphoneOn) {
                state.showDefinitionDialog(true);
            }
        } else if ("BB".equals(gameType)) {
            // The block setup dialog is rebuilt on every call. Any earlier copy still showing is
            // dismissed first, so only one is open at a time.
            BroadcastJBlockOptions optionsDialog = dialogHolder.getJBlockOptions();
            LiveVideoBroadcastActivity activity = optionsDialog.activity;

            try {
                if (optionsDialog.confirmDialog != null && optionsDialog.confirmDialog.isShowing()) {
                    optionsDialog.confirmDialog.dismiss();
                }

                AlertDialog.Builder customBuilder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.broadcast_jblock_definition, null);

                AppCompatButton definition_update = dialogView.findViewById(R.id.broadcast_jblock_definition_startgame);
                AppCompatEditText definition_diamond = dialogView.findViewById(R.id.broadcast_jblock_definition_diamond);
                AppCompatEditText definition_time = dialogView.findViewById(R.id.broadcast_jblock_definition_time);
                AppCompatEditText minimum_score = dialogView.findViewById(R.id.broadcast_jblock_definition_minscore);
                TextView definition_error = dialogView.findViewById(R.id.broadcast_jblock_definition_error);
                TextView definition_transfer_info = dialogView.findViewById(R.id.broadcast_jblock_definition_transfer_info);
                AppCompatEditText numberBlock = dialogView.findViewById(R.id.broadcast_jblock_numberofblocks);

                dialogView.findViewById(R.id.broadcast_game_wrapper)
                        .setOnClickListener(optionsDialog::hideInputMethod);

                // Saved values are used when positive; otherwise defaults apply: 200 diamonds, and
                // 30 for the block-count field.
                if (optionsDialog.bonusPercent > 0) {
                    definition_diamond.setText(String.valueOf(optionsDialog.bonusPercent));
                } else {
                    int diamond = 200;
                    definition_diamond.setText(String.valueOf(diamond));
                }

                if (optionsDialog.restartSeconds > 0) {
                    numberBlock.setText(String.valueOf(optionsDialog.restartSeconds));
                } else {
                    int timeoutPerBlock = 30;
                    numberBlock.setText(String.valueOf(timeoutPerBlock));
                }

                // Time and minimum score default to values derived from the block-count field, so
                // that field must be filled first. With the default 30, both become 60; rounding
                // the float product of an int and 2 changes nothing.
                if (optionsDialog.timeoutPercent > 0) {
                    definition_time.setText(String.valueOf(optionsDialog.timeoutPercent));
                } else {
                    definition_time.setText(String.valueOf(Integer.parseInt(
                            numberBlock.getText().toString()) * 2));
                }

                if (optionsDialog.timeoutSeconds > 0) {
                    minimum_score.setText(String.valueOf(optionsDialog.timeoutSeconds));
                } else {
                    minimum_score.setText(String.valueOf(Math.round(
                            Integer.parseInt(numberBlock.getText().toString()) * 2f)));
                }

                // Each edit writes the parsed value straight back to the options object, which is
                // why the next opening shows it. The block-count field instead gets a
                // BroadcastController holding the time, score and info views plus 10.
                BroadcastJBlockOptions.attachNumberInput(definition_diamond, value -> optionsDialog.bonusPercent = value);
                BroadcastJBlockOptions.attachNumberInput(numberBlock,
                        new BroadcastController(
                                optionsDialog,
                                definition_time,
                                minimum_score,
                                definition_transfer_info,
                                10));
                BroadcastJBlockOptions.attachNumberInput(definition_time, value -> optionsDialog.timeoutPercent = value);
                BroadcastJBlockOptions.attachNumberInput(minimum_score, value -> optionsDialog.timeoutSeconds = value);

                RadioGroup radiogroup = dialogView.findViewById(R.id.broadcast_jblock_definition_radiogroup);
                radiogroup.setOnCheckedChangeListener(new DifficultyRadioListener(
                        optionsDialog,
                        radiogroup,
                        numberBlock,
                        definition_time,
                        minimum_score));
                // check() notifies the listener immediately, so the tag reads "auto" only during
                // this programmatic check and is cleared right after. spinnerScores 0, 1 and 2
                // select easy, hard and very hard; any other value checks nothing.
                radiogroup.setTag("auto");
                if (optionsDialog.spinnerScores == 0) {
                    radiogroup.check(R.id.broadcast_jblock_definition_radio_easy);
                } else if (optionsDialog.spinnerScores == 1) {
                    radiogroup.check(R.id.broadcast_jblock_definition_radio_hard);
                } else if (optionsDialog.spinnerScores == 2) {
                    radiogroup.check(R.id.broadcast_jblock_definition_radio_veryhard);
                }
                radiogroup.setTag(null);

                definition_update.setOnClickListener(
                        new FormClickListener(
                                optionsDialog,
                                definition_diamond,
                                numberBlock,
                                minimum_score,
                                definition_time,
                                definition_error
                        ));

                dialogView.findViewById(R.id.broadcast_jblock_definition_cancel).setOnClickListener(
                        new DialogClickListener(optionsDialog, 0)
                );

                // The info line is filled from the diamond field's text as it stands when the
                // dialog is built.
                definition_transfer_info.setText(
                        AppUtils.formatString(
                                activity,
                                R.string.broadcast_jblock_diamond_transfer_def,
                                definition_diamond.getText().toString()
                        )
                );

                TextView moreOptions = dialogView.findViewById(R.id.broadcast_jblock_definition_more_options);
                ViewHelper.underlineText(moreOptions);

                moreOptions.setOnClickListener(
                        new DialogClickListener(optionsDialog, 1)
                );

                customBuilder.setView(dialogView);
                // The dialog is stored on the options object so the next call can dismiss it.
                // Resize mode shrinks the window when the keyboard opens, keeping the inputs
                // reachable.
                optionsDialog.confirmDialog = customBuilder.create();
                optionsDialog.confirmDialog.show();
                optionsDialog.confirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } else if ("CC".equals(gameType)) {
            // Unlike the block dialog, the candy dialog is built once and stored in previewDialog.
            // Later calls only clear input focus and show it again if it is hidden.
            BroadcastCandyDialog optionsDialog = candyDialogHolder.getMainController().layoutHolder;
            app.candy2.BroadcastController presenter = optionsDialog.controller;

            try {
                if (optionsDialog.previewDialog != null) {
                    if (!optionsDialog.previewDialog.isShowing()) {

                        optionsDialog.clearInputFocus();

                        optionsDialog.previewDialog.show();
                    }

                } else {
                    LiveVideoBroadcastActivity activity = presenter.activity;
                    AlertDialog.Builder customBuilder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);
                    View dialogView = activity.getLayoutInflater().inflate(R.layout.broadcast_candy_definition, null);

                    // The views are kept as fields on the options object rather than in locals.
                    // initSpinner and setupValidators run below only after every field has been
                    // assigned.
                    optionsDialog.appButton = dialogView.findViewById(R.id.broadcast_candy_definition_startgame);
                    optionsDialog.diamondInput = dialogView.findViewById(R.id.broadcast_candy_definition_diamond);
                    optionsDialog.hintView = dialogView.findViewById(R.id.broadcast_candy_definition_error);
                    optionsDialog.captionView = dialogView.findViewById(R.id.broadcast_candy_definition_transfer_info);

                    optionsDialog.multiIcon = dialogView.findViewById(R.id.broadcast_candy_level_multi_img);
                    optionsDialog.multiInput = dialogView.findViewById(R.id.broadcast_candy_level_multi);
                    optionsDialog.blueHIcon = dialogView.findViewById(R.id.broadcast_candy_level_strideH_img);
                    optionsDialog.blueHInput = dialogView.findViewById(R.id.broadcast_candy_level_strideH);
                    optionsDialog.orangeVIcon = dialogView.findViewById(R.id.broadcast_candy_level_strideV_img);
                    optionsDialog.orangeVInput = dialogView.findViewById(R.id.broadcast_candy_level_strideV);
                    optionsDialog.vertIcon = dialogView.findViewById(R.id.broadcast_candy_level_wrapped_img);
                    optionsDialog.vertInput = dialogView.findViewById(R.id.broadcast_candy_level_wrapped);
                    optionsDialog.keyIcon = dialogView.findViewById(R.id.broadcast_candy_level_key_img);
                    optionsDialog.keyInput = dialogView.findViewById(R.id.broadcast_candy_level_key);

                    optionsDialog.moveInput = dialogView.findViewById(R.id.broadcast_candy_move_count);
                    optionsDialog.backgroundCard = dialogView.findViewById(R.id.broadcast_candy_bg_color);
                    optionsDialog.timeInput = dialogView.findViewById(R.id.broadcast_candy_definition_time);

                    dialogView.findViewById(R.id.broadcast_candy_level_next)
                            .setOnClickListener(new CandyClickListener(optionsDialog, 0));

                    dialogView.findViewById(R.id.broadcast_candy_level_prev)
                            .setOnClickListener(new CandyClickListener(optionsDialog, 1));

                    dialogView.findViewById(R.id.broadcast_game_wrapper)
                            .setOnClickListener(new CandyClickListener(optionsDialog, 2));

                    // A positive saved count fills the diamond field; otherwise it gets 200,
                    // matching the block dialog's default.
                    if (optionsDialog.unusedCounter > 0) {
                        optionsDialog.diamondInput.setText(String.valueOf(optionsDialog.unusedCounter));
                    } else {
                        int diamond = 200;
                        optionsDialog.diamondInput.setText(String.valueOf(diamond));
                    }

                    optionsDialog.appButton.setOnClickListener(new CandyClickHandler(optionsDialog, 0));
                    dialogView.findViewById(R.id.broadcast_jblock_definition_cancel).setOnClickListener(new CandyClickHandler(optionsDialog, 1));
                    optionsDialog.captionView.setText(AppUtils.formatString(activity, R.string.broadcast_jblock_diamond_transfer_def, optionsDialog.diamondInput.getText().toString()));

                    TextView moreOptions = dialogView.findViewById(R.id.broadcast_candy_definition_more_options);
                    app.util.ViewHelper.underlineText(moreOptions);

                    moreOptions.setOnClickListener(new CandyClickHandler(optionsDialog, 2));

                    ((View) optionsDialog.backgroundCard.getParent())
                            .setOnClickListener(new CandyClickHandler(optionsDialog, 3));

                    optionsDialog.initSpinner(dialogView);

                    dialogView.findViewById(R.id.broadcast_candy_level_edit)
                            .setOnClickListener(new CandyClickHandler(optionsDialog, 6));

                    // Validation is wired after all inputs and listeners exist, just before the
                    // dialog is created and shown.
                    optionsDialog.setupValidators();

                    customBuilder.setView(dialogView);
                    optionsDialog.previewDialog = customBuilder.create();
                    optionsDialog.previewDialog.show();
                    optionsDialog.previewDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    /**
     * Opens the game picker with four tiles: word game, puzzle, block game and candy, whose
     * handlers get codes 0 to 3 in that order. Any dialog from state that is still showing is
     * dismissed first.
     */
    public final void showGameSelector() {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            if (state.confirmDialog != null && state.confirmDialog.isShowing()) {
                state.confirmDialog.dismiss();
            }

            View dialogView = activity.getViewFromLayout(R.layout.broadcast_games_view, null);
            dialogView.findViewById(R.id.games_wordgame_wrapper)
                    .setOnClickListener(new ButtonClickHandler(this, dialogView, 0));
            dialogView.findViewById(R.id.games_puzzle_wrapper)
                    .setOnClickListener(new ButtonClickHandler(this, dialogView, 1));
            dialogView.findViewById(R.id.games_jblock_wrapper)
                    .setOnClickListener(new ButtonClickHandler(this, dialogView, 2));
            dialogView.findViewById(R.id.games_candy_wrapper)
                    .setOnClickListener(new ButtonClickHandler(this, dialogView, 3));

            AlertDialog.Builder customBuilder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitleWithBoard);
            customBuilder.setView(dialogView);

            // Nothing is created or shown once the activity is finishing, since a window cannot be
            // shown for it.
            if (!activity.isFinishing()) {
                AlertDialog dialog = customBuilder.create();
                // The dialog is stored as the view's tag, so anything holding the view can reach
                // the dialog.
                dialogView.setTag(dialog);

                dialogView.measure(0, 0);
                // Dimming is turned off and the window is centered before it is shown.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
                int contentHeight = AppUtils.dpToPx(activity, 276);
                dialog.show();

                // The size is applied after show: 90% of the screen width by 276dp. For example, a
                // screen 1080px wide gives 972px.
                window.setLayout((AppUtils.getScreenSize(activity).x * 9) / 10, contentHeight);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * A true argument makes the wait views visible, and false hides them. For the word game it
     * toggles the queue scroll and the first wait-time view; for the block game it toggles the
     * stream layout found by "2".
     */
    public final void setWaitTimeVisible(boolean hidden) {
        BroadcastWordGame game = state;

        if (game.ended) {
            if (game.queueScroll != null) {
                if (hidden) {
                    game.queueScroll.setVisibility(View.VISIBLE);
                } else {
                    game.queueScroll.setVisibility(View.GONE);
                }
            }
            // Stops when the list is empty or its first slot is null, before the cast below.
            if (game.waitTimeViews.size() <= 0 || game.waitTimeViews.get(0) == null) {
                return;
            }
            View immediateView = (View) game.waitTimeViews.get(0);
            if (hidden) {
                // A detached view is not made visible, but its tag is still cleared. Hiding
                // instead marks the view "hiding" under the wait-time key.
                if (immediateView.getParent() != null) {
                    immediateView.setVisibility(View.VISIBLE);
                }
                immediateView.setTag(R.id.broadcast_wordgame_definition_waittime, null);
            } else {
                immediateView.setTag(R.id.broadcast_wordgame_definition_waittime, "hiding");
                immediateView.setVisibility(View.GONE);
            }
        } else if (isJBlockGame()) {
            // The block branch needs currentGame set, since it reads the panel's state directly.
            View waitView = currentGame.state.findStreamLayout("2");
            if (waitView != null) {
                waitView.setVisibility(!hidden ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * The type and helper are stored first, because isJBlockGame and isCandyGame read
     * layoutModeratorList.
     */
    public final synchronized void startGame(String layoutType, GameHelper gameHelper, AsyncCallback router) {
        layoutModeratorList = layoutType;
        gameHandler = gameHelper;

        if (isJBlockGame() || isCandyGame()) {
            // A new panel is made only when none exists or its view is missing or detached.
            // Otherwise the same panel is rebound, so a round change keeps it on screen.
            if (currentGame == null || currentGame.gameView == null || currentGame.gameView.getParent() == null) {
                currentGame = new WordGamePanel(this, activity, host);
            }
            currentGame.bind(router);

            // Container index 0 is applied here, and resetSession applies the same value when a
            // game restarts.
            currentGame.updateContainer(0);
        }
        // Runs for every type: the broadcast game code is refreshed, then the moderator list moves
        // to match the new running state.
        updateGameType(isGameRunning());

        arrangeModeratorList();
    }
}

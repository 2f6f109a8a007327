package app.broadcast;

import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.custom.OnValueChangeListener;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.ChatRecord;

import app.base2.AsyncCallback;
import app.story.ItemSelectListener;
import app.util.CrashReporter;

/**
 * One callback object of the live screen whose kind says whose result it carries: 1 the "play for
 * all" switch of a video message, 3 the camera permission of a viewer who asks to join on camera,
 * 5 the roulette reward sent as a gift, 8 a contact picked to be notified of the broadcast, 10 a
 * moderator's unblock done. The games' and other parts' kinds add their own cases.
 * <p>
 * Games: made with a GameBroadcastController it is the codec of the game messages (447) of a
 * broadcast's block and candy games; made with a candy ControllerHolder (kind 28 for the host,
 * none for a viewer) it is the running candy game, and made with the block game's DialogHolder (kind 22
 * for the host, none for a viewer) the running block game; kind 27 ends the showing of a player's candy
 * board, kind 29 takes the swipes on a player's candy board (owner the CandyGameController).
 */
public final class GameHelper implements PickerCallback, OnValueChangeListener, ItemSelectListener, AsyncCallback, app.base2.SwipeListener, app.call.MediaStateListener, app.broadcast.game.ResultCallback, com.mobile.eris.custom.ChatRefresher, app.chat.request.ActionCallback,
        androidx.credentials.CredentialManagerCallback<androidx.credentials.GetCredentialResponse, androidx.credentials.exceptions.GetCredentialException> {
    public final Object owner;
    public final int kind;
    /** As a call session's handle: the call's counters (ActionDispatcher.createPipeline). */
    public app.chat.image2.CallCounters counters;

    public GameHelper(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public GameHelper(Object owner) {
        this(owner, -1);
    }

    /** Kind 1: the video message plays for everyone, or only here. */
    @Override
    public final boolean onValueChanged(String tag, boolean checked) {
        if (kind == 1) {
            ((ChatMessage2) owner).getMedia().setLocalOnly(!checked);
            return true;
        }
        return false;
    }

    /** Kind 3: camera and microphone granted, the join request goes to the host (405). */
    @Override
    public final void openPicker() {
        if (kind == 31) {
            // Kind 31: the microphone is granted for a screen recording (the player's bottom menu):
            // the system's capture prompt answers in onActivityResult (20: BroadcastRecorderService).
            com.mobile.eris.activity.LiveVideoBroadcastActivity activity = (com.mobile.eris.activity.LiveVideoBroadcastActivity) owner;
            activity.startActivityForResult(((android.media.projection.MediaProjectionManager) activity.getSystemService("media_projection")).createScreenCaptureIntent(), 20);
            return;
        }
        if (kind == 3) {
            BroadcastJoinerManager manager = (BroadcastJoinerManager) ((ActionClickListener) owner).owner;
            manager.controller.requestCamera(true);
        }
    }

    @Override
    public final void onEmpty() {
    }

    /** Kind 8: the picked contact is notified too. */
    @Override
    public final void onItemSelected(ChatRecord contact) {
        if (kind == 8) {
            NotifyShareDialog dialog = (NotifyShareDialog) owner;
            if (!dialog.chosenContacts.contains(contact.getId())) {
                dialog.chosenContacts.add(contact.getId());
            }
            dialog.updateSummary();
        }
    }

    @Override
    public final void onSuccesfull(Object... results) {
        try {
            if (kind == 5) {
                // The reward went out as a gift: the wheel's state is kept for the next spin.
                ((RouletteDialog) owner).saveState();
            } else if (kind == 10) {
                BroadcastActionListener listener = (BroadcastActionListener) owner;
                listener.broadcast.activity.showSnackBar(com.mobile.android.eris.R.string.broadcast_unblocked_msg);
            } else if (kind == 15) {
                // A gift's confetti is over (ActionDispatcher kind 21): its picture goes, as after the
                // drops, and the next gift plays.
                app.call.ActionDispatcher dispatcher = (app.call.ActionDispatcher) owner;
                animation.reaction.BroadcastEffects effects = ((animation.reaction.UiDispatchTask) ((animation.reaction.ViewTask) dispatcher.data).payload).owner;
                effects.onDropsFinished(null, (android.view.View) dispatcher.owner);
                animation.reaction.BroadcastEffects.finish(effects);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Kind 4: the answer SDP of a live list preview's WebRTC session arrived: it waits on the
     * stream session (BroadcastListController.streamSession) until the player takes it (PlayerTask 1).
     */
    public final void signalResult(String sdp) {
        if (kind == 4) {
            app.call2.StreamSession session = ((BroadcastListController) owner).streamSession;
            if (session != null) {
                session.label = sdp;
                if (session.payload != null) {
                    synchronized (session.payload) {
                        session.payload.notifyAll();
                    }
                }
            }
        }
    }

    /** Kind 13: the top list's winner is followed now: its "add to favourites" icon goes. */
    @Override
    public final void onComplete() {
        if (kind == 13) {
            ((android.view.View) ((app.telbelor.edit.DialogActionListener) owner).payloadC).setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public final void onFailed(Object... results) {
    }

    /** Kind 7 (the live photo share's picker): the picked photo is shared into the live; kind 25: it is a word game puzzle's photo. */
    public final void sharePhoto(com.mobile.eris.model.MediaItem2 item) {
        if (kind == 7) {
            ((BroadcastSharingController) owner).startSharing("photoSharing", String.valueOf(item.getId()));
        } else if (kind == 25) {
            // The host picked the photo of a word game's puzzle.
            app.broadcast.game.WordGameController game = (app.broadcast.game.WordGameController) owner;
            game.setPuzzleImage(item, game.gameMode.fileCache.getImageFile(String.valueOf(item.getId())));
        }
    }

    /** Kind 7: the picker's photos changed (one was deleted): its grid shows the rest. */
    public final void onItemsChanged(com.mobile.eris.model.MediaItem2[] items) {
        if (kind == 7 && ((BroadcastSharingController) owner).mediaNotification.adapter != null) {
            ((BroadcastSharingController) owner).mediaNotification.adapter.setItems(items);
        }
    }

    // ---- games ----

    /**
     * Kind 23: the next player's board of a block game (queue 0; owner the board shown on the
     * broadcast screen). Kinds 19 and 20: the next winner of a block or candy round (queue 1; owner its
     * PuzzleQueueManager, or for 20 the ScheduledTask that polled it). The host pays the winner's
     * diamonds, the leaderboard shows them, and five seconds on the next one is polled; after the
     * last the round is over and the next one is planned.
     */
    @Override
    public final void onNextEntry(app.broadcast.game.RankEntry entry) {
        if (kind == 23) {
            // A player's block board (queue 0) shows on the host's board.
            ((app.broadcast.game.JBlockView) owner).handleServerEvent(entry.account, entry.extras, 0);
            return;
        }
        if (kind != 19 && kind != 20) {
            return;
        }
        app.broadcast.game.PuzzleQueueManager manager = kind == 20 ? ((app.broadcast.game.ScheduledTask) owner).manager
                : (app.broadcast.game.PuzzleQueueManager) owner;
        app.broadcast.game.GameBroadcastController games = manager.controller;
        try {
            if (games.active && !entry.selected) {
                games.presenter.settleDiamonds(games.currentGame.getStats(), entry);
            }
            manager.updateLeaderboard(entry);
            games.currentGame.state.showPersonBadge(entry);
            if (manager.getQueue(1).queue.isEmpty()) {
                games.currentGame.getStats().finished = true;
                manager.scheduleNextRound(false);
            } else {
                games.activity.getMainHandler().postDelayed(new app.broadcast.game.ScheduledTask(manager, 0), 5000L);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /** Kind 24: the puzzle's photo is on the server, so the puzzle can start with it. */
    @Override
    public final void onMediaState(boolean success) {
        if (kind == 24 && success) {
            ((AsyncCallback) owner).onSuccesfull();
        }
    }

    /** The value of one tag of a game message, "<gm_key>value</gm_key>", or null. */
    public static String getGameValue(String message, String key) {
        if (message == null) return null;
        String open = "<gm_" + key + ">";
        int start = message.indexOf(open);
        if (start < 0) return null;
        int end = message.indexOf("</gm_" + key + ">", start);
        return end < 0 ? null : message.substring(start + open.length(), end);
    }

    /** All tags of a game message but its action and type, by name. */
    public static java.util.HashMap getGameXml(String message) {
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<gm_([a-z_0-9]+)>(.*?)</gm_\\1>", java.util.regex.Pattern.DOTALL).matcher(message);
        while (m.find()) {
            if (!"action".equals(m.group(1)) && !"type".equals(m.group(1))) map.put(m.group(1), m.group(2));
        }
        return map;
    }

    /**
     * A game message of the broadcast's game: its action, the game's type and the parameters.
     * The server relays every game message to the whole broadcast, so the two flags (to all,
     * from a player) only say where it comes from.
     */
    /** The pending replies of a joined game by id (BroadcastController.applyGameState). */
    public java.util.HashMap callbacks;

    public void setCallbacks(java.util.HashMap callbacks) {
        this.callbacks = callbacks;
    }

    public String buildGameMessage(String action, java.util.HashMap params, boolean toAll, boolean fromPlayer) {
        StringBuilder sb = new StringBuilder("<gm_action>").append(action).append("</gm_action>");
        String type = ((app.broadcast.game.GameBroadcastController) owner).layoutModeratorList;
        if (type != null) sb.append("<gm_type>").append(type).append("</gm_type>");
        if (params != null) {
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) sb.append("<gm_").append(key).append('>').append(value).append("</gm_").append(key).append('>');
            }
        }
        return sb.toString();
    }

    public String getGameMessage(String action, java.util.HashMap params, boolean toAll, boolean fromPlayer) {
        return buildGameMessage(action, params, toAll, fromPlayer);
    }

    /** A "new" game message read: result.request is the round it starts. */
    public game.board.BoardSnapshot handleGameCreation(String message) {
        app.broadcast.game.GameBroadcastController games = (app.broadcast.game.GameBroadcastController) owner;
        game.board.BoardSnapshot result = new game.board.BoardSnapshot();
        if ("CC".equals(getGameValue(message, "type"))) {
            result.request = games.candyDialogHolder.getMainController().candyTheme.readRecord(null, getGameXml(message));
        } else if ("BB".equals(getGameValue(message, "type"))) {
            // The block round as the host's reportGameStart wrote it.
            java.util.HashMap params = getGameXml(message);
            app.broadcast.game.BoardSettings round = new app.broadcast.game.BoardSettings();
            readBlockRound(round, params, games.dialogHolder.getWordHolder());
            round.bidAmount = number(params, "diamond", 0);
            round.bonusAmount = number(params, "time", 0);
            round.baseScore = number(params, "inittime", round.bonusAmount);
            round.rows = number(params, "blockcount", 0);
            round.columns = number(params, "minscore", 0);
            round.active = Boolean.parseBoolean((String) params.get("isover"));
            round.finished = Boolean.parseBoolean((String) params.get("isfailed"));
            result.request = round;
        }
        return result;
    }

    /** What a "new" and a "restart" of a block round carry: its id, its blocks and the host's options. */
    private static void readBlockRound(app.broadcast.game.BoardSettings round, java.util.HashMap params, app.broadcast.game.JBlockView view) {
        if (params.get("id") != null) round.itemId = Long.valueOf((String) params.get("id"));
        if (params.get("blocktypes") != null) {
            round.words = view.parseBlockList(((String) params.get("blocktypes")).split(","), ((String) params.get("blockdindexes")).split(","));
        }
        round.hintLimit = number(params, "bonusPer", round.hintLimit);
        round.timeLimit = number(params, "timeoutPer", round.timeLimit);
        round.scoreLimit = number(params, "timeoutSec", round.scoreLimit);
        round.title = (String) params.get("scoring");
    }

    private static int number(java.util.HashMap params, String key, int otherwise) {
        Object value = params.get(key);
        return value == null ? otherwise : Integer.parseInt(value.toString());
    }

    /** A "restart" game message: the round takes its new values. */
    public void handleStartGame(app.broadcast.game.BaseRequest request, String message) {
        app.broadcast.game.GameBroadcastController games = (app.broadcast.game.GameBroadcastController) owner;
        if (request instanceof game.board.BoardSnapshot) {
            games.candyDialogHolder.getMainController().candyTheme.readRecord((game.board.BoardSnapshot) request, getGameXml(message));
            ((game.board.BoardSnapshot) request).active = false;
        } else if (request instanceof app.broadcast.game.BoardSettings) {
            app.broadcast.game.BoardSettings round = (app.broadcast.game.BoardSettings) request;
            readBlockRound(round, getGameXml(message), games.dialogHolder.getWordHolder());
            round.active = false;
        }
    }

    private app.candy2.BroadcastController candy() {
        return owner instanceof app.candy2.ControllerHolder ? ((app.candy2.ControllerHolder) owner).getMainController() : null;
    }

    /** The block game's boards, when this runs a block game (made with its DialogHolder). */
    private app.broadcast.game.DialogHolder block() {
        return owner instanceof app.broadcast.game.DialogHolder ? (app.broadcast.game.DialogHolder) owner : null;
    }

    /** A game message for the running game (a player's move and board). */
    public void handleAction(ChatMessage2 message, String action, java.util.HashMap params) {
        app.candy2.BroadcastController candy = candy();
        if (candy != null) candy.candyTheme.onMessage(message, action, params);
        app.broadcast.game.DialogHolder block = block();
        if (block != null && "player".equals(action)) {
            // paction 0: a player placed a block, the board shows on the broadcast screen in turn;
            // 1: a player finished the round with the minimum score (JBlockView.showGameOver).
            app.broadcast.game.JBlockView board = block.getBoardHolder();
            if ("0".equals(String.valueOf(params.get("paction")))) {
                app.broadcast.game.PuzzleQueueManager cache = block.controller.currentGame.cache;
                cache.enqueue(message, params);
                cache.pollQueue(0, false, 24000, new GameHelper(board, 23));
            } else {
                board.handleServerEvent(message, params, 1);
            }
        }
    }

    /** The running game's round. */
    public app.broadcast.game.BaseRequest getGameData() {
        app.candy2.BroadcastController candy = candy();
        if (block() != null) return block().getBoardHolder().gameState;
        return candy != null ? candy.gameState : null;
    }

    public app.broadcast.game.BaseRequest getStats() {
        return getGameData();
    }

    /** The game's view is on the screen: the game shows there and, for its host, starts. */
    public void attachGameView(android.view.View gameView, AsyncCallback callback) {
        app.broadcast.game.DialogHolder block = block();
        if (block != null) {
            // The round's board goes into the game view once it is laid out (the board's cells
            // take its width); the host's round starts then, a viewer's when the callback has it begin.
            block.jBlockActive = true;
            block.hostView = gameView;
            android.view.ViewGroup container = gameView.findViewById(com.mobile.android.eris.R.id.broadcast_game_container);
            container.post(() -> {
                app.broadcast.game.JBlockView board = block.getBoardHolder();
                container.removeAllViews();
                container.addView(board.createView());
                if (block.controller.active) board.beginRound(true);
                if (callback != null) callback.onSuccesfull(gameView);
            });
            return;
        }
        app.candy2.BroadcastController candy = candy();
        if (candy == null) return;
        ((app.candy2.ControllerHolder) owner).flag = true;
        // The host's board goes into the game view and the round starts there (UiTask 11).
        candy.renderer.rootView = gameView;
        ((app.candy2.ControllerHolder) owner).rootView = gameView;
        new app.broadcast.game.UiTask(11, gameView, candy.renderer, callback).run();
    }

    public void setSoundOn(boolean on) {
        if (block() != null) app.broadcast.game.JBlockView.soundOn = on;
        app.candy2.BroadcastController candy = candy();
        if (candy != null) candy.audioHelper.groupChat = on;
    }

    public void finishGame() {
        app.broadcast.game.DialogHolder block = block();
        if (block != null) {
            // The round is over (its time ran out, or the host finished it); the host tells the
            // viewers, whose boards end with it.
            block.getBoardHolder().stopDropTimer();
            block.getBoardHolder().gameState.active = true;
            if (block.controller.active) {
                app.broadcast2.BroadcastController sender = block.controller.presenter;
                sender.sendMessage(((GameHelper) sender.dataSource).buildGameMessage("finish", null, false, false));
            }
            return;
        }
        app.candy2.BroadcastController candy = candy();
        if (candy != null) candy.renderer.endGame();
    }

    public void restartGame() {
        if (block() != null) {
            // A new round of the block game: its time starts again.
            app.broadcast.game.BoardSettings round = block().getBoardHolder().gameState;
            round.bonusAmount = round.baseScore;
            block().getBoardHolder().beginRound(true);
        }
        app.candy2.BroadcastController candy = candy();
        if (candy != null) candy.renderer.startGame(false, true);
    }

    /** The round is over; the next starts when the host restarts it. */
    public void reset() {
        if (block() != null) block().getBoardHolder().stopDropTimer();
        app.candy2.BroadcastController candy = candy();
        if (candy != null) candy.renderer.stopTimer();
    }

    /** The game is closed: its views go, and the player's board with them. */
    public void closeGame(boolean reopen, boolean silent) {
        app.broadcast.game.DialogHolder block = block();
        if (block != null) {
            block.jBlockActive = false;
            block.getBoardHolder().stopDropTimer();
            block.getWordHolder().endGame(false);
            if (block.getPresenter().isDialogShowing()) block.getPresenter().dialog.dismiss();
            return;
        }
        app.candy2.BroadcastController candy = candy();
        if (candy == null) return;
        app.candy2.ControllerHolder holder = (app.candy2.ControllerHolder) owner;
        holder.flag = false;
        candy.renderer.stop(!silent, true);
        app.candy2.CandyGameController player = holder.getPreviewController().overlay;
        if (player.isDialogShowing()) player.dialog.dismiss();
    }

    /** The broadcast screen goes: the game lets go of its views. */
    public void releaseGame() {
        app.candy2.BroadcastController candy = candy();
        if (candy != null) candy.releaseViews();
    }

    /** Kind 27: a player's board has been shown; the next one waiting is taken. */
    public void onReset() {
        if (kind == 27) {
            app.candy2.BroadcastController candy = (app.candy2.BroadcastController) owner;
            candy.holder.viewFactory.currentGame.cache.pollQueue(0, true, 24000, new app.candy2.EventRelay(candy.candyTheme, 4));
        }
    }

    /**
     * Kind 29: a swipe on the player's candy board swaps with the neighbour the finger moved
     * toward (1 left, 2 right, 3 up, 4 down). SwipeGestureDetector names a swipe by start minus
     * end, so a finger moving left is its onSwipeRight, one moving up its onSwipeDown.
     */
    private void swipe(android.view.MotionEvent event, int direction) {
        if (kind == 29) ((app.candy2.CandyGameController) owner).broadcast.colorPalette.handleSwipe(event, direction);
    }

    @Override
    public void onSwipeLeft(android.view.MotionEvent event) {
        swipe(event, 2);
    }

    @Override
    public void onSwipeRight(android.view.MotionEvent event) {
        swipe(event, 1);
    }

    @Override
    public void onSwipeUp(android.view.MotionEvent event) {
        swipe(event, 4);
    }

    @Override
    public void onSwipeDown(android.view.MotionEvent event) {
        swipe(event, 3);
    }

    // ---- account ----

    /**
     * Kind 18 (the Google sign-in of the login screen; owner its social LoginClickListener): the
     * Google id credential goes on to the sign-up check on the main thread (DispatchRunnable 17).
     */
    @Override
    public void onResult(androidx.credentials.GetCredentialResponse response) {
        try {
            com.mobile.eris.social.LoginClickListener listener = (com.mobile.eris.social.LoginClickListener) owner;
            com.google.android.libraries.identity.googleid.GoogleIdTokenCredential credential =
                    com.google.android.libraries.identity.googleid.GoogleIdTokenCredential.createFrom(response.getCredential().getData());
            listener.activity.runOnUiThread(new app.effect.DispatchRunnable(listener.loginHelper, credential, 17));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /** Kind 18: no Google account was given (none on the device, or the user closed the chooser). */
    @Override
    public void onError(androidx.credentials.exceptions.GetCredentialException e) {
        CrashReporter.instance.reportSafely(e, false);
    }
}

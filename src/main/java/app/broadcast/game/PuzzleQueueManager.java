/*
 * Ranks players after a block or candy round and feeds the rewarded winners through timed queues
 * to the overlay. selectTopPlayers scores the candidates, keeps at most five, gives each a share
 * based on the bid, and adds them to queue 1. startRound then posts a ScheduledTask that polls
 * that queue; when there are no winners, it ends the game and schedules the next round instead.
 * Queues are ThrottleState objects keyed by id; enqueue, pollQueue and startRound lock this
 * manager. A static leaderboard keeps accumulated points across instances.
 */
package app.broadcast.game;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.broadcast.BroadcastGameOverlay;
import app.call.SortComparator;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import game.board.BoardSnapshot;
import helpers.ValueUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.ChatMessage2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class PuzzleQueueManager {
    /**
     * Static, so it outlives any single manager. It holds at most 50 entries, sorted by
     * SortComparator(10).
     */
    public static final ArrayList<RankEntry> leaderboard = new ArrayList<>();

    /**
     * Capped at 200 by addToHistory, which drops the oldest entry when the cap is passed.
     */
    public ArrayList<RankEntry> candidates;
    public ArrayList<RankEntry> reserved;
    /**
     * Kept newest first and capped at 16.
     */
    public ArrayList<RankEntry> recentPlayers;
    /**
     * Queue 0 is filled by enqueue and queue 1 by selectTopPlayers.
     */
    public HashMap<Integer, ThrottleState> queues;

    public GameBroadcastController controller;
    public LiveVideoBroadcastActivity activity;

    /**
     * Matches entries by account id, removes only the first match, and returns it, or null when
     * there is none.
     */
    public static RankEntry removeExisting(ArrayList<RankEntry> scores, RankEntry e) {
        RankEntry item = null;
        Iterator<RankEntry> it = scores.iterator();
        while (it.hasNext()) {
            RankEntry entry = it.next();
            if (entry.account.getAccountId().equals(e.account.getAccountId())) {
                item = entry;
                break;
            }
        }
        if (item != null) {
            scores.remove(item);
        }
        return item;
    }
    
    /**
     * Only block and candy games are handled. The result is true when at least one candidate
     * reaches the minimum level and is queued.
     */
    public final boolean selectTopPlayers() {
        GameBroadcastController controller = this.controller;
        if (controller.isJBlockGame() || controller.isCandyGame()) {
            if (this.candidates.size() > 0) {
                for (int i3 = 0; i3 < this.candidates.size(); i3++) {
                    RankEntry ar = this.candidates.get(i3);
                    if(controller.isJBlockGame()) {
                        // Every candidate gets a reward before sorting, because SortComparator(11)
                        // orders the entries after the rewards are set.
                        computeBonusReward(ar);
                    } else if(controller.isCandyGame()) { 
                        computeDiamondReward(ar);
                    }
                }

                // The candidates are sorted as a copy, so the candidate list keeps its original
                // order.
                ArrayList<RankEntry> sortedList = new ArrayList<>();
                Iterator<RankEntry> it = this.candidates.iterator();
                while (it.hasNext()) {
                    sortedList.add(it.next());
                }
                Collections.sort(sortedList, new SortComparator(11));
                ArrayList<RankEntry> topPlayers = new ArrayList<>();

                // In a block game, entries below the board's columns value are skipped. In a candy
                // game the minimum is 0, so every entry qualifies.
                int minLevel = controller.isJBlockGame() ? ((BoardSettings) controller.currentGame.getStats()).columns : 0;
                int total = 0;
                for (int i2 = 0; i2 < sortedList.size(); i2++) {
                    RankEntry entry = sortedList.get(i2);
                    if(entry.level >= minLevel && !topPlayers.contains(entry)) {
                        topPlayers.add(entry);
                        // rank is 1-based and follows the order of admission, so the first
                        // qualifying entry in the sorted list gets rank 1.
                        entry.rank = topPlayers.size();
                        total += entry.reward;
                    }
                    if(topPlayers.size() >= 5) {
                        break;
                    }
                }

                // ValueUtils.scaleRound receives each winner's reward, the summed reward of all
                // winners and the bid amount. The loop runs backwards, so with three winners the
                // queue holds ranks 3, 2, 1 in that order.
                for (int i2 = topPlayers.size() - 1; i2 >= 0; i2--) {
                    RankEntry nxt = topPlayers.get(i2);
                    float bidAmount = (float) controller.currentGame.getStats().bidAmount;
                    nxt.points = ValueUtils.scaleRound(nxt.reward, total, bidAmount);

                    RankEntry nxt2 = topPlayers.get(i2);
                    ThrottleState queue = getQueue(1);
                    queue.queue.add(nxt2);
                }

                if (topPlayers.size() > 0) {
                    return true;
                }

            }
            return false;
        } else {
            return false;
        }
    }
    
    /**
     * Replaces any earlier entry for the same account, appends the new one at the end, and redraws
     * the round list.
     */
    public final void addToHistory(RankEntry entry) {
        ArrayList<RankEntry> scores = this.candidates;
        removeExisting(scores, entry);
        scores.add(entry);
        if (scores.size() > 200) {
            scores.remove(0);
        }
        this.controller.currentGame.state.renderRound(scores);
    }
    /**
     * Moves or inserts the entry at the front, drops the last one past 16, and renders the list
     * while holding the overlay's lock.
     */
    public final void addToRecent(RankEntry e) {
        ArrayList<RankEntry> scores = this.recentPlayers;
        removeExisting(scores, e);
        scores.add(0, e);
        if (scores.size() > 16) {
            scores.remove(scores.size() - 1);
        }
        BroadcastGameOverlay overlay = this.controller.currentGame.state;
        synchronized (overlay) {
            overlay.renderList(scores, "1");
        }
    }
    /**
     * Adds a new entry for the account to queue 0; it is synchronized with pollQueue because both
     * use the queue map.
     */
    public final synchronized void enqueue(ChatMessage2 account, HashMap extras) {
        ThrottleState state = getQueue(0);
        RankEntry entry = new RankEntry();
        entry.account = account;
        entry.extras = extras;
        state.queue.add(entry);
    }

    /**
     * Creates a queue with an empty list the first time an id is requested, so callers never
     * receive null.
     */
    public final ThrottleState getQueue(int id) {
        HashMap<Integer, ThrottleState> queues = this.queues;
        ThrottleState queue = queues.get(id);
        if (queue == null) {
            queue = new ThrottleState();
            queue.queue = new LinkedList<>();
            queues.put(id, queue);
        }
        return queue;
    }

    /**
     * A returning account keeps its existing entry, whose points become the sum: for example, 40
     * earlier plus 15 now gives 55. The account itself is replaced by the newer one.
     */
    public final void updateLeaderboard(RankEntry e) {
        GameBroadcastController controller = this.controller;
        try {
            ArrayList<RankEntry> scores = leaderboard;
            RankEntry existing = removeExisting(scores, e);
            if (existing != null) {
                existing.points = e.points + existing.points;
                existing.account = e.account;
                e = existing;
            }
            scores.add(0, e);
            Collections.sort(scores, new SortComparator(10));
            // The cap is applied after sorting, so the entry that comes last in comparator order
            // is the one removed.
            if (scores.size() > 50) {
                scores.remove(scores.size() - 1);
            }
            // The first child of stream layout "0" is emptied before showTopScores refills the
            // view and the updated entry is highlighted.
            ViewGroup scoreLayout = controller.currentGame.state.findStreamLayout("0");
            ViewGroup container;
            if (scoreLayout != null && scoreLayout.getChildCount() > 0) {
                container = (LinearLayout) scoreLayout.getChildAt(0);
            } else {
                container = null;
            }
            if (container != null) {
                container.removeAllViews();
            }
            controller.currentGame.state.showTopScores();
            controller.currentGame.state.highlightAvatar(e);
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
    }

    /**
     * Passing z as true marks the previous entry as finished before readiness is checked. Nothing
     * happens for an id with no queue. isReady returns false on an empty queue, so poll never
     * hands null to the callback.
     */
    public final void pollQueue(int id, boolean z, int delay, ResultCallback callback) {
        synchronized (this) {
            try {
                ThrottleState state = this.queues.get(id);
                if (state != null) {
                    if (z) {
                        state.inProgress = false;
                    }
                    if (state.isReady(delay)) {
                        state.inProgress = true;
                        // The time is stamped when an entry is handed out, so the throttle delay
                        // counts from that moment.
                        state.lastTime = DateUtils.currentTimeMillis();
                        callback.onNextEntry(state.queue.poll());
                    } else {
                        Collection pending = state.queue;
                        if (pending == null || pending.isEmpty()) {
                            state.inProgress = false;
                        }
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    /**
     * Held under this manager's lock, so ranking cannot interleave with enqueue or pollQueue.
     */
    public final void startRound() { 
        synchronized (this) {
            if (selectTopPlayers()) {
                BroadcastGameOverlay overlay = this.controller.currentGame.state;
                FrameLayout streamFrame = overlay.findStreamLayout("3");
                if (streamFrame == null) {
                    // Stream layout "3" is created and added only when it does not exist yet.
                    streamFrame = overlay.createStreamLayout(overlay.getContainerRect(0), "3", false);
                    overlay.addStreamLayout(streamFrame, "3");
                }
                streamFrame.setVisibility(View.VISIBLE);
                // Posting mode 0 starts polling the winners' queue on the layout's thread.
                this.controller.currentGame.state.findStreamLayout("3").post(new ScheduledTask(this, 0));//poll task
            } else {
                // With no winners, the game is marked finished, the handler and timer are stopped,
                // and a forced restart follows after 10 s.
                this.controller.currentGame.getStats().finished = true;
                this.controller.gameHandler.reset();
                this.controller.currentGame.state.stopTimer();
                scheduleNextRound(true);
            }
        }
    }

    /**
     * A forced call always waits 10000 ms. Otherwise the wait is the block game's settings.type
     * seconds, the candy game's configured seconds, or 20 s for any other game; for example, a
     * type of 15 gives 15000 ms. When the game is not affordable, a message showing the bid amount
     * is shown instead.
     */
    public final void scheduleNextRound(boolean force) {
        GameBroadcastController controller = this.controller;
        if (controller.active && isEnabled()) {
            if (controller.currentGame.canAfford()) {
                Handler handler = this.activity.getMainHandler();
                ScheduledTask delay = new ScheduledTask(this, 1);
                long delayMs = 10000;
                if (!force) {
                    delayMs = ((long) ((controller.isJBlockGame() ? BroadcastJBlockOptions.settings.type : controller.isCandyGame() ? controller.candyDialogHolder.getMainController().layoutHolder.autoRestartConfig.seconds : 20) * 1000));
                }
                handler.postDelayed(delay, delayMs);
            } else {
                this.activity.showMsg(AppUtils.getString(R.string.broadcast_wordgame_error_enoughdiamond, String.valueOf(controller.currentGame.getStats().bidAmount))); 
            }
        }
    }

    /**
     * Entries at or above the board's columns value earn (|distance| / baseScore + 1) × level: a
     * distance of -6, a baseScore of 3 and a level of 4 give 12. Entries below that level earn
     * just their level.
     */
    public final void computeBonusReward(RankEntry entry) {
        BoardSettings request = (BoardSettings) controller.currentGame.getStats();
        if (request != null && entry.level >= request.columns) {
            entry.reward = Math.round(((float) Math.abs(entry.distance) / ((float) request.baseScore) + 1.0f) * ((float) entry.level));
        } else {
            entry.reward = entry.level;
        }
    }

    /**
     * The reward is (|distance| / baseScore × 3 + 1) × level: a distance of 4, a baseScore of 2
     * and a level of 5 give 35. With no request, the reward is left unchanged.
     */
    public final void computeDiamondReward(RankEntry entry) {
        BoardSnapshot request = (BoardSnapshot) controller.currentGame.getStats();
        if (request != null) {
            entry.reward = Math.round(((float) Math.abs(entry.distance) / ((float) ((BaseRequest) request).baseScore) * 3f + 1.0f) * ((float) entry.level));
        }
    }

    /**
     * Returns true only while the activity is alive, only the other game is active, and the
     * auto-restart flag of the current block or candy game is set.
     */
    public final boolean isEnabled() {
        if (!this.activity.destroyed) {
            GameBroadcastController controller = this.controller;
            if (controller.isOnlyOtherGameActive()) {
                if (controller.isJBlockGame() || controller.isCandyGame()) {
                    if (controller.isJBlockGame()) {
                        return BroadcastJBlockOptions.settings.visible;
                    }
                    if (controller.isCandyGame()) {
                        return controller.candyDialogHolder.getMainController().layoutHolder.autoRestartConfig.enabled;
                    }
                }
            }
        }
        return false;
    }
}

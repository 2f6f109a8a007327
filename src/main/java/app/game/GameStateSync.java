/*
 * Turns the local game's state and each player action into flat key/value maps for broadcast
 * messages, and rebuilds them from maps that arrive. putState and readRecord are a pair for the
 * whole game record. sendAction and parseAction are a pair for one LevelProgress. onMessage routes
 * incoming player messages by their paction value: full updates are queued and short ones go to
 * history. Candy lists travel as a string of names plus an index:count list for entries whose
 * count or width exceeds one, and slot maps use the text that serializeSlots writes and parseSlots
 * reads.
 */
package app.game;

import app.broadcast.GameHelper;
import app.broadcast.game.GameBroadcastController;
import app.candy2.BroadcastController;
import app.candy2.EventRelay;
import app.util.AppUtils;
import app.util.CrashReporter;
import com.mobile.eris.model.ChatMessage2;
import com.vnnar.ColorUtils2;
import game.board.BoardSnapshot;
import game.board.CandyCell;
import game.board.CandyKind;
import game.board.CandyLevel;
import game.board.LevelProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class GameStateSync {

    /**
     * Supplies the game state, candy builder, audio helper and broadcast view that the instance
     * methods read. It must be set before any of them is called, since each dereferences it
     * without a check.
     */
    public BroadcastController session;
    /**
     * Key names used when writing and reading maps. Nothing in this class assigns them. If left
     * null, HashMap stores them all under the single null key, where they overwrite one another.
     */
    public String statKey1;
    public String statKey2;
    public String statKey3;
    public String statKey4;
    public String statKey5;
    public String actionKey;
    public String statKey6;
    public String statKey7;
    public String statKey8;
    public String cardsKey;
    public String cardNamesKey;
    public String slotLevelsKey;
    public String slotCountsKey;
    public String multiplierKey;
    public String turnKey;
    public String typeKey;
    public String indexKey;
    public String nameKey;
    public String scoreKey;
    public String bonusKey;

    // Builds "cell:kind,cell:kind:slot;..." from a slot -> (cell -> CandyCell) map, or null when empty.
    public static StringBuilder serializeSlots(HashMap slots) {
        // Each inner entry becomes cell:name followed by a comma. The group's last comma is
        // swapped for :slot;, and the final semicolon is dropped. Example: slot 2 holding cells 3
        // and 5 with obstacles named X and Y gives 3:X,5:Y, then 3:X,5:Y:2; and finally 3:X,5:Y:2.
        // Group order follows HashMap iteration, so it is not fixed.
        StringBuilder sb = new StringBuilder();
        for (Integer outerKey : (Set<Integer>) slots.keySet()) {
            int index = outerKey;
            Map map = (Map) slots.get(outerKey);
            for (Integer innerKey : (Set<Integer>) map.keySet()) {
                CandyCell cell = (CandyCell) map.get(innerKey);
                sb.append(innerKey + ":" + cell.obstacle.name());
                sb.append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                sb.append(":" + index + ";");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            return sb;
        }
        // An empty outer map, or one whose inner maps are all empty, yields null, and sendAction
        // then leaves the key out.
        return null;
    }

    /**
     * Copies the level counters, item fields and special candies of session.gameState into map
     * under the configured keys, which readRecord reads back. The two candy texts are put as
     * StringBuilder objects, not as String values.
     */
    public final void putState(HashMap map) {
        CandyLevel selection = session.gameState.selection;
        map.put(statKey1, selection.multiCount);
        map.put(statKey2, selection.strideHCount);
        map.put(statKey3, selection.strideVCount);
        map.put(statKey4, selection.wrappedCount);
        map.put(statKey5, selection.moveCount);
        map.put(statKey6, selection.backgroundColor);
        map.put(statKey7, selection.keyIndex);
        map.put(statKey8, selection.keyCrushLevel);
        map.put("id", session.gameState.itemId);
        map.put("time", session.gameState.bonusAmount);
        map.put("inittime", session.gameState.baseScore);
        map.put("diamond", session.gameState.bidAmount);
        map.put("isover", session.gameState.finished);
        map.put("isfailed", session.gameState.isFailed);
        map.put(nameKey, session.gameState.name);
        ArrayList<CandyKind> specials = session.gameState.specials;
        StringBuilder names = new StringBuilder();
        StringBuilder mult = new StringBuilder();
        for (int i = 0; i < specials.size(); i++) {
            CandyKind c = specials.get(i);
            names.append(c.name());
            // Only counts above one are listed, by list position. Counts 1,3,1,2 give 1:3,3:2,
            // once the trailing comma is removed below.
            if (c.count > 1) mult.append(i + ":" + c.count + ",");
        }
        if (mult.length() > 0) mult.deleteCharAt(mult.length() - 1);
        map.put(cardNamesKey, names);
        map.put(multiplierKey, mult);
    }

    /**
     * Reverses serializeSlots by splitting groups on semicolons, entries on commas and fields on
     * colons. Each decoded kind becomes a fresh width-1 candy with no bounds, and entries whose
     * code does not decode are dropped. Null input gives null. An entry without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public final HashMap parseSlots(String string) {
        if (string != null) {
            HashMap map = new HashMap();
            String[] splits = string.split(";");
            int i = 0;
            for (int i2 = 0; i2 < splits.length; i2++) {
                String[] innerSplits = splits[i2].split(",");
                HashMap map2 = new HashMap();
                for (String split2 : innerSplits) {
                    String[] keySplit = split2.split(":");
                    CandyKind candy = CandyKind.fromCode(keySplit[1]);
                    if (candy != null) {
                        CandyCell cell = session.backgroundHolder.buildCandy(candy, true);
                        cell.width = 1;
                        cell.bounds = null;
                        map2.put(Integer.parseInt(keySplit[0]), cell);
                        // the slot index is carried by the last entry of each group
                        if (keySplit.length > 2) {
                            i = Integer.parseInt(keySplit[2]);
                        }
                    }
                }
                // A group with no third field is stored under the index from the previous group,
                // or 0 for the first. When two groups share an index, the later one replaces the
                // earlier.
                map.put(i, map2);
            }
            return map;
        }
        return null;
    }

    /**
     * Fills progress, or a new BoardSnapshot when it is null, from a map laid out as putState
     * writes it. id must be present and numeric, or Long.parseLong throws. A missing isover or
     * isfailed becomes the text null and so reads as false. A new CandyLevel always replaces the
     * selection, but specials are rebuilt only when the card names text is non-empty; otherwise
     * they keep their previous value.
     */
    public final BoardSnapshot readRecord(BoardSnapshot progress, HashMap map) {
        if (progress == null) progress = new BoardSnapshot();
        progress.itemId = Long.parseLong(String.valueOf(map.get("id")));
        progress.bonusAmount = ColorUtils2.getInt("time", map);
        progress.baseScore = ColorUtils2.getInt("inittime", map);
        progress.bidAmount = ColorUtils2.getInt("diamond", map);
        progress.finished = Boolean.valueOf(String.valueOf(map.get("isover")));
        progress.isFailed = Boolean.valueOf(String.valueOf(map.get("isfailed")));
        progress.name = String.valueOf(map.get(nameKey));
        CandyLevel selection = new CandyLevel();
        progress.selection = selection;
        selection.multiCount = ColorUtils2.getInt(statKey1, map);
        selection.strideHCount = ColorUtils2.getInt(statKey2, map);
        selection.strideVCount = ColorUtils2.getInt(statKey3, map);
        selection.wrappedCount = ColorUtils2.getInt(statKey4, map);
        selection.moveCount = ColorUtils2.getInt(statKey5, map);
        selection.backgroundColor = ColorUtils2.getInt(statKey6, map);
        selection.keyIndex = ColorUtils2.getInt(statKey7, map);
        selection.keyCrushLevel = ColorUtils2.getInt(statKey8, map);
        String string = (String) map.get(cardNamesKey);
        if (!AppUtils.isEmpty(string)) {
            progress.specials = new ArrayList<>();
            String[] mults = null;
            String string2 = (String) map.get(multiplierKey);
            if (!AppUtils.isEmpty(string2)) mults = string2.split(",");
            // Each character is decoded on its own. Undecodable characters are skipped but still
            // advance i, so multiplier indices refer to character positions. When several pairs
            // name the same position the last one wins, and the count is written onto the decoded
            // CandyKind object itself.
            for (int i = 0; i < string.length(); i++) {
                CandyKind kind = CandyKind.fromCode(String.valueOf(string.charAt(i)));
                if (kind != null) {
                    if (mults != null) {
                        for (int f = 0; f < mults.length; f++) {
                            String[] mult = mults[f].split(":");
                            int t = Integer.parseInt(mult[0]);
                            int c = Integer.parseInt(mult[1]);
                            if (t == i) kind.count = c;
                        }
                    }
                    progress.specials.add(kind);
                }
            }
        }
        return progress;
    }

    /**
     * Broadcasts one action as a player message whose paction is followup. With followup 0 the
     * message also carries the move count, score, level colors, moves left, stars, slot texts and
     * goal candies. Any other value sends only id, type, index and turn. Nothing is sent unless
     * the view is a JBlock or candy game.
     */
    public final void sendAction(LevelProgress progress, boolean force, int followup) {
        HashMap map = new HashMap();
        map.put("id", session.gameState.itemId);
        map.put("paction", Integer.valueOf(followup));
        map.put(typeKey, progress.type);
        map.put(indexKey, progress.index);
        map.put(turnKey, session.gameState.bonusAmount);
        // When the queue check below returns, the whole message is dropped, not only the extra
        // state.
        if (followup == 0) {
            // skip the full state when the first entry is already large, unless forced
            if (session.holder.viewFactory.currentGame.cache.getQueue(0).queue.size() > 16 && !force) return;
            map.put(statKey5, session.gameState.selection.moveCount);
            map.put(actionKey, progress.score);
            map.put(statKey6, session.gameState.selection.backgroundColor);
            map.put(statKey7, session.gameState.selection.keyIndex);
            map.put(statKey8, session.gameState.selection.keyCrushLevel);
            map.put(scoreKey, progress.movesLeft);
            map.put(bonusKey, progress.stars);
            StringBuilder cards = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            StringBuilder levels = serializeSlots(progress.collected);
            StringBuilder counts = serializeSlots(progress.pending);
            if (levels != null) map.put(slotLevelsKey, levels);
            if (counts != null) map.put(slotCountsKey, counts);
            // Goal names are joined in list order, and widths above one go into the multiplier
            // text as position:width, so widths 1,2 give 1:2. The multiplier key is left out when
            // no goal is wider than one.
            int i = 0;
            Iterator it = progress.goals.iterator();
            while (it.hasNext()) {
                CandyCell next = (CandyCell) it.next();
                cards.append(next.obstacle.name());
                if (next.width > 1) sb2.append(i + ":" + next.width + ",");
                i++;
            }
            map.put(cardsKey, cards);
            if (sb2.length() > 0) {
                sb2.deleteCharAt(sb2.length() - 1);
                map.put(multiplierKey, sb2);
            }
        }
        GameBroadcastController broadcast = session.holder.viewFactory;
        if (broadcast.isJBlockGame() || broadcast.isCandyGame())
            broadcast.presenter.sendMessage(((GameHelper) broadcast.presenter.dataSource).buildGameMessage("player", map, false, true));
    }

    /**
     * Only messages of type player are handled. paction 0 marks a full update: it is queued, then
     * queue 0 is polled with the value 24000 and a relay back to this object. paction 1 plays the
     * new_reply sound and adds the parsed action to history. Other paction values are ignored, and
     * any parse or handling error is logged rather than thrown.
     */
    public final void onMessage(ChatMessage2 message, String str, HashMap map) {
        try {
            int intValue;
            if ("update".equals(str) || !"player".equals(str)) return;
            intValue = Integer.parseInt(String.valueOf(map.get("paction")));
            if (intValue == 0) {
                session.holder.viewFactory.currentGame.cache.enqueue(message, map);
                session.holder.viewFactory.currentGame.cache.pollQueue(0, false, 24000, new EventRelay(this, 4));
            } else if (intValue == 1) {
                session.audioHelper.playSound("new_reply");
                session.holder.viewFactory.currentGame.cache.addToHistory(parseAction(message, map));
            }
        } catch (Exception e) {
            CrashReporter.logger.e(e, true);
        }
    }

    /**
     * Rebuilds a LevelProgress from a player message map, with message as its account. Type is
     * required, while index and turn keep their defaults when absent. Goal widths default to 1 and
     * take the first matching position:width pair, unlike readRecord, where the last pair wins. On
     * any error the exception is logged, and the partly filled progress is still returned, never
     * null.
     */
    public final LevelProgress parseAction(ChatMessage2 message, HashMap map) {
        String key = turnKey;
        String key2 = indexKey;
        LevelProgress progress;
        progress = new LevelProgress();
        try {
            progress.account = message;
            progress.type = Integer.parseInt(map.get(typeKey).toString());
            if (map.get(key2) != null) progress.index = Integer.parseInt(map.get(key2).toString());
            if (map.get(key) != null) progress.turn = Integer.parseInt(map.get(key).toString());
            progress.goals = new ArrayList<>();
            String string = (String) map.get(cardsKey);
            String string2 = (String) map.get(slotLevelsKey);
            String string3 = (String) map.get(slotCountsKey);
            String string4 = (String) map.get(multiplierKey);
            if (!AppUtils.isEmpty(string)) {
                String[] mults = null;
                if (!AppUtils.isEmpty(string4)) mults = string4.split(",");
                for (int i = 0; i < string.length(); i++) {
                    CandyKind kind = CandyKind.fromCode(String.valueOf(string.charAt(i)));
                    if (kind != null) {
                        int parseInt = 1;
                        if (mults != null) {
                            for (String string5 : mults) {
                                String[] mult = string5.split(":");
                                if (mult[0].equals(String.valueOf(i))) {
                                    parseInt = Integer.parseInt(mult[1]);
                                    break;
                                }
                            }
                        }
                        CandyCell cell = this.session.backgroundHolder.buildCandy(kind, true);
                        cell.width = parseInt;
                        cell.bounds = null;
                        progress.goals.add(cell);
                    }
                }
                // Slots, moves left, stars and score are read only when the cards text is
                // non-empty, as it is in messages sent with followup 0.
                progress.collected = parseSlots(string2);
                progress.pending = parseSlots(string3);
                // These keys are read without null checks. A full action lacking moves left, stars
                // or score fails here, and the progress is returned with only the fields set so
                // far.
                int parseInt2 = Integer.parseInt(map.get(scoreKey).toString());
                int parseInt3 = Integer.parseInt(map.get(bonusKey).toString());
                progress.movesLeft = parseInt2;
                progress.stars = parseInt3;
                progress.score = Integer.parseInt(map.get(actionKey).toString());
                return progress;
            }
        } catch (Exception e) {
            CrashReporter.logger.e(e, true);
        }
        return progress;
    }
}

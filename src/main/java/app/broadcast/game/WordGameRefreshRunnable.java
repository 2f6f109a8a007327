/*
 * Runs one of three deferred presenter updates, chosen by mode. Mode 0 logs an event and refreshes
 * the winners list. Mode 1 rebuilds the solved puzzle board, ranks and redraws the winners' answer
 * rows, and then shows the zoom button. Any other mode logs an event and scrolls the queue to the
 * bottom. Exceptions inside each branch are reported, not thrown.
 */
package app.broadcast.game;

import android.view.View;
import android.widget.LinearLayout;

import com.mobile.android.eris.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class WordGameRefreshRunnable implements Runnable {
    public final BroadcastWordGame presenter;

    @Override
    public void run() {
        switch (mode) {
            case 0:
                try {
                    AppUtils.logEvent(220);
                    presenter.refreshWinners(true);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 1:
                EmojiPuzzle gameMode = presenter.gameMode;
                BroadcastWordGame game = gameMode.gameState;
                try {
                    // Mode 1 does nothing once the root layout is gone.
                    if (game.rootLayout != null) {
                        // Comma-separated list of every grid position in order
                        StringBuilder sb = new StringBuilder();
                        // The answer string lists every cell index in row-major order: a 2 by 3
                        // grid gives 0,1,2,3,4,5.
                        int i = 0;
                        for (int m = 0; m < EmojiPuzzle.rows; m++) {
                            for (int n = 0; n < EmojiPuzzle.columns; n++) {
                                String str = String.valueOf(i);
                                sb.append(str + ",");
                                i++;
                            }
                        }
                        // This drops the trailing comma, so the grid needs at least one cell; with
                        // none, deleteCharAt throws and the catch reports it.
                        sb.deleteCharAt(sb.length() - 1);
                        game.gameState.answer = sb.toString();
                        // Slot indices are built after the solution is stored, and the pieces are
                        // laid into the letter layout with them.
                        int[] iArr = gameMode.buildSlotIndices();
                        gameMode.applyPieces(game.letterLayout, iArr);

                        final LinearLayout linearLayout = (LinearLayout) game.rootLayout.findViewById(R.id.broadcast_wordgame_puzzle_answer_layout);
                        // Winners get descending ranks from 1000 in history order, so the first
                        // selected answer gets 1000 and the next gets 999.
                        int k = 1000;
                        ArrayList list = game.gameState.answerHistory;
                        if (list != null) {
                            Iterator ai = list.iterator();
                            while (ai.hasNext()) {
                                final QuestionEntry item = (QuestionEntry) ai.next();
                                if (item.selected) {
                                    final int k2 = k;
                                    // Finds the answer row already tagged with the same player's
                                    // entry, swaps in the winning entry and stores the rank under
                                    // the layout id key.
                                    for (int j = 0; j < linearLayout.getChildCount(); j++) {
                                        if (linearLayout.getChildAt(j).getTag() != null) {
                                            final QuestionEntry questionEntry = (QuestionEntry) linearLayout.getChildAt(j).getTag();
                                            if (questionEntry.player.getId().equals(item.player.getId())) {
                                                linearLayout.getChildAt(j).setTag(item);
                                                linearLayout.getChildAt(j).setTag(R.id.broadcast_wordgame_puzzle_answer_layout, k2);
                                                k = k2 - 1;
                                                // Only the first matching row for each winner is
                                                // updated; a winner with no row leaves k unchanged.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (linearLayout.getChildCount() > 0) {
                            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                                // Every child of the answer layout must be a LinearLayout for this
                                // cast to succeed.
                                LinearLayout childAt = (LinearLayout) linearLayout.getChildAt(j);
                                if (childAt.getTag() != null) {
                                    // Each tagged row is redrawn from its entry, with the row
                                    // itself wrapped in a LayoutCallback.
                                    gameMode.createAnswerView((QuestionEntry) childAt.getTag(), true, true, new LayoutCallback(childAt, 0));
                                }
                            }
                        }
                        gameMode.updatePodium();
                        final View findViewById = game.rootLayout.findViewById(R.id.broadcast_wordgame_zoom_answer);
                        // The zoom button appears only after the board and the rows have been
                        // rebuilt.
                        findViewById.setVisibility(View.VISIBLE);
                        findViewById.setOnClickListener(new ButtonClickListener(gameMode, 2));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                try {
                    AppUtils.logEvent(224);
                    // 130 is View.FOCUS_DOWN, so the queue scrolls to its end.
                    presenter.queueScroll.fullScroll(130);
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                }
                break;
        }
    }
    public final int mode;

    public WordGameRefreshRunnable(BroadcastWordGame broadcastWordGame, int i) {
        this.mode = i;
        this.presenter = broadcastWordGame;
    }

}

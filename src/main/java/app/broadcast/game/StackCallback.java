/*
 * An async callback for the emoji puzzle whose constructor argument order picks its role: (puzzle,
 * stack, entry) gives type 0, and (puzzle, entry, stack) gives type 1. Type 0 ends a load by
 * clearing the puzzle's loading flag on both success and failure. On success it either advances
 * through the answer stack and reapplies the letter layout, or, when the game is over, empties the
 * stack; both paths then add the entry's answer row. Type 1 parses indices from the entry's name
 * and animates the loaded layout in.
 */
package app.broadcast.game;

import android.widget.RelativeLayout;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

import java.util.Stack;

public final class StackCallback implements AsyncCallback {
    public final int type;
    public final EmojiPuzzle puzzle;
    public final QuestionEntry entry;
    public final Stack stack;

    /**
     * Both constructors take the same three values and differ only in order, so swapping the stack
     * and entry arguments changes the type.
     */
    public StackCallback(EmojiPuzzle emojiPuzzle, Stack stack, QuestionEntry questionEntry) {
        this.type = 0;
        this.puzzle = emojiPuzzle;
        this.stack = stack;
        this.entry = questionEntry;
    }

    public StackCallback(EmojiPuzzle emojiPuzzle, QuestionEntry questionEntry, Stack stack) {
        this.type = 1;
        this.puzzle = emojiPuzzle;
        this.entry = questionEntry;
        this.stack = stack;
    }

    private final void onEmptyFailure(Object... args) {
    }

    @Override
    public final void onFailed(Object... args) {
        switch (this.type) {
            case 0:
                this.puzzle.loading = false;
                return;
            default:
                return;
        }
    }

    @Override
    public final void onSuccesfull(Object... args) {
        switch (this.type) {
            case 0:
                EmojiPuzzle emojiPuzzle = this.puzzle;
                try {
                    emojiPuzzle.loading = false;
                    // loading is cleared before isGameOver is read, so loading is already false
                    // even if that call throws.
                    boolean solved = emojiPuzzle.gameState.isGameOver();
                    Stack stack = this.stack;
                    // Any exception before addAnswerRow skips the answer row, and it is only
                    // reported.
                    try {
                        if (!solved) {
                            // showNextAnswer runs only for a non-empty stack. Slot indices are
                            // rebuilt and pieces applied whenever the game is not over.
                            if (!stack.isEmpty()) {
                                emojiPuzzle.showNextAnswer(stack);
                            }
                            int[] slotIndices = emojiPuzzle.buildSlotIndices();
                            emojiPuzzle.applyPieces(emojiPuzzle.gameState.letterLayout, slotIndices);
                        } else {
                            stack.clear();
                        }
                        emojiPuzzle.addAnswerRow(this.entry);
                        return;
                    } catch (Exception e) {
                        CrashReporter.Companion.reportSafely(e, true);
                        return;
                    }
                } catch (Exception e2) {
                    CrashReporter.Companion.reportSafely(e2, true);
                    return;
                }
            default:
                {
                    QuestionEntry entry = this.entry;
                    EmojiPuzzle emojiPuzzle2 = this.puzzle;
                    try {
                        String name = entry.name;
                        int[] indices = EmojiPuzzle.parseIndices(name);
                        // args[0] must be the loaded RelativeLayout. Null or empty args throw and
                        // are reported.
                        RelativeLayout layout = (RelativeLayout) args[0];
                        EmojiPuzzle.animateAnswerIn(emojiPuzzle2, this.stack, entry, layout, indices);
                    } catch (Exception e3) {
                        CrashReporter.Companion.reportSafely(e3, true);
                    }
                    return;
                }
        }
    }
}

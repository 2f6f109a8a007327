/*
 * Handles dragging a puzzle piece over EmojiPuzzle tiles. While the piece hovers over a tile, that
 * tile previews the piece and keeps its own drawable in a tag so the drawable can be restored when
 * the drag leaves. On a drop, the dragged piece's index moves into the target slot of slotPieces,
 * the board is redrawn, and an answer is submitted automatically once enough pieces are placed.
 */
package app.broadcast.game;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class PuzzleDragListener implements View.OnDragListener {
    public final EmojiPuzzle screen;

    public PuzzleDragListener(EmojiPuzzle screen) {
        this.screen = screen;
    }
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // tagKey is the view tag key under which each piece and tile stores its slot index. The
        // drop case reads both indices through it.
        Integer part = screen.tagKey;
        try {
            if (event.getLocalState() != null && v != null) {
                View localState = (View) event.getLocalState();
                ImageView child = (ImageView) localState;
                ImageView parent = screen.findDropTarget(child, event);
                switch (event.getAction()) {
                    // clearTileTags runs before the current target is marked with "1".
                    case DragEvent.ACTION_DRAG_LOCATION:
                        if (parent != null) {
                            screen.clearTileTags();
                            parent.setTag(R.id.broadcast_wordgame_puzzle_view, "1");
                            // The tile's own drawable is saved before the preview overwrites it,
                            // and the exit case restores it from this tag.
                            parent.setTag(R.id.broadcast_wordgame_puzzle_pieces, parent.getDrawable());
                            parent.setImageDrawable(child.getDrawable());
                        }
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        if (parent != null) {
                            parent.setImageDrawable((Drawable) parent.getTag(R.id.broadcast_wordgame_puzzle_pieces));
                        }
                        child.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case DragEvent.ACTION_DROP:
                        if (parent != null) {
                            parent.setBackgroundColor(Color.TRANSPARENT);
                            int source = (Integer) localState.getTag(part.intValue());
                            int target = (Integer) parent.getTag(part.intValue());
                            // Every slot that already holds this piece is emptied first, so a
                            // piece that is moved from one slot to another is left in one slot
                            // only.
                            for (int i = 0; i < screen.slotPieces.length; i++) {
                                if (screen.slotPieces[i] == source) {
                                    screen.slotPieces[i] = -1;
                                }
                            }
                            // A target index at or past the end of the array stores nothing, so in
                            // that case the piece only leaves its old slot.
                            if (target < screen.slotPieces.length) {
                                screen.slotPieces[target] = source;
                            }
                            // The board is redrawn before the filled slots are counted.
                            screen.updateBoard();
                            int count = 0;
                            int[] arr$ = screen.slotPieces;
                            int len$ = arr$.length;
                            for (int i$ = 0; i$ < len$; i$++) {
                                if (arr$[i$] != -1) {
                                    count++;
                                }
                            }
                            // category lists fixed pieces separated by commas. They count as
                            // filled slots but not as player placements. For example, 8 filled
                            // slots with 2 fixed pieces gives 6 placed.
                            String fixedPieces = screen.gameState.gameState.category;
                            int placed;
                            if (fixedPieces != null) {
                                placed = count - fixedPieces.split(",").length;
                            } else {
                                placed = count;
                            }
                            // With 12 slots, 8 filled and 2 fixed, placed is 6 and an answer is
                            // submitted. With 12 filled and 2 fixed, placed is 10, which is not a
                            // multiple of 3, but the board is full, so an answer is submitted too.
                            if (placed >= 3 && (placed % 3 == 0 || count == EmojiPuzzle.rows * EmojiPuzzle.columns)) {
                                screen.submitAnswer(false);
                            }
                            return true;
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // Whatever happened during the drag, the dragged view is made visible
                        // again and the tile marks are cleared.
                        localState.setVisibility(View.VISIBLE);
                        screen.clearTileTags();
                        break;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // True is returned for every event, failures included, so this view keeps receiving the
        // rest of the drag.
        return true;
    }
}

/*
 * Turns a touch swipe on a board laid out eight cells per row into a pair of cells, and finds the
 * matches that swapping them would make. The handling instance keeps the controller in state and
 * reads its gameState.cells list, where a cell's index is row*8+col. findSwapTarget builds a
 * second SwipeMove that carries the swiped cell, the target cell and their two indexes.
 * handleSwipe holds the board lock while it swaps the pair in the list, scans for matches, swaps
 * back and passes the move and matches to gameBoard.handleMove. The other methods convert between
 * cells, indexes, row/column positions and screen rectangles.
 */
package app.call2;

import game.board.CandyCell;
import game.board.CandyKind;
import game.board.CandyType;
import app.candy2.BroadcastController;
import app.util2.IntArrays;
import helpers.ValueUtils;
import app.game.MatchedCell;
import app.util.AppUtils;
import app.util.CrashReporter;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.mobile.android.eris.R;

import java.util.ArrayList;
import java.util.List;

public final class SwipeMove {
    // On a result, state is the swiped tile and tile the target; on the handling instance,
    // state is the controller and the two indexes are the board's screen offset.
    public Object tile;
    public Object state;
    /** The microphone gain of a conference stream (the settings' gain slider). */
    public int gain;
    /**
     * On the handling instance, findSwapTarget subtracts firstIndex from the raw x and secondIndex
     * from the raw y. On a result, they hold the list indexes of the swiped cell and the target
     * cell, and swapTiles exchanges them.
     */
    public int firstIndex, secondIndex;

    /**
     * Only COLOR_BOMB, WRAPPED and the two striped types count as special; any other type gives
     * false.
     */
    public static boolean isSpecial(CandyKind candyKind) {
        return candyKind.type.equals(CandyType.COLOR_BOMB) ||
                candyKind.type.equals(CandyType.WRAPPED) ||
                candyKind.type.equals(CandyType.STRIPED_HORIZONTAL) ||
                candyKind.type.equals(CandyType.STRIPED_VERTICAL);
    }

    /**
     * Expects swapTiles to have run on the move already, so the scan sees the board after the swap
     * and state sits at the target's position.
     */
    public ArrayList buildMatchesForSwap(SwipeMove swipeMove) {
        ArrayList<List<MatchedCell>> matches = findAllMatches();
        // An extra group is added when the swiped cell is a colour bomb, whatever the target is,
        // or when both cells are special.
        if (((CandyCell) swipeMove.state).obstacle.type.equals(CandyType.COLOR_BOMB)
                || (isSpecial(((CandyCell) swipeMove.state).obstacle) && isSpecial(((CandyCell) swipeMove.tile).obstacle))) {
            List<MatchedCell> bombMatch = new ArrayList<>();
            boolean isTileSpecial = isSpecial(((CandyCell) swipeMove.tile).obstacle);
            // cellOf finds the swiped cell by searching the list, so its row and column are those
            // after the swap. The group takes the target's colour, not the bomb's.
            bombMatch.add(cellOf((CandyCell) swipeMove.state, ((CandyCell) swipeMove.tile).obstacle.color));
            if (isTileSpecial) {
                bombMatch.add(cellOf((CandyCell) swipeMove.tile, ((CandyCell) swipeMove.tile).obstacle.color));
            }
            matches.add(bombMatch);
        }
        return matches;
    }

    /**
     * Returns the index of swiped tile & estimated target tile
     */
    public SwipeMove findSwapTarget(MotionEvent event, int swipeDirection) {
        // The fresh result starts with state and tile null. Either one stays null when no cell is
        // hit or the neighbour would fall off the board.
        SwipeMove swipeMove = new SwipeMove();
        int area = 0;
        // Raw screen coordinates are shifted by the board's offset so they can be compared with
        // each cell's bounds.
        float x = event.getRawX() - firstIndex;
        float y = event.getRawY() - secondIndex;
        BroadcastController activity = (BroadcastController) state;
        // Each cell's bounds are widened by 5dp on every side, so a touch in the spacing between
        // cells still selects one. Where widened bounds overlap, the first cell in list order
        // wins.
        int extra = AppUtils.dpToPx(activity.activity, 5);
        for (CandyCell candyCell : ((BroadcastController) state).gameState.cells) {
            RectF rect = candyCell.bounds;
            if (rect != null) {
                if (x >= rect.left - extra && x <= rect.right + extra) {
                    if (y >= rect.top - extra && y <= rect.bottom + extra) {
                        swipeMove.state = candyCell;
                        swipeMove.firstIndex = area;
                        break;
                    }
                }
            }
            // When nothing is hit, area ends equal to cells.size() and the state check below skips
            // the neighbour lookup.
            area++;
        }
        if (((CandyCell) swipeMove.state) != null) {
            // Worked example: area 19 gives row 2 and col 3, and a swipe that matches 2 moves to
            // col 4, so i is 20.
            int row = area / 8;
            int col = area - (row * 8);
            if (IntArrays.matches(1, swipeDirection)) {
                col--;  // Swipe left
            } else if (IntArrays.matches(2, swipeDirection)) {
                col++;  // Swipe right
            } else if (IntArrays.matches(3, swipeDirection)) {
                row--;  // Swipe up
            } else if (IntArrays.matches(4, swipeDirection)) {
                row++;  // Swipe down
            }
            // Moving from col 0 or col 7 off the edge, or from row 0 upward, fails here and leaves
            // tile null. A row past the last one is caught by the size check below.
            if (row >= 0 && col >= 0 && col < 8) {
                int i = (row * 8) + col;
                if (i < ((BroadcastController) state).gameState.cells.size()) {
                    swipeMove.tile = ((BroadcastController) state).gameState.cells.get(i);
                    swipeMove.secondIndex = i;
                }
            }
        }
        return swipeMove;
    }

    /**
     * Compares x with each cell's row and y with its column, over every group of every colour.
     * Coordinates off the board simply find nothing.
     */
    public static boolean containsCell(ArrayList<List<MatchedCell>> matches, int x, int y) {
        for (List<MatchedCell> c : matches) {
            for (MatchedCell cell : c) {
                if (x == cell.row && y == cell.col) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * positionOf returns null for a cell that is not in the list, so this throws in that case. The
     * Point's x holds the row and y holds the column.
     */
    public MatchedCell toCell(CandyCell candy, int kind) {
        MatchedCell candyCell2 = new MatchedCell();
        Point xy = positionOf(candy);
        candyCell2.row = xy.x;  // row
        candyCell2.col = xy.y;  // col
        candyCell2.index = indexOf(candy);  // index
        candyCell2.cell = candy;  // candy
        candyCell2.color = kind;  // kind
        return candyCell2;
    }

    /**
     * Linear scan using equals. The first equal cell wins, and -1 means the cell is absent.
     */
    public int indexOf(CandyCell candyCell) {
        for (int i = 0; i < ((BroadcastController) state).gameState.cells.size(); i++) {
            if (candyCell.equals(((BroadcastController) state).gameState.cells.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shares the index search of indexOf but returns row as x and column as y. Example: index 13
     * gives x 1 and y 5.
     */
    public Point positionOf(CandyCell candyCell) {
        for (int i = 0; i < ((BroadcastController) state).gameState.cells.size(); i++) {
            if (candyCell.equals(((BroadcastController) state).gameState.cells.get(i))) {
                int row = i / 8;
                int col = i - (row * 8);
                Point point = new Point();
                point.x = row;
                point.y = col;
                return point;
            }
        }
        return null;
    }

    /**
     * Worked example: with cellSize 100 and spacing 10, index 9 is row 1, col 1. Each step is 110,
     * so the rectangle is 120,120 to 220,220.
     */
    public RectF boundsOf(int index) {
        int row = index / 8;
        int col = index - (row * 8);
        int size = (((BroadcastController) state).presenter.spacing);
        int cellWidth = ((BroadcastController) state).presenter.cellSize + size;
        int cellHeight = ((BroadcastController) state).presenter.cellSize + size;
        int left = size + (cellWidth * col);
        int top = size + (cellHeight * row);
        int right = left + ((BroadcastController) state).presenter.cellSize;
        int bottom = top + ((BroadcastController) state).presenter.cellSize;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Scans each row, then each column, of the 8x8 board for every kind from
     * IntArrays.copyPrefix(7) except those matching 1. It keeps unbroken runs of three or more
     * cells whose status matches 1 and whose color matches the kind. A cell in both a row run and
     * a column run appears in two groups as separate MatchedCell objects.
     */
    public ArrayList findAllMatches() {
        ArrayList<List<MatchedCell>> matchingCells = new ArrayList<>();
        // Kinds for which IntArrays.matches(1, k) holds are skipped below.
        int[] kinds = IntArrays.copyPrefix(7);
        for (int k : kinds) {
            if (IntArrays.matches(1, k)) {
                continue;
            }
            // Check for horizontal dupe matches...
            for (int row = 0; row < 8; row++) {
                List<MatchedCell> m = new ArrayList<>();
                int compareTo = -1;
                // A cell that fails the status or colour test closes the current run, which is
                // kept only if it holds at least three cells. A run that reaches the last column
                // is kept by the check after the loop.
                for (int col = 0; col < 8; col++) {
                    int i = (row * 8) + col;
                    // Indexes past the end of a short list are skipped without closing the run.
                    if (i < ((BroadcastController) state).gameState.cells.size()) {
                        CandyCell candyCell = ((BroadcastController) state).gameState.cells.get(i);
                        if (!IntArrays.matches(candyCell.status, 1) || !IntArrays.matches(k, candyCell.obstacle.color)) {
                            if (m.size() >= 3) {
                                // Add existing matches then clear..
                                matchingCells.add(m);
                            }
                            // Reset matches...
                            m = new ArrayList<>();
                            compareTo = -1;
                            continue;
                        }
                        // Because every failing cell resets compareTo to -1, a passing cell always
                        // follows the previous one directly or starts a new run.
                        if (compareTo == -1 || col == compareTo + 1) {
                            MatchedCell cell2 = new MatchedCell();
                            cell2.row = row;
                            cell2.col = col;
                            cell2.index = i;
                            cell2.cell = candyCell;
                            cell2.color = k;
                            m.add(cell2);
                            compareTo = col;
                        }
                    }
                }
                // Flushes a run that lasted to the end of the row; without this, runs touching col
                // 7 would be lost.
                if (m.size() >= 3) {
                    matchingCells.add(m);
                }
            }
            // Check for vertical dupe matches...
            for (int col = 0; col < 8; col++) {
                List<MatchedCell> m = new ArrayList<>();
                int compareTo = -1;
                for (int row = 0; row < 8; row++) {
                    int i = (row * 8) + col;
                    if (i < ((BroadcastController) state).gameState.cells.size()) {
                        CandyCell candyCell = ((BroadcastController) state).gameState.cells.get(i);
                        if (!IntArrays.matches(candyCell.status, 1) || !IntArrays.matches(k, candyCell.obstacle.color)) {
                            if (m.size() >= 3) {
                                // Add existing matches then clear..
                                matchingCells.add(m);
                            }
                            // Reset matches...
                            m = new ArrayList<>();
                            compareTo = -1;
                            continue;
                        }
                        if (compareTo == -1 || row == compareTo + 1) {
                            MatchedCell cell2 = new MatchedCell();
                            cell2.row = row;
                            cell2.col = col;
                            cell2.index = i;
                            cell2.cell = candyCell;
                            cell2.color = k;
                            m.add(cell2);
                            compareTo = row;
                        }
                    }
                }
                // Same end-of-column flush as for rows; without it, runs touching row 7 would be
                // lost.
                if (m.size() >= 3) {
                    matchingCells.add(m);
                }
            }
        }
        // Check for special wrapped & bomb cells...
        for (List<MatchedCell> m : matchingCells) {
            if (m.size() > 0) {
                // The size rule marks only this one picked cell of each group. Groups of five or
                // more get COLOR_BOMB and groups of exactly four get WRAPPED.
                MatchedCell lastCell = (MatchedCell) ValueUtils.getFromEndList(m, 1);
                if (m.size() >= 5) {
                    // Morph last matched cell into color bomb...
                    lastCell.special = CandyType.COLOR_BOMB;
                } else if (m.size() >= 4) {
                    // Four in a row: last matched cell becomes wrapped...
                    lastCell.special = CandyType.WRAPPED;
                }
                // Check for vertical / horizontal striped cells...
                for (MatchedCell cell : m) {
                    // Neighbour checks search every group of every colour, not just this group.
                    // Horizontal stripe: cells left and right plus two straight below or two
                    // straight above, a T shape. Example: row 3 cols 2–4 and col 3 rows 3–5 mark
                    // (3,3).
                    boolean stripedHoriz = containsCell(matchingCells, cell.row, (cell.col - 1))
                            && containsCell(matchingCells, cell.row, (cell.col + 1))
                            && ((containsCell(matchingCells, (cell.row + 1), cell.col)
                                && containsCell(matchingCells, (cell.row + 2), cell.col))
                                    || (containsCell(matchingCells, (cell.row - 1), cell.col)
                                        && containsCell(matchingCells, (cell.row - 2), cell.col)));

                    // The same T shape turned: cells above and below plus two to the right or two
                    // to the left.
                    boolean stripedVert = containsCell(matchingCells, (cell.row - 1), cell.col)
                            && containsCell(matchingCells, (cell.row + 1), cell.col)
                            && ((containsCell(matchingCells, cell.row, (cell.col + 1)) && containsCell(matchingCells, cell.row, (cell.col + 2)))
                                || (containsCell(matchingCells, cell.row, (cell.col - 1)) && containsCell(matchingCells, cell.row, (cell.col - 2))));

                    // L and T shapes where the cell ends a horizontal pair on its left and has two
                    // matched cells above or below. These are checked only when the centred forms
                    // fail.
                    boolean stripedHoriz3 = containsCell(matchingCells, cell.row, (cell.col - 1))
                            && containsCell(matchingCells, cell.row, (cell.col - 2))
                            && ((containsCell(matchingCells, (cell.row - 1), cell.col) && containsCell(matchingCells, (cell.row - 2), cell.col))
                            || (containsCell(matchingCells, (cell.row + 1), cell.col)
                                && containsCell(matchingCells, (cell.row + 2), cell.col)));

                    // Mirror of the previous test, with the pair to the right of the cell.
                    boolean stripedVert3 = containsCell(matchingCells, cell.row, (cell.col + 1))
                            && containsCell(matchingCells, cell.row, (cell.col + 2))
                            && ((containsCell(matchingCells, (cell.row - 1), cell.col) && containsCell(matchingCells, (cell.row - 2), cell.col))
                            || (containsCell(matchingCells, (cell.row + 1), cell.col) 
                                && containsCell(matchingCells, (cell.row + 2), cell.col)));

                    // A stripe set here replaces a COLOR_BOMB or WRAPPED set above on the same
                    // object. A cell found in both a row group and a column group is a separate
                    // object in each group, and each object is tested.
                    if (stripedHoriz) {
                        cell.special = CandyType.STRIPED_HORIZONTAL;
                    } else if (stripedVert) {
                        cell.special = CandyType.STRIPED_VERTICAL;
                    } else if (stripedHoriz3) {
                        cell.special = CandyType.STRIPED_HORIZONTAL;
                    } else if (stripedVert3) {
                        cell.special = CandyType.STRIPED_VERTICAL;
                    }
                }
            }
        }
        return matchingCells;
    }

    /**
     * col is used as the kind: all three cells must be present, non-empty and match it, and it is
     * stored as each cell's colour. A group is added only when all three pass.
     */
    public void addTripleIfMatch(CandyCell candyCellA, CandyCell candyCellB, CandyCell candyCellC,
                                    int col, ArrayList<List<MatchedCell>> matchesFound) {
        if (candyCellA != null
                && candyCellB != null
                && candyCellC != null) {
            if (!candyCellA.obstacle.isEmpty()
                    && !candyCellB.obstacle.isEmpty()
                    && !candyCellC.obstacle.isEmpty()) {
                if (IntArrays.matches(col, candyCellA.obstacle.color)
                        && IntArrays.matches(col, candyCellB.obstacle.color)
                        && IntArrays.matches(col, candyCellC.obstacle.color)) {
                    List<MatchedCell> match = new ArrayList<>();
                    match.add(toCell(candyCellA, col));
                    match.add(toCell(candyCellB, col));
                    match.add(toCell(candyCellC, col));
                    matchesFound.add(match);
                }
            }
        }
    }

    /**
     * Returns null off the board through cellIndex's -1 result. Otherwise it reads the list
     * directly at row*8+col.
     */
    public CandyCell tileAt(int row, int col) {
        int index = cellIndex(row, col);
        if (index >= 0) {
            return ((BroadcastController) state).gameState.cells.get(index);
        }
        return null;
    }

    /**
     * Worked example: row 2, col 5 gives 21, while row 8 or col -1 gives -1.
     */
    public static int cellIndex(int row, int col) {
        if (row >= 0 && row < 8) {
            if (col >= 0 && col < 8) {
                return (row * 8) + col;
            }
        }
        return -1;
    }

    /**
     * Does the same job as toCell but derives row and column from the found index. It returns null
     * instead of throwing when the cell is absent.
     */
    public MatchedCell cellOf(CandyCell candyCell, int kind) {
        for (int i = 0; i < ((BroadcastController) state).gameState.cells.size(); i++) {
            if (candyCell.equals(((BroadcastController) state).gameState.cells.get(i))) {
                MatchedCell candyCell2 = new MatchedCell();
                candyCell2.cell = candyCell;  // candy
                candyCell2.index = i;  // index
                candyCell2.color = kind;  // kind
                candyCell2.row = i / 8;  // row
                candyCell2.col = i - (candyCell2.row * 8);  // col
                return candyCell2;
            }
        }
        return null;
    }

    /**
     * Returns at the first cell whose obstacle is empty. An empty list gives false.
     */
    public boolean hasEmptyTile() {
        for (int i = 0; i < ((BroadcastController) state).gameState.cells.size(); i++) {
            if (((BroadcastController) state).gameState.cells.get(i).obstacle.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives null when the position is off the board or the colour there does not match the kind.
     */
    public MatchedCell cellWithColor(int row, int col, int kind) {
        int index = cellIndex(row, col);
        if (index != -1) {
            CandyCell candyCell = ((BroadcastController) state).gameState.cells.get(index);
            if (IntArrays.matches(candyCell.obstacle.color, kind)) {
                MatchedCell candyCell2 = new MatchedCell();
                candyCell2.row = row;
                candyCell2.col = col;
                candyCell2.index = index;
                candyCell2.cell = candyCell;
                candyCell2.color = kind;
                return candyCell2;
            }
        }
        return null;
    }

    /**
     * combo must hold at least two cells, with cellA before cellB. The first candidate found wins,
     * so the order of checks sets the priority.
     */
    public MatchedCell findCompletingCell(ArrayList<MatchedCell> combo, int targetKind, boolean isVertical) {
        MatchedCell cellA = combo.get(0);
        MatchedCell cellB = combo.get(1);

        if (isVertical) {
            // A candidate is skipped when the gap cell next to the pair is empty. Off-board gaps
            // do not count as empty, so the candidate is still tried and cellWithColor rejects it
            // if it is off the board too.
            MatchedCell vCell2LL = isEmptyAt(cellA.row, (cellA.col - 1)) ? null :
                    cellWithColor(cellA.row, (cellA.col - 2), targetKind);
            if (vCell2LL != null) {
                return vCell2LL;
            }
            // Worked example: cellA (3,2) and cellB (3,3) try (3,0), then (3,5), then (2,1),
            // (4,1), (2,4) and (4,4).
            MatchedCell vCell2RR = isEmptyAt(cellB.row, (cellB.col + 1)) ? null :
                    cellWithColor(cellB.row, (cellB.col + 2), targetKind);
            if (vCell2RR != null) {
                return vCell2RR;
            }
            // The diagonal candidates sit one row above or below the gap cell beside the pair.
            MatchedCell vCell2LS = isEmptyAt(cellA.row, (cellA.col - 1)) ? null :
                    cellWithColor((cellA.row - 1), (cellA.col - 1), targetKind);
            if (vCell2LS != null) {
                return vCell2LS;
            }
            MatchedCell vCell2LR = isEmptyAt(cellA.row, (cellA.col - 1)) ? null :
                    cellWithColor((cellA.row + 1), (cellA.col - 1), targetKind);
            if (vCell2LR != null) {
                return vCell2LR;
            }
            MatchedCell vCell2RS = isEmptyAt(cellB.row, (cellB.col + 1)) ? null :
                    cellWithColor((cellB.row - 1), (cellB.col + 1), targetKind);
            if (vCell2RS != null) {
                return vCell2RS;
            }
            MatchedCell vCell2RR2 = isEmptyAt(cellB.row, (cellB.col + 1)) ? null :
                    cellWithColor((cellB.row + 1), (cellB.col + 1), targetKind);
            if (vCell2RR2 != null) {
                return vCell2RR2;
            }
        } else {
            // This branch mirrors the one above along the column, above cellA and below cellB. The
            // second check uses cellA's column for both the gap and the candidate.
            MatchedCell hCell2LL = isEmptyAt((cellA.row - 1), cellA.col) ? null :
                    cellWithColor((cellA.row - 2), cellA.col, targetKind);
            if (hCell2LL != null) {
                return hCell2LL;
            }
            MatchedCell hCell2RR = isEmptyAt((cellB.row + 1), cellA.col) ? null :
                    cellWithColor((cellB.row + 2), cellA.col, targetKind);
            if (hCell2RR != null) {
                return hCell2RR;
            }
            MatchedCell hCell2LS = isEmptyAt((cellA.row - 1), cellA.col) ? null :
                    cellWithColor((cellA.row - 1), (cellA.col - 1), targetKind);
            if (hCell2LS != null) {
                return hCell2LS;
            }
            MatchedCell hCell2RS = isEmptyAt((cellB.row + 1), cellB.col) ? null :
                    cellWithColor((cellB.row + 1), (cellB.col - 1), targetKind);
            if (hCell2RS != null) {
                return hCell2RS;
            }
            // The last two candidates sit diagonally past cellB's column, above cellA's row and
            // below cellB's row.
            MatchedCell hCellV1 = isEmptyAt((cellA.row - 1), cellB.col) ? null :
                    cellWithColor((cellA.row - 1), (cellB.col + 1), targetKind);
            if (hCellV1 != null) {
                return hCellV1;
            }
            MatchedCell hCellV2 = isEmptyAt((cellB.row + 1), cellB.col) ? null :
                    cellWithColor((cellB.row + 1), (cellB.col + 1), targetKind);
            if (hCellV2 != null) {
                return hCellV2;
            }
        }
        return null;
    }

    /**
     * An off-board position gives false, because tileAt returns null there.
     */
    public boolean isEmptyAt(int row, int col) {
        CandyCell candyCell = tileAt(row, col);
        return candyCell != null && candyCell.obstacle.isEmpty();
    }

    /**
     * Exchanges the two cells' bounds and their indexes, then writes each cell into the other's
     * old slot. A second call undoes the first. When the list is empty, the bounds and indexes are
     * still exchanged but the list is left unchanged.
     */
    public boolean swapTiles(SwipeMove swipeMove) {
        RectF tmp = ((CandyCell) swipeMove.tile).bounds;
        ((CandyCell) swipeMove.tile).bounds = ((CandyCell) swipeMove.state).bounds;
        ((CandyCell) swipeMove.state).bounds = tmp;
        int tmpIndex = swipeMove.firstIndex;
        swipeMove.firstIndex = swipeMove.secondIndex;
        swipeMove.secondIndex = tmpIndex;
        if (!((BroadcastController) state).gameState.cells.isEmpty()) {
            ((BroadcastController) state).gameState.cells.set(swipeMove.firstIndex, ((CandyCell) swipeMove.state));
            ((BroadcastController) state).gameState.cells.set(swipeMove.secondIndex, ((CandyCell) swipeMove.tile));
            return true;
        }
        return false;
    }

    /**
     * Swipes are ignored unless both cells exist, pass the status test and hold a non-empty
     * obstacle. Any exception is passed to CrashReporter instead of leaving the method.
     */
    public void handleSwipe(MotionEvent event, int dir) {
        try {
            SwipeMove result = findSwapTarget(event, dir);
            if (((CandyCell) result.state) != null
                    && ((CandyCell) result.tile) != null
                    && IntArrays.matches(1, ((CandyCell) result.state).status)
                    && IntArrays.matches(1, ((CandyCell) result.tile).status)
                    && !((CandyCell) result.state).obstacle.isEmpty()
                    && !((CandyCell) result.tile).obstacle.isEmpty()) {

                // The whole check, swap, scan and restore runs under gameBoard.lock, so the board
                // list is not changed while it is scanned.
                synchronized (((BroadcastController) state).gameBoard.lock) {
                    // While the board is busy the swipe is dropped. The game-over message is shown
                    // only when the game has also finished.
                    if (((BroadcastController) state).gameBoard.busy) {
                        if (((BroadcastController) state).gameState.finished) {
                            ((BroadcastController) state).overlay.showMessage(R.string.broadcast_wordgame_over, false);
                        }
                        return;
                    }
                    // Swap only long enough to collect the matches the move would make...
                    swapTiles(result);
                    ArrayList matches = buildMatchesForSwap(result);
                    // The second swap puts the cells, bounds and indexes back, so handleMove
                    // receives the move in its original orientation.
                    swapTiles(result);
                    ((BroadcastController) state).gameBoard.handleMove(result, matches, null);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

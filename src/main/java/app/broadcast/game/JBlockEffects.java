/*
 * Drives the visual and sound feedback of a 9x9 block-placement board: it finds filled rows and
 * columns, scores a clear, resets the cleared cells with particle and blast effects, and schedules
 * the follow-up celebrations. Board cells are ImageViews stored row-major in a FlexboxLayout
 * (index = row * 9 + col), each tagged with a Tile whose color 2 marks a filled cell.
 * onLinesCleared is the main entry: it takes or computes the result of findClearableLines, clears
 * each line with clearCompletedCells, queues blasts into the board's blast view, and posts delayed
 * tasks for the score popup and the line-count and high-score animations. The movement helpers put
 * a view at its start point and post a runnable that animates it to the end point once the view is
 * laid out. The two EffectOverlayView fields and placementDragLayout are created or looked up once
 * and reused across calls.
 */
package app.broadcast.game;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.mobile.eris.custom.EffectOverlayView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;



import animation.reaction.DeferredRunnable;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.broadcast.AnimationTask;
import app.ui.AnimationListener;
import app.ui.PhotoCompressor;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;

import helpers.ValueUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class JBlockEffects {
    public LiveVideoBroadcastActivity activity;
    public JBlockView gameState;
    /**
     * Supplies the cell size used for all pixel maths and the cellBuffer of blast animators, where
     * rows use slots 0-8 and columns use slots 9-17.
     */
    public BlockDragController board;
    /**
     * Plays the drag-start and line-clear sounds.
     */
    public SoundPlayer analytics;
    /**
     * Cached drag-preview grid, filled on first use by getPlacementDragLayout or startDragPreview.
     */
    public FlexboxLayout placementDragLayout;
    public int pendingDx;
    public int pendingDy;
    /**
     * Overlay that spawnParticles adds to the root view; it is rebuilt whenever it is missing,
     * detached, or attached to a different parent.
     */
    public EffectOverlayView particleLayer;
    /**
     * Overlay that ensureOverlay manages under the same reuse rule as particleLayer.
     */
    public EffectOverlayView overlayLayer;
    public ObjectAnimator animator;

    /**
     * Builds a hidden hint, a message above a drag-down icon, inside rootView, which must be a
     * ViewGroup. The final position is left to the posted AnimationTask, which runs after layout,
     * when the sizes of the new views are known.
     */
    public final void showRotateHint(View rootView, View v) {
        View view = rootView;
        View parentView = (View)v.getParent();
        // Container
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Message Text
        TextView messageView = new TextView(activity);
        int padding = AppUtils.dpToPx(activity,5);
        int paddingDouble = padding * 2;
        messageView.setText(AppUtils.getString(R.string.broadcast_jblock_rotateinfo));
        messageView.setBackground(activity.getDrawable(R.drawable.rounded_background_level2));
        messageView.setTextColor(activity.getResources().getColor(R.color.nearWhite));
        messageView.setPadding(paddingDouble, padding,
                paddingDouble, padding);
        // A repeat limit of -1 keeps the marquee scrolling for as long as the text overflows its
        // width.
        messageView.setMarqueeRepeatLimit(-1);
        messageView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        // The message is one sixth of the root width, e.g. 180 px for a 1080 px root, so longer
        // texts rely on the marquee.
        int messageWidth = view.getWidth() / 6;
        messageView.setLayoutParams(new LinearLayout.LayoutParams(messageWidth, ViewGroup.LayoutParams.WRAP_CONTENT));


        ImageView imageView = new ImageView(activity);
        int imgLen = AppUtils.dpToPx(activity,40);
        LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(imgLen, imgLen);
        imgLayout.leftMargin = AppUtils.dpToPx(activity,8);
        imageView.setLayoutParams(imgLayout);
        imageView.setImageDrawable(activity.getDrawable(R.drawable.icon_jblock_dragdown));

        container.addView(messageView);
        container.addView(imageView);
        // Kept invisible until animateDragHint positions it, so it never shows at its default
        // spot.
        container.setVisibility(View.INVISIBLE);
        ((ViewGroup)view).addView(container);
        container.post(new AnimationTask(this, view, parentView, container));

    }

    /**
     * Shows the hint at from, then animates translationY to to.y over 3 s; a repeat count of 1
     * plays the movement twice. Only to.y is used, and it is a translation from the layout top,
     * not an absolute y.
     */
    public static void animateDragHint(JBlockEffects effects, ViewGroup rootView, LinearLayout parent, Point from, Point to) {
        parent.setVisibility(View.VISIBLE);
        parent.setX(from.x);
        parent.setY(from.y);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(parent, "translationY", to.y);
        fadeAnim.setDuration(3000);
        fadeAnim.setRepeatCount(1);
        fadeAnim.addListener(new AnimationListener(rootView, parent));
        fadeAnim.start();
    }

    /**
     * Posts the dismiss runnable (mode 0) to the main looper, so this can be called from any
     * thread.
     */
    public static void postViewTask(JBlockEffects effects, View view) {
        new Handler(Looper.getMainLooper()).post(new ViewDismissRunnable(effects, view, 0));
    }

    public final FlexboxLayout getPlacementDragLayout() {
        // Looked up under gameState.rootView; startDragPreview fills the same cache from its own
        // view, so whichever runs first decides the instance.
        if(placementDragLayout == null) {
            placementDragLayout = (FlexboxLayout) gameState.rootView.findViewById(R.id.broadcast_jblock_placement_drag);
        }
        return placementDragLayout;
    }

    /**
     * Scans the 81 cells and packs the outcome into a PhotoCompressor: sourceFile holds full row
     * indices, exif full column indices, destFile the popup anchor in board pixels, width the raw
     * tile bonus and height the final score. The grid needs at least 81 children, each tagged with
     * a Tile; failures here are not caught. As a side effect it updates the on-screen score image.
     */
    public final PhotoCompressor findClearableLines(FlexboxLayout placementGrid) {
        PhotoCompressor result = new PhotoCompressor(0);
        result.sourceFile = new ArrayList<>();
        result.exif = new ArrayList<>();
        result.destFile = new Point();
        ArrayList<Integer> fullRows = (ArrayList<Integer>) result.sourceFile;
        ArrayList<Integer> fullColumns = (ArrayList<Integer>) result.exif;
        // Check each row
        int totalScore = 0;
        // Rows are scanned in ascending order, so both index lists come out sorted.
        for (int row = 0; row < 9; row++) {
            int fullCount = 0;
            int scoreValue = 0;
            for (int col = 0; col < 9; col++) {
                // Row-major index, e.g. row 2, col 3 gives 21.
                int index = row * 9 + col;
                ImageView cell = (ImageView) placementGrid.getChildAt(index);
                Tile tag = (Tile) cell.getTag();
                // A line is full only when all 9 tiles have color 2; positive state values on its
                // tiles form a bonus that counts only if the line is full.
                if (tag.color == 2) {
                    fullCount++;
                    if(tag.state > 0) {
                        scoreValue += tag.state;
                    }
                }
            }
            if (fullCount == 9) {
                fullRows.add(row);
                totalScore += scoreValue;
            }
        }

        // Check each column
        for (int col = 0; col < 9; col++) {
            int fullCount = 0;
            int scoreValue = 0;
            for (int row = 0; row < 9; row++) {
                int index = row * 9 + col;
                ImageView cell = (ImageView) placementGrid.getChildAt(index);
                Tile tag = (Tile) cell.getTag();
                if (tag.color == 2) {
                    fullCount++;
                    if(tag.state > 0) {
                        scoreValue += tag.state;
                    }
                }
            }
            if (fullCount == 9) {
                fullColumns.add(col);
                totalScore += scoreValue;
            }
        }

        Point offset = (Point) result.destFile;
        // Only the first full column and row give the offset
        Iterator<Integer> columnIterator = fullColumns.iterator();
        // The first full column (the lowest index) sets x, e.g. cell size 100 and column 3 give
        // 300.
        if(columnIterator.hasNext()) {
            int column = columnIterator.next();
            offset.x = board.getCellSize() * column;
        }
        Iterator<Integer> rowIterator = fullRows.iterator();
        if(rowIterator.hasNext()) {
            int row = rowIterator.next();
            offset.y = board.getCellSize() * row;
        }
        result.width = totalScore;
        // A cell in both a full row and a full column adds its bonus twice, once for each line.
        int rowScore = fullRows.size();
        int columnScore = fullColumns.size();
        int originalTotal = result.width;
        // The number of cleared lines is the key into the score table.
        int scoreSum = rowScore + columnScore;
        int mult = 0;
        // Only the host adds its board level to the displayed score; viewers add 0.
        if(gameState.isHostView) {
            mult = gameState.gameHost.getPresenter().board.level;
        }
        int total = -1;
        // Score table as "lines:points" pairs
        if(!AppUtils.isEmptyString(gameState.gameState.title)) {
            try {
                String grades = gameState.gameState.title;
                String[] scoresArray = grades.split(",");
                for (String oneScore : scoresArray) {
                    String[] pair = oneScore.split(":");
                    int first = Integer.parseInt(pair[0]);
                    if(first == scoreSum) {
                        int second = Integer.parseInt(pair[1]);
                        total = second;
                        break;
                    }
                }
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, false);
            }
        }
        // Fallback formula (5n + 5) * n: 1 line gives 10, 2 give 30, 3 give 60, and 0 gives 0.
        if(total < 0) {
            total = (5 * scoreSum + 5) * scoreSum;
        }
        // The tile bonus is added only to a positive score, so a move with no clear stays at 0.
        // For example, 2 lines with a bonus of 4 give 34.
        if(total > 0) {
            total += originalTotal;
        }
        int displayScore = total + mult;
        gameState.updateScoreImage(displayScore);
        // height excludes the level bonus; only the image shown gets displayScore.
        result.height = total;

        // With no full column the anchor falls back to the board centre, snapped to a cell edge:
        // cell size 100 gives 450, then cell 4, then 400. A full column 0 leaves x at 0, but the
        // list is not empty, so that case is skipped.
        if(fullColumns.size() == 0 && offset.x == 0) {
            offset.x = (9 * board.getCellSize()) / 2;
            // Align to grid
            int columnIndex = offset.x / board.getCellSize();
            offset.x = columnIndex * board.getCellSize();
        }
        if(fullRows.size() == 0 && offset.y == 0) {
            offset.y = (9 * board.getCellSize()) / 2;
            // Align to grid
            int rowIndex = offset.y / board.getCellSize();
            offset.y = rowIndex * board.getCellSize();
        }
        // Center within the cell
        offset.x += board.getCellSize() / 2;
        offset.y += board.getCellSize() / 2;

        return result;
    }

    /**
     * Returns a cell to the empty state: default drawable, full alpha, visible. Color 0 means
     * later scans no longer count the cell as filled, and index -1 marks it as holding no piece.
     */
    public final void resetCell(ImageView target, Tile cellInfo) {
        // Reset the cell
        cellInfo.normalIcon = gameState.defaultCellDrawable;
        target.setImageDrawable(cellInfo.normalIcon);
        target.setAlpha(1f);
        cellInfo.selectedIcon = null;
        cellInfo.color = 0;
        cellInfo.state = 0;
        cellInfo.index = -1;
        target.setVisibility(View.VISIBLE);
    }

    /**
     * With isVertical true, index is a row and the loop walks across it (row 4 gives cells 36-44);
     * with false, index is a column and the loop walks down it (column 4 gives 4, 13, ... 76).
     * Colors 2 and 3 are both cleared. A cell where a row and a column cross is reset on the first
     * pass, so the second pass skips it and spawns no second particle. Any exception is reported
     * and stops the rest of that line.
     */
    public final void clearCompletedCells(FlexboxLayout placement, View floatingBlock, int index, boolean isVertical) {
        try {
            PieceTag pieceInfo = (PieceTag) floatingBlock.getTag();
            for (int i = 0; i < 9; i++) {
                int cellIndex = isVertical ? (index * 9) + i : (i * 9) + index;
                ImageView cell = (ImageView) placement.getChildAt(cellIndex);
                Tile cellInfo = (Tile) cell.getTag();
                if (cellInfo.color == 2 || cellInfo.color == 3) {
                    // Start animation for cleared cells
                    spawnParticles(cell, pieceInfo, i);
                    resetCell(cell, cellInfo);
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * aligned may be passed in already computed; when it is null the grid is scanned here, which
     * also refreshes the score image. remainingBlocks starts from the board level.
     */
    public final void onLinesCleared(View floatingBlock, FlexboxLayout placement, ArrayList<Integer> usedBlocks, PhotoCompressor aligned, Board game) {

        int remainingBlocks = game.level;
        if(aligned == null) {
            // Check the placement grid for any completed vertical and horizontal lines
            aligned= findClearableLines(placement);
        }
        ArrayList<Integer> rows = (ArrayList<Integer>) aligned.sourceFile;
        ArrayList<Integer> columns = (ArrayList<Integer>) aligned.exif;
        if((rows.size() >0 || columns.size() > 0) && gameState.isHostView && usedBlocks != null) {
            // Only the host sends action 0, and only when at least one line cleared, usedBlocks is
            // given, the game state is not active, tileSize is below the word count, and
            // bonusAmount is positive.
            if (!gameState.gameState.active && gameState.gameState.tileSize < gameState.gameState.words.size()
                    && gameState.gameState.bonusAmount > 0) {
                gameState.sendAction(0, (PieceTag) floatingBlock.getTag(), placement, usedBlocks);
            }
        }
        boolean anyCleared = rows.size() > 0 || columns.size() > 0;

        if(anyCleared) {
            for(int row : rows) {
                clearCompletedCells(placement, floatingBlock, row, true);
            }
            for(int column : columns) {
                clearCompletedCells(placement, floatingBlock, column, false);
            }
            // One blast per direction, placed between the first line and the value
            // ValueUtils.getFromEnd returns: rows 2 and 6 give a difference of 4 and a mid of 4.
            // The blast's line count is the total of rows and columns cleared.
            if (rows.size() > 0) {
                int start = rows.get(0);
                int end = (Integer) ValueUtils.getFromEnd(1, rows);
                int diff = Math.abs(end - start);
                int mid = start + (diff / 2);
                int otherSize = columns.size();
                int fourFold = rows.size() + otherSize;
                addBlastEffect(mid, fourFold, true);

            }
            if(columns.size() > 0) {
                int start = columns.get(0);
                int end = (Integer) ValueUtils.getFromEnd(1, columns);
                int diff = Math.abs(end - start);
                int mid = start + (diff / 2);
                int otherSize = rows.size();
                int fourFold = columns.size() + otherSize;
                addBlastEffect(mid, fourFold, false);
            }
            analytics.playSound("bomb", 999918);

        }
        // A positive score shows the popup after 500 ms through UiTask mode 4.
        if(aligned.height > 0) {
            new Handler().postDelayed(new UiTask(
                    4, this, aligned, placement, false), 500);

            // On a viewer the level already includes this score, so it is subtracted to get the
            // value from before the move.
            if(!gameState.isHostView) {
                remainingBlocks -= aligned.height;
            }
            int highScore = gameState.gameState.columns;
            // Fires the high-score effect only when this move crosses the threshold. For example,
            // a host with level 90, score 30 and threshold 100 has 90 < 100 and 120 >= 100, so it
            // fires.
            if(remainingBlocks < highScore && remainingBlocks + aligned.height >= highScore) {
                new Handler().postDelayed(new PresenterActionRunnable(this, 0), 700);
            }
            // Effect by the number of cleared lines
            if(columns.size() >= 5 || rows.size() >= 5) {
                new Handler().postDelayed(new PresenterActionRunnable(this, 1), 700);

            } else if(columns.size() >= 4 || rows.size() >= 4) {
                new Handler().postDelayed(new PresenterActionRunnable(this, 2), 700);

            } else if(columns.size() >= 3 || rows.size() >= 3) {
                new Handler().postDelayed(new PresenterActionRunnable(this, 3), 700);

            } else if(columns.size() >= 2 || rows.size() >= 2) {
                new Handler().postDelayed(new PresenterActionRunnable(this, 4), 700);

            }
        }
    }

    /**
     * x is the line index and y the number of lines cleared. A row blast sits at the board's
     * horizontal centre and the row's middle: cell size 100 and row 3 give (450, 350). Columns
     * mirror this.
     */
    public final void addBlastEffect(int x, int y, boolean isRow) {
        Point pos = new Point();
        if(isRow) {
            int row = x;
            pos.x = (board.getCellSize() * 9) / 2;
            pos.y = (board.getCellSize() * row);
            pos.y += board.getCellSize() / 2;
        } else {
            int column = x;
            pos.y = (board.getCellSize() * 9) / 2;
            pos.x = (board.getCellSize() * column);
            pos.x += board.getCellSize() / 2;
        }

        // Each line owns one animator slot, so a repeated blast on the same line restarts that
        // animator: the clock is reset and it goes back to frame 0.
        int realIndex = isRow ? x : x + 9;
        BitmapAnimator blast = (BitmapAnimator) board.cellBuffer.get(realIndex);
        blast.x = pos.x;
        blast.y = pos.y;
        blast.startTime = System.currentTimeMillis();
        blast.frame = 0;
        blast.lineCount = y;
        final CustomDragLayout blastsView = (CustomDragLayout) blast.effects.gameState.rootView
                .findViewById(R.id.broadcast_jblock_blast_view);

        // The blast list is changed only while holding its monitor. After an add it is never
        // empty, so drawing is enabled and the invalidate below schedules the frame.
        synchronized (blastsView.blasts) {
            blastsView.blasts.add(blast);
            boolean isEmpty = blastsView.blasts.size() == 0;
            blastsView.setWillNotDraw(isEmpty);
        }
        ((CustomDragLayout) blast.effects.gameState.rootView.findViewById(
                R.id.broadcast_jblock_blast_view)).invalidate();
    }

    /**
     * Flies the drag-preview grid from the bottom edge of the root view up to the cell at column
     * x, row y, keeping the cell's x. Points are relative to the root view, found by subtracting
     * its screen location. The caller's listener is wrapped in callback mode 1 and runs after the
     * 1 s decelerated move.
     */
    public final void flyDragToCell(int x, int y, BlockAnimationEndCallback listener) {
        try {
            View rootView = gameState.rootView;
            Point rootPosition = AppUtils.getLocationOnScreen(rootView);
            FlexboxLayout placement = (FlexboxLayout) rootView.findViewById(R.id.broadcast_jblock_mainbox);
            // Row-major index, e.g. x 3, y 2 gives 21.
            int index = (y * 9) + x;
            ImageView cell = (ImageView) placement.getChildAt(index);
            Point cellPosition = AppUtils.getLocationOnScreen(cell);
            Point startPoint = new Point();
            startPoint.x = cellPosition.x - rootPosition.x;
            startPoint.y = rootView.getHeight();
            Point endPoint = new Point();
            endPoint.x = startPoint.x;
            endPoint.y = cellPosition.y - rootPosition.y;
            // Reads the cached field directly, so it depends on an earlier lookup having filled
            // it.
            FlexboxLayout dragLayout = placementDragLayout;
            int duration = 1000;

            animateViewTo(dragLayout, startPoint, endPoint, duration,
                    new DecelerateInterpolator(), new BlockAnimationEndCallback(this, listener, 1));
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }

    }

    /**
     * Flies view from a random spot around the board to target's position in 400 ms. The view is
     * first attached to the current game container if it has no parent, and callback mode 0
     * carries aligned on to the end handler.
     */
    public final void flyToTarget(ImageView view, ImageView target, PhotoCompressor aligned) {
        try {
            Point startPoint = randomPointOutsideBoard();
            Point endPoint = new Point();
            Point targetPosition = AppUtils.getViewPosition(target);
            endPoint.x = targetPosition.x;
            endPoint.y = targetPosition.y;
            if (view.getParent() == null) {
                ((ViewGroup) gameState.gameHost.controller.currentGame.gameView.findViewById(R.id.broadcast_game_container)).addView(view);
            }
            BlockAnimationEndCallback listener = new BlockAnimationEndCallback(this, aligned, 0);
            animateViewTo(view, startPoint, endPoint, 400, new DecelerateInterpolator(), listener);
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Spawns one particle over a cleared cell in the root view, then posts a DeferredRunnable on
     * the overlay so the animation starts after layout. Nothing happens when the piece has no
     * drawables.
     */
    public final void spawnParticles(ImageView oldCell, PieceTag pieceInfo, int row) {
        if(pieceInfo.drawableIds == null) {
            return;
        }
        ViewGroup particleLayer = (ViewGroup) gameState.rootView;
        Point loc = AppUtils.getLocationOnScreen(oldCell);
        Point containerLoc = AppUtils.getLocationOnScreen(particleLayer);
        int arrLen = pieceInfo.drawableIds.length;
        // Cycles through the drawables: with 3 ids, a row of 7 picks index 1.
        int drawableIndex = row >= arrLen ? row % arrLen : row;
        int starRes = pieceInfo.drawableIds[drawableIndex];
        Context context = activity;
        // The particle size is proportionate to the cell size
        Drawable ico = context.getDrawable(starRes);
        int cellSize = board.getCellSize();
        // The particle's start size is random between one fifth and four fifths of the cell, e.g.
        // 20 to 80 for a 100 px cell, and it ends at half the cell.
        int minSize = cellSize / 5;
        int maxSize = cellSize * 4 / 5;
        int size = AppHelper.randomInRange(minSize, maxSize);
        int endSize = cellSize / 2;
        Point start = new Point();
        Point end = new Point();
        Point doubleStart = new Point();
        Point doubleEnd = new Point();
        // Screen positions minus the container's screen position give coordinates local to the
        // container, centred on the cell for the chosen size.
        start.x = loc.x - containerLoc.x + (oldCell.getMeasuredWidth() - size) / 2;
        start.y = loc.y - containerLoc.y + (oldCell.getMeasuredHeight() - size) / 2;
        doubleStart.x = start.x;
        doubleStart.y = containerLoc.y + particleLayer.getMeasuredHeight();
        end.x = loc.x - containerLoc.x + (oldCell.getMeasuredWidth() - endSize) / 2;
        end.y = loc.y - containerLoc.y + (oldCell.getMeasuredHeight() - endSize) / 2;
        doubleEnd.x = end.x;
        doubleEnd.y = containerLoc.y + particleLayer.getMeasuredHeight();
        // Create the particle view
        ImageView particleView = new ImageView(context);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                size, size);
        particleView.setLayoutParams(params);
        particleView.setX(start.x);
        particleView.setY(start.y);
        particleView.setImageDrawable(ico);
        // Hidden until the deferred runnable animates it; the tag marks the view as a particle.
        particleView.setVisibility(View.INVISIBLE);
        particleView.setTag("particle-animation");
        particleLayer.addView(particleView);

        // The local particleLayer is the root view; this.particleLayer is the overlay field, sized
        // to the root's measured size when it is rebuilt.
        if(this.particleLayer == null || this.particleLayer.getParent() == null || !this.particleLayer
                .getParent().equals(particleLayer)) {
            this.particleLayer = new EffectOverlayView(context);
            ViewGroup.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    particleLayer.getMeasuredWidth(), particleLayer.getMeasuredHeight());
            this.particleLayer.setLayoutParams(params2);
            particleLayer.addView(this.particleLayer);
        }
        if(this.particleLayer.getVisibility() == View.GONE) {
            this.particleLayer.setVisibility(View.VISIBLE);
        }
        this.particleLayer.post(new DeferredRunnable(this, particleView, size, particleLayer, row, 1));
    }

    /**
     * Renders the piece held in placement's tag into the drag grid, dims it to 0.55 alpha when the
     * placement is invalid, and copies the valid flag onto the grid's new tag. The grid stays
     * invisible here.
     */
    public final void startDragPreview(View v, FlexboxLayout placement, int index) {
        if (placementDragLayout == null) {
            placementDragLayout = (FlexboxLayout) v.findViewById(R.id.broadcast_jblock_placement_drag);
        }
        PieceTag tag = (PieceTag) placement.getTag();
        FlexboxLayout dragLayout = placementDragLayout;
        gameState.renderBlock(dragLayout, tag, index, false, true);
        PieceTag newTag = (PieceTag) dragLayout.getTag();
        float alpha = tag.valid ? 1.0f : 0.55f;
        dragLayout.setAlpha(alpha);
        newTag.valid = tag.valid;
        dragLayout.setVisibility(View.INVISIBLE);
        analytics.playSound("drag_started", 99998);
    }

    /**
     * The start position is applied at once so the view never draws at a stale spot. The move
     * itself is posted so it runs after the view's next layout pass, which matters for views that
     * have just been added. Failures are reported, not thrown.
     */
    public final void animateViewTo(View view, Point startLocation, Point endLocation, int durationMillis, DecelerateInterpolator interpolator, AnimationEndCallback endCallback) {
        try {
            // Ensure the view is in its start position
            view.setX(startLocation.x);
            view.setY(startLocation.y);

            // Wait for the view to be laid out
            view.post(new ViewTranslateRunnable(this, view, endLocation, interpolator, durationMillis, endCallback, 0));
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    // Random screen point left/right of and above/below the board
    public final Point randomPointOutsideBoard() {
        // Bands are in screen coordinates: x comes from left of the root or from right of its
        // right edge, and y from above it or below its bottom edge.
        Point screenSize = AppUtils.getScreenSize(activity);
        Point rootPosition = AppUtils.getLocationOnScreen(gameState.rootView);
        int left = AppHelper.randomInRange(0, rootPosition.x);
        int right = AppHelper.randomInRange(gameState.rootView.getWidth() + rootPosition.x, screenSize.x);
        int top = AppHelper.randomInRange(0, rootPosition.y);
        int bottom = AppHelper.randomInRange(gameState.rootView.getHeight() + rootPosition.y, screenSize.y);
        Point point = new Point();
        // Each axis picks its side on its own, so the point falls in one of the four corner
        // regions around the board.
        point.x = AppHelper.randomInRange(0, 2) != 0 ? right : left;
        point.y = AppHelper.randomInRange(0, 2) != 0 ? bottom : top;
        return point;
    }

    /**
     * The host draws in its own root view, a viewer in the host view; either must be a
     * RelativeLayout. The animation is a square half the container's width, 10% down: a 1000x800
     * container gives 500x500 at top 80, played at 1.5x speed.
     */
    public static void playExcellentEffect(JBlockEffects effects) {
        View rootView;
        if(effects.gameState.isHostView) {
            rootView = effects.gameState.rootView;
        } else {
            rootView =  (View) effects.gameState.gameHost.hostView;
        }
        int topMargin = Math.round(rootView.getHeight() * 0.10f);
        int minWidth = Math.round(rootView.getWidth() * 0.5f);
        int minHeight = minWidth;
        float speed = 1.5f;
        AnimationParams params = AnimationParams.createCentered();
        params.activity = effects.activity;
        params.container = (RelativeLayout) rootView;
        params.source = "excellent.zip";
        params.topMargin = topMargin;
        params.minWidth = minWidth;
        params.minHeight = minHeight;
        params.speed = speed;
        AnimationLoader.INSTANCE.createView(params);
    }

    /**
     * Full-size, centred, normal-speed animation in the same container choice as
     * playExcellentEffect.
     */
    public static void playHighscoreEffect(JBlockEffects effects) {
        View container;
        if(effects.gameState.isHostView) {
            container = effects.gameState.rootView;
        } else {
            container = (View) effects.gameState.gameHost.hostView;
        }
        AnimationParams params = AnimationParams.createCentered();
        params.activity = effects.activity;
        params.container = (RelativeLayout) container;
        params.source = "highscore.zip";
        params.topMargin = 0;
        params.minWidth = container.getWidth();
        params.minHeight = container.getHeight();
        params.speed = 1.0f;
        AnimationLoader.INSTANCE.createView(params);
    }

    /**
     * Same placement and size as playHighscoreEffect, with its own asset.
     */
    public static void playHighscore2Effect(JBlockEffects effects) {
        View container;

        if(effects.gameState.isHostView) {
            container = effects.gameState.rootView;
        } else {
            container = (View) effects.gameState.gameHost.hostView;
        }
        AnimationParams params = AnimationParams.createCentered();
        params.activity = effects.activity;
        params.container = (RelativeLayout) container;
        params.source = "highscore2.zip";
        params.topMargin = 0;
        params.minWidth = container.getWidth();
        params.minHeight = container.getHeight();
        params.speed = 1.0f;
        AnimationLoader.INSTANCE.createView(params);
    }

    /**
     * Same placement and size as playHighscoreEffect, with its own asset.
     */
    public static void playHighscore3Effect(JBlockEffects effects) {
        View container;

        if(effects.gameState.isHostView) {
            container = effects.gameState.rootView;
        } else {
            container = (View) effects.gameState.gameHost.hostView;
        }
        AnimationParams params = AnimationParams.createCentered();
        params.activity = effects.activity;
        params.container = (RelativeLayout) container;
        params.source = "highscore3.zip";
        params.topMargin = 0;
        params.minWidth = container.getWidth();
        params.minHeight = container.getHeight();
        params.speed = 1.0f;
        AnimationLoader.INSTANCE.createView(params);
    }

    /**
     * Same placement and size as playHighscoreEffect, with its own asset.
     */
    public static void playHighscore4Effect(JBlockEffects effects) {
        View container;

        if(effects.gameState.isHostView) {
            container = effects.gameState.rootView;
        } else {
            container = (View) effects.gameState.gameHost.hostView;
        }
        AnimationParams params = AnimationParams.createCentered();
        params.activity = effects.activity;
        params.container = (RelativeLayout) container;
        params.source = "highscore4.zip";
        params.topMargin = 0;
        params.minWidth = Math.round(container.getWidth());
        params.minHeight = Math.round(container.getHeight());
        params.speed = 1.0f;
        AnimationLoader.INSTANCE.createView(params);
    }

    /**
     * Centers the score bitmap on aligned.destFile, converted from board pixels to root coordinates.
     * Only the first bitmap's size is read.
     */
    public static void showNewScoreAt(JBlockEffects effects, FlexboxLayout placement, PhotoCompressor aligned) {
        // The value shown is the score without the level bonus.
        int remainingBlocks = aligned.height;
        // Show new score at placement
        View v = effects.gameState.rootView;
        View scoreWrapper = v.findViewById(R.id.broadcast_jblock_new_score_wrapper);
        ImageView scoreImage = (ImageView) v.findViewById(R.id.broadcast_jblock_new_score);
        Bitmap block = effects.makeBlockBitmap(remainingBlocks);
        Bitmap bitmap = effects.makeBlockBitmap(remainingBlocks);
        scoreImage.setImageBitmap(bitmap);
        Point pos = AppUtils.getLocationOnScreen(v);
        Point drop = AppUtils.getLocationOnScreen(placement);
        Point offset = (Point) aligned.destFile;
        // The placement's offset inside the root plus the anchor, minus half the bitmap. For
        // example, root (0,100), placement (40,300), anchor (350,450) and a 60x40 bitmap give
        // (360, 630).
        pos.x = drop.x - pos.x + offset.x - (block.getWidth() / 2);
        pos.y = drop.y - pos.y + offset.y - (block.getHeight() / 2);
        scoreWrapper.setX(pos.x);
        scoreWrapper.setY(pos.y);
        // Posted so the dismiss runnable (mode 1) runs after the wrapper has been placed.
        scoreWrapper.post(new ViewDismissRunnable(effects, scoreWrapper, 1));
    }


    /**
     * Renders the number through the shared ImageLoader at a 27 dp size, passing 1 and "P" as the
     * loader's other arguments.
     */
    public final Bitmap makeBlockBitmap(int remainingBlocks) {
        ImageLoader loader = ImageLoader.getInstance();
        int pointSize = AppUtils.dpToPx(activity, 27);
        return loader.renderNumberBitmap(1, remainingBlocks, pointSize, activity, "P");
    }

    /**
     * Hides container, tags it under key 99883322 with "game", adds it to the current game's
     * container, and posts an AnimationTask that runs after layout with the block grid and the
     * clear result.
     */
    public final void addFloatingBlock(FlexboxLayout blockGrid, View container, PhotoCompressor aligned) {
        container.setVisibility(View.INVISIBLE);
        WordGamePanel panel = gameState.gameHost.controller.currentGame;
        container.setTag(99883322, "game");
        ((ViewGroup) panel.gameView.findViewById(R.id.broadcast_game_container)).addView(container);
        container.post(new AnimationTask(this, blockGrid, aligned, container));
    }

    /**
     * Reuses overlayLayer while it is still attached to particleLayer; otherwise it builds a new
     * one at the container's current laid-out size. A hidden overlay is shown again.
     */
    public final void ensureOverlay(ViewGroup particleLayer) {
        if(overlayLayer == null || overlayLayer.getParent() == null ||
                !overlayLayer.getParent().equals(particleLayer)) {
            overlayLayer = new EffectOverlayView(activity);
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                    particleLayer.getWidth(), particleLayer.getHeight());
            overlayLayer.setLayoutParams(params);
            particleLayer.addView(overlayLayer);
        }
        if(overlayLayer.getVisibility() == View.GONE) {
            overlayLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays two animations in the activity's animation view. The first fills the screen width and
     * 70% of its height at 2.5x speed, with no top margin set here. The second is a square half
     * the screen's width, 20% down: a 1080x1920 screen gives 1080x1344, then 540x540 at top 384.
     */
    public final void showHolidayAnimations() {
        // Happy Holiday graphics
        RelativeLayout particleContainer = (RelativeLayout) activity.findViewById(R.id.broadcast_gif_animation_view);
        Point screenSize = AppUtils.getScreenSize(activity);
        int top = (int) Math.round(screenSize.y * 0.7);
        int dimen = screenSize.x;
        int width = dimen;
        int height = top;
        AnimationParams params = AnimationParams.createCentered();
        params.activity = activity;
        params.container = particleContainer;
        params.source = "happy_holidays.zip";
        params.minWidth = width;
        params.minHeight = height;
        params.speed = 2.5f;
        AnimationLoader loader = AnimationLoader.INSTANCE;
        loader.createView(params);
        // Blockblast graphics
        top = (int) Math.round(screenSize.y * 0.2);
        width = (int) Math.round(screenSize.x * 0.5);
        height = width;
        AnimationParams params2 = AnimationParams.createCentered();
        params2.activity = activity;
        params2.container = particleContainer;
        params2.source = "blockblast.zip";
        params2.topMargin = top;
        params2.minWidth = width;
        params2.minHeight = height;
        params2.speed = 1.0f;
        loader.createView(params2);
    }
}

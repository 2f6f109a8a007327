/*
 * Runs a block-placement puzzle on a 9x9 grid inside a live broadcast, as either the playing
 * host's board or a viewer's mirror of it. JBlockView builds the grid of ImageViews tagged with
 * Tile objects, deals queued block shapes into three placement slots, and drives two
 * java.util.Timer loops for the game countdown and the drop phase. On the host, placing a block
 * snapshots the grid into the presenter's Board and broadcasts it as a dash- and comma-encoded
 * "cells" string through sendAction. On a viewer, handleServerEvent decodes that same string back
 * into Tiles on the grid and replays the placed block. Grid child order (row * 9 + column) is
 * shared by every method that reads cells.
 */
package app.broadcast.game;

import app.broadcast.EffectsHelper;
import app.broadcast.GameHelper;
import app.broadcast2.BroadcastController;
import app.call.ClickDispatcher;
import app.call.MediaViewHolder;
import app.effect.DispatchRunnable;

import app.storage.ImageLoader;
import tooltip.BannerPlacement;
import app.ui.DismissAnimationListener;
import app.ui.PhotoCompressor;
import app.ui.TouchHandler;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.AppGlobals.TimeUtils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;

import com.mobile.eris.custom.RoundedProgressBar;
import com.mobile.eris.model.ChatMessage2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import xyz.schwaab.avvylib.AvatarView;

public final class JBlockView {

    /**
     * Both timers are created fresh on each start because a cancelled java.util.Timer cannot be
     * rescheduled; null means no timer is running.
     */
    public Timer countdownTimer, dropTimer;
    /**
     * Time in milliseconds of the last full cell scan in updateCellTimers, used to throttle scans;
     * null until the first scan.
     */
    public Long lastScanTime;
    /**
     * Static, so the sound setting is shared by every JBlockView in the process; createView reads
     * it to pick the host's sound icon.
     */
    public static boolean soundOn = true;
    public final DialogHolder gameHost;
    public final LiveVideoBroadcastActivity activity;
    public View rootView, gameContainer;
    public TextView timeView, gameTimeView;
    /**
     * Holds the round configuration: the queued block list (words), how many have been dealt
     * (tileSize), the required block count (rows), the minimum score (columns), the active flag
     * and the remaining time (bonusAmount).
     */
    public BoardSettings gameState;
    /**
     * True for the player's own interactive board, false for a viewer's mirror; it selects layout,
     * listeners and whether scores and popups are shown.
     */
    public final boolean isHostView;
    public final BlockDragController board;
    public final JBlockEffects session;
    public final Drawable defaultCellDrawable, emptyCellDrawable, bonusCellDrawable, timeoutDrawable;

    /**
     * Wires the drag controller, effects helper and sound player into a cycle before any view
     * exists: the controller points back to this panel and to the effects helper, and the helper
     * points to both. createView must run before any grid method, because rootView stays null
     * until then.
     */
    public JBlockView(DialogHolder gameHost, LiveVideoBroadcastActivity activity, boolean isHost) {
        isHostView = isHost;
        this.gameHost = gameHost;
        this.activity = activity;

        // The controller's cell buffer is populated below with animators bound to this controller;
        // helper is set only after the effects object is complete.
        BlockDragController b = new BlockDragController();
        b.cellBuffer = new ArrayList<>();
        b.activity = activity;
        b.panel = this;

        JBlockEffects g = new JBlockEffects();
        g.activity = activity;
        g.gameState = this;
        g.board = b;
        // Sound starts enabled and uses the system AudioManager; the game reference lets the
        // player reach this panel.
        SoundPlayer analytics = new SoundPlayer();
        analytics.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        analytics.soundEnabled = true;
        analytics.effectQueue = new MediaViewHolder();
        analytics.game = this;
        g.analytics = analytics;

        b.helper = g;
        // Two loops of nine each leave 18 BitmapAnimator entries in cellBuffer.
        for (int i = 0; i < 9; i++)
            b.cellBuffer.add(new BitmapAnimator(b));
        for (int i = 0; i < 9; i++)
            b.cellBuffer.add(new BitmapAnimator(b));

        board = b;
        // session and board.helper refer to the same JBlockEffects instance, so state set through
        // either is seen by both.
        session = board.helper;

        defaultCellDrawable = activity.getDrawable(R.drawable.icon_jblock_default);
        emptyCellDrawable = activity.getDrawable(R.drawable.icon_jblock_empty_cell);
        bonusCellDrawable = activity.getDrawable(R.drawable.icon_jblock_bonus_cell);
        timeoutDrawable = activity.getDrawable(R.drawable.icon_jblock_timeout);
    }

    // counts down the timed grid cells and fades them out

    public static void updateCellTimers(JBlockView instance) {

        // Throttle: a scan runs only when more than 2000 ms have passed since the previous one;
        // calls inside that window change nothing and do not move lastScanTime.
        if (instance.lastScanTime != null && TimeUtils.currentTimeMillis() - instance.lastScanTime <= 2000)
            return;

        FlexboxLayout mainBox = instance.rootView.findViewById(R.id.broadcast_jblock_mainbox);
        int index = 0;

        // index is incremented before use, so children 0 through 80 are visited in the same
        // row-major order that buildGrid created them.
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                index++;
                ImageView cell = (ImageView) mainBox.getChildAt(index - 1);
                Tile tile = (Tile) cell.getTag();
                // Only color-2 cells count down; their index is the remaining tick count. Cleared
                // cells have index -1 and match neither branch below, so they are skipped.
                if (tile.color == 2) {
                    if (tile.index > 0) {
                        tile.index -= 1;
                        // Opacity follows the remaining ticks, clamped to 0.3..1.0. For example,
                        // index 5 becomes 4 and gives alpha 0.4, while index 2 becomes 1, giving
                        // 0.1, which is raised to 0.3.
                        float alpha = tile.index / 10.0f;
                        alpha = alpha > 1.0f ? 1.0f : alpha;
                        alpha = alpha < 0.3f ? 0.3f : alpha;
                        cell.setAlpha(alpha);

                    } else if (tile.index == 0) {
                        UiTask uiTask = new UiTask(instance, cell, tile, mainBox);
                        instance.activity.runOnUiThread(uiTask);
                    }
                }
            }


        }

        // Stamped only after a completed scan, so a throttled call never extends the wait.
        instance.lastScanTime = TimeUtils.currentTimeMillis();
    }

    // creates the person view widget
    public static View createPersonView(JBlockView instance, Board callData) {
        LiveVideoBroadcastActivity activity = instance.activity;

        try {
            View dragView = null;
            //get the view layout
            try {
                dragView = activity.getLayoutInflater().inflate(R.layout.broadcast_jblock_personview, null);
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
            ImageView topImage = dragView.findViewById(R.id.broadcast_jblock_personview_topimage);

            AvatarView imageView = dragView.findViewById(R.id.broadcast_jblock_personview_profileimage);
            imageView.setAnimating(true);

            //prepare
            final Drawable drawable = activity.getDrawable(R.drawable.icon_jblock_score);
            final int padding = AppUtils.dpToPx(activity, 15);
            final int width = AppUtils.dpToPx(activity, 55);
            final int height = AppUtils.dpToPx(activity, 25);

            //set the player score
            Bitmap icon = com.mobile.eris.activity.ImageLoader.getInstance().compositeBadge(activity, drawable, callData.level, width, height, padding);
            topImage.setVisibility(View.VISIBLE);
            topImage.setImageBitmap(icon);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            topImage.setLayoutParams(params);

            // set the player profile image
            final GameBroadcastController call = instance.gameHost.controller;
            call.currentGame.bindWord(imageView, callData.account);

            //set the progress layout params
            int imageViewDiameter = AppUtils.dpToPx(activity, 55);
            params = new RelativeLayout.LayoutParams(imageViewDiameter, imageViewDiameter);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, R.id.broadcast_jblock_personview_topimage);
            params.setMargins(0, 0, 0, 0);
            imageView.setLayoutParams(params);

            // Arc degrees scale the block count against the required count, using integer division
            // and a floor of 90. Example: total 3 of rows 20 gives 54, raised to 90, which makes
            // 90 / 16 = 5 arches. Total 10 of 20 gives 180 and 11 arches. A rows value of zero
            // throws and ends in the null return.
            int ratio = callData.total * 360 / instance.gameState.rows;
            ratio = ratio < 90 ? 90 : ratio;
            imageView.setTotalArchesDegreeArea(ratio);
            imageView.setNumberOfArches(ratio / 16);

            // The Board is kept as the view's tag so listeners can recover which player the entry
            // shows.
            dragView.setTag(callData);
            return dragView;
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }

        return null;
    }

    /**
     * Shows a localized text animation centered on the board, and only on a viewer with a built
     * root view. The animator is locked during the call so overlapping requests from different
     * threads run one at a time.
     */
    public void showPopupText(int resId) {
        try {
            if (isHostView || rootView == null)
                return;

            Point toolPosition = new Point();
            toolPosition.x = rootView.getWidth() / 2;
            toolPosition.y = rootView.getHeight() / 2;
            BroadcastGameAnimator animator = (BroadcastGameAnimator) gameHost.controller.currentGame.controls.extra;
            synchronized (animator) {
                animator.showTextAnimation((RelativeLayout) rootView, AppUtils.getLocalizedString(resId), toolPosition, 1000, Gravity.CENTER_VERTICAL);
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    // reset the game state
    public void resetGame(boolean fast) {
        // The drop timer is always stopped and the progress bar reset. Cell contents are cleared
        // only when fast is true, which requires rootView to exist.
        stopDropTimer();
        if (fast) clearBoard(rootView);
        updateProgress(0, true);
    }

    /**
     * Turns parallel arrays of shape names and variant numbers into block specs in order; vals2
     * needs at least as many entries as vals1. An unknown name or non-numeric variant throws out
     * of this method, because nothing here catches it.
     */
    public ArrayList parseBlockList(String[] vals1, String[] vals2) {
        ArrayList words = new ArrayList<>();
        for (int i = 0; i < vals1.length; i++) {
            BlockShape w = BlockShape.valueOf(vals1[i]);
            PieceTag word = EffectsHelper.createBlockSpec(w, Integer.parseInt(vals2[i]));
            words.add(word);
        }
        return words;
    }

    /**
     * Picks count shapes uniformly from the shape table, each with variant -1; repeats are
     * allowed.
     */
    public ArrayList randomBlockList(int count) {
        ArrayList pteWordList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int index2 = BlockShape.random.nextInt(BlockShape.shapeCount);
            PieceTag set2 = EffectsHelper.createBlockSpec(BlockShape.shapes.get(index2), -1);
            pteWordList.add(set2);
        }
        return pteWordList;
    }

    /**
     * Rebuilds the 9x9 grid from scratch, so any earlier cell views and their Tile tags are
     * discarded. The inner variable is the position within a line: setWrapBefore on its first cell
     * starts a new flex line every nine cells, giving child index outer * 9 + inner.
     */
    public void buildGrid() {
        int iconSize = board.getCellSize();
        FlexboxLayout mainBox = rootView.findViewById(R.id.broadcast_jblock_mainbox);
        mainBox.removeAllViews();
        for (int col = 0; col < 9; col++) {

            for (int row = 0; row < 9; row++) {
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(iconSize, iconSize);
                ImageView cell = new ImageView(activity);
                Tile tile = new Tile();
                // Every cell starts as color 0, meaning empty, with the default drawable. The Tile
                // tag is the per-cell state read by every other grid method.
                tile.color = 0;

                Drawable icon = tile.normalIcon = defaultCellDrawable;

                cell.setTag(tile);
                cell.setImageDrawable(icon);

                params.setWrapBefore(row == 0);

                cell.setLayoutParams(params);
                mainBox.addView(cell);
            }
        }
    }

    /**
     * Inflates the board, builds the grid and applies layout, then adds role-specific controls.
     * The host gets the sound toggle; a viewer gets the game-time view and the minimum-score badge
     * with its tooltip. Returns null if any step throws.
     */
    public View createView() {
        LiveVideoBroadcastActivity activity = this.activity;
        DialogHolder host = this.gameHost;

        try {
            // Clearing the effects helper's placement drag layout drops any reference left over
            // from a previous view.
            session.placementDragLayout = null;

            View parent = (View) host.hostView;
            // gameContainer is looked up only when the host view exists. The viewer branch below
            // dereferences hostView directly.
            if (parent != null)
                gameContainer = parent.findViewById(R.id.broadcast_game_container);

            rootView = activity.getLayoutInflater().inflate(R.layout.broadcast_jblock_view, null);
            buildGrid();
            setupLayout();
            if (isHostView) {
                ImageView imageView = rootView.findViewById(R.id.broadcast_jblock_sound_view);
                imageView.setImageDrawable(soundOn ? activity.getDrawable(R.drawable.icon_sound_on) : activity.getDrawable(R.drawable.icon_sound_off));
                imageView.setOnClickListener(new ClickDispatcher(this, imageView, 23));
            } else {
                gameTimeView = ((View) host.hostView).findViewById(R.id.broadcast_game_time);

                ImageView imageView = ((View) this.gameHost.hostView).findViewById(R.id.broadcast_game_minscore);
                // The badge shows gameState.columns, the score needed to win. The tooltip lists
                // gameState.rows, the block count, then the minimum-score note, for 4000 ms above
                // the badge.
                Bitmap icon = com.mobile.eris.activity.ImageLoader.getInstance().renderNumberBitmap(1, this.gameState.columns, AppUtils.dpToPx(this.activity, 15), this.activity, null);
                imageView.setImageBitmap(icon);
                imageView.setVisibility(View.VISIBLE);
                String message = AppUtils.getLocalizedString(R.string.broadcast_jblock_blockcount_title) + " " + this.gameState.rows;
                message += "<br/>" + AppUtils.getLocalizedString(R.string.broadcast_jblock_minscore_info);
                AppHelper.showTooltipWithStyle(imageView, message, BannerPlacement.TOP, 4000, R.style.ToolTipLayoutHoianStyle3);
            }

            return rootView;

        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }

        return null;
    }

    // fill the placement grid with new blocks

    public void fillPlacements(View rootView) {
        // Each placeNextBlock call consumes the next queued block, so the three slots receive
        // consecutive blocks; a slot gets nothing once the list runs out.
        FlexboxLayout layout1 = rootView.findViewById(R.id.broadcast_jblock_placement1);
        FlexboxLayout layout2 = rootView.findViewById(R.id.broadcast_jblock_placement2);
        FlexboxLayout layout3 = rootView.findViewById(R.id.broadcast_jblock_placement3);
        boolean status1 = placeNextBlock(layout1),
                status2 = placeNextBlock(layout2),
                status3 = placeNextBlock(layout3);

        // All three slots are hidden, then the state runnable is posted to their parent. It runs
        // after the pending layout pass, when the slots have measured sizes, and receives which
        // slots were filled.
        layout1.setVisibility(View.INVISIBLE);
        layout2.setVisibility(View.INVISIBLE);
        layout3.setVisibility(View.INVISIBLE);
        ((ViewGroup) layout1.getParent()).post(new FlexStateRunnable(JBlockView.this, status1, status2, status3, layout1, layout2, layout3));
        // tileSize reaches 9 after the third full deal of a round started from zero. At that point
        // a one-off info hint is shown, at most three times per install.
        if (gameState.tileSize == 9) {
            try {
                MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                ImageLoader storage = (ImageLoader) MainActivity.appStorage.storage;
                String value = storage.getValue("GAME_JBLOCK_DINFO_DISPLAY_COUNT");
                // A missing or non-numeric stored count counts as 0. Counts 0, 1 and 2 trigger the
                // hint and are stored as 1, 2 and 3, after which it stops.
                int dinfo = AppUtils.isNullOrEmpty(value) || !AppUtils.isNumeric(value) ? 0 : Integer.parseInt(value);
                if (dinfo < 3) {
                    this.rootView.postDelayed(new DispatchRunnable(this, layout1, 27), 100);
                    storage.putValue("GAME_JBLOCK_DINFO_DISPLAY_COUNT", String.valueOf(dinfo + 1));
                }
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }

    // setup layout parameters for the board

    public void setupLayout() {
        BlockDragController helper = board;
        int iconSize = helper.getCellSize();
        Point screenSize = AppUtils.getScreenSize(activity);
        int iconSize2 = helper.getCellSize();
        int padding5 = AppUtils.dpToPx(activity, 8);
        // Board side length is nine cells plus 8 dp padding on each side. Example: 100 px cells at
        // 2x density give 900 + 2 * 16 = 932 px.
        int fullSize = iconSize2 * 9 + padding5 * 2;
        // A viewer shows only the bare grid, so the frame padding, bars, background and drop area
        // are removed.
        if (!isHostView) {
            rootView.findViewById(R.id.broadcast_jblock_frame).setPadding(0, 0, 0, 0);
            rootView.findViewById(R.id.broadcast_jblock_topbar).setVisibility(View.GONE);
            rootView.findViewById(R.id.broadcast_jblock_bottombar).setVisibility(View.GONE);
            rootView.findViewById(R.id.broadcast_jblock_bgimage).setVisibility(View.GONE);
            rootView.findViewById(R.id.broadcast_jblock_drop_view).setVisibility(View.GONE);
        } else {
            timeView = rootView.findViewById(R.id.broadcast_jblock_time_view);
            // The host's background and drop area span the screen width and nine cells plus 180 dp
            // tall, so drags can start anywhere over the board and slots.
            int leftover = AppUtils.dpToPx(activity, 180) + iconSize * 9;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenSize.x, leftover);
            rootView.findViewById(R.id.broadcast_jblock_bgimage).setLayoutParams(params);
            rootView.findViewById(R.id.broadcast_jblock_drop_view).setLayoutParams(params);
        }

        RelativeLayout mainBox = rootView.findViewById(R.id.broadcast_jblock_mainbox_wrapper);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fullSize, fullSize);
        mainBox.setPadding(padding5, padding5, padding5, padding5);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, R.id.broadcast_jblock_topbar);
        if (!isHostView)
            params.setMargins(0, AppUtils.dpToPx(activity, 7), 0, 0);
        mainBox.setLayoutParams(params);
        // The blast view shares the same params object as the board wrapper, so it covers exactly
        // the board's square.
        rootView.findViewById(R.id.broadcast_jblock_blast_view).setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(fullSize, AppUtils.dpToPx(activity, 4));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The 4 dp progress bar spans the board width. On a viewer it lies along the board's top
        // edge; on the host it sits just below the board, pulled up 1 dp.
        params.addRule(!isHostView ? RelativeLayout.ALIGN_TOP : RelativeLayout.BELOW, R.id.broadcast_jblock_mainbox_wrapper);

        if (isHostView)
            params.setMargins(0, -AppUtils.dpToPx(activity, 1), 0, 0);
        else
            params.setMargins(0, 0, 0, 0);
        rootView.findViewById(R.id.broadcast_jblock_placement_progress).setLayoutParams(params);
        rootView.findViewById(R.id.broadcast_jblock_progress_text).setVisibility(View.GONE);

        // Only the host board is interactive. The keeper box becomes the controller's board
        // layout, a deferred setup task is posted for after layout, the drop area gets the drag
        // touch handler, and refresh, help and close get click actions 0, 1 and 2.
        if (isHostView) {
            View rootView = this.rootView;
            board.boardLayout = rootView.findViewById(R.id.broadcast_jblock_keeper_box);

            rootView.post(new DispatchRunnable(helper, rootView, 26));

            CustomDragLayout dropView = this.rootView.findViewById(R.id.broadcast_jblock_drop_view);

            dropView.setOnTouchListener(new TouchHandler(helper, 2, rootView, dropView));
            this.rootView.findViewById(R.id.broadcast_jblock_refresh_view).setOnClickListener(new ClickActionListener(JBlockView.this, 0));
            this.rootView.findViewById(R.id.broadcast_jblock_help_view).setOnClickListener(new ClickActionListener(JBlockView.this, 1));
            this.rootView.findViewById(R.id.broadcast_jblock_close_view).setOnClickListener(new ClickActionListener(JBlockView.this, 2));
        }
    }

    // handle payload events on host

    public synchronized void handleServerEvent(ChatMessage2 m, HashMap payload, int mode) {

        try {
            Board stateHolder = new Board();

            stateHolder.account = m;
            stateHolder.extras = payload;

            int score = Integer.parseInt(String.valueOf(payload.get("score")));
            stateHolder.level = score;

            int t = Integer.parseInt(String.valueOf(payload.get("time")));
            stateHolder.distance = t;

            if (mode == 0) {
                // Clearing first resets every existing tag. The loop below then replaces them with
                // freshly decoded Tiles, so the grid must already hold 81 children.
                clearBoard(rootView);

                int blen = Integer.parseInt(String.valueOf(payload.get("bindex")));
                stateHolder.total = blen;

                int v = Integer.parseInt(String.valueOf(payload.get("sdindex")));
                BlockShape d = BlockShape.valueOf(String.valueOf(payload.get("btype"))); //shape
                stateHolder.selectedTile = EffectsHelper.createBlockSpec(d, v);

                int bIndex = Integer.parseInt(String.valueOf(payload.get("brotated")));
                stateHolder.selectedTile.pieceIndex = bIndex;

                stateHolder.tiles = new Tile[9][9];
                FlexboxLayout mainBox = rootView.findViewById(R.id.broadcast_jblock_mainbox);

                String cells = payload.get("cells").toString();
                // Entries follow the order written by sendAction, one per cell. The -1 limit on
                // both splits keeps empty trailing fields, so each entry yields five parts: color,
                // index, state, variant and shape.
                String[] cData = cells.split(",", -1);

                int xMin = 9;
                int yMin = 9;

                for (int j = 0; j < cData.length; j++) {
                    String[] rcData = cData[j].split("-", -1);
                    // Position j maps to column j % 9 and row j / 9; for example j = 20 is column
                    // 2 of row 2.
                    int x = j % 9;
                    int y = j / 9;
                    stateHolder.tiles[y][x] = new Tile();
                    Tile c = stateHolder.tiles[y][x];

                    // Empty fields leave the new Tile's defaults untouched.
                    if (!AppUtils.isNullOrEmpty(rcData[0]))
                        c.color = Integer.parseInt(rcData[0]);

                    if (!AppUtils.isNullOrEmpty(rcData[1]))
                        c.index = Integer.parseInt(rcData[1]);

                    if (!AppUtils.isNullOrEmpty(rcData[2]))
                        c.state = Integer.parseInt(rcData[2]);


                    int colorIndex = !AppUtils.isNullOrEmpty(rcData[3]) ? Integer.parseInt(rcData[3]) : -1;
                    String shape = rcData[4];
                    c.normalIcon = defaultCellDrawable;
                    // A cell with a shape name gets an owner spec. Settled cells (color 2) take
                    // the owner's stage drawable; cells of the placed block (color 1) get the
                    // default as their selected icon.
                    if (!AppUtils.isBlank(shape)) {
                        BlockShape cw = BlockShape.valueOf(String.valueOf(shape));
                        c.owner = EffectsHelper.createBlockSpec(cw, colorIndex);
                        final LiveVideoBroadcastActivity activity = this.activity;
                        Drawable d1 = activity.getDrawable(c.owner.stage);
                        if (c.color == 2)
                            c.normalIcon = d1;
                        else if (c.color == 1)
                            c.selectedIcon = defaultCellDrawable;
                    }

                    // xMin and yMin track the top-left corner of the just-placed cells. With no
                    // color-1 cells both stay 9.
                    if (c.color == 1) {
                        if (xMin > x)
                            xMin = x;
                        if (yMin > y)
                            yMin = y;
                    }

                    ImageView bx = (ImageView) mainBox.getChildAt(j);
                    bx.setTag(c);
                }

                int cRot = stateHolder.selectedTile.pieceIndex;
                // brotated is in degrees, applied as one rotation per 90; for example 270 means
                // three rotations, and values under 90 mean none.
                for (int i = 0; i < cRot / 90; i++) {
                    board.rotate(stateHolder.selectedTile);
                }

                // The placed block is drawn into the hidden drag layout at board cell size, so the
                // scheduled check has a piece to work with without it showing yet.
                session.getPlacementDragLayout().setTag(stateHolder.selectedTile);
                renderBlock(session.getPlacementDragLayout(), stateHolder.selectedTile, board.getCellSize(), false, true);
                session.getPlacementDragLayout().setVisibility(View.INVISIBLE);
                updateProgress(stateHolder.total, false);
                // The PhotoCompressor object carries this panel, the grid, the decoded state and
                // the xMin/yMin corner into the controller's scheduled check.
                PhotoCompressor callBack = new PhotoCompressor(0);
                callBack.destFile = this;
                callBack.exif = mainBox;
                callBack.sourceFile = stateHolder;
                callBack.width = xMin;
                callBack.height = yMin;
                board.scheduleCheck(mainBox, callBack);
            } else if (mode == 1) {
                session.analytics.playSound("new_reply", 999917);
                GameBroadcastController controller = gameHost.controller;
                controller.currentGame.cache.addToHistory(stateHolder);

            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Decides and shows the round result. Success needs both a score of at least gameState.columns
     * and at least gameState.rows blocks dealt. When only the score falls short, the fail text
     * names the target score. When the score is met but the block count is not, it shows the
     * percentage dealt.
     */
    public void showGameOver() {
        DialogHolder gameHost = this.gameHost;
        int score = gameHost.getPresenter().board.level;
        boolean scoreReached = score >= this.gameState.columns;
        boolean blockCountReached = this.gameState.tileSize >= this.gameState.rows;
        // When the game is not active while blocks remain and time is still above zero, nothing is
        // shown.
        if (!this.gameState.active) {
            if (this.gameState.tileSize < this.gameState.words.size() && this.gameState.bonusAmount > 0)
                return;
        }

        rootView.findViewById(R.id.broadcast_jblock_bottombar).setVisibility(View.GONE);
        rootView.findViewById(R.id.broadcast_jblock_bottom_result).setVisibility(View.VISIBLE);
        ImageView resultIcon = rootView.findViewById(R.id.broadcast_jblock_bottom_result_icon);
        TextView resultText = rootView.findViewById(R.id.broadcast_jblock_bottom_result_text);
        final LiveVideoBroadcastActivity activity = this.activity;
        LinearLayout imageId = null;
        app.payout.NoOpCallback imageParent = null;
        if (scoreReached && blockCountReached) {
            resultIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_like));
            resultText.setText(AppUtils.getLocalizedString(R.string.broadcast_jblock_gameoever_success));
            resultText.setTextColor(activity.getResources().getColor(R.color.material_green_800));
            // On success, mode 1 is broadcast, which carries score and time but no cell snapshot.
            sendAction(1, null, null, null);
            gameHost.presenter.getClass();
            ((BroadcastGameAnimator) gameHost.controller.currentGame.controls.extra).addGifLayout((RelativeLayout) rootView, R.drawable.icon_like, imageId, imageParent);
        } else {
            resultIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_dislike));
            if (!scoreReached) {
                resultText.setText(AppUtils.getLocalizedString(R.string.broadcast_jblock_gameoever_fail_score, String.valueOf(gameState.columns)));
            } else if (!blockCountReached) {
                // Example: 15 of 20 blocks gives Math.round(75.0) and the text argument "%75". The
                // float cast keeps the division from truncating before rounding.
                resultText.setText(AppUtils.getLocalizedString(R.string.broadcast_jblock_gameoever_fail_blockcount,
                        "%" + String.valueOf(Math.round(100 * this.gameState.tileSize / (float) this.gameState.rows))));
            }
            resultText.setTextColor(activity.getResources().getColor(R.color.material_red_800));
            ((BroadcastGameAnimator) gameHost.controller.currentGame.controls.extra).addGifLayout((RelativeLayout) rootView, R.drawable.icon_dislike, imageId, imageParent);
        }

        // The game-over tooltip is added only while the presenter's dialog is on screen.
        if (gameHost.getPresenter().isDialogShowing())
            AppHelper.showTooltip(rootView.findViewById(R.id.broadcast_jblock_score_view_wrapper), AppUtils.getLocalizedString(R.string.broadcast_wordgame_over), BannerPlacement.TOP);
    }

    // render a block shape into the given layout
    public void renderBlock(FlexboxLayout layout, PieceTag word, int iconSize, boolean autoFit, boolean show) {
        layout.removeAllViews();
        layout.setTag(word);
        int stage = word.stage;
        final Context context = activity;
        Drawable draw = context.getDrawable(stage);

        for (int x = 0; x < word.shape.length; x++) {
            for (int y = 0; y < word.shape[0].length; y++) {
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(iconSize, iconSize);
                ImageView imageView = new ImageView(context);
                layoutParams.setWrapBefore(x > 0 && y == 0);
                imageView.setLayoutParams(layoutParams);
                if (word.shape[x][y] == 1) {
                    imageView.setImageDrawable(draw);
                }
                layout.addView(imageView);
            }
        }
        if (show) layout.setVisibility(View.VISIBLE);
        if (autoFit) {
            FlexboxLayout mainBox = rootView.findViewById(R.id.broadcast_jblock_mainbox);
            board.checkFit(layout, mainBox);
        }
    }

    /**
     * gameState.tileSize serves as both the next queue index and the count already dealt. It is
     * incremented before updateProgress, so progress sees a 1-based count. When the queue is
     * exhausted, false is returned and the layout keeps whatever it showed before.
     */
    public boolean placeNextBlock(FlexboxLayout layout) {
        boolean hasItems = gameState.tileSize < gameState.words.size();
        PieceTag word = null;
        if (hasItems) {
            word = (PieceTag) gameState.words.get(gameState.tileSize);
            updateProgress(++gameState.tileSize, false);
        }

        if (word != null) {
            int iconSize = board.getIconSize();
            renderBlock(layout, word, iconSize, true, true);
            return true;
        }

        return false;
    }

    /**
     * Animates a hand gliding from a placement slot toward the board, but only when some slot
     * fails its fit check and no visible slot holds a valid piece. Empty slots are refilled first
     * so the checks have pieces to test.
     */
    public void showHandHint() {
        FlexboxLayout mainBox = rootView.findViewById(R.id.broadcast_jblock_mainbox);

        FlexboxLayout layout1 = rootView.findViewById(R.id.broadcast_jblock_placement1);
        FlexboxLayout layout2 = rootView.findViewById(R.id.broadcast_jblock_placement2);
        FlexboxLayout layout3 = rootView.findViewById(R.id.broadcast_jblock_placement3);

        if (layout1.getVisibility() != View.VISIBLE && layout2.getVisibility() != View.VISIBLE && layout3.getVisibility() != View.VISIBLE) {
            fillPlacements(rootView);
        }
        // When several slots fail checkFit, the last failing one (slot 3 before 2 before 1)
        // becomes the hint's starting point.
        FlexboxLayout bestLayout = null;
        boolean fits = board.checkFit(layout1, mainBox);
        if (!fits) {
            bestLayout = layout1;
        }
        fits = board.checkFit(layout2, mainBox);
        if (!fits) {
            bestLayout = layout2;
        }
        fits = board.checkFit(layout3, mainBox);
        if (!fits) {
            bestLayout = layout3;
        }
        FlexboxLayout cLayout = board.findPreviewLayout();
        if (cLayout != null)
            board.checkFit(cLayout, mainBox);

        if (bestLayout == null) {
            return;
        }
        int count = 0;
        FlexboxLayout layout11 = rootView.findViewById(R.id.broadcast_jblock_placement1);
        FlexboxLayout layout22 = rootView.findViewById(R.id.broadcast_jblock_placement2);
        FlexboxLayout layout33 = rootView.findViewById(R.id.broadcast_jblock_placement3);

        // A slot counts only if its tag piece is valid and the slot is visible; the hint runs only
        // when the count is zero.
        if (((PieceTag) layout11.getTag()).valid && layout11.getVisibility() == View.VISIBLE)
            ++count;
        if (((PieceTag) layout22.getTag()).valid && layout22.getVisibility() == View.VISIBLE)
            ++count;
        if (((PieceTag) layout33.getTag()).valid && layout33.getVisibility() == View.VISIBLE)
            ++count;

        if (count == 0) {
            View rootView = this.rootView;
            JBlockEffects s = this.session;
            ImageView handView = rootView.findViewById(R.id.broadcast_jblock_white_hand);
            Point center = AppUtils.getViewCenter(rootView);
            Point bLayoutCenter = AppUtils.getViewCenter(bestLayout);
            Point boardCenter = AppUtils.getViewCenter(s.board.boardLayout);

            // Start and end points are offsets from the root view's center, keeping the same y so
            // the hand moves horizontally only. The end x is derived from the board layout's
            // center and width the same way.
            Point xy1 = new Point();
            xy1.x = bLayoutCenter.x + bestLayout.getMeasuredWidth() / 2 - handView.getMeasuredWidth() / 2 - center.x;
            xy1.y = bLayoutCenter.y + bestLayout.getMeasuredHeight() / 2 - center.y;
            Point xy2 = new Point();
            xy2.x = boardCenter.x + s.board.boardLayout.getMeasuredWidth() / 2 - handView.getMeasuredWidth() / 2 - center.x;
            xy2.y = xy1.y;
            handView.setVisibility(View.VISIBLE);
            handView.setX(xy1.x);
            handView.setY(xy1.y);
            s.animator = ObjectAnimator.ofFloat(handView, "translationX", xy2.x);
            s.animator.setDuration(1500);
            // A repeat count of 1 plays the slide twice, 1500 ms each; the listener then handles
            // the hand view.
            s.animator.setRepeatCount(1);
            s.animator.addListener(new DismissAnimationListener(handView, 15));
            s.animator.start();
        }
    }

    // end the game

    public void endGame(boolean silent) {
        try {
            // The countdown is always stopped first, whatever the flag.
            stopCountdown();
            if (!silent)
                return;
            session.analytics.playSound("game_end", 99992);
            showGameOver();
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Broadcasts this player's state as a "player" message. For mode 0 it first snapshots the grid
     * into the presenter's Board, marking the indices in intList as the just-placed cells (color
     * 1). Other modes send only id, score, time and action.
     */
    public void sendAction(int mode, PieceTag word, FlexboxLayout layout, ArrayList intList) {
        DialogHolder gameHost = this.gameHost;
        // block placed: snapshot the board
        if (mode == 0) {
            GameBroadcastController call = gameHost.controller;
            // While the first history queue holds more than 16 entries, block placements are not
            // sent.
            if (call.currentGame.cache.getQueue(0).queue.size() > 16)
                return;

            gameHost.getPresenter().board.selectedTile = word;
            gameHost.getPresenter().board.total = gameState.tileSize;
            gameHost.getPresenter().board.tiles = new Tile[9][9];
            for (byte i = 0; i < 9; i++) {
                for (byte j = 0; j < 9; j++) {
                    int index = i * 9 + j;
                    // Children are read at i * 9 + j, matching the order buildGrid created them.
                    // layout must be the main grid.
                    ImageView bx1 = (ImageView) layout.getChildAt(index);
                    Tile t = (Tile) bx1.getTag();
                    Tile t1 = new Tile();
                    if (intList.contains(index))
                        t1.color = 1;
                    else
                        t1.color = t.color;
                    t1.state = t.state;
                    t1.index = t.index;
                    // owner is assigned by reference, so the snapshot and the live grid share the
                    // same block spec objects.
                    t1.owner = t.owner;
                    gameHost.getPresenter().board.tiles[i][j] = t1;
                }
            }
        }

        GameBroadcastController call = gameHost.controller;
        HashMap data = new HashMap<>();
        data.put("id", gameState.itemId);
        data.put("score", gameHost.getPresenter().board.level);
        // The "time" field carries gameState.bonusAmount.
        data.put("time", gameState.bonusAmount);
        data.put("paction", mode);
        if (mode == 0) {
            data.put("bindex", gameHost.getPresenter().board.total);
            data.put("btype", gameHost.getPresenter().board.selectedTile.piece.name());
            data.put("sdindex", gameHost.getPresenter().board.selectedTile.variant);
            data.put("brotated", gameHost.getPresenter().board.selectedTile.pieceIndex);

            // Each cell is written as color-index-state-variant-shape, with index and state left
            // empty when not positive and both owner fields left empty when there is no owner. The
            // last dash and last comma are trimmed. Example: color 2, index 4, state 0, variant 3
            // becomes "2-4--3-" plus the shape name. An empty cleared cell becomes "0----".
            StringBuilder builder = new StringBuilder("");
            if (gameHost.getPresenter().board.tiles != null && gameHost.getPresenter().board.tiles.length > 0) {
                for (byte i = 0; i < gameHost.getPresenter().board.tiles.length; i++) {
                    for (byte j = 0; j < gameHost.getPresenter().board.tiles[0].length; j++) {
                        Tile t = gameHost.getPresenter().board.tiles[i][j];
                        builder.append(t.color + "-");
                        if (t.index > 0)
                            builder.append(t.index + "-");
                        else
                            builder.append("-");
                        if (t.state > 0)
                            builder.append(t.state + "-");
                        else
                            builder.append("-");
                        if (t.owner != null) {
                            builder.append(t.owner.variant + "-");
                            builder.append(t.owner.piece.name() + "-");
                        } else {
                            builder.append("-");
                            builder.append("-");
                        }
                        builder.deleteCharAt(builder.length() - 1);
                        builder.append(",");
                    }
                }
                builder.deleteCharAt(builder.length() - 1);
                data.put("cells", builder.toString());

            }
        }
        //check for connectivity
        if (!call.isGameRunning() && !call.isConnected())
            return;

        BroadcastController brodCastController = call.presenter;

        brodCastController.sendMessage(((GameHelper) brodCastController.dataSource).buildGameMessage("player", data, false, true));
    }

    /**
     * Resets all 81 cells to empty with full opacity. index becomes -1, which updateCellTimers
     * ignores, so cleared cells do not start counting.
     */
    public void clearBoard(View root) {
        FlexboxLayout mainBox = root.findViewById(R.id.broadcast_jblock_mainbox);
        for (byte j = 0; j < 9; j++) {
            for (byte k = 0; k < 9; k++) {
                ImageView cell = (ImageView) mainBox.getChildAt(j * 9 + k);
                Tile tile = (Tile) cell.getTag();
                tile.normalIcon = defaultCellDrawable;
                tile.color = 0;
                tile.selectedIcon = null;
                tile.state = 0;
                tile.index = -1;
                tile.owner = null;
                cell.setAlpha(1.0f);
                cell.setImageDrawable(tile.normalIcon);
            }
        }
    }

    /**
     * Restarts only when the game is not active. Otherwise, if a view was given, it shows the
     * game-over tooltip on it; a null view, as passed by beginRound, shows nothing.
     */
    public void onRefreshClicked(View view) {
        try {
            if (!gameState.active) {
                startGame(false);
                session.analytics.playSound("game_refresh", 999911);
            } else if (view != null)
                AppHelper.showTooltip(view, AppUtils.getLocalizedString(R.string.broadcast_wordgame_over), BannerPlacement.TOP);

        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    // start the game

    public void startGame(boolean infoAnim) {
        DialogHolder gameHost = this.gameHost;
        try {
            BroadcastGameAnimator animator = (BroadcastGameAnimator) this.gameHost.controller.currentGame.controls.extra;
            animator.clearGameViews((ViewGroup) rootView);
            gameHost.getPresenter().board = new Board();
            updateScoreImage(0);
            gameState.tileSize = 0;
            stopCountdown();
            clearBoard(rootView);
            BlockDragController board = this.board;

            FlexboxLayout phantomLayout = board.findPreviewLayout();

            if (phantomLayout != null)
                board.boardLayout.removeView(phantomLayout);
            fillPlacements(rootView);
            // The second stop drops any timer started in between before a new one replaces it.
            stopCountdown();
            countdownTimer = new Timer();
            timeView.setBackground(activity.getDrawable(R.drawable.rounded_background_timer1));
            DelayedUiTask uiTask = new DelayedUiTask(JBlockView.this, 0);
            countdownTimer.schedule(uiTask, 0, 1000);
            if (infoAnim)
                session.analytics.playSound("game_start", 99991);

            rootView.findViewById(R.id.broadcast_jblock_bottombar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.broadcast_jblock_bottom_result).setVisibility(View.GONE);

        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    // start a new BOARD

    public void beginRound(boolean infoAnim) {
        DialogHolder gameHost = this.gameHost;
        try {
            BroadcastGameAnimator animator = (BroadcastGameAnimator) this.gameHost.controller.currentGame.controls.extra;
            animator.clearGameViews((ViewGroup) rootView);
            gameState.active = false;
            gameState.finished = false;
            stopDropTimer();
            dropTimer = new Timer();
            DelayedUiTask uiTask2 = new DelayedUiTask(JBlockView.this, 1);
            dropTimer.schedule(uiTask2, 0, 1000);
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
            return;
        }

        JBlockEffects s = session;
        try {
            if (infoAnim) {
                s.analytics.playSound("game_start", 99991);
                gameHost.getPresenter().showMessage(R.string.broadcast_game_started);
            }
            DialogPresenter presenter = gameHost.getPresenter();
            // When the presenter's dialog is showing, its board is restarted through the refresh
            // path, which proceeds because active was just set false.
            if (presenter.isDialogShowing())
                presenter.jBlockView.onRefreshClicked(null);
            s.showHolidayAnimations();
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    // stop the countdown timer

    public void stopCountdown() {
        try {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    // stop the drop timer

    public void stopDropTimer() {
        try {
            if (dropTimer != null) {
                dropTimer.cancel();
                dropTimer = null;
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    // update the placement progress bar every third block

    public void updateProgress(int val, boolean reset) {
        if (rootView == null)
            return;
        if (!reset && (val <= 0 || val % 3 > 0))
            return;

        RoundedProgressBar progressBar = rootView.findViewById(R.id.broadcast_jblock_placement_progress);
        progressBar.setMax(gameState.words.size());
        TextView textView = rootView.findViewById(R.id.broadcast_jblock_progress_text);

        if (reset) {
            progressBar.setProgress(0);
            textView.setVisibility(View.GONE);
            return;
        }
        // The new value is applied in a runnable posted to the bar, so it runs on the UI thread
        // after layout.
        progressBar.post(new DeferredAction(JBlockView.this, progressBar, val, textView));
    }

    // update the score image on the host's board only

    public void updateScoreImage(int score) {
        if (isHostView) {
            gameHost.getPresenter().board.level = score;
            ImageView imageView = rootView.findViewById(R.id.broadcast_jblock_score_view);
            Bitmap bitmap = com.mobile.eris.activity.ImageLoader.getInstance().renderNumberBitmap(1, gameHost.getPresenter().board.level, AppUtils.dpToPx(activity, 18), activity, null);
            imageView.setImageBitmap(bitmap);
        }
    }

}

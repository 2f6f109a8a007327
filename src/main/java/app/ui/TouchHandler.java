/*
 * Handles touch events for three unrelated screens, chosen by the mode fixed at construction; the
 * untyped target, view and payload fields are cast for that mode on every event. Mode 0 sets a
 * reaction dialog's animating flag on press and animates a tool out when the press ends. Mode 1
 * opens a sound popup on press and refreshes its item. Any other mode runs a block-drag gesture:
 * press picks up a piece, move repositions its preview and release drops it, while dragging below
 * the board stops the host dialog from closing on outside touches.
 */
package app.ui;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import app.broadcast.game.CustomDragLayout;

import app.broadcast.game.JBlockEffects;
import app.broadcast.game.DialogPresenter;
import app.broadcast.game.BlockDragController;
import app.broadcast.BroadcastJoinerManager;
import app.broadcast.ViewState;
import tooltip.BannerPlacement;
import app.util.AppGlobals.ErrorLogger;

import app.util.AppHelper;
import app.util.AppUtils;

/**
 * Shared touch listener; {@code mode} selects the behaviour:
 * 0 = reaction tool release, 1 = sound popup menu, otherwise = JBlock piece dragging.
 */
public final class TouchHandler implements View.OnTouchListener {

    public final int mode;
    public final Object target;
    public final Object view;
    public final Object payload;

    /**
     * The types of target, view and payload depend on mode. Mode 0 uses ReactionEmojiDialog,
     * ViewGroup and Point. Mode 1 uses BroadcastJoinerManager, PopupMenu and ViewState. Any other mode
     * uses JBlockDragController, the board View and CustomDragLayout.
     */
    public TouchHandler(Object target, int mode, Object view, Object payload) {
        this.mode = mode;
        this.target = target;
        this.view = view;
        this.payload = payload;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        int i;
        // z is never reassigned, so every "return z" reports the event as not consumed.
        boolean z = false;
        switch (this.mode) {
            case 0:
                try {
                    // The raw getAction() value is compared, so secondary-pointer down and up
                    // events, which carry pointer-index bits, match none of the branches below.
                    i = (ev.getAction());
                } catch (Exception ex) {
                    ErrorLogger.instance.log(ex, true);
                    return z;
                }
                ReactionEmojiDialog _this = (ReactionEmojiDialog) this.target;
                try {
                    if (i == MotionEvent.ACTION_DOWN) {
                        _this.animating = true;
                    } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        _this.animating = z;
                        ViewGroup toolViews = (ViewGroup) this.view;
                        _this.animateToolOut(toolViews, (Point) this.payload);
                    }
                } catch (Exception ex) {
                    ErrorLogger.instance.log(ex, true);
                }
                return z;
            case 1:
                PopupMenu _soundMenu = (PopupMenu) this.view;
                // Only ACTION_DOWN is consumed, and only if showing and updating the menu succeed;
                // a failure is logged and falls through to return false.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        _soundMenu.show();
                        ((BroadcastJoinerManager) this.target).updateSoundMenuItem(_soundMenu, (ViewState) this.payload);
                        return true;
                    } catch (Exception ex) {
                        ErrorLogger.instance.log(ex, true);
                    }
                }
                return z;
            default:
                CustomDragLayout dragger;
                BlockDragController dragVista;
                try {
                    i = ev.getAction();
                } catch (Exception ex) {
                    ErrorLogger.instance.log(ex, true);
                    return z;
                }
                dragger = (CustomDragLayout) this.payload;
                dragVista = (BlockDragController) this.target;
                try {
                    if (i == MotionEvent.ACTION_DOWN) {
                        DialogPresenter diagPresenter = dragVista.panel.gameHost.getPresenter();
                        // cancelableOutside mirrors the dialog setting, so
                        // setCanceledOnTouchOutside is called only when the value changes; a press
                        // turns outside-cancel back on after a previous drag below the board
                        // turned it off.
                        if (!diagPresenter.cancelableOutside) {
                            diagPresenter.dialog.setCanceledOnTouchOutside(true);
                            diagPresenter.cancelableOutside = true;
                        }
                        // While gameState.active is true, a press shows the game-over tooltip
                        // above the score wrapper and returns false without starting a drag.
                        if (dragVista.panel.gameState.active) {
                            AppHelper.showTooltip(((View) this.view)
                                    .findViewById(R.id.broadcast_jblock_score_view_wrapper), AppUtils.getString(R.string.broadcast_wordgame_over), BannerPlacement.TOP);
                            return z;
                        }
                        // prepareDrag receives the touch point truncated to int; for example, a
                        // press at (120.7, 45.2) is tested as (120, 45). On success the
                        // controller's preview supplies the drag info, piece view and start y.
                        if (BlockDragController.prepareDrag(dragVista,
                                   (View) this.view,
                                   (int) (ev.getX()),
                                   (int) (ev.getY()))) {
                            dragger.setDragInfo(dragVista.preview);
                            View piece = dragVista.preview.view;
                            dragVista.startY = dragVista.preview.startY;
                            JBlockEffects eff = dragVista.helper;
                            try {
                                // A started or running effect animation is cancelled before the
                                // drag begins; its own try block logs any failure so the remaining
                                // setup still runs.
                                if (eff.animator != null
                                        && (eff.animator.isStarted() || eff.animator.isRunning()))
                                    eff.animator.cancel();
                            } catch (Exception ex) {
                                ErrorLogger.instance.log(ex, true);
                            }
                            dragVista.placed = false;
                            dragVista.dragging = false;
                            // The drag starts with the placed and dragging flags reset and the
                            // original piece hidden.
                            piece.setVisibility(View.INVISIBLE);
                        } else {
                            dragger.setDragInfo(null);
                            // A press that hits no piece is consumed only if its y exceeds
                            // spareOrigin.y minus layoutOrigin.y; with 800 and 200, a press at y
                            // 650 is consumed and one at y 550 returns false.
                            if (!(ev.getY() > dragVista.spareOrigin.y
                                    - dragVista.layoutOrigin.y)) {
                                return z;
                            }
                        }
                    } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                        // Dragging below the board keeps the dialog from closing on outside touches
                        if (ev.getY() > ((View) this.view).getHeight()) {
                            DialogPresenter diagPresenter = dragVista.panel.gameHost.getPresenter();
                            if (diagPresenter.cancelableOutside) {
                                diagPresenter.dialog.setCanceledOnTouchOutside(false);
                                diagPresenter.cancelableOutside = false;
                            }
                        }
                        // After the dialog check, a move with no preview (the press picked up
                        // nothing) is not consumed.
                        if (dragVista.preview == null) {
                            return z;
                        }
                        // Each coordinate is stored and updateScale is called after each;
                        // onDragMove then receives the new position, and invalidate redraws the
                        // drag layout.
                        dragVista.preview.startX = (int) (ev.getX());
                        dragVista.preview.updateScale();
                        dragVista.preview.startY = (int) (ev.getY());
                        dragVista.preview.updateScale();
                        BlockDragController.onDragMove(dragVista,
                                  dragVista.preview.startX,
                                  dragVista.preview.startY,
                                  dragVista.preview.view,
                                  dragVista.preview.dragView);
                        dragger.invalidate();
                    } else {
                        if (ev.getAction() == MotionEvent.ACTION_UP) {
                            // A release below the board also disables outside-cancel, as in the
                            // move branch.
                            if (ev.getY() > ((View) this.view).getHeight()) {
                                DialogPresenter diagPresenter = dragVista.panel.gameHost.getPresenter();
                                if (diagPresenter.cancelableOutside) {
                                    diagPresenter.dialog.setCanceledOnTouchOutside(false);
                                    diagPresenter.cancelableOutside = false;
                                }
                            }
                            if (dragVista.preview == null) {
                                return z;
                            }
                            BlockDragController.onDrop(dragVista,
                                      dragVista.preview.view,
                                      dragVista.preview.dragView);
                            // Clearing the preview and the drag info after the drop makes later
                            // moves return false until the next pickup.
                            dragVista.preview = null;
                            dragger.setDragInfo(null);
                        }
                        // Every action other than down or move returns false, including a release
                        // that performed a drop.
                        return z;
                    }
                    // Reached for a down that started a drag or landed below the spare offset, and
                    // for moves that updated the preview.
                    return true;
                } catch (Exception ex) {
                    ErrorLogger.instance.log(ex, true);
                }
                return z;
        }
    }
}

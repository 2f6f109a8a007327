/*
 * Runs one of seventeen deferred UI or media steps on a Runnable, selected by taskType 0 to 15,
 * with any other value going to a default step. The three Object fields are cast to different
 * types in each case, so whoever builds the task must pass matching objects for its type. Each
 * constructor stores the same four values in a different argument order; the JBlockView
 * constructor always selects type 10. Most cases catch their own exception and report it, so a
 * failure ends only that task.
 */
package app.broadcast.game;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.flexbox.FlexboxLayout;

import app.util.AppGlobals;
import app.util.AppUtils;
import app.ui.AnimationListener;
import app.ui.BroadcastGameController;
import app.broadcast.BroadcastGameOverlay;
import drawing.DrawingController;

import java.util.ArrayList;

public final class UiTask implements Runnable {
    public final int taskType;
    public final Object extra;
    public final Object target;
    public final Object view;

    /**
     * Argument order differs between constructors. Here the View argument is stored as view and
     * the two Objects as target and extra.
     */
    public UiTask(int taskType, android.view.View view, Object target, Object extra) {
        this.taskType = taskType;
        this.target = target;
        this.view = view;
        this.extra = extra;
    }

    /**
     * The trailing boolean is not stored; only the argument order sets which object goes into
     * which field.
     */
    public UiTask(int taskType, Object target, Object extra, Object view, boolean flag) {
        this.taskType = taskType;
        this.target = target;
        this.extra = extra;
        this.view = view;
    }

    public UiTask(Object extra, int taskType, Object view, Object target) {
        this.taskType = taskType;
        this.extra = extra;
        this.view = view;
        this.target = target;
    }

    /**
     * Fixes taskType 10: target is the game view, extra the cell image, and view the tile.
     */
    public UiTask(JBlockView target, ImageView extra, Tile view, FlexboxLayout layout) {
        this.taskType = 10;
        this.target = target;
        this.extra = extra;
        this.view = view;
    }

    // The meaning of target, view and extra depends on taskType.
    @Override
    public final void run() {
        // Created lazily in case 9 and then shared by every animated cell copy in that pass.
        android.widget.RelativeLayout.LayoutParams params = null;
        // Stays false, so in case 4 the bonus flag comes only from the photo width test.
        boolean bonus = false;
        switch (this.taskType) {
            case 0:
                try {
                    ((android.view.ViewGroup) this.extra).removeView((android.view.View) this.view);
                    MultiCallbackListener listener = (MultiCallbackListener) this.target;
                    if (listener != null) {
                        listener.onSuccesfull();
                    }
                } catch (Exception e) {
                    // Unlike most cases, this failure is reported with false as the second
                    // argument.
                    AppGlobals.CrashReporter.instance.reportSafely(e, false);
                }
                return;
            case 1:
                {
                    BroadcastGameAnimator animator = (BroadcastGameAnimator) this.target;
                    try {
                        android.graphics.Point point = AppUtils.getWindowPoint(animator.activity);
                        // Without a winner row nothing moves, and the callback in extra is not
                        // invoked by this case.
                        android.widget.LinearLayout layout = animator.gameHost.currentGame.state.getWinnerRow();
                        if (layout != null) {
                            android.graphics.Point point1 = AppUtils.getViewPoint(layout);
                            android.graphics.Point point2 = new android.graphics.Point();
                            android.graphics.Point point3 = new android.graphics.Point();
                            // The start point is the value from getWindowPoint offset by 100 dp
                            // and 65 dp. The end point is 30 dp from the left and 50 dp below the
                            // winner row's y.
                            point2.x = point.x - AppUtils.dpToPx(animator.activity, 100);
                            point2.y = point.y - AppUtils.dpToPx(animator.activity, 65);
                            point3.x = AppUtils.dpToPx(animator.activity, 30);
                            point3.y = point1.y + AppUtils.dpToPx(animator.activity, 50);
                            // Uses the same 0.75 damping ratio and 50 stiffness that
                            // SpringMoveTask would pick for -1.
                            animator.moveView((android.view.View) this.view, point2, point3, (app.call.ResultCallback) this.extra, 0.75F, 50.0F);
                        }
                    } catch (Exception e) {
                        AppGlobals.CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 2:
                {
                    BroadcastGameOverlay overlay = (BroadcastGameOverlay) this.target;
                    android.view.View targetView = (android.view.View) this.view;
                    try {
                        // view is set to the measured height of the extra view, so both must
                        // already be measured when this runs.
                        targetView.getLayoutParams().height = ((android.view.View) this.extra).getMeasuredHeight();
                        targetView.setLayoutParams(targetView.getLayoutParams());
                        targetView.setVisibility(View.VISIBLE);
                        android.view.animation.Animation leftRight = android.view.animation.AnimationUtils.loadAnimation(overlay.activity, com.mobile.android.eris.R.anim.left_right_shining);
                        android.view.animation.Animation rightLeft = android.view.animation.AnimationUtils.loadAnimation(overlay.activity, com.mobile.android.eris.R.anim.right_left_shining);
                        // Each animation gets a StartAnimationListener that holds the other
                        // animation, so the two are linked in a cycle. Only left-right is started
                        // here.
                        leftRight.setAnimationListener(new app.broadcast.game.StartAnimationListener(this, rightLeft, 0));
                        rightLeft.setAnimationListener(new app.broadcast.game.StartAnimationListener(this, leftRight, 1));
                        targetView.startAnimation(leftRight);
                    } catch (Exception e) {
                        AppGlobals.CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 3:
                {
                    DialogHolder holder = (DialogHolder) this.target;
                    try {
                        android.view.View content = holder.getBoardHolder().createView();
                        android.view.ViewGroup group = (android.view.ViewGroup) ((android.view.View) this.view).findViewById(com.mobile.android.eris.R.id.broadcast_game_container);
                        // params1 is the same object the content view now holds, so the margin
                        // change after setLayoutParams still reaches it.
                        android.widget.RelativeLayout.LayoutParams params1 = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        content.setLayoutParams(params1);
                        params1.setMargins(0, 0, 0, 0);
                        group.addView(content);
                        // The board's root view is shown only when the game state is not active.
                        if (!holder.getBoardHolder().gameState.active) {
                            holder.getBoardHolder().rootView.setVisibility(android.view.View.VISIBLE);
                        }
                        if ((app.base2.AsyncCallback) this.extra != null) {
                            // Posting on the new content delays the follow-up until after its
                            // first layout pass.
                            content.post(new animation.reaction.ViewTask(this, 27));
                        }
                    } catch (Exception e) {
                        AppGlobals.CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 4:
                {
                    app.broadcast.game.JBlockEffects effects = (app.broadcast.game.JBlockEffects) this.target;
                    app.ui.PhotoCompressor photo = (app.ui.PhotoCompressor) this.extra;
                    try {
                        // The explosion size is the total size of the two lists. For example, 2 +
                        // 1 = 3 plays multiple3_explosion, and a positive width chooses the bonus
                        // variant where bonus matters.
                        int i = ((ArrayList) photo.sourceFile).size() + ((ArrayList) photo.exif).size();
                        effects.analytics.playExplosion(i, photo.width > 0 ? true : bonus);
                        app.broadcast.game.JBlockEffects.showNewScoreAt(effects, (com.google.android.flexbox.FlexboxLayout) this.view, photo);
                    } catch (Exception e) {
                        AppGlobals.CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 5:
                {
                    android.graphics.Point end = (android.graphics.Point) this.extra;
                    JBlockEffects effects = (JBlockEffects) this.target;
                    try {
                        effects.placementDragLayout.setVisibility(View.VISIBLE);
                        effects.analytics.playSound("drag_cancelled", 999910);
                        // The X and Y animators run in parallel over the same 300 ms and each gets
                        // its own FadeListener code.
                        android.animation.Animator animator = android.animation.ObjectAnimator.ofFloat(effects.placementDragLayout, "translationX", new float[]{end.x});
                        animator.setDuration(300L);
                        // pendingDx is cleared while the return animation starts rather than when
                        // it ends.
                        effects.pendingDx = 0;
                        animator.addListener(new app.broadcast.game.FadeListener(this, 0));
                        animator.start();
                        android.animation.Animator animator2 = android.animation.ObjectAnimator.ofFloat(effects.placementDragLayout, "translationY", new float[]{end.y});
                        animator2.setDuration(300L);
                        animator2.addListener(new app.broadcast.game.FadeListener(this, 1));
                        animator2.start();
                    } catch (Exception e) {
                        AppGlobals.CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 6:
                {
                    android.view.View targetView = (android.view.View) this.view;
                    JBlockEffects effects = (JBlockEffects) this.target;
                    try {
                        android.graphics.Point point = AppUtils.getViewPoint(targetView);
                        android.view.View root = effects.gameState.rootView;
                        android.graphics.Point point1 = AppUtils.getViewPoint(root);
                        // The point becomes relative to the game root: a target at (120, 900)
                        // under a root at (0, 600) gives (120, 300).
                        point.x -= point1.x;
                        point.y -= point1.y;
                        // The drag layout is looked up once and kept on the effects object for
                        // later calls.
                        if (effects.placementDragLayout == null) {
                            effects.placementDragLayout = (com.google.android.flexbox.FlexboxLayout) root.findViewById(com.mobile.android.eris.R.id.broadcast_jblock_placement_drag);
                        }
                        effects.startDragPreview(root, (com.google.android.flexbox.FlexboxLayout) targetView, effects.board.getIconSize());
                        effects.placementDragLayout.setVisibility(View.GONE);
                        android.graphics.Point point2 = AppUtils.getViewPoint(effects.placementDragLayout);
                        point2.x = point.x;
                        // Placed at the target's x and at y equal to the root's height, so it
                        // starts at the root's bottom edge while still hidden.
                        point2.y = root.getMeasuredHeight();
                        effects.placementDragLayout.setX(point2.x);
                        effects.placementDragLayout.setY(point2.y);
                        // The relative point is handed to a follow-up posted after the drag
                        // layout's next layout pass.
                        effects.placementDragLayout.post(new app.effect.DispatchRunnable(this, point, 24));
                    } catch (Exception e) {
                        AppGlobals.CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 7:
                {
                    android.graphics.Point position = (android.graphics.Point) this.view;
                    app.broadcast.AnimationTask task = (app.broadcast.AnimationTask) this.target;
                    app.broadcast.game.JBlockEffects effects = (app.broadcast.game.JBlockEffects) task.host;
                    android.graphics.Point origin = (android.graphics.Point) this.extra;
                    try {
                        // origin takes the old position before position is overwritten, so the
                        // move runs from the old point to the new one.
                        origin.x = position.x;
                        origin.y = position.y;
                        // The new x is the getWindowPoint x less the view's width and a 5 dp gap;
                        // y is the game root's location y.
                        position.x = AppUtils.getWindowPoint(effects.activity).x - ((android.view.View) task.extra).getWidth() - AppUtils.dpToPx(effects.activity, 5);
                        position.y = AppUtils.getViewLocation(effects.gameState.rootView).y;
                        ((app.broadcast.game.JBlockEffects) task.host).animateViewTo((android.view.View) task.extra, origin, position, 500, null, new app.broadcast.game.AvatarAnimationEndListener(this, 0));
                    } catch (Exception e1) {
                        AppGlobals.CrashReporter.instance.reportSafely(e1, true);
                    }
                    return;
                }
            case 8:
                try {
                    ViewDismissRunnable dismiss = (ViewDismissRunnable) ((AnimationListener) this.target).target;
                    // extra is the start point and view the end point of a 600 ms decelerating
                    // move of the dismiss target.
                    dismiss.owner.animateViewTo(dismiss.target, (android.graphics.Point) this.extra, (android.graphics.Point) this.view, 600, new DecelerateInterpolator(), new app.broadcast.game.AvatarAnimationEndListener(this, 1));
                } catch (Exception e) {
                    AppGlobals.CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 9:
                {
                    app.broadcast.game.BlockDragController drag = (app.broadcast.game.BlockDragController) this.target;
                    // The extra layout is read as a 9 by 9 grid in row-major order, so row 2,
                    // column 3 is child 2 * 9 + 3 = 21.
                    for (int row = 0; row < 9; row++) {
                        int col = 0;
                        while (col < 9) {
                            int index = row * 9 + col;
                            try {
                                android.widget.ImageView childAt = (android.widget.ImageView) ((com.google.android.flexbox.FlexboxLayout) this.extra).getChildAt(index);
                                app.broadcast.game.Tile tag = (app.broadcast.game.Tile) childAt.getTag();
                                // Only tiles whose color is 2 get an animated copy; other cells
                                // are passed over.
                                if (tag.color == 2) {
                                    android.widget.ImageView cell = new android.widget.ImageView(drag.activity);
                                    if (params == null) {
                                        // The size comes from the first matching cell, so every
                                        // copy in this pass takes that cell's width and height.
                                        params = new android.widget.RelativeLayout.LayoutParams(childAt.getWidth(),
                                                childAt.getHeight());
                                    }
                                    cell.setLayoutParams(params);
                                    cell.setImageDrawable(tag.normalIcon);
                                    cell.setTag("jblock-cell-animation");
                                    drag.helper.flyToTarget(cell, childAt, (app.ui.PhotoCompressor) this.view);
                                }
                                col++;
                            } catch (Exception e) {
                                AppGlobals.CrashReporter.instance.reportSafely(e, true);
                                return;
                            }
                        }
                    }
                    return;
                }
            case 10:
                {
                    JBlockView blocks = (JBlockView) this.target;
                    app.broadcast.game.JBlockEffects effects = blocks.session;
                    android.widget.ImageView cell = (android.widget.ImageView) this.extra;
                    app.broadcast.game.Tile tile = (app.broadcast.game.Tile) this.view;
                    android.view.ViewGroup root = (android.view.ViewGroup) blocks.rootView;
                    effects.getClass();
                    try {
                        effects.analytics.playSound("block_timeout", 99997);
                        // The overlay layer must exist in the root before startAnimation is called
                        // on it.
                        effects.ensureOverlay(root);
                        // The flag passed is the negation of the game state's host-view flag.
                        effects.overlayLayer.startAnimation(cell, 10, null, !effects.gameState.isHostView, new animation.reaction.AnimatorCallback(1, cell, effects, tile));
                    } catch (Exception e1) {
                        AppGlobals.CrashReporter.instance.reportSafely(e1, true);
                    }
                    return;
                }
            case 11:
                {
                    BroadcastGameController controller = (BroadcastGameController) this.target;
                    try {
                        android.view.ViewGroup group = (android.view.ViewGroup) ((android.view.View) this.view).findViewById(com.mobile.android.eris.R.id.broadcast_game_container);
                        // The container is built and bound only on the first run; later runs reuse
                        // it with its existing layout.
                        if ((android.view.ViewGroup) controller.container == null) {
                            controller.bindViews();
                            android.widget.RelativeLayout.LayoutParams params1 = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            ((android.view.ViewGroup) controller.container).setLayoutParams(params1);
                            params1.setMargins(0, 0, 0, 0);
                            android.view.View surface = ((android.view.ViewGroup) controller.container).findViewById(com.mobile.android.eris.R.id.candySurfaceView);
                            int size = ((app.candy2.BroadcastController) controller.game).presenter.width;
                            // The surface is sized as a square with both sides equal to the
                            // presenter's width.
                            surface.setLayoutParams(new android.widget.FrameLayout.LayoutParams(size, size));
                        }
                        // Adding only when the container has no parent avoids the
                        // IllegalStateException that addView throws for a child that already has
                        // one.
                        if (((android.view.ViewGroup) controller.container).getParent() == null) {
                            group.addView((android.view.ViewGroup) controller.container);
                        }
                        app.candy2.BroadcastController broadcast = (app.candy2.BroadcastController) controller.game;
                        // An inactive game is started; an active one only has a frame drawn.
                        if (!broadcast.gameState.active) {
                            controller.startGame(true, false);
                        } else {
                            broadcast.presenter.drawFrame();
                        }
                        if ((app.base2.AsyncCallback) this.extra != null) {
                            ((android.view.ViewGroup) controller.container).post(new app.broadcast.game.GameActionRunnable(this, 8));
                        }
                    } catch (Exception e) {
                        AppGlobals.CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 12:
                {
                    app.call.PlayerPool pool = (app.call.PlayerPool) ((app.util.StoryElementCodec) this.target).owner;
                    String url = (String) this.extra;
                    Float volume = (Float) this.view;
                    // Holding the pool's lock keeps slot acquisition and setup from overlapping
                    // with other users of the same pool.
                    synchronized (pool) {
                        try {
                            app.call.PlayerSlot slot = pool.acquire();
                            android.net.Uri uri = android.net.Uri.parse(url);
                            slot.player.setMediaItem(com.google.android.exoplayer2.MediaItem.fromUri(uri));
                            slot.player.seekTo(0L);
                            // 0 is Player.REPEAT_MODE_OFF, so each clip plays once.
                            slot.player.setRepeatMode(0);
                            // A null volume leaves the player at whatever volume it already has.
                            if (volume != null) {
                                slot.player.setVolume(volume);
                            }
                            // The slot is marked busy and time-stamped before playback starts.
                            slot.idle = false;
                            slot.lastUsedMillis = System.currentTimeMillis();
                            // Play-when-ready is set before prepare(), so playback begins as soon
                            // as the media is ready.
                            slot.player.setPlayWhenReady(true);
                            slot.player.prepare();
                        } catch (Exception e) {
                            AppGlobals.CrashReporter.instance.reportSafely(e, false);
                        }
                    }
                    return;
                }
            case 13:
                {
                    android.view.View container = (android.view.ViewGroup) this.extra;
                    android.view.View content = (android.view.View) this.view;
                    try {
                        content.setTranslationX(0.0F);
                        content.setTranslationY(0.0F);
                        // Translation and tag are reset first, so the item starts from its resting
                        // layout position.
                        content.setTag(Integer.valueOf(0));
                        // The container is 1.2 times the content's measured height, rounded, so
                        // content 100 px tall gives 120.
                        int h = Math.round(content.getMeasuredHeight() * 1.2F);
                        container.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, h));
                        // Then the inviter's picture moves in over that height.
                        container.post(() -> app.broadcast.invite.InvitationManager.animateItemTo((app.broadcast.invite.InvitationManager) this.target, (android.view.ViewGroup) this.extra, content, h));
                    } catch (Exception e) {
                        AppGlobals.CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 14:
                try {
                    ((com.mobile.eris.socket.WebSocket) this.extra)
                            .buildAndSendChatMessage(((com.mobile.eris.model.Participant) this.view).getUserId(), (String) this.target, String.valueOf(457), null, null, null,
                            400);
                } catch (Exception e) {
                    AppGlobals.CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 15:
                {
                    DrawingController drawing = (DrawingController) this.target;
                    android.view.View content = (android.view.View) this.view;
                    try {
                        int[] location = new int[2];
                        drawing.activity.findViewById(com.mobile.android.eris.R.id.broadcast_chat_grid_wrapper).getLocationOnScreen(location);
                        content.setX(location[0]);
                        // The content sits above the chat grid wrapper with a 16 dp gap: a wrapper
                        // top of 1500, content height 200 and 16 dp of 48 px give y = 1252.
                        content.setY(location[1] - content.getMeasuredHeight() - AppUtils.dpToPx(drawing.activity, 16));
                        content.setVisibility(View.VISIBLE);
                        ((android.widget.ImageView) this.extra).callOnClick();
                    } catch (Exception e) {
                        AppGlobals.CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            default:
                try {
                    // The event is tracked on every run, before the check on whether the translate
                    // animation has started.
                    AppUtils.trackEvent(247);
                    // The content is cleared only if the translate animation has not started. Its
                    // views, visibility, animation and tag are all reset.
                    if (!((android.view.animation.TranslateAnimation) this.extra).hasStarted()) {
                        MultiPurposeHandler handler = (MultiPurposeHandler) this.target;
                        android.widget.RelativeLayout content = (android.widget.RelativeLayout) this.view;
                        handler.getClass();
                        content.removeAllViews();
                        content.setVisibility(View.GONE);
                        content.clearAnimation();
                        content.setTag(null);
                    }
                } catch (Exception e) {
                    AppGlobals.CrashReporter.instance.reportSafely(e, true);
                }
                return;
        }
    }
}

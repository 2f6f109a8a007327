/*
 * Builds, places and animates the overlay views of a game that runs during a live video broadcast:
 * diamond badges, flying diamond counts, image and animation overlays, text captions, and a winner
 * row that slides by changing its margin. Shared state is read and written through
 * gameHost.currentGame. Its controls.primary view is created by showGameLayout, shown or hidden by
 * animateGameLayout and torn down by clearGameViews. Most views built here carry the tag "game"
 * under key 99883322, which is how clearGameViews finds them later. New views are usually added
 * invisible and then positioned by a runnable posted to the view, which runs on a later turn of
 * the UI thread. Most methods report exceptions to CrashReporter instead of throwing them.
 */
package app.broadcast.game;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.base2.AsyncCallback;
import app.broadcast.BroadcastPanel;
import app.call.ResultCallback;
import app.effect.DispatchRunnable;
import app.payout.NoOpCallback;
import animation.reaction.CommissionClickListener;
import reaction.MarginAnimation;
import app.story.PositionRunnable;
import app.util.AppUtils;
import app.util.CrashReporter;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class BroadcastGameAnimator {
    /**
     * Controller whose currentGame supplies the winner row, the primary overlay view in
     * controls.primary, the player caches and the game state renderers used below.
     */
    public GameBroadcastController gameHost;
    /**
     * Used to inflate and create views, convert dp to pixels and reach the main handler;
     * showDiamondCount and addGifLayout do nothing when it is null.
     */
    public LiveVideoBroadcastActivity activity;
    public BroadcastPanel helper;

    /**
     * Builds a 100dp square badge holding a row of diamond icon, "+count" label and help icon, and
     * adds it invisible to container. Placement and animation toward target are left to
     * DeferredInit, which also receives the anchor, label, index and callback. Unlike most methods
     * here, nothing is caught, so a null activity or container throws to the caller.
     */
    public static void addDiamondBadge(BroadcastGameAnimator animator, View anchor, TextView label, int index, RelativeLayout container, Point target, int diamondCount, AsyncCallback callback) {
        LiveVideoBroadcastActivity activity = animator.activity;
        RelativeLayout badgeLayout = new RelativeLayout(activity);
        // Dereferencing currentGame makes a missing game fail here with a NullPointerException
        // before any view is built; the same call recurs before each "game" tag below.
        animator.gameHost.currentGame.getClass();
        // Marks the badge so clearGameViews removes it together with the other game views.
        badgeLayout.setTag(99883322, "game");
        int badgeSize = AppUtils.dpToPx(activity, 100);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
        Point screenSize = AppUtils.getScreenSize(activity);
        badgeLayout.setLayoutParams(badgeParams);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);
        row.setGravity(Gravity.CENTER);
        rowParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        ImageView diamondIcon = new ImageView(activity);
        int iconSize = AppUtils.dpToPx(activity, 20);
        diamondIcon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        ((LinearLayout.LayoutParams) diamondIcon.getLayoutParams()).gravity = Gravity.CENTER;
        TextView countView = new TextView(activity);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        countView.setLayoutParams(countParams);
        diamondIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_diamond_blue));
        countView.setText("+" + String.valueOf(diamondCount));
        countView.setTypeface(null, Typeface.BOLD);
        countView.setTextColor(activity.getResources().getColor(R.color.material_amber_200));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        countParams.gravity = Gravity.CENTER;
        countParams.bottomMargin = AppUtils.dpToPx(activity, 2);
        ImageView helpIcon = new ImageView(activity);
        int helpSize = AppUtils.dpToPx(activity, 26);
        LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams(helpSize, helpSize);
        helpIcon.setLayoutParams(helpParams);
        helpIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_help));
        helpParams.gravity = Gravity.CENTER;
        int padding = AppUtils.dpToPx(activity, 5);
        helpIcon.setPadding(padding, padding, padding, padding);
        helpParams.leftMargin = padding;
        row.addView(diamondIcon);
        row.addView(countView);
        row.addView(helpIcon);
        // Tapping the help icon hands the same diamond count to CommissionClickListener.
        helpIcon.setOnClickListener(new CommissionClickListener(diamondCount, 1));
        badgeLayout.addView(row);
        container.addView(badgeLayout);
        // Kept invisible so the badge is never drawn at its default top-left spot before
        // DeferredInit moves it.
        badgeLayout.setVisibility(View.INVISIBLE);
        // Screen size and badge size are measured now and passed along, so the posted task can
        // place the badge without recomputing them.
        badgeLayout.post(new DeferredInit(animator, badgeLayout, screenSize, badgeSize, target, anchor, label, index, diamondCount, container, callback));
    }

    /**
     * Starts a spring on each view's translationY, fanning the views out above and below point.y.
     * Trace with itemSize 40: spacing is 60. Index 0 goes to y, index 1 to y+60, index 2 to y-60
     * and index 3 to y+120. With shifted set, every upward target moves one row further out, so
     * index 0 goes to y-60. An empty list does nothing.
     */
    public static void layoutGameViews(BroadcastGameAnimator animator, ArrayList<View> views, Point point, int itemSize, boolean shifted) {
        if (views.size() > 0) {
            // Rows are one and a half item heights apart, for example round(40 * 1.5) = 60 px.
            int spacing = (int) Math.round(itemSize * 1.5);
            int next;
            for (int i = 0; i < views.size(); i = next) {
                View view = views.get(i);
                next = i + 1;
                int targetY;
                // Views alternate above and below the anchor point, moving further out row by row.
                if (next % 2 == 1) {
                    // i / 2 is integer division, so row is floor(i / 2) and the Math.round has no
                    // effect.
                    int row = Math.round(i / 2);
                    int nextRow = row + 1;
                    if (shifted) {
                        row = nextRow;
                    }
                    targetY = point.y - row * spacing;
                } else {
                    // Lowering i only changes the row arithmetic; the loop advances through next,
                    // so no view is visited twice.
                    i--;
                    int row = Math.round(i / 2) + 1;
                    targetY = point.y + row * spacing;
                }
                // The view's current screen y becomes the spring's start value, so the animation
                // begins from where the view is now seen.
                int startY = AppUtils.getViewLocation(view).y;
                try {
                    SpringAnimation animation = new SpringAnimation(view, DynamicAnimation.TRANSLATION_Y, targetY);
                    animation.setStartValue(startY);
                    // A stiffness of 50 matches the very-low stiffness constant of the spring
                    // library, which gives a slow, soft move.
                    animation.getSpring().setStiffness(50.0F);
                    animation.start();
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
            }
        }
    }

    /**
     * When views is empty and both anchor and the winner row exist, animates the winner row's left
     * margin over 300 ms. With slideToTarget set, the margin moves so that the first person's
     * image lines up with targetX; otherwise it moves back to the remembered original margin. In
     * any other case the overlay is hidden and callback receives the winner row directly. A null
     * winner row means callback is never called.
     */
    public static void animateGameLayout(BroadcastGameAnimator animator, ArrayList<View> views, View anchor, int targetX, boolean slideToTarget, AsyncCallback callback) {
        GameBroadcastController candyController = animator.gameHost;
        try {
            LinearLayout gameContainer = candyController.currentGame.state.getWinnerRow();
            // The primary overlay is the view that showGameLayout registered; it may be null when
            // no game layout has been shown.
            View overlayView = (RelativeLayout) candyController.currentGame.controls.primary;
            if (views.size() <= 0 && anchor != null && gameContainer != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gameContainer.getLayoutParams();
                // The container's original left margin is remembered in a tag so it can be restored.
                Object tag = gameContainer.getTag(R.id.broadcast_game_container);
                int leftMargin;
                // The margin seen on the first call is stored and reused afterwards, so returning
                // always goes back to that first value, even after earlier slides.
                if (tag != null) {
                    leftMargin = (Integer) tag;
                } else {
                    leftMargin = layoutParams.leftMargin;
                    gameContainer.setTag(R.id.broadcast_game_container, Integer.valueOf(leftMargin));
                }
                if (slideToTarget) {
                    // The new margin is targetX minus the image's offset inside the row. Example:
                    // targetX 300, image parent at x 180 and row at x 100 give an offset of 80 and
                    // a margin of 220.
                    leftMargin = targetX - (AppUtils.getViewLocation(gameContainer.getChildAt(0).findViewById(R.id.broadcast_game_person_img_parent)).x
                            - AppUtils.getViewLocation(gameContainer).x) + -AppUtils.dpToPx(animator.activity, 0);
                    if (overlayView != null) {
                        // The overlay is hidden while the row slides toward the target, and shown
                        // again with its animation replayed when the row returns.
                        overlayView.setVisibility(View.GONE);
                    }
                } else if (overlayView != null) {
                    // The overlay's tag holds the animation view that showGameLayout stored there.
                    LottieAnimationView animationView = (LottieAnimationView) overlayView.getTag();
                    if (animationView != null) {
                        animationView.playAnimation();
                    }
                    overlayView.setVisibility(View.VISIBLE);
                }
                Animation animation = new MarginAnimation(layoutParams, leftMargin, gameContainer, 1);
                // The listener receives both the callback and the container.
                animation.setAnimationListener(new GameAnimationListener(callback, gameContainer));
                animation.setDuration(300L);
                gameContainer.startAnimation(animation);
                // Returning here keeps the fallback below from hiding the overlay and calling back
                // a second time.
                return;
            }
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);
            }
            if (callback != null && gameContainer != null) {
                callback.onSuccesfull(gameContainer);
            }
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    /**
     * Inflates a "+count" diamond label into the GIF animation layer and flies it from above the
     * diamond counter toward badge. The start x centres the label on broadcast_diamond_layout, and
     * the start y is that layout's top. ActivityFinisher receives the label, the point values,
     * red, the anchor views, the entry and animationCallback, and moveView hands it over as the
     * completion. With a null activity nothing happens and animationCallback is never called.
     */
    public final void showDiamondCount(RankEntry forwardItem, View jInstance, TextView badgeView, int diamondCount, int red, Point badge, AsyncCallback animationCallback) {
        GameBroadcastController candyController = this.gameHost;
        LiveVideoBroadcastActivity activity = this.activity;
        if (activity != null) {
            try {
                RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.broadcast_gif_animation_view);
                View inflate = activity.getLayoutInflater().inflate(R.layout.broadcast_game_diamond, null);
                candyController.currentGame.getClass();
                inflate.setTag(99883322, "game");
                TextView textView = (TextView) inflate.findViewById(R.id.broadcast_game_diamondcount);
                textView.setText("+" + String.valueOf(diamondCount));
                // Index 0 puts the label below the layer's existing children in drawing order.
                relativeLayout.addView(inflate, 0);
                // Measuring with zero, unspecified specs gives the text's natural width before any
                // layout pass, which the centring below needs.
                textView.measure(0, 0);
                View lin = activity.findViewById(R.id.broadcast_diamond_layout);
                Point diamondPoint = AppUtils.getViewLocation(lin);
                Point startPoint = new Point();
                // Example: counter at x 200 with a measured width of 100 and a label width of 40
                // gives a start x of 200 + 50 - 20 = 230.
                startPoint.x = (diamondPoint.x + (lin.getMeasuredWidth()/ 2)) - (textView.getMeasuredWidth() / 2);
                startPoint.y = diamondPoint.y;
                // The target is a new Point copied from badge, not the caller's instance.
                Point center = new Point();
                center.x = badge.x;
                center.y = badge.y;
                ActivityFinisher runThis = new ActivityFinisher(this, animationCallback, red, jInstance, badgeView, diamondCount, relativeLayout, startPoint, center, forwardItem);
                // Counts are refreshed before the flight starts, not when it ends.
                candyController.host.updateCounts();
                moveView(inflate, startPoint, center, runThis, -1.0f, -1.0f);
            } catch (Exception e) {
                CrashReporter.instance.e(e, true);
            }
        }
    }

    /**
     * Wraps an ImageView showing imageResource, plus the optional layout no, in a RelativeLayout
     * that is centred in overViewLayout and tagged as a game view. It is added invisible, and
     * PositionRunnable then receives it with the parent, no and noOpCallback. A null activity
     * leaves everything untouched.
     */
    public final void addGifLayout(RelativeLayout overViewLayout, int imageResource, LinearLayout no, NoOpCallback noOpCallback) {
        LiveVideoBroadcastActivity activity = this.activity;
        if (activity != null) {
            try {
                RelativeLayout resultLayout = new RelativeLayout(activity);
                gameHost.currentGame.getClass();
                resultLayout.setTag(99883322, "game");
                ImageView view = new ImageView(activity);
                resultLayout.addView(view);
                // Added after the image, so no is drawn above it.
                if (no != null) {
                    resultLayout.addView(no);
                }
                RelativeLayout.LayoutParams hotiParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                view.setImageDrawable(activity.getDrawable(imageResource));
                hotiParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                hotiParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                resultLayout.setLayoutParams(hotiParams);
                overViewLayout.addView(resultLayout);
                resultLayout.setVisibility(View.INVISIBLE);
                resultLayout.post(new PositionRunnable(this, resultLayout, overViewLayout, no, noOpCallback, 6));
            } catch (Exception e) {
                CrashReporter.instance.e(e, true);
            }
        }
    }

    /**
     * Creates a 50dp box in the GIF animation layer near pistonHead and plays the non-looping
     * "number1.zip" animation in it. The box's left is pistonHead's x minus 30dp, and its top is
     * pistonHead's y minus half the box height plus 10dp. Example at density 1 with pistonHead at
     * (200, 400): left 170, top 385. The box becomes controls.primary, which animateGameLayout and
     * clearGameViews use later.
     */
    public final void showGameLayout(View pistonHead) {
        GameBroadcastController candyController = this.gameHost;
        LiveVideoBroadcastActivity activity = this.activity;
        if (pistonHead != null) {
            try {
                RelativeLayout builder = new RelativeLayout(activity);
                int joinSize = AppUtils.dpToPx(activity, 50);
                RelativeLayout.LayoutParams builderParams = new RelativeLayout.LayoutParams(joinSize, joinSize);
                RelativeLayout alchemyLayout = (RelativeLayout) activity.findViewById(R.id.broadcast_gif_animation_view);
                candyController.currentGame.getClass();
                builder.setTag(99883322, "game");
                alchemyLayout.addView(builder);
                Point position = AppUtils.getViewLocation(pistonHead);
                int sizeCheck = position.x - AppUtils.dpToPx(activity, 30);
                builderParams.leftMargin = sizeCheck;
                // builderParams.height equals joinSize here, because the params were built with
                // that size.
                builderParams.topMargin = position.y - (builderParams.height / 2);
                builderParams.topMargin = AppUtils.dpToPx(activity, 10) + builderParams.topMargin;
                builder.setLayoutParams(builderParams);
                builder.setVisibility(View.VISIBLE);
                AnimationParams params = AnimationParams.createCentered();
                params.activity = activity;
                params.container = builder;
                params.source = "number1.zip";
                params.minWidth = joinSize;
                params.minHeight = joinSize;
                params.speed = 1.0f;
                params.centered = false;
                params.loop = false;
                params.repeatCount = 0;
                // The created animation view is kept as the box's tag, where animateGameLayout and
                // clearGameViews read it back.
                builder.setTag(AnimationLoader.INSTANCE.createView(params));
                candyController.currentGame.controls.primary = builder;
            } catch (Exception e) {
                CrashReporter.instance.e(e, true);
            }
        }
    }

    /**
     * Appends a 55dp person view for q, invisible, to the winner row. It then moves q from the
     * candidates list into the recent-players list, re-rendering both. Finally it posts a Query to
     * stream layout "3" that carries the new view and a ResultCallback for q.
     */
    public final void addGameItem(RankEntry q) {
        GameBroadcastController candyController = this.gameHost;
        try {
            int alpha = AppUtils.dpToPx(this.activity, 55);
            View metals = candyController.currentGame.state.createPersonView(null, q, alpha);
            candyController.currentGame.state.getWinnerRow().addView(metals);
            metals.setVisibility(View.INVISIBLE);
            PuzzleQueueManager animators = candyController.currentGame.cache;
            ArrayList arrayList = animators.candidates;
            // Removing q before renderRound keeps it out of the redrawn round.
            arrayList.remove(q);
            animators.controller.currentGame.state.renderRound(arrayList);
            PuzzleQueueManager animators2 = candyController.currentGame.cache;
            ArrayList arrayList2 = animators2.recentPlayers;
            // Any earlier copy of q is dropped before it is inserted at the front, so the list
            // runs from most recent to oldest.
            PuzzleQueueManager.removeExisting(arrayList2, q);
            arrayList2.add(0, q);
            // One entry is added per call, so dropping one tail entry keeps a full list at 30.
            if (arrayList2.size() > 30) {
                arrayList2.remove(arrayList2.size() - 1);
            }
            animators2.controller.currentGame.state.renderList(arrayList2, "1");
            // Posting to the stream layout defers the follow-up until that view's queued work, and
            // the winner row's pending layout, have had a turn on the UI thread.
            candyController.currentGame.state.findStreamLayout("3").post(new Query(1, metals, this, new ResultCallback(this, q, 15)));
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    /**
     * Removes each child of linGameList tagged "game", cancelling any running animation on it
     * first. It then tears down controls.primary: it stops the primary view's animation, empties
     * it and detaches it from its parent. The primary field itself keeps its reference.
     */
    public final void clearGameViews(ViewGroup linGameList) {
        try {
            int a = 0;
            while (true) {
                try {
                    // The child count is re-read on every pass.
                    if (a >= linGameList.getChildCount()) {
                        break;
                    }
                    View alpha = linGameList.getChildAt(a);
                    GameBroadcastController candyController = this.gameHost;
                    candyController.currentGame.getClass();
                    // Only views tagged as game views are removed.
                    if ("game".equals(alpha.getTag(99883322))) {
                        try {
                            if (alpha.getAnimation() != null) {
                                // The listener is cleared before cancel, because cancelling an
                                // Android Animation notifies its listener of the end; this keeps
                                // end-of-animation callbacks from firing for views being cleared.
                                alpha.getAnimation().setAnimationListener(null);
                                alpha.getAnimation().cancel();
                                alpha.clearAnimation();
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.e(e, true);
                        }
                        removeGameView(linGameList, alpha, null);
                    }
                    a++;
                } catch (Exception e2) {
                    CrashReporter.instance.e(e2, true);
                    return;
                }
            }
            GameBroadcastController candyController1 = this.gameHost;
            RelativeLayout rlValue = (RelativeLayout) candyController1.currentGame.controls.primary;
            if (rlValue != null) {
                LottieAnimationView animationView = (LottieAnimationView) rlValue.getTag();
                if (animationView != null) {
                    animationView.cancelAnimation();
                    ((RelativeLayout) candyController1.currentGame.controls.primary).removeAllViews();
                }
                if (((RelativeLayout) candyController1.currentGame.controls.primary).getParent() != null) {
                    ((RelativeLayout) ((RelativeLayout) candyController1.currentGame.controls.primary).getParent()).removeView((RelativeLayout) candyController1.currentGame.controls.primary);
                }
            }
        } catch (Exception e3) {
            CrashReporter.instance.e(e3, true);
        }
    }

    /**
     * Makes v visible, puts it at start_loc through its translation, and posts a SpringMoveTask
     * that receives target, the stiffness and damping ratio, the start point and oneAfter. Setting
     * the translation now keeps the first drawn frame at start_loc rather than at the view's old
     * spot.
     */
    public final void moveView(View v, Point start_loc, Point target, AsyncCallback oneAfter, float defaultStiffness, float dampingRatio) {
        try {
            v.setVisibility(View.VISIBLE);
            v.setTranslationX((float) start_loc.x);
            v.setTranslationY((float) start_loc.y);
            v.post(new SpringMoveTask(this, v, oneAfter, target, defaultStiffness, dampingRatio, start_loc));
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    /**
     * If viewGroup is null or the view already has no parent, oneAfter-style completion is
     * immediate: animationCallback.onSuccesfull() runs at once with nothing posted. Otherwise a
     * Query carrying the group, the view and the callback is posted to the activity's main
     * handler. A null firstFragment throws inside the try and is reported, and the callback is
     * then not called.
     */
    public final void removeGameView(ViewGroup viewGroup, View firstFragment, AsyncCallback animationCallback) {
        try {
            if (viewGroup == null || firstFragment.getParent() == null) {
                if (animationCallback != null) {
                    animationCallback.onSuccesfull();
                    return;
                }
                return;
            }
            Query query = new Query(viewGroup, 0, firstFragment, animationCallback);
            this.activity.getMainHandler().post(query);
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }

    /**
     * Plays "sparkle2.zip" and "sparkle.zip" once each, centred in displayedChild, and after 3000
     * ms posts a DispatchRunnable for displayedChild. Nothing happens when nodes is null. The
     * no-argument Handler is bound to the calling thread's Looper, so this must be called on a
     * thread that has one, such as the UI thread.
     */
    public final void playSparkle(RelativeLayout displayedChild, LinearLayout nodes) {
        if (nodes != null) {
            AnimationParams sparkle2 = AnimationParams.createCentered();
            sparkle2.activity = this.activity;
            sparkle2.container = displayedChild;
            sparkle2.source = "sparkle2.zip";
            sparkle2.repeatCount = 1;
            AnimationLoader loader = AnimationLoader.INSTANCE;
            loader.createView(sparkle2);
            AnimationParams sparkle = AnimationParams.createCentered();
            sparkle.activity = this.activity;
            sparkle.container = displayedChild;
            sparkle.source = "sparkle.zip";
            sparkle.repeatCount = 1;
            loader.createView(sparkle);
            new Handler().postDelayed(new DispatchRunnable(this, displayedChild, 20), 3000);
        }
    }

    /**
     * Runs showTextAnimationOnUi directly on the main thread; from any other thread it reposts the
     * call through runOnUiThread as a DeferredLayoutUpdate. The request is dropped silently when
     * the parent's context is not a BaseActivity. The lock only covers this dispatch, not the UI
     * work that is posted.
     */
    public final synchronized void showTextAnimation(ViewGroup parentview, String msgString, Point point, int attr_id, int str_size) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showTextAnimationOnUi(parentview, msgString, point, attr_id, str_size);
        } else if (parentview.getContext() instanceof BaseActivity) {
            ((BaseActivity) parentview.getContext()).runOnUiThread(new DeferredLayoutUpdate(this, parentview, msgString, point, attr_id, str_size));
        }
    }

    /**
     * Shows msgString as HTML in a new text-animation view inside parentview. Any children already
     * tagged with the same attr_id are removed first, so only one caption per attr_id stays on
     * screen. The new view is tagged as a game view, added invisible, and handed to
     * PositionRunnable with the position, the parent and the text.
     */
    public final void showTextAnimationOnUi(ViewGroup parentview, String msgString, Point potision, int attr_id, int str_size) {
        try {
            ArrayList<View> removeparentviews = null;
            for (int i = 0; i < parentview.getChildCount(); i++) {
                View viewparentview = parentview.getChildAt(i);
                // The text view's id doubles as a tag key for the caption id. A child holding a
                // non-Integer tag under this key throws ClassCastException, which is caught and
                // stops the whole call.
                Integer attributeid = (Integer) viewparentview.getTag(R.id.broadcast_textanimation_text);
                if (attributeid != null && attributeid.intValue() == attr_id) {
                    if (removeparentviews == null) {
                        removeparentviews = new ArrayList<>();
                    }
                    removeparentviews.add(viewparentview);
                }
            }
            // Matches are collected first and removed afterwards, so removing does not shift the
            // indices still being scanned.
            if (removeparentviews != null) {
                Iterator<View> it = removeparentviews.iterator();
                while (it.hasNext()) {
                    parentview.removeView(it.next());
                }
            }
            View textAnimationRootView = this.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_textanimation_layout), null);
            TextView textAnimationTextView = (TextView) textAnimationRootView.findViewById(R.id.broadcast_textanimation_text);
            // The message is parsed as HTML, so markup in msgString is rendered rather than shown
            // as text.
            textAnimationTextView.setText(Html.fromHtml(msgString));
            textAnimationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) str_size);
            textAnimationRootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            parentview.addView(textAnimationRootView);
            this.gameHost.currentGame.getClass();
            textAnimationRootView.setTag(99883322, "game");
            // Tagging the view with attr_id lets the next call with the same id find and replace
            // it.
            textAnimationRootView.setTag(R.id.broadcast_textanimation_text, attr_id);
            textAnimationRootView.setVisibility(View.INVISIBLE);
            textAnimationRootView.post(new PositionRunnable(this, potision, textAnimationRootView, parentview, msgString, 7));
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }
}

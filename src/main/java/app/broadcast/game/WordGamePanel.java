/*
 * Builds and drives the word-game panel of a live broadcast. The constructor wires a game overlay
 * state, a puzzle queue manager, and a control overlay with its animator around the same
 * controller, activity and broadcast panel. bind creates or reuses the game view through
 * ensureGameView, sets up the sound, host and play-link controls, shows the bid and time from the
 * controller's stats, and then hands the view to the game handler. reset tears down the animator's
 * views, the queue lists and the tagged stream layers. The static soundOn flag is shared by every
 * panel.
 */
package app.broadcast.game;

import app.broadcast.BroadcastGameOverlay;
import app.broadcast.BroadcastPanel;
import app.broadcast.BroadcastChatController;
import app.broadcast.AnimationStepListener;
import app.call.BroadcastOverlay;
import app.util.ActionClickListener;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;
import app.base2.AsyncCallback;

import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.AnimatorBuilder;
import com.mobile.eris.custom.IntRange;
import com.mobile.eris.custom.MarginUpdater;
import com.mobile.eris.model.ChatMessage2;

import java.util.ArrayList;
import java.util.HashMap;

public final class WordGamePanel {
    
    /**
     * Tri-state: null until updateSoundIcon picks a default, then true or false. Because it is
     * static, the choice outlives a single panel.
     */
    public static Boolean soundOn;

    public final GameBroadcastController game;
    public final LiveVideoBroadcastActivity activity;
    public final BroadcastPanel overlay;
    public View gameView;
    public ViewGroup itemsLayout;
    public final AudioManager audioManager;
    public ViewGroup gameContainer;
    public final PuzzleQueueManager cache;

    public final BroadcastOverlay controls;
    public final BroadcastGameOverlay state;
    /**
     * Set once the user toggles sound, so the automatic default is not computed again afterwards.
     */
    public boolean soundToggled;

    public WordGamePanel(final GameBroadcastController game, final LiveVideoBroadcastActivity activity,
                         final BroadcastPanel overlay) {
        this.game = game;
        this.activity = activity;
        this.overlay = overlay;
        // Used only to check for a wired headset when picking the sound default.
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The helpers below each receive the same controller, activity and broadcast panel; their
        // lists and maps start empty here.
        final BroadcastGameOverlay gameOverlay = new BroadcastGameOverlay();
        gameOverlay.rootView = new ArrayList<>();
        gameOverlay.selectedIndex = 0;
        gameOverlay.game = game;
        gameOverlay.activity = activity;
        gameOverlay.cachedData = overlay;
        gameOverlay.screenPoint = AppUtils.getScreenSize(activity);
        gameOverlay.animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        this.state = gameOverlay;
        final PuzzleQueueManager queueManager = new PuzzleQueueManager();
        queueManager.candidates = new ArrayList<>();
        queueManager.reserved = new ArrayList<>();
        queueManager.recentPlayers = new ArrayList<>();
        queueManager.queues = new HashMap<>();
        queueManager.controller = game;
        queueManager.activity = activity;
        this.cache = queueManager;
        final BroadcastOverlay gameControls = new BroadcastOverlay(7);
        gameControls.secondary = game;
        gameControls.tertiary = activity;
        gameControls.primary = overlay;
        // The animator is stored in the overlay's extra field, where reset later casts it back.
        final BroadcastGameAnimator animator = new BroadcastGameAnimator();
        animator.gameHost = game;
        animator.activity = activity;
        animator.helper = overlay;
        gameControls.extra = animator;
        AppUtils.getScreenSize(activity);
        this.controls = gameControls;
    }

    /**
     * More options is made visible only in compact or split layout. Clicks go to a
     * MenuClickListener bound to this panel, and any failure while building the menu is reported
     * rather than thrown.
     */
    public static void showMenu(final WordGamePanel panel, final View view) {
        final GameBroadcastController self = panel.game;
        try {
            final PopupMenu menu = ViewHelper.createPopupMenu(panel.activity, view);
            menu.getMenuInflater().inflate(R.menu.wordgame_menu, menu.getMenu());
            if (self.isCompactLayout() || self.isSplitLayout())
                menu.getMenu().findItem(R.id.action_more_options).setVisible(true);
            ViewHelper.setMenuItemIcon(menu.getMenu(), R.id.action_wordgame_refresh,
                    R.drawable.icon_refresh, 8, R.color.monsoon);
            ViewHelper.setMenuItemIcon(menu.getMenu(), R.id.action_wordgame_close,
                    R.drawable.icon_close, 8, R.color.monsoon);
            ViewHelper.setMenuItemIcon(menu.getMenu(), R.id.action_wordgame_finish,
                    R.drawable.icon_exit, 7, R.color.monsoon);
            ViewHelper.setMenuItemIcon(menu.getMenu(), R.id.action_more_options,
                    R.drawable.icon_view_more, 7, R.color.monsoon);
            menu.setOnMenuItemClickListener(new MenuClickListener(panel));
            menu.show();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * With clearQueue true, the static leaderboard is also emptied, which affects every
     * PuzzleQueueManager. Otherwise only this panel's lists are cleared. Only type-cache keys 0
     * and 1 are dropped.
     */
    public final void reset(boolean clearQueue) {

        // Clear the animation, stream and item layouts
        final BroadcastGameAnimator animator = (BroadcastGameAnimator) controls.extra;
        final AppCompatActivity animatorActivity = animator.activity;
        animator.clearGameViews((ViewGroup) animatorActivity.findViewById(R.id.broadcast_gif_animation_view));
        animator.clearGameViews((ViewGroup) animatorActivity.findViewById(R.id.broadcast_stream_view));
        animator.clearGameViews((ViewGroup) animatorActivity.findViewById(R.id.broadcast_items_layout));

        // Clear the queued lists
        final PuzzleQueueManager queueManager = this.cache;
        try {
            // Only the list clears are guarded: a failure stops the remaining clears and is
            // reported, and the layer removal below still runs.
            queueManager.candidates.clear();
            queueManager.reserved.clear();
            queueManager.recentPlayers.clear();
            if (clearQueue)
                PuzzleQueueManager.leaderboard.clear();
            final HashMap typeCache = queueManager.queues;
            typeCache.remove(Integer.valueOf(0));
            typeCache.remove(Integer.valueOf(1));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

        // Remove the tagged layers and reset the overlay state
        state.removeStreamLayouts("3");
        state.removeStreamLayouts("2");
        state.removeStreamLayouts("1");
        state.removeStreamLayouts("0");
        state.overlaysReady = false;
    }

    /**
     * Re-inflates when the view was never made or has been detached from its parent, so the next
     * bind rebuilds a panel that was taken off screen; an attached view is kept as it is.
     */
    public final void ensureGameView() {
        if (gameView == null || gameView.getParent() == null) {
            final RelativeLayout layout = activity.findViewById(R.id.broadcast_items_layout);
            final LayoutInflater inflater = activity.getLayoutInflater();
            final int position = 0;
            // Inflated without a parent, so the layout params are set by hand below.
            gameView = inflater.inflate(R.layout.broadcast_game_public_view, null);
            // Remove broadcast_game_view first before adding it to the main layout
            final int childCount = layout.getChildCount();
            View viewToRemove = null;
            // Only the first child with the broadcast_game_view id is removed, because the loop
            // breaks there.
            for (int i = 0; i < childCount; i++) {
                final View view = layout.getChildAt(i);
                if (view.getId() == R.id.broadcast_game_view) {
                    viewToRemove = view;
                    break;
                }
            }
            if (viewToRemove != null)
                layout.removeView(viewToRemove);
            // Index 0 places the game view first among the items layout's children, so later
            // children draw over it.
            layout.addView(gameView, position);

            // Full screen width with wrapped height, centred, and shifted down by the top-counts
            // height so it sits below that strip.
            final int width = AppUtils.getScreenSize(activity).x;

            final RelativeLayout.LayoutParams lp
                    = new RelativeLayout.LayoutParams(
                            width,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            gameView.setLayoutParams(lp);
            gameView.setY(overlay.getTopCountsHeight());
        }
    }

    /**
     * ensureGameView must run first, since every lookup below reads gameView. Any exception is
     * reported and the rest of binding, including the handoff to attachGameView, is skipped.
     */
    public final void bind(final AsyncCallback callback) {
        final GameBroadcastController self = this.game;
        try {
            ensureGameView();
            ViewGroup view = gameView.findViewById(R.id.broadcast_game_view_layout);
            view.setOnClickListener(new ActionClickListener(17));

            // Split and compact layouts get 6dp padding on three sides, none at the bottom, and
            // zero side margins.
            if (self.isSplitLayout() || self.isCompactLayout()) {
                int padding = AppUtils.dpToPx(activity, 6);
                view.setPadding(padding, padding, padding, 0);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                lp.leftMargin = 0; lp.rightMargin = 0;
                view.setLayoutParams(lp);
            }

            final ImageView sound = gameView.findViewById(R.id.broadcast_game_soundonoff);
            sound.setOnClickListener(new ImageClickListener(this, sound, 0));
            
            View linkView = gameView.findViewById(R.id.broadcast_game_playlink_wrapper);

            // Called with false so only the automatic default applies; a toggle the user made
            // earlier is kept.
            updateSoundIcon(sound, false);

            // Host controls appear only when the controller is active. The auto and open-letter
            // buttons stay hidden in compact or split layout, while the overflow and new-game
            // buttons are shown in every layout.
            if (self.active) {
                gameView.findViewById(R.id.broadcast_game_play_text).setVisibility(View.GONE);
                
                ImageView auto = gameView.findViewById(R.id.broadcast_game_auto);
                ImageView letter = gameView.findViewById(R.id.broadcast_game_openletter);
                ImageView overflow = gameView.findViewById(R.id.broadcast_game_menu);
                ImageView start = gameView.findViewById(R.id.broadcast_game_new);
                start.setVisibility(View.VISIBLE);

                if (self.isCompactLayout() || self.isSplitLayout()) {
                    auto     .setVisibility(View.GONE);
                    letter   .setVisibility(View.GONE);
                } else {
                    auto  .setVisibility(View.VISIBLE);
                    letter.setVisibility(View.VISIBLE);
                    // ButtonListener codes are bound here as 0 for open letter, 1 for auto, 2 for
                    // new game and 3 for the play link.
                    letter.setOnClickListener(new ButtonListener(this, 0));
                    auto  .setOnClickListener(new ButtonListener(this, 1));
                }

                overflow.setVisibility(View.VISIBLE);
                overflow .setOnClickListener(new ImageClickListener(this, overflow, 1));
                start    .setOnClickListener(new ButtonListener(this, 2));

                // The game start is reported with the broadcaster's user id and the current stats.
                self.presenter.reportGameStart(overlay.broadcast.getUserId(), getStats());
            }
            
            linkView.setVisibility(View.VISIBLE);
            linkView.setOnClickListener(new ButtonListener(this, 3));
            TextView diamond = gameView.findViewById(R.id.broadcast_game_diamond);
            TextView time = gameView.findViewById(R.id.broadcast_game_time);
            // Both values come from getStats, which asks the game handler again on each call.
            diamond.setText(String.valueOf(getStats().bidAmount));
            time.setText(DateUtils.formatDuration(getStats().baseScore));
            
            // Last step, once every control on the view is set up.
            self.gameHandler.attachGameView(gameView, callback);

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Delegates to the game handler each time; nothing is cached here.
     */
    public final BaseRequest getStats() {
        return game.gameHandler.getStats();
    }

    public final ViewGroup getItemsLayout() {
        // Looked up once and cached, so later calls return the same view even if the activity's
        // layout changes.
        if (itemsLayout == null)
            itemsLayout = activity.findViewById(R.id.broadcast_items_layout);
        return itemsLayout;
    }

    public final void bindWord(final ImageView image, final ChatMessage2 word) {
        overlay.loadAvatarImage(image, word);
    }
    
    /**
     * With isUserInitiated true the flag flips, but only once a default exists. Otherwise a
     * default is chosen only when none exists and the user has not toggled. Example: an active
     * game with no headset gives false and the off icon, while an inactive game gives true. A null
     * flag returns early and leaves the icon unchanged.
     */
    public final void updateSoundIcon(final ImageView view, final boolean isUserInitiated) {
        final GameBroadcastController self = game;
        final boolean enabled;
        try {
            if (isUserInitiated) {
                if (soundOn != null) {
                    soundOn = !soundOn;
                    soundToggled = true;
                }
            }
            else if (!soundToggled && soundOn == null) {
                soundOn = !self.active || audioManager.isWiredHeadsetOn();
            }
            if (soundOn == null)
                return;
            enabled = soundOn;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }
        final Context context = activity;
        try {
            if (!enabled)
                view.setImageDrawable(context.getDrawable(R.drawable.icon_sound_off));
            else view.setImageDrawable(context.getDrawable(R.drawable.icon_sound_on));
            // The handler gets the same value the icon shows.
            self.gameHandler.setSoundOn(soundOn);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
    
    /**
     * Unknown (null) diamonds give false, and an equal balance is enough: 50 diamonds against a
     * bid of 50 returns true.
     */
    public final boolean canAfford() {
        final BroadcastPanel input = overlay;
        return input.broadcast.getDiamonds() != null && input.broadcast.getDiamonds()
                >= getStats().bidAmount;
    }

    /**
     * The container's tag holds the last requested right margin, and asking for the same value
     * returns false without animating. Otherwise the right margin animates from its current value
     * to position over 500 ms, or over 100 ms with an AnimationStepListener in split layout.
     * Example: with tag 40, position 40 gives false, while position 0 starts an animation and
     * returns true.
     */
    public final boolean updateContainer(int position) {
        final RelativeLayout container
                = gameView.findViewById(R.id.broadcast_game_container);
        final Object tag = container.getTag(R.id.broadcast_game_container);
        if (tag != null && (int) tag == position)
            return false;
        container.setTag(R.id.broadcast_game_container, position);
        
        AnimationStepListener listener = null;

        int duration = 500;
        
        if (game.isSplitLayout()) {
            duration = 100;
            listener = new AnimationStepListener(this, position, 2);
        }
        
        final AnimatorBuilder builder = new AnimatorBuilder(container);
        // The range is set only when a margin updater is available, but the animation is started
        // either way.
        if (builder.ensureMarginUpdater()) {
            final MarginUpdater updater = builder.marginUpdater;
            updater.rightRange = new IntRange(updater.marginParams.rightMargin, position);
        }
        builder.setDuration(duration);
        builder.addListener(listener);
        builder.start();
        
        return true;
    }

}

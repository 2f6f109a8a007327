/*
 * Plays short game sound effects from app assets through a shared media holder, with each sound
 * keyed by a numeric id. The game, audio manager, holder and enabled flag are fields set from
 * outside, and all of them must be in place before a sound plays. Each playback gets a
 * PlaybackEndListener, which releases that id's player when the clip ends. releaseSounds frees the
 * fixed set of effect ids in one pass.
 */
package app.broadcast.game;

import android.media.AudioManager;

import app.call.MediaViewHolder;

import app.util.AppGlobals;
import app.util.DateUtils;
import helpers.ValueUtils;

public final class SoundPlayer {
    public AudioManager audioManager;
    public MediaViewHolder effectQueue;
    public JBlockView game;
    public boolean soundEnabled;

    /**
     * Counts 1 and 2 pick their sound by the bonus flag, counts of 3 and more pick by size alone,
     * and bonus is ignored there. Counts of 0 or less play nothing. Example: count 7 passes the
     * count >= 5 test first and plays multiple5_explosion.
     */
    public final void playExplosion(int count, boolean bonus) {
        if (count == 1 && !bonus) {
            playSound("single_explosion", 99993);
            return;
        }
        if (count == 1 && bonus) {
            playSound("single_bonus_explosion", 99994);
            return;
        }
        if (count == 2 && !bonus) {
            playSound("multiple_explosion", 99995);
            return;
        }
        if (count == 2 && bonus) {
            playSound("multiple_bonus_explosion", 99996);
            return;
        }
        if (count >= 5) {
            playSound("multiple5_explosion", 999921);
            return;
        }
        if (count >= 4) {
            playSound("multiple4_explosion", 999920);
            return;
        }
        if (count >= 3) {
            playSound("multiple3_explosion", 999919);
        }
    }

    /**
     * The sound plays only when effects are enabled, the game is running, and the dialog-showing
     * state equals the host-view flag. The two flags computed below are 1 exactly when these two
     * disagree.
     */
    public final void playSound(String name, Integer soundId) {
        if (soundEnabled) {
            JBlockView session = this.game;
            if (session.gameHost.controller.isGameRunning()) {
                DialogHolder gameHost = session.gameHost;
                boolean bonusActive = gameHost.getPresenter().isDialogShowing();
                boolean hostView = session.isHostView;
                int active = bonusActive && !hostView ? 1 : 0;
                int inactive = !gameHost.getPresenter().isDialogShowing() && hostView ? 1 : 0;
                if (active == 0 && inactive == 0) {
                    String path = ValueUtils.concatThree("asset:///game/",
                            "game_start".equals(name) && !session.gameHost.getPresenter().isDialogShowing() ? "wordgame_start"
                            : "game_winner".equals(name) ? "wordgame_winner"
                            : "game_looser".equals(name) ? "wordgame_loser"
                            : "game_failure".equals(name) ? "wordgame_end" : "jblock_".concat(name), ".mp3");
                    // The volume is lowered to 0.2 only while the controller is active and no
                    // wired headset is plugged in. Otherwise null is passed and no explicit volume
                    // is set.
                    Float volume = session.gameHost.controller.active && !audioManager.isWiredHeadsetOn() ? Float.valueOf(0.2F) : null;
                    DateUtils.currentTimeMillis();
                    // The listener carries the same id, so the end-of-clip release frees the
                    // player that was started here.
                    PlaybackEndListener listener = new PlaybackEndListener(this, soundId);
                    effectQueue.playVideo(soundId, path, volume, listener, null);
                }
            }
        }
    }

    /**
     * All releases share one try block, so an exception on one id skips every id after it.
     */
    public final void releaseSounds() {
        MediaViewHolder holder = effectQueue;
        try {
            holder.releasePlayer(99991);
            holder.releasePlayer(99992);
            holder.releasePlayer(99993);
            holder.releasePlayer(99994);
            holder.releasePlayer(99995);
            holder.releasePlayer(99996);
            holder.releasePlayer(99997);
            holder.releasePlayer(99998);
            holder.releasePlayer(99999);
            holder.releasePlayer(999910);
            holder.releasePlayer(999913);
            holder.releasePlayer(999914);
            holder.releasePlayer(999915);
            holder.releasePlayer(999916);
            holder.releasePlayer(999917);
            holder.releasePlayer(999918);
            holder.releasePlayer(999919);
            holder.releasePlayer(999920);
            holder.releasePlayer(999921);
        } catch (Exception e) {
            AppGlobals.CrashReporter.instance.reportSafely(e, true);
        }
    }
}

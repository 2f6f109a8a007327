/*
 * A one-second countdown timer with two modes. In mode 0 it writes the remaining wait into every
 * view of game.waitTimeViews, switching their background below 10 seconds, and on finish hides
 * them, resets them, clears countdown and, if the game mode is loaded, posts action 5 to the main
 * thread. In any other mode it shows the remaining turn time in hintView and, while the microphone
 * is on, auto-reveals a letter and sends a game update once more than 15 seconds have passed since
 * turnStartTime. On finish it ends the game as lost unless the input equals the answer, ignoring
 * case.
 */
package app.broadcast.game;

import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.util.CrashReporter;
import app.util.DateUtils;

import com.mobile.android.eris.R;

import java.util.Iterator;

public final class WordGameTimer extends CountDownTimer {
    // 0 drives the definition wait-time views, any other value the turn timer
    public final int mode;
    public final BroadcastWordGame game;

    public WordGameTimer(BroadcastWordGame wordGame, long timeInFuture, int timerType) {
        super(timeInFuture, 1000L);
        mode = timerType;
        game = wordGame;
    }

    @Override
    public final void onFinish() {
        switch(mode) {
            default:
                try {
                    if(!game.gameState.input.equalsIgnoreCase(game.gameState.answer)) {
                        game.endGame(false);
                    }
                }
                catch(Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 0:
                try {
                    Iterator iterator = game.waitTimeViews.values().iterator();
                    do {
                        if(!iterator.hasNext())
                            break;
                        ((TextView)iterator.next()).setVisibility(View.GONE);
                    } while(true);
                    game.resetWaitTimeView();
                    game.gameState.countdown = 0;
                    // Posted through a Handler on the main looper so the action runs on the UI
                    // thread.
                    if(game.gameMode.loaded)
                        (new Handler(Looper.getMainLooper())).post(new GameActionRunnable(this, 5));
                }
                catch(Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch(mode) {
            default:
	            try {
		            // The cast applies before the division, and integer division truncates, so
		            // 9,999 ms shows as 9 seconds.
		            int timeInSeconds = (int)millisUntilFinished / 1000;
		            game.hintView.setText(BroadcastWordGame.formatTime(timeInSeconds));
		            if(game.microphoneOn) {
			            game.gameState.secondsLeft = timeInSeconds;
			            int time_out_ms = Math.round(15000.0F);
			            // after 15 seconds without progress the game moves on by itself
			            if(DateUtils.currentTimeMillis() - game.turnStartTime > time_out_ms) {
				            // Resetting the start time first makes the next automatic step wait
				            // another full 15 seconds.
				            game.turnStartTime = DateUtils.currentTimeMillis();
				            game.autoRevealLetter(true);
				            ((WordGameController)game).sendUpdateGame();
				            game.restoreMicrophone();
			            }
		            }
	            }
	            catch(Exception e) {
		            CrashReporter.instance.reportSafely(e, true);
	            }
	            break;
            case 0:
	            try {
		            int seconds_left = (int)millisUntilFinished / 1000;
		            game.gameState.countdown = seconds_left;
		            Iterator iterator = game.waitTimeViews.values().iterator();
		            do {
			            if(!iterator.hasNext())
				            break;
			            TextView waitViews = (TextView)iterator.next();
			            waitViews.setText(BroadcastWordGame.formatTime(seconds_left));
			            // Views tagged under the definition wait-time key keep their visibility;
			            // all others are made visible on each tick.
			            if(waitViews.getTag(R.id.broadcast_wordgame_definition_waittime) == null)
				            waitViews.setVisibility(View.VISIBLE);
			            // The warning background is set on every tick below 10 seconds and is not
			            // reverted here.
			            if(seconds_left < 10) {
				            Resources resources = game.activity.getResources();
				            waitViews.setBackground(resources.getDrawable(R.drawable.rounded_background_timer2));
			            }
		            } while(true);
	            }
	            catch(Exception e) {
		            CrashReporter.instance.reportSafely(e, true);
	            }
	            break;
        }
    }
}

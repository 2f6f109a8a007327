/*
 * Plays one JBlockEffects celebration effect chosen by index: 0 plays excellent, 1 highscore4, 2
 * highscore3 and 3 highscore, and any other value, negatives included, plays highscore2. Each call
 * is wrapped so that a failing effect is reported instead of thrown out of run().
 */
package app.broadcast.game;

import app.util.CrashReporter;

public final class PresenterActionRunnable implements Runnable {

    /**
     * Selects the effect; only 0 to 3 have their own case, and every other value goes to the
     * default.
     */
    public final int index;
    public final JBlockEffects owner;

    public PresenterActionRunnable(JBlockEffects host, int idx) {
        this.index = idx;
        this.owner = host;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                try {
                    JBlockEffects.playExcellentEffect(this.owner);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 1:
                try {
                    JBlockEffects.playHighscore4Effect(this.owner);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 2:
                try {
                    JBlockEffects.playHighscore3Effect(this.owner);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 3:
                try {
                    JBlockEffects.playHighscoreEffect(this.owner);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                try {
                    JBlockEffects.playHighscore2Effect(this.owner);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
}

package app.candy2;

/**
 * Settings held by the candy dialog (its auto-restart options): whether a finished game restarts
 * by itself, with the same level (repeat) or the next, after how many seconds. BroadcastController
 * creates one with seconds set to 20.
 */
public final class CandyConfig {

    public boolean repeat;
    public boolean enabled;
    public int seconds;
}

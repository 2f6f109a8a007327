package app.candy2;

/**
 * Settings held by the candy dialog; BroadcastController creates one with duration set to 20.
 */
public final class CandyConfig {

    public boolean visible;
    public boolean running;
    public int duration;
}

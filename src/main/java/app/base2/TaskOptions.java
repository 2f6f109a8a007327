package app.base2;

/**
 * The default timer settings VersusSession.initDefaults builds (all off and empty).
 */
public final class TaskOptions {
    public boolean enabled;
    public String title;
    public String message;
    public Object listener;
    public boolean cancelable;
    public boolean visible;
    public boolean started;
    public Object icon;
    public Object tag;
    public Object data;
}

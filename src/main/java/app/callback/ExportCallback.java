package app.callback;

/**
 * The export step of the media editor (BackgroundTask kind 22) handed to MediaFrameComposer: its
 * owner is that task, whose target is the MediaTaskRunner.
 */
public final class ExportCallback {
    public final Object owner;

    public ExportCallback(Object owner) {
        this.owner = owner;
    }
}

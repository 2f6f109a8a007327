package app.chat.request;

/** Told when an action (follow, block, report, ...) has been done. */
public interface ActionCallback {
    void onComplete();
}

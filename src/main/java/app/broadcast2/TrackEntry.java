package app.broadcast2;

/**
 * A job kept in BroadcastController.getInstance().entries under its id; cancelling its progress
 * dialog marks it cancelled (PurchaseCallback.onCancel).
 */
public final class TrackEntry {
    public boolean cancelled;
}

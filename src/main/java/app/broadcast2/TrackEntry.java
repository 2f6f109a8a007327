package app.broadcast2;

/**
 * A job kept in BroadcastController.getInstance().entries under its id; cancelling its progress
 * dialog marks it cancelled (PurchaseCallback.onCancel).
 */
public final class TrackEntry {
    public boolean cancelled;
    /** The animations of the job (BroadcastController.cancelAnimations cancels them) and when it began. */
    public java.util.ArrayList animations;
    public long createdAt;
}

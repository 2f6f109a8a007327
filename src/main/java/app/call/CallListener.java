package app.call;

/**
 * The signalling side of one call, as PeerCall holds it (CallSignaler).
 */
public interface CallListener {
}

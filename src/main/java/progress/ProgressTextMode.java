package progress;

/**
 * What the middle of a CircleProgressView shows: PERCENT, the filled share in per cent.
 */
public enum ProgressTextMode {
    PERCENT
}

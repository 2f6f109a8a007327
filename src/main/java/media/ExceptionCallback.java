package media;

/**
 * Receives an exception that a media load ended with.
 */
public interface ExceptionCallback {
    void onException(Exception e);
}

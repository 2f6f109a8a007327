package app.chat.image;

/**
 * Callback interface for file upload results.
 */
public interface FileIdCallback {
    /**
     * Called once per uploaded id, so one upload can call it several times.
     */
    void onFileIdReady(Long fileId);
}

package chat.giphy;

import com.giphy.sdk.core.models.Media;

/**
 * Receives the GIF picked in a GiphyPanel opened for someone other than the chat input bar (the
 * media editor, the gift panel).
 */
public interface GifSelectListener {
    void onGifSelected(Media media);
}

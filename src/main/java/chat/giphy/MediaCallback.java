/*
 * Receives one loaded page of media items, or an error notice.
 */
package chat.giphy;

import java.util.List;

public interface MediaCallback {

    void onMediasLoaded(List list);
    void onError();
}

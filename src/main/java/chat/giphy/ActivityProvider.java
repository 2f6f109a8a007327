package chat.giphy;

import java.util.List;

/**
 * Hands a loaded page of the GIF service to its panel. The kind tells which feed asked: 0 search,
 * 1 GIFs, 2 stickers, 3 emoji, 4 texts; each page is shown the same way.
 */
public final class ActivityProvider implements MediaCallback {

    public final GiphyPanel panel;
    public final int kind;

    public ActivityProvider(GiphyPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onMediasLoaded(List list) {
        panel.showMedias(list);
    }

    @Override
    public void onError() {
        panel.loading = false;
        panel.showMedias(null);
    }
}

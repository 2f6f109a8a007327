/*
 * Runs the action for one GIF panel button, chosen by kind. Tab buttons reset paging and the
 * search query before switching, and any exception is reported instead of thrown.
 */
package chat.giphy;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.giphy.sdk.core.models.enums.MediaType;

import app.util.CrashReporter;

/**
 * The buttons of the GIF panel. Kinds 0-3: the trending GIFs, stickers, emoji and texts; 4: the
 * search bar opens; 5: the history; 6: the search bar closes; 7: the search text is cleared.
 */
public final class ViewClickListener implements View.OnClickListener {

    public final GiphyPanel panel;
    public final int kind;

    public ViewClickListener(GiphyPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (kind) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // Resetting the offset and query before a tab loads keeps an earlier search or
                    // page position from carrying over into the new feed.
                    panel.offset = 0;
                    panel.query = null;
                    panel.selectTab((ImageView) view);
                    if (kind == 0) {
                        // Kind 0 uses the panel's own GIF load and leaves mediaType as it was.
                        panel.loadGifs();
                    } else {
                        // Kinds 1-3 map to sticker, emoji and text. The provider gets kind + 1, so
                        // kind 1 becomes 2, which is the provider's sticker number, where 1 means
                        // GIFs.
                        MediaType type = kind == 1 ? MediaType.sticker : kind == 2 ? MediaType.emoji : MediaType.text;
                        panel.mediaType = type;
                        GiphyClient.instance.fetchTrending(type, 0, new ActivityProvider(panel, kind + 1));
                    }
                    break;
                case 4:
                    GiphyPanel.showSearch(panel);
                    break;
                case 5:
                    panel.offset = 0;
                    panel.query = null;
                    panel.selectTab((ImageView) view);
                    panel.loadHistory();
                    break;
                case 6:
                    panel.query = null;
                    // Closing search puts the tab icons back in place of the search bar and hides
                    // the keyboard of the search field's window.
                    panel.searchLayout.setVisibility(View.GONE);
                    panel.iconsLayout.setVisibility(View.VISIBLE);
                    ((InputMethodManager) panel.activity.getSystemService("input_method")).hideSoftInputFromWindow(panel.searchText.getWindowToken(), 0);
                    break;
                // Every kind above 6, not only 7, clears the search text.
                default:
                    panel.searchText.setText("");
                    break;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

package app.broadcast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.CrashReporter;
import chat.giphy.GiphyPanel;

/**
 * A class of several roles (the other parts add theirs). The GIF panel's scroll listener
 * (GiphyPanel): scrolling down hides the panel's bottom bar and loads the next page once the last
 * rows come into view, scrolling up shows the bar again.
 */
public final class CandyController extends RecyclerView.OnScrollListener {

    public GiphyPanel giphyPanel;

    public CandyController(GiphyPanel giphyPanel) {
        this.giphyPanel = giphyPanel;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        try {
            if (dy > 0) {
                giphyPanel.animateBottomBar(recyclerView, 8);
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int last = 0;
                for (int position : manager.findLastVisibleItemPositions(null)) {
                    last = Math.max(last, position);
                }
                if (last >= manager.getItemCount() - 6) {
                    GiphyPanel.loadMore(giphyPanel);
                }
            } else if (dy < 0) {
                giphyPanel.animateBottomBar(recyclerView, 0);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

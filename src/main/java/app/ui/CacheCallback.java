/*
 * Shows a stored copy of the top list while a fresh page is fetched. On success, a stored
 * ResultSet whose meta is a Cart with lines is turned into podium items by the page and put into
 * its adapter. Either callback then asks the page for page 0.
 */
package app.ui;

import com.mobile.eris.model.Cart;
import com.mobile.eris.model.ResultSet;

import app.base2.AsyncCallback;
import app.broadcast.TopListPage;
import app.util.CrashReporter;

/**
 * The top list's stored first page (kind 21): shown at once while the fresh page is asked for.
 */
public final class CacheCallback implements AsyncCallback {
    public final TopListPage page;
    public final int kind;

    public CacheCallback(TopListPage page, int kind) {
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void onSuccesfull(Object... params) {
        try {
            // A missing first parameter is treated as no stored copy.
            ResultSet stored = params.length > 0 ? (ResultSet) params[0] : null;
            if (stored != null && stored.getMeta() instanceof Cart && stored.getMeta().getLines() != null) {
                this.page.adapter.setItems(this.page.buildPodium(stored.getMeta().getLines()), false);
                this.page.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // Runs even when showing the stored copy threw, because the catch only reports.
        this.page.loadPage(0);
    }

    @Override
    public void onFailed(Object... params) {
        this.page.loadPage(0);
    }
}

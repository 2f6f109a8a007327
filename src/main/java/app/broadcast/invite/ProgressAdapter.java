package app.broadcast.invite;

import android.widget.GridView;

import app.base2.BaseGridController;
import app.story.ContactGridAdapter;

/** The grid of the people chosen on the invitation panel. */
public final class ProgressAdapter extends BaseGridController {
    public ContactListController owner;
    public ContactListController host;
    public ContactGridAdapter gridAdapter;

    @Override
    public final void loadPage(int pageIndex) {
    }

    /** The chosen people go into the grid. */
    public final void inflateContent(GridView grid) {
        this.adapter = gridAdapter;
        attachGrid(grid);
    }
}

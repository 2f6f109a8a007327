package app.broadcast.invite;

import app.base2.BaseGridController;

public final class ProgressAdapter extends BaseGridController {
    public ContactListController owner;

    @Override
    public final void loadPage(int pageIndex) {
    }
}

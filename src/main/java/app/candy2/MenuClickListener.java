/*
 * Handles the candy game's popup menu. The help item opens the help dialog and the refresh item
 * calls restartGame(true, false); each returns true when its action succeeds. Any other item id,
 * or an exception thrown by either action, returns false, which tells PopupMenu the click was not
 * consumed.
 */
package app.candy2;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;

import app.util.CrashReporter;

public final class MenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final CandyGameController controller;

    public MenuClickListener(CandyGameController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        try {
            int itemId = menuItem.getItemId();
            CandyGameController controller = this.controller;
            switch (itemId) {
                case R.id.action_candygame_help:
                    try {
                        CandyGameController.showHelpDialog(controller);
                        return true;
                    } catch (Exception e2) {
                        CrashReporter.instance.e(e2, true);
                        return false;
                    }
                case R.id.action_candygame_refresh:
                    try {
                        controller.restartGame(true, false);
                        return true;
                    } catch (Exception e3) {
                        CrashReporter.instance.e(e3, true);
                        return false;
                    }
                default:
                    return false;
            }
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
            return false;
        }
    }
}

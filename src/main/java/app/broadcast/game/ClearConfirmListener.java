/*
 * Asks for confirmation before the emoji puzzle is cleared. A tap opens a yes/no dialog whose yes
 * button passes this listener to an ActionClickListener with code 10, and whose no button uses a
 * DialogDismissListener.
 */
package app.broadcast.game;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.ActionClickListener;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.profile.DialogDismissListener;

public final class ClearConfirmListener implements View.OnClickListener {
    public final EmojiPuzzle screen;

    public ClearConfirmListener(EmojiPuzzle ep) {
        this.screen = ep;
    }
    
    @Override
    public final void onClick(View c) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(screen.activity, R.style.RoundedDialog);
            builder.setTitle(AppUtils.getString(R.string.general_confirmation));
            builder.setMessage(AppUtils.getString(R.string.broadcast_wordgame_solvepuzzle_clear_confirm));
            builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new ActionClickListener(this, 10));
            builder.setNegativeButton(AppUtils.getString(R.string.general_no), new DialogDismissListener(2));
            builder.create().show();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

}

/*
 * Click handler for the buttons of a game choice dialog. Each click first dismisses the
 * AlertDialog stored as the view's tag, then asks the owning GameBroadcastController to show the
 * game dialog for one code. The mode passed at construction picks the code: 0 gives "WG", 1 "PZ",
 * 2 "BB" and any other value "CC".
 */
package app.broadcast.game;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.CrashReporter;

public final class ButtonClickHandler implements View.OnClickListener {

    public final GameBroadcastController owner;
    public final View view;
    public final int mode;

    public ButtonClickHandler(GameBroadcastController gameBroadcastController, View PDFImageProducer, int screenX) {
        this.mode = screenX;
        owner = gameBroadcastController;
        view = PDFImageProducer;
    }

    @Override
    public void onClick(View v) {
        // The dialog must already be in the view's tag when the click comes. If the tag is missing
        // or is not an AlertDialog, the exception is reported and showGameDialog is never reached,
        // because the dismiss runs first.
        switch (mode) {
            case 0:
                try {

                    ((AlertDialog) view.getTag()).dismiss();
                    owner.showGameDialog("WG");
                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 1:                try {

                ((AlertDialog) view.getTag()).dismiss();
                owner.showGameDialog("PZ");
            } catch (final Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
                break;
            case 2:                try {

                ((AlertDialog) view.getTag()).dismiss();
                owner.showGameDialog("BB");
            } catch (final Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
                break;
            default:                try {

                ((AlertDialog) view.getTag()).dismiss();
                owner.showGameDialog("CC");
            } catch (final Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }

    }
}

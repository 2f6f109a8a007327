package app.broadcast.conference;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

/**
 * The seat-count dialog: the tapped choice (its row or its radio button) is the only one checked;
 * in a running conference (started) the choice applies at once and the dialog closes.
 */
public final class SeatDialogClickListener implements View.OnClickListener {
    public final ConferenceManager manager;
    public final RadioButton[] buttons;
    public final View[] wrappers;
    public final boolean started;
    public final View dialogView;

    public SeatDialogClickListener(ConferenceManager manager, RadioButton dynamicButton, RadioButton seat3Button, RadioButton seat6Button,
                                   RadioButton seat9Button, View dynamicWrapper, View seat3Wrapper, View seat6Wrapper, View seat9Wrapper,
                                   boolean started, View dialogView) {
        this.manager = manager;
        this.buttons = new RadioButton[]{dynamicButton, seat3Button, seat6Button, seat9Button};
        this.wrappers = new View[]{dynamicWrapper, seat3Wrapper, seat6Wrapper, seat9Wrapper};
        this.started = started;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setChecked(v == buttons[i] || v == wrappers[i]);
        }
        if (started) {
            ConferenceManager.applySeatSelection(manager, buttons[0], buttons[1], buttons[2], buttons[3]);
            if (dialogView.getTag() instanceof Dialog) {
                ((Dialog) dialogView.getTag()).dismiss();
            }
        }
    }
}

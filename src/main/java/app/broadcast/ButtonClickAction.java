package app.broadcast;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/** The call button of the broadcast screen (kind 9): the host goes live; a viewer asks to join on camera, or cancels the request. */
public final class ButtonClickAction implements View.OnClickListener {
    public final BroadcastPanel panel;
    public final AppCompatButton button;
    public final int kind;

    public ButtonClickAction(BroadcastPanel panel, AppCompatButton button, int kind) {
        this.panel = panel;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (panel.isHost()) {
            // The broadcaster's "go live" on the pre-broadcast screen: the stream warning first.
            new DispatchClickListener(panel, button, 9).onClick(view);
        } else if (panel.cameraState == 405) {
            BroadcastPanel.confirmCameraCancel(panel, null);
        } else {
            panel.showJoinOptions();
        }
    }
}

package app.broadcast;

import android.view.View;

/**
 * The tools over the face masks: 0 takes the mask or filter off the camera, 1 opens the face
 * models (the photos a face swap can use), 2 goes back from them to the masks, 3 (the row around
 * the stickers/filters switch) opens the switch's dropdown.
 */
public final class FaceMaskToolClickListener implements View.OnClickListener {
    public final FacePanel panel;
    public final int kind;

    public FaceMaskToolClickListener(FacePanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        BroadcastPanel broadcast = panel.activity.broadcastController;
        switch (kind) {
            case 0:
                broadcast.resetFaceEffectMode();
                panel.resetCartoonFilter();
                return;
            case 1:
                panel.loadFaceModels(false);
                return;
            case 3:
                if (panel.toolSpinner != null) {
                    panel.toolSpinner.performClick();
                }
                return;
            default:
                panel.setupToolSwitch(false);
        }
    }
}

package app.broadcast;

import android.view.View;
import android.widget.AdapterView;

/**
 * The spinners of the face mask panel: kind 1 switches between stickers (0) and filters (1),
 * kind 0 picks the face swap mode (0 normal, 1 mix, 2 monochrome). A selection the panel made
 * itself (tag "auto-selection") is not acted on.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final FacePanel panel;
    public final int kind;

    public SpinnerSelectionListener(FacePanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if ("auto-selection".equals(parent.getTag())) {
            parent.setTag(null);
            return;
        }
        if (kind == 1) {
            // the mode already shown (stickers 0, filters 1) is not loaded again: loading sets the adapter anew
            if ((position == 1) == !panel.isFaceMode) return;
            panel.loadFaceModels(position == 1);
        } else {
            panel.activity.broadcastController.setFaceEffectMode(position != 0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

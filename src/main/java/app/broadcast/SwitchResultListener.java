package app.broadcast;

import android.view.View;

import com.mobile.eris.custom.OnValueChangeListener;

import app.broadcast.game.BroadcastJBlockOptions;

/**
 * The switches of the block game's options: kind 29 starts rounds again by themselves (and shows
 * the choices that go with it), kind 15 deals new blocks for each new round.
 */
public final class SwitchResultListener implements OnValueChangeListener {
    public final int kind;
    public final View newBlocksBox;
    public final View restartRow;

    public SwitchResultListener(int kind) {
        this(null, null, kind);
    }

    public SwitchResultListener(View newBlocksBox, View restartRow, int kind) {
        this.kind = kind;
        this.newBlocksBox = newBlocksBox;
        this.restartRow = restartRow;
    }

    @Override
    public boolean onValueChanged(String label, boolean checked) {
        if (kind == 29) {
            BroadcastJBlockOptions.settings.visible = checked;
            newBlocksBox.setVisibility(checked ? View.VISIBLE : View.GONE);
            ((View) restartRow.getParent()).setVisibility(checked ? View.VISIBLE : View.GONE);
        } else {
            BroadcastJBlockOptions.settings.placed = checked;
        }
        return true;
    }
}

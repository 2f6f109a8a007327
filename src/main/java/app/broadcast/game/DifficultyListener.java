/*
 * Reacts to the difficulty radio group on a WordGameController: it maps the checked button to a
 * level, then has the controller refresh its open-letter label and diamond input.
 */
package app.broadcast.game;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.mobile.android.eris.R;

public final class DifficultyListener implements RadioGroup.OnCheckedChangeListener {
    
    public final TextView label;
    public final WordGameController panel;

    public DifficultyListener(final WordGameController panel, final TextView label) {
        this.panel = panel;
        this.label = label;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        final WordGameController panel = this.panel;
        // Easy, normal, hard and very hard map to levels 0 to 3; any other id leaves the level
        // unchanged, yet the two refresh calls below still run.
        if (checkedId == R.id.broadcast_wordgame_definition_radio_easy)
            panel.difficultyLevel = 0;
        else if (checkedId == R.id.broadcast_wordgame_definition_radio_normal)
            panel.difficultyLevel = 1;
        else if (checkedId == R.id.broadcast_wordgame_definition_radio_hard)
            panel.difficultyLevel = 2;
        else if (checkedId == R.id.broadcast_wordgame_definition_radio_veryhard)
            panel.difficultyLevel = 3;
        panel.updateOpenLetterCount(this.label);
        panel.updateDiamondInput();
    }
}

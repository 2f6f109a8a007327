/*
 * Reacts to spinner selections on a BroadcastPanel according to a code fixed at construction. Code
 * 0 stores the chosen position as the block-time index. Any other code resets filters and maps
 * positions 0, 1 and 2 to no gender filter, "F" and "M".
 */
package app.broadcast;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mobile.android.eris.R;

public final class OptionSelectionListener implements AdapterView.OnItemSelectedListener {
    public final BroadcastPanel owner;
    public final int method_id;
    private void restoreSelection(AdapterView parent) {
    }
    private void clearSelection(AdapterView parent) {
    }

    public OptionSelectionListener(BroadcastPanel owner, int method_id) {
        this.method_id = method_id;
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView parent, View selected, int position, long id) {
        switch(method_id) {
            case 0: {
                this.owner.blockTimeIndex = position;
                break;
            }
            default: {
                // resetFilters receives the key "S" and the position before genderFilter changes.
                BroadcastPanel.resetFilters(this.owner, "S", position);
                if (position == 0) {
                    owner.genderFilter = null;
                }
                else {
                    if (position == 1) {
                        owner.genderFilter = "F";
                    }
                    else {
                        // Positions above 2 leave genderFilter as it was.
                        if (position == 2) {
                            owner.genderFilter = "M";
                        }
                    }
                }
                // selected can be null, in which case no row is recolored; otherwise the chosen
                // row's text turns white.
                if (selected != null) {
                    TextView select_item = (TextView) selected.findViewById(R.id.textView);
                    select_item.setTextColor(selected.getResources().getColor(R.color.white));
                }
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        int action = this.method_id;
    }
}

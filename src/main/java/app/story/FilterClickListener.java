/*
 * Sends a click to its PickerPage: mode 0 calls loadFiltered with true (friend count), and any
 * other mode calls it with false (follower count).
 */
package app.story;

import android.view.View;

public final class FilterClickListener implements View.OnClickListener {
    public final int mode;
	public final PickerPage owner;
	
	public FilterClickListener(PickerPage pickerPage, int mode) {
	    this.mode = mode;
	    this.owner = pickerPage;
	}

	@Override
	public final void onClick(View view) {
	if (mode == 0) PickerPage.loadFiltered(owner, true);
	else PickerPage.loadFiltered(owner, false);
    }
}

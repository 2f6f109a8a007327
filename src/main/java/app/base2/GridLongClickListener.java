/*
 * Starts or extends multi-select on a long press. When the adapter has a selection manager, it is
 * published to app state if the grid lives in a MainActivity, and the row goes to it unless tagged
 * no-row-select.
 */
package app.base2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;

import app.util.CrashReporter;

public final class GridLongClickListener implements AdapterView.OnItemLongClickListener {

	public final BaseGridController controller;
	public final GridView gridView;

	public GridLongClickListener(BaseGridController controller, GridView gridView) {
		this.controller = controller;
		this.gridView = gridView;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int pos, long id) {
		BaseGridController controller = this.controller;
		try {
			if (controller.adapter.selectionManager != null) {
				if (gridView.getContext() instanceof MainActivity) {
					MainActivity.appState.selectionManager = controller.adapter.selectionManager;
				}
				if (!"no-row-select".equals(view.getTag(R.id.chat_ads_layout))) {
					controller.adapter.selectionManager.onItemClicked(view, pos);
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.report(e, true);
		}
		// Always consumes the long press, even when nothing was selected or an error was reported.
		return true;
	}
}

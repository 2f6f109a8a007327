/*
 * Turns a tap on a list row into a selection: the row position is looked up in the host's adapter,
 * and that item goes to selectItem. Errors are reported, not thrown.
 */
package com.mobile.eris.activity;

import app.util.CrashReporter;

import android.view.View;
import android.widget.AdapterView;

public final class LocationItemClickListener implements AdapterView.OnItemClickListener {

	public final LocationSelectorActivity activity;

    public LocationItemClickListener(final LocationSelectorActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
    	try {
    		LocationSelectorActivity locationSelectorActivity = this.activity;
    		locationSelectorActivity.selectItem(locationSelectorActivity.adapter.getItem(position));
    	} catch (final Throwable ex) {
        	CrashReporter.instance.reportSafely(ex, true);
        }
    }
}

/*
 * Closes the location selector with its result when a view is tapped. Both branches call
 * finishWithResult, so the action value does not change what happens.
 */
package com.mobile.eris.activity;

import android.view.View;

public final class LocationSelectorClickListener implements View.OnClickListener {
	
	public final int action;
    public final LocationSelectorActivity activity;

    public LocationSelectorClickListener(final LocationSelectorActivity activity, final int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
    	
    	switch (this.action) {

        case 0:
        	
        	this.activity.finishWithResult();
        	
            return;
            
        default:
        	
        	this.activity.finishWithResult();
    	
        }
        
    }
    
}

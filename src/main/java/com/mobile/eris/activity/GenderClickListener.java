package com.mobile.eris.activity;

import android.view.View;
import android.widget.RadioButton;

import com.mobile.eris.social.SocialNetwork;

public final class GenderClickListener implements View.OnClickListener {
	
	public final int action;
    public final RadioButton button;

    public GenderClickListener(final RadioButton button, final int action) {
        super();
        this.action = action;
        this.button = button;
    }

    @Override
    public final void onClick(final View view) {

        // Action 0 passes true and any other action passes false to onGenderSelected, always with
        // a null first argument.
        switch (this.action) {

        case 0:
            SocialNetwork.getInstance().onGenderSelected(null, this.button, true);
            return;
            
        default:
        	SocialNetwork.getInstance().onGenderSelected(null, this.button, false);
        }
    }
}

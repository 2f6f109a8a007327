package com.mobile.eris.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.mobile.eris.social.SocialNetwork;

public final class GenderClickListener implements View.OnClickListener {
	
	public final int action;
    public final RadioButton button;
    /** The social sign-up's missing-fields dialog the buttons are on (null on the sign-up screen). */
    public Dialog dialog;

    public GenderClickListener(final RadioButton button, final int action) {
        super();
        this.action = action;
        this.button = button;
    }

    public GenderClickListener(final SocialNetwork network, final Dialog dialog, final RadioButton button, final int action) {
        this(button, action);
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {

        // Action 0 passes true and any other action passes false to onGenderSelected, with the
        // dialog the buttons are on (none on the sign-up screen).
        switch (this.action) {

        case 0:
            SocialNetwork.getInstance().onGenderSelected(this.dialog, this.button, true);
            return;
            
        default:
        	SocialNetwork.getInstance().onGenderSelected(this.dialog, this.button, false);
        }
    }
}

/*
 * Holds the arguments of one gift confirmation. On tap it passes them, together with the
 * controller's current dialog, to GalroVexController.sendGiftFromPopup.
 */
package app.galrovex;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.model.Profile;

public final class ConfirmClickListener implements View.OnClickListener {
    public final GalroVexController page;
    public final boolean isSelfGift;
    public final boolean isAnimated;
    public final Profile gift;
    public final String giftId;
    public final boolean forceReload;


    public ConfirmClickListener(GalroVexController galroVexController, boolean isSelfGift, boolean isAnimated, Profile gift, String giftId, boolean forceReload) {
        this.page = galroVexController;
        this.isSelfGift = isSelfGift;
        this.isAnimated = isAnimated;
        this.gift = gift;
        this.giftId = giftId;
        this.forceReload = forceReload;
    }

    @Override
    public void onClick(View view) {
        GalroVexController galroVexController = this.page;
        // The dialog is read from the controller at click time, not captured in the constructor,
        // so the call gets whichever dialog the controller holds when the tap happens.
        AlertDialog dialog = galroVexController.dialog;

        Profile gift = this.gift;
        String giftId = this.giftId;
        boolean forceReload = this.forceReload;
        GalroVexController.sendGiftFromPopup(galroVexController, isSelfGift, isAnimated, gift, giftId, forceReload, dialog);
    }
}

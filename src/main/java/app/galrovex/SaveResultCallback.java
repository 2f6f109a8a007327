/*
 * Waits for an asynchronous result that supplies the gift's new address, then sends the gift
 * through GalroVexController.sendGiftViaApi with the kept dialog and refresh flag.
 */
package app.galrovex;

import androidx.appcompat.app.AlertDialog;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

import com.mobile.eris.model.Profile;

public final class SaveResultCallback implements AsyncCallback {
    public final String gifId;
    public final Profile gift;
    public final AlertDialog dialog;
    public final boolean refresh;

    @Override
    public final void onFailed(Object... results) {
    }

    public SaveResultCallback(GalroVexController page, Profile gift, AlertDialog dialog, String gifId, boolean refresh) {
        this.page = page;
        this.gift = gift;
        this.dialog = dialog;
        this.gifId = gifId;
        this.refresh = refresh;
    }

    @Override
    public void onSuccesfull(Object... results) {
        Profile gift = this.gift;
        try {
            // results[0] must be a String. A different type or an empty array throws, and the
            // catch reports it.
            gift.setAddress((String) results[0]);
            GalroVexController controller = this.page;
            String coinType = this.gifId;
            // gifId is parsed as a decimal int. Text that is not numeric throws
            // NumberFormatException, which is reported, and nothing is sent.
            controller.sendGiftViaApi(dialog, gift, Integer.parseInt(coinType), refresh);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
    public final GalroVexController page;
}

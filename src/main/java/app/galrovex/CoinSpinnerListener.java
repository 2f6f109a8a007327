/*
 * Handles selection in the gift coin spinner by storing the chosen coin price on the controller
 * and showing the total cost for the current gift count.
 */
package app.galrovex;

import app.util.AppUtils;
import app.util.CrashReporter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mobile.android.eris.R;

public final class CoinSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final GalroVexController owner;
    public final String[] coinValues;
    public final TextView coinInfoText;
    public final View countSpinner;

    public CoinSpinnerListener(GalroVexController owner, String[] coinValues, TextView coinInfoText, View countSpinner) {
        this.owner = owner;
        this.coinValues = coinValues;
        this.coinInfoText = coinInfoText;
        this.countSpinner = countSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        GalroVexController ctrl = this.owner;
        try {
            // coinPrice is set before the tag is read, so a non-numeric value aborts with no
            // change, but a missing count tag leaves the new price stored even though the text is
            // not updated.
            ctrl.coinPrice = Integer.parseInt(this.coinValues[position]);
            TextView coinInfo = this.coinInfoText;
            if (coinInfo != null) {
                // The total is price times the count kept in countSpinner's tag under the
                // broadcast_gift_count_spinner key; for example, a price of 10 and a count of 3
                // show 30.
                coinInfo.setText(AppUtils.getString(R.string.broadcast_gift_coin_info, Integer.valueOf(ctrl.coinPrice * ((Integer) this.countSpinner.getTag(R.id.broadcast_gift_count_spinner)).intValue())));
            }
            ((TextView) view.findViewById(R.id.textView)).setTypeface(null, Typeface.NORMAL);
        } catch (Exception ex) {
            CrashReporter.instance.log(ex, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}

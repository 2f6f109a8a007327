/*
 * Shows one screen of balance transactions. The "transactionType" intent extra picks the toolbar
 * title and is handed to a PickerPage, whose returned view fills the container. The toolbar's up
 * arrow closes the screen, and errors in setup or menu handling go to CrashReporter instead of
 * ending the app.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;

import app.story.PickerPage;
import app.util.AppUtils;
import app.util.CrashReporter;

public class BalanceTrnActivity extends BaseActivity {
    public String transactionType;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setContentView(R.layout.activity_balance_trn);
            Toolbar toolbar = (Toolbar) findViewById(R.id.balanceTrnToolbar);
            // With no extras on the intent, getExtras() returns null and this call throws, so the
            // catch below skips the rest of the setup and the layout gets no title and no
            // transaction list.
            this.transactionType = getIntent().getExtras().getString("transactionType");
            // Only the exact value "coin" gives the coin title; any other value, null included,
            // gives the diamond title.
            toolbar.setTitle(AppUtils.getString("coin".equals(this.transactionType) ? R.string.account_coin_transactions : R.string.account_diamond_transactions));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            PickerPage pickerPage = new PickerPage(2);
            pickerPage.host = this;
            ((RelativeLayout) findViewById(R.id.balance_trn_container)).addView(pickerPage.showBalanceTransactions(this.transactionType));
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            if (menuItem.getItemId() == android.R.id.home) {
                finish();
            }
            return super.onOptionsItemSelected(menuItem);
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
            // After an error the menu event is reported as handled.
            return true;
        }
    }
}

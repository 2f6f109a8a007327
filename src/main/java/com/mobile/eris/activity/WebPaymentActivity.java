/*
 * Shows the payment page for a store purchase in a WebView, loading the URL and headers held in
 * StoreRequest.instance.payResult, which must be set before this activity starts. finish can then
 * notify the purchasing activity and send request 133 through the loader.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import app.base2.SessionState;
import app.billing.PurchaseCallback;
import app.billing.PurchaseHandler;
import app.billing.StoreRequest;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Location2;

public class WebPaymentActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
	        setContentView(R.layout.activity_web_payment);
	
	        Toolbar toolbar = (Toolbar) findViewById(R.id.webPaymentPageToolbar);
	        toolbar.setTitle(AppUtils.getString(R.string.payment_title));
	
	        setSupportActionBar(toolbar);
	
	        if (getSupportActionBar() != null) {
	            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setDisplayShowHomeEnabled(true);
	        }
	        
	        WebView webView = (WebView) findViewById(R.id.webpayment_url);
			StoreRequest handler = StoreRequest.instance;
	        // A null payResult throws here and is only reported, leaving the page blank.
	        webView.loadUrl(handler.payResult.getUrl(), handler.payResult.getHeaders());
        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    @Override
     public final boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
        	// Handle item selection
        	if (menuItem.getItemId() == android.R.id.home) finish();
        	
        	return super.onOptionsItemSelected(menuItem);
        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        return true;
    }
    
    @Override
    public final void finish() {
    	// super.finish runs first, so the follow-up below happens while the activity is already
    	// closing.
    	super.finish();
    	
    	Location2 location = SessionState.instance.settings.getLocation();
		// The follow-up runs only when a location exists and its column is non-zero.
		if(location != null && location.getColumn() != 0) {
			PurchaseHandler purchaseHandler = StoreRequest.instance;
			try {
				BaseActivity baseActivity = purchaseHandler.activity;
				// The purchasing activity is told first if it implements PurchaseCallback. The
				// request with code 133 is sent whether or not it does, unless the callback
				// throws.
				if (baseActivity instanceof PurchaseCallback) ((PurchaseCallback) baseActivity).onPurchaseFinished();
				((ImageLoader) MainActivity.services.loader).sendRequest(purchaseHandler, 133, true);
			} catch (Throwable ex) {
	            CrashReporter.instance.reportSafely(ex, true);
	        }
		}
    }
}

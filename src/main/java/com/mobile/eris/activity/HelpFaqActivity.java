/*
 * Shows the help FAQ in a WebView under a toolbar with an Up button. The page URL joins the server
 * base URL, the app name and the default language. It is loaded with JavaScript enabled and an
 * ImagePagePresenter as the WebView client.
 */
package com.mobile.eris.activity;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.PurchaseCallback;
import com.mobile.eris.custom.ImagePagePresenter;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;

/** 
 * Application activity for displaying help faq web page. 
 */
public class HelpFaqActivity extends BaseActivity {

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		try {
			super.setContentView(R.layout.activity_help_faq);
			
			final Toolbar toolbar = (Toolbar) findViewById(R.id.themeToolbar);
			toolbar.setTitle(AppUtils.getString(R.string.app_help_faq));
			super.setSupportActionBar(toolbar);
			
			final ActionBar actionBar = super.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			}
			
			this.loadFaqPage();
			
		} 
		catch (final Throwable error) {
			CrashReporter.instance.reportSafely(error, true);
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		
		try {
			if(item.getItemId() == android.R.id.home) {
				super.finish();
			}
			
			return super.onOptionsItemSelected(item);
		} 
		catch (final Throwable error) {
			CrashReporter.instance.reportSafely(error, true);
		}
		
		return true;
	}
	
	public final void loadFaqPage(){
		
		final String serverUrl = AppHelper.getServerBaseUrl();
		final String appName = AppUtils.getString(R.string.app_name);
		PurchaseCallback.getPurchaseInstance();
		final String language = PurchaseCallback.getDefaultLanguage(this, true);
		
		// With base B, name A and language L, this gives
		// B/app/faq.xhtml?name=application&app=A&lang=L; the parts are joined as they are.
		final String url = serverUrl + "/app/faq.xhtml?name=application&app=" + appName 
			+ "&lang=" + language;
		final WebView webView = (WebView) findViewById(R.id.help_faq_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page loading events go to ImagePagePresenter(0).
		webView.setWebViewClient(new ImagePagePresenter(0));
		webView.loadUrl(url);
	}
}

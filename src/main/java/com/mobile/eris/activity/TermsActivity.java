/*
 * Sets up a toolbar titled with the terms string and an up arrow, then loads a page from the
 * server into the WebView. The intent's TYPE_BRODCASTING flag picks between the "broadcasting" and
 * "application" page, and the app name and language are passed as query parameters. Any failure
 * during setup goes to the crash reporter instead of ending the activity, and the up arrow closes
 * the screen.
 */
package com.mobile.eris.activity;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.PurchaseCallback;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;


/**
 * Shows the server's terms and privacy page in a WebView (opened from the login screen, the drawer's
 * policy links and, with TYPE_BRODCASTING true, before the first live broadcast).
 */
public class TermsActivity extends BaseActivity {

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			super.setContentView(R.layout.activity_terms);
			final Toolbar toolbar = (Toolbar) findViewById(R.id.themeToolbar);
			toolbar.setTitle(AppUtils.getString(R.string.login_policy_terms));
			super.setSupportActionBar(toolbar);
			final ActionBar actionBar = super.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			}
			// With the extra absent, the default false picks name=application. The app name and
			// the language are appended exactly as they come back.
			final String url = AppHelper.getServerBaseUrl() + "/app/terms.xhtml?name="
				+ (getIntent().getBooleanExtra("TYPE_BRODCASTING", false) ? "broadcasting" : "application")
				+ "&app=" + AppUtils.getString(R.string.app_name) + "&lang=" + PurchaseCallback.getDefaultLanguage(this, true);
			((WebView) findViewById(R.id.terms_webview)).loadUrl(url);
		} catch (final Throwable error) {
			// super.onCreate has already run above, so a failure here leaves a live activity
			// holding whatever views were set up before the error.
			CrashReporter.instance.reportSafely(error, true);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// The home item is the toolbar's up arrow enabled above, and it finishes this activity.
		// Every other item goes to the base class.
		if (item.getItemId() == android.R.id.home) {
			super.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

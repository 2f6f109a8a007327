/*
 * Shows a server-supplied message screen whose extra actions depend on a numeric info type passed
 * in the launching intent. onCreate hides every optional widget and then reveals only what the
 * type needs: a contact-admin button with a message counter, a restore button, or a verify button.
 * The counter starts at zero and is filled in later when request 24 completes. A successful
 * request 60 (restore) closes the screen and copies the returned profile fields into the session
 * account. Leaving through the home arrow or back may reset the session and open the login screen.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity implements ResponseHandler {

	public TextView adminMessagesView = null;
	public MainActivity mainActivity = null;
	public static final int DEFAULT_INFO_TYPE = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.activity_info_message);
			// This may be null; setupAdminActions checks it before sending the count request.
			this.mainActivity = (MainActivity) CallbackTask.getInstance().payload;

			Toolbar toolbar = (Toolbar) findViewById(R.id.infoPageToolbar);
			toolbar.setTitle(AppUtils.getString(R.string.info_msg_title));
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}

			// Both values come from intent extras. If the extras are missing, the resulting
			// exception is reported by the catch below, and the screen keeps only its layout and
			// toolbar.
			int type =  getIntent().getExtras().getInt("INFO_ID");
			String msg = getIntent().getExtras().getString("SERVER_MSG");

				TextView title = (TextView) findViewById(R.id.info_msg_title);
				TextView detail = (TextView) findViewById(R.id.info_msg_detail);
				Button verifyAction = (Button) findViewById(R.id.info_msg_verify);
				Button contactAdminAction = (Button) findViewById(R.id.info_msg_contact_admin);
				this.adminMessagesView = (TextView) findViewById(R.id.info_msg_admin_messages);

				// The title and the admin widgets start hidden, so a type that matches no branch
				// below shows only the formatted message.
				title.setText("");
				title.setVisibility(View.GONE);

				AppUtils.setFormattedText(detail, msg, false, null);
				contactAdminAction.setVisibility(View.GONE);
				adminMessagesView.setVisibility(View.GONE);
				// Type 1008 adds the admin actions only. Type 1007 needs a session account and
				// adds a restore button when the account code is "D". Types 1010 and 1011 also
				// show a verify button whose listener receives the type.
				if(type == 1008){
					setupAdminActions(contactAdminAction, adminMessagesView);
				} else if(SessionState.DEFAULT.account != null && type == 1007){

					setupAdminActions(contactAdminAction, adminMessagesView);

					if("D".equals(SessionState.DEFAULT.account.getCode())){
						AppCompatButton restoreAction = (AppCompatButton) findViewById(R.id.info_msg_restore_account);
						restoreAction.setVisibility(View.VISIBLE);
						restoreAction.setOnClickListener(new ActivityActionClickListener(this, 4));
					}
				} else if(type == 1010 || type == 1011 ){

					setupAdminActions(contactAdminAction, adminMessagesView);
					verifyAction.setVisibility(View.VISIBLE);
					verifyAction.setOnClickListener(new ActionClickListener(this, type, 0));
				}

		} catch (Throwable t) {
			CrashReporter.instance.reportSafely(t, true);
		}
	}

	/**
	 * Closes the screen. With goHome true and a session account in state "R" or "D", it first
	 * resets the session and starts LoginActivity with request code 5. Failures are reported with
	 * false as the second argument, unlike the other handlers here.
	 */
	public final void finishWithRedirect(boolean goHome) {
		try{

			if(goHome && SessionState.DEFAULT.account != null && ("R".equals(SessionState.DEFAULT.account.getState()) || "D".equals(SessionState.DEFAULT.account.getState()))){
				((MainActivity) CallbackTask.getInstance().payload).resetSession();
				Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
				startActivityForResult(intent, 5);
			}

			super.finish();

		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, false);
		}
	}

	/**
	 * Does nothing unless the session account has a booking id. Otherwise the counter shows 0
	 * until request 24 returns the real number, and the button and the counter share one listener
	 * so both open the same target.
	 */
	public final void setupAdminActions(Button contactAdminAction, TextView adminMessagesView) {
		try {
			if(SessionState.DEFAULT.account != null && SessionState.DEFAULT.account.getBookingId() != null){

				adminMessagesView.setText(AppUtils.getString(R.string.info_msg_admin_messages, 0));

				ActivityClickListener adminMsgClickListener = new ActivityClickListener(this, this, 4);
				contactAdminAction.setVisibility(View.VISIBLE);
				contactAdminAction.setOnClickListener(adminMsgClickListener);
				adminMessagesView.setOnClickListener(adminMsgClickListener);

				if(mainActivity != null && MainActivity.components.context != null){
					((ImageLoader) MainActivity.components.context).sendRequest(this, 24, true);
				}
			}

		} catch (Throwable t) {
			CrashReporter.instance.reportSafely(t, true);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {
			// The home arrow applies the same redirect rule as back, and the item is still passed
			// to the superclass afterwards.
			if (item.getItemId() == android.R.id.home) finishWithRedirect(true);
			return super.onOptionsItemSelected(item);
		} catch (Throwable t) {
			CrashReporter.instance.reportSafely(t, true);
			return true;
		}
	}

	@Override
	public final void onBackPressed() {
		// The superclass handles back first, and then finishWithRedirect may still start the login
		// screen.
		super.onBackPressed();
		finishWithRedirect(true);
	}

	// Request 24 loads the admin message count, request 60 restores the account.
	@Override
	public final String onPreExecute(MainActivity mainActivity, int requestID,
			Object... params) {
		// Returns the string resource that describes the request; any other request id gets null.
		if(requestID == 24){
			return AppUtils.getString(R.string.server_msg_adminmsgcount);
		} else if(requestID == 60){
			return AppUtils.getString(R.string.server_auth_restoreaccount);
		}

		return null;
	}

	@Override
	public final void onPostExecute(MainActivity mainActivity, int requestID,
			ServerResponse response) throws JSONException {

		// getInt throws JSONException when "data" is missing or not a number, and that exception
		// leaves this method as declared. For example, data 3 formats the counter string with 3.
		if(requestID == 24 && response.isSuccess()){
				JSONObject jObj = response.getJson();
				int count = jObj.getInt("data");
				Object[] objects = { count };
				adminMessagesView.setText(AppUtils.getString(R.string.info_msg_admin_messages, objects));
		}  else if(requestID == 60){
			if(response.isSuccess()){
				// goHome is false here, so the screen closes without the login redirect even if
				// the account was in state "R" or "D".
				finishWithRedirect(false);
				if(!response.getJson().isNull("data")){
					JSONObject jObj = response.getJson().getJSONObject("data");
					Booking booking = app.security.AppUtils.parseProfile(jObj);

					// Only these seven fields are copied onto the existing session object; every
					// other field on it keeps its value.
					Booking sessionAcct = SessionState.DEFAULT.account;
					if(sessionAcct != null){
						sessionAcct.setParentId(booking.getParentId());
						sessionAcct.setOwnerId(booking.getOwnerId());
						sessionAcct.setUrl(booking.getUrl());
						sessionAcct.setState(booking.getState());
						sessionAcct.setRank(booking.getRank());
						sessionAcct.setName(booking.getName());
						sessionAcct.setCode(booking.getCode());
					}

					mainActivity.refreshProfile(true);
				}

				// The account is saved even when the response carries no "data" object.
				if(SessionState.DEFAULT.account != null){
					DataCacheManager.getInstance().saveUserConfig(SessionState.DEFAULT.account, false);
				}
			}
		}
	}
}

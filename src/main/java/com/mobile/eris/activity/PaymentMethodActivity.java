/*
 * Shows and saves the user's payment method. onCreate takes the MainActivity stored as the
 * CallbackTask payload and asks it to run server action 93. As a ResponseHandler, this activity
 * then supplies the request path in onPreExecute and handles the reply in onPostExecute. A reply
 * to 93 is parsed into payment types and saved methods, and the type names fill a spinner whose
 * listener receives the parsed list. bindPaymentMethod fills the form from one type and one saved
 * method, shows bank fields only for type "W", and rebinds the save button with that type. A
 * successful reply to action 94 closes the screen.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.CustomSpinnerAdapter;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.FriendItem;
import com.mobile.eris.model.ProfileDetail;
import com.mobile.eris.model.ProfileList;
import com.mobile.eris.model.ServerResponse;

import app.chat.request.ResponseHandler;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to manage payment methods
 */
public class PaymentMethodActivity extends BaseActivity implements ResponseHandler {

	/**
	 * Taken from the CallbackTask payload in onCreate and used to send the fetch; onPostExecute
	 * uses its own mainActivity parameter instead of this field.
	 */
	public MainActivity mainActivity = null;

	/**
	 * Set from the launching intent's "monEmail" extra; it stays null if onCreate fails before
	 * reaching that step.
	 */
	public String email;

	public static final int DEFAULT_MODE = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every setup step shares this one catch, so a failure at any step is reported and skips
		// all later steps, including the fetch.
		try {
			// Inflate main view
			setContentView(R.layout.activity_payment_method);

		    // The caller must store a MainActivity in the CallbackTask singleton before starting
		    // this screen; any other payload type fails this cast, and a null payload fails later
		    // when the fetch is sent.
		    mainActivity = (MainActivity)CallbackTask.getInstance().payload;

			// Setup action bar
			final Toolbar myToolbar = findViewById(R.id.paymentMethodPageToolbar);
			myToolbar.setTitle(AppUtils.getString(R.string.paymentmethod_title));
			setSupportActionBar(myToolbar);
	        // getSupportActionBar can return null, so the up arrow is enabled only when a bar
	        // exists.
	        if (getSupportActionBar() != null) {
	            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setDisplayShowHomeEnabled(true);
	        }

	        // Get e-mail from bundle 
		    Bundle b = getIntent().getExtras();
		    // If the intent has no extras, b is null and this line throws, so the fetch below is
		    // never sent and the form stays empty.
		    email = b.getString("monEmail");
		    
			// Fetch payment method info from server
		    mainActivity.fetchFromServer(this, 93, true);
			
		} catch (Throwable th) {
			CrashReporter.instance.reportSafely(th, true);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Checks if home button
			int id = item.getItemId();
			
			// Navigate to parent activity on back button
	        if (id == android.R.id.home) {
	    		// After closing, the item is still passed to super, and the method returns
	    		// whatever super returns.
	    		finish();
	        }
	        
	        return super.onOptionsItemSelected(item);
		} catch (Throwable th) {
			CrashReporter.instance.reportSafely(th, true);
		}
		
		// Reached only when the handling above threw.
		return true;
	}

	@Override
	public final String onPreExecute(MainActivity mainActivity, int action, Object ...args) {

		// Returns the request path for the action; any action other than 93 or 94 gets null.
		if (action == 93) {
			return AppUtils.getString(R.string.server_finance_loadpaymentmethodinfo);
		}
		else if (action == 94) {
			// For a save, args[0] must be the payment type being saved. Its type code goes into
			// the query, and hasfield is true only when its field is non-empty. For example, a
			// type with field "Account id" sends hasfield=true.
			FriendItem entity = (FriendItem)args[0];

			// Each form field is read whether it is visible or not, so for a non-bank type the
			// hidden bank views still send their current text. Example: type "W" with no extra
			// field gives "...?type=W&hasfield=false&paymentmethod_nameonaccount=..." followed by
			// the other fields in this order.
			return AppUtils.getString(R.string.server_finance_savepaymentmethod) + "?" +
			   "type=" + entity.getType() +
			   "&hasfield=" + (!AppUtils.isEmpty(entity.getField())) +
			   "&paymentmethod_nameonaccount=" + fieldText(R.id.paymentmethod_nameonaccount) +
			   "&paymentmethod_iban=" + fieldText(R.id.paymentmethod_iban) +
			   "&paymentmethod_field=" + fieldText(R.id.paymentmethod_field) +
			   "&paymentmethod_swift=" + fieldText(R.id.paymentmethod_swift) +
			   "&paymentmethod_bankname=" + fieldText(R.id.paymentmethod_bankname) +
			   "&paymentmethod_bankaddress=" + fieldText(R.id.paymentmethod_bankaddress) +
			   "&paymentmethod_bankcity=" + fieldText(R.id.paymentmethod_bankcity) +
			   "&paymentmethod_bankcountry=" + fieldText(R.id.paymentmethod_bankcountry) +
			   "&paymentmethod_phonenumber=" + fieldText(R.id.paymentmethod_phonenumber) +
			   "&paymentmethod_emailaddress=" + fieldText(R.id.paymentmethod_emailaddress) +
			   "&paymentmethod_intermediaryswift=" + fieldText(R.id.paymentmethod_intermediaryswift) +
			   "&paymentmethod_intermediarybankname=" + fieldText(R.id.paymentmethod_intermediarybankname) +
			   "&paymentmethod_intermediaryaccountnumber=" + fieldText(R.id.paymentmethod_intermediaryaccountnumber);
		}

		return null;
	}

	// A field's text as sent: '^' stands for an '&' in it, which the request turns back.
	private String fieldText(int id) {
		// Every id passed here must name a TextWithLabel in this layout, or the cast throws.
		return StringUtil.convertToPlainText(((TextWithLabel)findViewById(id)).getTextView().getText().toString());
	}

	@Override
	public final void onPostExecute(MainActivity mainActivity, int action, ServerResponse response) throws JSONException {

		// A failed response, or any action other than 93 and 94, changes nothing on screen.
		if ((action == 93) && (response.isSuccess())) {
			JSONObject resp = response.getData();

			// Creating containers
			ProfileList profileList = new ProfileList(0);

			// Defining input data json
			if (resp != null  && !resp.isNull("data")) {
				JSONObject dataObj = resp.getJSONObject("data");

				// Processing payment types
				if (!dataObj.isNull("paymentTypes")) {
					JSONArray paymentTypeArr = dataObj.getJSONArray("paymentTypes");

					// The types list is attached even when the array is empty; the size check
					// before filling the spinner then skips it.
					ArrayList<FriendItem> paymentTypesList = new ArrayList<FriendItem>();

					if (paymentTypeArr != null && paymentTypeArr.length() != 0) {
						for (int i=0; i<paymentTypeArr.length(); i++) {
							JSONObject paymentTypeObj = paymentTypeArr.getJSONObject(i);

							// A missing or null key leaves that property at the FriendItem default
							// instead of throwing.
							FriendItem type = new FriendItem(0);
							if (!paymentTypeObj.isNull("type"))
								type.setType(paymentTypeObj.getString("type"));
							if (!paymentTypeObj.isNull("name"))
								type.setName(paymentTypeObj.getString("name"));
							if (!paymentTypeObj.isNull("caption"))
								type.setCaption(paymentTypeObj.getString("caption"));
							if (!paymentTypeObj.isNull("field"))
								type.setField(paymentTypeObj.getString("field"));
							if (!paymentTypeObj.isNull("active"))
								type.setActive(paymentTypeObj.getBoolean("active"));

							// Order matches the server array, which is also the order of the
							// spinner labels built below, so spinner position i shows entry i
							// here.
							paymentTypesList.add(type);
						}
					}

					profileList.setPaymentTypes(paymentTypesList);
				}

				// Processing saved payment methods
				if (!dataObj.isNull("paymentMethods")) {
					JSONArray paymentMethodArr = dataObj.getJSONArray("paymentMethods");

					// Unlike the types, saved methods are attached only when the array has at
					// least one entry; an empty array leaves whatever ProfileList holds by
					// default.
					if (paymentMethodArr != null && paymentMethodArr.length() > 0) {
						ArrayList<ProfileDetail> paymentMethodList = new ArrayList<ProfileDetail>();

						for (int i=0; i<paymentMethodArr.length(); i++) {
							JSONObject paymentMethodObj = paymentMethodArr.getJSONObject(i);

							ProfileDetail paymentMethod = new ProfileDetail(0);
							if (!paymentMethodObj.isNull("id"))
								paymentMethod.setId(paymentMethodObj.getLong("id"));
							if (!paymentMethodObj.isNull("profileId"))
								paymentMethod.setProfileId(paymentMethodObj.getLong("profileId"));
							if (!paymentMethodObj.isNull("type"))
								paymentMethod.setType(paymentMethodObj.getString("type"));
							if (!paymentMethodObj.isNull("nameOnAccount"))
								paymentMethod.setNameOnAccount(paymentMethodObj.getString("nameOnAccount"));
							if (!paymentMethodObj.isNull("iban"))
								paymentMethod.setIban(paymentMethodObj.getString("iban"));
							if (!paymentMethodObj.isNull("field"))
								paymentMethod.setField(paymentMethodObj.getString("field"));
							if (!paymentMethodObj.isNull("phoneNumber"))
								paymentMethod.setPhoneNumber(paymentMethodObj.getString("phoneNumber"));
							if (!paymentMethodObj.isNull("emailAddress"))
								paymentMethod.setEmailAddress(paymentMethodObj.getString("emailAddress"));
							if (!paymentMethodObj.isNull("swift"))
								paymentMethod.setSwift(paymentMethodObj.getString("swift"));
							if (!paymentMethodObj.isNull("bankName"))
								paymentMethod.setBankName(paymentMethodObj.getString("bankName"));
							if (!paymentMethodObj.isNull("bankAddress"))
								paymentMethod.setBankAddress(paymentMethodObj.getString("bankAddress"));
							if (!paymentMethodObj.isNull("bankCity"))
								paymentMethod.setBankCity(paymentMethodObj.getString("bankCity"));
							if (!paymentMethodObj.isNull("bankCountry"))
								paymentMethod.setBankCountry(paymentMethodObj.getString("bankCountry"));
							if (!paymentMethodObj.isNull("intermediarySwift"))
								paymentMethod.setIntermediarySwift(paymentMethodObj.getString("intermediarySwift"));
							if (!paymentMethodObj.isNull("intermediaryBankName"))
								paymentMethod.setIntermediaryBankName(paymentMethodObj.getString("intermediaryBankName"));
							if (!paymentMethodObj.isNull("intermediaryAccountNumber"))
								paymentMethod.setIntermediaryAccountNumber(paymentMethodObj.getString("intermediaryAccountNumber"));
							if (!paymentMethodObj.isNull("crDate")) {
								// crDate is read as milliseconds since the epoch, the unit
								// Timestamp(long) takes; for example, 1000 becomes one second
								// after the epoch.
								long crDate = paymentMethodObj.getLong("crDate");
								Locale locale = DateUtils.locale;
								paymentMethod.setCrDate(new Timestamp(crDate));
							}
							if (!paymentMethodObj.isNull("updDate")) {
								// Same millisecond unit as crDate.
								long updDate = paymentMethodObj.getLong("updDate");
								Locale locale = DateUtils.locale;
								paymentMethod.setUpdDate(new Timestamp(updDate));
							}

							paymentMethodList.add(paymentMethod);
						}

						profileList.setPaymentMethods(paymentMethodList);
					}
				}
			}

			// Setting payment types drop down
			if (profileList.getPaymentTypes() != null && profileList.getPaymentTypes().size() > 0) {
				Spinner spinner = (Spinner)findViewById(R.id.paymentmethod_type_spinner);

				// One label per type, in list order: types named "Bank" and "Card" give entries
				// ["Bank", "Card"], and spinner position 1 is the second type.
				String[] valueEntries = new String[profileList.getPaymentTypes().size()];
				int paymentTypeCount = 0;
				for (Object entity: profileList.getPaymentTypes())
					valueEntries[paymentTypeCount++] = ((FriendItem)entity).getName();

				// The listener receives the whole profileList, not just the labels, so it has both
				// the parsed types and the saved methods.
				spinner.setOnItemSelectedListener(new PaymentMethodSpinnerListener(this, profileList));
				spinner.setAdapter(new CustomSpinnerAdapter(this, null, valueEntries, 0));
			}
		}

		// A successful save closes this screen. The toast goes through mainActivity, which is not
		// finished here, and appears only when the server sent a non-empty message.
		if ((action == 94) && (response.isSuccess())) {
			finish();

			if (!AppUtils.isEmpty(response.getMessage()))
				mainActivity.showToast(response.getMessage());
		}
	}

	/**
	 * Assigns fetched values to UI components
	 * @param container		View container
	 * @param details		Payment method details object
	 * @param type			Selected payment type
	 */
	public static void bindPaymentMethod(PaymentMethodActivity container, ProfileDetail details, FriendItem type) {

		// Set data layout visible
		((View)container.findViewById(R.id.paymentmethod_data_layout)).setVisibility(View.VISIBLE);

		// Show status icon if payment type is active
		container.findViewById(R.id.paymentmethod_type_status).setVisibility((type.isActive()) ? View.VISIBLE : View.GONE);
		
		// Set caption of payment method
		TextView caption = container.findViewById(R.id.paymentmethod_type_caption);
		// An empty or null caption hides the caption view rather than showing blank text.
		if (!AppUtils.isEmpty(type.getCaption())) {
			caption.setVisibility(TextView.VISIBLE);
			caption.setText(type.getCaption());
		}
		else {
			caption.setVisibility(TextView.GONE);
		}

		// Declare click handler
		NoOpCallbacks callback = new NoOpCallbacks();
  
	    // Assigning field values
		((TextWithLabel)container.findViewById(R.id.paymentmethod_nameonaccount))
		   .setValues(AppUtils.getString(R.string.paymentmethod_nameonaccount), details.getNameOnAccount())
		   .registerOnclickListener("text_paymentmethod_nameonaccount", callback);

	    ((TextWithLabel)container.findViewById(R.id.paymentmethod_phonenumber))
		   .setValues(AppUtils.getString(R.string.paymentmethod_phonenumber), details.getPhoneNumber())
	       .registerOnclickListener("text_paymentmethod_phonenumber", callback);

	    ((TextWithLabel)container.findViewById(R.id.paymentmethod_emailaddress))
		   .setValues(AppUtils.getString(R.string.paymentmethod_emailaddress), details.getEmailAddress())
		   .registerOnclickListener("text_paymentmethod_emailaddress", callback);

	    // Show the extra field only if the payment type defines a label for it
	    if (!AppUtils.isEmpty(type.getField())) {
	    	// The type's field string serves as the label and the saved method's field as the
	    	// value; the hasfield flag in the save request uses the same emptiness test.
	    	container.findViewById(R.id.paymentmethod_field_divider).setVisibility(View.VISIBLE);
	    	container.findViewById(R.id.paymentmethod_field).setVisibility(View.VISIBLE);

			((TextWithLabel)container.findViewById(R.id.paymentmethod_field))
			   .setValues(type.getField(), details.getField())
			   .registerOnclickListener("text_paymentmethod_field", callback);
	    }
	    else {
	    	container.findViewById(R.id.paymentmethod_field_divider).setVisibility(View.GONE);
	    	container.findViewById(R.id.paymentmethod_field).setVisibility(View.GONE);
	    }
	    
	    // Show bank fields if bank wire selected
	    if ("W".equals(type.getType())) {
		    ((TextWithLabel)container.findViewById(R.id.paymentmethod_iban))
			   .setValues(AppUtils.getString(R.string.paymentmethod_iban), details.getIban())
		       .registerOnclickListener("text_paymentmethod_iban", callback);
	      
		    ((TextWithLabel)container.findViewById(R.id.paymentmethod_swift))
			   .setValues(AppUtils.getString(R.string.paymentmethod_swift), details.getSwift())
		       .registerOnclickListener("text_paymentmethod_swift", callback);
	      
		    ((TextWithLabel)container.findViewById(R.id.paymentmethod_bankname))
			   .setValues(AppUtils.getString(R.string.paymentmethod_bankname), details.getBankName())
		       .registerOnclickListener("text_paymentmethod_bankname", callback);
	      
		    ((TextWithLabel)container.findViewById(R.id.paymentmethod_bankaddress))
			   .setValues(AppUtils.getString(R.string.paymentmethod_bankaddress), details.getBankAddress())
		       .registerOnclickListener("text_paymentmethod_bankaddress", callback);
	      
		    ((TextWithLabel)container.findViewById(R.id.paymentmethod_bankcity))
			   .setValues(AppUtils.getString(R.string.paymentmethod_bankcity), details.getBankCity())
		       .registerOnclickListener("text_paymentmethod_bankcity", callback);
	      
		    ((TextWithLabel)container.findViewById(R.id.paymentmethod_bankcountry))
				.setValues(AppUtils.getString(R.string.paymentmethod_bankcountry), details.getBankCountry())
				.registerOnclickListener("text_paymentmethod_bankcountry", callback);
	      
		    ((TextWithLabel)container.findViewById(R.id.paymentmethod_intermediaryswift))
				.setValues(AppUtils.getString(R.string.paymentmethod_intermediaryswift) + "(" + AppUtils.getString(R.string.general_optional) + ")", details.getIntermediarySwift())
				.registerOnclickListener("text_paymentmethod_intermediaryswift", callback);

		    ((TextWithLabel)container.findViewById(R.id.paymentmethod_intermediarybankname))
				.setValues(AppUtils.getString(R.string.paymentmethod_intermediarybankname) + "(" + AppUtils.getString(R.string.general_optional) + ")", details.getIntermediaryBankName())
				.registerOnclickListener("text_paymentmethod_intermediarybankname", callback);

		    ((TextWithLabel)container.findViewById(R.id.paymentmethod_intermediaryaccountnumber))
				.setValues(AppUtils.getString(R.string.paymentmethod_intermediaryaccountnumber) + "(" + AppUtils.getString(R.string.general_optional) + ")", details.getIntermediaryAccountNumber())
				.registerOnclickListener("text_paymentmethod_intermediaryaccountnumber", callback);
	    }
	    
	    // Bank values are written only for "W", but the visibility below is set on every call.
	    // After switching from "W" to another type, the hidden bank views keep their earlier text.
	    int visibility = ("W".equals(type.getType())) ? View.VISIBLE : View.GONE;
	    
	    // Show/hide bank related fields based on payment method
	    container.findViewById(R.id.paymentmethod_iban).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_iban_divider).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_swift).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_swift_divider).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_bankname).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_bankname_divider).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_bankaddress).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_bankaddress_divider).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_bankcity).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_bankcity_divider).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_bankcountry).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_bankcountry_divider).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_intermediaryswift).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_intermediaryswift_divider).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_intermediarybankname).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_intermediarybankname_divider).setVisibility(visibility);
	    container.findViewById(R.id.paymentmethod_intermediaryaccountnumber).setVisibility(visibility);
	    
	    // Launch save actions on save button click
		container.findViewById(R.id.paymentmethod_save)
	       .setOnClickListener(new ActivityClickListener(container, type, 8));
	}
}

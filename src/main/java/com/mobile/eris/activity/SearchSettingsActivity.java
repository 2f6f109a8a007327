/*
 * Lets the user edit the signed-in account's search criteria, which live in the Settings2 object
 * returned by SessionState.instance.account.getConfig(), and syncs them with the server.
 * bindSearchFields fills each custom field from that config and registers SearchSettingsListener
 * instances under string keys. It runs on create and again after a successful reset. Request codes
 * 64, 18 and 19 each map to a server URI in onPreExecute and to reply handling in onPostExecute,
 * with this activity passed as the handler to invokeController. A location chosen on another
 * screen comes back through onActivityResult, is checked against the account region, and is stored
 * by applyLocationSelection.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.storage.ImageLoader;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.util.CallbackTask;
import com.mobile.eris.common.JSONToModel;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import app.util.ViewHelper;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.SeekBarRangeSelector;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.SelectOptions;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.Rule;
import com.mobile.eris.model.Settings2;
import com.mobile.eris.profile.ProfileSearchTask;

import java.util.ArrayList;
import java.util.List;

public class SearchSettingsActivity extends BaseActivity implements ResponseHandler {

	public MainActivity mainActivity;
	
	public String searchType;
	public static final int REQUEST_CODE_UNUSED = 0;
	/**
	 * Rebuilt on every bindSearchFields call with the profile attribute keys listed there.
	 */
	public ArrayList searchFilterKeys;
	/**
	 * Set by bindSearchFields and read by applyLocationSelection, which updates its text; null
	 * until the first bind.
	 */
	public TextWithLabel locationField;
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 7 carrying data is handled; cancelled picks with no Intent are
		// ignored.
		if (requestCode != 7 || data == null)
			return;
		try {
			// Missing extras fall back to -1 for locId and "-1" for countryCode, and to empty
			// strings for region and city.
			Long locId = data.getExtras().getLong("locId", -1L);
			String regionCode = data.getExtras().getString("regionCode", "");
			String countryCode = data.getExtras().getString("countryCode", "-1");
			String city = data.getExtras().getString("city", "");
			
	        // Without VIP, searching in other countries is not allowed
	        SessionState session = SessionState.instance;
	        // An account where isGift() is false may only pick its own region's country; any other
	        // country shows a toast naming the home country and returns before the config is
	        // touched.
	        if (countryCode != null && !countryCode.equals(session.account.getRegion()) && !session.account.isGift()) {
	            String countryName = SelectOptions.findOptionValue(SelectOptions.countryType.intValue(), session.account.getRegion(), true);
	            String selectMessage = AppUtils.getString(R.string.account_vip_required_search_country, countryName);
	            showToast(selectMessage);	
	            return;
	        }	        
	        applyLocationSelection(locId, regionCode, city, countryCode);
	        
		} catch (Throwable t) {
			ErrorLogger.instance.log(t, true);
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_settings);
		
		// Cast from CallbackTask's current activity, so that activity must be a MainActivity when
		// this screen is created.
		mainActivity = (MainActivity) CallbackTask.getInstance().currentActivity;
		
		try {
			
			/* Retrieve extras */
			if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
				searchType = getIntent().getExtras().getString("searchType");
			}
			
			Toolbar toolbar = findViewById(R.id.searchToolbar);
			
			toolbar.setTitle(AppUtils.getString(R.string.search_settings));
			
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
			
			ImageView saveButton = findViewById(R.id.search_toolbar_okay_icon);
			// One listener in mode 0 serves both the toolbar check icon and the search_ok button,
			// so both behave the same; the location field gets its own listener in mode 1.
			SearchSettingsClickListener mListener = new SearchSettingsClickListener(this, 0);
			saveButton.setOnClickListener(mListener);
			
			findViewById(R.id.search_ok).setOnClickListener(mListener);
			
			bindSearchFields();
			
		} catch (Throwable t) {
			ErrorLogger.instance.log(t, true);
		}
		
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.search_settings_top_menu, menu);
		
		// The filter item is made visible whatever its state in the menu resource.
		MenuItem itemSearchFilter = menu.findItem(R.id.action_go_to_filter);
		if (itemSearchFilter != null) {
			itemSearchFilter.setVisible(true);
		}
		
		ViewHelper.setMenuItemIcon(menu, R.id.action_delete, R.drawable.icon_remove, 8, R.color.monsoon);
		ViewHelper.setMenuItemIcon(menu, R.id.action_go_to_filter, R.drawable.icon_search_filter, 8, R.color.monsoon);

		
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == android.R.id.home) {
				finish();
			} else if (item.getItemId() == R.id.action_delete) {
				try {
					((ImageLoader) MainActivity.services.requestController).invokeController(this, 64, true);
				} catch (Throwable t) {
					ErrorLogger.instance.log(t, true);
				}
			} else if (item.getItemId() == R.id.action_go_to_filter) {
				try {
					Intent upadateActivity = new Intent(this, UpdateUserActivity.class);
					// Opens the user update screen on tab index 3.
					upadateActivity.putExtra("activeTabIndex", 3);
					startActivity(upadateActivity);
	
				} catch (Throwable t) {
					ErrorLogger.instance.log(t, true);
				}
			}
			// Every item, handled or not, still goes to the superclass; only an exception
			// short-circuits with true.
			return super.onOptionsItemSelected(item);
		} catch (Throwable t) {
			ErrorLogger.instance.log(t, true);
			return true;
		}
	}
	
	@Override
	public final void onPostExecute(MainActivity page, int requestCode, ServerResponse response) {
		switch (requestCode) {
		case 64:
			// Reset replaces the whole config with a fresh Settings2, then sets the code to the
			// opposite gender, so every other criterion goes back to its Settings2 default.
			if (response != null && response.isOkay()) {
				// Reset criteria and look for the opposite gender by default
				SessionState session = SessionState.instance;
				session.account.setConfig(new Settings2());
				// Gender "M" gives code "F"; any other value, null included, gives "M".
				if ("M".equals(session.account.getGender())) {
					session.account.getConfig().setCode("F");
				} else {
					session.account.getConfig().setCode("M");
				}
				bindSearchFields();
			}
			break;
		case 18:
			if (response != null && response.isOkay()) {
				try {
					// The "data" array of the reply becomes the config's option items; a parse
					// failure is logged and leaves the old items.
					SessionState.instance.account.getConfig().setItems(new ArrayList(JSONToModel.getInstance().toSelectOptions(response.getJson().getJSONArray("data"))));
				} catch(Throwable t) {
					ErrorLogger.instance.log(t, true);
				}
			}
			break;
		// Request 19 only pushes criteria to the server, so its reply needs no handling.
		case 19:
			break;
		default:
			break;
		}
		
	}


	@Override
	public final String onPreExecute(MainActivity page, int requestCode, Object... args) {
		String uri = null;
		switch (requestCode) {
		case 19:
			SessionState session = SessionState.instance;
			// buildSearchQuery runs while isActive is false; the flag is set back to true
			// afterwards, whatever it held before.
			session.isActive = false;
			uri = AppUtils.getString(R.string.server_search_updatecriteria) + "?" + ProfileSearchTask.buildSearchQuery();
			session.isActive = true;
			break;
		case 18:
			// args[0] and args[1] are the country and city codes, e.g. "XX" and "5" give
			// "?countryCode=XX&cityCode=5".
			uri = AppUtils.getString(R.string.server_search_loadcities) + "?countryCode=" + args[0] + "&cityCode=" + args[1];
			break;
		case 64:
			uri = AppUtils.getString(R.string.server_search_resetsettings);
			break;
		default:
			break;
		}
		return uri;
	}
	
	/**
	 * Each call also clears the config's title and token, so the keyword and ID fields always
	 * start empty.
	 */
	public final void bindSearchFields() {
		Settings2 config = SessionState.instance.account.getConfig();
		
		searchFilterKeys = new ArrayList();
		searchFilterKeys.add("selectedLanguages");
		searchFilterKeys.add("annualIncomeType");
		searchFilterKeys.add("appearanceType");
		searchFilterKeys.add("bestFeatureType");
		searchFilterKeys.add("bodyArtType");
		searchFilterKeys.add("bodyType");
		searchFilterKeys.add("educationType");
		searchFilterKeys.add("ethnicityType");
		searchFilterKeys.add("eyeColorType");
		searchFilterKeys.add("eyeWearType");
		searchFilterKeys.add("hairColorType");
		searchFilterKeys.add("relationshipType");
		searchFilterKeys.add("religionType");
		searchFilterKeys.add("relocationType");
		searchFilterKeys.add("selectedSeekingRelationships");
		searchFilterKeys.add("starSignType");
		searchFilterKeys.add("smokingType");
		searchFilterKeys.add("drinkingType");
		searchFilterKeys.add("occupationType");
		searchFilterKeys.add("livingType");
		searchFilterKeys.add("languageType");
		searchFilterKeys.add("seekingRelationshipType");
		
		SearchSettingsListener searchSettingsListener = new SearchSettingsListener(this, this);
		SearchSettingsListener databaseSearchListener = new SearchSettingsListener(this, this);
		
		SelectOptions.loadGenderOptions();
		SelectOptions.loadSearchOptions();
		// Marks only the gender option whose key equals config.getCode() as required; with code
		// "F", just the "F" rule is required.
		for (Rule rule : SelectOptions.getOptions(500, false)) {
			if (rule.getKey() != null && rule.getKey().equals(config.getCode())) {
				rule.setRequired(true);
			} else {
				rule.setRequired(false);
			}
		}

		TextWithLabel iamLookingFor = findViewById(R.id.search_iam_looking_for);
		// The visible text is the label found in option list 500 for the current code, not the
		// code itself.
		iamLookingFor.setSelectionList(SelectOptions.getOptions(500, false)).
			setValues(AppUtils.getString(R.string.search_iam_looking_for), SelectOptions.findOptionValue(500, config.getCode(), false)).
			registerOnclickListener("combo_sex", searchSettingsListener);
		
		/* Location and Country */
		SessionState session = SessionState.instance;
		String value = session.account.getConfig().getDescription();
		// An empty description is replaced with the all-countries text and stored, so the location
		// field never shows blank.
		if (AppUtils.isEmpty(value)) {
			session.account.getConfig().setDescription(AppUtils.getString(R.string.location_all_countries));
		}
		
		this.locationField = ((TextWithLabel) findViewById(R.id.search_location))
				.setValues(AppUtils.getString(R.string.location_title), session.account.getConfig().getDescription());
		
		locationField.setOnClickListener(new SearchSettingsClickListener(this, 1));
		
		/* Keywords */
		config.setTitle(null);
		((TextWithLabel)findViewById(R.id.search_keyword)).
			setValues(AppUtils.getString(R.string.search_keyword), config.getTitle()).
			setMaxStringSize(100).
			registerOnclickListener("text_keyword", searchSettingsListener);
		
		/* UID */
		config.setToken(null);
		((TextWithLabel)findViewById(R.id.search_uid)).
			setValues("ID", config.getToken()).
			setMaxStringSize(10).
			registerOnclickListener("text_uid", searchSettingsListener);
		
		/* Orientation */
		TextWithLabel orientation = findViewById(R.id.search_orientation);
		// The orientation choice is looked up from the config's region value.
		orientation.setSelectionList(SelectOptions.getOptions(SelectOptions.orientationType.intValue(), false)).
			setValues(AppUtils.getString(R.string.profile_orientationtype_label), SelectOptions.findOptionValue(SelectOptions.orientationType.intValue(), config.getRegion(), false)).
			registerOnclickListener("combo_orientation", searchSettingsListener);
		
		/* Ages */
		String ages = (session.account.getConfig().getPriority() != -1 ? session.account.getConfig().getPriority() + " - " + session.account.getConfig().getLimit() : null);
		// A range shows as "priority - limit", e.g. 18 and 35 give "18 - 35"; a priority of -1
		// means no range and passes null.
		SeekBarRangeSelector agesSelector = findViewById(R.id.search_between_ages);
		agesSelector.setValues(AppUtils.getString(R.string.search_between_ages), ages);
		agesSelector.registerListener("seekbar_between_ages", searchSettingsListener);
		
		/* Heights */
		String heights = (session.account.getConfig().getWidth() != -1 ? session.account.getConfig().getWidth() + " - " + session.account.getConfig().getHeight() : null);
		// Same rule with width and height; a width of -1 gives null.
		SeekBarRangeSelector heightsSelector = findViewById(R.id.search_between_heights);
		heightsSelector.setValues(AppUtils.getString(R.string.search_between_heights), heights);
		heightsSelector.registerListener("seekbar_between_heights", searchSettingsListener);
		
		/* Weights */
		String weights = (session.account.getConfig().getColumn() != -1 ? session.account.getConfig().getColumn() + " - " + session.account.getConfig().getRow() : null);
		// Same rule with column and row; a column of -1 gives null.
		SeekBarRangeSelector weightsSelector = findViewById(R.id.search_between_weights);
		weightsSelector.setValues(AppUtils.getString(R.string.search_between_weights), weights);
		weightsSelector.registerListener("seekbar_between_weights", searchSettingsListener);
		
		/* Include users with no photos? */
		LabelWithCheckBox hasPhoto = findViewById(R.id.search_has_photo);
		
		// The has-photo box reflects getEnabled and the only-new box reflects getActive; both
		// report to the second listener.
		hasPhoto.bind("checkbox_has_photo", AppUtils.getString(R.string.search_has_photo), session.account.getConfig().getEnabled(), true);
				hasPhoto.setResultListener(databaseSearchListener);
		
		LabelWithCheckBox onlyNew = findViewById(R.id.search_show_only_new);
		
		onlyNew.bind("checkbox_show_only_new", AppUtils.getString(R.string.search_show_only_new), session.account.getConfig().getActive(), true);
				onlyNew.setResultListener(databaseSearchListener);
		
	}

	/**
	 * Builds the shown location text, stores the selection in the config, then sends request 19 so
	 * the server gets the new criteria.
	 */
	public final void applyLocationSelection (Long locId, String regionCode, String city, String countryCode) {
	   try {
	
	        // An unknown code yields an empty name, not null.
	        String countryName = SelectOptions.findOptionValue(SelectOptions.countryType, countryCode, true);
	  		if (AppUtils.isEmpty(countryName)) {
	  			countryName = "";
	  		}
	  		
	  		// A country "Foo" with city "Bar" gives "Foo, Bar"; an empty country with city "Bar"
	  		// gives "Bar".
	  		if (!AppUtils.isEmpty(city)) { 
	  			if (!AppUtils.isEmpty(countryName)) { 
	  				countryName = countryName + ", " + city;
	  			} else {
	  				countryName = city;
	  			}
	  		}
	  		
	  		// With neither country nor city known, the all-countries text is shown.
	  		if (AppUtils.isEmpty(countryName)) {
	  			countryName = AppUtils.getString(R.string.location_all_countries);
	  		}
	  		
	  		SessionState session = SessionState.instance;
	  		// The country code goes to pageId, the region code to subtitle, locId to expiresAt and
	  		// the display text to description; the upload in request 19 reads this config.
	  		session.account.getConfig().setPageId(countryCode);
			session.account.getConfig().setSubtitle(regionCode);
			session.account.getConfig().setExpiresAt(locId);
			session.account.getConfig().setDescription(countryName);
			
			((ImageLoader) MainActivity.services.requestController).invokeController(this, 19, true);
			
			// Guards against this being called before bindSearchFields has set the field.
			if (locationField != null) {
				locationField.getTextView().setText(countryName);	
			}
	        
	    } catch (Exception e) {
	    	ErrorLogger.instance.log(e, true);
	    }
	}
	
}

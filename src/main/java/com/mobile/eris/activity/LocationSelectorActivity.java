/*
 * Lets the user drill down from country to region to city and returns the choice to the caller as
 * an activity result. Without a COUNTRY_CODE extra the grid starts with the country list from
 * SelectOptions; with one, the region list is requested at once. Picking an item calls selectItem,
 * which sends server request 72 for regions or 73 for cities through the image loader.
 * onPreExecute builds the URLs for these requests, and onPostExecute turns the JSON replies into
 * grid items. A region ends the flow unless the country was preset, a city always ends it, and
 * finishWithResult packs the selection fields into the result intent.
 */
package com.mobile.eris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;
import com.mobile.eris.model.CityModel;
import com.mobile.eris.model.NamedEntry;
import com.mobile.eris.model.Rule;
import com.mobile.eris.model.SelectOptions;
import com.mobile.eris.model.ServerResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.ui.MultiGridAdapter;
import app.util.CallbackTask;
import app.util.AppUtils;
import app.util.CrashReporter;

/**
 * When a country code is passed in, the country is preset and
 *      the countries are not shown here.
 */
public class LocationSelectorActivity extends BaseActivity implements ResponseHandler {
	
	
	public TextView selectAllView;
	/**
	 * Created once in onCreate and refilled by onPostExecute through updateItems.
	 */
	public MultiGridAdapter adapter;
	public GridView gridView;
	
	/**
	 * Text returned under the city key: a region name, or a region and a city joined by a comma.
	 */
	public String locationName;
	public String countryCode;
	public String regionCode;
	public String regionName;
	/**
	 * Stays -1 unless a city is picked, so a choice that stops at a region returns -1.
	 */
	public Long locId;
	
	/**
	 * Passed to the select-all listener, while the ok icon's listener gets 1.
	 */
	public static final int NONE = 0;
	
	public boolean countryPreset = false; // Means that user will not choose the country again
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.activity_location_selector);
			Rule[] entityList;
			
			Toolbar toolbar = this.findViewById(R.id.locationSelectorToolbar);
			toolbar.setTitle(AppUtils.getString(R.string.location_title));
			
			setSupportActionBar(toolbar);
			if (this.getSupportActionBar() != null) {
				this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				this.getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
			
			// Empty defaults, so the result intent has values even if no region or city is chosen.
			regionCode = "";
			locId = Long.valueOf(-1);
			locationName = "";
			
			countryCode = null;
			if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("COUNTRY_CODE")) {
				countryCode = this.getIntent().getExtras().getString("COUNTRY_CODE");
				
				countryPreset = true;
			}
			
			selectAllView = this.findViewById(R.id.location_select_all);
			selectAllView.setOnClickListener(new LocationSelectorClickListener(LocationSelectorActivity.this, NONE));
			selectAllView.setText(AppUtils.getString(R.string.location_select_all_countries));
			
			gridView = this.findViewById(R.id.location_grid_view);
			if (!countryPreset) {
				// Countries are copied into an array; an empty or null list leaves entityList
				// null.
				List<Rule> internalEntityList = SelectOptions.getOptions(SelectOptions.COUNTRIES, false);
				int index = 0;
				entityList = null;
				if (internalEntityList != null && internalEntityList.size() > 0) {
					entityList = new Rule[internalEntityList.size()];
					for (Rule cr: internalEntityList) {
						entityList[index] = cr;
						index++;
					}
				}
				
				CallbackTask app = CallbackTask.getInstance();
				Object[] shortListEntityList = MultiGridAdapter.withoutFirst(entityList);
				adapter = new MultiGridAdapter(shortListEntityList, LocationSelectorActivity.this);
			} else {
				selectAllView.setVisibility(View.GONE);
				// Preset mode skips the country step and asks the server for that country's
				// regions straight away. The adapter starts without items and is filled when the
				// reply arrives.
				MainActivity activity = (MainActivity) CallbackTask.getInstance().appContext;
				((ImageLoader) activity.serverCore.imageLoader).request(this, 72, true);
				
				CallbackTask app = CallbackTask.getInstance();
				adapter = new MultiGridAdapter(null, LocationSelectorActivity.this);
			}
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new LocationItemClickListener(LocationSelectorActivity.this));
			
			ImageView ok_icon = (ImageView) this.findViewById(R.id.location_toolbar_okay_icon);
			ok_icon.setOnClickListener(new LocationSelectorClickListener(LocationSelectorActivity.this, 1));
		} catch (Throwable t) {
			// Errors are reported, but the activity stays open.
			CrashReporter.instance.reportSafely(t, true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == android.R.id.home) {
				LocationSelectorActivity.this.finish();
			}
			return super.onOptionsItemSelected(item);
		} catch (Throwable t) {
			CrashReporter.instance.reportSafely(t, true);
			return true;
		}
	}
	
	@Override
	public String onPreExecute(MainActivity activity, int what, Object... objects) {
		// Builds the request URL for each request code from the current selection fields, so
		// countryCode and regionCode must be set before the request is sent. For example,
		// countryCode XX gives the region list path followed by ?countryCode=XX. Other codes
		// return null.
		switch(what) {
			case 72: // region list
				return AppUtils.getString(R.string.server_location_regionlist) + "?countryCode=" + countryCode;
				
			case 73: // location list
				return AppUtils.getString(R.string.server_location_locationlist) + "?countryCode=" + countryCode + "&regionCode=" + regionCode;
		}
		return null;
	}
	
	@Override
	public void onPostExecute(MainActivity activity, int what, ServerResponse response) throws JSONException {
		// A failed or missing response leaves the grid unchanged.
		if (response != null && response.isSuccess()) {
			JSONObject result_json;
			JSONArray jarray;
			
			Object[] shortListEntityList = null;
			
			// In a region reply, data may be an array of objects or a single object. Each entry's
			// key is the country, its title is the region code and its name is the display name.
			if (what == 72) {
				NamedEntry[] entityList = null;
				
				result_json = response.getJson();
				// When data is null, entityList stays null before it goes to withoutFirst.
				if (!result_json.isNull("data")) {
					Object val = null;
					int index = 0;
					
					val = result_json.get("data");
					if (val instanceof JSONArray) {
						jarray = (JSONArray) val;
						if (jarray != null && jarray.length() > 0) {
							entityList = new NamedEntry[jarray.length()];
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jcity = jarray.getJSONObject(i);
								NamedEntry entry = new NamedEntry(0);
								entry.setKey(jcity.getString("country"));
								entry.setTitle(jcity.getString("region"));
								entry.setName(jcity.getString("name"));
								entityList[i] = entry;
							}
						}
					} else {
						// An empty value gives a one-slot array with no entry in it.
						if (AppUtils.isEmpty(val)) {
							entityList = new NamedEntry[1];
						} else {
							JSONObject reg = (JSONObject) val;
							NamedEntry entry = new NamedEntry(0);
							entry.setKey(reg.getString("country"));
							entry.setTitle(reg.getString("region"));
							entry.setName(reg.getString("name"));
							entityList = new NamedEntry[1];
							entityList[index] = entry;
						}
					}
				}
				
				shortListEntityList = MultiGridAdapter.withoutFirst(entityList);
				adapter.updateItems(shortListEntityList, false);
				adapter.notifyDataSetChanged();
				// The select-all text now refers to cities, since regions are on screen.
				selectAllView.setText(AppUtils.getString(R.string.location_select_all_cities));
			} else if (what == 73) {
				CityModel[] entityList = null;
				
				result_json = response.getJson();
				if (!result_json.isNull("data")) {
					Object val = null;
					int index = 0;
					
					val = result_json.get("data");
					if (val instanceof JSONArray) {
						jarray = (JSONArray) val;
						if (jarray != null && jarray.length() > 0) {
							entityList = new CityModel[jarray.length()];
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jcity = jarray.getJSONObject(i);
								CityModel entry = new CityModel(0);
								// locId is optional; when it is null, the CityModel keeps whatever
								// value its constructor set.
								if (!jcity.isNull("locId"))
									entry.setLocId(jcity.getLong("locId"));
								entry.setCity(jcity.getString("city"));
								entityList[i] = entry;
							}
						}
					} else {
						if (AppUtils.isEmpty(val)) {
							entityList = new CityModel[1];
						} else {
							JSONObject reg = (JSONObject) val;
							CityModel entry = new CityModel(0);
							if (!reg.isNull("locId"))
								entry.setLocId(reg.getLong("locId"));
							entry.setCity(reg.getString("city"));
							entityList = new CityModel[1];
							entityList[index] = entry;
						}
					}
				}
				
				shortListEntityList = MultiGridAdapter.withoutFirst(entityList);
				adapter.updateItems(shortListEntityList, false);
				adapter.notifyDataSetChanged();
				selectAllView.setText(AppUtils.getString(R.string.location_select_all_countries));
			}
			// Detaching and reattaching the adapter makes the grid rebuild every cell, and
			// selection 0 scrolls back to the top of the new list.
			gridView.setAdapter(null);
			gridView.setAdapter(adapter);
			gridView.setSelection(0);
		}
	}
	
	/**
	 * Called with a grid item, whose type tells which level was chosen. A Rule is a country and
	 * starts the region request, a NamedEntry is a region whose title holds the region code, and a
	 * CityModel is a city.
	 */
	public void selectItem(Object item) {
		if (item instanceof Rule) {
			countryCode = ((Rule) item).getValue();
			MainActivity activity = (MainActivity) CallbackTask.getInstance().appContext;
			((ImageLoader) activity.serverCore.imageLoader).request(this, 72, true);
			
		} else if (item instanceof NamedEntry) {
			NamedEntry ni = (NamedEntry) item;
			regionCode = ni.getTitle();
			locationName = regionName = ni.getName();
			
			// Cities are fetched only when the country was preset; otherwise the region choice is
			// the final answer.
			if (countryPreset){
				MainActivity activity = (MainActivity) CallbackTask.getInstance().appContext;
				((ImageLoader) activity.serverCore.imageLoader).request(this, 73, true);
			}
			else
				finishWithResult();
		} else if (item instanceof CityModel) {
			locId = ((CityModel) item).getLocId();
			// Example: region North and city Lakeside give North, Lakeside; if the city has the
			// same name as the region, only the city name is used.
			if (regionName != null && !regionName.equals(((CityModel) item).getCity()))
				locationName = regionName + ", " + ((CityModel) item).getCity();
			else
				locationName = ((CityModel) item).getCity();
			finishWithResult();
		}
	}
	
	public void finishWithResult() {
		try {
			Intent data = new Intent();
			// The caller reads the keys countryCode, regionCode, city (the display text) and
			// locId, which is put as a Long extra.
			data.putExtra("countryCode", countryCode);
			data.putExtra("regionCode", regionCode);
			data.putExtra("city", locationName);
			data.putExtra("locId", locId);
			
			// Activity finished ok, return the data
			this.setResult(Activity.RESULT_OK, data);
			LocationSelectorActivity.this.finish();
		} catch (Exception some) {
			CrashReporter.instance.reportSafely(some, true);
		}
	}
}

/*
 * Builds the contact-filter settings screen from the signed-in account's stored settings, and does
 * so only when an account exists. Each control is set up with its current value and a key such as
 * "checkbox_…", "seekbar_…" or "list_…", and it reports to a SettingsChangeListener that holds
 * this fragment. The "only my country" check box and the two country lists are linked:
 * updateCountryFields disables and fills or clears the lists depending on that check box. The
 * field references kept here let updateCountryFields reach the controls after setup.
 */
package com.mobile.eris.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.base2.SessionState;
import app.broadcast.CountryFilterController;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.SeekBarRangeSelector;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.Rule;
import com.mobile.eris.model.SelectOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterFragment extends UpdateUserFragment {

	public View rootView;
	/**
	 * These are null until setupFilters runs, and updateCountryFields does nothing while either is
	 * null.
	 */
	public TextWithLabel allowedCountriesField, blockedCountriesField;
	public LabelWithCheckBox verifiedCheckBox;
	/**
	 * Spinner index 0 is the empty "no preference" entry.
	 */
	public static final int DEFAULT_GENDER_INDEX = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This local shadows the field, and the field is only assigned when an account exists, so
		// setupFilters can read this.rootView.
		View rootView = null;
		try {
			rootView = inflater.inflate(
					R.layout.update_user_filter_fragment,
					container, false);
			// Without an account the layout is returned with no values and no listeners.
			if (SessionState.DEFAULT.account != null) {
				// UI elements => add listeners
				this.rootView = rootView;
				setupFilters();
			}
		} catch (Throwable ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
		return rootView;
	}

	public void setupFilters() {

		SessionState session = SessionState.DEFAULT;
		// Sliders and country lists share this listener, and all check boxes share the separate
		// one below.
		SettingsChangeListener resultListener = new SettingsChangeListener(this);
		// Check boxes report to their own listener instance
		SettingsChangeListener checkboxListener = new SettingsChangeListener(this);

		// Gather basic user data
		boolean block_all_people = "true".equals(getUserSettingValue(
				session.account.getSettings(),
				"BLOCK_ALL_EXCEPT_CONTACTS"));

		String blocked_sex = getUserSettingValue(
				session.account.getSettings(),
				"BLOCKED_SEX");

		// Setup filter options
		LabelWithCheckBox checkbox = (LabelWithCheckBox) this.rootView.findViewById(R.id.filter_block_allpeople);
		checkbox.setup("checkbox_BLOCK_ALL_EXCEPT_CONTACTS",
				AppUtils.getString(R.string.filter_block_allpeople),
				block_all_people, true);
		checkbox.setResultListener(checkboxListener);

		// Gender
		// First check if we must show "No Preference"
		int setId = DEFAULT_GENDER_INDEX;
		// Only the exact values "F" and "M" count as a gender block, so any other stored value
		// falls back to no preference.
		if (blocked_sex != null
				&& (
				"F".equals(blocked_sex)
						|| "M".equals(blocked_sex)
				)) {
			setId = 1;
		}
		// Fill select options
		List<String> sexOptions = new ArrayList<>();
		// The empty first entry keeps index 0 for no preference, which puts male at 1 and female
		// at 2.
		sexOptions.add("");
		sexOptions.add(AppUtils
				.getString(R.string.signup_gender_male));
		sexOptions.add(AppUtils.getString(
				R.string.signup_gender_female));
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(updateUserActivity,
				android.R.layout.simple_spinner_item, sexOptions);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner sexes = (Spinner) rootView.findViewById(R.id.filter_block_gender_spinner);
		final Spinner spinner = sexes;
		BlockedSexSelectedListener selectionListener = new BlockedSexSelectedListener(this, sexes);
		// The spinner is tagged "initial" before the adapter, listener and starting selection are
		// applied, and the listener gets the spinner itself so it can read this tag.
		sexes.setTag("initial");
		sexes.setAdapter(spinnerArrayAdapter);
		sexes.setOnItemSelectedListener(selectionListener);
		if (setId != DEFAULT_GENDER_INDEX) {
			// A stored "M" selects index 1, and "F" selects index 2.
			spinner.setSelection("M".equals(blocked_sex) ? 1 : 2);
		} else {
			spinner.setSelection(0);
		}

		// Check box: person without photo
		boolean blocked_wo_pb = "true".equals(getUserSettingValue(
				session.account.getSettings(),
				"BLOCKED_WITHOUT_PHOTO"));
		checkbox = (LabelWithCheckBox) rootView
				.findViewById(R.id.filter_block_without_photo);
		checkbox.setup("checkbox_BLOCKED_WITHOUT_PHOTO",
				AppUtils
						.getString(R.string.filter_block_without_photo),
				blocked_wo_pb, true);
		checkbox.setResultListener(checkboxListener);

		//ONLY VERIFIED PEOPLE
		boolean only_verified_people = "true".equals(getUserSettingValue(
				session.account.getSettings(),
				"ONLY_VERIFIED_PEOPLE"));
		verifiedCheckBox = (LabelWithCheckBox) rootView
				.findViewById(R.id.filter_only_verified_people);
		verifiedCheckBox.setup("checkbox_ONLY_VERIFIED_PEOPLE",
				AppUtils
						.getString(R.string.filter_only_verified_people),
				only_verified_people, true);
		verifiedCheckBox.setResultListener(checkboxListener);

		//ONLY VIP PEOPLE
		boolean only_vip_people = "true".equals(getUserSettingValue(
				session.account.getSettings(),
				"ONLY_VIP_MEMBERS"));
		checkbox = (LabelWithCheckBox) rootView
				.findViewById(R.id.filter_only_vip_people);
		checkbox.setup("checkbox_ONLY_VIP_MEMBERS",
				AppUtils
						.getString(R.string.filter_only_vip_people),
				only_vip_people, true);
		checkbox.setResultListener(checkboxListener);

		// Age range
		SeekBarRangeSelector slider = (SeekBarRangeSelector) rootView
				.findViewById(R.id.filter_accept_agerange);
		slider.setLabelAndValue(
				AppUtils
						.getString(R.string.filter_accept_agerange),
				getUserSettingValue(
						session.account.getSettings(),
						"ALLOWED_AGES"));
		slider.registerListener("seekbar_ALLOWED_AGES", resultListener);

		// Distance
		slider = (SeekBarRangeSelector) rootView
				.findViewById(R.id.filter_allow_distance);
		// A missing allowed distance leaves the slider value as an empty string instead of "null".
		String distance = "";
		Integer loadedDist = session.account.getAllowedDistance();
		if (loadedDist != null) {
			distance = String.valueOf(loadedDist);
		}
		slider.setLabelAndValue(
				AppUtils.getString(R.string.filter_allow_distance)
						+ " (km)", distance);
		slider.registerListener("seekbar_distance", resultListener);

		// Countries
		String allowedCountries = getUserSettingValue(
				session.account.getSettings(),
				"ALLOWED_COUNTRIES");

		// The box is pre-checked only when ALLOWED_COUNTRIES holds exactly one key whose country
		// label equals the account's country name. For example, "DE" alone matches if the label
		// found for DE equals the account's country name, while "DE,FR" splits into two entries
		// and leaves the box unchecked.
		boolean onlyMyCountry = false;
		if (allowedCountries != null) {
			String[] tmp = allowedCountries.split(",");
			if (tmp.length == 1) {
				String countryKey = tmp[0].trim();
				// The key is matched by a linear search of the country options, stopping at the
				// first Rule whose key is equal.
				List countries = SelectOptions.getOptions(SelectOptions.COUNTRIES, false);
				String countryName = null;
				if (countries != null && countryKey != null) {
					Iterator iterator = countries.iterator();
					while (iterator.hasNext()) {
						Rule option = (Rule) iterator.next();
						if (countryKey.equals(option.getKey())) {
							countryName = option.getLabel();
							break;
						}
					}
				}
				if (countryName != null
						&& countryName.equals(session.account.getCountryName())) {
					onlyMyCountry = true;
				}
			}
		}

		LabelWithCheckBox lwcb = (LabelWithCheckBox) rootView
				.findViewById(R.id.filter_only_mycountry);
		lwcb.setup("checkbox_ONLY_MY_COUNTRY",
				AppUtils
						.getString(R.string.filter_only_mycountry),
				onlyMyCountry, true);
		lwcb.setResultListener(checkboxListener);

		// allowed countries
		allowedCountriesField = (TextWithLabel)rootView.findViewById(R.id.filter_allow_countries);
		// The stored comma-separated keys do two jobs: they filter the selectable countries, and
		// getLabelFromKeyList turns them into the visible text.
		allowedCountriesField.setSelectionList(CountryFilterController.instance.filterCountries(allowedCountries, false))
				.setValues(AppUtils
								.getString(R.string.filter_allow_countries),
						getLabelFromKeyList(SelectOptions.getOptions(SelectOptions.COUNTRIES, false),
								allowedCountries))
				.registerOnclickListener(
						"list_ALLOWED_COUNTRIES",
						resultListener);

		// Blocked countries
		String blockedCountries = getUserSettingValue(SessionState.DEFAULT
				.account.getSettings(), "BLOCKED_COUNTRIES");
		blockedCountriesField = (TextWithLabel) rootView.findViewById(R.id.filter_block_countries);
		blockedCountriesField.setSelectionList(CountryFilterController.instance.filterCountries(blockedCountries, false))
				.setValues(AppUtils
								.getString(R.string.filter_block_countries),
						getLabelFromKeyList(SelectOptions.getOptions(SelectOptions.COUNTRIES, false),
								blockedCountries))
				.registerOnclickListener(
						"list_BLOCKED_COUNTRIES",
						resultListener);


		// clearAll is false here so the labels just loaded stay in place when the box starts
		// unchecked.
		updateCountryFields(onlyMyCountry, false);
	}

	/**
	 * Callers pass checked as the state of the only-my-country box, and clearAll chooses whether
	 * unchecking also wipes both lists' text.
	 */
	public void updateCountryFields(boolean checked, boolean clearAll) {
		if (allowedCountriesField != null && blockedCountriesField != null) {
			allowedCountriesField.setEnabled(!checked);
			blockedCountriesField.setEnabled(!checked);
			// When checked, both lists are locked and shaded, allowed shows the account's own
			// country label, and blocked is emptied.
			if (checked) {
				allowedCountriesField.getTextView().setText(SessionState.DEFAULT.account.getCountryLabel());
				blockedCountriesField.getTextView().setText("");
				allowedCountriesField.setBackgroundColor(allowedCountriesField.getResources().getColor(R.color.searchResultsBg));
				blockedCountriesField.setBackgroundColor(allowedCountriesField.getResources().getColor(R.color.searchResultsBg));;
			} else {
				allowedCountriesField.setBackgroundColor(Color.TRANSPARENT);
				blockedCountriesField.setBackgroundColor(Color.TRANSPARENT);
				// Unchecking always re-enables both fields and clears their background, but it
				// erases their text only when clearAll is set.
				if (clearAll) {
					allowedCountriesField.getTextView().setText("");
					blockedCountriesField.getTextView().setText("");
				}
			}
		}
	}
}

/*
 * A settings screen for the user's contact filters: block toggles, age range, distance, and
 * allowed or blocked countries. Each control is seeded from the user's stored setting list and
 * reports changes to one of two shared listeners, which persist them through the inherited
 * updateUserData. The "only my country" box has no stored value of its own. It is derived from,
 * and written back as, the allowed and blocked countries settings. doOnMyCountryChecked keeps the
 * two country fields locked while that box is ticked.
 */
package com.mobile.eris.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.android.eris.R;
import com.mobile.eris.alert.InfoDialog;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.UserSettingsKeys;
import com.mobile.eris.cons.VerifyTypes;
import com.mobile.eris.custom.InputDialog;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.SeekBarRangeSelector;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.LookUp;
import com.mobile.eris.model.SelectOption;

import java.util.List;

public class UpdateUserFilterFragment extends UpdateUserFragment
{
	/**
	 * Assigned in initControls and kept as fields so the "only my country" listener can later
	 * lock, fill or clear them; null until initControls has run past those lines.
	 */
	TextWithLabel allowedCountries;
	TextWithLabel blockedCountries;
	/**
	 * Kept as a field so the verification check can untick it when the user's photo is not
	 * verified.
	 */
	LabelWithCheckBox onlyVerifiedPeople;
	LabelWithCheckBox onlyVipPeople;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Stays null if inflation throws, so a failure yields a null view after the handler has
		// been called.
		View rootView = null;
		try
		{
			rootView = inflater.inflate(R.layout.update_user_filter_fragment, container, false);
			initControls(inflater, rootView);
		}
		catch (Throwable e) 
		{
			ExceptionHandler.getInstance().handle(e);
		}

		return rootView;
	}
	
	/**
	 * Looks up the country whose key equals longCode and returns its key2. Returns null when the
	 * lookup list or the argument is null, or when nothing matches.
	 */
	private String getShortCountryCode(String longCode)
	{
		List<SelectOption> countries = LookUp.getLookUp(LookUp.COUNTRY_TYPE);
		if((countries != null) && (longCode != null))
		{
		    for(SelectOption so : countries)
		    {
		    	if(longCode.equals(so.getKey())){
		    		return so.getKey2();
		    	}
		    }		    
		}
		return null;
	}
	
	/**
	 * The reverse of getShortCountryCode: matches on key2 and returns key, with the same null
	 * results.
	 */
	private String getLongCountryCode(String shortCode)
	{
		List<SelectOption> countries = LookUp.getLookUp(LookUp.COUNTRY_TYPE);
		if((countries != null) && (shortCode != null))
		{
		    for(SelectOption so : countries)
		    {
		    	if(shortCode.equals(so.getKey2())){
		    		return so.getKey();
		    	}
		    }		    
		}
		return null;
	}
	
	/**
	 * True only when the stored allowed-countries value holds exactly one entry and that entry
	 * maps to the user's own country code. For example "A, B" splits into 2 parts and gives false,
	 * while a lone entry for the user's country gives true.
	 */
	private boolean isOnlyMyCountry(String longCountries)
	{
		if(longCountries == null) return false;
		String[] arr = longCountries.split(",");
		if(arr.length != 1) return false;
		// Trimmed so a value saved with spaces after commas still matches a lookup key.
		String shortCode = getShortCountryCode(arr[0].trim());
		if((shortCode != null) && shortCode.equals(UserData.getInstance().getUser().getCountryCode())){
			return true;
		}
		return false;
	}
	
	/**
	 * Locks both country fields while checkVal is true, showing the user's country name and an
	 * empty blocked list on a shaded background. When false, it unlocks them and clears their text
	 * only if clearText is set. It does nothing until both fields have been assigned.
	 */
	private void doOnMyCountryChecked(boolean checkVal, boolean clearText)
	{
		if((allowedCountries != null) && (blockedCountries != null))
		{
			allowedCountries.setEnabled(!checkVal);
			blockedCountries.setEnabled(!checkVal);
			
			if(checkVal)
			{
				allowedCountries.getTextView().setText(UserData.getInstance().getUser().getCountry());
				// Only the displayed text changes here. The listener that calls this method is
				// what saves the matching values.
				blockedCountries.getTextView().setText("");
				
				allowedCountries.setBackgroundColor(allowedCountries.getResources().getColor(R.color.searchResultsBg));
				blockedCountries.setBackgroundColor(allowedCountries.getResources().getColor(R.color.searchResultsBg));
			}
			else
			{
				allowedCountries.setBackgroundColor(Color.TRANSPARENT);
				blockedCountries.setBackgroundColor(Color.TRANSPARENT);
				
				// At setup clearText is false, so stored country values stay visible when the box
				// starts unticked.
				if(clearText)
				{
					allowedCountries.getTextView().setText("");
					blockedCountries.getTextView().setText("");
				}
			}
		}
	}
	
	/**
	 * This method will initialize the controls on this page
	 * Data binding and data validation is done in this method
	 * 
	 * @param rootView
	 */
	private void initControls(LayoutInflater inflater, View rootView)
	{
		// With no user nothing is bound, and the country fields stay null.
		if(UserData.getInstance().getUser() == null) return;
		
		InputDialog.IResult textInputResult = new InputDialog.IResult() {
			@Override
			public boolean handle(String type, String result, List<SelectOption> selOpts) 
			{
				// List controls register with a "list_" prefix. Their value and label are built
				// from the selected options instead of the raw result string.
				boolean isList = type.startsWith("list_");
				String typeKey = geyKeyFromType(type);
				// Distance is read from the user object rather than the setting list, so it is
				// saved under "person". Every other key goes under "setting".
				String category = "distance".equals(typeKey) ? "person" : "setting";
				if(isList){
					result = getValueFromKeyList(selOpts);
					String labelRes = getLabelFromKeyList(selOpts);
					UpdateUserFilterFragment.this.updateUserData(category, typeKey, result, labelRes);
				}
				else{
					UpdateUserFilterFragment.this.updateUserData(category, typeKey, result, null);
				}
				
				return true;
			}
		};
		
		LabelWithCheckBox.IResult checkBoxResult = new LabelWithCheckBox.IResult() 
		{
			@Override
			public boolean handle(String type, boolean checked) 
			{
				String typeKey = geyKeyFromType(type);
				
				// Only ticking is checked. Unticking the verified filter is always saved.
				if(UserSettingsKeys.ONLY_VERIFIED_PEOPLE.equals(typeKey) && checked){
					if(!VerifyTypes.VERIFIED.equals(UserData.getInstance().getUser().getPhotoVerified()))
					{
						if(onlyVerifiedPeople != null){									
							onlyVerifiedPeople.setChecked(false);
						}								
						InfoDialog.getInstance().showVerifyPhotoNowDialog();
						
						// Returning false after unticking the box means nothing is saved until the
						// photo is verified.
						return false;
					}
				}
				
				if(UserSettingsKeys.ONLY_MY_COUNTRY.equals(typeKey))
				{
					//Put only loggedin user's country as selected
					String longCode = getLongCountryCode(UserData.getInstance().getUser().getCountryCode());
					// If the user's country code has no lookup entry, nothing is saved and the
					// fields are left as they are.
					if(longCode != null){
						String value = checked ? longCode : "";
						// Ticking stores the user's long code as the only allowed country, and
						// unticking stores an empty value. Blocked countries are emptied in both
						// cases, so the two lists never conflict with the box.
						UpdateUserFilterFragment.this.updateUserData("setting", UserSettingsKeys.ALLOWED_COUNTRIES, value, null);
						UpdateUserFilterFragment.this.updateUserData("setting", UserSettingsKeys.BLOCKED_COUNTRIES, "", null);
						doOnMyCountryChecked(checked, true);
					}
				}
				else{
					// All other checkboxes store their state as the string "true" or "false".
					UpdateUserFilterFragment.this.updateUserData("setting", typeKey, String.valueOf(checked), null);
				}						
				
				return true;
			}
		};
		
		String settingValue = null;
		
		//Block all people
		LabelWithCheckBox blk_allppl = (LabelWithCheckBox)rootView.findViewById(R.id.filter_block_allpeople);
		settingValue = getUserSettingValue(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.BLOCK_ALL_EXCEPT_CONTACTS);
		// A box starts ticked only when the stored value is exactly "true". A missing setting
		// leaves it unticked.
		blk_allppl.setValues("checkbox_" + UserSettingsKeys.BLOCK_ALL_EXCEPT_CONTACTS, StringUtil.getString(R.string.filter_block_allpeople), settingValue != null && "true".equals(settingValue)).setResultListener(checkBoxResult);
		
		//Block same sex
		LabelWithCheckBox blk_opposite = (LabelWithCheckBox)rootView.findViewById(R.id.filter_block_opposite_sex);
		settingValue = getUserSettingValue(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.BLOCKED_SEX);
		blk_opposite.setValues("checkbox_" + UserSettingsKeys.BLOCKED_SEX, StringUtil.getString(R.string.filter_block_same_sex), settingValue != null && "true".equals(settingValue)).setResultListener(checkBoxResult);
		
		//Block people without photo
		LabelWithCheckBox blkp_withoutpic = (LabelWithCheckBox)rootView.findViewById(R.id.filter_block_without_photo);
		settingValue = getUserSettingValue(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.BLOCKED_WITHOUT_PHOTO);
		blkp_withoutpic.setValues("checkbox_" + UserSettingsKeys.BLOCKED_WITHOUT_PHOTO, StringUtil.getString(R.string.filter_block_without_photo), settingValue != null && "true".equals(settingValue)).setResultListener(checkBoxResult);
		
		//Only verified people
		onlyVerifiedPeople = (LabelWithCheckBox)rootView.findViewById(R.id.filter_only_verified_people);
		settingValue = getUserSettingValue(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.ONLY_VERIFIED_PEOPLE);
		onlyVerifiedPeople.setValues("checkbox_" + UserSettingsKeys.ONLY_VERIFIED_PEOPLE, StringUtil.getString(R.string.filter_only_verified_people), settingValue != null && "true".equals(settingValue)).setResultListener(checkBoxResult);
		
		//Only VIP people
		onlyVipPeople = (LabelWithCheckBox)rootView.findViewById(R.id.filter_only_vip_people);
		settingValue = getUserSettingValue(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.ONLY_VIP_MEMBERS);
		onlyVipPeople.setValues("checkbox_" + UserSettingsKeys.ONLY_VIP_MEMBERS, StringUtil.getString(R.string.filter_only_vip_people), settingValue != null && "true".equals(settingValue)).setResultListener(checkBoxResult);
		
		//Allowed user age range
		SeekBarRangeSelector ageRange = (SeekBarRangeSelector)rootView.findViewById(R.id.filter_accept_agerange);
		settingValue = getUserSettingValue(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.ALLOWED_AGES);		
		// Its id carries a "seekbar_" prefix, so changes go to textInputResult as plain values
		// rather than option lists.
		ageRange.setValues(StringUtil.getString(R.string.filter_accept_agerange), settingValue).registerOnclickListener("seekbar_" + UserSettingsKeys.ALLOWED_AGES, textInputResult);
		
		//Distance
		SeekBarRangeSelector distance = (SeekBarRangeSelector)rootView.findViewById(R.id.filter_allow_distance);
		settingValue = StringUtil.toString(UserData.getInstance().getUser().getDistance());
		distance.setValues(StringUtil.getString(R.string.filter_allow_distance) + " (km)", settingValue).registerOnclickListener("seekbar_" + "distance", textInputResult);
		
		//Allowed countries
		settingValue = getUserSettingValue(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.ALLOWED_COUNTRIES);
		// The box's initial state is inferred from the allowed-countries value instead of being
		// stored separately.
		boolean onlyMyCountry = isOnlyMyCountry(settingValue);
		
		//Allow only user's country
		LabelWithCheckBox onlyMycountry = (LabelWithCheckBox)rootView.findViewById(R.id.filter_only_mycountry);
		onlyMycountry.setValues("checkbox_" + UserSettingsKeys.ONLY_MY_COUNTRY, StringUtil.getString(R.string.filter_only_mycountry), onlyMyCountry).setResultListener(checkBoxResult);
		
		allowedCountries = (TextWithLabel)rootView.findViewById(R.id.filter_allow_countries);
		// The selection list and the displayed labels are both built from the same stored key
		// list.
		allowedCountries.setSelectionList(createSelection(LookUp.getLookUp(LookUp.COUNTRY_TYPE), settingValue)).setValues(StringUtil.getString(R.string.filter_allow_countries), getLabelFromKeyList(LookUp.getLookUp(LookUp.COUNTRY_TYPE), settingValue)).registerOnclickListener("list_" + UserSettingsKeys.ALLOWED_COUNTRIES, textInputResult);
		
		//Blocked countries
		settingValue = getUserSettingValue(UserData.getInstance().getUser().getUserSettingList(), UserSettingsKeys.BLOCKED_COUNTRIES);
		blockedCountries = (TextWithLabel)rootView.findViewById(R.id.filter_block_countries);
		blockedCountries.setSelectionList(createSelection(LookUp.getLookUp(LookUp.COUNTRY_TYPE), settingValue)).setValues(StringUtil.getString(R.string.filter_block_countries), getLabelFromKeyList(LookUp.getLookUp(LookUp.COUNTRY_TYPE), settingValue)).registerOnclickListener("list_" + UserSettingsKeys.BLOCKED_COUNTRIES, textInputResult);
		
		// Runs after both country fields are assigned. It applies the derived state without
		// clearing text, so a ticked box locks the fields on first display.
		doOnMyCountryChecked(onlyMyCountry, false);
	}
}

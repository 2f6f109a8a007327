/*
 * Edits the signed-in user's profile and account: it sends field updates, coin and diamond
 * conversions, username checks, account deletion and balance reloads as numbered tasks, and
 * applies each successful reply to the session user in SessionState.DEFAULT. Each request method
 * passes this object, a task code and its arguments to the service hub's ImageLoader. onPreExecute
 * maps the same codes to a URL path, and onPostExecute branches on the code and on the response's
 * args to decide what to update. Local edits go through updateUserObject onto Booking, PaymentInfo
 * or Notice settings. Conversion and earnings calls store the requesting AccountFragment in one
 * shared field so that the reply can refresh it.
 */
package com.mobile.eris.profile;

import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.broadcast.DismissListener;
import app.chat.request.ResponseHandler;
import app.util.AppGlobals.AppSession;
import app.util.AppUtils;
import app.util.DataCacheManager;
import app.storage.ImageLoader;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.TimeUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ChatSecureRunnable;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.CoinUsage;
import com.mobile.eris.model.DiamondAmount;
import com.mobile.eris.model.FollowSettings;
import com.mobile.eris.model.Notice;
import com.mobile.eris.model.Owner;
import com.mobile.eris.model.PaymentInfo;
import com.mobile.eris.model.Rule;
import com.mobile.eris.model.ServerResponse;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses share these callbacks: onPostExecute tests whether the running object is a
 * FilterFragment before calling setupFilters.
 */
public class UpdateUserFragment extends Fragment implements ResponseHandler{
	
	/**
	 * These type strings arrive as the first request argument; updateUserObject and onPostExecute
	 * compare them to choose the model and the branch.
	 */
	protected static final String UPDATE_TYPE_ACCOUNT = "account";
	protected static final String UPDATE_TYPE_PERSON = "person";
	protected static final String UPDATE_TYPE_PERSON_OPTION = "personOption";
	protected static final String UPDATE_TYPE_SETTING = "setting";
	
	/**
	 * This is a shared instance. Its fields are set when it is created, so updateUserActivity
	 * and mainActivity are whatever existed at that moment (checkUserNameExists looks up the
	 * settings screen open at the time of the check).
	 */
	static UpdateUserFragment instance = new UpdateUserFragment();
	
	AlertDialog.Builder editPopup;
	/**
	 * The AccountFragment to refresh when a conversion or earnings reply arrives; each request
	 * overwrites it, so the most recent requester is the one refreshed.
	 */
	AccountFragment updateUserAccountFragment = null;
	UpdateUserActivity updateUserActivity = ActivityStack.findActivityByClass(UpdateUserActivity.class);
	/**
	 * Each request method calls getClass on this field, so a null activity sends the call into its
	 * catch before any request is queued.
	 */
	MainActivity mainActivity;

	
	public UpdateUserFragment() {
		mainActivity = (MainActivity) AppSession.getInstance().activity;
	}

	/**
	 * Joins the paths of rules marked required whose key is not "-1". For paths "A" and "B", the
	 * buffer "A, B, " is trimmed to "A, B," and the last comma is cut, giving "A, B". No match
	 * gives null, and options must not be null.
	 */
	public String getLabelFromKeyList(List<Rule> options){
		StringBuffer label = new StringBuffer();
		for (Rule rule : options) {
			if(rule.getRequired() && !"-1".equals(rule.getKey()))
				label.append(rule.getPath() + ", ");
		}
		String result = label.toString().trim();
		if(result.length() > 0){
			 return result.substring(0, result.length()-1);
		} else {
			return null;
		}
	}
	
	/**
	 * Matches each comma-separated token, after trimming, against either the key or the value of
	 * every rule, and skips empty paths and "-1" paths. The output follows the order of options,
	 * not of targetString. A token repeated in the list adds that path twice. For "5, 2" with rule
	 * key 2 path "Tall" listed before key 5 path "Slim", the result is "Tall, Slim". Empty input
	 * or no match gives null.
	 */
	public String getLabelFromKeyList(List<Rule> options, String targetString){
		if(!AppUtils.isEmpty(targetString)) {
			StringBuffer label = new StringBuffer();
			String[] targetArray = targetString.split(",");
			for (Rule rule : options) {
				for (String one : targetArray) {
					if(one != null) {
						one = one.trim();
						if(one.equals(rule.getKey()) || one.equals(rule.getValue())) {
							if(!AppUtils.isEmpty(rule.getPath()) && !"-1".equals(rule.getPath())){
								label.append(rule.getPath() + ", ");
							}
						}
					}
				}
			}
			
			String result = label.toString().trim();
			if(result.length() > 0){
				return result.substring(0, result.length()-1);
			} else {
				return null;
			}
		}
		return null;
		
	}

	public static UpdateUserFragment getInstance() {
		return instance;
	}
	
	/**
	 * Returns the first declared method with the given name, ignoring parameter types, or null
	 * when none has it.
	 */
	private Method getMethod(Class<?> paramClazz, String paramString) {
		for (Method localMethod : paramClazz.getDeclaredMethods())
			if (localMethod.getName().equals(paramString))
				return localMethod;
		return null;
	}
	
	/**
	 * Turns text into the named boxed type, and into a Timestamp through TimeUtils.parseDate. An
	 * empty value gives null, and bad text throws NumberFormatException or ParseException to the
	 * caller.
	 */
	private Object getObjFromMethod(String string, String propVal) throws ParseException {
		if(!AppUtils.isEmpty(propVal)) {
			if(string.equals("Integer"))
				return Integer.parseInt(propVal);
			else if(string.equals("Long"))
				return Long.parseLong(propVal);
			else if(string.equals("Double"))
				return Double.parseDouble(propVal);
			else if(string.equals("Timestamp"))
				return new Timestamp(TimeUtils.parseDate(propVal).getTime());
			else
				return propVal;
		}
		return null;
	}
	
	/**
	 * Stores one recognised property through its Booking setter, using the setter names as they
	 * stand, and then saves the user config. propVal must be a String. A key not in the list
	 * changes nothing but still triggers the save. A parse or cast failure skips the save and is
	 * only logged.
	 */
	private void setPersonModelData(Booking booking, String prop, Object propVal) {
		try {
			String propertyValue = (String) propVal;
			if("name".equalsIgnoreCase(prop)) {
				booking.setName(propertyValue);
			} else if("sex".equalsIgnoreCase(prop)) {
				booking.setUrl(propertyValue);
			} else if("sexLongName".equalsIgnoreCase(prop)) {
				booking.setCity(propertyValue);
			} else if("email".equalsIgnoreCase(prop)) {
				booking.setEmail(propertyValue);
			} else if("username".equalsIgnoreCase(prop)) {
				booking.setAuthor(propertyValue);
			} else if("password".equalsIgnoreCase(prop)) {
				booking.setPassword(propertyValue);
			} else if("lang".equalsIgnoreCase(prop)) {
				booking.setAlias(propertyValue);
			} else if("birthDate".equalsIgnoreCase(prop)) {
				// Goes through getObjFromMethod, so an empty date stores null and bad text throws
				// before saveUserConfig.
				booking.setBirthDate((Timestamp) getObjFromMethod("Timestamp", propertyValue));
			} else if("profession".equalsIgnoreCase(prop)) {
				booking.setAddress(propertyValue);
			} else if("aboutMe".equalsIgnoreCase(prop)) {
				booking.setHeader(propertyValue);
			} else if("aboutOpponent".equalsIgnoreCase(prop)) {
				booking.setFooter(propertyValue);
			} else if("height".equalsIgnoreCase(prop)) {
				booking.setWidth((Integer) getObjFromMethod("Integer", propertyValue));
			} else if("weight".equalsIgnoreCase(prop)) {
				booking.setHeight((Integer) getObjFromMethod("Integer", propertyValue));
			} else if("interests".equalsIgnoreCase(prop)) {
				booking.setTitle(propertyValue);
			} else if("activities".equalsIgnoreCase(prop)) {
				booking.setDescription(propertyValue);
			} else if("music".equalsIgnoreCase(prop)) {
				booking.setCategory(propertyValue);
			} else if("tvShows".equalsIgnoreCase(prop)) {
				booking.setBrand(propertyValue);
			} else if("movies".equalsIgnoreCase(prop)) {
				booking.setColor(propertyValue);
			} else if("books".equalsIgnoreCase(prop)) {
				booking.setSku(propertyValue);
			} else if("city".equalsIgnoreCase(prop)) {
				booking.setSubtitle(propertyValue);
			} else if("country".equalsIgnoreCase(prop)) {
				booking.setNote(propertyValue);
			} else if("countryCode".equalsIgnoreCase(prop)) {
				booking.setRegion(propertyValue);
			} else if("region".equalsIgnoreCase(prop)) {
				booking.setVersion(propertyValue);
			} else if("profileHeader".equalsIgnoreCase(prop)) {
				booking.setUnit(propertyValue);
			} 
			// Runs after every branch, including unknown keys, so each call writes the config
			// once.
			DataCacheManager.getInstance().saveUserConfig(booking, true);
		} catch (Exception e) {
			ErrorLogger.logger.log(e, true);
		}
	} 
	
	/**
	 * Unknown keys are ignored; a null personInfo throws, and updateUserObject's catch logs it.
	 */
	private void setPersonSelectModelData(PaymentInfo personInfo, String prop, String propertyValue) {
		if("languageType".equalsIgnoreCase(prop)) {
			personInfo.setLanguageType(propertyValue);
		} else if("annualIncomeType".equalsIgnoreCase(prop)) {
			personInfo.setAnnualIncomeType(propertyValue);
		} else if("appearanceType".equalsIgnoreCase(prop)) {
			personInfo.setAppearanceType(propertyValue);
		} else if("bestFeatureType".equalsIgnoreCase(prop)) {
			personInfo.setBestFeatureType(propertyValue);
		} else if("bodyArtType".equalsIgnoreCase(prop)) {
			personInfo.setBodyArtType(propertyValue);
		} else if("bodyType".equalsIgnoreCase(prop)) {
			personInfo.setBodyType(propertyValue);
		} else if("educationType".equalsIgnoreCase(prop)) {
			personInfo.setEducationType(propertyValue);
		} else if("ethnicityType".equalsIgnoreCase(prop)) {
			personInfo.setEthnicityType(propertyValue);
		} else if("eyeColorType".equalsIgnoreCase(prop)) {
			personInfo.setEyeColorType(propertyValue);
		} else if("eyeWearType".equalsIgnoreCase(prop)) {
			personInfo.setEyeWearType(propertyValue);
		} else if("hairColorType".equalsIgnoreCase(prop)) {
			personInfo.setHairColorType(propertyValue);
		} else if("relationshipType".equalsIgnoreCase(prop)) {
			personInfo.setRelationshipType(propertyValue);
		} else if("orientationType".equalsIgnoreCase(prop)) {
			personInfo.setOrientationType(propertyValue);
		} else if("religionType".equalsIgnoreCase(prop)) {
			personInfo.setReligionType(propertyValue);
		} else if("relocationType".equalsIgnoreCase(prop)) {
			personInfo.setRelocationType(propertyValue);
		} else if("seekingRelationshipType".equalsIgnoreCase(prop)) {
			personInfo.setSeekingRelationshipType(propertyValue);
		} else if("starSignType".equalsIgnoreCase(prop)) {
			personInfo.setStarSignType(propertyValue);
		} else if("smokingType".equalsIgnoreCase(prop)) {
			personInfo.setSmokingType(propertyValue);		
		} else if("drinkingType".equalsIgnoreCase(prop)) {
			personInfo.setDrinkingType(propertyValue);
		} else if("occupationType".equalsIgnoreCase(prop)) {
			personInfo.setOccupationType(propertyValue);
		} else if("livingType".equalsIgnoreCase(prop)) {
			personInfo.setLivingType(propertyValue);
		}
	}
	
	/**
	 * Applies a confirmed edit to the session user. The type decides the target: person and
	 * account go to Booking fields, personOption to PaymentInfo, and setting to the Notice options
	 * list. Any other type changes nothing, and every failure is only logged.
	 */
	private void updateUserObject(String type, String prop, String propertyValue, String displayValue) {
		try {
			Booking userModel = SessionState.DEFAULT.user;
			// After the rename, "currCity" becomes "City", which setPersonModelData still matches
			// because its comparison ignores case.
			if("currCity".equals(prop)) {
				prop="City";
			} else if("currCountry".equals(prop)) {
				prop="Country";
			}
			
			if(UPDATE_TYPE_PERSON.equals(type) || UPDATE_TYPE_ACCOUNT.equals(type)) {
				setPersonModelData(userModel, prop, propertyValue);
			} else if(UPDATE_TYPE_PERSON_OPTION.equals(type)) {
				// Option edits store the display value, not the raw key.
				setPersonSelectModelData(userModel.getPaymentInfo(), prop, displayValue);
			} else if(UPDATE_TYPE_SETTING.equals(type)) {
				boolean foundSetting=false;
				if(userModel.getOptions() != null) {
					// The loop does not stop at the first match, so every Notice with this title
					// gets the new body.
					for (Notice setting : userModel.getOptions()) {
						if(setting != null && setting.getTitle() != null && setting.getTitle().equals(prop)) {
							setting.setBody(propertyValue);
							foundSetting=true;
						}
					}
				} else {
					// A null list is replaced by an empty one; foundSetting then stays false, so
					// the new setting is added to it below.
					userModel.setOptions(new ArrayList<Notice>());
				}
				if(!foundSetting) {
					// A missing setting is created, tied to the user's booking id, and appended.
					Notice setting = new Notice(0);
					setting.setTitle(prop);
					setting.setBody(propertyValue);
					setting.setTargetId(userModel.getBookingId());
					userModel.getOptions().add(setting);
				}
			}
		} catch (Throwable e) {
			ErrorLogger.logger.log(e, true);
		}
	}
	
	/**
	 * A setting that is missing, or whose body is null, counts as enabled. Otherwise only the
	 * exact text "true" enables it, so "TRUE" or "1" disables it.
	 */
	public boolean checkForNotification(List<Notice> options, String notificationType) {
		String value = getUserSettingValue(options, notificationType);
		return value == null || "true".equals(value);
	}
	
	/**
	 * Sends task 110 with the typed text and the field itself. The reply marks the field and uses
	 * updateUserActivity for colour and toast, which is why that field is looked up first.
	 */
	public void checkUserNameExists(EditText userNameField) {
		try {
			// the settings screen open now: the shared instance may have been made before it (e.g. by a call) or with a closed one
			updateUserActivity = ActivityStack.findActivityByClass(UpdateUserActivity.class);
			((MainActivity) AppSession.getInstance().activity).getClass();
			((ImageLoader) MainActivity.serviceHub.imageLoader).execute(this, 110, false, userNameField.getText(), userNameField);
		} catch (Exception e) {
			ErrorLogger.logger.log(e, true);
		}
	}
	
	/**
	 * Task 113 carries the coin amount; onPostExecute adds that same number to the local diamond
	 * count.
	 */
	public void convertCoinsToDiamonds(AccountFragment accountFragment, String coinAmount) {
		try {
			updateUserAccountFragment = accountFragment;
			mainActivity.getClass();
			((ImageLoader) MainActivity.serviceHub.imageLoader).execute(this, 113, true, coinAmount);
		} catch (Throwable e) {
			ErrorLogger.logger.log(e, true);
		}	
	}
	
	/**
	 * Task 92 takes no argument; the reply only replaces the diamond balance when a fragment is
	 * stored.
	 */
	public void convertDiamondsToCash(AccountFragment accountFragment) {
		try {
			updateUserAccountFragment = accountFragment;
			mainActivity.getClass();
			((ImageLoader) MainActivity.serviceHub.imageLoader).execute(this, 92, true);
		} catch (Throwable e) {
			ErrorLogger.logger.log(e, true);
		}
	}
	
	/**
	 * Task 91 carries the diamond amount; onPostExecute adds that same number to the local coin
	 * count.
	 */
	public void convertDiamondsToCoins(AccountFragment accountFragment, String diamondAmount) {
		try {
			updateUserAccountFragment = accountFragment;
			mainActivity.getClass();
			((ImageLoader) MainActivity.serviceHub.imageLoader).execute(this, 91, true, diamondAmount);
		} catch (Throwable e) {
			ErrorLogger.logger.log(e, true);
		}
	}

	/**
	 * Task 96 carries the number of VIP days.
	 */
	public void convertDiamondsToVip(AccountFragment accountFragment, String vipDays) {
		try {
			updateUserAccountFragment = accountFragment;
			mainActivity.getClass();
			((ImageLoader) MainActivity.serviceHub.imageLoader).execute(this, 96, true, vipDays);
		} catch (Throwable e) {
			ErrorLogger.logger.log(e, true);
		}
	}
	
	/**
	 * Builds copies of the rules rather than changing the input, and marks a copy required when
	 * its key equals a trimmed token of keyList. For options keys 1, 2, 3 and keyList "2, 3", the
	 * copies with keys 2 and 3 are marked. An empty keyList marks every copy not required. A null
	 * options list is returned as is, and an exception gives null.
	 */
	public List<Rule> createSelection(List<Rule> options, String keyList) {
		if(options != null) {
			try {
				List<Rule> retList = new ArrayList<Rule>();
				String[] keyArray = null;
				if(!AppUtils.isEmpty(keyList)) { 
					keyArray = keyList.split(",");
				} 
				for (Rule rule : options) {
					Rule retRule = new Rule(0);
					retRule.setKey(rule.getKey());
					retRule.setValue(rule.getValue());
					retRule.setPath(rule.getPath());
					retRule.setIndex(rule.getIndex());
					// When a key list is present but a rule's key is not in it, setRequired is not
					// called, so the copy keeps whatever a new Rule(0) holds.
					if(keyArray != null) {
						for (String string : keyArray) {
							if(string != null && string.trim().equals(retRule.getKey())) {
								retRule.setRequired(true);
								break;
							}
						}
					} else {
						retRule.setRequired(false);
					}
					retList.add(retRule);
				}
				return retList;
			} catch (Exception e) {
				ErrorLogger.logger.log(e, true);
				return null;
			}
		} else {
			return options;
		}

	}
	
	/**
	 * The reply to task 53 is not checked for success; onPostExecute closes any open live
	 * broadcast screen either way.
	 */
	public void deleteAccount() {
		try {
			mainActivity.getClass();
			((ImageLoader) MainActivity.serviceHub.imageLoader).execute(this, 53, true);
		} catch (Throwable e) {
			ErrorLogger.logger.log(e, true);
		}
	}
	
	/**
	 * Returns the first usage whose kind is "TS" and whose status is "A", or null.
	 */
	public CoinUsage getBoostProfileCoinUsage() {
		Owner userMeta = SessionState.DEFAULT.user.getMeta();
		if ((userMeta != null) && (userMeta.getUsages() != null)) {
			for (CoinUsage coinUsage : userMeta.getUsages()) {
				if (("TS".equals(coinUsage.getKind())) && ("A".equals(coinUsage.getStatus()))) {
					return coinUsage;
				}
			}
		}
		return null;
	}
	
	/**
	 * The coin count falls back to 0 when meta or its coin count is missing.
	 */
	public int getCoinAmount() {
		Owner meta = SessionState.DEFAULT.user.getMeta();
		if(meta != null && meta.getCoins() != null) {
			return meta.getCoins();
		} else {
			return 0;
		}
	}

	/**
	 * The diamond balance is read from getLocation. A missing amount returns the literal "0" and
	 * never passes through formatNumber.
	 */
	public String getDiamondAmount() {
		DiamondAmount diamonds = SessionState.DEFAULT.user.getLocation();
		if(diamonds != null && diamonds.getAmount() != null) {
			return AppUtils.formatNumber(diamonds.getAmount());
		} else {
			return "0";
		}
	}

	public int getDiamondAmountInt() {
		DiamondAmount diamonds = SessionState.DEFAULT.user.getLocation();
		if(diamonds != null && diamonds.getAmount() != null) {
			return diamonds.getAmount();
		} else {
			return 0;
		}
	}

	public String getFormattedAmount(int number) {
		return AppUtils.formatNumber(number);
	}
	
	public String getFormattedCoinAmount() {
		return AppUtils.formatNumber(getCoinAmount());
	}
	
	public String getFormattedFreeCoins(Integer number) {
		return AppUtils.formatNumber(number);
	}
	
	/**
	 * Returns the first rule marked required, or null for a null or empty list or when none is
	 * marked.
	 */
	public Rule getSelectedOption(List<Rule> options) {
		Rule selectedOption = null;
		if((options != null) && (options.size() > 0)) {
			for (Rule rule : options) {
				if(rule.getRequired()) {
					selectedOption = rule;
					break;
				} 
			}
		}
		return selectedOption;
	}
	
	public UpdateUserActivity getUpdateUserActivity() {
		return updateUserActivity;
	}
	
	/**
	 * Returns the body of the first Notice whose title equals the key exactly; a missing setting
	 * and a null body both give null.
	 */
	public String getUserSettingValue(List<Notice> options, String notificationType) {
		if((options != null) && (options.size() > 0)) {
			for (Notice setting : options) {
				if(setting != null && setting.getTitle() != null && setting.getTitle().equals(notificationType)) {
					return setting.getBody();
				}
			}
		}
		return null;
	}

	/**
	 * Like getLabelFromKeyList, but it joins keys with "," and no space: keys 3 and 7 become
	 * "3,7," and then "3,7". A null list throws, and the catch turns that into null.
	 */
	public String getValueFromKeyList(List<Rule> options){
		try {
			StringBuffer label = new StringBuffer();
			for (Rule rule : options) {
				if(rule.getRequired() && !"-1".equals(rule.getKey()))
					label.append(rule.getKey() + ",");
			}
			String result = label.toString().trim();
			if(result.length() > 0){
				return result.substring(0, result.length()-1);
			} else {
				return null;
			}
		} catch (Exception e) {
			ErrorLogger.logger.log(e, true);
			return null;
		}

	}
	
	/**
	 * Returns the text after the first underscore: "SCRN_C" gives "C" and "A_B_C" gives "B_C".
	 * With no underscore, indexOf gives -1, so substring(0) returns the whole string.
	 */
	public String geyKeyFromType(String type) {
		int start = type.indexOf("_");
		return type.substring(start+1);
	}
	
	/**
	 * Unlike checkForNotification, a missing setting counts as false here.
	 */
	public boolean hasTrueValue(List<Notice> options, String key) {
		return "true".equals(getUserSettingValue(options, key));
	}
	
	/**
	 * Nothing is shown or reloaded when no activity is on top. Otherwise task 106 follows the
	 * toast, and its reply refills the session user's account fields and refreshes the user.
	 */
	public void loadUserAccountAfterPuchaseByOtherProfile(String message) {
		try {
			BaseActivity activeActivity = ActivityStack.getTopActivity();
			if(activeActivity != null) {
				activeActivity.showToast(message);
				((MainActivity) AppSession.getInstance().activity).getClass();
				((ImageLoader) MainActivity.serviceHub.imageLoader).execute(this, 106, true);
			}
		} catch (Exception e) {
			ErrorLogger.logger.log(e, true);
		}
	}
	
	/**
	 * Both a missing setting and the value "0" give true.
	 */
	public boolean nullOrZero(List<Notice> options, String key) {
		String value = getUserSettingValue(options, key);
		return value == null || "0".equals(value);
	}

	@Override
	public void onPostExecute(MainActivity activity, int taskCode, ServerResponse response) throws JSONException {

		// Task 12 is shared by updateUserData and updateUserDataExternally. Its args are type,
		// key, value, display text, the marker "updatephoneuser" and the view, and the external
		// call sends only the first three. The location, setting and account checks below run
		// independently of each other.
		if(12 == taskCode) {
			if(response.isSuccess()) {
				// Only updateUserData sends the marker, so external updates skip this generic
				// local update.
				if (response.getArgs() != null && response.getArgs().length > 4 && "updatephoneuser".equals(response.getArgs()[4])) {
					updateUserObject((String) response.getArgs()[0], (String) response.getArgs()[1], (String) response.getArgs()[2], (String) response.getArgs()[3]);
				}
				if (response.getArgs() != null && response.getArgs().length > 1 && UPDATE_TYPE_PERSON.equals(response.getArgs()[0]) && "location".equals(response.getArgs()[1])) {
					JSONObject userSettings = response.getJson();
					if (!userSettings.isNull("data")) {
						String dataVal = userSettings.getString("data");
						// split takes a regular expression, so the pipe is escaped. At least four
						// parts are needed; "A|B|C|42|1.5|2.5" sets groupId 42, y 1.5 and x 2.5,
						// and with four parts both coordinates stay 0.0.
						String[] data = dataVal.split("\\|"); // country|region|city|groupId|y|x
						String country = data[0];
						String region = data[1];
						String city = data[2];
						Long groupId= Long.parseLong(data[3]);
						Double y = 0.0;
						Double x = 0.0;
						if(data.length > 4) {
							y = Double.parseDouble(data[4]);
							x = Double.parseDouble(data[5]);
						}
						SessionState.DEFAULT.user.setRegion(country);
						SessionState.DEFAULT.user.setVersion(region);
						SessionState.DEFAULT.user.setSubtitle(city);
						SessionState.DEFAULT.user.setGroupId(groupId);	
						SessionState.DEFAULT.user.setDiscount(y);
						SessionState.DEFAULT.user.setFinalPrice(x);
					}
				} else if (response.getArgs() != null && response.getArgs().length > 1 && UPDATE_TYPE_SETTING.equals(response.getArgs()[0]) && "SCRN_C".equals(response.getArgs()[1])) {
					ChatActivity openChat = ActivityStack.findActivityByClass(ChatActivity.class);
					if(openChat != null && openChat.profile != null) {
						// Boolean.valueOf is true only for "true" in any case, so the sent value
						// is inverted: "true" gives secure false, and any other text gives true.
						// The open chat's partner is sent the tag, and the chat screen is updated
						// on its UI thread.
						boolean secure = !Boolean.valueOf(String.valueOf(response.getArgs()[2]));
						((MainActivity) AppSession.getInstance().activity).getChatService().sendMessage(openChat.profile.getBookingId(), "<csecured>" + secure + "</csecured>", String.valueOf(181), null, null, null, 180);
						openChat.runOnUiThread(new ChatSecureRunnable(openChat, true, secure, true));
					}
				}

				if (response.getArgs() != null && response.getArgs().length > 1 && UPDATE_TYPE_SETTING.equals(response.getArgs()[0]) && "SHOW_MY_AGE".equals(response.getArgs()[1])) {
					// The same inversion applies: a value of "false" makes the age visible.
					boolean showAge = !Boolean.valueOf(String.valueOf(response.getArgs()[2]));
					SessionState.DEFAULT.user.setVisible(showAge);
				} else if (response.getArgs() != null && response.getArgs().length > 1 && UPDATE_TYPE_SETTING.equals(response.getArgs()[0]) && "SHOW_FOLL_LIST".equals(response.getArgs()[1])) {
					boolean showList = !Boolean.valueOf(String.valueOf(response.getArgs()[2]));
					// A missing FollowSettings is created before the flag is set, so that the
					// setter has an object.
					if(SessionState.DEFAULT.user.getProfile() == null) {
						SessionState.DEFAULT.user.setProfile(new FollowSettings(0));
					}
					SessionState.DEFAULT.user.getProfile().setShowFollowList(showList);
				}
				
				
				// Account replies carry data as a JSON object of field to value. A TreeMap visits
				// the keys in sorted order. Data that is missing, or not an object, leaves jsonMap
				// null, and nothing is updated.
				if (response.getArgs() != null && response.getArgs().length > 1 && UPDATE_TYPE_ACCOUNT.equals(response.getArgs()[0])) {
					TreeMap<String, String> jsonMap = null;
					JSONObject userSettings = response.getJson();
					if (!userSettings.isNull("data")) {
						Object dataVal = userSettings.get("data");
						if(dataVal instanceof JSONObject) {
							JSONObject jsonObject = (JSONObject)dataVal;
							jsonMap = new TreeMap<String, String>();
							@SuppressWarnings("unchecked")
							Iterator<String> iterator = jsonObject.keys();
							while(iterator.hasNext()){
								String key = iterator.next();
								jsonMap.put(key, jsonObject.getString(key));
							}
						}
					}
					if((jsonMap != null) && (jsonMap.size() > 0)) {
						String displayVal = null;
						View valuesView = null;
						for (String key : jsonMap.keySet()) {
							// Only updateUserData's six args carry a display text and a view. The
							// same display text is passed for every key in the reply.
							if(response.getArgs().length > 5) {
								displayVal = (String) response.getArgs()[3];
								valuesView = (View) response.getArgs()[5];
							}
							String dataVal = jsonMap.get(key);
							updateUserObject(UPDATE_TYPE_ACCOUNT, key, dataVal, displayVal);
							if(valuesView != null && valuesView instanceof TextWithLabel ) {
								TextWithLabel tempText = (TextWithLabel) valuesView;
								tempText.setValues(displayVal, dataVal);
							}
						}
						
					}
					if("name".equals(response.getArgs()[1])) //reload profile
						activity.refreshUser();
				}

			} else if(response.getCode() != null && 1012 == response.getCode().intValue() && (this instanceof FilterFragment)) {
					((FilterFragment) this).setupFilters();
			}
		} else if(53 == taskCode) {
			LiveVideoBroadcastActivity activeActivity = ActivityStack.findActivityByClass(LiveVideoBroadcastActivity.class);
			if(activeActivity != null) {
				activeActivity.finish();
			} 
		} else if(91 == taskCode) {
			if(response != null && response.isSuccess()) {
				// Adds the diamond amount sent with the request to the coin count: 100 coins and
				// an argument of "20" give 120. The diamond balance is then replaced from the
				// reply's data.
				int argsValue = Integer.parseInt(String.valueOf(response.getArgs()[0]));
				// Missing meta or coins start at zero so that the addition has a base.
				if(SessionState.DEFAULT.user.getMeta() == null) {
					SessionState.DEFAULT.user.setMeta(new Owner(0));
				}
				if(SessionState.DEFAULT.user.getMeta().getCoins() == null) {
					SessionState.DEFAULT.user.getMeta().setCoins(0);
				}
				SessionState.DEFAULT.user.getMeta().setCoins(SessionState.DEFAULT.user.getMeta().getCoins() + argsValue);
				SessionState.DEFAULT.user.setLocation(app.security.AppUtils.parseDiamondBalance((JSONObject) response.getJson().get("data")));
				if(updateUserAccountFragment != null)
					updateUserAccountFragment.refreshProfileView();
			}
		} else if(113 == taskCode) {
			if(response != null && response.isSuccess()) {
				// Adds the sent coin amount to the diamond count: 5 diamonds and an argument of
				// "50" give 55. The coin balance is then replaced from the reply's data, and an
				// open live broadcast screen shows the new diamonds.
				int argsValue = Integer.parseInt(String.valueOf(response.getArgs()[0]));
				if(SessionState.DEFAULT.user.getLocation() == null) {
					SessionState.DEFAULT.user.setLocation(new DiamondAmount(0));
				}
				if(SessionState.DEFAULT.user.getLocation().getAmount() == null) {
					SessionState.DEFAULT.user.getLocation().setAmount(0);
				}
				SessionState.DEFAULT.user.getLocation().setAmount(SessionState.DEFAULT.user.getLocation().getAmount() + argsValue);
				SessionState.DEFAULT.user.setMeta(app.security.AppUtils.parseCoinBalance((JSONObject) response.getJson().get("data")));
				if(updateUserAccountFragment != null)
					updateUserAccountFragment.refreshProfileView();
				LiveVideoBroadcastActivity activeActivity = ActivityStack.findActivityByClass(LiveVideoBroadcastActivity.class);
				if(activeActivity != null) {
					activeActivity.broadcastController.showMyDiamonds(SessionState.DEFAULT.user.getLocation().getAmount());
				}
			}
		} else if(92 == taskCode) {
			// The balance is stored only when a fragment was registered; with none, the reply is
			// dropped.
			if(response != null && response.isSuccess()) {
				if(updateUserAccountFragment != null) {
					SessionState.DEFAULT.user.setLocation(app.security.AppUtils.parseDiamondBalance((JSONObject) response.getJson().get("data")));
					updateUserAccountFragment.refreshProfileView();
				}
			}
		} else if(96 == taskCode) {
			if(response != null && response.isSuccess()) {
				if(updateUserAccountFragment != null) {
					SessionState.DEFAULT.user.setLocation(app.security.AppUtils.parseDiamondBalance((JSONObject) response.getJson().get("data")));
					updateUserAccountFragment.refreshProfileView();
					activity.refreshUser();
				}
			}
		} else if(108 == taskCode) {
			if(response != null && response.isSuccess()) {
					// Parses into a temporary Booking and copies only meta and location. Clearing
					// earningsReloadNeeded stops updateUserEarnings from fetching again until the
					// flag is set elsewhere.
					Booking user = new Booking();
					app.security.AppUtils.fillAccountFields(user, (JSONObject) response.getJson().get("data"));
					SessionState.DEFAULT.user.setMeta(user.getMeta());
					SessionState.DEFAULT.user.setLocation(user.getLocation());
					SessionState.DEFAULT.earningsReloadNeeded = false;
					
					if(updateUserAccountFragment != null){
						updateUserAccountFragment.refreshProfileView();
					}
			}
		} else if(106 == taskCode) {
			if(response != null && response.isSuccess()) {
				// Unlike task 108, this fills the session user directly with every account field
				// in the reply.
				app.security.AppUtils.fillAccountFields(SessionState.DEFAULT.user, (JSONObject) response.getJson().get("data"));
				activity.refreshUser();
			}
		} else if(110 == taskCode) {
			if(response != null && response.isSuccess()) {
				// Only a data value of "true" acts: the field turns red, is tagged "false" and a
				// toast names the username. Any other answer leaves the field as it was.
				if("true".equals(response.getJson().getString("data"))) {
					EditText usernameCtrl = (EditText)response.getArgs()[1];
					usernameCtrl.setTextColor(updateUserActivity.getResources().getColor(R.color.brickRedColor));
					usernameCtrl.setTag("false");
					updateUserActivity.showToast(AppUtils.getString(R.string.account_username_exists, String.valueOf(response.getArgs()[0])));
				}
			}
		}
	}

	@Override
	public String onPreExecute(MainActivity activity, int taskId, Object... args) {
		String urlPath = null;
		if(53 == taskId) {
			return AppUtils.getString(R.string.server_auth_deleteaccount);
		} else if(91 == taskId) {
			StringBuilder builder = new StringBuilder();
			androidx.datastore.preferences.protobuf.a_2.x(R.string.server_finance_converttocoins, new Object[0], builder, "?amount=");
			urlPath = builder.append(args[0]).toString();
		} else if(113 == taskId) {
			StringBuilder builder = new StringBuilder();
			androidx.datastore.preferences.protobuf.a_2.x(R.string.server_finance_converttodiamonds, new Object[0], builder, "?amount=");
			urlPath = builder.append(args[0]).toString();
		} else if(92 == taskId) {
			return AppUtils.getString(R.string.server_finance_converttocash);
		} else if(96 == taskId) {
			StringBuilder builder = new StringBuilder();
			androidx.datastore.preferences.protobuf.a_2.x(R.string.server_finance_converttovip, new Object[0], builder, "?vipDays=");
			urlPath = builder.append(args[0]).toString();
		} else if(12 == taskId) {
			StringBuilder builder = new StringBuilder();
			androidx.datastore.preferences.protobuf.a_2.x(R.string.server_update_userdata, new Object[0], builder, "?accountId=");
			// The value is appended as given, so updateUserData's "-1," stripping decides what is
			// sent.
			urlPath = builder.append(SessionState.DEFAULT.user.getBookingId()).append("&type=").append(args[0]).append("&key=").append(args[1]).append("&value=").append(args[2]).toString();
			return urlPath;
		} else if(106 == taskId) {
			return AppUtils.getString(R.string.server_load_useraccount);
		} else if(108 == taskId) {
			return AppUtils.getString(R.string.server_load_userearnings);
		} else if(110 == taskId) {
			StringBuilder builder = new StringBuilder();
			androidx.datastore.preferences.protobuf.a_2.x(R.string.server_profile_checkusername, new Object[0], builder, "?username=");
			return builder.append(args[0]).toString();
		}
		return urlPath;
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		 try {
			 super.onSaveInstanceState(outState);
			 if(outState != null) {
				 outState.clear();
			 }
			 
		 } catch (Throwable ex) {
			ErrorLogger.logger.log(ex, true);
		}
	}
	
	/**
	 * Opens a dialog prefilled with the current coin count in both the input and the result.
	 * MaxValueWatcher and CoinConvertClickListener get mode 1 and the starting amount. The dialog
	 * is shown only while the activity is not finishing, and any error is logged.
	 */
	public void showCoinConvertToDiamondPopup(final BaseActivity activity, final AccountFragment parentFragment, final AsyncCallback callBack) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);

			View popupView = activity.getViewFromLayout(R.layout.coins_converttodiamonds_view, null);
			
			final EditText coinAmount = (EditText)popupView.findViewById(R.id.coin_converttodiamonds_amount);
			TextView coinInfo = (TextView)popupView.findViewById(R.id.coin_converttodiamonds_info);
			TextView diamondAmount = (TextView)popupView.findViewById(R.id.coin_converteddiamonds_amount);
			
			coinInfo.setText(AppUtils.getString(R.string.coin_diamond_conversion_info, "%0"));
			
			// getCoinAmount reads the session user, so calling it on the shared instance gives the
			// same number as calling it on this object.
			Integer amount = UpdateUserFragment.getInstance().getCoinAmount();
			coinAmount.addTextChangedListener(new MaxValueWatcher(amount, diamondAmount, 1));
			
			coinAmount.setText(String.valueOf(amount));
			diamondAmount.setText(String.valueOf(amount));
			
			builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new CoinConvertClickListener(this, diamondAmount, amount, parentFragment, callBack, activity, 1));

			builder.setNegativeButton(AppUtils.getString(R.string.general_cancel), new DismissListener(29));

			builder.setView(popupView);
			
			if(!activity.isFinishing()) {
				AlertDialog dialog = builder.create();
				dialog.show();
			} 
		} catch (Throwable e) {
			ErrorLogger.logger.log(e, true);
		}
	}
	
	/**
	 * Mirrors the coin dialog using mode 0. The info line uses the configured rate, and the amount
	 * falls back to 0 when the balance is missing. The listener receives the DiamondAmount object
	 * itself, which may be null, not the number.
	 */
	public void showDiamondConvertToCoinPopup(final BaseActivity activity, final AccountFragment parentFragment, final AsyncCallback callBack) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);

			View popupView = activity.getViewFromLayout(R.layout.diamonds_converttocoins_view, null);
			
			final EditText diamondAmount = (EditText)popupView.findViewById(R.id.diamond_converttocoins_amount);
			TextView diamondInfo = (TextView)popupView.findViewById(R.id.diamond_converttocoins_info);
			TextView coinAmount = (TextView)popupView.findViewById(R.id.diamond_convertedcoins_amount);
			
			diamondInfo.setText(AppUtils.getString(R.string.diamond_coin_conversion_info, "%" + SessionState.DEFAULT.config.getRate().getValue()));
			
			DiamondAmount db = SessionState.DEFAULT.user.getLocation();
			Integer amount = 0;
			if((db != null) && (db.getAmount() != null)){
				amount = db.getAmount();
			}
			diamondAmount.addTextChangedListener(new MaxValueWatcher(amount, coinAmount, 0));
			diamondAmount.setText(String.valueOf(amount));
			
			builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new CoinConvertClickListener(this, coinAmount, db, parentFragment, callBack, activity, 0));

			builder.setNegativeButton(AppUtils.getString(R.string.general_cancel), new DismissListener(28));

			builder.setView(popupView);
			
			if(!activity.isFinishing()) {
				AlertDialog dialog = builder.create();
				dialog.show();
			} 
		} catch (Throwable e) {
			ErrorLogger.logger.log(e, true);
		}
	}
	
	/**
	 * Sends task 12 with the marker "updatephoneuser" and the view, so the reply both updates the
	 * local model and refreshes the view.
	 */
	public void updateUserData(View view, String type, String userKey, String userData, String displayVal) {
		try {
			if(userData != null) {
				// Removes "-1" entries from the key list: "-1,3,5" gives "3,5" and "3,-1,5" gives
				// "3,5". A trailing "-1" with no comma after it stays.
				userData = userData.replaceAll("-1,", "");
				userData = userData.replaceAll(",-1,", "");
			}
			mainActivity.getClass();
			((ImageLoader) MainActivity.serviceHub.imageLoader).execute(this, 12, true, type, userKey, userData, displayVal, "updatephoneuser", view);
		} catch (Throwable e) {
			ErrorLogger.logger.log(e, true);
		}
	}
	
	//Method used outside of the profile context
	public void updateUserDataExternally(String type, String userKey, String userData) {
		try {
			mainActivity.getClass();
			((ImageLoader) MainActivity.serviceHub.imageLoader).execute(this, 12, true, type, userKey, userData);
		} catch (Throwable e) {
			ErrorLogger.logger.log(e, true);
		}
	}

	/**
	 * Does nothing unless earningsReloadNeeded is set; a successful task 108 reply clears it
	 * again.
	 */
	public void updateUserEarnings(AccountFragment accountFragment) {
		try {
			if(SessionState.DEFAULT.earningsReloadNeeded) {
				updateUserAccountFragment = accountFragment;
				mainActivity.getClass();
				((ImageLoader) MainActivity.serviceHub.imageLoader).execute(this, 108, true);
			}
		} catch (Throwable e) {
			ErrorLogger.logger.log(e, true);
		}
	}

	
}

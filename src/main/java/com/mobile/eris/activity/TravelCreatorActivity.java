/*
 * Shows and edits one travel record of the current user, either the seeker record or the offer
 * record, as chosen by the integer "travelType" intent extra. onCreate sets the title and starts
 * LOAD_TRAVEL. When that reply arrives, onPostExecute stores the parsed record on the shared user
 * in UserData and calls initView, which binds each field widget to one of two tag-dispatching
 * listeners. A confirmed edit or checkbox change writes into userTravel and then starts
 * SAVE_TRAVEL, whose URL onPreExecute builds from getTravelUrlString. Choosing a country starts
 * LOAD_CITIES, which fills the city list, and the delete menu item starts REMOVE_TRAVEL, which
 * clears the shared record and closes the screen.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mobile.eris.R;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.custom.ActionListener;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.OnValueChangeListener;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.LookUp;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.model.SelectItem;
import com.mobile.eris.model.Rule;
import com.mobile.eris.model.SelectOption;
import com.mobile.eris.model.Travel;
import com.mobile.eris.remote.IRemoteExecutor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * As an IRemoteExecutor, the activity answers two callbacks for each remote call it starts:
 * onPreExecute returns the request URL for the action type, and onPostExecute applies the reply.
 */
public class TravelCreatorActivity extends BaseActivity implements IRemoteExecutor {
    /**
     * 0 selects the seeker record and 1 the offer record; the value is also sent as the travelType
     * parameter, and getTravelUrlString derives the record type from it as travelType + 1.
     */
    int travelType;
    /**
     * Stays null until the LOAD_TRAVEL reply is handled; initView and both listeners dereference
     * it, so they must only run after onPostExecute has assigned it.
     */
    Travel userTravel = null;

    /**
     * Assigned only in initView and only for offers (travelType 1); onPostExecute checks it for
     * null before filling in city options.
     */
    TextWithLabel dynamicCityList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_travel_creator);


            Toolbar toolbar = (Toolbar) findViewById(R.id.travelToolbar);

            Bundle extra = getIntent().getExtras();
            // Bundle.getInt returns 0 for a missing key, so an intent without the extra opens the
            // seeker form.
            travelType = extra.getInt("travelType");
            final TextView textViewToChange = (TextView) findViewById(R.id.travel_description);
            // Makes sure both travel slots on the shared user are non-null before loading; a
            // successful LOAD_TRAVEL later replaces the matching slot with the parsed record.
            if (UserData.getInstance().getUser().getTravelSeeker() == null) {
                UserData.getInstance().getUser().setTravelSeeker(new Travel());
            }
            if (UserData.getInstance().getUser().getTravelOffer() == null) {
                UserData.getInstance().getUser().setTravelOffer(new Travel());
            }
            // Any travelType other than 0 or 1 leaves the default toolbar title and description
            // text.
            if (travelType == 0) {
                toolbar.setTitle(StringUtil.getString(R.string.travel_create_seeker));
                textViewToChange.setText(StringUtil.getString(R.string.travel_create_seeker_description));
            } else if (travelType == 1) {
                toolbar.setTitle(StringUtil.getString(R.string.travel_create_offer));
                textViewToChange.setText(StringUtil.getString(R.string.travel_create_offer_description));
            }

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);

            }
            // The form is not bound here; initView runs only from onPostExecute once this
            // asynchronous load has returned.
            ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_TRAVEL);

        } catch (Throwable e) {
            // Setup failures, including a missing extras bundle, are passed to the shared handler
            // instead of propagating out of onCreate.
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Joins the option labels with ", ", trims the result, then drops the final comma. For
     * example, labels A and B give "A, B, ", which trims to "A, B," and is cut to "A, B". A null
     * or empty list returns null.
     */
    private String getValueFromSelectItems(List<SelectItem> selectItems) {
        String selected;
        StringBuilder selectedValues = new StringBuilder();
        if (selectItems != null && selectItems.size() > 0) {
            for (SelectItem si : selectItems) {
                selectedValues.append(si.getLabel() + ", ");
            }
            // trim leaves a trailing comma, which is cut off here
            selected = selectedValues.toString().trim();
            selected = selected.substring(0, selected.length() - 1);
        } else
            return null;

        return selected;
    }

    /**
     * Returns the key of the first selected option. For free-text inputs, where no option is
     * selected or the list is null, it returns defaultValue, so callers get the typed text back
     * instead.
     */
    private String getSelectedKey(List<SelectOption> selectItems, String defaultValue) {
        if (selectItems != null)
            for (SelectOption option : selectItems) {
                if (option.isSelected()) {
                    return option.getKey();
                }
            }
        return defaultValue;
    }

    /**
     * Finds the display value for a stored key. A null key never matches, because equals(null) is
     * false, so the method returns null.
     */
    private String getSelectedValue(List<SelectOption> selectItems, String key) {
        if (selectItems != null)
            for (SelectOption option : selectItems) {
                if (option.getKey() != null && option.getKey().equals(key)) {
                    return option.getValue();
                }
            }
        return null;
    }


    /**
     * Keys are parsed as integers; a non-numeric key throws NumberFormatException, which reaches
     * the catch in the calling listener.
     */
    private List<Integer> getSelectedIntList(List<SelectOption> selectItems) {

        List<Integer> retVal = new ArrayList<>();
        if (selectItems != null)
            for (SelectOption option : selectItems) {
                if (option.isSelected()) {
                    retVal.add(Integer.parseInt(option.getKey()));
                }
            }
        return retVal;
    }

    /**
     * Same selection scan as getSelectedIntList, but keeps the keys as strings, as needed for
     * country codes.
     */
    private List<String> getSelectedStringList(List<SelectOption> selectItems) {

        List<String> retVal = new ArrayList<>();
        if (selectItems != null)
            for (SelectOption option : selectItems) {
                if (option.isSelected()) {
                    retVal.add(option.getKey());
                }
            }
        return retVal;
    }

    /**
     * Requires userTravel to be non-null. Builds the two listeners, then sets each widget's label,
     * current value, options and tag. The tags are the strings the listeners compare against, so a
     * tag changed here must also be changed in the listener branches.
     */
    private void initView() throws Exception {

        // Inside the anonymous listeners, this refers to the listener, so the activity is captured
        // here to pass as the IRemoteExecutor for SAVE_TRAVEL.
        final TravelCreatorActivity _self = this;

        final ActionListener o = new ActionListener() {
            @Override
            public boolean onInputConfirmed(View view, String tag, String result, List selectItems) {
                try {
                    // For combo and list widgets this is the chosen option key; for text and date
                    // widgets it falls back to the raw result text.
                    String selectedKey = getSelectedKey(selectItems, result);
                    if ("list_travel_looking_for".equals(tag)) {
                        userTravel.setExpectedRelationTypes(getSelectedIntList(selectItems));
                    } else if ("combo_travel_accommodation".equals(tag)) {
                        userTravel.setAccommodationType(Integer.parseInt(selectedKey));
                    } else if ("text_travel_additional_payment".equals(tag)) {
                        // The numeric check guards the parse. Non-numeric input leaves the
                        // previous value in place, but the record is still saved below.
                        if (StringUtil.isNumeric(selectedKey))
                            userTravel.setAdditionalPayment(new BigDecimal(selectedKey));
                    } else if ("text_travel_duration".equals(tag)) {
                        if (StringUtil.isNumeric(selectedKey))
                            userTravel.setMaxGuestDayCount(Integer.parseInt(selectedKey));
                    } else if ("text_travel_minimum_age".equals(tag)) {
                        if (StringUtil.isNumeric(selectedKey))
                            userTravel.setMinAge(Integer.parseInt(selectedKey));
                    } else if ("text_travel_maximum_age".equals(tag)) {
                        if (StringUtil.isNumeric(selectedKey))
                            userTravel.setMaxAge(Integer.parseInt(selectedKey));
                    } else if ("combo_travel_preferred_sex".equals(tag)) {
                        userTravel.setSex(selectedKey);
                    } else if ("list_travel_accepted_countries".equals(tag)) {
                        userTravel.setAcceptedCountries(getSelectedStringList(selectItems));
                    } else if ("date_travel_start_date".equals(tag)) {
                        // Empty date input keeps the existing date; otherwise the text is
                        // converted with DateUtil.toShortDate.
                        if (!StringUtil.isEmpty(result))
                            userTravel.setDateStart(DateUtil.toShortDate(result));
                    } else if ("date_travel_end_date".equals(tag)) {
                        if (!StringUtil.isEmpty(result))
                            userTravel.setDateEnd(DateUtil.toShortDate(result));
                    } else if ("combo_travel_country".equals(tag)) {
                        // A new country requests that country's cities, passing a null city code,
                        // and clears the displayed city text. userTravel's cityCode is left as it
                        // was until a city is picked.
                        userTravel.setCountryCode(selectedKey);
                        loadDynamicCities(selectedKey, null);
                        dynamicCityList.getTextView().setText(null);
                    } else if ("combo_travel_city".equals(tag)) {
                        userTravel.setCityCode(selectedKey);
                    } else if ("text_travel_note".equals(tag)) {
                        userTravel.setNote(selectedKey);
                    }
                    // There is no separate save action: each handled input immediately sends the
                    // whole record with SAVE_TRAVEL.
                    ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(_self, RemoteActionTypes.SAVE_TRAVEL);

                    return true;
                } catch (Throwable e) {
                    ExceptionHandler.getInstance().handle(e);
                    // The boolean reports to the widget whether handling succeeded; a thrown
                    // exception is logged through ExceptionHandler and reported as false.
                    return false;
                }
            }
        };


        // Checkbox counterpart of the listener above: it maps the tag to a boolean setter and then
        // saves the whole record the same way.
        final OnValueChangeListener o1 = new OnValueChangeListener() {
            @Override
            public boolean onValueChanged(String tag, boolean result) {
                try {
                    if ("checkbox_travel_payment_flight".equals(tag)) {
                        userTravel.setCanPayFlightTickets(result);
                    } else if ("checkbox_travel_payment_passport_visa".equals(tag)) {
                        userTravel.setCanPayPassportVisa(result);
                    } else if ("checkbox_travel_living_alone".equals(tag)) {
                        userTravel.setLiveAlone(result);
                    } else if ("checkbox_travel_can_send_passport_copy".equals(tag)) {
                        userTravel.setWillingToSendPassportCopy(result);
                    } else if ("checkbox_travel_sex_required".equals(tag)) {
                        userTravel.setSexRequired(result);
                    } else if ("checkbox_travel_has_car".equals(tag)) {
                        userTravel.setHasCar(result);
                    }
                    ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(_self, RemoteActionTypes.SAVE_TRAVEL);

                    return true;
                } catch (Throwable e) {
                    ExceptionHandler.getInstance().handle(e);
                    return false;
                }
            }
        };


        // Checkboxes start from the stored flags and share listener o1, which identifies the box
        // by the tag passed here.
        bindCheckBox(R.id.travel_payment_flight, "checkbox_travel_payment_flight", StringUtil.getString(R.string.travel_payment_flight), userTravel.getCanPayFlightTickets(), o1);
        bindCheckBox(R.id.travel_payment_passport_visa, "checkbox_travel_payment_passport_visa", StringUtil.getString(R.string.travel_payment_passport_visa), userTravel.getCanPayPassportVisa(), o1);
        bindCheckBox(R.id.travel_living_alone, "checkbox_travel_living_alone", StringUtil.getString(R.string.travel_living_alone), userTravel.getLiveAlone(), o1);
        bindCheckBox(R.id.travel_can_send_passport_copy, "checkbox_travel_can_send_passport_copy", StringUtil.getString(R.string.travel_can_send_passport_copy), userTravel.getWillingToSendPassportCopy(), o1);
        bindCheckBox(R.id.travel_has_car, "checkbox_travel_has_car", StringUtil.getString(R.string.travel_has_car), userTravel.getHasCar(), o1);


        // Stored relation types are integers, but lookup option keys are strings, so they are
        // converted to strings to preselect the matching options.
        List<String> expectedRelations = new ArrayList<>();
        if (userTravel.getExpectedRelationTypes() != null && userTravel.getExpectedRelationTypes().size() > 0) {
            for (Integer relation : userTravel.getExpectedRelationTypes()) {
                expectedRelations.add(String.valueOf(relation));
            }
        }


        ((TextWithLabel) findViewById(R.id.travel_looking_for)).
                setSelectionList(LookUp.getLookUp(LookUp.SEEKING_RELATIONSHIP_TYPE), expectedRelations).
                setValues(StringUtil.getString(R.string.travel_looking_for), getValueFromSelectItems(userTravel.getExpectedRelationTypeList())).
                registerOnclickListener("list_travel_looking_for", o);
        ((TextWithLabel) findViewById(R.id.travel_accommodation)).
                setSelectionListWithKey(LookUp.getLookUp(LookUp.ACCOMMODATION_TYPE), String.valueOf(userTravel.getAccommodationType())).
                setValues(StringUtil.getString(R.string.travel_accommodation), userTravel.getAccommodationTypeLabel()).
                registerOnclickListener("combo_travel_accommodation", o);

        ((TextWithLabel) findViewById(R.id.travel_duration)).
                setValues(StringUtil.getString(R.string.travel_duration) + "(" + StringUtil.getString(R.string.travel_days) + ")", StringUtil.toString(userTravel.getMaxGuestDayCount())).
                registerOnclickListener("text_travel_duration", o);


        ((TextWithLabel) findViewById(R.id.travel_minimum_age)).
                setValues(StringUtil.getString(R.string.travel_minimum_age), StringUtil.toString(userTravel.getMinAge())).
                registerOnclickListener("text_travel_minimum_age", o);


        ((TextWithLabel) findViewById(R.id.travel_maximum_age)).
                setValues(StringUtil.getString(R.string.travel_maximum_age), StringUtil.toString(userTravel.getMaxAge())).
                registerOnclickListener("text_travel_maximum_age", o);


        ((TextWithLabel) findViewById(R.id.travel_preferred_sex)).
                setSelectionListWithKey(LookUp.getLookUp(LookUp.GENDER_TYPE), userTravel.getSex()).
                setValues(StringUtil.getString(R.string.travel_preferred_sex), getSelectedValue(LookUp.getLookUp(LookUp.GENDER_TYPE), userTravel.getSex())).
                registerOnclickListener("combo_travel_preferred_sex", o);

        ((TextWithLabel) findViewById(R.id.travel_accepted_countries)).
                setSelectionList(LookUp.getLookUp(LookUp.COUNTRY_TYPE), userTravel.getAcceptedCountries()).
                setValues(StringUtil.getString(R.string.travel_accepted_countries), getValueFromSelectItems(userTravel.getAcceptedCountryList())).
                registerOnclickListener("list_travel_accepted_countries", o);


        ((TextWithLabel) findViewById(R.id.travel_start_date)).
                setValues(StringUtil.getString(R.string.travel_start_date), DateUtil.toShortStringDate(userTravel.getDateStart())).
                registerOnclickListener("date_travel_start_date", o);

        ((TextWithLabel) findViewById(R.id.travel_end_date)).
                setValues(StringUtil.getString(R.string.travel_end_date), DateUtil.toShortStringDate(userTravel.getDateEnd())).
                registerOnclickListener("date_travel_end_date", o);


        // Only offers (travelType 1) show a country and city; for seekers both widgets are hidden,
        // and dynamicCityList stays null.
        if (travelType == 1) {

            ((TextWithLabel) findViewById(R.id.travel_country)).
                    setSelectionListWithKey(LookUp.getLookUp(LookUp.COUNTRY_TYPE, true), userTravel.getCountryCode()).
                    setValues(StringUtil.getString(R.string.travel_country), userTravel.getCountryName()).
                    registerOnclickListener("combo_travel_country", o);
            // Requests the city options for an already stored country. The reply fills
            // dynamicCityList, which is assigned just below; if the reply arrives before that,
            // onPostExecute's null check skips it.
            if(userTravel.getCountryCode() != null){
                loadDynamicCities(userTravel.getCountryCode(), null);
            }

            dynamicCityList = ((TextWithLabel) findViewById(R.id.travel_city));
            dynamicCityList.
                    setValues(StringUtil.getString(R.string.travel_city), userTravel.getCityName()).
                    registerOnclickListener("combo_travel_city", o);


        } else {
            findViewById(R.id.travel_country).setVisibility(View.GONE);
            findViewById(R.id.travel_city).setVisibility(View.GONE);
        }


        ((TextWithLabel) findViewById(R.id.travel_note)).
                setValues(StringUtil.getString(R.string.travel_note), userTravel.getNote()).
                registerOnclickListener("text_travel_note", o);
    }

    /**
     * Binds a labelled checkbox to its tag, text and initial state, and routes its changes to the
     * shared value listener.
     */
    private void bindCheckBox(int id, String tag, String text, boolean checked, OnValueChangeListener listener) {
        LabelWithCheckBox checkBox = findViewById(id);
        checkBox.bind(tag, text, checked, true);
        checkBox.setResultListener(listener);
    }

    /**
     * A null country or "-1" counts as no selection, so no city request is made. cityCode is
     * passed through to the URL as given.
     */
    private void loadDynamicCities(String countryCode, String cityCode) throws Exception {
        if (countryCode == null || "-1".equals(countryCode)) {
            return;
        }
        ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_CITIES, countryCode, cityCode);
    }

    /**
     * Each entry is followed by a comma, including the last. For example, ["A","B"] gives "A,B,",
     * and a null or empty list gives "".
     */
    private String fromStringListToString(List<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (String rel : list) {
                builder.append(rel + ",");
            }
        }
        return builder.toString();
    }

    /**
     * Integer version of fromStringListToString, with the same trailing comma: [1,2] gives "1,2,".
     */
    private String fromIntListToString(List<Integer> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (Integer rel : list) {
                builder.append(rel + ",");
            }
        }
        return builder.toString();
    }

    /**
     * Mutates userTravel before building the query. The record type becomes travelType + 1, so a
     * seeker is 1 and an offer is 2.
     */
    private String getTravelUrlString() {
        userTravel.setType(travelType + 1);
        // allCountries is true when the accepted list is null or empty, or when its first entry is
        // "-1". For example, ["-1","X"] still counts as all countries.
        userTravel.setAllCountries(userTravel.getAcceptedCountries() == null || userTravel.getAcceptedCountries().size() == 0 || "-1".equals(userTravel.getAcceptedCountries().get(0)));

        StringBuilder builder = new StringBuilder();
        // Values are joined by plain string concatenation, so a null field is sent as the text
        // "null". Only the note passes through StringUtil.convertToPlainText first.
        builder.append("&id=" + userTravel.getId());
        builder.append("&profileId=" + UserData.getInstance().getUser().getId());
        builder.append("&accommodationType=" + userTravel.getAccommodationType());
        builder.append("&cityCode=" + userTravel.getCityCode());
        builder.append("&countryCode=" + userTravel.getCountryCode());
        builder.append("&note=" + StringUtil.convertToPlainText(userTravel.getNote()));
        builder.append("&sex=" + userTravel.getSex());
        builder.append("&acceptedCountries=" + fromStringListToString(userTravel.getAcceptedCountries()));
        builder.append("&additionalPayment=" + userTravel.getAdditionalPayment());
        builder.append("&allCountries=" + userTravel.getAllCountries());
        builder.append("&canPayFlightTickets=" + userTravel.getCanPayFlightTickets());
        builder.append("&canPayPassportVisa=" + userTravel.getCanPayPassportVisa());
        // The three dates are omitted when null; otherwise they are sent as the numeric value of
        // getTime().
        if (userTravel.getCrDate() != null)
            builder.append("&crDate=" + userTravel.getCrDate().getTime());
        if (userTravel.getDateEnd() != null)
            builder.append("&dateEnd=" + userTravel.getDateEnd().getTime());

        if (userTravel.getDateStart() != null)
            builder.append("&dateStart=" + userTravel.getDateStart().getTime());
        builder.append("&expectedRelationTypes=" + fromIntListToString(userTravel.getExpectedRelationTypes()));
        builder.append("&hasCar=" + userTravel.getHasCar());
        builder.append("&liveAlone=" + userTravel.getLiveAlone());
        builder.append("&maxAge=" + userTravel.getMaxAge());
        builder.append("&maxGuestDayCount=" + userTravel.getMaxGuestDayCount());
        builder.append("&minAge=" + userTravel.getMinAge());
        builder.append("&sexRequired=" + userTravel.getSexRequired());
        builder.append("&type=" + userTravel.getType());
        builder.append("&willingToSendPassportCopy=" + userTravel.getWillingToSendPassportCopy());

        return builder.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen at once. Delete only starts REMOVE_TRAVEL; the screen closes in
        // onPostExecute after a successful reply.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_delete) {
            try {
                ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.REMOVE_TRAVEL);
            } catch (Throwable e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void removeTravel() {
    }

    private void saveTravel() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_delete item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.travel_creator_top_menu, menu);
        return true;
    }


    /**
     * Builds the request URL for each action type. Parameters begin with "?travelType=" or
     * "?profileId=" and continue with "&" pairs; any other action type gets null.
     */
    @Override
    public String onPreExecute(MainActivity activity, int actionType, Object... params) throws Exception {

        if (actionType == RemoteActionTypes.LOAD_TRAVEL) {
            return StringUtil.getString(R.string.server_travel_load) + "?travelType=" + travelType;
        } else if (actionType == RemoteActionTypes.SAVE_TRAVEL) {
            // getTravelUrlString also sets the record's type and allCountries before each save, so
            // those two fields always reflect travelType and the accepted countries at send time.
            return StringUtil.getString(R.string.server_travel_save) + "?travelType=" + travelType + getTravelUrlString();
        } else if (actionType == RemoteActionTypes.REMOVE_TRAVEL) {
            return StringUtil.getString(R.string.server_travel_remove) + "?profileId=" + UserData.getInstance().getUser().getId() + "&travelType=" + travelType;
        } else if (actionType == RemoteActionTypes.LOAD_CITIES) {
            // params[0] is the country code and params[1] the city code; a null city code is sent
            // as the text "null".
            return StringUtil.getString(R.string.server_search_loadcities) + "?countryCode=" + params[0] + "&cityCode=" + params[1];
        }

        return null;

    }


    @Override
    public void onPostExecute(MainActivity activity, int actionType, RemoteResult result) throws Exception {
        // The reply's "data" array is converted into select options for the city widget, with the
        // stored cityCode preselected.
        if (actionType == RemoteActionTypes.LOAD_CITIES && result != null && result.isSuccessful()) {
            try {
                if (dynamicCityList != null)
                    dynamicCityList.setSelectionListWithKey(new ArrayList<Rule>(JSONToModel.getInstance().toSelectOptions(result.getJson().getJSONArray("data"))), userTravel.getCityCode());
            } catch (Throwable e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }
        if (actionType == RemoteActionTypes.SAVE_TRAVEL && result != null && result.isSuccessful()) {

        }
        // Clears the matching slot on the shared user so that it no longer holds a removed record,
        // then closes the screen.
        if (actionType == RemoteActionTypes.REMOVE_TRAVEL && result != null && result.isSuccessful()) {
            if (travelType == 0) {
                UserData.getInstance().getUser().setTravelSeeker(null);
            } else if (travelType == 1) {
                UserData.getInstance().getUser().setTravelOffer(null);
            }
            finish();
        } else if (actionType == RemoteActionTypes.LOAD_TRAVEL) {
            if (result != null && result.isSuccessful()) {
                if (result.getJson() != null && !result.getJson().isNull("data")) {

                    // The parsed record is stored on the shared user and read back from it, so
                    // later edits to userTravel change the object the user holds.
                    Travel travel = JSONToModel.getInstance().toTravel(result.getJson().getJSONObject("data"));
                    if (travelType == 0) {
                        UserData.getInstance().getUser().setTravelSeeker(travel);
                        userTravel = UserData.getInstance().getUser().getTravelSeeker();
                    } else if (travelType == 1) {
                        UserData.getInstance().getUser().setTravelOffer(travel);
                        userTravel = UserData.getInstance().getUser().getTravelOffer();
                    }
                }
            }
            // On a failed or empty load, userTravel is a fresh Travel that is not stored on
            // UserData. The placeholder set in onCreate stays on the user separately.
            if (userTravel == null) {
                userTravel = new Travel();
            }
            // Binds the form only now, because every widget reads from userTravel, which is
            // non-null at this point.
            initView();


        }
    }
}

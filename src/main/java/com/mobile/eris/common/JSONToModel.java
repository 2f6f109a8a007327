/*
 * Turns org.json objects from server responses into the app's model objects and, in a few methods,
 * writes parsed values into shared state. One eagerly built instance is reached through
 * getInstance, and the converters keep no instance fields of their own. Most list readers take a
 * "data" key that may hold either an array or a single object, pass each element to a matching
 * single-object converter, and return an array, or null when data is absent or an empty array.
 * toPerson is the hub: the message, chat, friend, travel, meeting, comment, vote, group, group
 * member, broadcast, profile-view and server converters call it for nested profiles, and it calls
 * toAccount, toSearchCriteria, toTravel, toRelation and the option-list readers in turn. Outside
 * the returned objects, updatePersonStateData and the lookUp branch of toPerson pass values to
 * UserData's current user and to LookUp, and toMsg reads the current user's id.
 */
package com.mobile.eris.common;

import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.FileUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.AbuseReason;
import com.mobile.eris.model.AdsInfo;
import com.mobile.eris.model.AdsSetting;
import com.mobile.eris.model.Broadcast;
import com.mobile.eris.model.BroadcastConfig;
import com.mobile.eris.model.Chat;
import com.mobile.eris.model.ChatFace;
import com.mobile.eris.model.Coin;
import com.mobile.eris.model.CoinPrice;
import com.mobile.eris.model.CoinUsage;
import com.mobile.eris.model.Comment;
import com.mobile.eris.model.CommentCount;
import com.mobile.eris.model.Counter;
import com.mobile.eris.model.Diamond;
import com.mobile.eris.model.DiamondConfig;
import com.mobile.eris.model.FileData;
import com.mobile.eris.model.Friend;
import com.mobile.eris.model.Gift;
import com.mobile.eris.model.Group;
import com.mobile.eris.model.GroupMember;
import com.mobile.eris.model.IceServer;
import com.mobile.eris.model.Location;
import com.mobile.eris.model.LookUp;
import com.mobile.eris.model.Meeting;
import com.mobile.eris.model.Msg;
import com.mobile.eris.model.PaymentMethod;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.PersonLink;
import com.mobile.eris.model.PersonSelect;
import com.mobile.eris.model.ProfileView;
import com.mobile.eris.model.Region;
import com.mobile.eris.model.Relation;
import com.mobile.eris.model.SearchCriteria;
import com.mobile.eris.model.SelectItem;
import com.mobile.eris.model.SelectOption;
import com.mobile.eris.model.Server;
import com.mobile.eris.model.Sticker;
import com.mobile.eris.model.Translate;
import com.mobile.eris.model.Travel;
import com.mobile.eris.model.UserSetting;
import com.mobile.eris.model.Vote;
import com.mobile.eris.model.Wallpaper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All behaviour lives in instance methods that keep nothing between calls, apart from what they
 * hand to UserData and LookUp, so the single instance serves every response.
 */
public class JSONToModel {
    /**
     * Created when the class is initialized and never reassigned, so getInstance never returns
     * null and needs no lazy set-up.
     */
    private static JSONToModel ourInstance = new JSONToModel();

    /**
     * Callers reach the converter only through here, because the constructor is private.
     */
    public static JSONToModel getInstance() {
        return ourInstance;
    }

    /**
     * Private so that ourInstance stays the only instance.
     */
    private JSONToModel() {
    }

    /**
     * Builds one SelectOption per array element, in array order. key, value, position and selected
     * are required: if one is missing, the org.json getter throws JSONException, which leaves this
     * method and reaches the caller, such as the lookUp branch of toPerson. An empty array gives
     * an empty list, never null.
     */
    public List<SelectOption> toSelectOptions(JSONArray jsonArray) throws Exception {
        List<SelectOption> selectOptionList = new ArrayList<SelectOption>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            SelectOption selectOption = new SelectOption();
            selectOption.setKey(StringUtil.toString(jsonObject.getString("key")));
            // isNull is true both when key2 is absent and when it holds JSON null, so either case
            // leaves key2 unset. key2 is the only optional field of an option.
            if (!jsonObject.isNull("key2"))
                selectOption.setKey2(StringUtil.toString(jsonObject.getString("key2")));
            selectOption.setValue(StringUtil.toString(jsonObject.getString("value")));
            selectOption.setPosition(jsonObject.getInt("position"));
            selectOption.setSelected(jsonObject.getBoolean("selected"));
            selectOptionList.add(selectOption);
        }
        return selectOptionList;
    }

    /**
     * Private helper for the userSettingList array nested inside personSelect in toPerson. id,
     * personId, parameter and value must be present. The two dates are optional longs that
     * DateUtil.toTimestamp converts. An empty array gives an empty list.
     */
    private List<UserSetting> toUserSettingList(JSONArray jsonArray) throws Exception {
        List<UserSetting> userSettingList = new ArrayList<UserSetting>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            UserSetting userSetting = new UserSetting();
            userSetting.setId(jsonObject.getLong("id"));
            userSetting.setPersonId(jsonObject.getLong("personId"));
            userSetting.setParameter(StringUtil.toString(jsonObject.getString("parameter")));
            userSetting.setValue(StringUtil.toString(jsonObject.getString("value")));
            if (!jsonObject.isNull("crDate"))
                userSetting.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
            if (!jsonObject.isNull("updDate"))
                userSetting.setUpdDate(DateUtil.toTimestamp(jsonObject.getLong("updDate")));
            userSettingList.add(userSetting);
        }
        return userSettingList;
    }

    /**
     * Refreshes account-state fields on the logged-in user that UserData holds. The payload may be
     * partial: each field is written only when its key is present and non-null. For example, a
     * payload with only id and suspendMinutes changes the suspension minutes and leaves the
     * verification flags, membership, due dates and token as they were.
     */
    public void updatePersonStateData(JSONObject jsonObject) throws Exception {
        // Returns without any change when no user is logged in, when no payload is given, or when
        // the payload has no id. The id is checked for presence only and is not written to the
        // user.
        if (UserData.getInstance().getUser()==null || jsonObject==null || jsonObject.isNull("id"))
            return;
        if (!jsonObject.isNull("suspendMinutes"))
            UserData.getInstance().getUser().setSuspendMinutes(jsonObject.getInt("suspendMinutes"));
        if (!jsonObject.isNull("verified"))
            UserData.getInstance().getUser().setVerified(jsonObject.getString("verified"));
        if (!jsonObject.isNull("phoneVerified"))
            UserData.getInstance().getUser().setPhoneVerified(jsonObject.getString("phoneVerified"));
        if (!jsonObject.isNull("photoVerified"))
            UserData.getInstance().getUser().setPhotoVerified(jsonObject.getString("photoVerified"));
        if (!jsonObject.isNull("membership"))
            UserData.getInstance().getUser().setMembership(jsonObject.getString("membership"));
        // Both due dates arrive as longs and are stored as timestamps through
        // DateUtil.toTimestamp, the same conversion the other date fields in this class use.
        if (!jsonObject.isNull("dueSuspendDate"))
            UserData.getInstance().getUser().setDueSuspendDate(DateUtil.toTimestamp(jsonObject.getLong("dueSuspendDate")));
        if (!jsonObject.isNull("dueMembershipDate"))
            UserData.getInstance().getUser().setDueMembershipDate(DateUtil.toTimestamp(jsonObject.getLong("dueMembershipDate")));
        // The stored token is replaced only when the server sends one, so a payload without token
        // keeps the current one.
        if (!jsonObject.isNull("token"))
            UserData.getInstance().getUser().setToken(jsonObject.getString("token"));
    }

    /**
     * Fills the account part of an existing Person in place instead of building a new object. This
     * lets toPerson merge the nested account object into the profile it is already building.
     * Returns with no change when either argument is null.
     */
    public void toAccount(Person person, JSONObject jsonObject) throws Exception {
        if (person == null || jsonObject == null)
            return;
        // name, username, email, password and lang are required here. A missing key makes
        // getString throw JSONException out of this method, and the fields after it are not read.
        person.setName(StringUtil.toString(jsonObject.getString("name")));
        person.setUsername(StringUtil.toString(jsonObject.getString("username")));
        person.setEmail(StringUtil.toString(jsonObject.getString("email")));
        person.setPassword(StringUtil.toString(jsonObject.getString("password")));
        person.setLang(StringUtil.toString(jsonObject.getString("lang")));
        // suspendMinutes is optional here, as are the two due dates below. When one is absent, the
        // person keeps whatever value it already held.
        if (!jsonObject.isNull("suspendMinutes"))
            person.setSuspendMinutes(jsonObject.getInt("suspendMinutes"));
        // The three verification flags and membership are read as plain strings without a presence
        // check, unlike in updatePersonStateData, so all four must be present in the account
        // object.
        person.setVerified(jsonObject.getString("verified"));
        person.setPhotoVerified(jsonObject.getString("photoVerified"));
        person.setPhoneVerified(jsonObject.getString("phoneVerified"));
        person.setMembership(jsonObject.getString("membership"));
        if (!jsonObject.isNull("dueSuspendDate"))
            person.setDueSuspendDate(DateUtil.toTimestamp(jsonObject.getLong("dueSuspendDate")));
        if (!jsonObject.isNull("dueMembershipDate"))
            person.setDueMembershipDate(DateUtil.toTimestamp(jsonObject.getLong("dueMembershipDate")));
        // The nested wallet objects go to toCoin and toDiamond. Either may be absent, and the
        // person's coin or diamond is then left untouched.
        if (!jsonObject.isNull("coinDTO"))
            person.setCoin(toCoin(jsonObject.getJSONObject("coinDTO")));
        if (!jsonObject.isNull("diamondDTO"))
            person.setDiamond(toDiamond(jsonObject.getJSONObject("diamondDTO")));
    }

    /**
     * Builds a Person from a profile object. All reads run inside one try block that catches
     * Throwable and passes it to ExceptionHandler instead of letting it leave here. When handle
     * returns, a failure stops reading at the failing field, and the Person comes back with the
     * fields set so far and defaults for the rest. Besides the Person, the lookUp branch passes
     * option lists to LookUp.
     */
    public Person toPerson(JSONObject jsonObject) throws Exception {
        Person person = new Person();
        try {
            // id, profilePhotoId and avatarId are optional. photoCount and status just below are
            // read without a check, so a profile missing either stops parsing at that point.
            if (!jsonObject.isNull("id"))
                person.setId(jsonObject.getLong("id"));
            if (!jsonObject.isNull("profilePhotoId"))
                person.setProfilePhotoId(jsonObject.getLong("profilePhotoId"));
            if (!jsonObject.isNull("avatarId"))
                person.setAvatarId(jsonObject.getLong("avatarId"));
            if (!jsonObject.isNull("birthDate"))
                person.setBirthDate(DateUtil.toTimestamp(jsonObject.getLong("birthDate")));
            person.setPhotoCount(jsonObject.getInt("photoCount"));
            person.setStatus(jsonObject.getInt("status"));
            if (!jsonObject.isNull("distanceToMe"))
                person.setDistanceToMe(jsonObject.getInt("distanceToMe"));
            person.setSex(StringUtil.toString(jsonObject.getString("sex")));
            // The account is merged before the top-level fields further down. The photoVerified
            // and phoneVerified values read later from the profile object therefore replace the
            // ones toAccount took from account.
            if (!jsonObject.isNull("account"))
                toAccount(person, jsonObject.getJSONObject("account"));
            // photos is a comma-separated list of file ids. For "12,15" the split gives
            // {"12","15"}, which is parsed to Long[]{12L, 15L} and turned into FileData entries by
            // FileUtil.toFileDataArray. A piece that is not a plain long, such as the empty middle
            // piece of "12,,15", throws NumberFormatException, and the outer catch ends parsing
            // there.
            if (!jsonObject.isNull("photos")) {
                String[] strings = StringUtil.toString(jsonObject.getString("photos")).split(",");
                Long[] photoFileIds = new Long[strings.length];
                for (int i = 0; i < strings.length; i++)
                    photoFileIds[i] = Long.parseLong(strings[i]);
                person.setProfilePhotos(FileUtil.toFileDataArray(photoFileIds));
            }
            // photosToSend uses the same comma-separated id format, but it fills the attachment
            // photos instead of the profile photos.
            if (!jsonObject.isNull("photosToSend")) {
                String[] strings = StringUtil.toString(jsonObject.getString("photosToSend")).split(",");
                Long[] photoFileIds = new Long[strings.length];
                for (int i = 0; i < strings.length; i++)
                    photoFileIds[i] = Long.parseLong(strings[i]);
                person.setAttachmentPhotos(FileUtil.toFileDataArray(photoFileIds));
            }
            // These free-text fields are required. Each one passes through StringUtil.toString
            // before it is stored.
            person.setSexLongName(StringUtil.toString(jsonObject.getString("sexLongName")));
            person.setProfession(StringUtil.toString(jsonObject.getString("profession")));
            person.setAboutMe(StringUtil.toString(jsonObject.getString("aboutMe")));
            person.setAboutOpponent(StringUtil.toString(jsonObject.getString("aboutOpponent")));
            if (!jsonObject.isNull("crDate"))
                person.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
            if (!jsonObject.isNull("updDate"))
                person.setUpdDate(DateUtil.toTimestamp(jsonObject.getLong("updDate")));
            if (!jsonObject.isNull("loginDate"))
                person.setLoginDate(DateUtil.toTimestamp(jsonObject.getLong("loginDate")));
            if (!jsonObject.isNull("logoutDate"))
                person.setLogoutDate(DateUtil.toTimestamp(jsonObject.getLong("logoutDate")));
            // A height or weight of -1 is skipped, so the person keeps its default for it. Any
            // other number, including 0, is stored. Each value is read twice: once for the test
            // and once for the setter.
            if (!jsonObject.isNull("height") && jsonObject.getInt("height") != -1)
                person.setHeight(jsonObject.getInt("height"));
            if (!jsonObject.isNull("weight") && jsonObject.getInt("weight") != -1)
                person.setWeight(jsonObject.getInt("weight"));
            if (!jsonObject.isNull("videoCount"))
                person.setVideoCount(jsonObject.getInt("videoCount"));
            if (!jsonObject.isNull("privatePhotoCount"))
                person.setPrivatePhotoCount(jsonObject.getInt("privatePhotoCount"));
            if (!jsonObject.isNull("travelOfferCount"))
                person.setTravelOfferCount(jsonObject.getInt("travelOfferCount"));
            if (!jsonObject.isNull("travelSeekerCount"))
                person.setTravelSeekerCount(jsonObject.getInt("travelSeekerCount"));
            // Coordinates are read as doubles. lat and lng are optional independently of each
            // other, so one can be set without the other.
            if (!jsonObject.isNull("lat"))
                person.setLat(jsonObject.getDouble("lat"));
            if (!jsonObject.isNull("lng"))
                person.setLng(jsonObject.getDouble("lng"));
            if (!jsonObject.isNull("distance"))
                person.setDistance(jsonObject.getInt("distance"));
            if (!jsonObject.isNull("hideMyAge"))
                person.setHideMyAge(jsonObject.getBoolean("hideMyAge"));
            if (!jsonObject.isNull("locId"))
                person.setLocId(jsonObject.getLong("locId"));
            if (!jsonObject.isNull("photoVerified"))
                person.setPhotoVerified(jsonObject.getString("photoVerified"));
            if (!jsonObject.isNull("phoneVerified"))
                person.setPhoneVerified(jsonObject.getString("phoneVerified"));
            if (!jsonObject.isNull("mobile"))
                person.setMobile(StringUtil.toString(jsonObject.getString("mobile")));
            // interests through mapLocation are all required string fields. A missing one ends the
            // parse through the outer catch, before personSelect and the later blocks are reached.
            person.setInterests(StringUtil.toString(jsonObject.getString("interests")));
            person.setActivities(StringUtil.toString(jsonObject.getString("activities")));
            person.setMusic(StringUtil.toString(jsonObject.getString("music")));
            person.setTvShows(StringUtil.toString(jsonObject.getString("tvShows")));
            person.setMovies(StringUtil.toString(jsonObject.getString("movies")));
            person.setBooks(StringUtil.toString(jsonObject.getString("books")));
            person.setIpAddress(StringUtil.toString(jsonObject.getString("ipAddress")));
            person.setUserAgent(StringUtil.toString(jsonObject.getString("userAgent")));
            person.setDeviceId(StringUtil.toString(jsonObject.getString("deviceId")));
            // The server's currCity, currCountry and currCountryCode keys fill city, country and
            // countryCode. countryCode is later passed as the submit country to toSearchCriteria,
            // so these lines must stay before that call.
            person.setCity(StringUtil.toString(jsonObject.getString("currCity")));
            person.setCountry(StringUtil.toString(jsonObject.getString("currCountry")));
            person.setCountryCode(StringUtil.toString(jsonObject.getString("currCountryCode")));
            person.setRegion(StringUtil.toString(jsonObject.getString("region")));
            person.setMapLocation(StringUtil.toString(jsonObject.getString("mapLocation")));
            
            // profileExt is an optional nested object. Inside it, gifts and score are each
            // optional and are both stored as strings.
            if (!jsonObject.isNull("profileExt")){
                JSONObject jsonProfileExt = jsonObject.getJSONObject("profileExt");
                
                if(!jsonProfileExt.isNull("gifts"))
                    person.setGifts(StringUtil.toString(jsonProfileExt.getString("gifts")));
                if(!jsonProfileExt.isNull("score"))
                    person.setScore(StringUtil.toString(jsonProfileExt.getString("score")));
            }
            
            // personSelect carries the chosen value for each profile attribute, and optionally the
            // full option lists and the user settings. Every attribute key except orientationType
            // is read without a check and must be present.
            if (!jsonObject.isNull("personSelect")) {
                JSONObject jsonObjectPersonSelect = jsonObject.getJSONObject("personSelect");
                PersonSelect select = new PersonSelect();
                person.setPersonSelect(select);
                select.setLanguageType(StringUtil.toString(jsonObjectPersonSelect.getString("languageType")));
                select.setAnnualIncomeType(StringUtil.toString(jsonObjectPersonSelect.getString("annualIncomeType")));
                select.setAppearanceType(StringUtil.toString(jsonObjectPersonSelect.getString("appearanceType")));
                select.setBestFeatureType(StringUtil.toString(jsonObjectPersonSelect.getString("bestFeatureType")));
                select.setBodyArtType(StringUtil.toString(jsonObjectPersonSelect.getString("bodyArtType")));
                select.setBodyType(StringUtil.toString(jsonObjectPersonSelect.getString("bodyType")));
                select.setEducationType(StringUtil.toString(jsonObjectPersonSelect.getString("educationType")));
                select.setEthnicityType(StringUtil.toString(jsonObjectPersonSelect.getString("ethnicityType")));
                select.setEyeColorType(StringUtil.toString(jsonObjectPersonSelect.getString("eyeColorType")));
                select.setEyeWearType(StringUtil.toString(jsonObjectPersonSelect.getString("eyeWearType")));
                select.setHairColorType(StringUtil.toString(jsonObjectPersonSelect.getString("hairColorType")));
                select.setRelationshipType(StringUtil.toString(jsonObjectPersonSelect.getString("relationshipType")));
                // orientationType is the one attribute wrapped in its own try, so that its absence
                // does not end the reading of the remaining attributes. The exception is dropped
                // and not reported.
                try {
                    select.setOrientationType(StringUtil.toString(jsonObjectPersonSelect.getString("orientationType")));
                } catch (Exception ex) {
                }
                select.setReligionType(StringUtil.toString(jsonObjectPersonSelect.getString("religionType")));
                select.setRelocationType(StringUtil.toString(jsonObjectPersonSelect.getString("relocationType")));
                select.setSeekingRelationshipType(StringUtil.toString(jsonObjectPersonSelect.getString("seekingRelationshipType")));
                select.setStarSignType(StringUtil.toString(jsonObjectPersonSelect.getString("starSignType")));
                select.setDrinkingType(StringUtil.toString(jsonObjectPersonSelect.getString("drinkingType")));
                select.setSmokingType(StringUtil.toString(jsonObjectPersonSelect.getString("smokingType")));
                select.setOccupationType(StringUtil.toString(jsonObjectPersonSelect.getString("occupationType")));
                select.setLivingType(StringUtil.toString(jsonObjectPersonSelect.getString("livingType")));
                // When lookUp is present, it must hold a lookupTypes object whose keys are the
                // LookUp type constants rendered with String.valueOf. Each array becomes a
                // SelectOption list that is passed to LookUp.putLookUp under the same constant.
                // Every type except orientation, city and country is required. If one is missing,
                // it throws; the outer catch ends toPerson, and the types after it,
                // userSettingList, searchCriteria, the travel objects and relation are not read.
                if (!jsonObjectPersonSelect.isNull("lookUp")) {
                    JSONObject jsonObjectLookUpTypes = jsonObjectPersonSelect.getJSONObject("lookUp").getJSONObject("lookupTypes");
                    LookUp.putLookUp(LookUp.HAIR_COLOR_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.HAIR_COLOR_TYPE))));
                    LookUp.putLookUp(LookUp.EYE_COLOR_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.EYE_COLOR_TYPE))));
                    LookUp.putLookUp(LookUp.EYE_WEAR_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.EYE_WEAR_TYPE))));
                    LookUp.putLookUp(LookUp.BODY_ART_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.BODY_ART_TYPE))));
                    LookUp.putLookUp(LookUp.BODY_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.BODY_TYPE))));
                    LookUp.putLookUp(LookUp.ETNICITY_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.ETNICITY_TYPE))));
                    LookUp.putLookUp(LookUp.BEST_FEATURE_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.BEST_FEATURE_TYPE))));
                    LookUp.putLookUp(LookUp.APPEARANCE_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.APPEARANCE_TYPE))));
                    LookUp.putLookUp(LookUp.DRINKING_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.DRINKING_TYPE))));
                    LookUp.putLookUp(LookUp.SMOKING_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.SMOKING_TYPE))));
                    LookUp.putLookUp(LookUp.RELATIONSHIP_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.RELATIONSHIP_TYPE))));
                    // As with orientationType above, a missing or malformed orientation list is
                    // skipped without ending the rest of the lookup load.
                    try {
                        LookUp.putLookUp(LookUp.ORIENTATION_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.ORIENTATION_TYPE))));
                    } catch (Exception ex) {
                    }
                    LookUp.putLookUp(LookUp.OCCUPATION_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.OCCUPATION_TYPE))));
                    LookUp.putLookUp(LookUp.ANNUAL_INCOME_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.ANNUAL_INCOME_TYPE))));
                    LookUp.putLookUp(LookUp.LIVING_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.LIVING_TYPE))));
                    LookUp.putLookUp(LookUp.RELOCATION_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.RELOCATION_TYPE))));
                    LookUp.putLookUp(LookUp.SEEKING_RELATIONSHIP_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.SEEKING_RELATIONSHIP_TYPE))));
                    LookUp.putLookUp(LookUp.EDUCATION_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.EDUCATION_TYPE))));
                    LookUp.putLookUp(LookUp.LANGUAGE_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.LANGUAGE_TYPE))));
                    LookUp.putLookUp(LookUp.RELIGION_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.RELIGION_TYPE))));
                    LookUp.putLookUp(LookUp.STARSIGN_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.STARSIGN_TYPE))));
                    LookUp.putLookUp(LookUp.ACCOMMODATION_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.ACCOMMODATION_TYPE))));
                    // The city and country lists are optional and are tested with isNull rather
                    // than guarded by a try, so their absence is an expected case here.
                    if (!jsonObjectLookUpTypes.isNull(String.valueOf(LookUp.CITY_TYPE)))
                        LookUp.putLookUp(LookUp.CITY_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.CITY_TYPE))));
                    if (!jsonObjectLookUpTypes.isNull(String.valueOf(LookUp.COUNTRY_TYPE)))
                        LookUp.putLookUp(LookUp.COUNTRY_TYPE, toSelectOptions(jsonObjectLookUpTypes.getJSONArray(String.valueOf(LookUp.COUNTRY_TYPE))));
                }
                // User settings sit inside personSelect, so they are read only when personSelect
                // exists.
                if (!jsonObjectPersonSelect.isNull("userSettingList"))
                    person.setUserSettingList(toUserSettingList(jsonObjectPersonSelect.getJSONArray("userSettingList")));
            }
            // Passes the countryCode set from currCountryCode above. toSearchCriteria hands it to
            // the SearchCriteria constructor even when the criteria object carries its own
            // countryCode.
            if (!jsonObject.isNull("searchCriteria"))
                person.setSearchCriteria(toSearchCriteria(jsonObject.getJSONObject("searchCriteria"), person.getCountryCode()));
            // After toTravel returns, the travel's person is set to this outer Person. This
            // replaces any profile that toTravel read from a nested personDTO, so the travel
            // points back to the profile that owns it.
            if (!jsonObject.isNull("travelSeeker")) {
                person.setTravelSeeker(toTravel(jsonObject.getJSONObject("travelSeeker")));
                if (person.getTravelSeeker() != null)
                    person.getTravelSeeker().setPerson(person);
            }
            // Same back-link as for travelSeeker, applied to the offer side.
            if (!jsonObject.isNull("travelOffer")) {
                person.setTravelOffer(toTravel(jsonObject.getJSONObject("travelOffer")));
                if (person.getTravelOffer() != null)
                    person.getTravelOffer().setPerson(person);
            }
            // The viewer-to-profile relation flags are optional and are parsed by toRelation.
            if (!jsonObject.isNull("relation"))
                person.setRelation(toRelation(jsonObject.getJSONObject("relation")));
        } catch (Throwable exception) {
            // Throwable covers JSONException and NumberFormatException from the reads above, and
            // errors as well. All of them go to the shared handler here.
            ExceptionHandler.getInstance().handle(exception);
        }
        // Reached after both success and a handled failure, so callers get a non-null Person
        // whenever handle returns normally.
        return person;
    }

    /**
     * Every field is optional, so an empty object gives a CoinUsage holding only defaults. toCoin
     * calls this for each entry of coinUsages.
     */
    public CoinUsage toCoinUsage(JSONObject jsonObject) throws Exception {
        CoinUsage coinUsage = new CoinUsage();
        if (!jsonObject.isNull("id"))
            coinUsage.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("profileId"))
            coinUsage.setProfileId(jsonObject.getLong("profileId"));
        if (!jsonObject.isNull("amount"))
            coinUsage.setAmount(jsonObject.getInt("amount"));
        if (!jsonObject.isNull("status"))
            coinUsage.setStatus(jsonObject.getString("status"));
        if (!jsonObject.isNull("service"))
            coinUsage.setService(jsonObject.getString("service"));
        if (!jsonObject.isNull("startDate"))
            coinUsage.setStartDate(DateUtil.toTimestamp(jsonObject.getLong("startDate")));
        if (!jsonObject.isNull("endDate"))
            coinUsage.setEndDate(DateUtil.toTimestamp(jsonObject.getLong("endDate")));
        return coinUsage;
    }

    /**
     * Converts a wallet object such as the account's coinDTO. id, profileId and amount are each
     * optional.
     */
    public Coin toCoin(JSONObject jsonObject) throws Exception {
        Coin coin = new Coin();
        if (!jsonObject.isNull("id"))
            coin.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("profileId"))
            coin.setProfileId(jsonObject.getLong("profileId"));
        if (!jsonObject.isNull("amount"))
            coin.setAmount(jsonObject.getInt("amount"));
        // coinUsages may be an array or a single object. An array of two entries gives a list of
        // two, a lone object gives a list of one, and an empty array gives an empty list rather
        // than none. When the key is absent, no list is set on the coin.
        if (!jsonObject.isNull("coinUsages")) {
            Object object = jsonObject.get("coinUsages");
            List<CoinUsage> coinUsages = new ArrayList<CoinUsage>();
            coin.setCoinUsages(coinUsages);
            if (object != null) {
                if (object instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) object;
                    if (jsonArray != null && jsonArray.length() > 0)
                        for (int i = 0; i < jsonArray.length(); i++)
                            coinUsages.add(toCoinUsage(jsonArray.getJSONObject(i)));
                } else
                    coinUsages.add(toCoinUsage((JSONObject) object));
            }
        }
        return coin;
    }
    
    /**
     * Every field is optional. The two cash values are read as doubles, and the coin conversion
     * values and the amount as ints.
     */
    public Diamond toDiamond(JSONObject jsonObject) throws Exception {
        Diamond diamond = new Diamond();
        if (!jsonObject.isNull("id"))
            diamond.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("profileId"))
            diamond.setProfileId(jsonObject.getLong("profileId"));
        if (!jsonObject.isNull("amount"))
            diamond.setAmount(jsonObject.getInt("amount"));
        if (!jsonObject.isNull("coinConversion"))
            diamond.setCoinConversion(jsonObject.getInt("coinConversion"));
        if (!jsonObject.isNull("cashConversion"))
            diamond.setCashConversion(jsonObject.getDouble("cashConversion"));
        if (!jsonObject.isNull("coinConversionTotal"))
            diamond.setCoinConversionTotal(jsonObject.getInt("coinConversionTotal"));
        if (!jsonObject.isNull("cashConversionTotal"))
            diamond.setCashConversionTotal(jsonObject.getDouble("cashConversionTotal"));
        if (!jsonObject.isNull("cashConversionStatus"))
            diamond.setCashConversionStatus(jsonObject.getString("cashConversionStatus"));
        if (!jsonObject.isNull("crDate"))
            diamond.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if (!jsonObject.isNull("updDate"))
            diamond.setUpdDate(DateUtil.toTimestamp(jsonObject.getLong("updDate")));
        return diamond;
    }

    /**
     * Holds flags between the viewer and another profile, used by toPerson and toChat. Absent keys
     * leave the Relation's defaults.
     */
    public Relation toRelation(JSONObject jsonObject) throws Exception {
        Relation relation = new Relation();
        if (!jsonObject.isNull("blockedMe"))
            relation.setBlockedMe(jsonObject.getBoolean("blockedMe"));
        if (!jsonObject.isNull("iBlocked"))
            relation.setiBlocked(jsonObject.getBoolean("iBlocked"));
        if (!jsonObject.isNull("restricted"))
            relation.setRestricted(jsonObject.getBoolean("restricted"));
        if (!jsonObject.isNull("msg"))
            relation.setMsg(jsonObject.getString("msg"));
        return relation;
    }

    /**
     * Reads data, which must be present, because get throws JSONException when the key is absent.
     * An array of three profiles gives Person[3] in order, and an empty array gives null. A single
     * non-array value gives a one-element array, which holds null when StringUtil.isEmpty judges
     * the value empty and the converted profile otherwise. toPerson catches its own parse errors,
     * so a bad entry gives a partly filled Person.
     */
    public Person[] toPeople(JSONObject jsonObject) throws Exception {
        Object object = jsonObject.get("data");
        Person[] people = null;
        if (object != null) {
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray != null && jsonArray.length() > 0) {
                    people = new Person[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++)
                        people[i] = toPerson(jsonArray.getJSONObject(i));
                }
            } else
                people = new Person[]{StringUtil.isEmpty(object) ? null : toPerson((JSONObject) object)};
        }
        return people;
    }

    /**
     * Builds one message. type, subject, content and status are read without a check and are
     * required. The ids, dates, counts and subType are optional.
     */
    public Msg toMsg(JSONObject jsonObject) throws Exception {
        Msg msg = new Msg();
        if (!jsonObject.isNull("id"))
            msg.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("fromProfileId"))
            msg.setFromProfileId(jsonObject.getLong("fromProfileId"));
        if (!jsonObject.isNull("toProfileId"))
            msg.setToProfileId(jsonObject.getLong("toProfileId"));
        if (!jsonObject.isNull("crDate"))
            msg.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if (!jsonObject.isNull("readDate"))
            msg.setReadDate(DateUtil.toTimestamp(jsonObject.getLong("readDate")));
        if (!jsonObject.isNull("unreadCount"))
            msg.setUnreadCount(jsonObject.getLong("unreadCount"));
        if (!jsonObject.isNull("readCount"))
            msg.setReadCount(jsonObject.getLong("readCount"));
        if (!jsonObject.isNull("msgId"))
            msg.setMsgId(jsonObject.getLong("msgId"));
        msg.setType(jsonObject.getString("type"));
        if (!jsonObject.isNull("subType"))
            msg.setSubType(jsonObject.getString("subType"));
        // me is set only while a user is logged in and only when fromProfileId equals that user's
        // id. With no user, me keeps its default.
        if (UserData.getInstance().getUser() != null) {
            if (msg.getFromProfileId().equals(UserData.getInstance().getUser().getId()))
                msg.setMe(true);
        }
        // Subject and content pass through StringUtil.toString. Status is stored exactly as
        // getString returns it.
        msg.setSubject(StringUtil.toString(jsonObject.getString("subject")));
        msg.setContent(StringUtil.toString(jsonObject.getString("content")));
        msg.setStatus(jsonObject.getString("status"));
        // A nested profile goes through toPerson. Like any other profile, it may pass lookup lists
        // to LookUp.
        if (!jsonObject.isNull("person"))
            msg.setPerson(toPerson(jsonObject.getJSONObject("person")));
        return msg;
    }

    /**
     * Reads a conversation response whose data object bundles the other person, the messages, the
     * relation and the translation settings. Each of these parts is optional.
     */
    public Chat toChat(JSONObject jsonObject) throws Exception {
        Chat chat = new Chat();
        // Checked first, so a response without data gives an empty Chat instead of an exception
        // from getJSONObject.
        if (jsonObject.isNull("data")) {
            return chat;
        }
        // data must be an object here. getJSONObject throws JSONException if it is an array or a
        // string.
        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
        if (!jsonObjectData.isNull("person")) {
            chat.setPerson(toPerson(jsonObjectData.getJSONObject("person")));
        }
        if (!jsonObjectData.isNull("messages")) {
            // Wraps the raw value as "data" so toMessages can handle both an array and a single message.
            chat.setMessages(toMessages(new JSONObject().put("data", jsonObjectData.get("messages"))));
        }
        if (!jsonObjectData.isNull("relation")) {
            chat.setRelation(toRelation(jsonObjectData.getJSONObject("relation")));
        }
        if (!jsonObjectData.isNull("translateDTO")) {
            chat.setTranslate(toTranslate(jsonObjectData.getJSONObject("translateDTO")));
        }
        return chat;
    }
    
    /**
     * Holds translation settings for a pair of people. fromLanguage and toLanguage are required.
     * The ids, date and four boolean switches are optional and keep Translate's defaults when
     * absent.
     */
    public Translate toTranslate(JSONObject jsonObject) throws Exception {
        Translate translate = new Translate();
        if(!jsonObject.isNull("id"))
            translate.setId(jsonObject.getLong("id"));
        if(!jsonObject.isNull("firstPersonId"))
            translate.setFirstPersonId(jsonObject.getLong("firstPersonId"));
        if(!jsonObject.isNull("secondPersonId"))
            translate.setSecondPersonId(jsonObject.getLong("secondPersonId"));
        if(!jsonObject.isNull("crDate"))
            translate.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if(!jsonObject.isNull("fromTranslate"))
            translate.setFromTranslate(jsonObject.getBoolean("fromTranslate"));
        if(!jsonObject.isNull("toTranslate"))
            translate.setToTranslate(jsonObject.getBoolean("toTranslate"));
        if(!jsonObject.isNull("fromKeepOriginal"))
            translate.setFromKeepOriginal(jsonObject.getBoolean("fromKeepOriginal"));
        if(!jsonObject.isNull("toKeepOriginal"))
            translate.setToKeepOriginal(jsonObject.getBoolean("toKeepOriginal"));
        translate.setFromLanguage(jsonObject.getString("fromLanguage"));
        translate.setToLanguage(jsonObject.getString("toLanguage"));
        return translate;
    }
    
    /**
     * All three counters are optional. An absent key leaves that count at CommentCount's default,
     * and 0 is stored as sent.
     */
    public CommentCount toCommentCount(JSONObject jsonObject) throws Exception{
        CommentCount commentCount = new CommentCount();
        if(!jsonObject.isNull("commentCount"))
            commentCount.setCommentCount(jsonObject.getInt("commentCount"));
        if(!jsonObject.isNull("likeCount"))
            commentCount.setLikeCount(jsonObject.getInt("likeCount"));
        if(!jsonObject.isNull("dislikeCount"))
            commentCount.setDislikeCount(jsonObject.getInt("dislikeCount"));
        return commentCount;
    }

    /**
     * Accepts either a wrapper JSONObject or the raw value itself. A JSONObject is replaced by its
     * data value, or by null when data is absent or JSON null, and the method then returns null. A
     * JSONArray passed directly is converted without unwrapping; toChat relies on this after
     * wrapping the value itself.
     */
    public Msg[] toMessages(Object object) throws Exception {
        Msg[] messages = null;
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            if (!jsonObject.isNull("data"))
                object = jsonObject.get("data"); 
            else
                object = null;
        }
        if (object != null) {
            // Same shape as toPeople: two messages give Msg[2], an empty array gives null, and a
            // single object gives Msg[1], holding null when StringUtil.isEmpty judges the value
            // empty.
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray != null && jsonArray.length() > 0) {
                    messages = new Msg[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++)
                        messages[i] = toMsg(jsonArray.getJSONObject(i));
                }
            } else
                messages = new Msg[]{StringUtil.isEmpty(object)? null : toMsg((JSONObject) object)};
        }
        return messages;
    }
    
    /**
     * Converts a profile-view record between two person ids. Every field is optional, and
     * personDTO, when present, is parsed by toPerson.
     */
    public ProfileView toProfileView(JSONObject jsonObject) throws Exception {
        ProfileView profileView = new ProfileView();
        if(!jsonObject.isNull("id"))
            profileView.setId(jsonObject.getLong("id"));
        if(!jsonObject.isNull("firstPersonId"))
            profileView.setFirstPersonId(jsonObject.getLong("firstPersonId"));
        if(!jsonObject.isNull("secondPersonId"))
            profileView.setSecondPersonId(jsonObject.getLong("secondPersonId"));
        if(!jsonObject.isNull("status"))
            profileView.setStatus(jsonObject.getInt("status"));
        if(!jsonObject.isNull("ratingValue"))
            profileView.setRatingValue(jsonObject.getInt("ratingValue"));
        if(!jsonObject.isNull("crDate"))
            profileView.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if(!jsonObject.isNull("personDTO"))
            profileView.setPerson(toPerson(jsonObject.getJSONObject("personDTO")));
        return profileView;
    }

    /**
     * data is tested with isNull before get, so an absent or null data gives null instead of an
     * exception.
     */
    public ProfileView[] getProfileViewsFromJson(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        ProfileView[] profileViews = null;
        // An array of two records gives ProfileView[2], and an empty array leaves the result null.
        // Any other value gives a one-element array.
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                profileViews = new ProfileView[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    profileViews[i] = toProfileView(jsonArray.getJSONObject(i));
            }
        } else
            profileViews = new ProfileView[]{StringUtil.isEmpty(object) ? null : toProfileView((JSONObject) object)};
        return profileViews;
    }

    /**
     * A null object gives an AdsInfo with defaults. For a non-null object, all five fields are
     * required, and a missing one throws JSONException.
     */
    public AdsInfo toAdsInfo(JSONObject jsonObject) throws Exception {
        AdsInfo adsInfo = new AdsInfo();
        if(jsonObject != null){
            adsInfo.setScreenId(jsonObject.getString("screenId"));
            adsInfo.setAdUnitId(jsonObject.getString("adUnitId"));
            adsInfo.setSize(jsonObject.getString("size"));
            adsInfo.setType(jsonObject.getString("type"));
            adsInfo.setActive(jsonObject.getBoolean("active"));
        
        }
        return adsInfo;
    }
    
    /**
     * A null object gives a Gift with defaults. Otherwise id is optional, and fileName and
     * filePath are required.
     */
    public Gift toGift(JSONObject jsonObject) throws Exception {
        Gift gift = new Gift();
        if(jsonObject != null){
            if(!jsonObject.isNull("id"))
                gift.setId(jsonObject.getInt("id"));
            gift.setFileName(jsonObject.getString("fileName"));
            gift.setFilePath(jsonObject.getString("filePath"));
        }
        return gift;
    }
    
    /**
     * accessKey, fileName and filePath are all required for a non-null object. Null input gives an
     * empty ChatFace.
     */
    public ChatFace toChatFace(JSONObject jsonObject) throws Exception {
        ChatFace chatFace = new ChatFace();
        if(jsonObject != null){
            chatFace.setAccessKey(jsonObject.getString("accessKey"));
            chatFace.setFileName(jsonObject.getString("fileName"));
            chatFace.setFilePath(jsonObject.getString("filePath"));
        }
        return chatFace;
    }
    
    /**
     * Both fields are required for a non-null object. Null input gives an AbuseReason with
     * defaults.
     */
    public AbuseReason toAbuseReason(JSONObject jsonObject) throws Exception {
        AbuseReason abuseReason = new AbuseReason();
        if(jsonObject != null){
            abuseReason.setAbuseType(jsonObject.getString("abuseType"));
            abuseReason.setAbuseDescription(jsonObject.getString("abuseDescription"));
        }
        return abuseReason;
    }
    
    /**
     * Every field is optional, so partial price rows still convert. duration is kept as a string,
     * and amount as an int.
     */
    public CoinPrice toCoinPrice(JSONObject jsonObject) throws Exception {
        CoinPrice coinPrice = new CoinPrice();
        if(jsonObject != null){
            if(!jsonObject.isNull("id"))
                coinPrice.setId(jsonObject.getInt("id"));
            if(!jsonObject.isNull("service"))
                coinPrice.setService(jsonObject.getString("service"));
            if(!jsonObject.isNull("amount"))
                coinPrice.setAmount(jsonObject.getInt("amount"));
            if(!jsonObject.isNull("duration"))
                coinPrice.setDuration(jsonObject.getString("duration"));
            if(!jsonObject.isNull("description"))
                coinPrice.setDescription(jsonObject.getString("description"));
        }
        return coinPrice;
    }
    
    /**
     * uri, username and password are each optional. An entry with only a uri leaves both
     * credentials unset.
     */
    public IceServer toIceServer(JSONObject jsonObject) throws Exception {
        IceServer iceServer = new IceServer();
        if(jsonObject != null){
            if(!jsonObject.isNull("uri"))
                iceServer.setUri(jsonObject.getString("uri"));
            if(!jsonObject.isNull("username"))
                iceServer.setUsername(jsonObject.getString("username"));
            if(!jsonObject.isNull("password"))
                iceServer.setPassword(jsonObject.getString("password"));
        }
        return iceServer;
    }

    /**
     * Builds the saved search settings for a profile. toPerson passes its countryCode as
     * submitCountryCode.
     */
    public SearchCriteria toSearchCriteria(JSONObject jsonObject, String submitCountryCode) throws Exception {
        // The submit country code goes to the constructor before any field is read, so it is set
        // even when jsonObject is null and the other fields keep their defaults.
        SearchCriteria searchCriteria = new SearchCriteria(submitCountryCode);
        if (jsonObject != null) {
            // Every field from ageFrom through viewType is read without a check and is required.
            // Only locId, region and locationText, further down, may be absent.
            searchCriteria.setAgeFrom(jsonObject.getInt("ageFrom"));
            searchCriteria.setAgeTo(jsonObject.getInt("ageTo"));
            searchCriteria.setCityCode(jsonObject.getString("cityCode"));
            searchCriteria.setCountryCode(jsonObject.getString("countryCode"));
            searchCriteria.setDistance(jsonObject.getInt("distance"));
            searchCriteria.setHasPhoto(jsonObject.getBoolean("hasPhoto"));
            searchCriteria.setHasTravelOffer(jsonObject.getBoolean("hasTravelOffer"));
            searchCriteria.setHasTravelSeeker(jsonObject.getBoolean("hasTravelSeeker"));
            searchCriteria.setHasVideo(jsonObject.getBoolean("hasVideo"));
            searchCriteria.setHeightFrom(jsonObject.getInt("heightFrom"));
            searchCriteria.setHeightTo(jsonObject.getInt("heightTo"));
            searchCriteria.setWeightFrom(jsonObject.getInt("weightFrom"));
            searchCriteria.setWeightTo(jsonObject.getInt("weightTo"));
            searchCriteria.setInfiniteScroll(jsonObject.getBoolean("infiniteScroll"));
            searchCriteria.setKeyword(jsonObject.getString("keyword"));
            searchCriteria.setLastLoginDays(jsonObject.getInt("lastLoginDays"));
            searchCriteria.setLastLoginLimit(jsonObject.getInt("lastLoginLimit"));
            searchCriteria.setOnlineStatus(jsonObject.getString("onlineStatus"));
            searchCriteria.setPhotoView(jsonObject.getBoolean("photoView"));
            searchCriteria.setRelationShipStatus(jsonObject.getString("relationShipStatus"));
            searchCriteria.setSex(jsonObject.getString("sex"));
            searchCriteria.setShowDeletedProfiles(jsonObject.getBoolean("showDeletedProfiles"));
            searchCriteria.setShowOnlyNew(jsonObject.getBoolean("showOnlyNew"));
            searchCriteria.setViewType(jsonObject.getString("viewType"));
            if(!jsonObject.isNull("locId"))
                searchCriteria.setLocId(jsonObject.getLong("locId"));
            if(!jsonObject.isNull("region"))
                searchCriteria.setRegion(jsonObject.getString("region"));
            if(!jsonObject.isNull("locationText"))
                searchCriteria.setLocationText(jsonObject.getString("locationText"));
        }
        return searchCriteria;
    }

    /**
     * Merges badge counts into an existing Counter in place instead of building a new one. Only
     * keys present in data are written, so a payload with only chatCount updates that one count.
     * counter must be non-null whenever data is present.
     */
    public void updateCounter(Counter counter, JSONObject jsonObject) throws Exception {
        // An absent or null payload, or an absent data key, leaves the Counter unchanged.
        if (jsonObject != null && !jsonObject.isNull("data")) {
            jsonObject = jsonObject.getJSONObject("data");
            if (jsonObject != null) {
                if (!jsonObject.isNull("alarmCount"))
                    counter.setAlarmCount(jsonObject.getInt("alarmCount"));
                if (!jsonObject.isNull("chatCount"))
                    counter.setChatCount(jsonObject.getInt("chatCount"));
                if (!jsonObject.isNull("friendshipRequestCount"))
                    counter.setFriendshipRequestCount(jsonObject.getInt("friendshipRequestCount"));
                if (!jsonObject.isNull("giftCount"))
                    counter.setGiftCount(jsonObject.getInt("giftCount"));
                if (!jsonObject.isNull("interestCount"))
                    counter.setInterestCount(jsonObject.getInt("interestCount"));
                if (!jsonObject.isNull("mediaCount"))
                    counter.setMediaCount(jsonObject.getInt("mediaCount"));
                if (!jsonObject.isNull("meetingCount"))
                    counter.setMeetingCount(jsonObject.getInt("meetingCount"));
                if (!jsonObject.isNull("messageCount"))
                    counter.setMessageCount(jsonObject.getInt("messageCount"));
                if (!jsonObject.isNull("visitorCount"))
                    counter.setVisitorCount(jsonObject.getInt("visitorCount"));
                // groupMesageCount is written only when it is present and non-zero. A value of 0
                // leaves the previous group count in place, unlike the other counts, which store 0
                // as sent.
                if (!jsonObject.isNull("groupMesageCount") && jsonObject.getInt("groupMesageCount")!=0)
                    counter.setGroupMesageCount(jsonObject.getInt("groupMesageCount"));
            }
        }
    }

    /**
     * Reads the server configuration response. It returns null when data is absent; otherwise data
     * must be an object. Most settings are optional, but webSocketUrl and liveStreamUrl are read
     * without a check, and a missing one throws JSONException out of this method.
     */
    public Server toServer(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        jsonObject = jsonObject.getJSONObject("data");
        Server server = new Server();
        if (!jsonObject.isNull("time"))
            server.setTime(jsonObject.getLong("time"));
        if (!jsonObject.isNull("timeZoneOffset"))
            server.setTimeZoneOffset(jsonObject.getInt("timeZoneOffset"));
        if (!jsonObject.isNull("contextPath"))
            server.setContextPath(jsonObject.getString("contextPath"));
        if (!jsonObject.isNull("mediaAudioRecordingTime"))
            server.setMediaAudioRecordingTime(jsonObject.getInt("mediaAudioRecordingTime"));
        if (!jsonObject.isNull("mediaVideoRecordingTime"))
            server.setMediaVideoRecordingTime(jsonObject.getInt("mediaVideoRecordingTime"));
        if (!jsonObject.isNull("verifyPhoto"))
            server.setVerifyPhoto(jsonObject.getBoolean("verifyPhoto"));
        if (!jsonObject.isNull("verifyPhone"))
            server.setVerifyPhone(jsonObject.getBoolean("verifyPhone"));
        if (!jsonObject.isNull("lastAppVersionCode"))
            server.setLastAppVersionCode(jsonObject.getInt("lastAppVersionCode"));
        if (!jsonObject.isNull("streamFreeGiftCount"))
            server.setStreamFreeGiftCount(jsonObject.getInt("streamFreeGiftCount"));
        if (!jsonObject.isNull("streamFreeBelowCoin"))
            server.setStreamFreeBelowCoin(jsonObject.getInt("streamFreeBelowCoin"));
        if (!jsonObject.isNull("streamRewardedCoins"))
            server.setStreamRewardedCoins(jsonObject.getInt("streamRewardedCoins"));
        if (!jsonObject.isNull("broadcastingPingInterval"))
            server.setBroadcastingPingInterval(jsonObject.getInt("broadcastingPingInterval"));
        if (!jsonObject.isNull("msgFilterCoinAmount"))
            server.setMsgFilterCoinAmount(jsonObject.getInt("msgFilterCoinAmount"));
        if (!jsonObject.isNull("useWebsocketForMessaging"))
            server.setUseWebsocketForMessaging(jsonObject.getBoolean("useWebsocketForMessaging"));
        if (!jsonObject.isNull("giphyApiKey"))
            server.setGiphyApiKey(jsonObject.getString("giphyApiKey"));
        server.setWebSocketUrl(jsonObject.getString("webSocketUrl"));
        server.setLiveStreamUrl(jsonObject.getString("liveStreamUrl"));
        
        // baseUrlWithIp is optional, unlike the two URLs just above.
        if (!jsonObject.isNull("baseUrlWithIp"))
            server.setBaseUrlWithIp(jsonObject.getString("baseUrlWithIp"));
        // Each list setting below follows one pattern. An array becomes a list in the same order,
        // and a single object becomes a one-item list. An empty array leaves the Server's list
        // untouched, because the setter is called only for a non-null array. For example, three ad
        // entries give a list of three AdsInfo objects.
        if(!jsonObject.isNull("adsInfoList")){
            Object object = jsonObject.get("adsInfoList");
            AdsInfo[] adsinfo =null;
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray != null && jsonArray.length() > 0) {
                    adsinfo = new AdsInfo[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++)
                        adsinfo[i] = toAdsInfo(jsonArray.getJSONObject(i));
                }
            }else{
                // A lone object stands for a list of one and is cast directly, so it must be a
                // JSONObject.
                adsinfo = new AdsInfo[]{toAdsInfo((JSONObject) object)};
            }
            if(adsinfo != null){
                List<AdsInfo> adsInfoList = new ArrayList<AdsInfo>();
                for (int i = 0; i < adsinfo.length; i++) 
                    adsInfoList.add(adsinfo[i]);
                server.setAdsList(adsInfoList);
            }
        }
        // adsSetting is a nested object whose fields are all optional. The AdsSetting is attached
        // even when the object is empty, and it then carries only defaults.
        if(!jsonObject.isNull("adsSetting")){
            JSONObject jsonObjectAdsSetting = jsonObject.getJSONObject("adsSetting");
            AdsSetting adsSetting = new AdsSetting();
            if(!jsonObjectAdsSetting.isNull("fullscreenActionCount"))
                adsSetting.setFullscreenActionCount(jsonObjectAdsSetting.getInt("fullscreenActionCount"));
            if(!jsonObjectAdsSetting.isNull("fullscreenAdsType"))
                adsSetting.setFullscreenAdsType(jsonObjectAdsSetting.getInt("fullscreenAdsType"));
            if(!jsonObjectAdsSetting.isNull("fullscreenEnabled"))
                adsSetting.setFullscreenEnabled(jsonObjectAdsSetting.getBoolean("fullscreenEnabled"));
            if(!jsonObjectAdsSetting.isNull("nativeEnabled"))
                adsSetting.setNativeEnabled(jsonObjectAdsSetting.getBoolean("nativeEnabled"));
            if(!jsonObjectAdsSetting.isNull("bannerEnabled"))
                adsSetting.setBannerEnabled(jsonObjectAdsSetting.getBoolean("bannerEnabled"));
            if(!jsonObjectAdsSetting.isNull("rectangleEnabled"))
                adsSetting.setRectangleEnabled(jsonObjectAdsSetting.getBoolean("rectangleEnabled"));
            if(!jsonObjectAdsSetting.isNull("smartBannerEnabled"))
                adsSetting.setSmartBannerEnabled(jsonObjectAdsSetting.getBoolean("smartBannerEnabled"));
            if(!jsonObjectAdsSetting.isNull("initAdsType"))
                adsSetting.setInitAdsType(jsonObjectAdsSetting.getInt("initAdsType"));
            if(!jsonObjectAdsSetting.isNull("bravotraDisabled"))
                adsSetting.setBravotraDisabled(jsonObjectAdsSetting.getBoolean("bravotraDisabled"));
            server.setAdsSetting(adsSetting);
        }
        // Gift images follow the same array-or-single pattern, with each entry converted by
        // toGift.
        if(!jsonObject.isNull("giftImages")){
            Object object = jsonObject.get("giftImages");
            Gift[] gifts =null;
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray != null && jsonArray.length() > 0) {
                    gifts = new Gift[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++)
                        gifts[i] = toGift(jsonArray.getJSONObject(i));
                }
            }else{
                gifts = new Gift[]{toGift((JSONObject) object)};
            }
            if(gifts != null){
                List<Gift> giftList = new ArrayList<Gift>();
                for (int i = 0; i < gifts.length; i++) 
                    giftList.add(gifts[i]);
                server.setGiftImages(giftList);
            }
        }
        // Chat faces follow the same pattern, with each entry converted by toChatFace, which needs
        // accessKey, fileName and filePath.
        if(!jsonObject.isNull("chatFaceList")){
            Object object = jsonObject.get("chatFaceList");
            ChatFace[] chatFaces =null;
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray != null && jsonArray.length() > 0) {
                    chatFaces = new ChatFace[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++){
                        if(jsonArray.get(i) != null)
                            chatFaces[i] = toChatFace(jsonArray.getJSONObject(i));
                    }
                }
            }else{
                chatFaces = new ChatFace[]{toChatFace((JSONObject) object)};
            }
            if(chatFaces != null){
                List<ChatFace> chatFaceList = new ArrayList<ChatFace>();
                for (int i = 0; i < chatFaces.length; i++) 
                    chatFaceList.add(chatFaces[i]);
                server.setChatFaceList(chatFaceList);
            }
        }
        // Abuse reasons follow the same pattern through toAbuseReason, and both fields of each
        // entry are required.
        if(!jsonObject.isNull("abuseReasons")){
            Object object = jsonObject.get("abuseReasons");
            AbuseReason[] abuseReasons =null;
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray != null && jsonArray.length() > 0) {
                    abuseReasons = new AbuseReason[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++)
                        abuseReasons[i] = toAbuseReason(jsonArray.getJSONObject(i));
                }
            }else{
                abuseReasons = new AbuseReason[]{toAbuseReason((JSONObject) object)};
            }
            if(abuseReasons != null){
                List<AbuseReason> abuseReasonList = new ArrayList<AbuseReason>();
                for (int i = 0; i < abuseReasons.length; i++) 
                    abuseReasonList.add(abuseReasons[i]);
                server.setAbuseReasons(abuseReasonList);
            }
        }
        // Coin prices follow the same pattern through toCoinPrice, whose fields are all optional.
        if(!jsonObject.isNull("coinPrices")){
            Object object = jsonObject.get("coinPrices");
            CoinPrice[] coinPrices =null;
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray != null && jsonArray.length() > 0) {
                    coinPrices = new CoinPrice[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++)
                        coinPrices[i] = toCoinPrice(jsonArray.getJSONObject(i));
                }
            }else{
                coinPrices = new CoinPrice[]{toCoinPrice((JSONObject) object)};
            }
            if(coinPrices != null){
                List<CoinPrice> coinPriceList = new ArrayList<CoinPrice>();
                for (int i = 0; i < coinPrices.length; i++) 
                    coinPriceList.add(coinPrices[i]);
                server.setCoinPrices(coinPriceList);
            }
        }
        // ICE server entries follow the same pattern through toIceServer. Each entry's uri and
        // credentials are optional.
        if(!jsonObject.isNull("iceServers")){
            Object object = jsonObject.get("iceServers");
            IceServer[] iceServers = null;
            if (object instanceof JSONArray){
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray != null && jsonArray.length() > 0){
                    iceServers = new IceServer[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++)
                        iceServers[i] = toIceServer(jsonArray.getJSONObject(i));
                }
            }else{
                iceServers = new IceServer[]{toIceServer((JSONObject) object)};
            }
            if(iceServers != null){
                List<IceServer> iceServerList = new ArrayList<IceServer>();
                for (int i = 0; i < iceServers.length; i++)
                    iceServerList.add(iceServers[i]);
                server.setIceServers(iceServerList);
            }
        }
        // The admin profile goes through toPerson, so it may also pass lookup lists to LookUp, and
        // it reports its own parse errors to ExceptionHandler.
        if(!jsonObject.isNull("adminUser")){
            server.setAdminUser(toPerson(jsonObject.getJSONObject("adminUser")));
        }
        if(!jsonObject.isNull("translatorEnabled"))
            server.setTranslatorEnabled(jsonObject.getBoolean("translatorEnabled"));
        if(!jsonObject.isNull("storeErrorMessages"))
            server.setStoreErrorMessages(jsonObject.getBoolean("storeErrorMessages"));
        // broadcastConfig is attached whenever the key is present, even when enabled is false.
        if(!jsonObject.isNull("broadcastConfig")){
            JSONObject jsonObjectBroadcastConfig = jsonObject.getJSONObject("broadcastConfig");
            BroadcastConfig broadcastConfig = new BroadcastConfig();
            if(!jsonObjectBroadcastConfig.isNull("enabled"))
                broadcastConfig.setEnabled(jsonObjectBroadcastConfig.getBoolean("enabled"));
            // The bit rate and camera sizes are read only when isEnabled() is true after the line
            // above. Otherwise they stay at BroadcastConfig's defaults, even if the server sent
            // them.
            if(broadcastConfig.isEnabled()){
                if(!jsonObjectBroadcastConfig.isNull("maxVideoBitRate"))
                    broadcastConfig.setMaxVideoBitRate(jsonObjectBroadcastConfig.getInt("maxVideoBitRate"));
                if(!jsonObjectBroadcastConfig.isNull("cameraHeight"))
                    broadcastConfig.setCameraHeight(jsonObjectBroadcastConfig.getInt("cameraHeight"));
                if(!jsonObjectBroadcastConfig.isNull("camoutHeight"))
                    broadcastConfig.setCamoutHeight(jsonObjectBroadcastConfig.getInt("camoutHeight"));
                if(!jsonObjectBroadcastConfig.isNull("camoutWidth"))
                    broadcastConfig.setCamoutWidth(jsonObjectBroadcastConfig.getInt("camoutWidth"));
            }
            server.setBroadcastConfig(broadcastConfig);
        }
        // diamondConfig fields are all optional. unitPrice is read as a double and the rest as
        // ints.
        if(!jsonObject.isNull("diamondConfig")){
            JSONObject jsonObjectDiamondConfig = jsonObject.getJSONObject("diamondConfig");
            DiamondConfig diamondConfig = new DiamondConfig();
            if(!jsonObjectDiamondConfig.isNull("minimumPayout"))
                diamondConfig.setMinimumPayout(jsonObjectDiamondConfig.getInt("minimumPayout"));
            if(!jsonObjectDiamondConfig.isNull("conversionPercentage"))
                diamondConfig.setConversionPercentage(jsonObjectDiamondConfig.getInt("conversionPercentage"));
            if(!jsonObjectDiamondConfig.isNull("unitCount"))
                diamondConfig.setUnitCount(jsonObjectDiamondConfig.getInt("unitCount"));
            if(!jsonObjectDiamondConfig.isNull("unitPrice"))
                diamondConfig.setUnitPrice(jsonObjectDiamondConfig.getDouble("unitPrice"));
            if(!jsonObjectDiamondConfig.isNull("monthlyVipAmount"))
                diamondConfig.setMonthlyVipAmount(jsonObjectDiamondConfig.getInt("monthlyVipAmount"));
            server.setDiamondConfig(diamondConfig);
        }
        // The remaining keys are optional strings and prices copied as received. An absent one
        // keeps the Server's own default.
        if(!jsonObject.isNull("facebookAppId"))
            server.setFacebookAppId(jsonObject.getString("facebookAppId"));
        
        if(!jsonObject.isNull("logSafetyCfg"))
            server.setLogSafetyCfg(jsonObject.getString("logSafetyCfg"));
        
        if(!jsonObject.isNull("regSafetyCfg"))
            server.setRegSafetyCfg(jsonObject.getString("regSafetyCfg"));
        
        if(!jsonObject.isNull("captchaSiteKey"))
            server.setCaptchaSiteKey(jsonObject.getString("captchaSiteKey"));
        
        if(!jsonObject.isNull("safetyApiKey"))
            server.setSafetyApiKey(jsonObject.getString("safetyApiKey"));
        
        if(!jsonObject.isNull("storeGiftPrice"))
            server.setStoreGiftPrice(jsonObject.getInt("storeGiftPrice"));
        
        if(!jsonObject.isNull("faceGiftPrice"))
            server.setFaceGiftPrice(jsonObject.getInt("faceGiftPrice"));
        
        // The filled Server is returned only when every required read above succeeded.
        return server;
    }

    /**
     * fileName, fileType, description, indicator and status are required. The ids, subType, date,
     * size and the small image's height are optional.
     */
    public FileData toFileData(JSONObject jsonObject) throws Exception {
        FileData fileData = new FileData();
        if (!jsonObject.isNull("id"))
            fileData.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("personId"))
            fileData.setPersonId(jsonObject.getLong("personId"));
        // These five strings are read without a check and each passes through StringUtil.toString.
        // A missing one throws JSONException from here.
        fileData.setFileName(StringUtil.toString(jsonObject.getString("fileName")));
        fileData.setFileType(StringUtil.toString(jsonObject.getString("fileType")));
        fileData.setDescription(StringUtil.toString(jsonObject.getString("description")));
        fileData.setIndicator(StringUtil.toString(jsonObject.getString("indicator")));
        fileData.setStatus(StringUtil.toString(jsonObject.getString("status")));
        if (!jsonObject.isNull("subType"))
            fileData.setSubType(StringUtil.toString(jsonObject.getString("subType")));
        if (!jsonObject.isNull("crDate"))
            fileData.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if (!jsonObject.isNull("size"))
            fileData.setSize(jsonObject.getInt("size"));
        if (!jsonObject.isNull("smallDataHeight"))
            fileData.setSmallDataHeight(jsonObject.getInt("smallDataHeight"));
        return fileData;
    }

    /**
     * Reads a list of file records. An absent data gives null, an array of two gives FileData[2],
     * and an empty array gives null. A single value gives a one-element array, holding null when
     * StringUtil.isEmpty judges it empty.
     */
    public FileData[] toFiles(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        FileData[] fileDataList = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                fileDataList = new FileData[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    fileDataList[i] = toFileData(jsonArray.getJSONObject(i));
            }
        } else
            fileDataList = new FileData[]{StringUtil.isEmpty(object) ? null : toFileData((JSONObject) object)};
        return fileDataList;
    }

    /**
     * Reads a payout account from the response's data object. With a null object or no data, the
     * result is an empty PaymentMethod rather than null. Every field inside data is optional.
     */
    public PaymentMethod toPaymentMethod(JSONObject jsonObject) throws Exception {
        PaymentMethod paymentMethod = new PaymentMethod();
        if (jsonObject != null && !jsonObject.isNull("data")) {
            // data is cast directly to JSONObject, so it must be an object. An array here throws
            // ClassCastException.
            JSONObject jsonObjectData = (JSONObject) jsonObject.get("data");
            if (!jsonObjectData.isNull("id"))
                paymentMethod.setId(jsonObjectData.getLong("id"));
            if (!jsonObjectData.isNull("profileId"))
                paymentMethod.setProfileId(jsonObjectData.getLong("profileId"));
            if (!jsonObjectData.isNull("type"))
                paymentMethod.setType(jsonObjectData.getString("type"));
            if (!jsonObjectData.isNull("nameOnAccount"))
                paymentMethod.setNameOnAccount(jsonObjectData.getString("nameOnAccount"));
            if (!jsonObjectData.isNull("iban"))
                paymentMethod.setIban(jsonObjectData.getString("iban"));
            if (!jsonObjectData.isNull("phoneNumber"))
                paymentMethod.setPhoneNumber(jsonObjectData.getString("phoneNumber"));
            if (!jsonObjectData.isNull("emailAddress"))
                paymentMethod.setEmailAddress(jsonObjectData.getString("emailAddress"));
            if (!jsonObjectData.isNull("swift"))
                paymentMethod.setSwift(jsonObjectData.getString("swift"));
            if (!jsonObjectData.isNull("bankName"))
                paymentMethod.setBankName(jsonObjectData.getString("bankName"));
            if (!jsonObjectData.isNull("bankAddress"))
                paymentMethod.setBankAddress(jsonObjectData.getString("bankAddress"));
            if (!jsonObjectData.isNull("bankCity"))
                paymentMethod.setBankCity(jsonObjectData.getString("bankCity"));
            if (!jsonObjectData.isNull("bankCountry"))
                paymentMethod.setBankCountry(jsonObjectData.getString("bankCountry"));
            if (!jsonObjectData.isNull("intermediarySwift"))
                paymentMethod.setIntermediarySwift(jsonObjectData.getString("intermediarySwift"));
            if (!jsonObjectData.isNull("intermediaryBankName"))
                paymentMethod.setIntermediaryBankName(jsonObjectData.getString("intermediaryBankName"));
            if (!jsonObjectData.isNull("intermediaryAccountNumber"))
                paymentMethod.setIntermediaryAccountNumber(jsonObjectData.getString("intermediaryAccountNumber"));
            if (!jsonObjectData.isNull("crDate"))
                paymentMethod.setCrDate(DateUtil.toTimestamp(jsonObjectData.getLong("crDate")));
            if (!jsonObjectData.isNull("updDate"))
                paymentMethod.setUpdDate(DateUtil.toTimestamp(jsonObjectData.getLong("updDate")));
        }
        return paymentMethod;
    }

    /**
     * Converts a friendship link between two person ids. Every field is optional. The other
     * profile arrives in personDTO.
     */
    public Friend toFriend(JSONObject jsonObject) throws Exception {
        Friend friend = new Friend();
        if (!jsonObject.isNull("id"))
            friend.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("firstPersonId"))
            friend.setFirstPersonId(jsonObject.getLong("firstPersonId"));
        if (!jsonObject.isNull("secondPersonId"))
            friend.setSecondPersonId(jsonObject.getLong("secondPersonId"));
        if (!jsonObject.isNull("crDate"))
            friend.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if (!jsonObject.isNull("approveDate"))
            friend.setApproveDate(DateUtil.toTimestamp(jsonObject.getLong("approveDate")));
        if (!jsonObject.isNull("relationType"))
            friend.setRelationType(jsonObject.getInt("relationType"));
        // toPerson catches its own parse errors, so a broken nested profile gives a partly filled
        // Person instead of failing the whole Friend.
        if (!jsonObject.isNull("personDTO"))
            friend.setPerson(toPerson(jsonObject.getJSONObject("personDTO")));
        return friend;
    }

    /**
     * Array-or-single reader over toFriend. It returns null when data is absent or an empty array.
     */
    public Friend[] toFriends(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        Friend[] friends = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                friends = new Friend[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    friends[i] = toFriend(jsonArray.getJSONObject(i));
            }
        } else
            friends = new Friend[]{StringUtil.isEmpty(object) ? null : toFriend((JSONObject) object)};
        return friends;
    }

    /**
     * value keeps the raw org.json value returned by get, so a number stays a number and a string
     * stays a string. label and description are required strings.
     */
    public SelectItem toSelectItem(JSONObject jsonObject) throws Exception {
        SelectItem selectItem = new SelectItem();
        if (!jsonObject.isNull("value"))
            selectItem.setValue(jsonObject.get("value"));
        selectItem.setLabel(jsonObject.getString("label"));
        selectItem.setDescription(jsonObject.getString("description"));
        return selectItem;
    }

    /**
     * Builds a travel offer or request. Most fields are optional, but sex, cityCode, countryCode,
     * note, accommodationTypeLabel, cityName and countryName are read without a check. A missing
     * one throws JSONException; when the call comes from toPerson, this ends that profile's
     * parsing through its catch.
     */
    public Travel toTravel(JSONObject jsonObject) throws Exception {
        Travel travel = new Travel();
        if (!jsonObject.isNull("id"))
            travel.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("profileId"))
            travel.setProfileId(jsonObject.getLong("profileId"));
        if (!jsonObject.isNull("type"))
            travel.setType(jsonObject.getInt("type"));
        if (!jsonObject.isNull("canPayFlightTickets"))
            travel.setCanPayFlightTickets(jsonObject.getBoolean("canPayFlightTickets"));
        if (!jsonObject.isNull("canPayPassportVisa"))
            travel.setCanPayPassportVisa(jsonObject.getBoolean("canPayPassportVisa"));
        if (!jsonObject.isNull("accommodationType"))
            travel.setAccommodationType(jsonObject.getInt("accommodationType"));
        if (!jsonObject.isNull("liveAlone"))
            travel.setLiveAlone(jsonObject.getBoolean("liveAlone"));
        if (!jsonObject.isNull("willingToSendPassportCopy"))
            travel.setWillingToSendPassportCopy(jsonObject.getBoolean("willingToSendPassportCopy"));
        // expectedRelationTypes is an array of ints copied in order: [1,3] gives a list of 1 then
        // 3, and an empty array gives an empty list.
        if (!jsonObject.isNull("expectedRelationTypes")) {
            JSONArray jsonArray = jsonObject.getJSONArray("expectedRelationTypes");
            List<Integer> expectedRelationTypes = new ArrayList<Integer>();
            for (int i = 0; i < jsonArray.length(); i++)
                expectedRelationTypes.add(jsonArray.getInt(i));
            travel.setExpectedRelationTypes(expectedRelationTypes);
        }
        if (!jsonObject.isNull("sexRequired"))
            travel.setSexRequired(jsonObject.getBoolean("sexRequired"));
        if (!jsonObject.isNull("hasCar"))
            travel.setHasCar(jsonObject.getBoolean("hasCar"));
        // additionalPayment is read as a string and parsed with BigDecimal, which keeps its
        // decimal digits exactly: "12.50" stays 12.50 with scale 2. A string that is not a number
        // throws NumberFormatException.
        if (!jsonObject.isNull("additionalPayment"))
            travel.setAdditionalPayment(new BigDecimal(jsonObject.getString("additionalPayment")));
        if (!jsonObject.isNull("maxGuestDayCount"))
            travel.setMaxGuestDayCount(jsonObject.getInt("maxGuestDayCount"));
        if (!jsonObject.isNull("minAge"))
            travel.setMinAge(jsonObject.getInt("minAge"));
        if (!jsonObject.isNull("maxAge"))
            travel.setMaxAge(jsonObject.getInt("maxAge"));
        travel.setSex(jsonObject.getString("sex"));
        // acceptedCountries is an array of strings copied in order. An empty array gives an empty
        // list.
        if (!jsonObject.isNull("acceptedCountries")) {
            JSONArray jsonArray = jsonObject.getJSONArray("acceptedCountries");
            List<String> acceptedCountries = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++)
                acceptedCountries.add(jsonArray.getString(i));
            travel.setAcceptedCountries(acceptedCountries);
        }
        // The travel window uses DateUtil.toDate, while the creation and update times below use
        // DateUtil.toTimestamp.
        if (!jsonObject.isNull("dateStart"))
            travel.setDateStart(DateUtil.toDate(jsonObject.getLong("dateStart")));
        if (!jsonObject.isNull("dateEnd"))
            travel.setDateEnd(DateUtil.toDate(jsonObject.getLong("dateEnd")));
        travel.setCityCode(jsonObject.getString("cityCode"));
        travel.setCountryCode(jsonObject.getString("countryCode"));
        travel.setNote(jsonObject.getString("note"));
        if (!jsonObject.isNull("crDate"))
            travel.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if (!jsonObject.isNull("updDate"))
            travel.setUpdDate(DateUtil.toTimestamp(jsonObject.getLong("updDate")));
        if (!jsonObject.isNull("allCountries"))
            travel.setAllCountries(jsonObject.getBoolean("allCountries"));
        // A nested personDTO is parsed here. When this travel sits inside a profile, toPerson
        // afterwards replaces it with the owning profile.
        if (!jsonObject.isNull("personDTO"))
            travel.setPerson(toPerson(jsonObject.getJSONObject("personDTO")));
        travel.setAccommodationTypeLabel(jsonObject.getString("accommodationTypeLabel"));
        travel.setCityName(jsonObject.getString("cityName"));
        travel.setCountryName(jsonObject.getString("countryName"));
        // The two label lists hold SelectItem objects built by toSelectItem, one per array
        // element, in order.
        if (!jsonObject.isNull("expectedRelationTypeList")) {
            JSONArray jsonArray = jsonObject.getJSONArray("expectedRelationTypeList");
            List<SelectItem> expectedRelationTypeList = new ArrayList<SelectItem>();
            for (int i = 0; i < jsonArray.length(); i++)
                expectedRelationTypeList.add(toSelectItem(jsonArray.getJSONObject(i)));
            travel.setExpectedRelationTypeList(expectedRelationTypeList);
        }
        if (!jsonObject.isNull("acceptedCountryList")) {
            JSONArray jsonArray = jsonObject.getJSONArray("acceptedCountryList");
            List<SelectItem> acceptedCountryList = new ArrayList<SelectItem>();
            for (int i = 0; i < jsonArray.length(); i++)
                acceptedCountryList.add(toSelectItem(jsonArray.getJSONObject(i)));
            travel.setAcceptedCountryList(acceptedCountryList);
        }
        return travel;
    }

    /**
     * Array-or-single reader over toTravel. It returns null when data is absent or an empty array.
     */
    public Travel[] toTravels(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        Travel[] travels = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                travels = new Travel[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    travels[i] = toTravel(jsonArray.getJSONObject(i));
            }
        } else
            travels = new Travel[]{StringUtil.isEmpty(object) ? null : toTravel((JSONObject) object)};
        return travels;
    }

    /**
     * Builds a meeting proposal. location, note, meetingStatus, both read statuses, meetingType,
     * the two text labels and actionDescription are required. The ids, dates, person and money
     * amounts are optional.
     */
    public Meeting toMeeting(JSONObject jsonObject) throws Exception {
        Meeting meeting = new Meeting();
        if (!jsonObject.isNull("id"))
            meeting.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("fromProfileId"))
            meeting.setFromProfileId(jsonObject.getLong("fromProfileId"));
        if (!jsonObject.isNull("toProfileId"))
            meeting.setToProfileId(jsonObject.getLong("toProfileId"));
        meeting.setLocation(jsonObject.getString("location"));
        meeting.setNote(jsonObject.getString("note"));
        meeting.setMeetingStatus(jsonObject.getString("meetingStatus"));
        meeting.setFromReadStatus(jsonObject.getString("fromReadStatus"));
        meeting.setToReadStatus(jsonObject.getString("toReadStatus"));
        // meetingDate goes through DateUtil.toDate, while the creation and update dates go through
        // toTimestamp.
        if (!jsonObject.isNull("meetingDate"))
            meeting.setMeetingDate(DateUtil.toDate(jsonObject.getLong("meetingDate")));
        meeting.setMeetingType(jsonObject.getString("meetingType"));
        if (!jsonObject.isNull("crDate"))
            meeting.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if (!jsonObject.isNull("updDate"))
            meeting.setUpdDate(DateUtil.toTimestamp(jsonObject.getLong("updDate")));
        if (!jsonObject.isNull("person"))
            meeting.setPerson(toPerson(jsonObject.getJSONObject("person")));
        meeting.setMeetingStatusText(jsonObject.getString("meetingStatusText"));
        meeting.setMeetingTypeText(jsonObject.getString("meetingTypeText"));
        // moneyOffer and recvShare are parsed from strings with BigDecimal, so "100.00" keeps both
        // decimal places. A string that is not a number throws NumberFormatException.
        if (!jsonObject.isNull("moneyOffer"))
            meeting.setMoneyOffer(new BigDecimal(jsonObject.getString("moneyOffer")));
        if (!jsonObject.isNull("recvShare"))
            meeting.setRecvShare(new BigDecimal(jsonObject.getString("recvShare")));
        meeting.setActionDescription(jsonObject.getString("actionDescription"));
        return meeting;
    }

    /**
     * Array-or-single reader over toMeeting. A single value gives a one-element array, holding
     * null when StringUtil.isEmpty judges it empty.
     */
    public Meeting[] toMeetings(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        Meeting[] meetings = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                meetings = new Meeting[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    meetings[i] = toMeeting(jsonArray.getJSONObject(i));
            }
        } else
            meetings = new Meeting[]{StringUtil.isEmpty(object) ? null : toMeeting((JSONObject) object)};
        return meetings;
    }

    /**
     * Converts a link attached to a profile. description, linkType, link, realFlvLink and
     * realImageLink are required. id, personId, crDate and showOnProfile are optional.
     */
    public PersonLink toPersonLink(JSONObject jsonObject) throws Exception {
        PersonLink personLink = new PersonLink();
        if (!jsonObject.isNull("id"))
            personLink.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("personId"))
            personLink.setPersonId(jsonObject.getLong("personId"));
        personLink.setDescription(jsonObject.getString("description"));
        personLink.setLinkType(jsonObject.getString("linkType"));
        personLink.setLink(jsonObject.getString("link"));
        personLink.setRealFlvLink(jsonObject.getString("realFlvLink"));
        personLink.setRealImageLink(jsonObject.getString("realImageLink"));
        if (!jsonObject.isNull("crDate"))
            personLink.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if (!jsonObject.isNull("showOnProfile"))
            personLink.setShowOnProfile(jsonObject.getBoolean("showOnProfile"));
        return personLink;
    }

    /**
     * Array-or-single reader over toPersonLink. It returns null when data is absent or an empty
     * array.
     */
    public PersonLink[] toPersonLinks(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        PersonLink[] personLinks = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                personLinks = new PersonLink[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    personLinks[i] = toPersonLink(jsonArray.getJSONObject(i));
            }
        } else
            personLinks = new PersonLink[]{StringUtil.isEmpty(object) ? null : toPersonLink((JSONObject) object)};
        return personLinks;
    }

    /**
     * Builds a comment between two profiles. type, message and status are required. The ids,
     * typeId, date and nested personDTO are optional.
     */
    public Comment toComment(JSONObject jsonObject) throws Exception {
        Comment comment = new Comment();
        if (!jsonObject.isNull("id"))
            comment.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("fromProfileId"))
            comment.setFromProfileId(jsonObject.getLong("fromProfileId"));
        if (!jsonObject.isNull("toProfileId"))
            comment.setToProfileId(jsonObject.getLong("toProfileId"));
        comment.setType(jsonObject.getString("type"));
        comment.setMessage(jsonObject.getString("message"));
        if (!jsonObject.isNull("crDate"))
            comment.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if (!jsonObject.isNull("typeId"))
            comment.setTypeId(jsonObject.getLong("typeId"));
        if (!jsonObject.isNull("personDTO"))
            comment.setPerson(toPerson(jsonObject.getJSONObject("personDTO")));
        comment.setStatus(jsonObject.getString("status"));
        return comment;
    }

    /**
     * Array-or-single reader over toComment. Two comments give Comment[2] in order.
     */
    public Comment[] toComments(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        Comment[] comments = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                comments = new Comment[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    comments[i] = toComment(jsonArray.getJSONObject(i));
            }
        } else
            comments = new Comment[]{StringUtil.isEmpty(object) ? null : toComment((JSONObject) object)};
        return comments;
    }

    /**
     * Every vote field is optional, and type and value are kept as strings. A nested personDTO
     * goes through toPerson.
     */
    public Vote toVote(JSONObject jsonObject) throws Exception {
        Vote vote = new Vote();
        if (!jsonObject.isNull("id"))
            vote.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("fromProfileId"))
            vote.setFromProfileId(jsonObject.getLong("fromProfileId"));
        if (!jsonObject.isNull("toProfileId"))
            vote.setToProfileId(jsonObject.getLong("toProfileId"));
        if (!jsonObject.isNull("type"))
            vote.setType(jsonObject.getString("type"));
        if (!jsonObject.isNull("value"))
            vote.setValue(jsonObject.getString("value"));
        if (!jsonObject.isNull("crDate"))
            vote.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if (!jsonObject.isNull("typeId"))
            vote.setTypeId(jsonObject.getLong("typeId"));
        if (!jsonObject.isNull("personDTO"))
            vote.setPerson(toPerson(jsonObject.getJSONObject("personDTO")));
        return vote;
    }

    /**
     * Array-or-single reader over toVote. It returns null when data is absent or an empty array.
     */
    public Vote[] toVotes(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        Vote[] votes = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                votes = new Vote[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    votes[i] = toVote(jsonArray.getJSONObject(i));
            }
        } else
            votes = new Vote[]{StringUtil.isEmpty(object) ? null : toVote((JSONObject) object)};
        return votes;
    }

    /**
     * country, region and name are all required. A missing one throws JSONException.
     */
    public Region toRegion(JSONObject jsonObject) throws Exception {
        Region region = new Region();
        region.setCountry(jsonObject.getString("country"));
        region.setRegion(jsonObject.getString("region"));
        region.setName(jsonObject.getString("name"));
        return region;
    }

    /**
     * Array-or-single reader over toRegion. Each entry needs all three region fields.
     */
    public Region[] toRegions(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        Region[] regions = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                regions = new Region[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    regions[i] = toRegion(jsonArray.getJSONObject(i));
            }
        } else
            regions = new Region[]{StringUtil.isEmpty(object) ? null : toRegion((JSONObject) object)};
        return regions;
    }

    /**
     * locId is optional and city is required.
     */
    public Location toLocation(JSONObject jsonObject) throws Exception {
        Location location = new Location();
        if (!jsonObject.isNull("locId"))
            location.setLocId(jsonObject.getLong("locId"));
        location.setCity(jsonObject.getString("city"));
        return location;
    }

    /**
     * Array-or-single reader over toLocation. It returns null when data is absent or an empty
     * array.
     */
    public Location[] toLocations(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        Location[] locations = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                locations = new Location[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    locations[i] = toLocation(jsonArray.getJSONObject(i));
            }
        } else
            locations = new Location[]{StringUtil.isEmpty(object) ? null : toLocation((JSONObject) object)};
        return locations;
    }

    /**
     * Every group field is optional, including the name. A nested person, when present, goes
     * through toPerson.
     */
    public Group toGroup(JSONObject jsonObject) throws Exception {
        Group group = new Group();
        if (!jsonObject.isNull("id"))
            group.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("profileId"))
            group.setProfileId(jsonObject.getLong("profileId"));
        if (!jsonObject.isNull("preFileId"))
            group.setPreFileId(jsonObject.getLong("preFileId"));
        if (!jsonObject.isNull("fileId"))
            group.setFileId(jsonObject.getLong("fileId"));
        if (!jsonObject.isNull("name"))
            group.setName(jsonObject.getString("name"));
        if (!jsonObject.isNull("preName"))
            group.setPreName(jsonObject.getString("preName"));
        if (!jsonObject.isNull("approved"))
            group.setApproved(jsonObject.getBoolean("approved"));
        if (!jsonObject.isNull("visibleOnLiveStream"))
            group.setVisibleOnLiveStream(jsonObject.getBoolean("visibleOnLiveStream"));
        if (!jsonObject.isNull("membersVisible"))
            group.setMembersVisible(jsonObject.getBoolean("membersVisible"));
        if (!jsonObject.isNull("membersCanBroadcast"))
            group.setMembersCanBroadcast(jsonObject.getBoolean("membersCanBroadcast"));
        if (!jsonObject.isNull("publicLiveStream"))
            group.setPublicLiveStream(jsonObject.getBoolean("publicLiveStream"));
        if (!jsonObject.isNull("userMember"))
            group.setUserMember(jsonObject.getBoolean("userMember"));
        if (!jsonObject.isNull("memberMsgCount"))
            group.setMemberMsgCount(jsonObject.getInt("memberMsgCount"));
        if (!jsonObject.isNull("ownerMsgCount"))
            group.setOwnerMsgCount(jsonObject.getInt("ownerMsgCount"));
        if (!jsonObject.isNull("memberCount"))
            group.setMemberCount(jsonObject.getInt("memberCount"));
        if (!jsonObject.isNull("requestCount"))
            group.setRequestCount(jsonObject.getInt("requestCount"));
        if (!jsonObject.isNull("crDate"))
            group.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if (!jsonObject.isNull("broadcastingDate"))
            group.setBroadcastingDate(DateUtil.toTimestamp(jsonObject.getLong("broadcastingDate")));
        if (!jsonObject.isNull("person"))
            group.setPerson(toPerson(jsonObject.getJSONObject("person")));
        return group;
    }

    /**
     * Array-or-single reader over toGroup. It returns null when data is absent or an empty array.
     */
    public Group[] toGroups(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        Group[] groups = null;
        if(object!=null) {
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray != null && jsonArray.length() > 0) {
                    groups = new Group[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++)
                        groups[i] = toGroup(jsonArray.getJSONObject(i));
                }
            } else
                groups = new Group[]{StringUtil.isEmpty(object) ? null : toGroup((JSONObject) object)};
        }
        return groups;
    }

    /**
     * id, profileId, groupId, crDate and the nested person are each optional.
     */
    public GroupMember toGroupMember(JSONObject jsonObject) throws Exception {
        GroupMember groupMember = new GroupMember();
        if (!jsonObject.isNull("id"))
            groupMember.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("profileId"))
            groupMember.setProfileId(jsonObject.getLong("profileId"));
        if (!jsonObject.isNull("groupId"))
            groupMember.setGroupId(jsonObject.getLong("groupId"));
        if (!jsonObject.isNull("crDate"))
            groupMember.setCrDate(DateUtil.toTimestamp(jsonObject.getLong("crDate")));
        if (!jsonObject.isNull("person"))
            groupMember.setPerson(toPerson(jsonObject.getJSONObject("person")));
        return groupMember;
    }

    /**
     * Array-or-single reader over toGroupMember. A single object gives a one-element array.
     */
    public GroupMember[] toGroupMembers(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        GroupMember[] groupMembers = null;
        if(object!=null) {
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray != null && jsonArray.length() > 0) {
                    groupMembers = new GroupMember[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++)
                        groupMembers[i] = toGroupMember(jsonArray.getJSONObject(i));
                }
            } else
                groupMembers = new GroupMember[]{StringUtil.isEmpty(object) ? null : toGroupMember((JSONObject) object)};
        }
        return groupMembers;
    }

    /**
     * Every sticker field is optional, and price is kept as a string rather than parsed.
     */
    public Sticker toSticker(JSONObject jsonObject) throws Exception {
        Sticker sticker = new Sticker();
        if (!jsonObject.isNull("groupCode"))
            sticker.setGroupCode(jsonObject.getString("groupCode"));
        if (!jsonObject.isNull("groupName"))
            sticker.setGroupName(jsonObject.getString("groupName"));
        if (!jsonObject.isNull("groupIcon"))
            sticker.setGroupIcon(jsonObject.getString("groupIcon"));
        if (!jsonObject.isNull("itemIcon"))
            sticker.setItemIcon(jsonObject.getString("itemIcon"));
        if (!jsonObject.isNull("price"))
            sticker.setPrice(jsonObject.getString("price"));
        return sticker;
    }

    /**
     * Array-or-single reader over toSticker. It returns null when data is absent or an empty
     * array.
     */
    public Sticker[] toStickers(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        Sticker[] stickers = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                stickers = new Sticker[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    stickers[i] = toSticker(jsonArray.getJSONObject(i));
            }
        } else
            stickers = new Sticker[]{StringUtil.isEmpty(object) ? null : toSticker((JSONObject) object)};
        return stickers;
    }

    /**
     * groupCode and imageUrl are both optional.
     */
    public Wallpaper toWallpaper(JSONObject jsonObject) throws Exception {
        Wallpaper wallpaper = new Wallpaper();
        if (!jsonObject.isNull("groupCode"))
            wallpaper.setGroupCode(jsonObject.getString("groupCode"));
        if (!jsonObject.isNull("imageUrl"))
            wallpaper.setImageUrl(jsonObject.getString("imageUrl"));
        return wallpaper;
    }

    /**
     * Array-or-single reader over toWallpaper. A single value gives a one-element array.
     */
    public Wallpaper[] toWallpapers(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        Wallpaper[] wallpapers = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                wallpapers = new Wallpaper[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    wallpapers[i] = toWallpaper(jsonArray.getJSONObject(i));
            }
        } else
            wallpapers = new Wallpaper[]{StringUtil.isEmpty(object) ? null : toWallpaper((JSONObject) object)};
        return wallpapers;
    }

    /**
     * Builds a live stream entry. Every field is optional. The nested person goes through
     * toPerson, and the nested group goes through toGroup, which may parse one more profile of its
     * own.
     */
    public Broadcast toBroadcast(JSONObject jsonObject) throws Exception {
        Broadcast broadcast = new Broadcast();
        if (!jsonObject.isNull("id"))
            broadcast.setId(jsonObject.getLong("id"));
        if (!jsonObject.isNull("profileId"))
            broadcast.setProfileId(jsonObject.getLong("profileId"));
        if (!jsonObject.isNull("streamId"))
            broadcast.setStreamId(jsonObject.getLong("streamId"));
        if (!jsonObject.isNull("startDate"))
            broadcast.setStartDate(DateUtil.toTimestamp(jsonObject.getLong("startDate")));
        if (!jsonObject.isNull("fileId"))
            broadcast.setFileId(jsonObject.getLong("fileId"));
        if (!jsonObject.isNull("viewerCount"))
            broadcast.setViewerCount(jsonObject.getInt("viewerCount"));
        if (!jsonObject.isNull("loveCount"))
            broadcast.setLoveCount(jsonObject.getInt("loveCount"));
        if (!jsonObject.isNull("diamondCount"))
            broadcast.setDiamondCount(jsonObject.getInt("diamondCount"));
        if (!jsonObject.isNull("allowedCountry"))
            broadcast.setAllowedCountry(jsonObject.getString("allowedCountry"));
        if (!jsonObject.isNull("privateStream"))
            broadcast.setPrivateStream(jsonObject.getBoolean("privateStream"));
        if (!jsonObject.isNull("person"))
            broadcast.setPerson(toPerson(jsonObject.getJSONObject("person")));
        if(!jsonObject.isNull("gender"))
            broadcast.setGender(jsonObject.getString("gender"));
        if(!jsonObject.isNull("allowedGender"))
            broadcast.setAllowedGender(jsonObject.getString("allowedGender"));
        if(!jsonObject.isNull("lang"))
            broadcast.setLang(jsonObject.getString("lang"));
        if(!jsonObject.isNull("onlyFavoritedMembers"))
            broadcast.setOnlyFavoritedMembers(jsonObject.getBoolean("onlyFavoritedMembers"));
        if(!jsonObject.isNull("group"))
            broadcast.setGroup(toGroup(jsonObject.getJSONObject("group")));
        return broadcast;
    }

    /**
     * Array-or-single reader over toBroadcast. It returns null when data is absent or an empty
     * array.
     */
    public Broadcast[] toBroadcasts(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data"))
            return null;
        Object object = jsonObject.get("data");
        Broadcast[] broadcasts = null;
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            if (jsonArray != null && jsonArray.length() > 0) {
                broadcasts = new Broadcast[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    broadcasts[i] = toBroadcast(jsonArray.getJSONObject(i));
            }
        } else
            broadcasts = new Broadcast[]{StringUtil.isEmpty(object) ? null : toBroadcast((JSONObject) object)};
        return broadcasts;
    }
}

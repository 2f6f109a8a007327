/*
 * Builds the profile editing screen. onCreateView inflates the layout and hands it to setupViews,
 * which fills the location, birth date, gender, about-me and looking-for widgets from
 * SessionState.DEFAULT.account and then calls bindOptionWidgets for the remaining choice, text and
 * range widgets. Each editable widget gets a label and the account's current value, and is
 * registered with one shared PrivacyResultListener under a string key. Location and gender get
 * UpdateUserClickListener instead. setupViews assigns rootView and changeListener before
 * bindOptionWidgets reads them, so that order must hold. onLocationSelected shows a picked
 * location and forwards it as one pipe-joined string.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.SeekBarRangeSelector;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.Rule;
import com.mobile.eris.model.SelectOptions;
import app.base2.SessionState;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.TimeUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class UpdateUserProfileFragment extends UpdateUserFragment {
    /**
     * This list is rebuilt from scratch on each setupViews call, so repeated view creation never
     * accumulates duplicates.
     */
    public ArrayList fieldKeys;
    /**
     * Set at the end of bindOptionWidgets; it is true when SelectOptions.optionCache has no entry
     * under TYPE_ALL at that moment.
     */
    public boolean genderUnset = false;
    public TextWithLabel locationField;
    /**
     * One listener instance is shared by every registered widget; the string key passed with each
     * registration is what tells the widgets apart.
     */
    public PrivacyResultListener changeListener;
    /**
     * Assigned in setupViews; bindOptionWidgets looks up every widget through it and throws
     * NullPointerException if called first.
     */
    public View rootView;

    /**
     * Each widget here is chained as setSelectionList for choice lists, then setValues with a
     * label and the account's current value, then registerOnclickListener. The key is a kind
     * prefix plus a field name, for example combo_bodyType, list_languageType or text_movies.
     */
    public final void bindOptionWidgets() {
        TextWithLabel combobox = rootView.findViewById(R.id.profile_relationtype_group);
        combobox.setSelectionList(SelectOptions.getOptions(1, false))
                .setValues(AppUtils.getString(R.string.profile_relationtype_label), SessionState.DEFAULT.account.getProfileChoices().getRelationshipChoice())
                .registerOnclickListener("combo_relationshipType", changeListener);

        // Orientation options are filtered by the account's gender before being shown: for "M" the
        // option with key "3" is dropped, for "F" the option with key "2". Any other gender keeps
        // the full list.
        List<Rule> choicesForOrientation = SelectOptions.getOptions(SelectOptions.TYPE_ORIENTATION, false);
        // A null or empty list skips filtering and is passed to setSelectionList unchanged.
        if(choicesForOrientation != null && choicesForOrientation.size() > 0) {
            Iterator<Rule> iterator = choicesForOrientation.iterator();
            while (iterator.hasNext()) {
                Rule record = iterator.next();
                if("M".equals(SessionState.DEFAULT.account.getGender()) && "3".equals(record.getKey())) {
                    // Iterator.remove is used because removing from the list inside a for-each
                    // loop would throw ConcurrentModificationException.
                    iterator.remove();
                } else if("F".equals(SessionState.DEFAULT.account.getGender()) && "2".equals(record.getKey())) {
                    iterator.remove();
                }
            }
        }
        ((TextWithLabel)rootView.findViewById(R.id.profile_orientationtype_group))
                .setSelectionList(choicesForOrientation)
                .setValues(AppUtils.getString(R.string.profile_orientationtype_label), SessionState.DEFAULT.account.getProfileChoices().getOrientationChoice())
                .registerOnclickListener("combo_orientationType", changeListener);

        // This value stays null when the account has no tag ids, and is reset to null if parsing
        // fails.
        String tagNames = null;
        // The selection list comes from ProfileTagsHelper.applySelection, while the displayed text
        // is built separately below from the same comma-separated tag id string.
        TextWithLabel tv = ((TextWithLabel) rootView.findViewById(R.id.profile_tags_group))
                .setSelectionList(ProfileTagsHelper.INSTANCE.applySelection(SessionState.DEFAULT.account.getTagIds()));
        try {
            String tag = SessionState.DEFAULT.account.getTagIds();
            if(!AppUtils.isEmpty(tag)) {
                StringBuffer buff = new StringBuffer();
                // Example: "3,x,60,7" yields "3" and "7" as candidates. "x" fails isNumeric and
                // "60" is outside 1..50, so both are skipped.
                String [] tagIds = tag.split(",");
                for(String str : tagIds){
                    if (AppUtils.isNumeric(str)) {
                        // A string that isNumeric accepts but that does not fit in an int makes
                        // parseInt throw. The catch below then leaves the tags field with no
                        // names.
                        int num = Integer.parseInt(str);
                        if (num >= 1 && num <= 50) {
                            // Each id is matched against every rule in
                            // ProfileTagsHelper.INSTANCE.tags by key. Every match appends that
                            // rule's path and a comma, so a key shared by two rules adds both
                            // paths.
                            for(Rule rule : (ArrayList<Rule>) ProfileTagsHelper.INSTANCE.tags) {
                                if(str != null && str.equals(rule.getKey())) {
                                    buff.append(rule.getPath() + ",");
                                }
                            }
                        }
                    }

                }
                // If ids were present but none matched a rule, the buffer is empty and the tags
                // field shows an empty string rather than null.
                tagNames = buff.toString();
                // Only the single trailing comma is stripped, so "PathA,PathB," becomes
                // "PathA,PathB".
                if(tagNames != null && tagNames.endsWith(",")) {
                    tagNames = (tagNames.substring(0,tagNames.length()-1));
                }
            }
        } catch (Exception e) {
            ErrorLogger.instance.reportSafely(e, true);
            tagNames = null;
        }
        tv.setValues(AppUtils.getString(R.string.profile_tags_label), tagNames)
                .registerOnclickListener("tags_profileHeader", changeListener);

        // A missing height is passed as null instead of the text "null"; otherwise the number is
        // turned into its decimal string form.
        String height = SessionState.DEFAULT.account.getHeight() != null ? String.valueOf(SessionState.DEFAULT.account.getHeight()) : null;
        SeekBarRangeSelector rangeSelector = (SeekBarRangeSelector)rootView.findViewById(R.id.profile_height_group);
        rangeSelector.setValues(AppUtils.getString(R.string.profile_height_label),height);
        rangeSelector.registerOnclickListener("seekbar_height", changeListener);

        // The same local variable is reused for the weight selector, so the
        // registerOnclickListener call that follows applies to the weight widget, not the height
        // widget.
        String weight = SessionState.DEFAULT.account.getWeight() != null ? String.valueOf(SessionState.DEFAULT.account.getWeight()) : null;
        (rangeSelector = (SeekBarRangeSelector)rootView.findViewById(R.id.profile_weight_group)).setValues(AppUtils.getString(R.string.profile_weight_label),weight);
        rangeSelector.registerOnclickListener("seekbar_weight", changeListener);

        ((TextWithLabel)rootView.findViewById(R.id.profile_appearance_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_APPEARANCE.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_appearancetype_label), SessionState.DEFAULT.account.getProfileChoices().getAppearanceChoice())
                .registerOnclickListener("combo_appearanceType", changeListener);
        ((TextWithLabel)rootView.findViewById(R.id.profile_bestfeature_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_BEST_FEATURE.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_bestfeaturetype_label), SessionState.DEFAULT.account.getProfileChoices().getBestFeatureChoice())
                .registerOnclickListener("combo_bestFeatureType", changeListener);

        ((TextWithLabel)rootView.findViewById(R.id.profile_bodyarttype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_BODY_ART.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_bodyarttype_label), SessionState.DEFAULT.account.getProfileChoices().getBodyArtChoice())
                .registerOnclickListener("list_bodyArtType", changeListener);


        ((TextWithLabel)rootView.findViewById(R.id.profile_bodytype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_BODY.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_bodytype_label), SessionState.DEFAULT.account.getProfileChoices().getBodyChoice())
                .registerOnclickListener("combo_bodyType", changeListener);


        ((TextWithLabel)rootView.findViewById(R.id.profile_etnicity_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_ETHNICITY.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_etnicitytype_label), SessionState.DEFAULT.account.getProfileChoices().getEthnicityChoice())
                .registerOnclickListener("combo_ethnicityType", changeListener);


        ((TextWithLabel)rootView.findViewById(R.id.profile_eyecolor_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_EYE_COLOR.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_eyecolortype_label), SessionState.DEFAULT.account.getProfileChoices().getEyeColorChoice())
                .registerOnclickListener("combo_eyeColorType", changeListener);


        ((TextWithLabel)rootView.findViewById(R.id.profile_eyewear_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_EYE_WEAR.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_eyeweartype_label), SessionState.DEFAULT.account.getProfileChoices().getEyeWearChoice())
                .registerOnclickListener("combo_eyeWearType", changeListener);


        ((TextWithLabel)rootView.findViewById(R.id.profile_haircolor_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_HAIR_COLOR.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_haircolortype_label), SessionState.DEFAULT.account.getProfileChoices().getHairColorChoice())
                .registerOnclickListener("combo_hairColorType", changeListener);



        ((TextWithLabel)rootView.findViewById(R.id.profile_drinkingtype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_ALL.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_drinkingtype_label), SessionState.DEFAULT.account.getProfileChoices().getDrinkingChoice())
                .registerOnclickListener("combo_drinkingType", changeListener);


        ((TextWithLabel)rootView.findViewById(R.id.profile_smokingtype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_FEMALE.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_smokingtype_label), SessionState.DEFAULT.account.getProfileChoices().getSmokingChoice())
                .registerOnclickListener("combo_smokingType", changeListener);


        ((TextWithLabel)rootView.findViewById(R.id.profile_occupationtype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_MALE.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_occupationtype_label), SessionState.DEFAULT.account.getProfileChoices().getOccupationChoice())
                .registerOnclickListener("combo_occupationType", changeListener);
        ((TextWithLabel)rootView.findViewById(R.id.profile_profession_group))
                .setValues(AppUtils.getString(R.string.profile_profession_label), SessionState.DEFAULT.account.getProfession())
                .registerOnclickListener("text_profession", changeListener);


        ((TextWithLabel)rootView.findViewById(R.id.profile_annualincometype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_ANNUAL_INCOME.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_annualincometype_label), SessionState.DEFAULT.account.getProfileChoices().getIncomeChoice())
                .registerOnclickListener("combo_annualIncomeType", changeListener);

        ((TextWithLabel)rootView.findViewById(R.id.profile_livingtype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_LIVING.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_livingtype_label), SessionState.DEFAULT.account.getProfileChoices().getLivingChoice())
                .registerOnclickListener("combo_livingType", changeListener);


        ((TextWithLabel)rootView.findViewById(R.id.profile_relocationtype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_RELOCATION.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_relocationtype_label), SessionState.DEFAULT.account.getProfileChoices().getRelocationChoice())
                .registerOnclickListener("combo_relocationType", changeListener);

        ((TextWithLabel)rootView.findViewById(R.id.profile_seekingrelationshiptype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_SEEKING_RELATIONSHIP.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_seekingrelationshiptype_label), SessionState.DEFAULT.account.getProfileChoices().getSeekingChoice())
                .registerOnclickListener("list_seekingRelationshipType", changeListener );
        ((TextWithLabel)rootView.findViewById(R.id.profile_interests_group))
                .setValues(AppUtils.getString(R.string.profile_interests_label), SessionState.DEFAULT.account.getInterests())
                .registerOnclickListener("text_interests", changeListener);
        ((TextWithLabel)rootView.findViewById(R.id.profile_activities_group))
                .setValues(AppUtils.getString(R.string.profile_activities_label), SessionState.DEFAULT.account.getActivities())
                .registerOnclickListener("text_activities", changeListener);
        ((TextWithLabel)rootView.findViewById(R.id.profile_books_group))
                .setValues(AppUtils.getString(R.string.profile_books_label), SessionState.DEFAULT.account.getBooks())
                .registerOnclickListener("text_books", changeListener);
        ((TextWithLabel)rootView.findViewById(R.id.profile_movies_group))
                .setValues(AppUtils.getString(R.string.profile_movies_label), SessionState.DEFAULT.account.getMovies())
                .registerOnclickListener("text_movies", changeListener);
        ((TextWithLabel)rootView.findViewById(R.id.profile_music_group))
                .setValues(AppUtils.getString(R.string.profile_music_label), SessionState.DEFAULT.account.getMusic())
                .registerOnclickListener("text_music", changeListener);
        ((TextWithLabel)rootView.findViewById(R.id.profile_tvshows_group))
                .setValues(AppUtils.getString(R.string.profile_tvshows_label), SessionState.DEFAULT.account.getTvShows())
                .registerOnclickListener("text_tvShows", changeListener);

        ((TextWithLabel)rootView.findViewById(R.id.profile_educationtype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_EDUCATION.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_educationtype_label), SessionState.DEFAULT.account.getProfileChoices().getEducationChoice())
                .registerOnclickListener("combo_educationType", changeListener);

        ((TextWithLabel)rootView.findViewById(R.id.profile_languagetype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_LANGUAGE.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_languagetype_label), SessionState.DEFAULT.account.getProfileChoices().getLanguageChoice())
                .registerOnclickListener("list_languageType", changeListener);
        ((TextWithLabel)rootView.findViewById(R.id.profile_religiontype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_RELIGION.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_religiontype_label), SessionState.DEFAULT.account.getProfileChoices().getReligionChoice())
                .registerOnclickListener("combo_religionType", changeListener);
        ((TextWithLabel)rootView.findViewById(R.id.profile_starsigntype_group))
                .setSelectionList(SelectOptions.getOptions(SelectOptions.TYPE_STAR_SIGN.intValue(), false))
                .setValues(AppUtils.getString(R.string.profile_starsigntype_label), SessionState.DEFAULT.account.getProfileChoices().getStarSignChoice())
                .registerOnclickListener("combo_starSignType", changeListener);
        // This runs last, after every widget is bound, so it reflects the cache state following
        // all the getOptions calls above.
        genderUnset = (SelectOptions.optionCache.get(SelectOptions.TYPE_ALL) == null);
    }

    /**
     * Called from onCreateView with the inflated layout. The order matters: rootView and
     * changeListener are assigned first, then fixed fields are filled, and bindOptionWidgets runs
     * at the end.
     */
    public final void setupViews(View root) {
        rootView = root;

        fieldKeys = new ArrayList();
        fieldKeys.add("selectedLanguages");
        fieldKeys.add("annualIncomeType");
        fieldKeys.add("appearanceType");
        fieldKeys.add("bestFeatureType");
        fieldKeys.add("bodyArtType");
        fieldKeys.add("bodyType");
        fieldKeys.add("educationType");
        fieldKeys.add("ethnicityType");
        fieldKeys.add("eyeColorType");
        fieldKeys.add("eyeWearType");
        fieldKeys.add("hairColorType");
        fieldKeys.add("relationshipType");
        fieldKeys.add("religionType");
        fieldKeys.add("relocationType");
        fieldKeys.add("selectedSeekingRelationships");
        fieldKeys.add("starSignType");
        fieldKeys.add("smokingType");
        fieldKeys.add("drinkingType");
        fieldKeys.add("occupationType");
        fieldKeys.add("livingType");
        fieldKeys.add("languageType");
        fieldKeys.add("seekingRelationshipType");
        fieldKeys.add("orientationType");

        // This must be created before any registerOnclickListener call here or in
        // bindOptionWidgets, otherwise those widgets would be registered with null.
        changeListener = new PrivacyResultListener(this, 4);

        locationField =  ((TextWithLabel)rootView.findViewById(R.id.profile_location_group))
                .setValues(AppUtils.getString(R.string.location_title), SessionState.DEFAULT.account.getCity());
        // Location uses its own click listener instead of changeListener, so a tap opens the
        // selector activity; the result comes back through onLocationSelected.
        locationField.setOnClickListener(new UpdateUserClickListener(this, 0));

        getContext();
        // This runs before the gender options list below is fetched with getOptions(500).
        SelectOptions.loadGenderOptions();
        Timestamp birthDate = SessionState.DEFAULT.account.getBirthDate();
        String birthDateText;
        // With no birth date stored, the field shows an empty string.
        if (birthDate == null) {
            Locale locale = TimeUtils.defaultLocale;
            birthDateText = "";
        } else {
            // The timestamp is converted to local time before formatting, so a stored value
            // falling on 5 March 1990 locally displays as "05/03/1990".
            birthDateText = TimeUtils.formatDate(TimeUtils.toLocalTime(birthDate),"dd/MM/yyyy", null);
        }
        ((TextWithLabel)rootView.findViewById(R.id.profile_birthdate_group))
            .setValues(AppUtils.getString(R.string.signup_birthdate), birthDateText)
                .registerOnclickListener("date_birthDate", changeListener);

        // The account's gender label is the fallback; it is replaced by the path of the first
        // option whose key equals the account's gender code, for example key "F" giving that
        // rule's path.
        String gender = SessionState.DEFAULT.account.getGenderLabel();
        List<Rule> genderList = SelectOptions.getOptions(500, false);
        if(genderList != null) {
            for(Rule record: genderList) {
                if(record.getKey() != null && record.getKey().equals(SessionState.DEFAULT.account.getGender())){
                    gender = record.getPath();
                    break;
                }
            }
        }
        ((TextWithLabel)rootView.findViewById(R.id.profile_gender_group)).setSelectionList(genderList)
                .setValues(AppUtils.getString(R.string.signup_gender), gender);

        ((TextWithLabel)rootView.findViewById(R.id.profile_gender_group)).setOnClickListener(new UpdateUserClickListener(this, 1));


        ((TextWithLabel)rootView.findViewById(R.id.profile_aboutme_group))
                .setValues(AppUtils.getString(R.string.profile_aboutme_label), SessionState.DEFAULT.account.getAboutMe())
                .registerOnclickListener("text_aboutMe", changeListener);

        ((TextWithLabel)rootView.findViewById(R.id.profile_lookingfor_group))
                .setValues(AppUtils.getString(R.string.profile_lookingfor_label), SessionState.DEFAULT.account.getLookingFor())
                .registerOnclickListener("text_aboutOpponent", changeListener);


        bindOptionWidgets();
    }


    /**
     * Called with the selector's result. A locationId of -1 means nothing usable was chosen, so an
     * error toast is shown when an activity is set.
     */
    public final void onLocationSelected(Long locationId, String countryCode, String regionName, String locationName) {
        // locationId is unboxed for the comparison with -1, so a null value throws
        // NullPointerException here.
        if(locationField != null && locationId != -1) {
            locationField.getTextView().setText((locationName));
            // The four parts are joined with "|" in a fixed order: country, region, name, id. For
            // example "DE", "Bavaria", "Munich" and 42 become "DE|Bavaria|Munich|42".
            updateUserDataExternally("person", "location", countryCode+"|"+regionName+"|"+locationName+"|"+locationId);
        } else if(updateUserActivity != null) {
            updateUserActivity.showToast(AppUtils.getString(R.string.location_select_error));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The third argument is false because the fragment framework attaches the returned
            // view to the container itself.
            View rootView = inflater.inflate(R.layout.update_user_profile_fragment, container, false);
            setupViews(rootView);
            return rootView;
        } catch(Throwable ex) {
            // Any Throwable from inflating or binding is reported, and the method falls through to
            // return null, leaving the fragment with no view.
            ErrorLogger.instance.reportSafely(ex, true);
        }
        return null;
    }
}

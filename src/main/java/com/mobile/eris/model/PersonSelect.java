/*
 * Groups a profile's answers to 21 descriptive attributes, each kept as a String with a plain
 * getter and setter and no check on its value; Person holds one instance in its personSelect
 * field. Because nothing here maps the strings to fixed codes, comparisons must match the exact
 * stored text, case included. An attribute never set reads as null, not as an empty string, so
 * display code must handle null from any of these getters.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class PersonSelect extends BaseModel implements Serializable {
    /**
     * languageType is one String; if it carries several values, their joining format is whatever
     * the sender used, since this class does no splitting.
     */
    String languageType;
    String annualIncomeType;
    String appearanceType;
    String bestFeatureType;
    String bodyArtType;
    String bodyType;
    String educationType;
    String ethnicityType;
    String eyeColorType;
    String eyeWearType;
    String hairColorType;
    /**
     * relationshipType and seekingRelationshipType are separate fields; setting one leaves the
     * other untouched, so a profile can hold both at once.
     */
    String relationshipType;
    String orientationType;
    String religionType;
    String relocationType;
    String seekingRelationshipType;
    String starSignType;
    String drinkingType;
    String smokingType;
    /**
     * occupationType is kept apart from Person.profession; neither class updates the other.
     */
    String occupationType;
    String livingType;

    public String getLanguageType() {
        return languageType;
    }

    /**
     * Setters take any String, null included, so passing null clears the attribute.
     */
    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public String getAnnualIncomeType() {
        return annualIncomeType;
    }

    public void setAnnualIncomeType(String annualIncomeType) {
        this.annualIncomeType = annualIncomeType;
    }

    public String getAppearanceType() {
        return appearanceType;
    }

    public void setAppearanceType(String appearanceType) {
        this.appearanceType = appearanceType;
    }

    public String getBestFeatureType() {
        return bestFeatureType;
    }

    public void setBestFeatureType(String bestFeatureType) {
        this.bestFeatureType = bestFeatureType;
    }

    public String getBodyArtType() {
        return bodyArtType;
    }

    public void setBodyArtType(String bodyArtType) {
        this.bodyArtType = bodyArtType;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getEducationType() {
        return educationType;
    }

    public void setEducationType(String educationType) {
        this.educationType = educationType;
    }

    public String getEthnicityType() {
        return ethnicityType;
    }

    public void setEthnicityType(String ethnicityType) {
        this.ethnicityType = ethnicityType;
    }

    public String getEyeColorType() {
        return eyeColorType;
    }

    public void setEyeColorType(String eyeColorType) {
        this.eyeColorType = eyeColorType;
    }

    public String getEyeWearType() {
        return eyeWearType;
    }

    public void setEyeWearType(String eyeWearType) {
        this.eyeWearType = eyeWearType;
    }

    public String getHairColorType() {
        return hairColorType;
    }

    public void setHairColorType(String hairColorType) {
        this.hairColorType = hairColorType;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public String getOrientationType() {
        return orientationType;
    }

    public void setOrientationType(String orientationType) {
        this.orientationType = orientationType;
    }

    public String getReligionType() {
        return religionType;
    }

    public void setReligionType(String religionType) {
        this.religionType = religionType;
    }

    public String getRelocationType() {
        return relocationType;
    }

    public void setRelocationType(String relocationType) {
        this.relocationType = relocationType;
    }

    public String getSeekingRelationshipType() {
        return seekingRelationshipType;
    }

    public void setSeekingRelationshipType(String seekingRelationshipType) {
        this.seekingRelationshipType = seekingRelationshipType;
    }

    public String getStarSignType() {
        return starSignType;
    }

    public void setStarSignType(String starSignType) {
        this.starSignType = starSignType;
    }

    public String getDrinkingType() {
        return drinkingType;
    }

    public void setDrinkingType(String drinkingType) {
        this.drinkingType = drinkingType;
    }

    public String getSmokingType() {
        return smokingType;
    }

    public void setSmokingType(String smokingType) {
        this.smokingType = smokingType;
    }

    public String getOccupationType() {
        return occupationType;
    }

    public void setOccupationType(String occupationType) {
        this.occupationType = occupationType;
    }

    public String getLivingType() {
        return livingType;
    }

    public void setLivingType(String livingType) {
        this.livingType = livingType;
    }
}

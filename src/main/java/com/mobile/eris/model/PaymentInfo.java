/*
 * Stores twenty-one profile traits, from eye colour to star sign, each as a plain String. Every
 * field has one setter and two getters that return the same value, the plain getter and its Choice
 * twin, so the two reads always agree. Most setters end in Type, and a few name their field
 * differently; bodyType alone is set through setBodyType. Nothing checks a value against any list,
 * so whatever string is passed, null included, is stored as is.
 */
package com.mobile.eris.model;

import java.io.Serializable;

/**
 * The profile details a user chooses from the option lists; they are also read as the "...Choice" names.
 */
public class PaymentInfo extends BaseModel implements Serializable {
    /**
     * Every trait starts null and stays null until its setter runs.
     */
    String eyeColor;
    String hairColor;
    String eyewear;
    String bodyType;
    String bodyArt;
    String ethnicity;
    String bestFeature;
    String appearance;
    String orientation;
    String drinking;
    String smoking;
    String relationship;
    String occupation;
    String income;
    String living;
    String relocation;
    String seeking;
    String education;
    String language;
    String religion;
    String starSign;

    public String getEyeColor() {
        return eyeColor;
    }

    public String getHairColor() {
        return hairColor;
    }

    public String getEyewear() {
        return eyewear;
    }

    public String getBodyType() {
        return bodyType;
    }

    /**
     * The only setter without the Type suffix; getBodyType and getBodyChoice return what it
     * stores.
     */
    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getBodyArt() {
        return bodyArt;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getBestFeature() {
        return bestFeature;
    }

    public String getAppearance() {
        return appearance;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getDrinking() {
        return drinking;
    }

    public String getSmoking() {
        return smoking;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getIncome() {
        return income;
    }

    public String getLiving() {
        return living;
    }

    public String getRelocation() {
        return relocation;
    }

    public String getSeeking() {
        return seeking;
    }

    public String getEducation() {
        return education;
    }

    public String getLanguage() {
        return language;
    }

    public String getReligion() {
        return religion;
    }

    public String getStarSign() {
        return starSign;
    }

    /**
     * From here on, each Choice getter returns the same field as the plain getter of that trait,
     * with no conversion or lookup.
     */
    public String getAppearanceChoice() {
        return appearance;
    }

    public String getBestFeatureChoice() {
        return bestFeature;
    }

    public String getBodyArtChoice() {
        return bodyArt;
    }

    /**
     * Named Body rather than BodyType, yet it returns bodyType.
     */
    public String getBodyChoice() {
        return bodyType;
    }

    public String getDrinkingChoice() {
        return drinking;
    }

    public String getEducationChoice() {
        return education;
    }

    public String getEthnicityChoice() {
        return ethnicity;
    }

    public String getEyeColorChoice() {
        return eyeColor;
    }

    /**
     * Spelled EyeWear with a capital W, while the field and getEyewear use eyewear.
     */
    public String getEyeWearChoice() {
        return eyewear;
    }

    public String getHairColorChoice() {
        return hairColor;
    }

    public String getIncomeChoice() {
        return income;
    }

    public String getLanguageChoice() {
        return language;
    }

    public String getLivingChoice() {
        return living;
    }

    public String getOccupationChoice() {
        return occupation;
    }

    public String getOrientationChoice() {
        return orientation;
    }

    public String getRelationshipChoice() {
        return relationship;
    }

    public String getReligionChoice() {
        return religion;
    }

    public String getRelocationChoice() {
        return relocation;
    }

    public String getSeekingChoice() {
        return seeking;
    }

    public String getSmokingChoice() {
        return smoking;
    }

    public String getStarSignChoice() {
        return starSign;
    }

    /**
     * Writes language: setLanguageType("x") makes getLanguage() and getLanguageChoice() both
     * return "x".
     */
    public void setLanguageType(String language) {
        this.language = language;
    }

    /**
     * Despite the annual wording, it writes income, which getIncome and getIncomeChoice read.
     */
    public void setAnnualIncomeType(String income) {
        this.income = income;
    }

    public void setAppearanceType(String appearance) {
        this.appearance = appearance;
    }

    public void setBestFeatureType(String bestFeature) {
        this.bestFeature = bestFeature;
    }

    public void setBodyArtType(String bodyArt) {
        this.bodyArt = bodyArt;
    }

    public void setEducationType(String education) {
        this.education = education;
    }

    public void setEthnicityType(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public void setEyeColorType(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    /**
     * Writes eyewear, which getEyewear and getEyeWearChoice read.
     */
    public void setEyeWearType(String eyewear) {
        this.eyewear = eyewear;
    }

    public void setHairColorType(String hairColor) {
        this.hairColor = hairColor;
    }

    /**
     * Writes relationship, the field that getRelationship and getRelationshipChoice read, not
     * seeking.
     */
    public void setRelationshipType(String relationship) {
        this.relationship = relationship;
    }

    public void setOrientationType(String orientation) {
        this.orientation = orientation;
    }

    public void setReligionType(String religion) {
        this.religion = religion;
    }

    public void setRelocationType(String relocation) {
        this.relocation = relocation;
    }

    /**
     * Writes seeking; the Relationship in its name does not touch the relationship field, which
     * setRelationshipType sets.
     */
    public void setSeekingRelationshipType(String seeking) {
        this.seeking = seeking;
    }

    public void setStarSignType(String starSign) {
        this.starSign = starSign;
    }

    public void setSmokingType(String smoking) {
        this.smoking = smoking;
    }

    public void setDrinkingType(String drinking) {
        this.drinking = drinking;
    }

    public void setOccupationType(String occupation) {
        this.occupation = occupation;
    }

    /**
     * Like every setter here, it overwrites without keeping the old value; passing null makes both
     * living getters return null.
     */
    public void setLivingType(String living) {
        this.living = living;
    }
}

/*
 * Holds one travel entry as a bean: dates, place, accommodation, who is accepted (age range, sex,
 * countries), what is offered, and who posted it. Several facts appear twice, once as codes and
 * once as display values: expectedRelationTypes beside expectedRelationTypeList, accommodationType
 * beside accommodationTypeLabel, acceptedCountries beside acceptedCountryList, and the country and
 * city codes beside their names. Each setter writes only its own field, so changing one side of a
 * pair leaves the other as it was. No setter checks ranges or order, such as minAge against maxAge
 * or dateStart against dateEnd.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

public class Travel extends BaseModel implements Serializable {
    /**
     * The lists are stored and returned by reference, not copied, so editing a returned list
     * changes this entry.
     */
    List<Integer> expectedRelationTypes;
    Integer accommodationType;
    /**
     * additionalPayment is a BigDecimal, so compare amounts with compareTo; equals also compares
     * scale, which makes 5.0 and 5.00 unequal.
     */
    BigDecimal additionalPayment;
    Integer maxGuestDayCount;
    /**
     * minAge and maxAge are boxed and null until set, and their order is not checked, so 40 and 30
     * are both accepted as given.
     */
    Integer minAge;
    Integer maxAge;
    /**
     * sex and sexRequired are independent; setting one does not change the other.
     */
    String sex;
    List<String> acceptedCountries;
    String countryCode;
    String cityCode;
    String note;
    /**
     * The boolean offers default to false, and their readers use the get prefix rather than is.
     */
    boolean canPayFlightTickets;
    boolean canPayPassportVisa;
    boolean liveAlone;
    boolean willingToSendPassportCopy;
    boolean sexRequired;
    boolean hasCar;
    List<SelectItem> expectedRelationTypeList;
    String accommodationTypeLabel;
    List<SelectItem> acceptedCountryList;
    /**
     * The Timestamps are mutable and returned as stored, so calling setTime on a returned one
     * changes this entry's date.
     */
    Timestamp dateStart;
    Timestamp dateEnd;
    String countryName;
    String cityName;
    Integer type;
    Long id;
    /**
     * allCountries is its own flag; setting it true leaves acceptedCountries and
     * acceptedCountryList as they were.
     */
    boolean allCountries;
    Timestamp crDate;
    /**
     * profileId and updDate have setters only, while person can be both set and read.
     */
    Long profileId;
    Person person;
    Timestamp updDate;

    public List<Integer> getExpectedRelationTypes() {
        return expectedRelationTypes;
    }

    public void setExpectedRelationTypes(List<Integer> expectedRelationTypes) {
        this.expectedRelationTypes = expectedRelationTypes;
    }

    public Integer getAccommodationType() {
        return accommodationType;
    }

    public void setAccommodationType(Integer accommodationType) {
        this.accommodationType = accommodationType;
    }

    public BigDecimal getAdditionalPayment() {
        return additionalPayment;
    }

    public void setAdditionalPayment(BigDecimal additionalPayment) {
        this.additionalPayment = additionalPayment;
    }

    public Integer getMaxGuestDayCount() {
        return maxGuestDayCount;
    }

    public void setMaxGuestDayCount(Integer maxGuestDayCount) {
        this.maxGuestDayCount = maxGuestDayCount;
    }

    public Integer getMinAge() {
        return minAge;
    }

    public void setMinAge(Integer minAge) {
        this.minAge = minAge;
    }

    public Integer getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(Integer maxAge) {
        this.maxAge = maxAge;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public List<String> getAcceptedCountries() {
        return acceptedCountries;
    }

    public void setAcceptedCountries(List<String> acceptedCountries) {
        this.acceptedCountries = acceptedCountries;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean getCanPayFlightTickets() {
        return canPayFlightTickets;
    }

    public void setCanPayFlightTickets(boolean canPayFlightTickets) {
        this.canPayFlightTickets = canPayFlightTickets;
    }

    public boolean getCanPayPassportVisa() {
        return canPayPassportVisa;
    }

    public void setCanPayPassportVisa(boolean canPayPassportVisa) {
        this.canPayPassportVisa = canPayPassportVisa;
    }

    public boolean getLiveAlone() {
        return liveAlone;
    }

    public void setLiveAlone(boolean liveAlone) {
        this.liveAlone = liveAlone;
    }

    public boolean getWillingToSendPassportCopy() {
        return willingToSendPassportCopy;
    }

    public void setWillingToSendPassportCopy(boolean willingToSendPassportCopy) {
        this.willingToSendPassportCopy = willingToSendPassportCopy;
    }

    public boolean getSexRequired() {
        return sexRequired;
    }

    public void setSexRequired(boolean sexRequired) {
        this.sexRequired = sexRequired;
    }

    public boolean getHasCar() {
        return hasCar;
    }

    public void setHasCar(boolean hasCar) {
        this.hasCar = hasCar;
    }

    public List<SelectItem> getExpectedRelationTypeList() {
        return expectedRelationTypeList;
    }

    public void setExpectedRelationTypeList(List<SelectItem> expectedRelationTypeList) {
        this.expectedRelationTypeList = expectedRelationTypeList;
    }

    public String getAccommodationTypeLabel() {
        return accommodationTypeLabel;
    }

    public void setAccommodationTypeLabel(String accommodationTypeLabel) {
        this.accommodationTypeLabel = accommodationTypeLabel;
    }

    public List<SelectItem> getAcceptedCountryList() {
        return acceptedCountryList;
    }

    public void setAcceptedCountryList(List<SelectItem> acceptedCountryList) {
        this.acceptedCountryList = acceptedCountryList;
    }

    public Timestamp getDateStart() {
        return dateStart;
    }

    public void setDateStart(Timestamp dateStart) {
        this.dateStart = dateStart;
    }

    public Timestamp getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Timestamp dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getAllCountries() {
        return allCountries;
    }

    public void setAllCountries(boolean allCountries) {
        this.allCountries = allCountries;
    }

    public Timestamp getCrDate() {
        return crDate;
    }

    public void setCrDate(Timestamp crDate) {
        this.crDate = crDate;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setUpdDate(Timestamp updDate) {
        this.updDate = updDate;
    }
}

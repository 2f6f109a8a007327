/*
 * Profile detail model with two groups of fields. The first group is annotated with short
 * @SerializedName keys and holds the profile and user ids, personal attributes, contact details
 * and created/updated timestamps. The second group has no annotations and holds an id, a type and
 * field, an account holder name, IBAN, SWIFT and bank and intermediary bank details, with its own
 * dates. Accessors only read or write their field, with no validation or conversion. profileId,
 * userId and all four timestamps have setters but no getters in this class.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class ProfileDetail extends BaseModel implements Serializable
{
    /**
     * profileId and userId can be set but not read back through this class.
     */
    @SerializedName("a1")
    private Long profileId;
    
    @SerializedName("a2")
    private Long userId;
    
    @SerializedName("a3")
    private String sex;
    
    @SerializedName("a4")
    private String job;
    
    @SerializedName("a5")
    private String city;
    
    @SerializedName("a6")
    private String province;
    
    @SerializedName("a7")
    private String hobby;
    
    @SerializedName("a8")
    private String education;
    
    /**
     * Height and income are kept as free strings, so nothing here enforces a unit or range.
     */
    @SerializedName("a9")
    private String height;
    
    @SerializedName("a10")
    private String income;
    
    @SerializedName("a11")
    private String marriage;
    
    @SerializedName("a12")
    private String signature;
    
    @SerializedName("a13")
    private String wish;
    
    /**
     * phone and email are separate from phoneNumber and emailAddress in the second group; setting
     * one leaves the other unchanged.
     */
    @SerializedName("a14")
    private String phone;
    
    @SerializedName("a15")
    private String email;
    
    @SerializedName("a16")
    private String motto;
    
    /**
     * Both are java.sql.Timestamp and have setters only.
     */
    @SerializedName("a17")
    private Timestamp createdAt;
    
    @SerializedName("a18")
    private Timestamp updatedAt;
    
    public ProfileDetail()
    {
    }
    
    /**
     * The int argument is ignored; the object is the same as from the no-arg constructor.
     */
    public ProfileDetail(int i)
    {
    }
    
    public final void setJob(String job)
    {
        this.job = job;
    }

    public final void setHobby(String hobby)
    {
        this.hobby = hobby;
    }

    public final void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public final void setHeight(String height)
    {
        this.height = height;
    }

    public final void setSex(String sex)
    {
        this.sex = sex;
    }

    public final void setUpdatedAt(Timestamp updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public final String getMarriage()
    {
        return marriage;
    }

    public final String getSignature()
    {
        return signature;
    }

    public final String getWish()
    {
        return wish;
    }

    public final String getIncome()
    {
        return income;
    }

    public final String getEducation()
    {
        return education;
    }

    public final String getProvince()
    {
        return province;
    }

    public final String getCity()
    {
        return city;
    }

    public final String getMotto()
    {
        return motto;
    }

    public final String getEmail()
    {
        return email;
    }

    public final String getPhone()
    {
        return phone;
    }

    public final String getJob()
    {
        return job;
    }

    public final String getHobby()
    {
        return hobby;
    }

    public final String getHeight()
    {
        return height;
    }

    public final String getSex()
    {
        return sex;
    }

    public final void setMarriage(String marriage)
    {
        this.marriage = marriage;
    }

    public final void setSignature(String signature)
    {
        this.signature = signature;
    }

    public final void setWish(String wish)
    {
        this.wish = wish;
    }

    public final void setIncome(String income)
    {
        this.income = income;
    }

    public final void setCreatedAt(Timestamp createdAt)
    {
        this.createdAt = createdAt;
    }

    public final void setEducation(String education)
    {
        this.education = education;
    }

    public final void setProvince(String province)
    {
        this.province = province;
    }

    public final void setCity(String city)
    {
        this.city = city;
    }

    public final void setProfileId(Long profileId)
    {
        this.profileId = profileId;
    }

    public final void setMotto(String motto)
    {
        this.motto = motto;
    }

    public final void setEmail(String email)
    {
        this.email = email;
    }

    public final void setPhone(String phone)
    {
        this.phone = phone;
    }
    

    Long id;
    String type;
    String field;
    String nameOnAccount;
    /**
     * IBAN and SWIFT values are stored as given; nothing here checks their format.
     */
    String iban;
    String phoneNumber;
    String emailAddress;
    String swift;
    String bankName;
    String bankAddress;
    String bankCity;
    String bankCountry;
    /**
     * The intermediary fields describe a second bank and are independent of bankName and swift.
     */
    String intermediarySwift;
    String intermediaryBankName;
    String intermediaryAccountNumber;
    /**
     * crDate and updDate are separate from createdAt and updatedAt and, like them, have setters
     * only.
     */
    Timestamp crDate;
    Timestamp updDate;

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getNameOnAccount() {
        return nameOnAccount;
    }

    public void setNameOnAccount(String nameOnAccount) {
        this.nameOnAccount = nameOnAccount;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getSwift() {
        return swift;
    }

    public void setSwift(String swift) {
        this.swift = swift;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getBankCity() {
        return bankCity;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public String getBankCountry() {
        return bankCountry;
    }

    public void setBankCountry(String bankCountry) {
        this.bankCountry = bankCountry;
    }

    public String getIntermediarySwift() {
        return intermediarySwift;
    }

    public void setIntermediarySwift(String intermediarySwift) {
        this.intermediarySwift = intermediarySwift;
    }

    public String getIntermediaryBankName() {
        return intermediaryBankName;
    }

    public void setIntermediaryBankName(String intermediaryBankName) {
        this.intermediaryBankName = intermediaryBankName;
    }

    public String getIntermediaryAccountNumber() {
        return intermediaryAccountNumber;
    }

    public void setIntermediaryAccountNumber(String intermediaryAccountNumber) {
        this.intermediaryAccountNumber = intermediaryAccountNumber;
    }

    public void setCrDate(Timestamp crDate) {
        this.crDate = crDate;
    }

    public void setUpdDate(Timestamp updDate) {
        this.updDate = updDate;
    }
}

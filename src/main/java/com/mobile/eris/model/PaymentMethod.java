/*
 * Carries one payment method of the profile named by profileId: the account holder, bank transfer
 * details, an optional intermediary bank, phone and email contacts, and two timestamps. Only
 * setters are declared, so code outside com.mobile.eris.model can fill a PaymentMethod but cannot
 * read it back through this class.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class PaymentMethod extends BaseModel implements Serializable {
    Long id;
    Long profileId;
    /**
     * type is a free-form String with no check, and no other field depends on it, so every bank
     * and contact field can be set whatever type holds.
     */
    String type;
    String nameOnAccount;
    String iban;
    String phoneNumber;
    String emailAddress;
    String swift;
    String bankName;
    String bankAddress;
    String bankCity;
    String bankCountry;
    /**
     * The three intermediary fields are independent of swift, bankName and the other main bank
     * fields; setting one group neither clears nor checks the other.
     */
    String intermediarySwift;
    String intermediaryBankName;
    String intermediaryAccountNumber;
    /**
     * crDate and updDate stay null until their setters run; nothing here sets or compares them.
     */
    Timestamp crDate;
    Timestamp updDate;

    public void setId(Long id) {
        this.id = id;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNameOnAccount(String nameOnAccount) {
        this.nameOnAccount = nameOnAccount;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setSwift(String swift) {
        this.swift = swift;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public void setBankCountry(String bankCountry) {
        this.bankCountry = bankCountry;
    }

    public void setIntermediarySwift(String intermediarySwift) {
        this.intermediarySwift = intermediarySwift;
    }

    public void setIntermediaryBankName(String intermediaryBankName) {
        this.intermediaryBankName = intermediaryBankName;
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

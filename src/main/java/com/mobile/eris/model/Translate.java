/*
 * Plain serializable record that stores translation settings between two people. It has one group
 * of settings for the "from" side and one for the "to" side, and each group has a translate flag,
 * a language string and a keep-original flag. Every field is package-private and is exposed
 * through a getter and setter that only read or assign it, with no validation.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class Translate extends BaseModel implements Serializable {

    /**
     * The ids are boxed Long values, so they stay null until set, unlike the boolean flags below.
     */
    Long id;
    Long firstPersonId;
    Long secondPersonId;
    /**
     * Stored as java.sql.Timestamp, so it keeps a nanosecond part along with the date and time.
     */
    Timestamp crDate;

    /**
     * The three "from" fields form one group and mirror the three "to" fields below, field for
     * field. Primitive booleans default to false, so a new instance has translation and
     * keep-original switched off for both sides.
     */
    boolean fromTranslate;
    String fromLanguage;
    boolean fromKeepOriginal;

    /**
     * The "to" group. The language strings start as null, so readers must handle an unset
     * language.
     */
    boolean toTranslate;
    String toLanguage;
    boolean toKeepOriginal;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFirstPersonId() {
        return firstPersonId;
    }

    public void setFirstPersonId(Long firstPersonId) {
        this.firstPersonId = firstPersonId;
    }

    public Long getSecondPersonId() {
        return secondPersonId;
    }

    public void setSecondPersonId(Long secondPersonId) {
        this.secondPersonId = secondPersonId;
    }

    public Timestamp getCrDate() {
        return crDate;
    }

    public void setCrDate(Timestamp crDate) {
        this.crDate = crDate;
    }

    public boolean isFromTranslate() {
        return fromTranslate;
    }

    public void setFromTranslate(boolean fromTranslate) {
        this.fromTranslate = fromTranslate;
    }

    public String getFromLanguage() {
        return fromLanguage;
    }

    public void setFromLanguage(String fromLanguage) {
        this.fromLanguage = fromLanguage;
    }

    public boolean isToTranslate() {
        return toTranslate;
    }

    public void setToTranslate(boolean toTranslate) {
        this.toTranslate = toTranslate;
    }

    public String getToLanguage() {
        return toLanguage;
    }

    public void setToLanguage(String toLanguage) {
        this.toLanguage = toLanguage;
    }

    public boolean isFromKeepOriginal() {
        return fromKeepOriginal;
    }

    public void setFromKeepOriginal(boolean fromKeepOriginal) {
        this.fromKeepOriginal = fromKeepOriginal;
    }

    public boolean isToKeepOriginal() {
        return toKeepOriginal;
    }

    public void setToKeepOriginal(boolean toKeepOriginal) {
        this.toKeepOriginal = toKeepOriginal;
    }
}

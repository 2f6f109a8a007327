/*
 * Gson-mapped set of list or search settings in which the numeric and code-like fields start at -1
 * or "-1", the flags at false and the text fields at "". setOrder is the one setter that writes
 * two fields, keeping onlineFilter equal to order. A rule list, an expiry time and three
 * unannotated fields, gender, orientation and regionCode, complete it.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Settings2 extends BaseModel implements Serializable {

    /**
     * Gson builds this class through its no-argument constructor, so each initial value survives
     * for a key absent from the JSON; a missing a1, for example, leaves priority at -1.
     */
    @SerializedName("a1")
    int priority = -1;

    @SerializedName("a2")
    int limit = -1;

    @SerializedName("a3")
    String code = "-1";

    @SerializedName("a4")
    String pageId = "-1";

    @SerializedName("a5")
    String cursor = "-1";

    @SerializedName("a6")
    int width = -1;

    @SerializedName("a7")
    int height = -1;

    @SerializedName("a8")
    int column = -1;

    @SerializedName("a9")
    int row = -1;

    @SerializedName("a10")
    String locale = "-1";

    @SerializedName("a11")
    String region = "-1";

    @SerializedName("a12")
    String order = "-1";

    @SerializedName("a13")
    boolean muted = false;

    @SerializedName("a14")
    boolean enabled = false;

    @SerializedName("a15")
    boolean visible = false;

    @SerializedName("a16")
    boolean locked = false;

    @SerializedName("a17")
    boolean active = false;

    @SerializedName("a18")
    boolean hidden = false;

    @SerializedName("a19")
    String token;

    @SerializedName("a20")
    String title = "";

    /**
     * The one numeric setting that does not start at -1; it starts at 12000.
     */
    @SerializedName("a21")
    int timeout = 12000;

    @SerializedName("a22")
    int retries = -1;

    @SerializedName("a23")
    int offset = -1;

    /**
     * Starts as "D" rather than "-1" like the other code-like strings.
     */
    @SerializedName("a24")
    String mode = "D";

    @SerializedName("a25")
    List<Rule> items;

    @SerializedName("a26")
    String subtitle = "";

    /**
     * A Long so that it can hold null, which is its starting value, rather than the -1 the int
     * fields use.
     */
    @SerializedName("a27")
    Long expiresAt = null;

    @SerializedName("a28")
    String description = "";

    /**
     * Stores the given list itself as the rule items, so later changes to that list show up here.
     */
    public final void setItems(ArrayList arrayList) {
        this.items = arrayList;
    }

    public final void setCursor(String str) {
        this.cursor = str;
    }

    public final void setPageId(String str) {
        this.pageId = str;
    }

    public final void setTimeout(int i) {
        this.timeout = i;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setWidth(int i) {
        this.width = i;
    }

    public final void setHeight(int i) {
        this.height = i;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final void setRetries(int i) {
        this.retries = i;
    }

    public final void setOffset(int i) {
        this.offset = i;
    }

    public final void setExpiresAt(Long l) {
        this.expiresAt = l;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    /**
     * Also copies the value into onlineFilter, so both read the same after this call; order filled
     * any other way, such as by Gson from a12, leaves onlineFilter at its own value.
     */
    public final void setOrder(String str) {
        this.order = str;
        this.onlineFilter = str;
    }

    public final void setRegion(String str) {
        this.region = str;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final void setSubtitle(String str) {
        this.subtitle = str;
    }

    public final void setLocale(String str) {
        this.locale = str;
    }

    public final void setCode(String str) {
        this.code = str;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setToken(String str) {
        this.token = str;
    }

    public final void setMode(String str) {
        this.mode = str;
    }

    public final void setColumn(int i) {
        this.column = i;
    }

    public final void setRow(int i) {
        this.row = i;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final String getCursor() {
        return this.cursor;
    }

    public final String getPageId() {
        return this.pageId;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getRetries() {
        return this.retries;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final Long getExpiresAt() {
        return this.expiresAt;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getOrder() {
        return this.order;
    }

    public final String getRegion() {
        return this.region;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getLocale() {
        return this.locale;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getMode() {
        return this.mode;
    }

    public final int getColumn() {
        return this.column;
    }

    public final int getRow() {
        return this.row;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final boolean getVisible() {
        return this.visible;
    }

    public final boolean getLocked() {
        return this.locked;
    }

    public final boolean getActive() {
        return this.active;
    }

    public final void setPriority(int i) {
        this.priority = i;
    }

    public final void setLimit(int i) {
        this.limit = i;
    }

    String gender;
    String orientation;
    String regionCode;
    /** The online status choice (setOrder), as the search options read it. */
    String onlineFilter = "-1";

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
}

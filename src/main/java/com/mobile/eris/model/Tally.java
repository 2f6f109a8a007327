/*
 * Counts total, successful and failed items in three Integer fields under Gson keys a1 to a3, each
 * starting at 0. The setters store values as given and do not keep totalCount equal to
 * successCount plus failCount.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tally extends BaseModel implements Serializable {

    /**
     * The initializers run through the implicit no-argument constructor, so a new tally reads 0,
     * 0, 0 rather than null.
     */
    @SerializedName("a1")
     Integer totalCount = 0;
    @SerializedName("a2")
    Integer successCount = 0;
    @SerializedName("a3")
     Integer failCount = 0;

    public final Integer getTotalCount() {
        return this.totalCount;
    }

    public final Integer getFailCount() {
        return this.failCount;
    }

    public final Integer getSuccessCount() {
        return this.successCount;
    }

    public final void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
    public final void setFailCount(Integer failCount) {
        this.failCount = failCount;
    }

    public final void setSuccessCount(Integer successCount) {
        this.successCount = successCount;
    }
}

/*
 * Describes one transfer of an amount from one id to another, with a code, remark, channel,
 * creation time and a Booking held as method, which Gson maps to keys a1 to a9. Only createTime
 * and method have getters; the other fields are written here and read through serialization or by
 * code in the same package.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class Transfer extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long transferId;

    @SerializedName("a2")
    Long fromId;

    @SerializedName("a3")
    Long toId;

    @SerializedName("a4")
    String code;

    @SerializedName("a5")
    String remark;

    @SerializedName("a6")
    String channel;

    @SerializedName("a7")
    Timestamp createTime;

    @SerializedName("a8")
    Long amount;

    @SerializedName("a9")
    Booking method;

    public Transfer() {
    }

    public final Timestamp getCreateTime() {
        return this.createTime;
    }

    public final Booking getMethod() {
        return this.method;
    }

    public final void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public final void setFromId(Long fromId) {
        this.fromId = fromId;
    }

    public final void setTransferId(Long transferId) {
        this.transferId = transferId;
    }

    public final void setMethod(Booking method) {
        this.method = method;
    }

    public final void setToId(Long toId) {
        this.toId = toId;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    /**
     * Stores any Long as given, including null or a negative value; no method here checks the
     * amount.
     */
    public final void setAmount(Long amount) {
        this.amount = amount;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The int argument is ignored, and all fields stay null, as after the no-argument constructor.
     */
    public Transfer(int marker) {
    }

}

/*
 * Holds one line of nine Gson-mapped fields (keys a1 to a9) named for an order item, with
 * story-view aliases that read and write the same fields. The nested detail is a BookingSummary,
 * which can be set directly or built from a Booking through setProfile. Quantity is a primitive
 * int, so it reads 0 when its key is missing from the JSON.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class OrderItem2 extends BaseModel implements Serializable {

    @SerializedName("a1")
   Long orderId;

   @SerializedName("a2")
    Long productId;

   @SerializedName("a3")
    Long skuId;

   @SerializedName("a4")
   int quantity;

   @SerializedName("a5")
   String productName;

   @SerializedName("a6")
   String specification;

   @SerializedName("a7")
    Timestamp createTime;

   @SerializedName("a8")
    Timestamp updateTime;

   @SerializedName("a9")
   BookingSummary detail;

    public OrderItem2() {
    }

    public final String getSpecification() {
        return this.specification;
    }

    public final Timestamp getCreateTime() {

        return this.createTime;
    }

    public final Long getOrderId() {
        return this.orderId;
    }

    public final BookingSummary getDetail() {
        return this.detail;
    }

    public final void setSpecification(String specification) {
        this.specification = specification;
    }

    public final Long getSkuId() {
        return this.skuId;
    }

    public final void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public final void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public final void setDetail(BookingSummary detail) {
        this.detail = detail;
    }

    public final String getProductName() {
        return this.productName;
    }

    public final void setSkuId(Long skuId) {
        this.skuId = skuId;
    }

    public final Long getProductId() {
        return this.productId;
    }

    public final void setProductName(String productName) {
        this.productName = productName;
    }

    public final Timestamp getUpdateTime() {
        return this.updateTime;
    }

    public final void setProductId(Long productId) {
        this.productId = productId;
    }

    public final void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public final void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    public OrderItem2(int marker) {
    }

    // The names the story code reads (one view of a story post): the view's id is orderId, the
    // post's id is productId, the viewer's id is skuId, the viewer is detail, the reaction is
    // productName and the comment is specification.
    public Long getViewerId() {
        // Returns skuId, so setSkuId also changes the viewer id.
        return skuId;
    }

    public BookingSummary getViewer() {
        return detail;
    }

    /**
     * Same field as getProductId; the post id and the product id can never differ.
     */
    public Long getStoryPostId() {
        return productId;
    }

    /**
     * The reaction and the product name share productName, so setReaction and setProductName
     * overwrite each other.
     */
    public String getReaction() {
        return productName;
    }

    public void setProfile(Booking profile) {
        // Builds a new BookingSummary from the Booking on each call and replaces any earlier
        // detail. A null profile sets detail to null instead of throwing.
        this.detail = profile == null ? null : new BookingSummary(profile);
    }

    public void setReaction(String reaction) {
        this.productName = reaction;
    }
}

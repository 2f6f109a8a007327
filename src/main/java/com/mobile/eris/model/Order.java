/*
 * Holds one record of 25 Gson-mapped fields (keys a1 to a25) named for an order, plus a second set
 * of accessors that read and write the same fields under story-post names. Both sets share
 * storage: setPrice and setFileId write one field, and isConfirmed and isVideo both test state.
 * The nested data is an address BookingSummary and an array of OrderItem2 entries. Apart from the
 * state checks, each method only stores or returns a field.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class Order extends BaseModel implements Serializable {

   @SerializedName("a1")
    Long userId;

   @SerializedName("a2")
   Long shopId;

    @SerializedName("a3")
    Long itemId;

   @SerializedName("a4")
    Integer state;

   @SerializedName("a5")
    Long price;

   @SerializedName("a6")
    Long payment;

    @SerializedName("a7")
    String remark;

   /**
    * The primitive counters and flags default to 0 and false, so JSON without their keys gives
    * zeros here, while the boxed Long and Integer fields above stay null.
    */
   @SerializedName("a8")
   int score;

   @SerializedName("a9")
   int rank;

   @SerializedName("a10")
   int level;

   @SerializedName("a11")
   int type;

   @SerializedName("a12")
   int size;

    @SerializedName("a13")
   int sequence;

    @SerializedName("a14")
    boolean visible;

   @SerializedName("a15")
   boolean enabled;

    @SerializedName("a16")
   boolean verified;

    @SerializedName("a17")
   boolean locked;

    @SerializedName("a18")
   boolean archived;

   @SerializedName("a19")
    Timestamp startTime;

   @SerializedName("a20")
      Timestamp endTime;

    @SerializedName("a21")
   Timestamp updateTime;

    @SerializedName("a22")
   Timestamp deleteTime;

   @SerializedName("a23")
   int version;

    @SerializedName("a24")
    BookingSummary address;

    /**
     * setItems and setViews both store the given array in this one field without copying it.
     */
    @SerializedName("a25")
    OrderItem2[] items;

    public Order() {
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public final Timestamp getStartTime() {
        return this.startTime;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setPrice(Long price) {
        this.price = price;
    }

    public final Long getPrice() {
        return this.price;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final int getRank() {
        return this.rank;
    }

    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final void setAddress(BookingSummary address) {
        this.address = address;
    }

    public final void setState(Integer state) {
        this.state = state;
    }

    public final void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public final void setArchived(boolean archived) {
        this.archived = archived;
    }

    public final Long getUserId() {
        return this.userId;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean isVerified() {
        return this.verified;
    }

    public final boolean isArchived() {
        return this.archived;
    }

    public final BookingSummary getAddress() {
        return this.address;
    }

    public final void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final Integer getState() {
        return this.state;
    }

    public final Long getItemId() {
        return this.itemId;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public final Timestamp getEndTime() {
        return this.endTime;
    }

    public final void setPayment(Long payment) {
        this.payment = payment;
    }

    public final Long getPayment() {
        return this.payment;
    }

    public final int getScore() {
        return this.score;
    }

    public final void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * Compares the unboxed state with 1, so state must be set before this is called. The value 1
     * that marks a confirmed order is the same value isVideo reports as a video.
     */
    public final boolean isConfirmed() {
        if (this.state == 1) return true;
        else return false;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final int getSize() {
        return this.size;
    }

    public final void setItems(OrderItem2[] items) {
        this.items = items;
    }

    public final OrderItem2[] getItems() {
        return this.items;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public Order(int marker) {
    }

    // The names the story code reads (one story post): id is userId, the file id is price, the
    // owner's id is itemId, the owner is address, a video has state 1, views are items, the view,
    // comment and reaction counts are size, sequence and type, seen is archived, incomplete is
    // locked, the duration is level, the text is remark, and allowScreenshot is enabled.
    public Long getId() {
        // Returns userId. Because setUserId and setId write the same field, an order's user id and
        // a post's id always hold the same value.
        return userId;
    }

    public Long getFileId() {
        return price;
    }

    /**
     * getProfileId and getGroupId both read itemId, and setProfileId, setGroupId and setItemId all
     * overwrite it.
     */
    public Long getProfileId() {
        return itemId;
    }

    public Long getGroupId() {
        return itemId;
    }

    /**
     * getOwner, getGroup and getAddress all return the same BookingSummary instance, and setOwner
     * replaces it for all three.
     */
    public BookingSummary getOwner() {
        return address;
    }

    public void setOwner(BookingSummary owner) {
        this.address = owner;
    }

    public BookingSummary getGroup() {
        return address;
    }

    public String getContent() {
        return remark;
    }

    /**
     * Boxes the int level, so a duration that was never set reads as 0, not null.
     */
    public Integer getDuration() {
        return level;
    }

    public Integer getViewCount() {
        return size;
    }

    /**
     * Unboxes the argument into the int size, so a null argument throws NullPointerException. The
     * same holds for setReactionCount, setCommentCount and setDuration, which also write int
     * fields.
     */
    public void setViewCount(Integer viewCount) {
        this.size = viewCount;
    }

    public Integer getReactionCount() {
        return type;
    }

    public void setReactionCount(Integer reactionCount) {
        this.type = reactionCount;
    }

    public Integer getCommentCount() {
        return sequence;
    }

    public void setCommentCount(Integer commentCount) {
        this.sequence = commentCount;
    }

    public OrderItem2[] getViews() {
        return items;
    }

    public void setViews(OrderItem2[] views) {
        this.items = views;
    }

    /**
     * Handles a null state: null gives false, 1 gives true and any other number gives false, so
     * after setState(2) this returns false.
     */
    public boolean isVideo() {
        return state != null && state == 1;
    }

    public boolean isSeen() {
        return archived;
    }

    /**
     * Shares archived with setArchived, so marking a post seen also makes isArchived return true.
     */
    public void setSeen(boolean seen) {
        this.archived = seen;
    }

    /** Kept on the owner's profile after it leaves the strip. */
    public boolean isVisible() {
        return visible;
    }

    public boolean isAllowScreenshot() {
        return enabled;
    }

    /**
     * isLocked and isIncomplete read the same flag, and setLocked and setIncomplete both write it.
     */
    public boolean isIncomplete() {
        return locked;
    }

    public void setIncomplete(boolean incomplete) {
        this.locked = incomplete;
    }

    public void setId(Long id) {
        this.userId = id;
    }

    /**
     * The file id is stored in price, so getPrice returns it after this call.
     */
    public void setFileId(Long fileId) {
        this.price = fileId;
    }

    public void setProfileId(Long profileId) {
        this.itemId = profileId;
    }

    public void setGroupId(Long groupId) {
        this.itemId = groupId;
    }

    public void setContent(String content) {
        this.remark = content;
    }

    public void setDuration(Integer duration) {
        this.level = duration;
    }

    /**
     * Stores 1 for true and 0 for false. After setVideo(true), isVideo and isConfirmed both return
     * true; after setVideo(false), both return false.
     */
    public void setVideo(boolean video) {
        this.state = video ? 1 : 0;
    }
}

/*
 * Holds one record read from JSON through the a1 to a67 Gson keys, plus a second block of
 * unannotated profile fields. Fields are reached through plain getters and setters and through
 * many alias accessors that read or write the same backing fields under other names. Most
 * accessors are direct field reads or writes. The ones with more logic include getLevel, which
 * stores 0 for a null level; setBirthDate, which recomputes age from the current time;
 * setChildren, which merges photo status and moves the parentId photo to the front; and isVisible,
 * which also counts the booking matching the session's network bookingId.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import app.base2.SessionState;
import app.util.AppGlobals;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class Booking extends BaseModel implements Serializable {
    @SerializedName("a1") Long bookingId;
    @SerializedName("a2") Long parentId;
    @SerializedName("a3") Long ownerId;
    @SerializedName("a4") String name;
    @SerializedName("a5") String author;
    @SerializedName("a6") String url;
    @SerializedName("a7") String type;
    @SerializedName("a8") String group;
    @SerializedName("a9") String alias;
    /**
     * setBirthDate derives age from this value, but writing either field directly skips that link,
     * so birthDate and age can disagree.
     */
    @SerializedName("a10") Timestamp birthDate;
    @SerializedName("a11") Integer age;
    @SerializedName("a12") Integer level;
    @SerializedName("a13") Integer rank;
    @SerializedName("a14") Integer position;
    @SerializedName("a15") ProfilePhoto[] children;
    @SerializedName("a16") ProfilePhoto[] related;
    @SerializedName("a17") String city;
    @SerializedName("a18") String address;
    @SerializedName("a19") String header;
    @SerializedName("a20") String footer;
    @SerializedName("a21") Timestamp createdAt;
    @SerializedName("a22") Timestamp updatedAt;
    @SerializedName("a23") Timestamp expiresAt;
    @SerializedName("a24") Timestamp closedAt;
    @SerializedName("a25") Integer width;
    @SerializedName("a26") Integer height;
    /**
     * viewCount and score start at 0 on construction, while the other Integer fields such as
     * width, level, rank and count start null.
     */
    @SerializedName("a27") Integer viewCount = 0;
    @SerializedName("a28") Integer score = 0;
    @SerializedName("a29") Double discount;
    @SerializedName("a30") Double finalPrice;
    @SerializedName("a31") Integer count;
    @SerializedName("a32") String code;
    @SerializedName("a33") String state;
    @SerializedName("a34") Timestamp startTime;
    @SerializedName("a35") Timestamp endTime;
    @SerializedName("a36") Integer total;
    @SerializedName("a37") String title;
    @SerializedName("a38") String description;
    @SerializedName("a39") String category;
    @SerializedName("a40") String brand;
    @SerializedName("a41") String color;
    @SerializedName("a42") String sku;
    @SerializedName("a43") String unit;
    @SerializedName("a44") String label;
    @SerializedName("a45") String subtitle;
    @SerializedName("a46") String note;
    @SerializedName("a47") String region;
    @SerializedName("a48") String version;
    @SerializedName("a49") Long groupId;
    @SerializedName("a50") String remark;
    @SerializedName("a51") String tag;
    @SerializedName("a52") String summary;
    @SerializedName("a53") PaymentInfo paymentInfo;
    @SerializedName("a54") List<Notice> options;
    @SerializedName("a55") Settings2 config = null;
    @SerializedName("a56") Body schedule;
    @SerializedName("a57") String lastName;
    @SerializedName("a58") String reference;
    @SerializedName("a59") String memo;
    @SerializedName("a60") String checkpoint;
    @SerializedName("a61") String reason;
    /**
     * A primitive flag that defaults to false; isVisible ORs it with isActiveSession, while the
     * name-style getters further down return it raw.
     */
    @SerializedName("a62") boolean visible;
    @SerializedName("a63") Owner meta;
    @SerializedName("a64") DiamondAmount location;
    @SerializedName("a65") String nickname;
    @SerializedName("a66") FollowSettings profile;
    @SerializedName("a67") List<Order> history;

    public final Timestamp getExpiresAt() {
        return expiresAt;
    }

    public final String getCity() {
        return city;
    }

    public final void setWidth(Integer num) {
        this.width = num;
    }

    public final void setRemark(String str) {
        this.remark = str;
    }

    public final String getVersion() {
        return this.version;
    }

    public final Body getSchedule() {
        return this.schedule;
    }

    public final void setCount(Integer num) {
        this.count = num;
    }

    public final Integer getPosition() {
        return this.position;
    }

    public final void setPosition(Integer num) {
        this.position = num;
    }

    public final PaymentInfo getPaymentInfo() {
        return this.paymentInfo;
    }

    public final void setPaymentInfo(PaymentInfo paymentInfo2) {
        this.paymentInfo = paymentInfo2;
    }

    public final void setLocation(DiamondAmount diamondAmount) {
        this.location = diamondAmount;
    }

    public final void setGroupId(Long l) {
        this.groupId = l;
    }

    public final void setSummary(String str) {
        this.summary = str;
    }

    /**
     * The literal comes first in equals, so a null state gives false here, as it does in
     * isCancelled ("X") and isRefunded ("R"); getStatus, getAccountState and getRole return the
     * same state field unchanged.
     */
    public final boolean isGift() {
        return "G".equals(this.state);
    }

    public final void setAddress(String str) {
        this.address = str;
    }

    public final void setCity(String str) {
        this.city = str;
    }

    public final Integer getHeight() {
        return this.height;
    }

    public final Timestamp getStartTime() {
        return this.startTime;
    }

    public final void setLastName(String str) {
        this.lastName = str;
    }

    public final Long getParentId() {
        return this.parentId;
    }

    public final Settings2 getConfig() {
        return this.config;
    }

    public final void setConfig(Settings2 settings2) {
        this.config = settings2;
    }

    public final String getGroup() {
        return this.group;
    }

    public final String getNote() {
        return this.note;
    }

    public final Integer getWidth() {
        return this.width;
    }

    public final Timestamp getEndTime() {
        return this.endTime;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setColor(String str) {
        this.color = str;
    }

    public final Integer getLevel() {
        // Writes 0 back into the field the first time a null is read, so after one call the field
        // stays non-null until setLevel(null); a record with no level therefore reads as 0.
        if (this.level == null) {
            this.level = 0;
        }
        return this.level;
    }

    public final void setLevel(Integer num) {
        this.level = num;
    }

    public final void setReason(String str) {
        this.reason = str;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final List<Notice> getOptions() {
        return this.options;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getBrand() {
        return this.brand;
    }

    public final void setTotal(Integer num) {
        this.total = num;
    }

    public final void setMemo(String str) {
        this.memo = str;
    }

    public final void setMeta(Owner owner) {
        this.meta = owner;
    }

    public final void setOwnerId(Long l) {
        this.ownerId = l;
    }

    public final Double getDiscount() {
        return this.discount;
    }

    public final Long getBookingId() {
        return this.bookingId;
    }

    public final Integer getAge() {
        return this.age;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final void setVisible(boolean z) {
        this.visible = z;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final void setScore(Integer num) {
        this.score = num;
    }

    public final Double getFinalPrice() {
        return this.finalPrice;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final Integer getCount() {
        return this.count;
    }

    public final String getColor() {
        return this.color;
    }

    public final ProfilePhoto[] getChildren() {
        return this.children;
    }

    public final Integer getTotal() {
        return this.total;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setExpiresAt(Timestamp timestamp) {
        this.expiresAt = timestamp;
    }

    public final void setUrl(String str) {
        this.url = str;
    }

    public final void setSku(String str) {
        this.sku = str;
    }

    public final Integer getRank() {
        return this.rank;
    }

    public final void setSubtitle(String str) {
        this.subtitle = str;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final List getHistory() {
        return this.history;
    }

    /**
     * The list is stored by reference, so later changes to the caller's CopyOnWriteArrayList show
     * through getHistory.
     */
    public final void setHistory(CopyOnWriteArrayList copyOnWriteArrayList) {
        this.history = copyOnWriteArrayList;
    }

    public final void setHeader(String str) {
        this.header = str;
    }

    public final void setParentId(Long l) {
        this.parentId = l;
    }

    public final Timestamp getBirthDate() {
        return this.birthDate;
    }

    /**
     * Stored by reference; getOptions and getSettings both return this same list object.
     */
    public final void setOptions(ArrayList arrayList) {
        this.options = arrayList;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setGroup(String str) {
        this.group = str;
    }

    /**
     * Stores the timestamp and recomputes age in the same call, so age follows the last birth date
     * set here until setAge or a direct write replaces it.
     */
    public final void setBirthDate(Timestamp timestamp) {
        this.birthDate = timestamp;
        Locale locale = AppGlobals.DateUtils.defaultLocale;
        Integer valueOf;
        // A null birth date clears age to null rather than leaving the previous age in place.
        if (timestamp == null) {
            valueOf = null;
        } else {
            // Both calendars use the default time zone, so month and day are compared in local
            // time; "now" comes from AppGlobals.DateUtils.currentTimestamp, not the system clock
            // directly.
            Calendar birth = new GregorianCalendar();
            Calendar now = new GregorianCalendar();
            birth.setTime(timestamp);
            now.setTime(AppGlobals.DateUtils.currentTimestamp());
            // one year less while this year's birthday (by month and day) is still ahead
            int adjust = (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) ? -1 : 0;
            // Worked case: a birth month/day of 8/15 checked on 8/14 takes one off the year
            // difference, while on 8/15 or later the full difference stands. Calendar.MONTH is
            // zero-based on both sides, so the comparison is unaffected.
            valueOf = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR) + adjust;
        }
        this.age = valueOf;
    }

    public final void setFinalPrice(Double d) {
        this.finalPrice = d;
    }

    public final void setFooter(String str) {
        this.footer = str;
    }

    public final void setClosedAt(Timestamp timestamp) {
        this.closedAt = timestamp;
    }

    public final void setCategory(String str) {
        this.category = str;
    }

    public final boolean isCancelled() {
        return "X".equals(this.state);
    }

    public final Owner getMeta() {
        return this.meta;
    }

    public final void setBookingId(Long l) {
        this.bookingId = l;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final void setUnit(String str) {
        this.unit = str;
    }

    public final boolean isRefunded() {
        return "R".equals(this.state);
    }

    public final void setSchedule(Body body) {
        this.schedule = body;
    }

    public final void setRelated(ProfilePhoto[] profilePhotoArr) {
        this.related = profilePhotoArr;
    }

    public final Timestamp getClosedAt() {
        return this.closedAt;
    }

    public final void setReference(String str) {
        this.reference = str;
    }

    public final Integer getScore() {
        return this.score;
    }

    public final ProfilePhoto[] getRelated() {
        return this.related;
    }

    public final void setBrand(String str) {
        this.brand = str;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String str) {
        this.code = str;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getState() {
        return this.state;
    }

    public final void setNickname(String str) {
        this.nickname = str;
    }

    public final void setAlias(String str) {
        this.alias = str;
    }

    public final void setViewCount(Integer num) {
        this.viewCount = num;
    }

    public final String getSku() {
        return this.sku;
    }

    public final DiamondAmount getLocation() {
        return this.location;
    }

    public final void setNote(String str) {
        this.note = str;
    }

    public final void setRank(Integer num) {
        this.rank = num;
    }

    /**
     * True when the visible flag is set or this is the session's own booking, so the current
     * user's record counts as visible even with visible false; BookingSummary copies this result
     * into its active flag.
     */
    public final boolean isVisible() {
        if (this.visible || isActiveSession()) {
            return true;
        }
        return false;
    }

    public final String getReference() {
        return this.reference;
    }

    public final void setVersion(String str) {
        this.version = str;
    }

    public final String getType() {
        return this.type;
    }

    public final void setState(String str) {
        this.state = str;
    }

    public final void setAuthor(String str) {
        this.author = str;
    }

    public final String getCheckpoint() {
        return this.checkpoint;
    }

    public final void setCheckpoint(String str) {
        this.checkpoint = str;
    }

    public final FollowSettings getProfile() {
        return this.profile;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setHeight(Integer num) {
        this.height = num;
    }

    public final boolean isActiveSession() {
        // Each link of SessionState.DEFAULT.settings.network is null-checked first, so with no
        // session loaded, or a null bookingId, the result is false. Long.equals compares values,
        // so two separate boxed Longs with the same id match.
        if (this.bookingId != null
                && SessionState.DEFAULT.settings != null
                && SessionState.DEFAULT.settings.network != null
                && this.bookingId.equals(SessionState.DEFAULT.settings.network.bookingId)) {
            return true;
        }
        return false;
    }

    public final void setProfile(FollowSettings followSettings) {
        this.profile = followSettings;
    }

    public final void setUpdatedAt(Timestamp timestamp) {
        this.updatedAt = timestamp;
    }

    public final void setCreatedAt(Timestamp timestamp) {
        this.createdAt = timestamp;
    }

    public final Long getOwnerId() {
        return this.ownerId;
    }

    public final void setEndTime(Timestamp timestamp) {
        this.endTime = timestamp;
    }

    public final String getHeader() {
        return this.header;
    }

    public final String getReason() {
        return this.reason;
    }

    public final void setAge(Integer num) {
        this.age = num;
    }

    public final void setTag(String str) {
        this.tag = str;
    }

    public final void setStartTime(Timestamp timestamp) {
        this.startTime = timestamp;
    }

    public final String getFooter() {
        return this.footer;
    }

    public final void setDiscount(Double d) {
        this.discount = d;
    }

    public final String getName() {
        return this.name;
    }

    public final String getUnit() {
        return this.unit;
    }

    public final void setType(String str) {
        this.type = str;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final void setRegion(String str) {
        this.region = str;
    }

    public final String getAlias() {
        return this.alias;
    }

    // Keeps the "A" status of photos already known, then moves the parent's photo to the front.
    public final void setChildren(ProfilePhoto[] profilePhotoArr) {
        // Any exception, such as a null element in either array, is caught and passed to
        // CrashReporter.reportSafely. By then the new array may already be stored and partly
        // merged or reordered.
        try {
            // The previous array is kept so its statuses can be carried over; the new array is
            // stored before merging, so the merge edits the caller's photo objects in place.
            ProfilePhoto[] profilePhotoArr2 = this.children;
            this.children = profilePhotoArr;
            // Merging runs only when both the new and the previous arrays are non-empty, so the
            // first call, or one with null or an empty array, just stores the array.
            if (!(profilePhotoArr == null || profilePhotoArr.length <= 0 || profilePhotoArr2 == null || profilePhotoArr2.length <= 0)) {
                for (ProfilePhoto profilePhoto : profilePhotoArr) {
                    for (ProfilePhoto profilePhoto2 : profilePhotoArr2) {
                        // Only an old status of exactly "A" is copied, and only onto a new photo
                        // whose non-null id equals the old photo's id; the break stops at the
                        // first match. Any other status in the new array is left as sent.
                        if (profilePhoto.id != null && profilePhoto.id.equals(profilePhoto2.id) && "A".equals(
                                profilePhoto2.status)) {
                            profilePhoto.status = profilePhoto2.status;
                            break;
                        }
                    }
                }
            }
            // Reordering needs a parentId and a non-null array; otherwise the order stays as
            // given.
            if (this.parentId != null && this.children != null) {
                ArrayList arrayList = new ArrayList();
                int length = this.children.length;
                int i = 0;
                // Finds the first child whose id equals parentId and puts it at the head of the
                // list; if none matches, the list ends up with only the other children in their
                // original order.
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    ProfilePhoto profilePhoto3 = this.children[i];
                    if (this.parentId.equals(profilePhoto3.id)) {
                        arrayList.add(profilePhoto3);
                        break;
                    }
                    i++;
                }
                // Appends every other child in its original order; a child with a null id is kept,
                // since parentId.equals(null) is false.
                for (ProfilePhoto profilePhoto4 : this.children) {
                    if (!this.parentId.equals(profilePhoto4.id)) {
                        arrayList.add(profilePhoto4);
                    }
                }
                // Writes back into the same array from index 0, so its length is unchanged and
                // anyone holding the array sees the new order. Example: ids 5, 7, 9 with parentId
                // 7 become 7, 5, 9.
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    this.children[i2] = (ProfilePhoto) arrayList.get(i2);
                }
            }
        } catch (Exception e) {
            AppGlobals.CrashReporter.instance.reportSafely(e, true);
        }
    }

    Body restriction;
    Body screenSettings;
    SearchCriteria searchSettings;
    String language;
    String email;
    String password;
    String phone;
    String avatar;
    String image;
    String statusText;
    String verificationStatus;
    String verificationType;
    String uploadMode;
    String genderLabel;
    String countryLabel;
    String tagIds;
    String aboutMe;
    String lookingFor;
    String profession;
    String interests;
    String activities;
    String books;
    String movies;
    String music;
    String tvShows;
    String timeZone;
    Integer weight;
    Integer onlineStatus;
    Integer accountType;
    Integer allowedDistance;
    Integer suspendMinutes;
    Integer photoCount;
    Integer lastPhotoIndex;
    Long cityId;
    Long typeId;
    Long lastActiveTime;
    Double latitude;
    Double longitude;
    Timestamp lastSeen;
    Timestamp vipEndDate;
    Timestamp dueSuspendDate;
    Timestamp dueMembershipDate;
    Photo photo;
    List<String> tags;
    List<Long> recentList;
    /**
     * Primitive flags default to false until something writes them.
     */
    boolean vip;
    boolean verified;
    boolean deleted;
    boolean banned;
    boolean deactivated;
    boolean restricted;
    boolean guest;
    boolean guestUser;
    boolean incognito;
    boolean giftBlocked;
    boolean shareRestricted;
    boolean limitedProfile;
    boolean serviceAccount;
    boolean ownProfile;

    /**
     * getId, getUserId, getAccountId, getProfileId, getPersonId and getCurrentUser all return
     * bookingId, and setId and setProfileId write it. A change through any of them shows in all
     * the others and in isActiveSession.
     */
    public Long getId() {
        return bookingId;
    }

    public void setId(Long bookingId) {
        this.bookingId = bookingId;
    }

    public Long getUserId() {
        return bookingId;
    }

    public Long getAccountId() {
        return bookingId;
    }

    public Long getProfileId() {
        return bookingId;
    }

    public void setProfileId(Long bookingId) {
        this.bookingId = bookingId;
    }

    public Long getPersonId() {
        return bookingId;
    }

    public Long getCurrentUser() {
        return bookingId;
    }

    /**
     * getProfilePhotoId and getAvatarFileId return parentId, the id setChildren moves to the
     * front. Changing it with setProfilePhotoId only affects the order on the next setChildren
     * call.
     */
    public Long getProfilePhotoId() {
        return parentId;
    }

    public void setProfilePhotoId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getAvatarFileId() {
        return parentId;
    }

    /**
     * getAvatarId and setAvatarId use ownerId, the same field as getOwnerId and setOwnerId.
     */
    public Long getAvatarId() {
        return ownerId;
    }

    public void setAvatarId(Long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * getGender, getSex and setGender use the url field, so setUrl and setGender overwrite each
     * other.
     */
    public String getGender() {
        return url;
    }

    public void setGender(String url) {
        this.url = url;
    }

    public String getSex() {
        return url;
    }

    /**
     * Reads and writes region (key a47), shared with getRegion and setRegion.
     */
    public String getCountryCode() {
        return region;
    }

    public void setCountryCode(String region) {
        this.region = region;
    }

    /**
     * getCountry and getCountryName return subtitle, the same value as getSubtitle.
     */
    public String getCountry() {
        return subtitle;
    }

    public String getCountryName() {
        return subtitle;
    }

    /**
     * getStatus and getAccountState return the state code that isGift, isCancelled and isRefunded
     * test.
     */
    public String getStatus() {
        return state;
    }

    public String getAccountState() {
        return state;
    }

    /**
     * getDiamonds, getDiamondAmount, getDiamondBalance and getLocation read the one location
     * field, and each matching setter writes it.
     */
    public DiamondAmount getDiamonds() {
        return location;
    }

    public void setDiamonds(DiamondAmount location) {
        this.location = location;
    }

    public DiamondAmount getDiamondAmount() {
        return location;
    }

    public void setDiamondAmount(DiamondAmount location) {
        this.location = location;
    }

    public DiamondAmount getDiamondBalance() {
        return location;
    }

    /**
     * setOwner, setMeta and updateBalance all write meta, which getMeta returns.
     */
    public void setOwner(Owner meta) {
        this.meta = meta;
    }

    /**
     * getRelation returns schedule, the same object as getSchedule and getPrivacy.
     */
    public Body getRelation() {
        return schedule;
    }

    /**
     * getFollowSettings, getCounts and getProfile return the same profile field.
     */
    public FollowSettings getFollowSettings() {
        return profile;
    }

    public void setFollowSettings(FollowSettings profile) {
        this.profile = profile;
    }

    public FollowSettings getCounts() {
        return profile;
    }

    /**
     * getPhotos, getProfileImages and getChildren all return the same children array.
     */
    public ProfilePhoto[] getPhotos() {
        return children;
    }

    /**
     * Unlike setChildren, this stores the array as given, with no status merge or reordering, and
     * also updates lastPhotoIndex.
     */
    public void setPhotos(ProfilePhoto[] children) {
        this.children = children;
        // Four photos give 3, an empty array gives -1, and null gives null.
        this.lastPhotoIndex = children == null ? null : children.length - 1;
    }

    /**
     * Returns paymentInfo, the same object as getPaymentInfo.
     */
    public PaymentInfo getProfileChoices() {
        return paymentInfo;
    }

    /**
     * Returns the options list, the same object as getOptions.
     */
    public List<Notice> getSettings() {
        return options;
    }

    /** The user name (the account's username, which the parsers store as the type). */
    public String getUserName() {
        return type;
    }

    /**
     * The same type field as getUserName and getType.
     */
    public String getUsername() {
        return type;
    }

    public String getSurname() {
        return lastName;
    }

    /**
     * getNameDetail, getDisplayDetail and getMiddleName return age, so they follow the value
     * setBirthDate computes.
     */
    public Integer getNameDetail() {
        return age;
    }

    public Integer getDisplayDetail() {
        return age;
    }

    public Integer getMiddleName() {
        return age;
    }

    /**
     * These five return the raw visible flag, without the active-session check that isVisible
     * adds.
     */
    public boolean getNameFlag() {
        return visible;
    }

    public boolean getDisplayOption() {
        return visible;
    }

    public boolean getNameStyle() {
        return visible;
    }

    public boolean getNameSuffix() {
        return visible;
    }

    public boolean hasNameBadge() {
        return visible;
    }

    /**
     * restriction, like screenSettings and searchSettings below, has no setter in this class.
     */
    public Body getRestriction() {
        return restriction;
    }

    /** The chat's secure flags (ownSecured/friendSecured): the relation Body that ChatActivity.applyRelationStatus stores with setSchedule. */
    public Body getPrivacy() {
        return schedule;
    }

    public Body getScreenSettings() {
        return screenSettings;
    }

    public SearchCriteria getSearchSettings() {
        return searchSettings;
    }

    public String getLanguage() {
        return language;
    }

    /** The account's role is its membership ("L" an admin), which the server sends and setState keeps. */
    public String getRole() {
        return state;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getImage() {
        return image;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }

    public String getVerificationType() {
        return verificationType;
    }

    public String getUploadMode() {
        return uploadMode;
    }

    public String getGenderLabel() {
        return genderLabel;
    }

    public String getCountryLabel() {
        return countryLabel;
    }

    public String getTagIds() {
        return tagIds;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public String getProfession() {
        return profession;
    }

    public String getInterests() {
        return interests;
    }

    public String getActivities() {
        return activities;
    }

    public String getBooks() {
        return books;
    }

    public String getMovies() {
        return movies;
    }

    public String getMusic() {
        return music;
    }

    public String getTvShows() {
        return tvShows;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Integer getWeight() {
        return weight;
    }

    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public Integer getAccountType() {
        return accountType;
    }

    public Integer getAllowedDistance() {
        return allowedDistance;
    }

    public Integer getSuspendMinutes() {
        return suspendMinutes;
    }

    public void setPhotoCount(Integer photoCount) {
        this.photoCount = photoCount;
    }

    /**
     * Within this class only setPhotos writes this, so setChildren leaves it unchanged.
     */
    public Integer getLastPhotoIndex() {
        return lastPhotoIndex;
    }

    public Long getCityId() {
        return cityId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setLastActiveTime(Long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Timestamp getLastSeen() {
        return lastSeen;
    }

    public Timestamp getVipEndDate() {
        return vipEndDate;
    }

    public Timestamp getDueSuspendDate() {
        return dueSuspendDate;
    }

    public Timestamp getDueMembershipDate() {
        return dueMembershipDate;
    }

    public Photo getPhoto() {
        return photo;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<Long> getRecentList() {
        return recentList;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isBanned() {
        return banned;
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isGuestUser() {
        return guestUser;
    }

    public boolean isIncognito() {
        return incognito;
    }

    public boolean isGiftBlocked() {
        return giftBlocked;
    }

    public boolean isShareRestricted() {
        return shareRestricted;
    }

    public boolean isLimitedProfile() {
        return limitedProfile;
    }

    public boolean isServiceAccount() {
        return serviceAccount;
    }

    public boolean isOwnProfile() {
        return ownProfile;
    }

    public ProfilePhoto[] getProfileImages() {
        return children;
    }

    boolean admin;

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDueMembershipDate(Timestamp dueMembershipDate) {
        this.dueMembershipDate = dueMembershipDate;
    }

    public void setDueSuspendDate(Timestamp dueSuspendDate) {
        this.dueSuspendDate = dueSuspendDate;
    }

    public void setSuspendMinutes(Integer suspendMinutes) {
        this.suspendMinutes = suspendMinutes;
    }

    /**
     * A separate primitive flag, independent of the state code that getRole returns.
     */
    public boolean isAdmin() {
        return admin;
    }


    /**
     * Replaces meta by reference, with no merge with the previous Owner.
     */
    public void updateBalance(Owner balance) {
        this.meta = balance;
    }
}

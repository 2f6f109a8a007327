package com.mobile.eris.cons;

/**
 * Constant list  of verification types.
 */
public class VerifyTypes {

    /**
     * Two-letter codes are account states. The one-letter codes further down are verification
     * kinds, so the two groups are not interchangeable.
     */
    public static String SELF_PENDING = "SP"; // The user applied e-mail verification pending request
    public static String FORCED_PENDING = "FP"; // Administrator made user e-mail pending
    public static String FORCE_TO_VERIFY = "FV"; // Administrator made user e-mail verify
    public static String NOT_VERIFIED = "NV"; // Not verified
    public static String VERIFIED = "VE"; // Verified
    public static String SELF_DELETED = "SD"; // The user deleted the account (soft delete)
    public static String TYPE_ALL = "A"; // All verification types in one function
    public static String TYPE_PHOTO = "P"; // Photo verification
    public static String TYPE_MOBILE_PHONE = "M"; // Phone verification
    /**
     * Every code starting with B marks a blacklist block, one code per matched criterion.
     */
    public static String BLACK_LISTED_EMAIL = "BE";  //Blocked due to the blacklist criteria
    public static String BLACK_LISTED_MOBILE_PHONE = "BM";  //Blocked due to the blacklist criteria
    public static String BLACK_LISTED_IP = "BI";  //Blocked due to the blacklist criteria
    public static String BLACK_LISTED_DEVICE = "BD";  //Blocked due to the blacklist criteria
    public static String BLACK_LISTED_LOCATION = "BL";  //Blocked due to the blacklist criteria
}

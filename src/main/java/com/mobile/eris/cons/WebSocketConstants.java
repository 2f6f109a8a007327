/*
 * Groups the numeric codes used over the WebSocket connection, along with the app id string and
 * timeouts in milliseconds. The code groups are broadcast types, client-to-client and
 * server-to-client message types, notification types and one back-end state. No code value appears
 * in two groups. Interface fields are implicitly public static final, so these are compile-time
 * constants that are copied into calling code.
 */
package com.mobile.eris.cons;

public interface WebSocketConstants {
    String ANDROID_APP_SID = "am";

    // broadcast types
    int BROADCAST_TYPE = 400;
    /**
     * Sub-types are offsets from BROADCAST_TYPE, so changing the base moves them all. With a base
     * of 400 they run from 401 to 427, and BROADCAST_SUB_STATUS skips ahead to 430, which leaves
     * 428 and 429 unassigned.
     */
    int BROADCAST_SUB_CONNECT_TYPE = BROADCAST_TYPE + 1;
    int BROADCAST_SUB_DISCONNECT_TYPE = BROADCAST_TYPE + 2;
    int BROADCAST_SUB_MSG_TYPE = BROADCAST_TYPE + 3;
    int BROADCAST_SUB_ACTION_TYPE = BROADCAST_TYPE + 4;
    int BROADCAST_SUB_CAMERA_REQUEST_TYPE = BROADCAST_TYPE + 5;
    int BROADCAST_SUB_CAMERA_CANCEL_TYPE = BROADCAST_TYPE + 6;
    int BROADCAST_SUB_CAMERA_REJECT_TYPE = BROADCAST_TYPE + 7;
    int BROADCAST_SUB_CAMERA_CONFIRM_TYPE = BROADCAST_TYPE + 8;
    int BROADCAST_SUB_CAMERA_ONLIVE_TYPE = BROADCAST_TYPE + 9;
    int BROADCAST_SUB_CAMERA_CLOSE_TYPE = BROADCAST_TYPE + 10;
    int BROADCAST_SUB_BLOCK_MEMBER_TYPE = BROADCAST_TYPE + 11;
    int BROADCAST_SUB_PING_TYPE = BROADCAST_TYPE + 12;
    int BROADCAST_SUB_PRIVATE_QUERY_TYPE = BROADCAST_TYPE + 13;
    int BROADCAST_SUB_PRIVATE_REQUEST_TYPE = BROADCAST_TYPE + 14;
    int BROADCAST_SUB_PRIVATE_APPROVE_TYPE = BROADCAST_TYPE + 15;
    int BROADCAST_SUB_PRIVATE_REJECT_TYPE = BROADCAST_TYPE + 16;
    int BROADCAST_SUB_KICKOUT_MEMBER_TYPE = BROADCAST_TYPE + 17;
    int BROADCAST_SUB_FAVORITE_MEMBER_TYPE = BROADCAST_TYPE + 18;
    int BROADCAST_SUB_VIEVER_LIST_TYPE = BROADCAST_TYPE + 19;
    int BROADCAST_SUB_MAKE_MODERATOR = BROADCAST_TYPE + 20;
    int BROADCAST_SUB_REMOVE_MODERATOR = BROADCAST_TYPE + 21;
    int BROADCAST_SUB_DIAMONDSENDER_LIST_TYPE = BROADCAST_TYPE + 22;
    int BROADCAST_SUB_LOVER_LIST_TYPE = BROADCAST_TYPE + 23;
    int BROADCAST_SUB_FAVORITE_STREAMING = BROADCAST_TYPE + 24;
    int BROADCAST_SUB_FACE_MASK = BROADCAST_TYPE + 25;
    int BROADCAST_SUB_REMOVE_FROM_GROUP = BROADCAST_TYPE + 26;
    int BROADCAST_SUB_GROUP_STREAMING = BROADCAST_TYPE + 27;
    int BROADCAST_SUB_STATUS = BROADCAST_TYPE + 30;

    // info message
    int MESSAGE_QUEUE_CONSUME_INTERVAL = 5 * 1000;

    // info server -> client
    int MESSAGE_RESPONSE_TYPE = 200;

    // info client -> client
    int MESSAGE_TEXT_TYPE = 0;
    int MESSAGE_TEXT_NOSAVE_TYPE = 1;
    /**
     * Translation types start at 100, away from the plain text types 0 and 1 and from the status
     * types 30 to 33.
     */
    int MESSAGE_TEXT_TRANSLATED_TYPE = 100;
    int MESSAGE_TEXT_TRANSLATE_UPD = 101;
    int MESSAGE_BEING_TYPED_TYPE = 30;
    int MESSAGE_HAS_BEEN_READ_TYPE = 31;
    int MESSAGE_DELETED_TYPE = 32;
    int MESSAGE_DELETED_UNDO_TYPE = 33;

    /**
     * Group types continue the 100 range at 102 to 104, directly after the two translation types.
     */
    int MESSAGE_GROUP_MEMBER_ACTIVE = 102;
    int MESSAGE_GROUP_MEMBER_PASSIVE = 103;
    int MESSAGE_GROUP_READ_LIST = 104;

    // timeouts & intervals (ms)
    int TIMEOUT = 5000;
    /**
     * All of these values are milliseconds: 20000 gives 20 seconds between connection checks.
     */
    int CONNECTION_CHECK_INTERVAL = 20000;
    int START_CHAT_TYPED_TIMEOUT = 10000; // time of inactivity before sending 'typed' command
    int DISCONNECT_TIMEOUT = 5000; // How long to wait for the WebSocket to disconnect.

    // Notify Types
    int NOTIFY_MSG = 41;
    /**
     * Notify types run from 41 to 52 with no gaps, below the back-end state 61.
     */
    int NOTIFY_MEETING = 42;
    int NOTIFY_VIDEO = 43;
    int NOTIFY_GIFT = 44;
    int NOTIFY_FRIENDSHIP = 45;
    int NOTIFY_INTEREST = 46;
    int NOTIFY_CHAT = 47;
    int NOTIFY_COMMENT = 48;
    int NOTIFY_PRATE = 49;
    int NOTIFY_PROFILEVIEW = 50;
    int NOTIFY_PHOTOVIEW = 51;
    int NOTIFY_PHOTO_LIKE = 52;

    // back end states
    int OTHER_PROFILE_PURCHASE_NOTIFICATION = 61;
}

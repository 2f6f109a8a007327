/*
 * Holds unread and activity tallies as boxed integers that start at zero, with plain accessors.
 * The group message tally has two accessor pairs, getGroupMesageCount and getGroupMessageCount,
 * that share one field, so either setter is seen by both getters. Some later fields have only a
 * setter or only a getter.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Counter extends BaseModel implements Serializable {

	/**
	 * Starting at 0 keeps the getters from returning null before any setter runs; the setters
	 * still accept null.
	 */
	Integer messageCount = 0;
	Integer chatCount = 0;
	Integer alarmCount = 0;
	Integer mediaCount = 0;
	Integer giftCount = 0;
	Integer friendshipRequestCount = 0;
	Integer visitorCount = 0;
	Integer interestCount = 0;
	Integer meetingCount = 0;
	Integer groupMesageCount = 0;

	public Integer getMessageCount() {
		return this.messageCount;
	}

	public void setMessageCount(Integer messageCount) {
		this.messageCount = messageCount;
	}

	public Integer getChatCount() {
		return this.chatCount;
	}

	public void setChatCount(Integer chatCount) {
		this.chatCount = chatCount;
	}

	public Integer getAlarmCount() {
		return this.alarmCount;
	}

	public void setAlarmCount(Integer alarmCount) {
		this.alarmCount = alarmCount;
	}

	public Integer getMediaCount() {
		return this.mediaCount;
	}

	public void setMediaCount(Integer mediaCount) {
		this.mediaCount = mediaCount;
	}

	public Integer getGiftCount() {
		return this.giftCount;
	}

	public void setGiftCount(Integer giftCount) {
		this.giftCount = giftCount;
	}

	public Integer getFriendshipRequestCount() {
		return this.friendshipRequestCount;
	}

	public void setFriendshipRequestCount(Integer friendshipRequestCount) {
		this.friendshipRequestCount = friendshipRequestCount;
	}

	public Integer getVisitorCount() {
		return this.visitorCount;
	}

	public void setVisitorCount(Integer visitorCount) {
		this.visitorCount = visitorCount;
	}

	public Integer getInterestCount() {
		return this.interestCount;
	}

	public void setInterestCount(Integer interestCount) {
		this.interestCount = interestCount;
	}

	public Integer getMeetingCount() {
		return this.meetingCount;
	}

	public void setMeetingCount(Integer meetingCount) {
		this.meetingCount = meetingCount;
	}

	public Integer getGroupMesageCount() {
		return this.groupMesageCount;
	}

	public void setGroupMesageCount(Integer groupMesageCount) {
		this.groupMesageCount = groupMesageCount;
	}

	/**
	 * Static, so one value is shared by all Counter instances rather than held per object.
	 */
	static Long onlinePeopleCount = 0L;

    /**
     * These also default to 0, so the two getters among them return 0 until something else fills
     * the field.
     */
    Integer newsCount = 0;
    Integer notificationCount = 0;
    Integer storyCount = 0;
    Integer unreadCount = 0;

    /**
     * Reads the same groupMesageCount field as getGroupMesageCount; e.g. after
     * setGroupMessageCount(3), both getters return 3.
     */
    public Integer getGroupMessageCount() {
        return groupMesageCount;
    }

    public void setGroupMessageCount(Integer groupMesageCount) {
        this.groupMesageCount = groupMesageCount;
    }

    public void setNewsCount(Integer newsCount) {
        this.newsCount = newsCount;
    }

    public Integer getNotificationCount() {
        return notificationCount;
    }

    public Integer getStoryCount() {
        return storyCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }
}

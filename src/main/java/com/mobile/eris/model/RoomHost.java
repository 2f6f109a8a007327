package com.mobile.eris.model;

import java.io.Serializable;

/**
 * The host of a live room as the chat translator sees it: the viewer's own id and name, and the room's host id and name.
 */
public class RoomHost extends BaseModel implements Serializable {
    Long userId;
    Long hostId;
    String userName;
    String roomName;

    public RoomHost() {
    }

    public RoomHost(int marker) {
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}

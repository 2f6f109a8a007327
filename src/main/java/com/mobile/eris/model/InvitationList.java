package com.mobile.eris.model;

import java.io.Serializable;

public class InvitationList extends BaseModel implements Serializable {
    String invitations;

    public String getInvitations() {
        return invitations;
    }
}

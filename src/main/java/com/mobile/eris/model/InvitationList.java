/*
 * A serializable holder of a list of Invitation objects, kept by reference with no copy on get or
 * set.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class InvitationList extends BaseModel implements Serializable {
    java.util.List<Invitation> invitations;

    public InvitationList() {
    }

    /**
     * The int argument is ignored, and invitations stays null as with the no-argument constructor.
     */
    public InvitationList(int marker) {
    }

    /** The recent live invitations, newest first (EffectsHelper.addRecentInvitation). */
    public java.util.List<Invitation> getInvitations() {
        return invitations;
    }

    public void setInvitations(java.util.List<Invitation> invitations) {
        this.invitations = invitations;
    }
}

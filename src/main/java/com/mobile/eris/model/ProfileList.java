/*
 * Pairs a list of FriendItem with a list of ProfileDetail under two short JSON keys. The
 * payment-named accessors read and write these same two lists.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileList extends BaseModel implements Serializable
{
    @SerializedName("a1")
    List<FriendItem> friends;
    
    @SerializedName("a2")
    List<ProfileDetail> profiles;
    
    public ProfileList()
    {
    }
    
    public ProfileList(int i)
    {
    }
    
    public final List<ProfileDetail> getProfiles()
    {
        return profiles;
    }

    public final List<FriendItem> getFriends()
    {
        return friends;
    }

    /**
     * Takes a raw ArrayList, so element types are not checked when it is stored.
     */
    public final void setProfiles(ArrayList profiles)
    {
        this.profiles = profiles;
    }

    public final void setFriends(ArrayList friends)
    {
        this.friends = friends;
    }

    public List<FriendItem> getPaymentTypes() {
        return friends;
    }

    /**
     * setPaymentTypes replaces friends and setPaymentMethods replaces profiles, the same fields
     * that setFriends and setProfiles write.
     */
    public void setPaymentTypes(List<FriendItem> friends) {
        this.friends = friends;
    }

    public void setPaymentMethods(List<ProfileDetail> profiles) {
        this.profiles = profiles;
    }
}

/*
 * Contact entry holding a nickname, avatar URL and remark, mapped to JSON under short
 * @SerializedName keys. The accessors only read and write these three fields.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactInfo extends BaseModel implements Serializable
{
    @SerializedName("a1")
    String nickname;
    
    @SerializedName("a2")
    String avatarUrl;
    
    @SerializedName("a3")
    String remark;
    
    public ContactInfo()
    {
    }
    
    /**
     * The int argument is ignored; this builds the same empty object as the no-arg constructor.
     */
    public ContactInfo(int i)
    {
    }
    
    public final String getRemark()
    {
        return remark;
    }

    public final String getNickname()
    {
        return nickname;
    }

    public final String getAvatarUrl()
    {
        return avatarUrl;
    }

    public final void setRemark(String remark)
    {
        this.remark = remark;
    }

    public final void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public final void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

}

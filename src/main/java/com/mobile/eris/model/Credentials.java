/*
 * Carries an account name and a password as Gson fields under keys a1 and a2; only the password
 * has a getter, and no method checks either value.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Credentials extends BaseModel implements Serializable {

    @SerializedName("a1")
     String account;

    @SerializedName("a2")
    String password;

    public Credentials() {
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    /**
     * The int argument is ignored, and both fields start as null, as with the no-argument
     * constructor.
     */
    public Credentials(int marker) {
    }
}

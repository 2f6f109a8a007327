/*
 * A serializable server entry holding a URI, a username and a password; the class offers setters
 * only.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class IceServer extends BaseModel implements Serializable {
    String uri;
    String username;
    String password;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

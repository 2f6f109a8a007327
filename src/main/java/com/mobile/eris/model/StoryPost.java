/*
 * Holds whether a story post was seen; it has no setter here, so a new instance reads false.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class StoryPost extends BaseModel implements Serializable {
    boolean seen;

    public boolean isSeen() {
        return seen;
    }
}

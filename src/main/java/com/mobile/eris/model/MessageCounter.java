package com.mobile.eris.model;

import java.io.Serializable;

/**
 * The number of new messages shown on a live broadcast's message button.
 */
public class MessageCounter extends BaseModel implements Serializable {
    Integer count;

    public Integer getCount() {
        return count;
    }
}

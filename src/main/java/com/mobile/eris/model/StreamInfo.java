/*
 * Holds a stream's name; it has no setter here, so a new instance returns null.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class StreamInfo extends BaseModel implements Serializable {
    String streamName;

    public String getStreamName() {
        return streamName;
    }
}

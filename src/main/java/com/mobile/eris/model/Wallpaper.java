/*
 * Pairs a wallpaper image URL with a group code; only the URL can be read back here, and both
 * start null.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Wallpaper extends BaseModel implements Serializable {
    String groupCode;
    String imageUrl;

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

/*
 * Describes one sticker within a group: the group's code, name and icon, the item's own icon, a
 * price, and two separate flags.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Sticker extends BaseModel implements Serializable {
    String groupCode;
    String groupName;
    String groupIcon;
    String itemIcon;
    /**
     * The price is kept as text and may be null, so any arithmetic on it needs the caller to parse
     * it first.
     */
    String price;
    /**
     * storeSticker and faceSticker are set independently; nothing here stops both being true or
     * both false.
     */
    boolean storeSticker;
    boolean faceSticker;

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    /**
     * groupName has a setter but no getter in this class.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isStoreSticker() {
        return storeSticker;
    }

    public void setStoreSticker(boolean storeSticker) {
        this.storeSticker = storeSticker;
    }

    public boolean isFaceSticker() {
        return faceSticker;
    }

    public void setFaceSticker(boolean faceSticker) {
        this.faceSticker = faceSticker;
    }
}

/*
 * Holds one image by name, path and numeric id, each with a plain getter and setter and no check
 * that name and path agree.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Photo extends BaseModel implements Serializable {
    String imageName;
    String imagePath;
    Long id;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

/*
 * A serializable gift with a numeric id, a file name and a file path, offering plain getters and
 * setters with no derived values.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Gift extends BaseModel implements Serializable {
    String fileName;
    String filePath;
    /**
     * Nullable, so a gift whose id was never set returns null from getId.
     */
    Integer id;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}

/*
 * A serializable description of a stored file and its owner, filled mostly through setters; only
 * the id, subtype and status can be read back through this class.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class FileData extends BaseModel implements Serializable {
    Long id;
    String subType;
    /**
     * status and subType are free strings, and the setters store any value, including null,
     * without checking it.
     */
    String status;
    Long personId;
    String fileName;
    String fileType;
    String description;
    String indicator;
    /**
     * size and smallDataHeight are nullable Integers, so an unset value stays null rather than
     * zero.
     */
    Integer size;
    Integer smallDataHeight;
    Timestamp crDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * personId and the fields set after it have no getters in this class.
     */
    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setSmallDataHeight(Integer smallDataHeight) {
        this.smallDataHeight = smallDataHeight;
    }

    public void setCrDate(Timestamp crDate) {
        this.crDate = crDate;
    }
}

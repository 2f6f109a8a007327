/*
 * Stores an access key, file name and file path for one chat face, each written by its own setter
 * without checks.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class ChatFace extends BaseModel implements Serializable {
    String accessKey;
    String fileName;
    String filePath;

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}

package com.mobile.eris.model;

import java.io.Serializable;

/**
 * One entry of the server settings list "chatFaceList" (AppConfig.getAds).
 */
public class Ad extends BaseModel implements Serializable {
}

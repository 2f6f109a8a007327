/*
 * Holds one abuse reason as a type code and a description, with plain getters and setters; its
 * text form is the description alone.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class AbuseReason extends BaseModel implements Serializable {

	String abuseType;
	String abuseDescription;

	public String getAbuseType() {
		return abuseType;
	}

	public void setAbuseType(String abuseType) {
		this.abuseType = abuseType;
	}

	public String getAbuseDescription() {
		return abuseDescription;
	}

	public void setAbuseDescription(String abuseDescription) {
		this.abuseDescription = abuseDescription;
	}

	@Override
	public String toString() {
		// Returns only the description, which is null until it is set.
		return this.abuseDescription;
	}
}

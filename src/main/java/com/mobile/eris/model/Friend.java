/*
 * Records a relation between two person ids, with creation and approval times, a relation type
 * code and an attached Person, all set and read through plain accessors.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class Friend extends BaseModel implements Serializable {

	Long id;
	Long firstPersonId;
	Long secondPersonId;
	Timestamp crDate;
	Timestamp approveDate;
	/**
	 * An integer code stored as given; this class defines no values for it and does not check it.
	 */
	Integer relationType;
	/**
	 * Set separately from the two ids; nothing here checks which of them it matches.
	 */
	Person person;

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getFirstPersonId() {
		return this.firstPersonId;
	}

	public void setFirstPersonId(Long firstPersonId) {
		this.firstPersonId = firstPersonId;
	}

	public Long getSecondPersonId() {
		return this.secondPersonId;
	}

	public void setSecondPersonId(Long secondPersonId) {
		this.secondPersonId = secondPersonId;
	}

	public Timestamp getCrDate() {
		return crDate;
	}

	public void setCrDate(Timestamp crDate) {
		this.crDate = crDate;
	}

	public Timestamp getApproveDate() {
		return this.approveDate;
	}

	public void setApproveDate(Timestamp approveDate) {
		this.approveDate = approveDate;
	}

	public Integer getRelationType() {
		return this.relationType;
	}

	public void setRelationType(Integer relationType) {
		this.relationType = relationType;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}
}

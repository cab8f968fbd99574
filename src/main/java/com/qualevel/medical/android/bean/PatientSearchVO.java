/*
 * Holds one patient search result as plain strings, filled through setters and read back through
 * getters. Every field starts as an empty string, so a getter returns "" rather than null unless a
 * setter was handed null.
 */
package com.qualevel.medical.android.bean;

import java.io.Serializable;

/**
 * One patient found by DoPatientSearch. Serializable, since it travels in fragment Bundles.
 */
public class PatientSearchVO implements Serializable {

	/**
	 * Kept fixed, so a copy written into a Bundle still passes the serialization version check
	 * after fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private String gender = "";
	private String dateOfBirth = "";
	private String phone = "";
	private String hasReports = "";
	private String patientRowId = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getDateOfBirth() {
		return dateOfBirth;
	}
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getHasReports() {
		return hasReports;
	}
	public void setHasReports(String hasReports) {
		this.hasReports = hasReports;
	}
	public String getPatientRowId() {
		return patientRowId;
	}
	public void setPatientRowId(String patientRowId) {
		this.patientRowId = patientRowId;
	}
}

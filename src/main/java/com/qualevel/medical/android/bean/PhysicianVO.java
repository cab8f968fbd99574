/*
 * Carries one physician record as strings plus two flags, filled field by field through setters.
 * Only the identifiers, the names, line1 and the two flags can be read back through getters; the
 * address, contact and personal details have setters only. Every string field starts as "" and
 * both flags start as false.
 */
package com.qualevel.medical.android.bean;

import java.io.Serializable;

/**
 * A physician as the service returns it. Serializable, since SiteVO and OrderingPhysicianVO hold
 * one; Line1 is the display text built by ParentActivityUtility.getDisplayText.
 */
public class PhysicianVO implements Serializable {

	/**
	 * Kept fixed, so a copy serialized inside a SiteVO or OrderingPhysicianVO still passes the
	 * version check after fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * rowId and id are separate strings, each set on its own; nothing in this class ties one to
	 * the other.
	 */
	private String rowId = "";
	private String fullname = "";
	private String id = "";
	private String npi = "";
	private String providernumber = "";
	private String upinnumber = "";
	private String line1 = "";
	private String address1 = "";
	private String address2 = "";
	private String dateofbirth = "";
	private String dea = "";
	private String email = "";
	private String faxnumber = "";
	private String firstName = "";
	private String gender = "";
	private String homecity = "";
	private String homephonenumber = "";
	private String homestate = "";
	private String homezip = "";
	private String title = "";
	/**
	 * The fields are boxed Boolean, but setIsactive and setIsunknown take a primitive boolean and
	 * both fields start as false. Neither can become null through this class, so the getters can
	 * be unboxed without a null check.
	 */
	private Boolean isactive = false;
	private Boolean isunknown = false;

	public String getRowId() {
		return rowId;
	}
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	public String getFullname() {
		return fullname;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNpi() {
		return npi;
	}
	public void setNpi(String npi) {
		this.npi = npi;
	}
	public String getProvidernumber() {
		return providernumber;
	}
	public void setProvidernumber(String providernumber) {
		this.providernumber = providernumber;
	}
	public String getUpinnumber() {
		return upinnumber;
	}
	public void setUpinnumber(String upinnumber) {
		this.upinnumber = upinnumber;
	}
	public String getLine1() {
		return line1;
	}
	public void setLine1(String line1) {
		this.line1 = line1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public void setDateofbirth(String dateofbirth) {
		this.dateofbirth = dateofbirth;
	}
	public void setDea(String dea) {
		this.dea = dea;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setFaxnumber(String faxnumber) {
		this.faxnumber = faxnumber;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setHomecity(String homecity) {
		this.homecity = homecity;
	}
	public void setHomephonenumber(String homephonenumber) {
		this.homephonenumber = homephonenumber;
	}
	public void setHomestate(String homestate) {
		this.homestate = homestate;
	}
	public void setHomezip(String homezip) {
		this.homezip = homezip;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Boolean getIsactive() {
		return isactive;
	}
	/**
	 * The primitive argument is autoboxed into the Boolean field.
	 */
	public void setIsactive(boolean isactive) {
		this.isactive = isactive;
	}
	public Boolean getIsunknown() {
		return isunknown;
	}
	public void setIsunknown(boolean isunknown) {
		this.isunknown = isunknown;
	}
}

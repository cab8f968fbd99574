/*
 * Holds one site record: its identifiers, name, three address lines, three Boolean flags and an
 * optional linked physician. The constructor sets every String to "" and each flag to false, so
 * those getters return non-null values. getSitePhysician is the exception and returns null until
 * setSitePhysician is called.
 */
package com.qualevel.medical.android.bean;

import java.io.Serializable;

public class SiteVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _type;
	private String SiteRowId;
	private String ID;
	private String Namespace;
	private String Name;
	private String Address1;
	private String Address2;
	private String Address3;
	/**
	 * IsActive, IsLiveSite and IsPSCSite are wrappers set to false. Unboxing them is safe after
	 * construction, but a setter given null makes later unboxing throw NullPointerException.
	 */
	private Boolean IsActive;
	private Boolean IsLiveSite;
	private Boolean IsPSCSite;
	/**
	 * Left unset by the constructor, so callers must check it for null before reading physician
	 * data.
	 */
	private PhysicianVO sitePhysician;
	
	public SiteVO(){
		this._type = "";
		this.SiteRowId = "";
		this.ID = "";
		this.Namespace = "";
		this.Name ="";
		this.Address1 = "";
		this.Address2 = "";
		this.Address3 = "";
		this.IsActive = false;
		this.IsLiveSite = false;
		this.IsPSCSite = false;
		
		
	}
	
	public String get_type() {
		return _type;
	}
	public void set_type(String _type) {
		this._type = _type;
	}
	public String getSiteRowId() {
		return SiteRowId;
	}
	public void setSiteRowId(String siteRowId) {
		SiteRowId = siteRowId;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getNamespace() {
		return Namespace;
	}
	public void setNamespace(String namespace) {
		Namespace = namespace;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getAddress1() {
		return Address1;
	}
	public void setAddress1(String address1) {
		Address1 = address1;
	}
	public String getAddress2() {
		return Address2;
	}
	public void setAddress2(String address2) {
		Address2 = address2;
	}
	
	public Boolean getIsActive() {
		return IsActive;
	}
	public void setIsActive(Boolean isActive) {
		IsActive = isActive;
	}
	public Boolean getIsLiveSite() {
		return IsLiveSite;
	}
	public void setIsLiveSite(Boolean isLiveSite) {
		IsLiveSite = isLiveSite;
	}
	public Boolean getIsPSCSite() {
		return IsPSCSite;
	}
	public void setIsPSCSite(Boolean isPSCSite) {
		IsPSCSite = isPSCSite;
	}

	/**
	 * Defaults to "" like the other two address lines.
	 */
	public String getAddress3() {
		return Address3;
	}

	public void setAddress3(String address3) {
		Address3 = address3;
	}

	public PhysicianVO getSitePhysician() {
		return sitePhysician;
	}

	public void setSitePhysician(PhysicianVO sitePhysician) {
		this.sitePhysician = sitePhysician;
	}

}

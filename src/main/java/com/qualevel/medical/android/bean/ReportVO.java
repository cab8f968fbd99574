/*
 * Holds one record that combines person fields (names, address, phones, license, identifier
 * numbers, specialties), report fields (patient, order, accession, lab, timestamps, status,
 * abnormal flag, read and note flags, token, bookmark) and exception fields. The constructor makes
 * every field non-null: person fields become a single space, report and exception fields become
 * empty strings, and the three Boolean flags become false. Some fields have two accessor spellings
 * that read and write the same field. Dates, counts and the abnormal flag are held as plain
 * Strings and are not parsed.
 */
package com.qualevel.medical.android.bean;

import java.io.Serializable;

public class ReportVO implements Serializable {

	/**
	 * Java serialization checks this value when reading. Keeping it fixed lets instances written
	 * before a compatible change, such as an added field, still be read, while changing a field's
	 * type breaks reading.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to empty rather than null, like ExceptionMessage and ExceptionDetail, so callers
	 * can read these without a null check.
	 */
	private String __type;
	private String ExceptionMessage;
	private String ExceptionDetail;
	/**
	 * This field and the person fields down to number default to a single space, not empty. An
	 * isEmpty() test on any of them returns false until a setter runs.
	 */
	private String rowId;
	private String fullName;
	private String lastName;
	private String firstName;
	private String middleinitial;
	private String title;
	private String suffix;
	private String address1;
	private String address2;
	private String homecity;
	private String homestate;
	private String homezip;
	private String phonenumber;
	private String phonenumber2;
	private String homephonenumber;
	private String faxnumber;
	private String email;
	private String gender;
	private String dateofbirth;
	private String id;
	private String license;
	private String licensestate;
	/**
	 * A Boolean wrapper set to false by the constructor. getIsactive unboxes safely unless
	 * setIsactive was given null.
	 */
	private Boolean isactive;
	private String upinnumber;
	private String dea;
	private String speciality;
	private String secondspecialty;
	private String providernumber;
	private String isunknown;
	private String npi;
	private String number;
	
	/**
	 * Report fields from here to UnreadCount default to empty strings, apart from the two Boolean
	 * flags.
	 */
	private String ReportRowId;
	private String ReportPatientRowId;
	private String ReportPatientName;
	private String ReportPatientID;
	private String ReceivedDateTime;
	private String OrderRowId;
	private String OrderNumber;
	private String EOSOrderNumber;
	private String Accession;
	private String CreatedDateTime;
	private String Status;
	private String Abnormal;
	/**
	 * Initialized to false. Passing null to setUnreadByMe makes later unboxing throw
	 * NullPointerException.
	 */
	private Boolean UnreadByMe;
	
	/**
	 * Same rule as UnreadByMe: false by default, and null only if a setter passes it.
	 */
	private Boolean HasNotes;
	private String ResultedDateTime;
	private String CollectedDateTime;
	private String Notes;
	private String labID;
	private String labName;
	/**
	 * Read and written only through getLabNPI and setLabNPI, whose spelling differs from the
	 * field's.
	 */
	private String LabNpi;
	private String labNumber;
	private String Jpg;
	private String ReportPatientDOB;
	private String ReportPatientGender;
	private String Token;
	private String Bookmark;
	/**
	 * A String, so callers must parse it before using it as a number. Its default is empty, not
	 * "0".
	 */
	private String UnreadCount;
	
	
	/**
	 * Sets two kinds of default. For example, new ReportVO().getFirstName() returns " " while
	 * getStatus() returns "". Code that tells unset fields from set ones must check for both.
	 */
	public ReportVO(){
		this.__type = "";
		this.ExceptionMessage = "";
		this.ExceptionDetail = "";
		this.rowId = " ";
		this.fullName = " ";
		this.lastName = " ";
		this.firstName = " ";
		this.middleinitial = " ";
		this.title = " ";
		this.suffix = " ";
		this.address1 = " ";
		this.address2 = " ";
		this.homecity = " ";
		this.homestate = " ";
		this.homezip = " ";
		this.phonenumber = " ";
		this.phonenumber2 = " ";
		this.homephonenumber = " ";
		this.faxnumber = " ";
		this.email = " ";
		this.gender = " ";
		this.dateofbirth = " ";
		this.id = " ";
		this.license = " ";
		this.licensestate = " ";
		this.isactive = false;
		this.upinnumber = " ";
		this.dea = " ";
		this.speciality = " ";
		this.secondspecialty = " ";
		this.providernumber = " ";
		this.isunknown = " ";
		this.npi = " ";
		this.number = " ";
		this.ReportRowId = "";
		this.ReportPatientRowId = "";
		this.ReportPatientName = "";
		this.ReportPatientID = "";
		this.ReceivedDateTime = "";
		this.OrderRowId="";
		this.OrderNumber = "";
		this.EOSOrderNumber = "";
		this.Accession = "";
		this.CreatedDateTime = "";
		this.Status = "";
		this.Abnormal = "";
		this.UnreadByMe = false;
		this.HasNotes = false;
		this.ResultedDateTime = "";
		this.CollectedDateTime ="";
		this.Notes = "";
		this.labID = "";
		this.labName = "";
		this.LabNpi = "";
		this.labNumber = "";
		this.Jpg = "";
		this.ReportPatientDOB = "";
		this.ReportPatientGender = "";
		this.Token = "";
		this.Bookmark = "";
		this.UnreadCount = "";
	}
	
	/**
	 * Same field as get_type below, so a value set through either pair is returned by both.
	 */
	public String get__type() {
		return __type;
	}
	public void set__type(String __type) {
		this.__type = __type;
	}
	
	/**
	 * Shares fullName with getFullname and setFullname, so setting through one spelling changes
	 * what the other returns.
	 */
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	/**
	 * Shares lastName with getLastname and setLastname.
	 */
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}


	public String getReportRowId() {
		return ReportRowId;
	}

	public void setReportRowId(String reportRowId) {
		ReportRowId = reportRowId;
	}

	public String getReportPatientRowId() {
		return ReportPatientRowId;
	}

	public void setReportPatientRowId(String reportPatientRowId) {
		ReportPatientRowId = reportPatientRowId;
	}

	public String getReportPatientName() {
		return ReportPatientName;
	}

	public void setReportPatientName(String reportPatientName) {
		ReportPatientName = reportPatientName;
	}

	public String getReportPatientID() {
		return ReportPatientID;
	}

	public void setReportPatientID(String reportPatientID) {
		ReportPatientID = reportPatientID;
	}

	public String getReceivedDateTime() {
		return ReceivedDateTime;
	}

	public void setReceivedDateTime(String receivedDateTime) {
		ReceivedDateTime = receivedDateTime;
	}
	
	public String getOrderRowId() {
		return OrderRowId;
	}

	public void setOrderRowId(String orderRowId) {
		OrderRowId = orderRowId;
	}

	public String getEOSOrderNumber() {
		return EOSOrderNumber;
	}

	public void setEOSOrderNumber(String eOSOrderNumber) {
		EOSOrderNumber = eOSOrderNumber;
	}

	public String getAccession() {
		return Accession;
	}

	public void setAccession(String accession) {
		Accession = accession;
	}

	public String getCreatedDateTime() {
		return CreatedDateTime;
	}

	public void setCreatedDateTime(String createdDateTime) {
		CreatedDateTime = createdDateTime;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getAbnormal() {
		return Abnormal;
	}

	public void setAbnormal(String abnormal) {
		Abnormal = abnormal;
	}

	/**
	 * Returns the wrapper. Using it in a condition unboxes it, which throws if it was set to null.
	 */
	public Boolean getUnreadByMe() {
		return UnreadByMe;
	}

	public void setUnreadByMe(Boolean unreadByMe) {
		UnreadByMe = unreadByMe;
	}

	/**
	 * Same unboxing rule as getUnreadByMe.
	 */
	public Boolean getHasNotes() {
		return HasNotes;
	}

	public void setHasNotes(Boolean hasNotes) {
		HasNotes = hasNotes;
	}

	public String getResultedDateTime() {
		return ResultedDateTime;
	}

	public void setResultedDateTime(String resultedDateTime) {
		ResultedDateTime = resultedDateTime;
	}

	public String getCollectedDateTime() {
		return CollectedDateTime;
	}

	public void setCollectedDateTime(String collectedDateTime) {
		CollectedDateTime = collectedDateTime;
	}

	public String getNotes() {
		return Notes;
	}

	public void setNotes(String notes) {
		Notes = notes;
	}

	public String getLabID() {
		return labID;
	}

	public void setLabID(String labID) {
		this.labID = labID;
	}

	public String getLabName() {
		return labName;
	}

	public void setLabName(String labName) {
		this.labName = labName;
	}

	/**
	 * Maps to the field LabNpi despite the different case in the accessor name.
	 */
	public String getLabNPI() {
		return LabNpi;
	}

	public void setLabNPI(String nPI) {
		LabNpi = nPI;
	}

	public String getLabNumber() {
		return labNumber;
	}

	public void setLabNumber(String labNumber) {
		this.labNumber = labNumber;
	}

	public String getJpg() {
		return Jpg;
	}

	public void setJpg(String jpg) {
		Jpg = jpg;
	}

	public String getReportPatientDOB() {
		return ReportPatientDOB;
	}

	public void setReportPatientDOB(String reportPatientDOB) {
		ReportPatientDOB = reportPatientDOB;
	}

	public String getReportPatientGender() {
		return ReportPatientGender;
	}

	public void setReportPatientGender(String reportPatientGender) {
		ReportPatientGender = reportPatientGender;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getBookmark() {
		return Bookmark;
	}

	public void setBookmark(String bookmark) {
		Bookmark = bookmark;
	}

	public String getUnreadCount() {
		return UnreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		UnreadCount = unreadCount;
	}

	/**
	 * Returns " " until set, per the constructor's person-field defaults.
	 */
	public String getRowId() {
		return rowId;
	}
	public void setRowId(String rowid) {
		this.rowId = rowid;
	}
	/**
	 * Alias of getFullName; both read the same fullName field.
	 */
	public String getFullname() {
		return fullName;
	}
	public void setFullname(String fullname) {
		this.fullName = fullname;
	}
	/**
	 * Alias of getLastName over the same lastName field.
	 */
	public String getLastname() {
		return lastName;
	}
	public void setLastname(String lastname) {
		this.lastName = lastname;
	}
	
	public String getFirstName() {
		return firstName;
	}
	/**
	 * The parameter is spelled in lower case, but the value is stored in firstName.
	 */
	public void setFirstName(String firstname) {
		this.firstName = firstname;
	}
	public String getMiddleinitial() {
		return middleinitial;
	}
	public void setMiddleinitial(String middleinitial) {
		this.middleinitial = middleinitial;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getHomecity() {
		return homecity;
	}
	public void setHomecity(String homecity) {
		this.homecity = homecity;
	}
	public String getHomestate() {
		return homestate;
	}
	public void setHomestate(String homestate) {
		this.homestate = homestate;
	}
	public String getHomezip() {
		return homezip;
	}
	public void setHomezip(String homezip) {
		this.homezip = homezip;
	}
	public String getPhonenumber() {
		return phonenumber;
	}
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
	public String getPhonenumber2() {
		return phonenumber2;
	}
	public void setPhonenumber2(String phonenumber2) {
		this.phonenumber2 = phonenumber2;
	}
	public String getHomephonenumber() {
		return homephonenumber;
	}
	public void setHomephonenumber(String homephonenumber) {
		this.homephonenumber = homephonenumber;
	}
	public String getFaxnumber() {
		return faxnumber;
	}
	public void setFaxnumber(String faxnumber) {
		this.faxnumber = faxnumber;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getDateofbirth() {
		return dateofbirth;
	}
	public void setDateofbirth(String dateofbirth) {
		this.dateofbirth = dateofbirth;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public String getLicensestate() {
		return licensestate;
	}
	public void setLicensestate(String licensestate) {
		this.licensestate = licensestate;
	}
	/**
	 * A wrapper like the report flags. It stays non-null unless setIsactive(null) is called.
	 */
	public Boolean getIsactive() {
		return isactive;
	}
	public void setIsactive(Boolean isactive) {
		this.isactive = isactive;
	}
	public String getUpinnumber() {
		return upinnumber;
	}
	public void setUpinnumber(String upinnumber) {
		this.upinnumber = upinnumber;
	}
	
	public String getDea() {
		return dea;
	}
	public void setDea(String dea) {
		this.dea = dea;
	}
	public String getSpeciality() {
		return speciality;
	}
	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}
	public String getSecondspecialty() {
		return secondspecialty;
	}
	public void setSecondspecialty(String secondspecialty) {
		this.secondspecialty = secondspecialty;
	}
	public String getProvidernumber() {
		return providernumber;
	}
	public void setProvidernumber(String providernumber) {
		this.providernumber = providernumber;
	}
	public String getIsunknown() {
		return isunknown;
	}
	public void setIsunknown(String isunknown) {
		this.isunknown = isunknown;
	}
	public String getNpi() {
		return npi;
	}
	public void setNpi(String npi) {
		this.npi = npi;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Alias of get__type; both pairs use the single __type field.
	 */
	public String get_type() {
		return __type;
	}

	public void set_type(String _type) {
		this.__type = _type;
	}

	/**
	 * Empty by default. Only a setter call makes it non-empty.
	 */
	public String getExceptionMessage() {
		return ExceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) {
		ExceptionMessage = exceptionMessage;
	}

	public String getExceptionDetail() {
		return ExceptionDetail;
	}

	public void setExceptionDetail(String exceptionDetail) {
		ExceptionDetail = exceptionDetail;
	}

	/**
	 * Default is "". It is independent of OrderRowId and EOSOrderNumber, which each have their own
	 * field.
	 */
	public String getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		OrderNumber = orderNumber;
	}
	
}

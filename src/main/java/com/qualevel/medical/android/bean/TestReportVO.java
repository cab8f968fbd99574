/*
 * Carries one report as a flat serializable record: a type tag and exception text, a block of
 * person fields (name, address, phones, licence and provider numbers), a block of report fields
 * (patient, order, dates, status, lab, counts), and a map from each test to its result rows.
 * Fields are set and read one by one with no validation or derived values. Several fields are
 * reachable through two accessor pairs that differ only in spelling, such as getFullName and
 * getFullname, and both pairs read and write the same field.
 */
package com.qualevel.medical.android.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TestReportVO implements Serializable{

	/**
	 * Fixed at 1, so Java serialization does not compute a new id when fields are added or
	 * renamed.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Read and written by both get__type/set__type and get_type/set_type; only this one field sits
	 * behind them.
	 */
	private String __type = "";
	/**
	 * Both exception strings start as "", so a fresh instance reports empty text rather than null.
	 */
	private String ExceptionMessage = "";
	private String ExceptionDetail = "";
	/**
	 * Every String field in this person block, from rowId through number, starts as a single space
	 * rather than "", so isEmpty() is false on a fresh instance; a trim is needed to tell an unset
	 * field from a set one.
	 */
	private String rowId = " ";
	private String fullName = " ";
	private String lastName = " ";
	private String firstName = " ";
	private String middleinitial = " ";
	private String title = " ";
	private String suffix = " ";
	private String address1 = " ";
	private String address2 = " ";
	private String homecity = " ";
	private String homestate = " ";
	private String homezip = " ";
	private String phonenumber = " ";
	private String phonenumber2 = " ";
	private String homephonenumber = " ";
	private String faxnumber = " ";
	private String email = " ";
	private String gender = " ";
	private String dateofbirth = " ";
	private String id = " ";
	private String license = " "; 
	private String licensestate = " ";
	/**
	 * Boxed and exposed as Boolean by both accessors, so setIsactive(null) is accepted and
	 * getIsactive then returns null; callers that unbox must check for it.
	 */
	private Boolean isactive = false;
	private String upinnumber = " ";
	private String dea = " ";
	private String speciality = " ";
	private String secondspecialty = " ";
	private String providernumber = " ";
	private String isunknown = " ";
	private String npi = " ";
	private String number = " ";
	
	/**
	 * From here down the string fields start as "" instead of a space, so emptiness checks behave
	 * differently from the person block above.
	 */
	private String ReportRowId = "";
	private String ReportPatientRowId = "";
	private String ReportPatientName = "";
	private String ReportPatientID = "";
	/**
	 * The received, created, resulted and collected date-time fields are kept as strings, so
	 * ordering or comparing them needs parsing by the caller.
	 */
	private String ReceivedDateTime = "";
	private String OrderRowId = "";
	private String OrderNumber = "";
	private String EOSOrderNumber = "";
	private String Accession = "";
	/**
	 * Status and Abnormal are free-form strings; nothing here restricts them to a set of values.
	 */
	private String CreatedDateTime = "";
	private String Status = "";
	private String Abnormal = "";
	/**
	 * UnreadByMe and HasNotes are boxed Booleans returned as Boolean, so they may be null if a
	 * setter passed null.
	 */
	private Boolean UnreadByMe = false;
	private Boolean HasNotes = false;
	private String ResultedDateTime = "";
	private String CollectedDateTime = "";  
	private String Notes = "";  
	private String labID = "";	
	private String labName = "";
	/**
	 * Shared by getLabNpi/setLabNpi and getLabNPI/setLabNPI; either pair reads and writes this
	 * same field.
	 */
	private String LabNpi = "";
	private String labNumber = "";
	private String Jpg = "";
	/**
	 * Patient date of birth and gender for the report, held apart from the person block's
	 * dateofbirth and gender fields above.
	 */
	private String ReportPatientDOB = "";
	private String ReportPatientGender = "";
	private String Token = "";
	private String Bookmark = "";
	/**
	 * Held as a String, not a number, so any arithmetic on it needs a parse that can fail on "" or
	 * non-digit text.
	 */
	private String UnreadCount = "";
	
	/** Nested TestListReportVO entries mapped to their results */	
	private Map<TestListReportVO, List<TestLResultListReportVO>> testListMap = null;
	
	public String getLabNpi() {
		return LabNpi;
	}
	public void setLabNpi(String labNpi) {
		LabNpi = labNpi;
	}
	/** TestReportVO GET AND SET */
	public String get__type() {
		return __type;
	}
	public void set__type(String __type) {
		this.__type = __type;
	}
	/**
	 * Same field as getFullname/setFullname further down; writing through either pair changes what
	 * both getters return.
	 */
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	/**
	 * Shares lastName with getLastname/setLastname.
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
	public Boolean getUnreadByMe() {
		return UnreadByMe;
	}
	public void setUnreadByMe(Boolean unreadByMe) {
		UnreadByMe = unreadByMe;
	}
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
	 * Same as getLabNpi; the parameter name differs but the field written is LabNpi.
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
	 * rowId is separate from ReportRowId and ReportPatientRowId; setting one does not change the
	 * others.
	 */
	public String getRowId() {
		return rowId;
	}
	public void setRowId(String rowid) {
		this.rowId = rowid;
	}
	/**
	 * Alias pair for fullName: after setFullName("A B"), getFullname() also returns "A B".
	 */
	public String getFullname() {
		return fullName;
	}
	public void setFullname(String fullname) {
		this.fullName = fullname;
	}
	/**
	 * Alias pair for lastName, matching getLastName/setLastName.
	 */
	public String getLastname() {
		return lastName;
	}
	public void setLastname(String lastname) {
		this.lastName = lastname;
	}
	/**
	 * Reads firstName, which has only this one accessor pair, unlike fullName and lastName.
	 */
	public String getFirstName() {
		return firstName;
	}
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
	 * Alias pair for __type; get__type and get_type always return the same value.
	 */
	public String get_type() {
		return __type;
	}
	public void set_type(String _type) {
		this.__type = _type;
	}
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
	public String getOrderNumber() {
		return OrderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		OrderNumber = orderNumber;
	}
	/**
	 * Returns the stored map itself, or null if setTestListMap was never called. TestListReportVO
	 * does not override equals or hashCode, so lookups find an entry only with the same key
	 * instance that was put in, not with an equal-looking copy.
	 */
	public Map<TestListReportVO, List<TestLResultListReportVO>> getTestListMap() {
		return testListMap;
	}
	/**
	 * Stores the given map reference; the result lists held as values are kept apart from each
	 * key's own testResultList, and nothing here keeps the two in step.
	 */
	public void setTestListMap(Map<TestListReportVO, List<TestLResultListReportVO>> testListMap) {
		this.testListMap = testListMap;
	}
	
}

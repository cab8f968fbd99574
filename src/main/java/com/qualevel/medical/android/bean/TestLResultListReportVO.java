/*
 * Holds one result row of a test as plain serializable strings plus one flag, with a getter and
 * setter per field and no logic between them. Every string field starts as the empty string, so a
 * fresh instance returns "" rather than null until a setter passes null in.
 */
package com.qualevel.medical.android.bean;

import java.io.Serializable;

public class TestLResultListReportVO implements Serializable {

	/**
	 * Fixed at 1 so Java serialization does not derive a new id when fields change; changing it
	 * makes earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String testResultRowId = "";
	private String testResultCode = "";
	private String testResultName = "";
	/**
	 * Kept as a boxed Boolean but read and written only through primitive boolean accessors, so it
	 * can never hold null and getTestResultHasNote never fails on unboxing.
	 */
	private Boolean testResultHasNote = false;
	private String testResultAbnormal = "";
	private String testResultNotes = "";
	private String testResultValue = "";
	private String testResultUnits = "";
	/**
	 * Stored on its own rather than built from the value and units fields: setting either of those
	 * leaves this string unchanged, so callers must set it themselves.
	 */
	private String testResultValueAndUnits = "";
	private String testResultReferenceRange = "";
	private String testResultLOINCValue = "";
	
	/** TestLResultListReportVO GET AND SET */
	public String getTestResultRowId() {
		return testResultRowId;
	}
	public void setTestResultRowId(String testResultRowId) {
		this.testResultRowId = testResultRowId;
	}
	public String getTestResultCode() {
		return testResultCode;
	}
	public void setTestResultCode(String testResultCode) {
		this.testResultCode = testResultCode;
	}
	
	public String getTestResultName() {
		return testResultName;
	}
	public void setTestResultName(String testResultName) {
		this.testResultName = testResultName;
	}
	public boolean getTestResultHasNote() {
		return testResultHasNote;
	}
	public void setTestResultHasNote(boolean testResultHasNote) {
		this.testResultHasNote = testResultHasNote;
	}
	
	public String getTestResultAbnormal() {
		return testResultAbnormal;
	}
	public void setTestResultAbnormal(String testResultAbnormal) {
		this.testResultAbnormal = testResultAbnormal;
	}
	public String getTestResultNotes() {
		return testResultNotes;
	}
	public void setTestResultNotes(String testResultNotes) {
		this.testResultNotes = testResultNotes;
	}
	public String getTestResultValue() {
		return testResultValue;
	}
	public void setTestResultValue(String testResultValue) {
		this.testResultValue = testResultValue;
	}
	public String getTestResultUnits() {
		return testResultUnits;
	}
	public void setTestResultUnits(String testResultUnits) {
		this.testResultUnits = testResultUnits;
	}
	public String getTestResultValueAndUnits() {
		return testResultValueAndUnits;
	}
	public void setTestResultValueAndUnits(String testResultValueAndUnits) {
		this.testResultValueAndUnits = testResultValueAndUnits;
	}
	public String getTestResultReferenceRange() {
		return testResultReferenceRange;
	}
	public void setTestResultReferenceRange(String testResultReferenceRange) {
		this.testResultReferenceRange = testResultReferenceRange;
	}
	public String getTestResultLOINCValue() {
		return testResultLOINCValue;
	}
	public void setTestResultLOINCValue(String testResultLOINCValue) {
		this.testResultLOINCValue = testResultLOINCValue;
	}
	
	
}

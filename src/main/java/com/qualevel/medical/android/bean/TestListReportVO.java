/*
 * Describes one ordered test: its identity, note and status strings, an optional lab record, a
 * flag with isExpanded/setExpanded accessors, and the list of its result rows. Strings default to
 * "", while the lab record and result list start as null, so callers must check both before use.
 */
package com.qualevel.medical.android.bean;

import java.io.Serializable;
import java.util.List;

public class TestListReportVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String testRowId = "";
	private String testCode = "";
	private String testName = "";
	/**
	 * Callers must pass a non-null value to setTestHasNote: the getter unboxes this field to a
	 * primitive boolean and throws NullPointerException on null.
	 */
	private Boolean testHasNote = false;
	private String testHasAbnormal = "";
	private String orderTestNotes = "";
	private String testStatus = "";
	private LabVO labResult = null;
	private boolean isExpanded = false;
	/** Nested TestLResultListReportVO list */
	private List<TestLResultListReportVO> testResultList = null;
	
	/** TestListReportVO GET AND SET */
	public String getTestRowId() {
		return testRowId;
	}
	public void setTestRowId(String testRowId) {
		this.testRowId = testRowId;
	}
	public String getTestCode() {
		return testCode;
	}
	public void setTestCode(String testCode) {
		this.testCode = testCode;
	}
	public String getTestName() {
		return testName;
	}
	public void setTestName(String testName) {
		this.testName = testName;
	}
	public boolean getTestHasNote() {
		return testHasNote;
	}
	public void setTestHasNote(Boolean testHasNote) {
		this.testHasNote = testHasNote;
	}
	public String getTestHasAbnormal() {
		return testHasAbnormal;
	}
	public void setTestHasAbnormal(String testHasAbnormal) {
		this.testHasAbnormal = testHasAbnormal;
	}
	public String getOrderTestNotes() {
		return orderTestNotes;
	}
	public void setOrderTestNotes(String orderTestNotes) {
		this.orderTestNotes = orderTestNotes;
	}
	public String getTestStatus() {
		return testStatus;
	}
	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it are seen by this object; it is
	 * null until setTestResultList is called.
	 */
	public List<TestLResultListReportVO> getTestResultList() {
		return testResultList;
	}
	public void setTestResultList(List<TestLResultListReportVO> testResultList) {
		this.testResultList = testResultList;
	}
	public LabVO getLabResult() {
		return labResult;
	}
	public void setLabResult(LabVO labResult) {
		this.labResult = labResult;
	}
	public boolean isExpanded() {
		return isExpanded;
	}
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	
	
}

package com.qualevel.medical.android.bean;

import java.io.Serializable;

/**
 * The lab that performed a test, as the report's TestList gives it.
 */
public class LabVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String labID = "";
	private String labNumber = "";
	private String labName = "";

	public void setLabID(String labID) {
		this.labID = labID;
	}
	public void setLabNumber(String labNumber) {
		this.labNumber = labNumber;
	}
	public void setLabName(String labName) {
		this.labName = labName;
	}
}

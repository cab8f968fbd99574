/*
 * Holds a checked flag, a UPINNumber, a full name and a rowId, plus an optional linked
 * PhysicianVO. No constructor sets defaults, so the Strings start null and isChecked starts false.
 */
package com.qualevel.medical.android.bean;

import java.io.Serializable;

public class OrderingPhysicianVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean isChecked;
	private String UPINNumber;
	private String fullName;
	private String rowId;
	
	/**
	 * Stays null until setPhysicicanVO is called, so callers must check it before reading
	 * physician data.
	 */
	private PhysicianVO physicicanVO = null;	
	
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public String getUPINNumber() {
		return UPINNumber;
	}
	public void setUPINNumber(String uPINNumber) {
		UPINNumber = uPINNumber;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getRowId() {
		return rowId;
	}
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	public PhysicianVO getPhysicicanVO() {
		return physicicanVO;
	}
	public void setPhysicicanVO(PhysicianVO physicicanVO) {
		this.physicicanVO = physicicanVO;
	}
	
	
}

/*
 * Holds one caption/value pair with an order key and a numeric id. The constructor sets the three
 * Strings to empty so their getters return non-null; id stays 0 until setId.
 */
package com.qualevel.medical.android.bean;

import java.io.Serializable;

public class PatientDetailsVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	

	private int id;
	/**
	 * Kept as a String, so comparing orders as text puts "10" before "2".
	 */
	private String ElementOrder;
	private String ElementCaption;
	private String ElementValue;
	
	public PatientDetailsVO(){
		this.ElementOrder = "";
		this.ElementCaption = "";
		this.ElementValue = "";
	}
	
	public String getElementOrder() {
		return ElementOrder;
	}
	public void setElementOrder(String elementOrder) {
		ElementOrder = elementOrder;
	}
	public String getElementCaption() {
		return ElementCaption;
	}
	public void setElementCaption(String elementCaption) {
		ElementCaption = elementCaption;
	}
	public String getElementValue() {
		return ElementValue;
	}
	public void setElementValue(String elementValue) {
		ElementValue = elementValue;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}

/*
 * Holds a type tag, a session id string, a password-expired flag and exception text as
 * serializable fields with plain accessors; strings default to "" and the flag to false.
 */
package com.qualevel.medical.android.bean;

import java.io.Serializable;

public class UserVO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String _type = "";
	private String SessionID = "";
	/**
	 * Boxed Boolean returned as Boolean, so it is null after setPasswordExpired(null) and callers
	 * that unbox need a null check.
	 */
	private Boolean PasswordExpired = false;	
	private String ExceptionMessage = "";
	private String ExceptionDetail = "";

	
	public String get_type() {
		return _type;
	}
	public void set_type(String _type) {
		this._type = _type;
	}
	public String getSessionID() {
		return SessionID;
	}
	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}
	public Boolean getPasswordExpired() {
		return PasswordExpired;
	}
	public void setPasswordExpired(Boolean passwordExpired) {
		PasswordExpired = passwordExpired;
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
}

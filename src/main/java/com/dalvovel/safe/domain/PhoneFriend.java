/*
 * Holds one phone contact's sid, sname and sphone as strings, with plain getters and setters and
 * no validation.
 */
package com.dalvovel.safe.domain;

/**
 * 紧急联系人中的电话联系人
 */
public class PhoneFriend {
	private String sid;
	private String sname;
	private String sphone;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getSphone() {
		return sphone;
	}

	public void setSphone(String sphone) {
		this.sphone = sphone;
	}
}

/*
 * Holds one friend-request notice: rid, ruid, runickname, rrelid, rrelnickname and rstatus as
 * strings, plus the boolean is_myrequest. It has only plain getters and setters, with no checks.
 * Strings stay null and the flag stays false until set.
 */
package com.dalvovel.safe.domain;

/**
 * 好友请求通知
 */
public class NewFriendsNotifacation {
	private String rid;
	private String ruid;
	private String runickname;
	private String rrelid;
	private String rrelnickname;
	private String rstatus;
	private boolean is_myrequest;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getRuid() {
		return ruid;
	}

	public void setRuid(String ruid) {
		this.ruid = ruid;
	}

	public String getRunickname() {
		return runickname;
	}

	public void setRunickname(String runickname) {
		this.runickname = runickname;
	}

	public String getRrelid() {
		return rrelid;
	}

	public void setRrelid(String rrelid) {
		this.rrelid = rrelid;
	}

	public String getRrelnickname() {
		return rrelnickname;
	}

	public void setRrelnickname(String rrelnickname) {
		this.rrelnickname = rrelnickname;
	}

	public String getRstatus() {
		return rstatus;
	}

	public void setRstatus(String rstatus) {
		this.rstatus = rstatus;
	}

	/**
	 * The getter name is built from the field name, which gives isIs_myrequest.
	 */
	public boolean isIs_myrequest() {
		return is_myrequest;
	}

	public void setIs_myrequest(boolean is_myrequest) {
		this.is_myrequest = is_myrequest;
	}
}

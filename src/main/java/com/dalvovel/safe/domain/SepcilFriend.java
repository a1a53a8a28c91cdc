/*
 * Holds one friend location record with nickname, share flag, user id, coordinates, place, time,
 * note and status, all as Strings with plain accessors. Unlike AllFriendsLocation, the coordinates
 * and time stay in text form here, so any numeric use needs the caller to parse them first.
 */
package com.dalvovel.safe.domain;

import java.io.Serializable;

/**
 * 好友的seralizable
 * 
 *
 */
public class SepcilFriend implements Serializable{

	
	/**
	 * Fixed at 1 so the serialized class identity stays stable across field edits.
	 */
	private static final long serialVersionUID = 1L;
	    private String c_U_NICKNAME;
	    private String c_IS_SHARE;          //share
		
		private String c_U_ID; 
		private String c_LONGIT;
		private String c_ALTIT;
	    private String c_PLACE; 
		private String c_TIME;
	    private String c_NOTE;
	    private String c_STATUS;
	
	public String getC_U_NICKNAME() {
		return c_U_NICKNAME;
	}
	public void setC_U_NICKNAME(String c_U_NICKNAME) {
		this.c_U_NICKNAME = c_U_NICKNAME;
	}
	public String getC_IS_SHARE() {
		return c_IS_SHARE;
	}
	public void setC_IS_SHARE(String c_IS_SHARE) {
		this.c_IS_SHARE = c_IS_SHARE;
	}
	public String getC_U_ID() {
		return c_U_ID;
	}
	public void setC_U_ID(String c_U_ID) {
		this.c_U_ID = c_U_ID;
	}
	/**
	 * Returns the raw String; no number format is checked on set or get.
	 */
	public String getC_LONGIT() {
		return c_LONGIT;
	}
	public void setC_LONGIT(String c_LONGIT) {
		this.c_LONGIT = c_LONGIT;
	}
	public String getC_ALTIT() {
		return c_ALTIT;
	}
	public void setC_ALTIT(String c_ALTIT) {
		this.c_ALTIT = c_ALTIT;
	}
	public String getC_PLACE() {
		return c_PLACE;
	}
	public void setC_PLACE(String c_PLACE) {
		this.c_PLACE = c_PLACE;
	}
	public String getC_TIME() {
		return c_TIME;
	}
	public void setC_TIME(String c_TIME) {
		this.c_TIME = c_TIME;
	}
	public String getC_NOTE() {
		return c_NOTE;
	}
	public void setC_NOTE(String c_NOTE) {
		this.c_NOTE = c_NOTE;
	}
	public String getC_STATUS() {
		return c_STATUS;
	}
	public void setC_STATUS(String c_STATUS) {
		this.c_STATUS = c_STATUS;
	}
	/**
	 * Prints all nine instance fields in declaration order; nulls appear as the text null.
	 */
	@Override
	public String toString() {
		return "SepcilFriend [c_U_NICKNAME=" + c_U_NICKNAME + ", c_IS_SHARE="
				+ c_IS_SHARE + ", c_U_ID=" + c_U_ID + ", c_LONGIT=" + c_LONGIT
				+ ", c_ALTIT=" + c_ALTIT + ", c_PLACE=" + c_PLACE + ", c_TIME="
				+ c_TIME + ", c_NOTE=" + c_NOTE + ", c_STATUS=" + c_STATUS
				+ "]";
	}
	
	
	

}

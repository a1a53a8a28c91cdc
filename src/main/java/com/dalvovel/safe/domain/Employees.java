/*
 * Holds one user's location and profile record: id, place, time, note, status, nickname, share
 * flag, sex, two coordinates and a point string. Each field has a plain getter and setter with no
 * checks, so any field may be null. Unlike AllFriendsLocation, point and c_TIME are Strings here.
 */
package com.dalvovel.safe.domain;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class shape and any change to the
 * fields alters it.
 */
public class Employees implements Serializable{
	
	
	private String point;
	
	//用户id
	private String c_U_ID;
	//地址
	private String c_PLACE;
	//时间
	private String c_TIME;
	//备注
	private String c_NOTE;
	//登录状态
	private String c_STATUS;
	//用户昵称
	private String c_U_NICKNAME; 
	//是否共享
	private  String c_IS_SHARE;
	//经度
	private Double c_LONGIT;
	//纬度
	private Double c_ALTIT;
	//性别
	private String c_SEX;
	
	public String getPoint() {
		return point;
	}
	
	public String getC_SEX() {
		return c_SEX;
	}

	public void setC_SEX(String c_SEX) {
		this.c_SEX = c_SEX;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getC_U_ID() {
		return c_U_ID;
	}
	public void setC_U_ID(String c_U_ID) {
		this.c_U_ID = c_U_ID;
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
	/**
	 * Returns a boxed Double that is null until set; unboxing it then throws NullPointerException.
	 */
	public Double getC_LONGIT() {
		return c_LONGIT;
	}
	public void setC_LONGIT(Double c_LONGIT) {
		this.c_LONGIT = c_LONGIT;
	}
	public Double getC_ALTIT() {
		return c_ALTIT;
	}
	public void setC_ALTIT(Double c_ALTIT) {
		this.c_ALTIT = c_ALTIT;
	}

	
	
	/**
	 * Prints every field except c_SEX; null fields appear as the text null.
	 */
	@Override
	public String toString() {
		return "Employees [point=" + point + ", c_U_ID=" + c_U_ID + ", c_PLACE="
				+ c_PLACE + ", c_TIME=" + c_TIME + ", c_NOTE=" + c_NOTE
				+ ", c_STATUS=" + c_STATUS + ", c_U_NICKNAME=" + c_U_NICKNAME
				+ ", c_IS_SHARE=" + c_IS_SHARE + ", c_LONGIT=" + c_LONGIT
				+ ", c_ALTIT=" + c_ALTIT + "]";
	}
	

}

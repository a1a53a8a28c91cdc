/*
 * Holds one location record as a serializable bean: status, place, note, nickname, share flag,
 * user id, two coordinates, a time value and a Point. Every field starts null and is set only
 * through its setter. Nothing checks one field against another or derives one from another, so
 * point and the two coordinates are stored on their own and can disagree.
 */
package com.dalvovel.safe.domain;

import java.io.Serializable;

/**
 * 全部好友的seralizable
 * 
 *
 */
public class AllFriendsLocation implements Serializable{


	/**
	 * Kept fixed at 1 so the serialized class identity does not shift when fields are added or
	 * removed; without it Java would compute one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private Point point;
	private String c_STATUS;  //状态
	  
    private String c_PLACE;      //地址
    private String c_NOTE;            //备注
 
    private String c_U_NICKNAME;  //用户昵称
   
    private String c_IS_SHARE;          //共享
	private String c_U_ID;           //uid
    /**
     * Boxed Double, null until set; unboxing it while null throws NullPointerException.
     */
    private Double c_LONGIT;   //经度
     
    
    private Double c_ALTIT;   //纬度
     
    
    /**
     * A Long here, while Employees and SepcilFriend keep their time value as a String.
     */
    private Long c_TIME;
    
    
	public Point getPoint() {
		return point;
	}
	public void setPoint(Point point) {
		this.point = point;
	}
	public String getC_STATUS() {
		return c_STATUS;
	}
	public void setC_STATUS(String c_STATUS) {
		this.c_STATUS = c_STATUS;
	}
	public String getC_PLACE() {
		return c_PLACE;
	}
	public void setC_PLACE(String c_PLACE) {
		this.c_PLACE = c_PLACE;
	}
	public String getC_NOTE() {
		return c_NOTE;
	}
	public void setC_NOTE(String c_NOTE) {
		this.c_NOTE = c_NOTE;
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
	public String getC_U_ID() {
		return c_U_ID;
	}
	public void setC_U_ID(String c_U_ID) {
		this.c_U_ID = c_U_ID;
	}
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
	public Long getC_TIME() {
		return c_TIME;
	}
	public void setC_TIME(Long c_TIME) {
		this.c_TIME = c_TIME;
	}
	
	
	@Override
	public String toString() {
		// Concatenation prints null fields as the text null and renders point through its own
		// toString.
		return "AllFriendsLocation [point=" + point + ", c_STATUS=" + c_STATUS
				+ ", c_PLACE=" + c_PLACE + ", c_NOTE=" + c_NOTE
				+ ", c_U_NICKNAME=" + c_U_NICKNAME + ", c_IS_SHARE="
				+ c_IS_SHARE + ", c_U_ID=" + c_U_ID + ", c_LONGIT=" + c_LONGIT
				+ ", c_ALTIT=" + c_ALTIT + ", c_TIME=" + c_TIME + "]";
	}
	
	

}

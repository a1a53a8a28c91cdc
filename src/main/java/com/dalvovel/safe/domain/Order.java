/*
 * Holds one service order record for a customer side and an engineer side: nicknames, ids, problem
 * description, satisfaction, fee, position, two coordinates, start and finish times, media URLs,
 * status, note and comment. Each field is set and read through plain accessors, with no checks and
 * no derived values. The boxed number fields stay null until set. The two time fields use
 * different types, so callers must handle each one on its own terms.
 */
package com.dalvovel.safe.domain;

import java.io.Serializable;

/**
 * 订单的seralizable
 * 
 *
 */
public class Order implements Serializable{

	/**
	 * Fixed at 1 so the serialized class identity does not change when fields are edited.
	 */
	private static final long serialVersionUID = 1L;
	
	private String hunickname;    //客户昵称
	
	private String henickname;    //工程师昵称
	private String hid;
	
	private String huid;     //客户userid 
	 
	private String hsatis;    //满意度
	
	private String hdesc;     //问题描述
	
	/**
	 * Boxed Double: null until set, and using it in arithmetic while null throws
	 * NullPointerException on unboxing.
	 */
	private Double hmoney;     //费用
	
	private String hpos;    //位置
	private Double hlongit;
	private Double haltit;
	
	/**
	 * A Long while hftime is a String, so start and end cannot be compared without converting one
	 * of them.
	 */
	private Long hstime;    //开始时间
	private String hftime;      //结束时间
	
	private String hurl;
	
	private String haudiourl;
	
	private String hstatus;
	
	private String heid;
	
	private String hnote;
	
	private String hcomment;

	public String getHunickname() {
		return hunickname;
	}

	public void setHunickname(String hunickname) {
		this.hunickname = hunickname;
	}

	public String getHenickname() {
		return henickname;
	}

	public void setHenickname(String henickname) {
		this.henickname = henickname;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getHuid() {
		return huid;
	}

	public void setHuid(String huid) {
		this.huid = huid;
	}

	public String getHsatis() {
		return hsatis;
	}

	public void setHsatis(String hsatis) {
		this.hsatis = hsatis;
	}

	public String getHdesc() {
		return hdesc;
	}

	public void setHdesc(String hdesc) {
		this.hdesc = hdesc;
	}

	public String getHpos() {
		return hpos;
	}

	public void setHpos(String hpos) {
		this.hpos = hpos;
	}

	/**
	 * Returns the stored reference as is; no rounding or currency scaling is applied.
	 */
	public Double getHmoney() {
		return hmoney;
	}

	/**
	 * Accepts any Double, including null, negative or NaN; nothing here restricts the fee.
	 */
	public void setHmoney(Double hmoney) {
		this.hmoney = hmoney;
	}

	public Double getHlongit() {
		return hlongit;
	}

	public void setHlongit(Double hlongit) {
		this.hlongit = hlongit;
	}

	public Double getHaltit() {
		return haltit;
	}

	public void setHaltit(Double haltit) {
		this.haltit = haltit;
	}

	/**
	 * Returned as the boxed Long, so callers comparing times must check for null first.
	 */
	public Long getHstime() {
		return hstime;
	}

	public void setHstime(Long hstime) {
		this.hstime = hstime;
	}

	public String getHftime() {
		return hftime;
	}

	public void setHftime(String hftime) {
		this.hftime = hftime;
	}

	public String getHurl() {
		return hurl;
	}

	public void setHurl(String hurl) {
		this.hurl = hurl;
	}

	public String getHaudiourl() {
		return haudiourl;
	}

	public void setHaudiourl(String haudiourl) {
		this.haudiourl = haudiourl;
	}

	public String getHstatus() {
		return hstatus;
	}

	public void setHstatus(String hstatus) {
		this.hstatus = hstatus;
	}

	public String getHeid() {
		return heid;
	}

	public void setHeid(String heid) {
		this.heid = heid;
	}

	public String getHnote() {
		return hnote;
	}

	public void setHnote(String hnote) {
		this.hnote = hnote;
	}

	public String getHcomment() {
		return hcomment;
	}

	public void setHcomment(String hcomment) {
		this.hcomment = hcomment;
	}

	/**
	 * Lists all eighteen fields in declaration order; null values print as the text null.
	 */
	@Override
	public String toString() {
		return "Order [hunickname=" + hunickname + ", henickname=" + henickname
				+ ", hid=" + hid + ", huid=" + huid + ", hsatis=" + hsatis
				+ ", hdesc=" + hdesc + ", hmoney=" + hmoney + ", hpos=" + hpos
				+ ", hlongit=" + hlongit + ", haltit=" + haltit + ", hstime="
				+ hstime + ", hftime=" + hftime + ", hurl=" + hurl
				+ ", haudiourl=" + haudiourl + ", hstatus=" + hstatus
				+ ", heid=" + heid + ", hnote=" + hnote + ", hcomment="
				+ hcomment + "]";
	}
	
	
}

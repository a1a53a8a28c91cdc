/*
 * Holds one friend relationship record between a requesting side and a responding side: ids for
 * each, both nicknames, the responder's group and image URL, auth, status, time, note and an
 * rmodel value. Every field is a String passed through plain getters and setters with no
 * validation, so any of them may be null or empty.
 */
package com.dalvovel.safe.domain;

import java.io.Serializable;

/**
 * 好友的seralizable
 * 
 *
 */
public class Friends implements Serializable{

	
	/**
	 * Fixed at 1 so the serialized class identity does not shift when fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The only field whose accessors sit beside its declaration; declaration order has no effect
	 * on behaviour.
	 */
	private String rmodel;	
	
	public String getRmodel() {
		return rmodel;
	}
	public void setRmodel(String rmodel) {
		this.rmodel = rmodel;
	}
	private String rid;  //主键id
    
    private String rstatus;	 //最后出现的状态
    
    private String rtime;        //请求时间
    
    private String rnote;     //备注
 
    private String rauth;    //好友状态
    
    private String raid;      //请求方id
    
    private String rbid;      //响应方id
	
    private String rbgroup;    //响应方角色
	 
    
    private String rburl;    //好友头像
    
    private String ranickname; 
    private String rbnickname;
	
	
	
	public String getRanickname() {
		return ranickname;
	}
	public void setRanickname(String ranickname) {
		this.ranickname = ranickname;
	}
	public String getRbnickname() {
		return rbnickname;
	}
	public void setRbnickname(String rbnickname) {
		this.rbnickname = rbnickname;
	}
	
	
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getRstatus() {
		return rstatus;
	}
	public void setRstatus(String rstatus) {
		this.rstatus = rstatus;
	}
	public String getRtime() {
		return rtime;
	}
	public void setRtime(String rtime) {
		this.rtime = rtime;
	}
	public String getRnote() {
		return rnote;
	}
	public void setRnote(String rnote) {
		this.rnote = rnote;
	}
	public String getRauth() {
		return rauth;
	}
	public void setRauth(String rauth) {
		this.rauth = rauth;
	}
	public String getRaid() {
		return raid;
	}
	public void setRaid(String raid) {
		this.raid = raid;
	}
	public String getRbid() {
		return rbid;
	}
	public void setRbid(String rbid) {
		this.rbid = rbid;
	}
	public String getRbgroup() {
		return rbgroup;
	}
	public void setRbgroup(String rbgroup) {
		this.rbgroup = rbgroup;
	}
	public String getRburl() {
		return rburl;
	}
	public void setRburl(String rburl) {
		this.rburl = rburl;
	}
	
	/**
	 * Includes all twelve instance fields but puts rmodel last, though it is declared first; null
	 * values print as the text null.
	 */
	@Override
	public String toString() {
		return "Friends [rid=" + rid + ", rstatus=" + rstatus + ", rtime="
				+ rtime + ", rnote=" + rnote + ", rauth=" + rauth + ", raid="
				+ raid + ", rbid=" + rbid + ", rbgroup=" + rbgroup + ", rburl="
				+ rburl + ", ranickname=" + ranickname + ", rbnickname="
				+ rbnickname + ", rmodel=" + rmodel + "]";
	}

	

}

/*
 * Holds one saved place record: ids, name, address text, a cstauts value, two list strings and two
 * Double coordinates, each read and written through plain accessors with no checks. Each list is
 * kept as a single String, and this class never splits it into entries.
 */
package com.dalvovel.safe.domain;

import java.io.Serializable;

public class SafePlace implements Serializable{

	/**
	 * Fixed at 1 so the serialized class identity stays stable across field edits.
	 */
	private static final long serialVersionUID = 1L;
	
	private String cid;
	
	private String cuid;  
 
    private String cname;
     
    private String cplace;            //地址
 
    private String cstauts;
    
    private String clist;
    
    
	private String cfidlist;      //好友
	
    /**
     * Boxed Double, null until set; unboxing a null value throws NullPointerException.
     */
    private Double clongit;   //位置
     
    private Double caltit;
	public String getClist() {
		return clist;
	}
	public void setClist(String clist) {
		this.clist = clist;
	}

	public String getCfidlist() {
		return cfidlist;
	}
	public void setCfidlist(String cfidlist) {
		this.cfidlist = cfidlist;
	}


	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCuid() {
		return cuid;
	}
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}
 
	
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getCplace() {
		return cplace;
	}
	public void setCplace(String cplace) {
		this.cplace = cplace;
	}
 
	
	public String getCstauts() {
		return cstauts;
	}
	public void setCstauts(String cstauts) {
		this.cstauts = cstauts;
	}

	public Double getClongit() {
		return clongit;
	}
	public void setClongit(Double clongit) {
		this.clongit = clongit;
	}
	public Double getCaltit() {
		return caltit;
	}
	public void setCaltit(Double caltit) {
		this.caltit = caltit;
	}
	/**
	 * Prints every instance field; nulls appear as the text null.
	 */
	@Override
	public String toString() {
		return "SafePlace [cid=" + cid + ", cuid=" + cuid 
				+ ", cname=" + cname + ", cplace=" + cplace 
				+ ", cstauts=" + cstauts 
				+ ", clist=" + clist + ", cfidlist=" + cfidlist 
				 + ", clongit=" + clongit
				+ ", caltit=" + caltit + "]";
	}
	
	
}

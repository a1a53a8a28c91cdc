/*
 * Public String fields only, with no accessors or checks; unlike Order it is not Serializable.
 */
package com.dalvovel.safe.domain;

/**
 * 积分bean
 * 
 *
 */
public class IntegralBean {
	
	public String cuid;
	public String clongit;
	public String cpos;
	public String ctime;
	public String cmoney;
	public String cunickname;
	public String cnote;
	public String ctype;
	public String cid;
	public String caltit;
}

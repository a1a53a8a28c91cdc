/*
 * One tip entry held in public String fields, with no accessors, checks or serialization support.
 */
package com.dalvovel.safe.domain;

/**
 * 安全提示bean
 * 
 *
 */
public class SafeTipsBean {
	
	public String  author;
	public String  content;
	public String  createTime;
	public String  imagesUrl;
	public String  note;
	public String  publishTime;
	public String  tipId;
	public String  title;
	
}

package com.dalvovel.safe.domain;

/**
 * 点赞的人
 */
public class ZanBean {
	/**
	 * Plain public fields, read and filled directly without accessors.
	 */
	public String luico;     //头像
	public String luid;      //用户id
	public String lunickname;  //昵称
}

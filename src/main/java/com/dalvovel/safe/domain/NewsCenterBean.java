/*
 * Holds one notice message as public String fields covering sender and receiver sides, text,
 * place, coordinates, status, type, time and URL; nothing validates them.
 */
package com.dalvovel.safe.domain;

/**
 * 消息中心bean
 * 
 *
 */
public class NewsCenterBean {
	
	public String altitude ; 
	public String content ; 
 
	public String longitude ; 
	public String noticeId ; 
	public String note ; 
	public String place ;
	public String receverId ; 
	
	public String receverNickname ;
	public String senderId ; 
	public String senderNcikname ; 
	public String status ; 
	public String time ; 
	public String title ; 
	public String type ; 
	public String url ; 

}

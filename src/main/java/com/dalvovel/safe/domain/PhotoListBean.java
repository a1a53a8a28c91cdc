/*
 * Holds one photo group with its owner, position, counts and two lists, photoRecords and comments,
 * which are built from the nested Photos and Comments types. All scalar values are public Strings
 * with no accessors.
 */
package com.dalvovel.safe.domain;

import java.io.Serializable;
import java.util.List;

public class PhotoListBean implements Serializable{

	public String photos;
	public String position;
	public String ownerId;
	public String groupId;
	public String content;
	public String date;
	public String imageCount;
	public String altitude;
	public String ownerName;
	public String commentCount;
	public List<Photos> photoRecords;
	public List<Comments> comments;
	public String isMyLaud;
	public String longtitude;
	public String laudCount;
	
	
	/**
	 * Non-static inner class, so each instance needs an enclosing PhotoListBean (bean.new
	 * Photos()), and serializing it also writes that enclosing bean.
	 */
	public class Photos implements Serializable{
		public String photoId;
		public String size;
		public String url;
		public String laud;
		public String isMyLaud;
		
	}
	
	
	/**
	 * The same inner-class rule as Photos applies here.
	 */
	public class Comments implements Serializable{
		public String commentId;
		public String beReplyId;
		public String beReplyName;
		public String replyAltitude;
		public String replyContent;
		public String replyId;
		public String replyLongitude;
		public String replyName;
		public String replyPos;
		public String replyTime;
		
	}
	
}

/*
 * Public String fields with no accessors; callers set and read the photo and owner values
 * directly.
 */
package com.dalvovel.safe.domain;

import java.io.Serializable;

public class AllStateBean implements Serializable{

	public String ownerHeadIco;
	public String ownerId;
	public String ownerNickname;
	public String isMyLaud;
	public String size;
	public String photoId;
	public String url;
	public String laud;
	public String dateTime;
	
}

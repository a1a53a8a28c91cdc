/*
 * Extends the chat library's EMContact with this app's profile fields and three display values:
 * unreadMsgCount, header and avatar. Identity comes only from the inherited username. equals and
 * hashCode ignore every field declared here, so two Users with the same username match even when
 * their profiles differ. All other members are plain accessors with no checks.
 */
package com.dalvovel.safe.domain;

import com.easemob.chat.EMContact;

/**
 * Being a subclass, any User can be passed wherever an EMContact is accepted.
 */
public class User extends EMContact {
	
	/**
	 * Primitive int, so it starts at 0 rather than null.
	 */
	private int unreadMsgCount;
	private String header;
	private String avatar;
	
	private String unickname;      //昵称
	
	private String uid;   			//用户id
	
	/**
	 * Separate from uhimgurl; setting one leaves the other unchanged.
	 */
	private String uhimg_URL;   //头像url
	
	private String uname;
	
	
	private String utoken;
	
	private String upwd;        //密码
	
	private String usex;        //性别

	private String ubirth;      //生日
	
	private String urefid;      //关联id
	
	private String urefname;    //关联name
	
	private String urest;         //余额
	
	private String uonline;      //在线状态 
	
	private String ustatus;         //状态
	
	private String uemtoken;      //环信的token
	
	private String uregdate;      //注册时间
	
	private String unote;         //备注
	
	private String urole;         //角色
	private String ufreezedate;   //冻结时间
	
	private String usignname;     //个性签名
	
	/**
	 * ucredit and ulevel are primitive ints, so they default to 0 and can never be null.
	 */
	private int ucredit;            //信誉
	
	private int ulevel;             //等级
	
	private String uapply;
	
	private String uhimgurl;       //用户头像
	
	private String uidcard;

	public String getUidcard() {
		return uidcard;
	}

	public void setUidcard(String uidcard) {
		this.uidcard = uidcard;
	}

	public String getUhimgurl() {
		return uhimgurl;
	}
	
	public String getUapply() {
		return uapply;
	}

	public void setUapply(String uapply) {
		this.uapply = uapply;
	}

	
	public void setUhimgurl(String uhimgurl) {
		this.uhimgurl = uhimgurl;
	}

	
	public int getUcredit() {
		return ucredit;
	}

	public void setUcredit(int ucredit) {
		this.ucredit = ucredit;
	}

	public int getUlevel() {
		return ulevel;
	}

	public void setUlevel(int ulevel) {
		this.ulevel = ulevel;
	}

	public String getUsignname() {
		return usignname;
	}

	public void setUsignname(String usignname) {
		this.usignname = usignname;
	}

	/**
	 * Only the implicit super() runs, and no field declared here is set.
	 */
	public User() {

	}

	/**
	 * Writes the inherited username field directly; every field declared in this class keeps its
	 * default.
	 */
	public User(String username) {
		this.username = username;
	}

	public String getUnickname() {
		return unickname;
	}

	public void setUnickname(String unickname) {
		this.unickname = unickname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUhimg_URL() {
		return uhimg_URL;
	}

	public void setUhimg_URL(String uhimg_URL) {
		this.uhimg_URL = uhimg_URL;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUtoken() {
		return utoken;
	}

	public void setUtoken(String utoken) {
		this.utoken = utoken;
	}

	public String getUpwd() {
		return upwd;
	}

	public void setUpwd(String upwd) {
		this.upwd = upwd;
	}

	public String getUsex() {
		return usex;
	}

	public void setUsex(String usex) {
		this.usex = usex;
	}

	public String getUbirth() {
		return ubirth;
	}

	public void setUbirth(String ubirth) {
		this.ubirth = ubirth;
	}

	public String getUrefid() {
		return urefid;
	}

	public void setUrefid(String urefid) {
		this.urefid = urefid;
	}

	
	public String getUrefname() {
		return urefname;
	}

	public void setUrefname(String urefname) {
		this.urefname = urefname;
	}

	/**
	 * Kept as a String; no numeric form of the balance is held here.
	 */
	public String getUrest() {
		return urest;
	}

	public void setUrest(String urest) {
		this.urest = urest;
	}

	public String getUonline() {
		return uonline;
	}

	public void setUonline(String uonline) {
		this.uonline = uonline;
	}

	public String getUstatus() {
		return ustatus;
	}

	public void setUstatus(String ustatus) {
		this.ustatus = ustatus;
	}

	public String getUemtoken() {
		return uemtoken;
	}

	public void setUemtoken(String uemtoken) {
		this.uemtoken = uemtoken;
	}

	public String getUregdate() {
		return uregdate;
	}

	public void setUregdate(String uregdate) {
		this.uregdate = uregdate;
	}

	public String getUnote() {
		return unote;
	}

	public void setUnote(String unote) {
		this.unote = unote;
	}

	public String getUrole() {
		return urole;
	}

	public void setUrole(String urole) {
		this.urole = urole;
	}

	public String getUfreezedate() {
		return ufreezedate;
	}

	public void setUfreezedate(String ufreezedate) {
		this.ufreezedate = ufreezedate;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Multiplies the username's hash by 17 in int arithmetic, which wraps on overflow; a hash of
	 * 3, for example, gives 51. Because equals also compares only usernames, equal Users always
	 * share a hash.
	 */
	@Override
	public int hashCode() {
		return 17 * getUsername().hashCode();
	}

	/**
	 * Returns false for null or any non-User, then compares the two usernames with equals, so it
	 * calls a method on this object's getUsername() result. Subclasses of User also pass the
	 * instanceof test.
	 */
	@Override
	public boolean equals(Object o) {
		return (o == null || !(o instanceof User)) ? false : getUsername()
				.equals(((User) o).getUsername());
	}

	
	/**
	 * Lists the fields from unreadMsgCount to ulevel in declaration order but leaves out uapply,
	 * uhimgurl, uidcard and the inherited username; null values print as the text null.
	 */
	@Override
	public String toString() {
		return "User [unreadMsgCount=" + unreadMsgCount + ", header=" + header
				+ ", avatar=" + avatar + ", unickname=" + unickname + ", uid="
				+ uid + ", uhimg_URL=" + uhimg_URL + ", uname=" + uname
				+ ", utoken=" + utoken + ", upwd=" + upwd + ", usex=" + usex
				+ ", ubirth=" + ubirth + ", urefid=" + urefid + ", urefname="
				+ urefname + ", urest=" + urest + ", uonline=" + uonline
				+ ", ustatus=" + ustatus + ", uemtoken=" + uemtoken
				+ ", uregdate=" + uregdate + ", unote=" + unote + ", urole="
				+ urole + ", ufreezedate=" + ufreezedate + ", usignname="
				+ usignname + ", ucredit=" + ucredit + ", ulevel=" + ulevel
				+ "]";
	}
	
	

}

/*
 * Holds every server endpoint URL the app calls: each constant is the root HOST followed by one
 * path segment, so all requests share one base and changing HOST moves them together. Each value
 * is a constant expression made of strings, so Java inlines it into the classes that read it, and
 * a change here needs those classes recompiled as well.
 */
package com.dalvovel.safe;

/**
 * 服务器地址与各接口地址
 */
public class Constant {
	// 服务器根地址
	public static final String HOST = "http://127.0.0.1:8089/safe/";

	/**
	 * Each segment must match the server route character for character, so keep the spelling as
	 * written; any change points the request at a different path.
	 */
	public static final String ADDFRIENDTOSAFEPLACE = HOST + "addfriendtosafeplace";
	public static final String ADDPHONE = HOST + "addphone";
	public static final String ADDREQ = HOST + "addreq";
	public static final String AGREEADD = HOST + "agreeadd";
	/**
	 * ConfirmIdActivity posts token, name and id here, and a reply code of "200" marks the
	 * identity as confirmed.
	 */
	public static final String CONFRIMID = HOST + "confrimid";
	public static final String DELECTFRIENDFROMSAFEPLACE = HOST + "delectfriendfromsafeplace";
	public static final String DELECTSAFEPLACE = HOST + "delectsafeplace";
	public static final String DELETEMYTURF = HOST + "deletemyturf";
	public static final String DELETEPHOTO = HOST + "deletephoto";
	public static final String DISAGREEADD = HOST + "disagreeadd";
	public static final String FRIENDCALLTOGETHER = HOST + "friendcalltogether";
	public static final String FRIENDSINFO = HOST + "friendsinfo";
	public static final String FRIENDSLIST = HOST + "friendslist";
	public static final String GETALLSAFEPLACE = HOST + "getallsafeplace";
	public static final String GETFRIENDSLOCATION = HOST + "getfriendslocation";
	public static final String GETGROUPLIST = HOST + "getgrouplist";
	public static final String GETMYLOCATION = HOST + "getmylocation";
	/**
	 * ChartActivity posts token and userIdB here to turn a group sender's id into a nickname.
	 */
	public static final String GETONEFRIENDSINFO = HOST + "getonefriendsinfo";
	public static final String GETPHONELIST = HOST + "getphonelist";
	public static final String GETPHOTO = HOST + "getphoto";
	public static final String GETSMS = HOST + "getsms";
	public static final String GETZAN = HOST + "getzan";
	public static final String IMAGEHEAD = HOST + "imagehead";
	public static final String INVITEGROUP = HOST + "invitegroup";
	public static final String OUTLOGIN = HOST + "outlogin";
	public static final String PHOTOCOMMENT = HOST + "photocomment";
	public static final String PHOTOPRAISE = HOST + "photopraise";
	public static final String REGEST = HOST + "regest";
	public static final String REQUESTLIST = HOST + "requestlist";
	public static final String SAFEFY = HOST + "safefy";
	public static final String SENDCALL2IMAGE = HOST + "sendcall2image";
	public static final String SETEMERGEN = HOST + "setemergen";
	public static final String SETSAFEPLACE = HOST + "setsafeplace";
	/**
	 * BalanceActivity sends type 1 here to get money records.
	 */
	public static final String SHOWINTEGRAL = HOST + "showintegral";
	public static final String SOSHELPER = HOST + "soshelper";
	public static final String UPCONTACTPERSON = HOST + "upcontactperson";
	public static final String UPCONTACTPERSONISFRIENDS = HOST + "upcontactpersonisfriends";
	public static final String UPIMGTEXT = HOST + "upimgtext";
	public static final String UPUSERINFO = HOST + "upuserinfo";
	/**
	 * BalanceActivity reads the urest field of this reply as the account balance.
	 */
	public static final String USERINFO = HOST + "userinfo";
	public static final String LOGIN = HOST + "login";
	public static final String UPLOCATION = HOST + "uplocation";
	public static final String DELETECOMMENT = HOST + "deletecomment";
	public static final String RECOMMEND = HOST + "recommend";
	/**
	 * AlipayActivity posts token and money here only after the payment SDK reports status 9000.
	 */
	public static final String RECHARGE = HOST + "recharge";
}

// 代替应用的后台服务器：各接口的处理和内存里的数据（用户、好友、联系人、地点、位置、相册、积分与余额、群组、上传的文件）
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dalvovel.safe.Constant;

class Api {

	/** 这些接口的调用方用 getString("code").equals("200") 之类比较，code 以字符串回复 */
	private static final Set<String> STRING_CODE = new LinkedHashSet<>(Arrays.asList(
			"imagehead", "confrimid", "outlogin", "safefy", "sendcall2image", "deletemyturf", "requestlist"));
	private static final int PAGE_SIZE = 10;

	static class User {
		String uid, pwd, token, nick, avatar = "", sex = "", birth = "", sign = "", idcard = "", realname = "",
				apply = "", refid = "", refname = "", online = "1", pos = "";
		long regdate, locTime;
		int points;
		BigDecimal rest = BigDecimal.ZERO;
		Double lng, lat;
		final Map<String, Rel> rels = new LinkedHashMap<>();
		final List<Map<String, Object>> phones = new ArrayList<>();
		final List<Rec> ledger = new ArrayList<>();
	}

	/** 我这一方对一个好友的关系：2 紧急联系人，4 特别关心，两者都是 8，否则 1 */
	static class Rel {
		String rid;
		long time;
		boolean emer, care;

		int status() {
			return emer && care ? 8 : emer ? 2 : care ? 4 : 1;
		}
	}

	/** 好友请求，status 0 待处理，1 同意，2 拒绝 */
	static class FReq {
		String rid;
		User from, to;
		int status;
	}

	static class Place {
		String cid, name, place;
		User owner;
		Double lng, lat;
		final Set<String> members = new LinkedHashSet<>();
	}

	static class Photo {
		String pid, url;
		int size;
		final Set<String> likers = new LinkedHashSet<>();
	}

	static class Comment {
		String cid, text, pos;
		User user;
		long time;
		Double lng, lat;
	}

	static class Group {
		String gid, note, pos;
		User owner;
		long time;
		Double lng, lat;
		final List<Photo> photos = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();
	}

	/** 账目：type 5 积分，其他（1）为钱 */
	static class Rec {
		String id, amount, note, pos;
		int type;
		long time;
		Double lng, lat;
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final List<FReq> reqs = new ArrayList<>();
	private final Map<String, Place> places = new LinkedHashMap<>();
	private final List<Group> groups = new ArrayList<>();
	private final Map<String, Set<String>> imGroups = new LinkedHashMap<>();
	private final List<Map<String, Object>> events = new ArrayList<>();
	private final Map<String, SafeServer.Part> files = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int seq = 1000;

	synchronized SafeServer.Part file(String name) {
		return files.get(name);
	}

	synchronized Map<String, Object> handle(String ep, SafeServer.Req r) {
		Map<String, Object> reply = dispatch(ep, r);
		if (reply != null && STRING_CODE.contains(ep)) {
			reply.put("code", String.valueOf(reply.get("code")));
		}
		return reply;
	}

	private Map<String, Object> dispatch(String ep, SafeServer.Req r) {
		switch (ep) {
			case "getsms": return getSms(r);
			case "regest": return regest(r);
			case "login": return login(r);
			default: break;
		}
		User me = tokens.get(r.str("token"));
		if (me == null) {
			return m("code", "203", "msg", "token失效");
		}
		switch (ep) {
			// 账户
			case "userinfo": return res(201, "成功", userJson(me));
			case "upuserinfo": return upUserInfo(me, r);
			case "imagehead": return imageHead(me, r);
			case "confrimid": return confirmId(me, r);
			case "recommend": return recommend(me, r);
			case "outlogin": return outLogin(me, r);
			// 好友
			case "addreq": return addReq(me, r);
			case "requestlist": return requestList(me);
			case "agreeadd": return answer(me, r, 1);
			case "disagreeadd": return answer(me, r, 2);
			case "friendslist": return friendsList(me);
			case "friendsinfo": return friendsInfo(me, r, true);
			case "getonefriendsinfo": return friendsInfo(me, r, false);
			case "setemergen": return setEmergen(me, r);
			case "upcontactpersonisfriends": // 列表里有空项（如 [12,]）是参数错误
				return r.str("list").matches(".*,\\s*[,\\]].*") ? res(202, "参数错误")
						: setExact(me, list(r.get("list")), !"0".equals(r.str("type")));
			// 手机联系人
			case "getphonelist": return res(201, "成功", me.phones);
			case "addphone": return addPhone(me, r);
			case "upcontactperson": return delPhones(me, r.get("listDel"), 201);
			// 地点
			case "getallsafeplace": return allPlaces(me);
			case "setsafeplace": return setPlace(me, r);
			case "delectsafeplace": return deletePlace(me, r.str("cuid"));
			case "deletemyturf": return deletePlace(me, r.str("cid"));
			case "addfriendtosafeplace": return placeMember(me, r, true);
			case "delectfriendfromsafeplace": return placeMember(me, r, false);
			// 位置和报警
			case "uplocation": return upLocation(me, r);
			case "getmylocation": return myLocation(me);
			case "getfriendslocation": return friendsLocation(me, r);
			case "soshelper": return sos(me, r);
			case "safefy": return safefy(me, r);
			case "friendcalltogether": return callTogether(me, r, false);
			case "sendcall2image": return callTogether(me, r, true);
			// 相册
			case "getphoto": return getPhoto(me, r);
			case "upimgtext": return upImgText(me, r);
			case "deletephoto": return deletePhoto(me, r);
			case "photopraise": return praise(me, r);
			case "getzan": return getZan(r);
			case "photocomment": return comment(me, r);
			case "deletecomment": return deleteComment(me, r);
			// 积分和余额
			case "showintegral": return showIntegral(me, r);
			case "recharge": return recharge(me, r);
			// 群组
			case "invitegroup": return inviteGroup(me, r);
			case "getgrouplist": return groupList(me);
			default: return null;
		}
	}

	// ---------------- 账户 ----------------

	private Map<String, Object> getSms(SafeServer.Req r) {
		String phone = r.str("UID");
		if (phone.isEmpty()) {
			return res(202, "手机号不能为空");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, code);
		System.setProperty("backend.sms." + phone, code);
		System.out.println("[backend] 短信 " + phone + " 验证码: " + code);
		return res(201, "验证码已发送");
	}

	private Map<String, Object> regest(SafeServer.Req r) {
		String phone = r.str("UID"), pwd = r.str("UPWD");
		if (phone.isEmpty() || pwd.isEmpty()) {
			return res(202, "手机号和密码不能为空");
		}
		if (users.containsKey(phone)) {
			return res(204, "该手机号已注册");
		}
		if (!r.str("scont").equals(sms.get(phone))) {
			return res(205, "验证码错误");
		}
		sms.remove(phone);
		User u = new User();
		u.uid = phone;
		u.nick = phone;
		u.pwd = pwd;
		u.regdate = now();
		users.put(phone, u);
		return res(201, "注册成功");
	}

	private Map<String, Object> login(SafeServer.Req r) {
		User u = users.get(r.str("UID"));
		if (u == null || !u.pwd.equals(r.str("UPWD"))) {
			return res(202, "用户名或密码错误");
		}
		if (u.token == null) {
			u.token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(u.token, u);
		}
		u.online = "1";
		return res(201, "登录成功", userJson(u));
	}

	private Map<String, Object> upUserInfo(User me, SafeServer.Req r) {
		if (r.get("birth") == null && r.get("sex") == null && r.str("U_NICKNAME").isEmpty()) {
			return res(202, "没有要修改的内容");
		}
		if (r.get("birth") != null) {
			me.birth = r.str("birth");
		}
		if (r.get("sex") != null) {
			me.sex = r.str("sex");
		}
		if (!r.str("U_NICKNAME").isEmpty()) {
			me.nick = r.str("U_NICKNAME");
		}
		return res(201, "修改成功", userJson(me));
	}

	private Map<String, Object> imageHead(User me, SafeServer.Req r) {
		SafeServer.Part f = r.file("photo");
		if (f == null) {
			return res(202, "没有上传图片");
		}
		me.avatar = save(f);
		return res(200, "上传成功", me.avatar);
	}

	private Map<String, Object> confirmId(User me, SafeServer.Req r) {
		String id = r.str("id");
		if (r.str("name").isEmpty() || (id.length() != 15 && id.length() != 18)) {
			return res(202, "身份证号码有误");
		}
		me.realname = r.str("name");
		me.idcard = id;
		if (r.get("apply") != null) {
			me.apply = r.str("apply");
		}
		return res(200, "认证成功");
	}

	private Map<String, Object> recommend(User me, SafeServer.Req r) {
		User u = users.get(r.str("phone"));
		if (u == null || u == me) {
			return res(202, "推荐人不存在");
		}
		me.refid = u.uid;
		me.refname = u.nick;
		return res(200, "绑定成功");
	}

	private Map<String, Object> outLogin(User me, SafeServer.Req r) {
		me.online = r.get("uonline") == null ? "2" : r.str("uonline");
		tokens.remove(me.token);
		me.token = null;
		return res(200, "退出成功");
	}

	// ---------------- 好友 ----------------

	private Map<String, Object> addReq(User me, SafeServer.Req r) {
		User b = users.get(r.str("userIdB"));
		if (b == null) {
			return res(202, "用户不存在");
		}
		if (b == me) {
			return res(202, "不能添加自己");
		}
		if (me.rels.containsKey(b.uid)) {
			return res(202, "已经是好友");
		}
		for (FReq q : reqs) {
			if (q.from == me && q.to == b && q.status == 0) {
				return res(201, "已发送过请求");
			}
		}
		FReq q = new FReq();
		q.rid = id();
		q.from = me;
		q.to = b;
		reqs.add(q);
		return res(201, "请求已发送");
	}

	private Map<String, Object> requestList(User me) {
		List<Object> out = new ArrayList<>();
		for (FReq q : reqs) {
			if (q.from == me || q.to == me) {
				out.add(0, m("rid", q.rid, "ruid", q.from.uid, "runickname", q.from.nick, "rrelid", q.to.uid,
						"rrelnickname", q.to.nick, "rstatus", String.valueOf(q.status)));
			}
		}
		return res(201, "成功", out);
	}

	/** userIdB 是请求方：把他发给我的待处理请求置为同意(1)或拒绝(2) */
	private Map<String, Object> answer(User me, SafeServer.Req r, int status) {
		User b = users.get(r.str("userIdB"));
		boolean found = false;
		for (FReq q : reqs) {
			if (q.from == b && q.to == me && q.status == 0) {
				q.status = status;
				found = true;
			}
		}
		if (!found) {
			return res(202, "没有该好友请求");
		}
		if (status == 1) {
			befriend(me, b);
			befriend(b, me);
		}
		return res(201, status == 1 ? "已同意" : "已拒绝");
	}

	private void befriend(User a, User b) {
		if (!a.rels.containsKey(b.uid)) {
			Rel rel = new Rel();
			rel.rid = id();
			rel.time = now();
			a.rels.put(b.uid, rel);
		}
	}

	private Map<String, Object> friendsList(User me) {
		List<Object> out = new ArrayList<>();
		for (Map.Entry<String, Rel> e : me.rels.entrySet()) {
			User f = users.get(e.getKey());
			Rel rel = e.getValue();
			out.add(m("rid", rel.rid, "raid", me.uid, "rbid", f.uid, "ranickname", me.nick, "rbnickname", f.nick,
					"rburl", f.avatar, "rstatus", String.valueOf(rel.status()), "rtime", fmt(rel.time), "rnote", "",
					"rauth", "1", "rbgroup", "", "rmodel", ""));
		}
		return res(201, "成功", out);
	}

	private Map<String, Object> friendsInfo(User me, SafeServer.Req r, boolean friendsOnly) {
		User b = users.get(r.str("userIdB"));
		if (b == null) {
			return res(202, "用户不存在");
		}
		if (friendsOnly && !me.rels.containsKey(b.uid)) {
			return res(202, "不是好友");
		}
		return res(201, "成功", m("uid", b.uid, "unickname", b.nick, "uhimgurl", b.avatar, "usignname", b.sign,
				"usex", b.sex, "ulevel", b.points, "utoken", ""));
	}

	/** type 0：特别关心名单就是这些好友（最多 5 个）；type 1：把这些好友加为紧急联系人 */
	private Map<String, Object> setEmergen(User me, SafeServer.Req r) {
		List<String> ids = list(r.get("list"));
		if ("0".equals(r.str("type"))) {
			return ids.size() > 5 ? res(202, "最多只能设置5个常用联系人") : setExact(me, ids, false);
		}
		if (!"1".equals(r.str("type"))) {
			return res(202, "type错误");
		}
		for (String id : ids) {
			Rel rel = me.rels.get(id);
			if (rel != null) {
				rel.emer = true;
			}
		}
		return res(201, "设置成功");
	}

	/** 紧急联系人(emer)或特别关心名单恰好是 ids 中的好友 */
	private Map<String, Object> setExact(User me, List<String> ids, boolean emer) {
		for (Map.Entry<String, Rel> e : me.rels.entrySet()) {
			if (emer) {
				e.getValue().emer = ids.contains(e.getKey());
			} else {
				e.getValue().care = ids.contains(e.getKey());
			}
		}
		return res(201, "设置成功");
	}

	// ---------------- 手机联系人 ----------------

	/** listAdd 形如 [手机号:备注, ...]；listDel 为手机号 */
	private Map<String, Object> addPhone(User me, SafeServer.Req r) {
		if (r.get("listAdd") == null && r.get("listDel") == null) {
			return res(202, "参数错误");
		}
		for (String item : list(r.get("listAdd"))) {
			int i = item.indexOf(':');
			String phone = (i < 0 ? item : item.substring(0, i)).trim(), name = i < 0 ? "" : item.substring(i + 1).trim();
			Map<String, Object> old = null;
			for (Map<String, Object> p : me.phones) {
				if (phone.equals(p.get("sphone"))) {
					old = p;
				}
			}
			if (old != null) {
				old.put("sname", name);
			} else if (!phone.isEmpty()) {
				me.phones.add(m("sid", id(), "sname", name, "sphone", phone));
			}
		}
		return delPhones(me, r.get("listDel"), 200);
	}

	private Map<String, Object> delPhones(User me, String listDel, int code) {
		List<String> del = list(listDel);
		me.phones.removeIf(p -> del.contains(p.get("sphone")) || del.contains(p.get("sid")));
		return res(code, "成功");
	}

	// ---------------- 地点 ----------------

	private Map<String, Object> allPlaces(User me) {
		List<Object> out = new ArrayList<>();
		for (Place p : places.values()) {
			if (p.owner == me) {
				out.add(placeJson(p));
			}
		}
		return res(201, "成功", out);
	}

	private Map<String, Object> placeJson(Place p) {
		String fids = p.members.isEmpty() ? "{0}" : "{" + String.join(",", p.members) + "}";
		return m("cid", p.cid, "cuid", p.owner.uid, "cname", p.name, "cplace", p.place, "cstauts", "1",
				"clist", "", "cfidlist", fids, "clongit", p.lng, "caltit", p.lat);
	}

	private Map<String, Object> setPlace(User me, SafeServer.Req r) {
		Double lng = num(r.get("CLONGIT")), lat = num(r.get("CALTIT"));
		if (r.str("CNAME").isEmpty() || lng == null || lat == null) {
			return res(202, "请填写完整的地点信息");
		}
		Place p = new Place();
		p.cid = id();
		p.owner = me;
		p.name = r.str("CNAME");
		p.place = r.str("CPLACE");
		p.lng = lng;
		p.lat = lat;
		places.put(p.cid, p);
		return res(201, "设置成功", placeJson(p));
	}

	private Map<String, Object> deletePlace(User me, String cid) {
		Place p = places.get(cid);
		if (p == null || p.owner != me) {
			return res(202, "该地点不存在");
		}
		places.remove(cid);
		return res(201, "删除成功");
	}

	private Map<String, Object> placeMember(User me, SafeServer.Req r, boolean add) {
		Place p = places.get(r.str("cid"));
		String fid = r.str("fid");
		if (p == null || p.owner != me) {
			return res(202, "该地点不存在");
		}
		if (add) {
			if (!me.rels.containsKey(fid)) {
				return res(202, "不是好友");
			}
			return p.members.add(fid) ? res(201, "添加成功") : res(202, "该好友已在安全域中");
		}
		return p.members.remove(fid) ? res(201, "删除成功") : res(202, "该好友不在安全域中");
	}

	// ---------------- 位置和报警 ----------------

	/** altitude 是纬度（应用这样命名） */
	private Map<String, Object> upLocation(User me, SafeServer.Req r) {
		Double lng = num(r.get("longitude")), lat = num(r.get("altitude"));
		if (lng == null || lat == null) {
			return res(202, "位置参数错误");
		}
		me.lng = lng;
		me.lat = lat;
		me.pos = r.str("pos");
		me.locTime = now();
		return res(201, "上传成功");
	}

	/** text 为 true 时各值都是字符串（SepcilFriend），否则为数字并带 point（AllFriendsLocation） */
	private Map<String, Object> locJson(User u, boolean text) {
		Map<String, Object> l = m("c_U_ID", u.uid, "c_U_NICKNAME", u.nick, "c_PLACE", u.pos, "c_NOTE", "",
				"c_STATUS", u.online, "c_IS_SHARE", "1");
		if (text) {
			l.putAll(m("c_LONGIT", str(u.lng), "c_ALTIT", str(u.lat), "c_TIME", String.valueOf(u.locTime)));
		} else {
			l.putAll(m("c_LONGIT", u.lng, "c_ALTIT", u.lat, "c_TIME", u.locTime, "point", m("lat", u.lat, "lng", u.lng)));
		}
		return l;
	}

	private Map<String, Object> myLocation(User me) {
		if (me.lng == null) {
			return res(202, "暂无位置信息");
		}
		return m("code", 201, "msg", "成功", "token", Collections.singletonList(locJson(me, false)), "lng", me.lng,
				"lat", me.lat);
	}

	/** rbid 为空时返回全部好友的位置 */
	private Map<String, Object> friendsLocation(User me, SafeServer.Req r) {
		String rbid = r.str("rbid");
		if (!rbid.isEmpty() && !me.rels.containsKey(rbid)) {
			return res(202, "不是好友");
		}
		List<Object> out = new ArrayList<>();
		for (String id : rbid.isEmpty() ? me.rels.keySet() : Collections.singleton(rbid)) {
			User f = users.get(id);
			if (f.lng != null) {
				out.add(locJson(f, true));
			}
		}
		return res(201, "成功", out);
	}

	private Map<String, Object> sos(User me, SafeServer.Req r) {
		Double lng = num(r.get("longitude")), lat = num(r.get("altitude"));
		if (lng == null || lat == null) {
			return res(202, "位置参数错误");
		}
		List<String> notified = new ArrayList<>();
		me.rels.forEach((id, rel) -> {
			if (rel.emer) {
				notified.add(id);
			}
		});
		me.phones.forEach(p -> notified.add(String.valueOf(p.get("sphone"))));
		events.add(m("type", "sos", "uid", me.uid, "lng", lng, "lat", lat, "pos", r.str("pos"), "to", notified));
		earn(me, "一键求助", lng, lat, r.str("pos"));
		return res(201, "求救信息已发送", m("notified", notified));
	}

	/** sphones 逗号分隔的好友 id 或手机号，map 形如 {lng:116.3,lat:39.9}，ss 为分钟 */
	private Map<String, Object> safefy(User me, SafeServer.Req r) {
		List<String> to = list(r.get("sphones"));
		Double minutes = num(r.get("ss"));
		if (to.isEmpty() || minutes == null || minutes <= 0) {
			return res(202, "参数错误");
		}
		Double lng = num(find("lng:\\s*([-0-9.]+)", r.str("map"))), lat = num(find("lat:\\s*([-0-9.]+)", r.str("map")));
		events.add(m("type", "safefy", "uid", me.uid, "to", to, "minutes", minutes.intValue(), "pos", r.str("spos"),
				"lng", lng, "lat", lat, "time", now()));
		earn(me, "报平安", lng, lat, r.str("spos"));
		return res(200, "设置成功");
	}

	/** meetTime 为 yyyyMMddHHmm（或毫秒数）；早于当前这一分钟回复 102 */
	private Map<String, Object> callTogether(User me, SafeServer.Req r, boolean withImage) {
		List<String> to = list(r.get("list"));
		if (to.isEmpty()) {
			return res(202, "请选择好友");
		}
		long meet = -1;
		String t = r.str("meetTime");
		try {
			meet = t.matches("\\d{12}") ? new SimpleDateFormat("yyyyMMddHHmm").parse(t).getTime()
					: t.matches("\\d{13}") ? Long.parseLong(t) : -1;
		} catch (ParseException ignored) {
		}
		if (meet < 0) {
			return res(202, "召集时间有误");
		}
		if (meet < now() / 60000 * 60000) {
			return res(102, "召集时间不能小于当前时间");
		}
		SafeServer.Part img = withImage ? r.file("images") : null;
		String url = img == null ? "" : save(img);
		Double lng = num(r.get("longitude")), lat = num(r.get("altitude"));
		String id = id();
		events.add(m("type", "call", "id", id, "uid", me.uid, "to", to, "meetTime", meet, "note", r.str("note"),
				"pos", r.str("pos"), "lng", lng, "lat", lat, "image", url));
		earn(me, "召集好友", lng, lat, r.str("pos"));
		return res(201, "召集成功", m("id", id, "image", url));
	}

	// ---------------- 相册 ----------------

	/** userIdB 为空看自己的，否则看好友的；按时间倒序分页，超过末页 data 为 null */
	private Map<String, Object> getPhoto(User me, SafeServer.Req r) {
		User owner = r.str("userIdB").isEmpty() ? me : users.get(r.str("userIdB"));
		if (owner == null) {
			return res(202, "用户不存在");
		}
		if (owner != me && !me.rels.containsKey(owner.uid)) {
			return res(202, "不是好友");
		}
		Double pg = num(r.get("page"));
		int page = pg == null || pg < 1 ? 1 : pg.intValue();
		List<Object> all = new ArrayList<>();
		for (Group g : groups) {
			if (g.owner == owner) {
				all.add(0, groupJson(g, me));
			}
		}
		int from = (page - 1) * PAGE_SIZE;
		if (page > 1 && from >= all.size()) {
			return res(201, "没有更多了", null);
		}
		return res(201, "成功", new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
	}

	private Map<String, Object> groupJson(Group g, User viewer) {
		List<Object> photos = new ArrayList<>(), comments = new ArrayList<>();
		List<String> urls = new ArrayList<>();
		int lauds = 0;
		boolean mine = false;
		for (Photo p : g.photos) {
			boolean liked = p.likers.contains(viewer.uid);
			photos.add(m("photoId", p.pid, "url", p.url, "size", String.valueOf(p.size),
					"laud", String.valueOf(p.likers.size()), "isMyLaud", liked ? "1" : "0"));
			urls.add(p.url);
			lauds += p.likers.size();
			mine |= liked;
		}
		for (Comment c : g.comments) {
			comments.add(commentJson(c));
		}
		return m("groupId", g.gid, "ownerId", g.owner.uid, "ownerName", g.owner.nick,
				"content", g.note.isEmpty() ? "无" : g.note, "date", fmt(g.time), "position", g.pos,
				"altitude", str(g.lat), "longtitude", str(g.lng), "imageCount", String.valueOf(g.photos.size()),
				"commentCount", String.valueOf(g.comments.size()), "laudCount", String.valueOf(lauds),
				"isMyLaud", mine ? "1" : "0", "photos", String.join(",", urls), "photoRecords", photos,
				"comments", comments);
	}

	private Map<String, Object> commentJson(Comment c) {
		return m("commentId", c.cid, "replyId", c.user.uid, "replyName", c.user.nick, "replyContent", c.text,
				"replyTime", fmt(c.time), "replyPos", c.pos, "replyLongitude", str(c.lng), "replyAltitude", str(c.lat),
				"beReplyId", "", "beReplyName", "");
	}

	/** multipart：photo 文件（可多个）和 note；位置取发布者最后上报的位置 */
	private Map<String, Object> upImgText(User me, SafeServer.Req r) {
		if (r.files.isEmpty()) {
			return res(202, "请选择图片");
		}
		Group g = new Group();
		g.gid = id();
		g.owner = me;
		g.note = r.str("note");
		g.time = now();
		g.pos = me.pos;
		g.lng = me.lng;
		g.lat = me.lat;
		for (SafeServer.Part f : r.files) {
			Photo p = new Photo();
			p.pid = id();
			p.url = save(f);
			p.size = f.data.length;
			g.photos.add(p);
		}
		groups.add(g);
		earn(me, "发布动态", me.lng, me.lat, me.pos);
		return res(201, "发布成功", groupJson(g, me));
	}

	private Group group(String gid) {
		for (Group g : groups) {
			if (g.gid.equals(gid)) {
				return g;
			}
		}
		return null;
	}

	private Group groupOfPhoto(String pid) {
		for (Group g : groups) {
			for (Photo p : g.photos) {
				if (p.pid.equals(pid)) {
					return g;
				}
			}
		}
		return null;
	}

	private Map<String, Object> deletePhoto(User me, SafeServer.Req r) {
		Group g = group(r.str("groupId"));
		if (g == null || g.owner != me) {
			return res(202, "删除失败");
		}
		groups.remove(g);
		return res(201, "删除成功");
	}

	/** laud 0 赞，1 取消赞 */
	private Map<String, Object> praise(User me, SafeServer.Req r) {
		Group g = groupOfPhoto(r.str("photoId"));
		if (g == null) {
			return res(202, "照片不存在");
		}
		for (Photo p : g.photos) {
			if (p.pid.equals(r.str("photoId"))) {
				if ("1".equals(r.str("laud"))) {
					p.likers.remove(me.uid);
				} else {
					p.likers.add(me.uid);
				}
				return res(201, "成功", m("laud", String.valueOf(p.likers.size()),
						"isMyLaud", p.likers.contains(me.uid) ? "1" : "0"));
			}
		}
		return null;
	}

	/** id 为组图 id（也接受照片 id）：赞过其中照片的用户 */
	private Map<String, Object> getZan(SafeServer.Req r) {
		String id = r.str("id");
		Group g = group(id);
		Set<String> likers = new LinkedHashSet<>();
		if (g != null) {
			g.photos.forEach(p -> likers.addAll(p.likers));
		} else if ((g = groupOfPhoto(id)) != null) {
			g.photos.stream().filter(p -> p.pid.equals(id)).forEach(p -> likers.addAll(p.likers));
		} else {
			return res(202, "不存在");
		}
		List<Object> out = new ArrayList<>();
		for (String uid : likers) {
			User u = users.get(uid);
			out.add(m("luid", u.uid, "lunickname", u.nick, "luico", u.avatar));
		}
		return res(201, "成功", out);
	}

	/** 回复该组图全部评论（先发的在前） */
	private Map<String, Object> comment(User me, SafeServer.Req r) {
		Group g = groupOfPhoto(r.str("photoId"));
		if (g == null) {
			return res(202, "照片不存在");
		}
		if (r.str("comment").isEmpty()) {
			return res(202, "评论内容不能为空");
		}
		Comment c = new Comment();
		c.cid = id();
		c.user = me;
		c.text = r.str("comment");
		c.time = now();
		c.pos = me.pos;
		c.lng = me.lng;
		c.lat = me.lat;
		g.comments.add(c);
		List<Object> out = new ArrayList<>();
		g.comments.forEach(x -> out.add(commentJson(x)));
		return res(201, "评论成功", out);
	}

	private Map<String, Object> deleteComment(User me, SafeServer.Req r) {
		for (Group g : groups) {
			for (Comment c : g.comments) {
				if (c.cid.equals(r.str("commentId"))) {
					if (c.user != me) {
						return res(202, "只能删除自己的评论");
					}
					g.comments.remove(c);
					return res(201, "删除成功");
				}
			}
		}
		return res(202, "评论不存在");
	}

	// ---------------- 积分和余额 ----------------

	private void earn(User me, String note, Double lng, Double lat, String pos) {
		me.points += 10;
		addRec(me, 5, "10", note, lng, lat, pos);
	}

	private void addRec(User me, int type, String amount, String note, Double lng, Double lat, String pos) {
		Rec x = new Rec();
		x.id = id();
		x.type = type;
		x.amount = amount;
		x.note = note;
		x.time = now();
		x.lng = lng;
		x.lat = lat;
		x.pos = pos == null ? "" : pos;
		me.ledger.add(x);
	}

	/** type 5：积分记录（IntegralBean，没有时 data 为 null）；其他 type：钱的记录（BalanceBean）；都带 ulevel 和 urest */
	private Map<String, Object> showIntegral(User me, SafeServer.Req r) {
		boolean points = r.get("type") == null || "5".equals(r.str("type"));
		List<Object> out = new ArrayList<>();
		for (Rec x : me.ledger) {
			if ((x.type == 5) != points) {
				continue;
			}
			String type = String.valueOf(x.type);
			out.add(0, points
					? m("cid", x.id, "cuid", me.uid, "cunickname", me.nick, "cmoney", x.amount, "cnote", x.note,
							"ctime", fmt(x.time), "ctype", type, "cpos", x.pos, "clongit", str(x.lng), "caltit", str(x.lat))
					: m("C_UID", me.uid, "C_UNICKNAME", me.nick, "C_MONEY", x.amount, "C_NOTE", x.note,
							"C_TIME", fmt(x.time), "C_TYPE", type, "C_POS", x.pos, "C_LONGIT", str(x.lng), "C_ALTIT", str(x.lat)));
		}
		return m("code", 201, "msg", "成功", "ulevel", me.points, "urest", money(me.rest), "data",
				points && out.isEmpty() ? null : out);
	}

	private Map<String, Object> recharge(User me, SafeServer.Req r) {
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.str("money"));
		} catch (NumberFormatException e) {
			amount = BigDecimal.ZERO;
		}
		if (amount.signum() <= 0) {
			return res(202, "充值金额有误");
		}
		me.rest = me.rest.add(amount);
		addRec(me, 1, money(amount), "充值", me.lng, me.lat, me.pos);
		return res(201, "充值成功", m("urest", money(me.rest)));
	}

	// ---------------- 群组 ----------------

	private Map<String, Object> inviteGroup(User me, SafeServer.Req r) {
		String gid = r.str("groupId");
		if (gid.isEmpty()) {
			return res(202, "群组不存在");
		}
		Set<String> members = imGroups.computeIfAbsent(gid, k -> new LinkedHashSet<>());
		members.add(me.uid);
		members.addAll(list(r.get("members")));
		return res(201, "邀请成功", m("groupId", gid, "members", new ArrayList<>(members)));
	}

	private Map<String, Object> groupList(User me) {
		List<Object> out = new ArrayList<>();
		imGroups.forEach((gid, members) -> {
			if (members.contains(me.uid)) {
				out.add(m("groupId", gid, "members", new ArrayList<>(members)));
			}
		});
		return res(201, "成功", out);
	}

	// ---------------- 小工具 ----------------

	private Map<String, Object> userJson(User u) {
		return m("uid", u.uid, "uname", u.realname, "utoken", u.token == null ? "" : u.token, "unickname", u.nick,
				"uhimgurl", u.avatar, "ulevel", u.points, "urest", money(u.rest), "usex", u.sex, "ubirth", u.birth,
				"usignname", u.sign, "uidcard", u.idcard, "uapply", u.apply, "urefid", u.refid, "urefname", u.refname,
				"uonline", u.online, "uregdate", fmt(u.regdate));
	}

	private String save(SafeServer.Part f) {
		String ext = find("(\\.[A-Za-z0-9]{1,5})$", f.filename == null ? "" : f.filename);
		String name = id() + (ext == null ? ".jpg" : ext.toLowerCase());
		files.put(name, f);
		return Constant.HOST + "files/" + name;
	}

	private String id() {
		return String.valueOf(++seq);
	}

	/** 用 Instant 取墙上时间：Robolectric 会改写已加载类里的 System.currentTimeMillis() */
	private static long now() {
		return Instant.now().toEpochMilli();
	}

	private static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	private static String money(BigDecimal d) {
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String str(Double d) {
		return d == null ? "" : String.valueOf(d);
	}

	private static Double num(String s) {
		try {
			return s == null ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String find(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group(1) : null;
	}

	/** 宽松地解析列表：[12, 34]、["12", "34"]、{12,34}、a,b 都行 */
	static List<String> list(String s) {
		List<String> out = new ArrayList<>();
		if (s != null) {
			for (String x : s.replaceAll("[\\[\\]{}\"']", "").split(",")) {
				if (!x.trim().isEmpty()) {
					out.add(x.trim());
				}
			}
		}
		return out;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static Map<String, Object> res(Object code, String msg) {
		return m("code", code, "msg", msg);
	}

	static Map<String, Object> res(Object code, String msg, Object data) {
		return m("code", code, "msg", msg, "data", data);
	}
}

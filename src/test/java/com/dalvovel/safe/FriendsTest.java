/*
 * Robolectric tests for the friend screens: friend requests, the friend list in the home page's
 * left menu, the picker's name filter, the special-care limit of five and emergency contacts. The
 * tests create users and relations through TestSupport's server calls and sign one user in. They
 * then drive activities by clicks and check the rendered rows and, where it matters, the relation
 * statuses read back by relations(). Lists load asynchronously, so each test waits with waitUntil
 * on adapter counts or view state before it touches a row. fromHome stores the home activity and
 * its controller in fields, so a test can later pause and resume home or hand it a result.
 */
package com.dalvovel.safe;

import static com.dalvovel.safe.TestSupport.befriend;
import static com.dalvovel.safe.TestSupport.newUser;
import static com.dalvovel.safe.TestSupport.post;
import static com.dalvovel.safe.TestSupport.signIn;
import static com.dalvovel.safe.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovel.safe.activity.MainActivity;
import com.dalvovel.safe.activity.MyAlbumActivity;
import com.dalvovel.safe.activity.NewFriendsAndMessageActivity;
import com.dalvovel.safe.activity.PutongMyFriendsActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Robolectric's application, used as the context for signIn and for explicit intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads u's friend list from the server and maps each friend's uid (rbid) to its status
	 * string. In these tests "1" follows befriend or agree, "4" follows special care and "2"
	 * follows adding an emergency contact.
	 */
	private static Map<String, String> relations(JSONObject u) throws Exception {
		JSONArray a = post(Constant.FRIENDSLIST, "token", u.getString("utoken")).optJSONArray("data");
		Map<String, String> m = new HashMap<>();
		// A missing data array gives an empty map, so a relation that does not exist reads as
		// null, as the refuse check expects.
		for (int i = 0; a != null && i < a.length(); i++) {
			m.put(a.getJSONObject(i).getString("rbid"), a.getJSONObject(i).getString("rstatus"));
		}
		return m;
	}

	/**
	 * Returns zero while the list has no adapter yet, so waitUntil can poll before the first load
	 * installs one.
	 */
	private static int count(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	/**
	 * Runs the main looper for 50 ms so pending layout happens, then searches only the children
	 * currently attached to the list. Returns null when no row's TextView contains text, which
	 * tests use to assert that a row is gone.
	 */
	private static View row(ListView lv, int id, String text) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (((TextView) v.findViewById(id)).getText().toString().contains(text)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Also idles 50 ms first, and returns null when the activity has no view with that id.
	 */
	private static String text(Activity a, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		TextView t = a.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	/**
	 * Set by fromHome. friendListOpensDetailAndAlbum pauses and resumes it, and
	 * specialCareSetsFive hands it the picker's result.
	 */
	private Activity home;
	private ActivityController<MainActivity> homeC;

	/** 以 me 登录打开首页,点左侧菜单的一项,返回它启动的界面 */
	private Intent fromHome(JSONObject me, int menuId) {
		signIn(app, me);
		// setup runs create, start and resume, so the menu items exist before the click.
		home = (homeC = Robolectric.buildActivity(MainActivity.class).setup()).get();
		home.findViewById(menuId).performClick();
		// Returns null if the click started nothing; friendListOpensDetailAndAlbum ignores the
		// return and works on home directly.
		return shadowOf(home).getNextStartedActivity();
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String uid(JSONObject u) throws Exception {
		return u.getString("uid");
	}

	private static void request(JSONObject from, JSONObject to) throws Exception {
		// Leaves a pending request from from to to on the server; the recipient's new-friends
		// screen shows it with agree and refuse buttons.
		post(Constant.ADDREQ, "token", from.getString("utoken"), "userIdB", uid(to));
	}

	/** 用 old 这个用过的行视图重画 lv 中用户名含 text 的那一行 */
	private static View rebind(ListView lv, String text, View old) {
		// Each probe builds row k with a null convert view to find the position whose username
		// contains text, then binds that position into old, as a recycling ListView would. The
		// loop has no upper bound, so text must match some row.
		for (int k = 0; ; k++) {
			if (((TextView) lv.getAdapter().getView(k, null, lv).findViewById(R.id.username)).getText().toString().contains(text)) {
				return lv.getAdapter().getView(k, old, lv);
			}
		}
	}

	@Test
	public void friendRequestsAgreeRefuseAndOwn() throws Exception {
		// me gets two incoming requests (bob, cat), one outgoing request (to dan) and one accepted
		// friend, so four rows are expected.
		JSONObject me = newUser("小明"), bob = newUser("阿波"), cat = newUser("小猫"), dan = newUser("大丹");
		request(bob, me);
		request(cat, me);
		request(me, dan);
		befriend(me, newUser("小伊"));
		Activity a = Robolectric.buildActivity(NewFriendsAndMessageActivity.class, fromHome(me, R.id.tv_newfriends)).setup().get();
		ListView lv = a.findViewById(R.id.notification_lv);
		waitUntil(() -> count(lv) == 4);
		// me's own outgoing request is labelled with the target's name and shows only a pending
		// label, with no agree or refuse button.
		View own = row(lv, R.id.username, "我向 大丹 发起请求");
		assertFalse(shown(own, R.id.agree) || shown(own, R.id.refuse));
		assertEquals("待处理", ((TextView) own.findViewById(R.id.tv_no)).getText().toString());

		View b = row(lv, R.id.username, "阿波");
		assertTrue(shown(b, R.id.agree) && shown(b, R.id.refuse));
		b.findViewById(R.id.agree).performClick();
		// Agreeing updates the same row in place; afterwards both sides see status "1".
		waitUntil(() -> shown(b, R.id.tv_yes) && !shown(b, R.id.agree));
		assertEquals("1", relations(me).get(uid(bob)));
		assertEquals("1", relations(bob).get(uid(me)));

		View c = row(lv, R.id.username, "小猫");
		c.findViewById(R.id.refuse).performClick();
		waitUntil(() -> shown(c, R.id.tv_no) && !shown(c, R.id.refuse));
		// Refusing leaves no relation between me and cat on the server.
		assertNull(relations(me).get(uid(cat)));
		// 重画或复用的行:状态取自数据,只显示自己的标签
		View v = rebind(lv, "小伊", rebind(lv, "大丹", null));
		assertTrue(shown(v, R.id.tv_yes) && !shown(v, R.id.tv_no));
		v = rebind(lv, "大丹", v);
		assertFalse(shown(v, R.id.tv_yes));
		v = rebind(lv, "小猫", v);
		assertFalse(shown(v, R.id.refuse));
		assertEquals("已拒绝", ((TextView) v.findViewById(R.id.tv_no)).getText().toString());
		v = rebind(lv, "阿波", v);
		assertTrue(shown(v, R.id.tv_yes) && !shown(v, R.id.tv_no) && !shown(v, R.id.agree));
		assertFalse(shown(rebind(lv, "小猫", v), R.id.tv_yes));
		// A new screen built without the home intent reloads from the server, so the refused and
		// accepted labels must come from stored data and not from leftover views.
		ListView again = Robolectric.buildActivity(NewFriendsAndMessageActivity.class).setup().get()
				.findViewById(R.id.notification_lv);
		waitUntil(() -> count(again) == 4);
		assertTrue(shown(row(again, R.id.username, "小猫"), R.id.tv_no));
		assertTrue(shown(row(again, R.id.username, "阿波"), R.id.tv_yes));
	}

	@Test
	public void friendListOpensDetailAndAlbum() throws Exception {
		JSONObject me = newUser("小明"), bob = newUser("阿波");
		// One friend, so the left menu's list should hold one row.
		befriend(me, bob);
		fromHome(me, R.id.iv_menu);
		ListView lv = home.findViewById(R.id.lv_friends);
		waitUntil(() -> count(lv) == 1);
		// The avatar inside the row is what opens the detail screen, and the start is awaited
		// because it happens asynchronously.
		row(lv, R.id.text_nickname, "阿波").findViewById(R.id.circle_icon).performClick();
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(MyfriendDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(MyfriendDetailActivity.class, detail).setup().get();
		assertEquals("阿波", text(d, R.id.friend_name));
		assertNotNull(((ImageView) d.findViewById(R.id.friend_icon)).getDrawable());
		d.findViewById(R.id.friend_album).performClick();
		Intent album = shadowOf(d).getNextStartedActivity();
		// The album is opened for bob's uid, not for the signed-in user.
		assertEquals(uid(bob), album.getStringExtra("uid"));
		Activity al = Robolectric.buildActivity(MyAlbumActivity.class, album).setup().get();
		waitUntil(() -> "阿波".equals(text(al, R.id.tv_myalbum_head_name)));
		// 回到首页:好友列表重新加载并重新布局,打开的菜单仍在
		Object old = lv.getAdapter();
		homeC.pause().resume();
		waitUntil(() -> lv.getAdapter() != old);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, home.findViewById(R.id.ll_leftmenu).getLeft());
	}

	@Test
	public void pickerFiltersByNickname() throws Exception {
		JSONObject me = newUser("小明");
		befriend(me, newUser("张三"));
		befriend(me, newUser("李四"));
		signIn(app, me);
		Activity p = Robolectric.buildActivity(PutongMyFriendsActivity.class,
				new Intent(app, PutongMyFriendsActivity.class).putExtra("main", "main")).setup().get();
		ListView lv = p.findViewById(R.id.putong_lv);
		waitUntil(() -> count(lv) == 2);
		EditText search = p.findViewById(R.id.search);
		// The filter acts as soon as the text is set, so counts are checked without waiting: no
		// match gives 0, one name's first character gives 1, and empty text restores both.
		search.setText("王");
		assertEquals(0, count(lv));
		search.setText("张");
		assertEquals(1, count(lv));
		assertEquals("张三", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.putong_name)).getText().toString());
		search.setText("");
		assertEquals(2, count(lv));
		// 召集:已有召集的好友,不勾选直接确定,返回空列表
		PutongMyFriendsActivity z = Robolectric.buildActivity(PutongMyFriendsActivity.class, new Intent(app,
				PutongMyFriendsActivity.class).putExtra("zhaoji", "zhaoji").putExtra("list", "[\"12\"]")).setup().get();
		// cancle is the confirm button. The activity finishes asynchronously, so the result extra
		// is read only after isFinishing turns true.
		z.findViewById(R.id.cancle).performClick();
		waitUntil(z::isFinishing);
		assertEquals("[]", shadowOf(z).getResultIntent().getStringExtra("zhaoji"));
	}

	/**
	 * Creates friends numbered 0 to friends-1, opens the picker from the home menu's important
	 * item and waits until every friend is listed.
	 */
	private PutongMyFriendsActivity importantPicker(JSONObject me, int friends) throws Exception {
		for (int i = 0; i < friends; i++) {
			befriend(me, newUser("好友" + i));
		}
		PutongMyFriendsActivity p = Robolectric.buildActivity(PutongMyFriendsActivity.class, fromHome(me, R.id.tv_important)).setup().get();
		ListView lv = p.findViewById(R.id.putong_lv);
		waitUntil(() -> count(lv) == friends);
		return p;
	}

	/**
	 * Clicks the checkboxes of friends 0 to n-1. row() only searches attached children, so these
	 * rows must be on screen.
	 */
	private static void tick(Activity p, int n) {
		ListView lv = p.findViewById(R.id.putong_lv);
		for (int i = 0; i < n; i++) {
			((CheckBox) row(lv, R.id.putong_name, "好友" + i).findViewById(R.id.isimportant)).performClick();
		}
	}

	@Test
	public void specialCareSetsFive() throws Exception {
		JSONObject me = newUser("小明");
		PutongMyFriendsActivity p = importantPicker(me, 6);
		tick(p, 5);
		p.findViewById(R.id.cancle).performClick();
		// Result code 6 is what the picker sets on success here; passing it to home with
		// receiveResult makes home show the success toast.
		waitUntil(() -> p.isFinishing() && shadowOf(p).getResultCode() == 6);
		shadowOf(home).receiveResult(p.getIntent(), 6, null);
		assertEquals("特别关心设置成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> rel = relations(me);
		// Of six friends, the five ticked become "4" and the sixth stays "1".
		assertEquals(5, rel.values().stream().filter("4"::equals).count());
		assertEquals(1, rel.values().stream().filter("1"::equals).count());

		// 再次打开:已特别关心的打勾,复用的行不带别行的勾,直接确定不清掉
		PutongMyFriendsActivity again = Robolectric.buildActivity(PutongMyFriendsActivity.class, p.getIntent()).setup().get();
		ListView lv = again.findViewById(R.id.putong_lv);
		waitUntil(() -> count(lv) == 6);
		View on = null;
		int off = -1;
		// Builds each row with a fresh view: on keeps a checked row's view, and off records the
		// one unchecked position, which must occur only once.
		for (int k = 0; k < 6; k++) {
			View v = lv.getAdapter().getView(k, null, lv);
			if (((CheckBox) v.findViewById(R.id.isimportant)).isChecked()) {
				on = v;
			} else {
				assertEquals(-1, off);
				off = k;
			}
		}
		assertNotNull(on);
		// Binding the unchecked position into a checked row's view must clear the checkbox.
		assertFalse(((CheckBox) lv.getAdapter().getView(off, on, lv).findViewById(R.id.isimportant)).isChecked());
		again.findViewById(R.id.cancle).performClick();
		waitUntil(() -> again.isFinishing() && shadowOf(again).getResultCode() == 6);
		// Confirming without changes still returns 6 and leaves all five special-care relations in
		// place.
		assertEquals(5, relations(me).values().stream().filter("4"::equals).count());
	}

	@Test
	public void specialCareRefusesSix() throws Exception {
		JSONObject me = newUser("小明");
		PutongMyFriendsActivity p = importantPicker(me, 6);
		// The sixth tick is refused with a toast. Confirming then shows a second limit toast, the
		// picker stays open and the server keeps all six at "1".
		tick(p, 6);
		assertEquals("特别关心联系人最多5个", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.cancle).performClick();
		waitUntil(() -> "最多只能设置5个常用联系人!".equals(ShadowToast.getTextOfLatestToast()));
		// Gives the picker 300 ms in which it could finish, so the isFinishing check is
		// meaningful.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(p.isFinishing());
		assertEquals(6, relations(me).values().stream().filter("1"::equals).count());
	}

	@Test
	public void emergencyContactsAddAndRemove() throws Exception {
		JSONObject me = newUser("小明"), bob = newUser("阿波"), cat = newUser("小猫");
		befriend(me, bob);
		befriend(me, cat);
		// bob is made an emergency friend (type 1) and a phone contact is added directly on the
		// server, so the screen opens with two entries.
		post(Constant.SETEMERGEN, "token", me.getString("utoken"), "list", "[" + uid(bob) + "]", "type", "1");
		post(Constant.ADDPHONE, "token", me.getString("utoken"), "listAdd", "[13900000001:爸爸]");
		MyEmergenPersonActivity e = Robolectric.buildActivity(MyEmergenPersonActivity.class, fromHome(me, R.id.tv_emergen)).setup().get();
		ListView lv = e.findViewById(R.id.myemergenlist);
		waitUntil(() -> count(lv) == 2 && row(lv, R.id.name, "阿波") != null && row(lv, R.id.name, "爸爸") != null);

		e.findViewById(R.id.img_emergre_add).performClick();
		Intent pick = shadowOf(e).getNextStartedActivity();
		assertEquals("emergen", pick.getStringExtra("emergen"));
		Activity p = Robolectric.buildActivity(PutongMyFriendsActivity.class, pick).setup().get();
		waitUntil(() -> count((ListView) p.findViewById(R.id.putong_lv)) == 2 && count((ListView) p.findViewById(R.id.phonelv)) == 1);
		((EditText) p.findViewById(R.id.phone)).setText("1391234567");
		((EditText) p.findViewById(R.id.name)).setText("妈妈");
		p.findViewById(R.id.textadd).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.phone)).setText("13912345678");
		((EditText) p.findViewById(R.id.name)).setText(" ");
		p.findViewById(R.id.textadd).performClick();
		assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.name)).setText("妈妈");
		p.findViewById(R.id.textadd).performClick();
		waitUntil(p::isFinishing);
		// The result passed back is RESULT_CANCELED, yet the emergency list reloads and gains the
		// new phone contact.
		shadowOf(e).receiveResult(pick, Activity.RESULT_CANCELED, null);
		waitUntil(() -> count(lv) == 3 && row(lv, R.id.name, "妈妈") != null);

		e.findViewById(R.id.img_emergre_add).performClick();
		Intent pick2 = shadowOf(e).getNextStartedActivity();
		Activity p2 = Robolectric.buildActivity(PutongMyFriendsActivity.class, pick2).setup().get();
		ListView plv = p2.findViewById(R.id.putong_lv);
		waitUntil(() -> count(plv) == 2);
		// Ticking cat and confirming adds her as an emergency contact, making four entries.
		row(plv, R.id.putong_name, "小猫").findViewById(R.id.isimportant).performClick();
		p2.findViewById(R.id.cancle).performClick();
		waitUntil(p2::isFinishing);
		shadowOf(e).receiveResult(pick2, Activity.RESULT_CANCELED, null);
		waitUntil(() -> count(lv) == 4 && row(lv, R.id.name, "小猫") != null);

		// A long click opens a dialog whose positive button deletes the entry. bob falls back to
		// "1" while cat stays "2"; phone contacts are removed the same way.
		row(lv, R.id.name, "阿波").performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> count(lv) == 3 && row(lv, R.id.name, "阿波") == null);
		assertEquals("1", relations(me).get(uid(bob)));
		assertEquals("2", relations(me).get(uid(cat)));
		row(lv, R.id.name, "爸爸").performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> count(lv) == 2 && row(lv, R.id.name, "爸爸") == null);
	}
}

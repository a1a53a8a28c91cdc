/*
 * Drives the wallet, top-up, points, hire and help screens under Robolectric. Each test first
 * signs in its own freshly made user through me. Screens are built with open and clicked directly.
 * Navigation is read back from the intents the shadow activity records, and messages are read from
 * ShadowToast. Where an outcome depends on a server reply, the condition goes to waitUntil instead
 * of being asserted at once, and server state is then checked by posting with the user's token
 * through info and ledger. PayTask.answerPaid is a static switch shared by all tests, so any test
 * that turns it on also turns it back off.
 */
package com.dalvovel.safe;

import static com.dalvovel.safe.TestSupport.post;
import static com.dalvovel.safe.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalvovel.safe.activity.*;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Creates the user with the given name and signs it into the running application, so screens
	 * opened afterwards act as that user. The returned JSON carries the "utoken" that info and
	 * ledger send. Each test passes its own name.
	 */
	private JSONObject me(String name) throws Exception {
		JSONObject u = TestSupport.newUser(name);
		TestSupport.signIn(RuntimeEnvironment.getApplication(), u);
		return u;
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so its
	 * views are laid out and clickable when it is returned.
	 */
	private static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only activities
	 * started since the last read on the same activity. A null result means the click started
	 * nothing, which the tests take as a button with no screen behind it.
	 */
	private static Class<?> click(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	/**
	 * Works for any TextView subclass, including Button.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the server's current record of the user, for example "urest" as a two-decimal string
	 * and "uapply".
	 */
	private static JSONObject info(JSONObject u) throws Exception {
		return post(Constant.USERINFO, "token", u.getString("utoken")).getJSONObject("data");
	}

	/**
	 * Counts the ledger entries of the given type. getJSONArray throws JSONException when "data"
	 * is not an array, so this suits only replies that return a list.
	 */
	private static int ledger(JSONObject u, int type) throws Exception {
		return post(Constant.SHOWINTEGRAL, "token", u.getString("utoken"), "type", "" + type).getJSONArray("data").length();
	}

	@Test
	public void walletOpensBalanceAndTopUpOthersComingSoon() throws Exception {
		me("钱包");
		assertEquals(MyWalletActivity.class, click(open(MainActivity.class), R.id.tv_wallet));
		MyWalletActivity w = open(MyWalletActivity.class);
		// Each label is searched for in its icon's parent, so the word must sit in the same
		// container and be shown exactly once.
		for (int id : new int[] { R.id.iv_chongzhi, R.id.iv_tixian }) {
			ArrayList<View> word = new ArrayList<>();
			((View) w.findViewById(id).getParent()).findViewsWithText(word, id == R.id.iv_chongzhi ? "充值" : "提现",
					View.FIND_VIEWS_WITH_TEXT);
			assertTrue(word.size() == 1 && word.get(0).isShown());
		}
		assertEquals(BalanceActivity.class, click(w, R.id.rl_mywallet_balance));
		assertEquals(AlipayActivity.class, click(w, R.id.iv_chongzhi));
		// The toast is reset before each click so the assertion cannot pass on a toast left by the
		// previous click.
		for (int id : new int[] { R.id.iv_tixian, R.id.rl_integral, R.id.rl_conupons }) {
			ShadowToast.reset();
			assertEquals(null, click(w, id));
			assertEquals("敬请期待...", ShadowToast.getTextOfLatestToast());
		}
		BalanceActivity b = open(BalanceActivity.class);
		// A new user's balance shows as 0.00, and with no records the empty-list placeholder stays
		// visible.
		waitUntil(() -> text(b, R.id.tv_balance).equals("0.00"));
		assertEquals(View.VISIBLE, b.findViewById(R.id.tv_null).getVisibility());
	}

	@Test
	public void topUpUnpaidFailsAndEmptyAmountRefused() throws Exception {
		JSONObject u = me("充值");
		AlipayActivity a = open(AlipayActivity.class);
		// There is no waitUntil here, because an empty amount must be refused with a toast at
		// once.
		a.findViewById(R.id.bt_pay).performClick();
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_money)).setText("25");
		a.findViewById(R.id.bt_pay).performClick();
		// With the payment left unpaid, the screen stays open and the server shows no balance
		// change and no money record (type 1).
		waitUntil(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("0.00", info(u).getString("urest"));
		assertEquals(0, ledger(u, 1));
	}

	@Test
	public void topUpPaidRecordsRecharge() throws Exception {
		JSONObject u = me("充值成功");
		AlipayActivity a = open(AlipayActivity.class);
		((EditText) a.findViewById(R.id.et_money)).setText("30");
		// Makes the payment report success. The finally block restores the unpaid answer even if
		// the wait fails, which the unpaid test relies on.
		PayTask.answerPaid(true);
		try {
			a.findViewById(R.id.bt_pay).performClick();
			waitUntil(a::isFinishing);
		} finally {
			PayTask.answerPaid(false);
		}
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		BalanceActivity b = open(BalanceActivity.class);
		ListView lv = b.findViewById(R.id.lv_balance);
		// The list and the balance both arrive with the reply, so the wait covers both before the
		// single recharge row is counted.
		waitUntil(() -> lv.getAdapter() != null && text(b, R.id.tv_balance).equals("30.00"));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(View.GONE, b.findViewById(R.id.tv_null).getVisibility());
		MyWalletActivity w = open(MyWalletActivity.class);
		waitUntil(() -> text(w, R.id.tv_mywallet_money).equals("30.00"));
	}

	@Test
	public void pointsShowLevelAndRecords() throws Exception {
		JSONObject u = me("积分");
		assertEquals(IntegralActivty.class, click(open(MainActivity.class), R.id.tv_integral));
		IntegralActivty empty = open(IntegralActivty.class);
		waitUntil(() -> text(empty, R.id.tv_integral).equals("0"));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_null).getVisibility());
		// Sent straight to the server rather than through a screen. One help request is expected
		// to add 10 points and one points record, which is checked below.
		post(Constant.SOSHELPER, "token", u.getString("utoken"), "longitude", "116.39", "altitude", "39.9", "pos", "天安门");
		// A fresh instance is opened so that its figures are loaded after the request.
		IntegralActivty p = open(IntegralActivty.class);
		ListView lv = p.findViewById(R.id.lv_detailed);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals("10", text(p, R.id.tv_integral));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(View.GONE, p.findViewById(R.id.tv_null).getVisibility());
	}

	/**
	 * The toast is reset just before submit so callers read only the message this submission
	 * produced. The activity is returned without waiting for the reply.
	 */
	private static RecruitActivity hire(String name, String id, boolean woman) {
		RecruitActivity r = open(RecruitActivity.class);
		((EditText) r.findViewById(R.id.et_name)).setText(name);
		((EditText) r.findViewById(R.id.et_id)).setText(id);
		if (woman) {
			r.findViewById(R.id.rb_woman).performClick();
		}
		ShadowToast.reset();
		r.findViewById(R.id.bt_submit).performClick();
		return r;
	}

	@Test
	public void hireAppliesAndCancels() throws Exception {
		JSONObject u = me("雇佣");
		assertEquals(RecruitActivity.class, click(open(HelpActivity.class), R.id.ll_hire));
		RecruitActivity r = hire("李梅", "11010519900101002X", true);
		waitUntil(r::isFinishing);
		assertEquals("雇佣状态更改成功!", ShadowToast.getTextOfLatestToast());
		// The server now records the application and the 18-character ID card number.
		assertEquals("1", info(u).getString("uapply"));
		assertEquals("11010519900101002X", info(u).getString("uidcard"));
		r = hire("李梅", "11010519900101002X", false);
		// The form, reopened for a user who has applied, offers cancelling, and submitting it sets
		// uapply back to "0".
		assertEquals("取消雇佣", ((Button) r.findViewById(R.id.bt_submit)).getText().toString());
		waitUntil(r::isFinishing);
		assertEquals("0", info(u).getString("uapply"));
		assertEquals("申请雇佣", text(open(RecruitActivity.class), R.id.bt_submit));
	}

	@Test
	public void hireRefusesEmptyFieldAndBadId() throws Exception {
		JSONObject u = me("雇佣错");
		// An empty name is refused at once: the toast is checked without waiting and the progress
		// bar never shows.
		RecruitActivity r = hire("", "110105199001010011", false);
		assertEquals("身份信息有误!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, r.findViewById(R.id.pb_sending).getVisibility());
		// A five-digit number gets the same message only after a wait. The screen stays open and
		// uapply stays empty.
		r = hire("王五", "12345", false);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("身份信息有误!", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		assertEquals("", info(u).getString("uapply"));
		assertEquals("申请雇佣", text(open(RecruitActivity.class), R.id.bt_submit));
	}

	@Test
	public void helpAndTextPagesOpen() throws Exception {
		me("帮助");
		SettingActivity s = open(SettingActivity.class);
		assertEquals(HelpActivity.class, click(s, R.id.rl_help));
		assertEquals(AndunActivity.class, click(s, R.id.rl_andun));
		assertEquals(LawItemActivity.class, click(s, R.id.rl_clause));
		assertEquals(HowNextLevelActivity.class, click(open(MyLevelActivity.class), R.id.tv_how_nextlevel));
		HelpActivity h = open(HelpActivity.class);
		assertEquals(SafeHelpActivity.class, click(h, R.id.tv_safe));
		assertEquals(UserHelpActivity.class, click(h, R.id.ll_user_help));
		// ll_phone opens a popup whose tv_call starts a call intent to the fixed number.
		// ll_service then opens a different popup, which is checked by identity against the first.
		h.findViewById(R.id.ll_phone).performClick();
		PopupWindow pw = shadowOf(h.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		pw.getContentView().findViewById(R.id.tv_call).performClick();
		Intent call = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01000000000", call.getDataString());
		h.findViewById(R.id.ll_service).performClick();
		assertTrue(shadowOf(h.getApplication()).getLatestPopupWindow() != pw);
		assertTrue(shadowOf(h.getApplication()).getLatestPopupWindow().isShowing());
		String next = text(open(HowNextLevelActivity.class), R.id.tv_text);
		// The next-level text must name every points threshold and both of the tier names listed.
		for (String tier : new String[] { "1000", "2000", "4000", "8000", "16000", "一盾会员", "五盾会员" }) {
			assertTrue(next.contains(tier));
		}
		// Each text page must show non-empty text and must close itself from iv_finish.
		for (Class<? extends Activity> c : new Class[] { SafeHelpActivity.class, UserHelpActivity.class, AndunActivity.class, LawItemActivity.class }) {
			Activity t = open(c);
			assertFalse(text(t, R.id.tv_text).isEmpty());
			t.findViewById(R.id.iv_finish).performClick();
			assertTrue(t.isFinishing());
		}
	}
}

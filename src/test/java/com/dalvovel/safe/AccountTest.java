/*
 * Robolectric tests of the account screens: login, registration, logout, the music setting,
 * profile edits, real-name and recommender entry, the level screen and the local friend table.
 * Each test builds activities, clicks their views and checks the intents they start, their toasts,
 * the config and name shared preferences, and the replies of the test server started before each
 * test. Accounts come from newUser, and signIn puts a stored session in place before a screen
 * opens. Screens started for a result are built from the captured intent, and their result is
 * handed back with receiveResult so the parent's result handling runs. Server-side effects are
 * checked by posting to the same Constant endpoints the app uses.
 */
package com.dalvovel.safe;

import static com.dalvovel.safe.TestSupport.newUser;
import static com.dalvovel.safe.TestSupport.post;
import static com.dalvovel.safe.TestSupport.signIn;
import static com.dalvovel.safe.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvovel.safe.activity.ConfirmIdActivity;
import com.dalvovel.safe.activity.LawItemActivity;
import com.dalvovel.safe.activity.LoginActivity;
import com.dalvovel.safe.activity.MainActivity;
import com.dalvovel.safe.activity.MyLevelActivity;
import com.dalvovel.safe.activity.MyRecommendActivity;
import com.dalvovel.safe.activity.RegisterActivity;
import com.dalvovel.safe.activity.SettingActivity;
import com.dalvovel.safe.activity.UserinfoActivity;
import com.dalvovel.safe.activity.UsernicknameActivity;
import com.dalvovel.safe.db.UserDBHelper;
import com.dalvovel.safe.utils.MyUtils;
import com.easemob.chat.EMChatManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Counter that makes each phone() number distinct within a run. It is static because JUnit
	 * builds a new test instance for every test method, and an instance field would restart at
	 * zero each time.
	 */
	private static final AtomicInteger PHONE = new AtomicInteger();
	private Context ctx;

	/**
	 * Starts the test server before every test and takes the Robolectric application as the
	 * context for intents and preference checks.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views exist and have
	 * click handlers before a test touches them.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Shorthand for an explicit intent with no action and no extras.
	 */
	private <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(ctx, c));
	}

	/**
	 * The cast to TextView also covers EditText fields. An id that is not a text view fails with a
	 * ClassCastException rather than a false assertion.
	 */
	private static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Reads the current text of a TextView or EditText as a plain String, for comparison with
	 * expected values.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the row (android:onClick) holding the view */
	private static View row(Activity a, int id) {
		// Clicks must go to the parent because the click handler sits on the enclosing row, not on
		// the text view. If the layout nests the view one level deeper, this returns the wrong
		// view.
		return (View) a.findViewById(id).getParent();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call for the same start
	 * yields null. Null here means nothing new was started since the last read.
	 */
	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Waits on the latest toast, for toasts that only appear after an asynchronous server reply.
	 */
	private static void toast(String s) {
		waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Uses the application's latest popup window and asserts that it is still showing before
	 * searching its content view. This fails with an exception if no popup was shown in this test.
	 */
	private static View popup(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView().findViewById(id);
	}

	/**
	 * Fetches the user's profile data from the server with the user's own token. Any exception
	 * becomes an AssertionError, so callers such as the waitUntil conditions need not handle
	 * checked exceptions.
	 */
	private static JSONObject info(JSONObject u) {
		try {
			return post(Constant.USERINFO, "token", u.getString("utoken")).getJSONObject("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * %04d pads the counter to four digits, so the first call gives 13700000001. The 10000th call
	 * would give five digits and a twelve-digit number.
	 */
	private static String phone() {
		return String.format("1370000%04d", PHONE.incrementAndGet());
	}

	/**
	 * A stored user plus a launcher-style intent makes LoginActivity forward to MainActivity and
	 * finish. An isLogin extra set to false keeps it on the form.
	 */
	@Test
	public void startOpensMainForStoredUserUnlessLoggedOut() throws Exception {
		signIn(ctx, newUser(null));
		// An ACTION_MAIN intent with an explicit class imitates a start from the home screen.
		LoginActivity a = open(LoginActivity.class, new Intent(Intent.ACTION_MAIN).setClass(ctx, LoginActivity.class));
		assertEquals(MainActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
		// The same stored user is still signed in here; only the isLogin extra stops the redirect.
		LoginActivity b = open(LoginActivity.class, new Intent(ctx, LoginActivity.class).putExtra("isLogin", false));
		assertNull(started(b));
		assertTrue(b.findViewById(R.id.btn_login).isShown());
	}

	@Test
	public void registerFromLoginScreen() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.tv_register).performClick();
		// The screen is built from the intent the register link started, so any extras it carries
		// reach RegisterActivity.
		RegisterActivity r = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		r.findViewById(R.id.rules).performClick();
		assertEquals(LawItemActivity.class.getName(), started(r));
		String phone = phone();
		set(r, R.id.username, phone);
		r.findViewById(R.id.getsms).performClick();
		// The code is read from the test server only after it has recorded one for this number.
		waitUntil(() -> backend.SafeServer.smsCode(phone) != null);
		set(r, R.id.smstext, backend.SafeServer.smsCode(phone));
		set(r, R.id.pwd, "abc123");
		set(r, R.id.pwdtweth, "abc124");
		// A mismatched confirmation is rejected before any request is sent, so the toast is
		// checked at once without waiting.
		r.findViewById(R.id.start).performClick();
		assertEquals("输入的密码不一致", ShadowToast.getTextOfLatestToast());
		set(r, R.id.pwdtweth, "abc123");
		r.findViewById(R.id.start).performClick();
		// peekNextStartedActivity does not remove the intent, so getNextStartedActivity below
		// still gets it.
		waitUntil(() -> shadowOf(r).peekNextStartedActivity() != null);
		// Registration returns to LoginActivity with both fields filled with the new phone and
		// password.
		LoginActivity back = open(LoginActivity.class, shadowOf(r).getNextStartedActivity());
		assertEquals(phone, text(back, R.id.et_username));
		assertEquals("abc123", text(back, R.id.et_password));
		// A 201 code from the login endpoint is the test's proof that the account exists with this
		// password.
		assertEquals(201, post(Constant.LOGIN, "UID", phone, "UPWD", "abc123").getInt("code"));
	}

	@Test
	public void registerWithWrongCodeFails() throws Exception {
		RegisterActivity r = open(RegisterActivity.class);
		String phone = phone();
		set(r, R.id.username, phone);
		r.findViewById(R.id.getsms).performClick();
		waitUntil(() -> backend.SafeServer.smsCode(phone) != null);
		set(r, R.id.smstext, "000000".equals(backend.SafeServer.smsCode(phone)) ? "111111" : "000000");
		set(r, R.id.pwd, "abc123");
		set(r, R.id.pwdtweth, "abc123");
		r.findViewById(R.id.start).performClick();
		toast("注册失败");
		assertNull(started(r));
		// Login must not return 201, so no account was made for this number.
		assertNotEquals(201, post(Constant.LOGIN, "UID", phone, "UPWD", "abc123").getInt("code"));
	}

	@Test
	public void loginStoresUserAndOpensMain() throws Exception {
		JSONObject u = newUser(null);
		String phone = u.getString("uid"), token = u.getString("utoken");
		// Profile fields are set on the server first, so the login path has sex, birth, ID and
		// real-name values to copy into config.
		post(Constant.UPUSERINFO, "token", token, "sex", "0");
		post(Constant.UPUSERINFO, "token", token, "birth", "1990-3-7");
		post(Constant.CONFRIMID, "token", token, "name", "张三", "id", "11010119900307123X", "apply", "1");
		// A commendPhone value is planted beforehand; the expected list below wants it empty after
		// login, so login must overwrite it.
		ctx.getSharedPreferences("config", 0).edit().putString("commendPhone", "13700009999").commit();
		LoginActivity a = open(LoginActivity.class);
		set(a, R.id.et_username, phone);
		a.findViewById(R.id.btn_login).performClick();
		// An empty password is rejected synchronously, before any request.
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_password, "123456");
		a.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(a));
		// The whole user JSON is kept under the data key of the name preferences, and its utoken
		// must be the token MyUtils reads.
		JSONObject stored = new JSONObject(ctx.getSharedPreferences("name", 0).getString("data", null));
		assertEquals(stored.getString("utoken"), MyUtils.getToken(a));
		assertEquals(phone, post(Constant.USERINFO, "token", MyUtils.getToken(a)).getJSONObject("data").getString("uid"));
		// Login also signs the phone number into the chat SDK as its current user.
		assertEquals(phone, EMChatManager.getInstance().getCurrentUser());
		SharedPreferences sp = ctx.getSharedPreferences("config", 0);
		// Expected, in order: sex, birth, the confirm_id flag, the ID number, the now-empty
		// recommender phone, the recruit flag and the name sent with CONFRIMID.
		assertEquals(Arrays.asList("0", "1990-3-7", true, "11010119900307123X", "", true, "张三"),
				Arrays.asList(sp.getString(UserinfoActivity.USER_SEX, null), sp.getString(UserinfoActivity.USER_AGE, null),
						sp.getBoolean("confirm_id", false), sp.getString("confirm", null), sp.getString("commendPhone", null),
						sp.getBoolean("recruit", false), sp.getString("recruit_name", null)));
	}

	@Test
	public void loginWithWrongPasswordStoresNothing() throws Exception {
		String phone = newUser(null).getString("uid");
		LoginActivity a = open(LoginActivity.class);
		set(a, R.id.et_username, phone);
		set(a, R.id.et_password, "654321");
		a.findViewById(R.id.btn_login).performClick();
		// After the failure toast, no screen is started and MyUtils holds an empty token, so
		// nothing was saved.
		toast("用户名或密码错误");
		assertNull(started(a));
		assertEquals("", MyUtils.getToken(a));
	}

	@Test
	public void logoutClearsUserAndShowsLoginForm() throws Exception {
		JSONObject u = newUser(null);
		signIn(ctx, u);
		// The chat login makes the test also check that logout signs the user out there.
		EMChatManager.getInstance().login(u.getString("uid"), "123456", null);
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.rl_out_login).performClick();
		waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertEquals("", MyUtils.getToken(ctx));
		// The old token now gets code 203 from USERINFO instead of profile data.
		assertEquals("203", post(Constant.USERINFO, "token", u.getString("utoken")).getString("code"));
		// The intent that logout starts keeps LoginActivity on its form with an empty username,
		// with no redirect to MainActivity.
		LoginActivity l = open(LoginActivity.class, i);
		assertNull(started(l));
		assertFalse(l.isFinishing());
		assertEquals("", text(l, R.id.et_username));
	}

	@Test
	public void musicSettingTogglesAndIsKept() {
		SettingActivity s = open(SettingActivity.class);
		ImageView iv = s.findViewById(R.id.iv_music_setting);
		// getCreatedFromResId tells which drawable resource the ImageView shows, so the icon can
		// be compared by resource id.
		assertEquals(R.drawable.shezhi, shadowOf(iv.getDrawable()).getCreatedFromResId());
		s.findViewById(R.id.rl_music).performClick();
		assertEquals(R.drawable.shezhikai, shadowOf(iv.getDrawable()).getCreatedFromResId());
		assertTrue(ctx.getSharedPreferences("config", 0).getBoolean("is_music", false));
		// A second SettingActivity must read the on state back from is_music, not keep it in the
		// first instance.
		ImageView again = open(SettingActivity.class).findViewById(R.id.iv_music_setting);
		assertEquals(R.drawable.shezhikai, shadowOf(again.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void profileEditsNicknameSexBirthday() throws Exception {
		JSONObject u = newUser("丙");
		signIn(ctx, u);
		UserinfoActivity a = open(UserinfoActivity.class);
		row(a, R.id.tv_usernickname).performClick();
		IntentForResult ni = shadowOf(a).getNextStartedActivityForResult();
		UsernicknameActivity n = open(UsernicknameActivity.class, ni.intent);
		set(n, R.id.et_usernickname, " ");
		n.findViewById(R.id.btn_save).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(n.isFinishing());
		set(n, R.id.et_usernickname, "丁");
		n.findViewById(R.id.btn_save).performClick();
		// Hands the nickname screen's result to the profile, which must show the new nickname
		// before the server is checked.
		shadowOf(a).receiveResult(ni.intent, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		assertEquals("丁", text(a, R.id.tv_usernickname));
		// The server update is asynchronous, so the profile is polled until unickname changes.
		waitUntil(() -> "丁".equals(info(u).optString("unickname")));

		a.findViewById(R.id.usersex).performClick();
		popup(R.id.btn_pop_choicewoman).performClick();
		assertEquals("女", text(a, R.id.tv_usersex));
		// The second choice is stored on the server as usex 1.
		waitUntil(() -> "1".equals(info(u).optString("usex")));
		// Sets sex back to 0 through the activity's own method. A freshly opened profile must then
		// show the matching label.
		a.changeUSEX("0");
		UserinfoActivity b = open(UserinfoActivity.class);
		waitUntil(() -> "男".equals(text(b, R.id.tv_usersex)));

		a.findViewById(R.id.userage).performClick();
		((DatePicker) popup(R.id.dp_userage_popup)).updateDate(1990, 2, 7);
		popup(R.id.tv_userage_confirm).performClick();
		waitUntil(() -> "1990-3-7".equals(text(a, R.id.tv_userage)));
		assertEquals("1990-3-7", info(u).optString("ubirth"));
	}

	@Test
	public void profileUploadsChosenPictureAndShowsIt() throws Exception {
		JSONObject u = newUser(null);
		signIn(ctx, u);
		UserinfoActivity a = open(UserinfoActivity.class);
		// The path is relative, so the tests must run with the module directory as the working
		// directory.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/hongxin.png"));
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "head.png");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserts a media-store row and writes the PNG to the file path it gives in the DATA
		// column, so the picker's content Uri leads to a real file.
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Cursor q = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		q.moveToFirst();
		Path path = Paths.get(q.getString(0));
		Files.createDirectories(path.getParent());
		Files.write(path, png);
		a.findViewById(R.id.userphoto).performClick();
		popup(R.id.btn_pop_choicephoto).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Waits until the stored head-image URL differs from the user's first one. The default
		// argument makes a missing key count as unchanged.
		waitUntil(() -> !u.optString("uhimgurl").equals(
				ctx.getSharedPreferences("config", 0).getString(UserinfoActivity.USER_HEADIMAGE, u.optString("uhimgurl"))));
		String url = ctx.getSharedPreferences("config", 0).getString(UserinfoActivity.USER_HEADIMAGE, "");
		assertEquals(url, info(u).getString("uhimgurl"));
		// A second pick returns a file Uri rather than a content Uri, and must still lead to a new
		// upload on the server.
		a.findViewById(R.id.userphoto).performClick();
		popup(R.id.btn_pop_choicephoto).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(path.toFile())));
		waitUntil(() -> !url.equals(info(u).optString("uhimgurl")));
		// A new profile must load the uploaded picture. Matching getCreatedFromBytes against the
		// PNG shows that the bitmap was decoded from exactly those bytes.
		ImageView img = open(UserinfoActivity.class).findViewById(R.id.img_userimage);
		waitUntil(() -> img.getDrawable() instanceof BitmapDrawable
				&& Arrays.equals(png, shadowOf(((BitmapDrawable) img.getDrawable()).getBitmap()).getCreatedFromBytes()));
	}

	@Test
	public void profileRealNameAndRecommender() throws Exception {
		JSONObject u = newUser(null);
		String other = newUser(null).getString("uid");
		signIn(ctx, u);
		UserinfoActivity a = open(UserinfoActivity.class);
		// A new user starts with the unconfirmed label, and the real-name screen is reached
		// through its row.
		assertEquals("未认证", text(a, R.id.tv_realname));
		row(a, R.id.tv_realname).performClick();
		IntentForResult ci = shadowOf(a).getNextStartedActivityForResult();
		ConfirmIdActivity c = open(ConfirmIdActivity.class, ci.intent);
		set(c, R.id.et_name, "张三");
		set(c, R.id.et_id, "1101011990");
		// A ten-digit ID gets the error toast, and the screen stays open.
		c.findViewById(R.id.bt_submit).performClick();
		toast("身份信息有误!");
		assertFalse(c.isFinishing());
		set(c, R.id.et_id, "11010119900307123X");
		c.findViewById(R.id.bt_submit).performClick();
		waitUntil(c::isFinishing);
		shadowOf(a).receiveResult(ci.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("已认证", text(a, R.id.tv_realname));
		// A newly opened profile also shows the confirmed label, so the state was kept and not
		// only set in the first profile screen.
		assertEquals("已认证", text(open(UserinfoActivity.class), R.id.tv_realname));
		assertEquals("11010119900307123X", info(u).getString("uidcard"));

		row(a, R.id.tv_role).performClick();
		IntentForResult ri = shadowOf(a).getNextStartedActivityForResult();
		MyRecommendActivity m = open(MyRecommendActivity.class, ri.intent);
		set(m, R.id.et_phone, "13700009999");
		// Expects the not-found toast for this number, and the recommender screen stays open.
		m.findViewById(R.id.bt_submit).performClick();
		toast("推荐人不存在");
		set(m, R.id.et_phone, other);
		m.findViewById(R.id.bt_submit).performClick();
		waitUntil(m::isFinishing);
		shadowOf(a).receiveResult(ri.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		// The profile shows the other user's phone as recommender, and the server keeps it as
		// urefid.
		assertEquals(other, text(a, R.id.tv_role));
		assertEquals(other, info(u).getString("urefid"));
	}

	@Test
	public void levelFromProfileShowsTierOfStoredUser() throws Exception {
		JSONObject u = newUser(null);
		// Each row holds the ulevel value, then the tier label, the integral text and the SeekBar
		// progress expected for it. For example, 1500 should show the second label, 500 and
		// progress 30.
		for (Object[] t : new Object[][] { { 3000, "二盾会员", "1000", 50 }, { 1500, "一盾会员", "500", 30 }, { 500, "安顿普通会员", "500", 10 } }) {
			// put changes u and returns it, so each round stores the same user with the next
			// level.
			signIn(ctx, u.put("ulevel", t[0]));
			UserinfoActivity a = open(UserinfoActivity.class);
			View phoneRow = row(a, R.id.tv_usephone);
			ViewGroup rows = (ViewGroup) phoneRow.getParent();
			// The level row is reached as the sibling right after the phone row. Reordering those
			// rows in the layout breaks this lookup.
			rows.getChildAt(rows.indexOfChild(phoneRow) + 1).performClick();
			MyLevelActivity m = open(MyLevelActivity.class, shadowOf(a).getNextStartedActivity());
			assertEquals(t[1], text(m, R.id.tv_mylevel_andun));
			assertEquals(t[2], text(m, R.id.tv_integral1));
			assertEquals(t[3], ((SeekBar) m.findViewById(R.id.sb_mylevel)).getProgress());
		}
	}

	@Test
	public void dbHelperCreatesFriendMessageTable() {
		Cursor c = new UserDBHelper(ctx).getReadableDatabase().rawQuery("PRAGMA table_info(" + UserDBHelper.TABLENAME + ")", null);
		List<String> cols = new ArrayList<>();
		while (c.moveToNext()) {
			cols.add(c.getString(1));
		}
		assertEquals(Arrays.asList("_id", "name", "sex", "url", "nickname", "status"), cols);
	}
}

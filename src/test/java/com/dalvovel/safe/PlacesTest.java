/*
 * End-to-end Robolectric tests of the safe-place, gathering, safety-report and SOS screens, run
 * against the backend reached through TestSupport.post. Each test makes fresh users through that
 * backend and stores one in preferences with signIn before building the first activity. It then
 * walks the screens by clicking, opening whatever the current activity started, and returning each
 * child's result to its parent. Server state is checked by posting to the same endpoints the app
 * uses. Call order matters: open idles the main looper before reading the next started intent, and
 * back waits for the child to finish before delivering its result.
 */
package com.dalvovel.safe;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.dalvovel.safe.TestSupport.befriend;
import static com.dalvovel.safe.TestSupport.newUser;
import static com.dalvovel.safe.TestSupport.post;
import static com.dalvovel.safe.TestSupport.signIn;
import static com.dalvovel.safe.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dalvovel.safe.activity.MainActivity;
import com.dalvovel.safe.activity.SOSActivity;
import com.dalvovel.safe.activity.SettingActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	/**
	 * The application Robolectric created for this test; signIn writes its preferences, and the
	 * picture test uses its content resolver and popup windows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idles the main looper so a pending startActivity from a click has run, then builds the
	 * activity named by the newest started intent with that same intent and runs it through setup;
	 * the unchecked cast lets callers assign to the subtype they expect, so a wrong guess fails
	 * with ClassCastException where the result is stored.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/**
	 * Waits for the child to call finish, then hands its result code and intent to the parent,
	 * matched to the launching startActivityForResult by the child's own start intent; activities
	 * built separately here are not linked, so without this the parent never sees the pick.
	 */
	private static void back(Activity from, Activity child) {
		waitUntil(child::isFinishing);
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** the list laid out as on screen, so that its rows are its children */
	private static ListView list(Activity a, int id, int rows) {
		ListView lv = a.findViewById(id);
		// The count must equal rows exactly: a list holding more items keeps waiting until
		// waitUntil's ten-second timeout, so getChildAt indexes below match adapter positions only
		// while nothing has scrolled.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	/**
	 * Clicking the row opens a dialog: BUTTON_POSITIVE leads to the map activity and
	 * BUTTON_NEGATIVE to the typed-address search, as pickOnMap and pickTyped rely on.
	 */
	private static <T extends Activity> T choose(Activity from, int row, int button) throws Exception {
		click(from, row);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		return open(from);
	}

	/**
	 * Waits for the reverse-geocoded address to appear before confirming, because confirming with
	 * no tapped point only toasts and leaves the map open, as the first test shows.
	 */
	private static void pickOnMap(Activity from, int row, double lat, double lng) throws Exception {
		MapActivity m = choose(from, row, BUTTON_POSITIVE);
		((MapView) m.findViewById(R.id.map)).getMap().performMapClick(new LatLng(lat, lng));
		waitUntil(() -> text(m, R.id.tv_address).startsWith("北京市"));
		click(m, R.id.btn_sure);
		back(from, m);
	}

	/**
	 * Expects the search to return exactly one hit and takes it as row 0.
	 */
	private static void pickTyped(Activity from, int row, String name) throws Exception {
		Activity s = choose(from, row, BUTTON_NEGATIVE);
		type(s, R.id.et_address, name);
		click(s, R.id.tv_search);
		ListView lv = list(s, R.id.lv_address, 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		back(from, s);
	}

	private static String rowText(ListView lv, int i, int id) {
		return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
	}

	/** 按住列表左上角(行的边上)一秒 */
	private static void hold(ListView lv) {
		// The down event sits at (2,2) with event time 0, and idling a full second passes the
		// long-press timeout so the list's long click fires; callers send the matching ACTION_UP
		// at time 1000.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static JSONArray places(JSONObject u) throws Exception {
		return post(Constant.GETALLSAFEPLACE, "token", u.getString("utoken")).getJSONArray("data");
	}

	private static void addPlace(JSONObject u, String name) throws Exception {
		// Creates a place directly on the server with fixed coordinates 116.4/39.9 and the address
		// prefix plus the name, so a test starts with rows it never entered through the UI.
		post(Constant.SETSAFEPLACE, "token", u.getString("utoken"), "CNAME", name, "CPLACE", "北京市" + name,
				"CLONGIT", "116.4", "CALTIT", "39.9");
	}

	private static JSONArray records(JSONObject u) throws Exception {
		// lastRecord treats element 0 of this list as the most recent record.
		return post(Constant.SHOWINTEGRAL, "token", u.getString("utoken"), "type", "5").getJSONArray("data");
	}

	private static JSONObject lastRecord(JSONObject u, String note, String pos, String lng) throws Exception {
		JSONObject r = records(u).getJSONObject(0);
		// Joins the three fields with "|" in one assertion, so a failure shows all three values
		// together.
		assertEquals(note + "|" + pos + "|" + lng, r.getString("cnote") + "|" + r.getString("cpos") + "|" + r.getString("clongit"));
		return r;
	}

	private Activity fromHome(int menuRow) throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, menuRow);
		return open(main);
	}

	@Test
	public void safePlaceSavedFromMapAndTypedAddress() throws Exception {
		JSONObject me = newUser("小明");
		signIn(app, me);
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.rl_address);
		Activity a = open(setting);
		// Confirming before any tap must toast and keep the map open; it is finished by hand so
		// that pickOnMap gets a fresh one.
		MapActivity m = choose(a, R.id.anquanplaceaddre, BUTTON_POSITIVE);
		click(m, R.id.btn_sure);
		assertEquals("请在地图上点击选择地点", toast());
		assertFalse(m.isFinishing());
		m.finish();
		pickOnMap(a, R.id.anquanplaceaddre, 39.89934, 116.40417);
		// Without a name the save is refused locally, and the server still has no places.
		click(a, R.id.sure);
		assertEquals(0, places(me).length());
		type(a, R.id.placename, "单位");
		click(a, R.id.sure);
		ListView lv = list(a, R.id.mysafeplacelv, 1);
		assertEquals("单位", rowText(lv, 0, R.id.safeplacename));
		assertEquals("北京市东城区前门东大街9号北京市公安局", rowText(lv, 0, R.id.safeaddress));
		JSONObject p = places(me).getJSONObject(0);
		// The coordinates come back as the ones tapped at 39.89934,116.40417, which shows
		// longitude is stored in clongit and latitude in caltit.
		assertEquals("116.40417,39.89934", p.get("clongit") + "," + p.get("caltit"));

		// A search with no hits shows a toast and leaves the search screen open, so it is closed
		// by hand.
		Activity s = choose(a, R.id.anquanplaceaddre, BUTTON_NEGATIVE);
		type(s, R.id.et_address, "火星基地");
		click(s, R.id.tv_search);
		waitUntil(() -> "没有找到该地址,请重新输入".equals(toast()));
		s.finish();
		pickTyped(a, R.id.anquanplaceaddre, "颐和园");
		type(a, R.id.placename, "公园");
		// 在别处退出登录后保存被拒:表单和名称留着,重新登录后再保存
		post(Constant.OUTLOGIN, "token", me.getString("utoken"));
		click(a, R.id.sure);
		waitUntil(() -> "token失效".equals(toast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.setsafeplace).getVisibility());
		// Logging in again issues a new token; signIn rewrites the stored user so the retry below
		// succeeds with the same filled form.
		me = post(Constant.LOGIN, "UID", me.getString("uid"), "UPWD", "123456").getJSONObject("data");
		signIn(app, me);
		click(a, R.id.sure);
		// lv is the list laid out earlier; its adapter must now hold both places.
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		assertEquals("北京市海淀区新建宫门路19号颐和园", places(me).getJSONObject(1).getString("cplace"));
	}

	@Test
	public void safePlaceDeletedThenNewOneShows() throws Exception {
		JSONObject me = newUser("小红");
		addPlace(me, "家");
		addPlace(me, "学校");
		signIn(app, me);
		Activity a = fromHome(R.id.tv_safeplace);
		ListView lv = list(a, R.id.mysafeplacelv, 2);
		// The long click goes to the row's inner ll_myturf view, and the delete needs the dialog's
		// positive button.
		lv.getChildAt(0).findViewById(R.id.ll_myturf).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		waitUntil(() -> "删除成功!".equals(toast()));
		list(a, R.id.mysafeplacelv, 1);
		assertEquals("学校", places(me).getJSONObject(0).getString("cname"));
		// 在行边上长按删除,松手时不再点开详情
		hold(lv);
		// The ACTION_UP at time 1000 ends the hold started by hold; it must not start the detail
		// activity, yet the remaining place then disappears from both adapter and server with no
		// dialog button pressed in between.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 2, 2, 0));
		assertNull(shadowOf(a).getNextStartedActivity());
		waitUntil(() -> lv.getAdapter().getCount() == 0);
		assertEquals(0, places(me).length());
		// After the list is emptied, adding a place must still produce a visible row.
		pickTyped(a, R.id.anquanplaceaddre, "北京西站");
		type(a, R.id.placename, "车站");
		click(a, R.id.sure);
		list(a, R.id.mysafeplacelv, 1);
		assertEquals("车站", rowText(lv, 0, R.id.safeplacename));
	}

	@Test
	public void safePlaceMemberAddedAndRemoved() throws Exception {
		JSONObject me = newUser("小刚"), zhang = newUser("张三");
		befriend(me, zhang);
		addPlace(me, "家");
		signIn(app, me);
		Activity a = Robolectric.buildActivity(MySafePlaceActivity.class).setup().get();
		list(a, R.id.mysafeplacelv, 1).getChildAt(0).findViewById(R.id.ll_myturf).performClick();
		Activity d = open(a);
		assertEquals("家", text(d, R.id.name));
		// The same friend is picked twice; the member list ending with one row shows a duplicate
		// add is not stored twice.
		for (int round = 0; round < 2; round++) {
			click(d, R.id.addfriend);
			Activity p = open(d);
			ListView friends = list(p, R.id.putong_lv, 1);
			friends.performItemClick(friends.getChildAt(0), 0, 0);
			back(d, p);
		}
		ListView lv = list(d, R.id.safeplacedetaillv, 1);
		waitUntil(() -> "张三".equals(rowText(lv, 0, R.id.text_nickname)));
		// The server keeps members as braced ids and falls back to "{0}" once the last one is
		// removed.
		assertEquals("{" + zhang.getString("uid") + "}", places(me).getJSONObject(0).getString("cfidlist"));
		lv.getChildAt(0).performLongClick();
		waitUntil(() -> "删除成功".equals(toast()) && lv.getAdapter().getCount() == 0);
		assertEquals("{0}", places(me).getJSONObject(0).getString("cfidlist"));

		// 三个成员,列表只容一行:滚动复用的行不收前一个好友迟到的资料
		String tok = me.getString("utoken"), cid = places(me).getJSONObject(0).getString("cid");
		JSONObject wang = newUser("王五");
		for (JSONObject f : new JSONObject[] { zhang, newUser("李四"), wang }) {
			befriend(me, f);
			post(Constant.ADDFRIENDTOSAFEPLACE, "token", tok, "fid", f.getString("uid"), "cid", cid);
		}
		// Only created at first, so the list height can be set to 50 px before layout, leaving
		// room for a single visible row; start, resume and visible follow.
		var c2 = Robolectric.buildActivity(MySafePlaceDetailActivity.class, d.getIntent()).create();
		ListView lv2 = c2.get().findViewById(R.id.safeplacedetaillv);
		lv2.getLayoutParams().height = 50;
		c2.start().resume().visible();
		waitUntil(() -> lv2.getChildCount() == 1 && "张三".equals(rowText(lv2, 0, R.id.text_nickname)));
		View row = lv2.getChildAt(0);
		lv2.scrollListBy(45);
		lv2.scrollListBy(45);
		// Two 45 px scrolls put the same recycled View object at position 2, so row now shows 王五.
		assertEquals(2, lv2.getPositionForView(row));
		// The pause lets requests for position 2 get under way; with the server down, scrolling
		// back must rebind the row to 张三 and leave no later result written over it.
		Thread.sleep(500);
		backend.SafeServer.down(true);
		try {
			lv2.scrollListBy(-45);
			assertEquals(0, lv2.getPositionForView(row));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("张三", rowText(lv2, 0, R.id.text_nickname));
		} finally {
			// Restored in finally so the server stays up for the rest of this test and for later
			// ones.
			backend.SafeServer.down(false);
		}
		// 王五的头像等行滚回张三后才下完,不再填进张三的行
		RequestParams head = new RequestParams();
		head.put("token", wang.getString("utoken"));
		// Uploads an avatar for 王五 from a drawable in the app's sources, so his row now has an
		// image to download.
		head.put("photo", new File("src/main/res/drawable/hongxin.png"));
		// A one-element array lets the anonymous handler set the flag from inside its callback.
		boolean[] uploaded = { false };
		new AsyncHttpClient().post(Constant.IMAGEHEAD, head, new AsyncHttpResponseHandler() {
			public void onSuccess(int status, Header[] headers, byte[] body) {
				uploaded[0] = true;
			}

			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
			}
		});
		waitUntil(() -> uploaded[0]);
		lv2.scrollListBy(45);
		lv2.scrollListBy(45);
		// Runs main-looper tasks one at a time instead of idling, so it stops as soon as the row
		// shows 王五, before his avatar result is handled; it gives up after 500 passes.
		for (int i = 0; i < 500 && !"王五".equals(rowText(lv2, 0, R.id.text_nickname)); i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		lv2.scrollListBy(-45);
		lv2.scrollListBy(-45);
		// The drawable is recorded once the row is back on 张三; after the pause lets 王五's avatar
		// arrive, the row must still hold that same object.
		ImageView icon = row.findViewById(R.id.circle_icon);
		Object shown = icon.getDrawable();
		Thread.sleep(500);
		waitUntil(() -> "张三".equals(rowText(lv2, 0, R.id.text_nickname)));
		assertEquals(shown, icon.getDrawable());
		// 删成员时地点已在别处删掉:刷新不再匹配,列表照样清空
		row.performLongClick();
		// Polls the server up to 500 times at 10 ms until 张三's id leaves cfidlist, so the member
		// removal lands before the place itself is deleted.
		for (int i = 0; i < 500 && places(me).getJSONObject(0).getString("cfidlist").contains(zhang.getString("uid")); i++) {
			Thread.sleep(10);
		}
		post(Constant.DELECTSAFEPLACE, "token", tok, "cuid", cid);
		waitUntil(() -> lv2.getAdapter().getCount() == 0);
		// A long press on the now-empty list; the test passes only if it throws nothing.
		hold(lv2);
	}

	/**
	 * Expects exactly two friends in the picker and ticks the isimportant box on the row named
	 * nick; confirming is the cancle button. When refused, the picker shows the duplicate toast
	 * and stays open.
	 */
	private static void pickFriend(Activity c, String nick, boolean expectRefused) throws Exception {
		click(c, R.id.zhaojifriendlist123);
		Activity p = open(c);
		ListView lv = list(p, R.id.putong_lv, 2);
		for (int i = 0; i < 2; i++) {
			if (nick.equals(rowText(lv, i, R.id.putong_name))) {
				lv.getChildAt(i).findViewById(R.id.isimportant).performClick();
			}
		}
		click(p, R.id.cancle);
		if (expectRefused) {
			waitUntil(() -> "请不要重复添加好友!".equals(toast()));
			assertFalse(p.isFinishing());
		} else {
			back(c, p);
		}
	}

	/**
	 * Picks today plus daysFromNow; the result must carry code 3 and a date extra made of that day
	 * as yyyyMMdd followed by four more digits.
	 */
	private static void pickTime(Activity c, int daysFromNow) throws Exception {
		click(c, R.id.zhaojitime);
		Activity t = open(c);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromNow);
		((DatePicker) t.findViewById(R.id.dp_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		click(t, R.id.btn_sure);
		back(c, t);
		assertEquals(3, shadowOf(t).getResultCode());
		assertTrue(shadowOf(t).getResultIntent().getStringExtra("date")
				.matches(new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "\\d{4}"));
	}

	/**
	 * Befriends two new users, fills the theme, picks both friends and a typed destination, then
	 * returns the same activity so callers can chain on it.
	 */
	private static Activity gathering(Activity c, JSONObject me) throws Exception {
		befriend(me, newUser("阿甲"));
		befriend(me, newUser("阿乙"));
		type(c, R.id.zhaojitheme, "周末聚餐");
		pickFriend(c, "阿甲", false);
		pickFriend(c, "阿乙", false);
		pickTyped(c, R.id.zhaojidestination, "北京站");
		assertEquals("北京市东城区毛家湾胡同甲13号北京站", text(c, R.id.tv_objective));
		return c;
	}

	@Test
	public void gatheringSent() throws Exception {
		JSONObject me = newUser("小李");
		signIn(app, me);
		Activity c = fromHome(R.id.tv_calltogether);
		// Validation runs in order: the theme is checked first, then the friend list.
		click(c, R.id.zhaojisend);
		assertEquals("请输入召集的主题", toast());
		type(c, R.id.zhaojitheme, "周末聚餐");
		click(c, R.id.zhaojisend);
		assertEquals("请选择好友", toast());
		gathering(c, me);
		// Picking a friend who is already chosen is refused.
		pickFriend(c, "阿甲", true);
		GridView grid = c.findViewById(R.id.friendgridview);
		// Delete leaves one friend, and re-adding 阿乙 is then accepted, so the delete removed that
		// entry.
		click(c, R.id.zhaojifriendlistdelete);
		assertEquals(1, grid.getAdapter().getCount());
		pickFriend(c, "阿乙", false);
		assertEquals(2, grid.getAdapter().getCount());
		// A date of yesterday is refused when sending; tomorrow succeeds.
		pickTime(c, -1);
		click(c, R.id.zhaojisend);
		waitUntil(() -> "召集时间不能小于当前时间,请重新设置!".equals(toast()));
		pickTime(c, 1);
		click(c, R.id.zhaojisend);
		waitUntil(() -> "召集消息发送成功".equals(toast()) && c.isFinishing());
		lastRecord(me, "召集好友", "北京市东城区毛家湾胡同甲13号北京站", "116.427287");
	}

	@Test
	public void gatheringWithPicture() throws Exception {
		JSONObject me = newUser("小王");
		signIn(app, me);
		Activity c = gathering(Robolectric.buildActivity(CallTogetherActivity.class).setup().get(), me);
		pickTime(c, 2);
		click(c, R.id.add_image);
		// Choosing the photo option starts an ACTION_PICK intent, answered below with a row
		// inserted into the media store.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pop_choicephoto).performClick();
		Intent pick = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// 相册里的一张大图
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "聚餐.png");
		Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor saved = app.getContentResolver().query(photo, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		saved.moveToFirst();
		File file = new File(saved.getString(0));
		file.getParentFile().mkdirs();
		// A 4000x3000 PNG is written at the path the media store row reports, so the app reads a
		// real large image.
		ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "png", file);
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		ImageView shown = c.findViewById(R.id.add_image);
		// The preview bitmap is at most twice the view's layout width, so the picked image was
		// scaled down on loading.
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() <= 2 * shown.getLayoutParams().width);
		click(c, R.id.zhaojisend);
		waitUntil(() -> "发送召集成功!".equals(toast()) && c.isFinishing());
		// 上传的图片按编号存放：图片、召集、积分记录依次取号
		long image = lastRecord(me, "召集好友", "北京市东城区毛家湾胡同甲13号北京站", "116.427287").getLong("cid") - 2;
		// The file fetched from the server must equal the original bytes, not the scaled preview.
		try (InputStream in = new URL(Constant.HOST + "files/" + image + ".png").openStream()) {
			assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void safetyReportSent() throws Exception {
		JSONObject me = newUser("小赵");
		befriend(me, newUser("老钱"));
		signIn(app, me);
		Activity s = fromHome(R.id.tv_safety);
		click(s, R.id.tv_submit);
		assertEquals("请正确填写参数!", toast());
		click(s, R.id.iv_add_friends);
		Activity p = open(s);
		// A ten-digit number is refused; the eleven-digit one then returns to the report screen.
		type(p, R.id.et_phone, "1391234567");
		click(p, R.id.tv_submit);
		assertEquals("手机号格式不对!", toast());
		type(p, R.id.et_phone, "13912345678");
		click(p, R.id.tv_submit);
		back(s, p);
		click(s, R.id.iv_add_friends);
		p = open(s);
		ListView lv = list(p, R.id.putong_lv, 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		back(s, p);
		assertEquals(View.VISIBLE, s.findViewById(R.id.iv_friends2).getVisibility());
		click(s, R.id.iv_add_friends);
		p = open(s);
		type(p, R.id.et_phone, "13955556666");
		click(p, R.id.tv_submit);
		back(s, p);
		// In delete mode, tapping the second slot hides it; the next friend picked fills it again,
		// and the third slot stays visible.
		click(s, R.id.tv_delete_friends);
		click(s, R.id.iv_friends2);
		assertEquals(View.GONE, s.findViewById(R.id.iv_friends2).getVisibility());
		click(s, R.id.iv_add_friends);
		p = open(s);
		lv = list(p, R.id.putong_lv, 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		back(s, p);
		assertEquals(View.VISIBLE, s.findViewById(R.id.iv_friends2).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.iv_friends3).getVisibility());
		// Submitting is still refused before a location is picked, and again before a time is set.
		click(s, R.id.tv_submit);
		assertEquals("请正确填写参数!", toast());
		pickOnMap(s, R.id.ll_switch_position, 39.916345, 116.397155);
		assertEquals("北京市东城区景山前街4号故宫博物院", text(s, R.id.tv_location_name));
		click(s, R.id.tv_submit);
		assertEquals("请正确填写参数!", toast());
		((SeekBar) s.findViewById(R.id.sb_time)).setProgress(130);
		assertEquals("2小时10分钟后", text(s, R.id.tv_time));
		// With the bar at 130 minutes, one plus and two minus steps give 130 + 10 - 20 = 120
		// minutes, shown as 2 hours, so each step is 10 minutes.
		click(s, R.id.iv_plus);
		click(s, R.id.iv_minus);
		click(s, R.id.iv_minus);
		assertEquals("2小时后", text(s, R.id.tv_time));
		click(s, R.id.tv_submit);
		waitUntil(() -> "设置报平安成功!".equals(toast()) && s.isFinishing());
		lastRecord(me, "报平安", "北京市东城区景山前街4号故宫博物院", "116.397155");
	}

	@Test
	public void sosSentAfterCountdownCancelAndCalls() throws Exception {
		JSONObject me = newUser("小孙");
		signIn(app, me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the main screen's location, since the SOS intent carries its pos and longitude
		// extras.
		waitUntil(() -> MainActivity.mAmapLocation != null);
		click(main, R.id.btn_sos);
		Intent sos = shadowOf(main).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(SOSActivity.class, sos).setup().get();
		// Letting six seconds pass runs the countdown out, so the help request is sent and the
		// screen finishes on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(a.isFinishing());
		waitUntil(() -> "安顿已办妥".equals(toast()));
		lastRecord(me, "一键求助", sos.getStringExtra("pos"), sos.getStringExtra("longitude"));

		Activity b = Robolectric.buildActivity(SOSActivity.class, sos).setup().get();
		click(b, R.id.callpoi);
		Intent call = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:110", call.getAction() + " " + call.getData());
		click(b, R.id.callambulance);
		assertEquals("tel:120", shadowOf(b).getNextStartedActivity().getDataString());
		click(b, R.id.soscancle);
		assertTrue(b.isFinishing());
		// Cancel finishes the screen; after the countdown time and a short pause there is still
		// only one record, so cancel stopped the send.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Thread.sleep(300);
		assertEquals(1, records(me).length());

		// With the server down the send fails and shows the retry toast.
		backend.SafeServer.down(true);
		try {
			Robolectric.buildActivity(SOSActivity.class, sos).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			waitUntil(() -> "求助发送失败,请重试!".equals(toast()));
		} finally {
			backend.SafeServer.down(false);
		}
		// Clearing toasts keeps the next wait from matching the earlier failure toast; the
		// rejected token must then produce the same failure.
		ShadowToast.reset();
		post(Constant.OUTLOGIN, "token", me.getString("utoken"));
		Robolectric.buildActivity(SOSActivity.class, sos).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitUntil(() -> "求助发送失败,请重试!".equals(toast()));
	}
}

/*
 * Robolectric tests for the map home screen and navigation: location sharing, the left menu,
 * nearby places, routes to a friend, following a friend, and safe mode's off-route SOS countdown.
 * The location client, map, navigator and speech synthesizer are driven through calls such as
 * setDevicePosition, raiseYaw, raiseArrival and spoken(). Users, friendships and positions are set
 * on the server through q(). Every activity built with start() is kept in started and taken
 * through pause, stop and destroy after each test. Two tests call tearDown early to check that
 * destroyed screens stop polling or counting down.
 */
package com.dalvovel.safe;

import static com.dalvovel.safe.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.services.core.PlaceBook;
import com.dalvovel.safe.activity.*;
import com.iflytek.cloud.SpeechSynthesizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Controllers in start order; the follow test takes the last one to pause navigation and
	 * deliver a new intent.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			// Clean-up runs in start order, and the list is not cleared here, so early callers
			// clear it themselves.
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	private MainActivity main(JSONObject me, double lat, double lon) {
		signIn(RuntimeEnvironment.getApplication(), me);
		// Clears the static last fix before starting, so the wait sees the fix from this device
		// position and not one left by an earlier test.
		MainActivity.mAmapLocation = null;
		AMapLocationClient.setDevicePosition(lat, lon);
		MainActivity main = start(MainActivity.class, null);
		waitUntil(() -> MainActivity.mAmapLocation != null);
		return main;
	}

	private static JSONObject q(String url, String... kv) {
		try {
			// Turns post's checked exception into an AssertionError, so the call can be used
			// inside lambdas given to waitUntil and Supplier.
			return post(url, kv);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static AMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	private static Marker marker(Activity a, String title) {
		// Returns null when no marker has that title.
		for (Marker m : map(a).getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	/** Runs the friend picker the Intent opens, taps the only friend, hands its result back. */
	private void pick(Activity main, String extra) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(extra, i.getStringExtra(extra));
		PutongMyFriendsActivity p = start(PutongMyFriendsActivity.class, i);
		ListView lv = p.findViewById(R.id.putong_lv);
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		// In important mode the friend is ticked and confirmed; in other modes tapping the row
		// picks it. Either way the picker's result code and intent go back to main through
		// receiveResult.
		if ("important".equals(extra)) {
			((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.isimportant)).setChecked(true);
			p.findViewById(R.id.cancle).performClick();
			waitUntil(p::isFinishing);
		} else {
			lv.performItemClick(null, 0, 0);
		}
		shadowOf(main).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	private static void at(JSONObject u, double lat, double lon) {
		// The altitude parameter carries the latitude, which the server returns as c_ALTIT.
		q(Constant.UPLOCATION, "token", u.optString("utoken"), "longitude", lon + "", "altitude", lat + "", "pos", "某处");
	}

	private static JSONArray sos(JSONObject u) {
		// Keeps only type-5 records whose note is the one-click help text; the tests count these
		// as SOS sends.
		JSONArray all = q(Constant.SHOWINTEGRAL, "token", u.optString("utoken"), "type", "5").optJSONArray("data");
		JSONArray r = new JSONArray();
		for (int k = 0; all != null && k < all.length(); k++) {
			if ("一键求助".equals(all.optJSONObject(k).optString("cnote"))) {
				r.put(all.optJSONObject(k));
			}
		}
		return r;
	}

	private static int said(String text, int from) {
		// Counts how often text was spoken from index from of the synthesizer's history onward.
		List<String> s = SpeechSynthesizer.spoken();
		return Collections.frequency(s.subList(from, s.size()), text);
	}

	private static void idle(long ms) {
		// Unlike idleFor, which advances the looper's clock, this waits real time, so replies from
		// the server have time to return.
		long end = System.currentTimeMillis() + ms;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** One polling interval of RealNaviActivity's TimeCount, then its requests' replies. */
	private static void tenMinutes() {
		// Advancing the looper ten minutes fires one poll; the real-time wait then lets its
		// replies arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		idle(500);
	}

	@Test
	public void locationFixIsMarkedAndSharedWithFriends() throws Exception {
		JSONObject me = newUser("定位甲"), fr = newUser("定位乙");
		befriend(me, fr);
		MainActivity main = main(me, 39.9087, 116.3975);
		// The first fix puts the my-position marker at the device latitude.
		assertEquals(39.9087, marker(main, "我的位置").getPosition().latitude, 1e-9);
		Supplier<String> seen = () -> q(Constant.GETFRIENDSLOCATION, "token", fr.optString("utoken"), "rbid",
				me.optString("uid")).optJSONArray("data").toString();
		// The friend reads me's shared position, where c_ALTIT holds the latitude.
		waitUntil(() -> seen.get().contains("\"c_ALTIT\":\"39.9087\""));
		// Moving the device must update the shared position, the static fix, the marker and me's
		// own location as returned by the server.
		AMapLocationClient.setDevicePosition(39.913, 116.41);
		waitUntil(() -> seen.get().contains("\"c_ALTIT\":\"39.913\""));
		assertEquals(116.41, MainActivity.mAmapLocation.getLongitude(), 1e-9);
		assertEquals(39.913, marker(main, "我的位置").getPosition().latitude, 1e-9);
		JSONObject mine = q(Constant.GETMYLOCATION, "token", me.optString("utoken"));
		assertEquals(39.913, mine.getJSONArray("token").getJSONObject(0).getJSONObject("point").getDouble("lat"), 1e-9);
		assertEquals(116.41, mine.getDouble("lng"), 1e-9);

		// The SOS button starts SOSActivity with the current latitude and the fix's address.
		main.findViewById(R.id.btn_sos).performClick();
		Intent sos = shadowOf(main).getNextStartedActivity();
		assertEquals(SOSActivity.class.getName(), sos.getComponent().getClassName());
		assertEquals("39.913", sos.getStringExtra("altitude"));
		assertEquals(MainActivity.mAmapLocation.getAddress(), sos.getStringExtra("pos"));
	}

	@Test
	public void leftMenuListsFriendsAndOpensEveryScreen() throws Exception {
		JSONObject me = newUser("菜单甲"), fr = newUser("菜单乙");
		befriend(me, fr);
		MainActivity main = main(me, 39.9087, 116.3975);
		ListView lv = main.findViewById(R.id.lv_friends);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("菜单乙", ((TextView) row.findViewById(R.id.text_nickname)).getText().toString());
		View menu = main.findViewById(R.id.ll_leftmenu);
		// The closed menu lies off screen to the left (right edge at most 0); after the click and
		// 500 ms of animation it starts at 0.
		assertTrue(menu.getRight() <= 0);
		main.findViewById(R.id.iv_menu).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, menu.getLeft());

		// ids and screens are parallel arrays of eleven, and each menu item must start the
		// activity at the same index.
		int[] ids = { R.id.tv_newfriends, R.id.tv_group, R.id.tv_safeplace, R.id.tv_emergen, R.id.tv_calltogether,
				R.id.tv_safety, R.id.tv_album, R.id.tv_wallet, R.id.tv_integral, R.id.tv_userinfo, R.id.tv_setting };
		Class<?>[] screens = { NewFriendsAndMessageActivity.class, MyGroupListActivity.class,
				MySafePlaceActivity.class, MyEmergenPersonActivity.class, CallTogetherActivity.class,
				SafetyActivity.class, MyAlbumActivity.class, MyWalletActivity.class, IntegralActivty.class,
				UserinfoActivity.class, SettingActivity.class };
		for (int k = 0; k < ids.length; k++) {
			main.findViewById(ids[k]).performClick();
			assertEquals(screens[k].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		main.findViewById(R.id.tv_important).performClick();
		pick(main, "important");
		assertEquals("特别关心设置成功", ShadowToast.getTextOfLatestToast());
		// The single friend ticked in the important picker is now status "4".
		JSONObject f = q(Constant.FRIENDSLIST, "token", me.optString("utoken")).getJSONArray("data").getJSONObject(0);
		assertEquals("4", f.optString("rstatus"));
	}

	@Test
	public void nearbyPoliceAndHospitalsCarryTheirOwnIcons() throws Exception {
		MainActivity main = main(newUser("附近甲"), 39.908722, 116.397499);
		main.findViewById(R.id.btn_nearby).performClick();
		// More than three markers means my position plus several places.
		waitUntil(() -> map(main).getMapScreenMarkers().size() > 3);
		int police = 0, hospital = 0, other = 0;
		for (Marker m : map(main).getMapScreenMarkers()) {
			if (m.getTitle().equals("我的位置")) {
				continue;
			}
			String type = null;
			for (PlaceBook.Place p : PlaceBook.PLACES) {
				// The last PlaceBook entry whose title matches decides the place's type.
				type = p.title.equals(m.getTitle()) ? p.typeDes : type;
			}
			BitmapDescriptor icon = m.getIcons().get(0);
			// Police places get the jinghui icon, general hospitals the yiyuan icon and all others
			// the default icon; each kind must appear at least once.
			if (type.endsWith("公安警察")) {
				assertEquals(R.drawable.jinghui, icon.getResourceId());
				police++;
			} else if (type.endsWith("综合医院")) {
				assertEquals(R.drawable.yiyuan, icon.getResourceId());
				hospital++;
			} else {
				assertTrue(type, icon.isDefault());
				other++;
			}
		}
		assertTrue(police > 0 && hospital > 0 && other > 0);
		int count = map(main).getMapScreenMarkers().size();
		// A second press must not add markers, so the count after 200 ms is unchanged.
		main.findViewById(R.id.btn_nearby).performClick();
		idle(200);
		assertEquals(count, map(main).getMapScreenMarkers().size());
	}

	@Test
	public void routeToFriendWalksOrDrivesByTheSwitch() throws Exception {
		JSONObject me = newUser("路线甲"), fr = newUser("路线乙");
		befriend(me, fr);
		MainActivity main = main(me, 39.908722, 116.397499);
		main.findViewById(R.id.btn_route).performClick();
		pick(main, "main");
		// While the friend has no position on the server, picking them shows a toast and draws no
		// route.
		waitUntil(() -> "暂时获取不到好友的位置".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map(main).getPolylines().isEmpty());

		at(fr, 39.915, 116.4039);
		// Runs once walking and once driving. Step marker titles start with the walk or drive
		// word, and each run leaves exactly one opaque green polyline ending at the friend's
		// latitude, with transparent start and end icons.
		for (boolean drive : new boolean[] { false, true }) {
			((CheckBox) main.findViewById(R.id.cb_drive)).setChecked(drive);
			main.findViewById(R.id.btn_route).performClick();
			pick(main, "main");
			String step = drive ? "行驶" : "步行";
			waitUntil(() -> map(main).getMapScreenMarkers().stream().anyMatch(m -> m.getTitle().startsWith(step)));
			List<Polyline> lines = map(main).getPolylines();
			assertEquals(1, lines.size());
			assertEquals(0xFF00FF00, lines.get(0).getColor());
			assertEquals(39.915, lines.get(0).getPoints().get(lines.get(0).getPoints().size() - 1).latitude, 1e-9);
			assertEquals(R.drawable.touming, marker(main, "终点").getIcons().get(0).getResourceId());
			assertEquals(R.drawable.touming, marker(main, "起点").getIcons().get(0).getResourceId());
		}
	}

	@Test
	public void followFriendNavigatesPollsAndWarnsOnce() throws Exception {
		JSONObject me = newUser("跟随甲"), fr = newUser("跟随乙");
		befriend(me, fr);
		// The friend's position is stored before me starts, so following can route to it at once.
		at(fr, 39.93, 116.3975);
		MainActivity main = main(me, 39.9087, 116.3975);
		main.findViewById(R.id.btn_follow).performClick();
		pick(main, "follow");
		waitUntil(() -> !map(main).getPolylines().isEmpty());
		assertNotNull(marker(main, "终点").getIcons().get(0).getBitmap());
		// Following draws a route and starts RealNaviActivity with isFollow, the friend's uid and
		// the friend's coordinates.
		Intent nav = shadowOf(main).getNextStartedActivity();
		assertEquals(RealNaviActivity.class.getName(), nav.getComponent().getClassName());
		assertTrue(nav.getBooleanExtra("isFollow", false));
		assertEquals(fr.getString("uid"), nav.getStringExtra("frid"));
		assertEquals(39.93, nav.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(116.3975, nav.getDoubleExtra("lon", 0), 1e-9);

		int from = SpeechSynthesizer.spoken().size();
		RealNaviActivity navi = start(RealNaviActivity.class, nav);
		AMapNavi amap = AMapNavi.getInstance(navi);
		ActivityController<?> c = started.get(started.size() - 1);
		waitUntil(() -> SpeechSynthesizer.spoken().stream().skip(from).anyMatch(s -> s.startsWith("开始导航")));
		// After one poll the small move to 39.935 leaves the end point at 39.93; the move to 39.95
		// is not seen before the next poll, but after it the route is recomputed and announced
		// ready.
		at(fr, 39.935, 116.3975);
		tenMinutes();
		assertEquals(39.93, amap.getNaviPath().getEndPoint().getLatitude(), 1e-9);
		at(fr, 39.95, 116.3975);
		idle(500);
		assertEquals(39.93, amap.getNaviPath().getEndPoint().getLatitude(), 1e-9);
		tenMinutes();
		waitUntil(() -> amap.getNaviPath().getEndPoint().getLatitude() == 39.95 && said("路径计算就绪", from) > 0);
		// The recomputed route brings RealNaviActivity to the front through an intent; delivering
		// it with newIntent and resume restarts guidance, announcing the full length in metres.
		Intent front = shadowOf(navi).getNextStartedActivity();
		assertEquals(RealNaviActivity.class.getName(), front.getComponent().getClassName());
		int resumed = SpeechSynthesizer.spoken().size();
		c.pause().newIntent(front).resume();
		waitUntil(() -> SpeechSynthesizer.spoken().stream().skip(resumed)
				.anyMatch(s -> s.equals("开始导航，全程" + amap.getNaviPath().getAllLength() + "米")));
		// A friend close to the device triggers the under-500 m warning once, and a second close
		// poll does not repeat it.
		at(fr, 39.9100, 116.3990);
		tenMinutes();
		waitUntil(() -> said("距离您的好友不足500米", from) == 1);
		at(fr, 39.9101, 116.3991);
		tenMinutes();
		assertEquals(1, said("距离您的好友不足500米", from));

		// Both the back key and the navigation view's exit button finish the screen and start
		// MainActivity.
		navi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(navi.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(navi).getNextStartedActivity().getComponent().getClassName());
		RealNaviActivity again = start(RealNaviActivity.class, nav);
		((AMapNaviView) again.findViewById(R.id.simplenavimap)).getExitButton().performClick();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// With every screen destroyed, a further poll must leave the end point near 39.91, where
		// the last close move put it.
		tearDown();
		started.clear();
		at(fr, 39.93, 116.3975);
		tenMinutes();
		assertEquals(39.91, amap.getNaviPath().getEndPoint().getLatitude(), 0.001);
	}

	@Test
	public void safeModeOffRouteCountsDownToSos() throws Exception {
		JSONObject me = newUser("安全甲");
		MainActivity main = main(me, 39.908722, 116.397499);
		// Safe mode asks for a safe place. Result 5 with the place's coordinates turns safe mode
		// on and starts navigation there without following.
		main.findViewById(R.id.btn_safe).performClick();
		Intent pickPlace = shadowOf(main).getNextStartedActivity();
		assertEquals("safeplace", pickPlace.getStringExtra("safeplace"));
		shadowOf(main).receiveResult(pickPlace, 5, new Intent().putExtra("addressName", "北京站")
				.putExtra("C_LONGIT", "116.427287").putExtra("C_ALTIT", "39.902842"));
		assertTrue(MainActivity.isSafeMode);
		waitUntil(() -> !map(main).getPolylines().isEmpty());
		Intent nav = shadowOf(main).getNextStartedActivity();
		assertFalse(nav.getBooleanExtra("isFollow", true));
		RealNaviActivity navi = start(RealNaviActivity.class, nav);
		AMapNavi amap = AMapNavi.getInstance(navi);
		assertEquals(116.427287, amap.getNaviPath().getEndPoint().getLongitude(), 1e-9);

		// An off-route event shows a popup within 2 s whose text ends with a seconds-until-SOS
		// countdown. Cancelling closes it, and no SOS is sent even after 35 s.
		amap.raiseYaw();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		TextView sure = pw.getContentView().findViewById(R.id.sure);
		assertTrue(sure.getText().toString().endsWith("秒发送求救信息"));
		pw.getContentView().findViewById(R.id.cancle).performClick();
		assertFalse(pw.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
		idle(300);
		assertEquals(0, sos(me).length());

		// Left alone, the countdown sends one SOS after 31 s with the device latitude and closes
		// the popup.
		amap.raiseYaw();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitUntil(() -> sos(me).length() == 1);
		assertFalse(pw.isShowing());
		assertEquals(39.908722, sos(me).getJSONObject(0).getDouble("caltit"), 1e-9);

		// Tapping sure sends at once and shows the sent toast.
		amap.raiseYaw();
		waitUntil(pw::isShowing);
		sure.performClick();
		waitUntil(() -> sos(me).length() == 2 && "信息已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pw.isShowing());
		// With the server down, and then with garbled replies, the countdown ends in a failure
		// toast. The reset lets the second check see a fresh toast instead of the first one.
		backend.SafeServer.down(true);
		try {
			amap.raiseYaw();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			waitUntil(() -> "信息发送失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			backend.SafeServer.down(false);
		}
		backend.SafeServer.garble();
		try {
			ShadowToast.reset();
			amap.raiseYaw();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			waitUntil(() -> "信息发送失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			backend.SafeServer.down(false);
		}

		// Arrival turns safe mode off; afterwards an off-route event shows no popup and sends
		// nothing.
		amap.raiseArrival();
		waitUntil(() -> !MainActivity.isSafeMode);
		amap.raiseYaw();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertFalse(pw.isShowing());
		idle(300);
		assertEquals(2, sos(me).length());

		// With safe mode forced on and the popup showing, destroying every screen must stop the
		// countdown, so no third SOS is sent.
		MainActivity.isSafeMode = true;
		amap.raiseYaw();
		waitUntil(pw::isShowing);
		tearDown();
		started.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		MainActivity.isSafeMode = false;
		assertFalse(pw.isShowing());
		idle(300);
		assertEquals(2, sos(me).length());
	}
}

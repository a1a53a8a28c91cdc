/*
 * Home screen built on a map with continuous location. Each fix is shown as a marker, uploaded to
 * the backend and kept in the static mAmapLocation. Menu buttons open pickers for a result, and
 * onActivityResult turns a chosen friend into either a walk/drive route overlay (searchRoute) or a
 * driving navigation (calculateNaviRoute). Once the navigation route is calculated,
 * RealNaviActivity opens with the follow data. A POI search draws police and medical points within
 * 3 km, and the side-menu friend list reloads on every onResume.
 */
package com.dalvovel.safe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.RouteOverlay;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.CallTogetherActivity;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.MapActivity;
import com.dalvovel.safe.MyEmergenPersonActivity;
import com.dalvovel.safe.MySafePlaceActivity;
import com.dalvovel.safe.R;
import com.dalvovel.safe.adapter.MyFriendsAdapter;
import com.dalvovel.safe.domain.Friends;
import com.dalvovel.safe.domain.SepcilFriend;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.HttpUtilsLXQ.OnRequestListener;
import com.dalvovel.safe.utils.MyUtils;
import com.dalvovel.safe.view.MyDriveRoute;
import com.dalvovel.safe.view.MyFrameLayout;
import com.dalvovel.safe.view.MyOverLay;
import com.dalvovel.safe.view.MyRouteOverLay;
import com.dalvovel.safe.view.MywalkRoute;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：地图、定位上传、附近警局医院、到好友的路线、跟随好友、安全模式，左侧菜单
 */
public class MainActivity extends FragmentActivity implements OnClickListener,
		AMapLocationListener, OnPoiSearchListener, OnRouteSearchListener, AMapNaviListener {
	// 最近一次定位，其他界面（导航求救）也读它
	public static AMapLocation mAmapLocation;
	// 安全模式：导航中偏航弹出求救框，到达后清除
	public static boolean isSafeMode;

	/**
	 * These are request codes for startActivityForResult. onActivityResult also requires the
	 * child's result code to equal the same number (2, 3, 5, 6).
	 */
	private static final int REQUEST_ROUTE = 2;// 到好友的路线
	private static final int REQUEST_FOLLOW = 3;// 跟随好友
	private static final int REQUEST_SAFE = 5;// 安全模式目的地
	private static final int REQUEST_IMPORTANT = 6;// 特别关心

	private MyFrameLayout mfl;
	private MapView mapView;
	private AMap aMap;
	private AMapLocationClient locationClient;
	private Marker myMarker;
	private ListView lv_friends;
	private MyFriendsAdapter friendsAdapter;
	private CheckBox cb_drive;// 选中驾车，否则步行
	private MyOverLay poiOverlay;
	private RouteOverlay routeOverlay;
	private MyRouteOverLay naviOverLay;
	private AMapNavi aMapNavi;
	// 当前导航是否跟随好友及好友的位置
	private boolean isFollow;
	/**
	 * frid, fLatitude and fLongitude are set only on the follow path, and are forwarded to
	 * RealNaviActivity only when isFollow is true.
	 */
	private String frid;
	private double fLatitude;
	private double fLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs each lifecycle call forwarded (onCreate, onResume, onPause,
		// onSaveInstanceState, onDestroy), and getMap is called only after onCreate.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		initView();
		initLocation();
	}

	private void initView() {
		mfl = (MyFrameLayout) findViewById(R.id.mfl);
		lv_friends = (ListView) findViewById(R.id.lv_friends);
		cb_drive = (CheckBox) findViewById(R.id.cb_drive);
		// Every listed id must exist in activity_main, because a null from findViewById would
		// crash at setOnClickListener.
		int[] ids = { R.id.iv_menu, R.id.btn_sos, R.id.btn_nearby, R.id.btn_route, R.id.btn_follow,
				R.id.btn_safe, R.id.tv_newfriends, R.id.tv_group, R.id.tv_safeplace, R.id.tv_emergen,
				R.id.tv_calltogether, R.id.tv_safety, R.id.tv_album, R.id.tv_wallet, R.id.tv_integral,
				R.id.tv_userinfo, R.id.tv_setting, R.id.tv_important };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * 开始连续定位
	 */
	private void initLocation() {
		locationClient = new AMapLocationClient(getApplicationContext());
		AMapLocationClientOption option = new AMapLocationClientOption();
		// In continuous mode, onLocationChanged fires repeatedly until locationClient.onDestroy
		// runs in onDestroy.
		option.setOnceLocation(false);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			mfl.showLeftMenu();
			break;
		case R.id.btn_sos:
			// SOS needs a fix. The latitude is passed under the extra name "altitude", the same
			// key the upload uses.
			if (hasLocation()) {
				Intent intent = new Intent(this, SOSActivity.class);
				intent.putExtra("longitude", mAmapLocation.getLongitude() + "");
				intent.putExtra("altitude", mAmapLocation.getLatitude() + "");
				intent.putExtra("pos", mAmapLocation.getAddress());
				startActivity(intent);
			}
			break;
		case R.id.btn_nearby:
			searchNearby();
			break;
		case R.id.btn_route:
			// Route, follow and important all open the same picker, each with a different extra
			// key ("main", "follow", "important").
			startActivityForResult(new Intent(this, PutongMyFriendsActivity.class).putExtra("main", "main"),
					REQUEST_ROUTE);
			break;
		case R.id.btn_follow:
			startActivityForResult(new Intent(this, PutongMyFriendsActivity.class).putExtra("follow", "follow"),
					REQUEST_FOLLOW);
			break;
		case R.id.btn_safe:
			startActivityForResult(new Intent(this, MapActivity.class).putExtra("safeplace", "safeplace"),
					REQUEST_SAFE);
			break;
		case R.id.tv_important:
			startActivityForResult(new Intent(this, PutongMyFriendsActivity.class).putExtra("important",
					"important"), REQUEST_IMPORTANT);
			break;
		case R.id.tv_newfriends:
			startActivity(new Intent(this, NewFriendsAndMessageActivity.class));
			break;
		case R.id.tv_group:
			startActivity(new Intent(this, MyGroupListActivity.class));
			break;
		case R.id.tv_safeplace:
			startActivity(new Intent(this, MySafePlaceActivity.class));
			break;
		case R.id.tv_emergen:
			startActivity(new Intent(this, MyEmergenPersonActivity.class));
			break;
		case R.id.tv_calltogether:
			startActivity(new Intent(this, CallTogetherActivity.class));
			break;
		case R.id.tv_safety:
			startActivity(new Intent(this, SafetyActivity.class));
			break;
		case R.id.tv_album:
			startActivity(new Intent(this, MyAlbumActivity.class));
			break;
		case R.id.tv_wallet:
			startActivity(new Intent(this, MyWalletActivity.class));
			break;
		case R.id.tv_integral:
			startActivity(new Intent(this, IntegralActivty.class));
			break;
		case R.id.tv_userinfo:
			startActivity(new Intent(this, UserinfoActivity.class));
			break;
		case R.id.tv_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is accepted only when both codes match and data is present. rbid is the chosen
		// friend's id, and the last argument of getFriendLocation selects follow navigation (true)
		// or a plain route (false).
		if (requestCode == REQUEST_ROUTE && resultCode == 2 && data != null) {
			getFriendLocation(MyUtils.getToken(this), data.getStringExtra("rbid"), false);
		} else if (requestCode == REQUEST_FOLLOW && resultCode == 3 && data != null) {
			getFriendLocation(MyUtils.getToken(this), data.getStringExtra("rbid"), true);
		} else if (requestCode == REQUEST_SAFE && resultCode == 5 && data != null) {
			// 安全模式：导航到选定的地点
			isSafeMode = true;
			// Safe mode navigates to a place rather than a friend, so follow mode is cleared.
			// C_ALTIT is passed as the latitude and C_LONGIT as the longitude. If navigation can't
			// start, isSafeMode is reset in calculateNaviRoute or in onCalculateRouteFailure.
			isFollow = false;
			Toast.makeText(this, "安全模式已开启：" + data.getStringExtra("addressName"), Toast.LENGTH_SHORT).show();
			calculateNaviRoute(Double.valueOf(data.getStringExtra("C_ALTIT")),
					Double.valueOf(data.getStringExtra("C_LONGIT")));
		} else if (requestCode == REQUEST_IMPORTANT && resultCode == 6) {
			// Unlike the other cases, this one does not check data, because nothing is read from
			// it.
			Toast.makeText(this, "特别关心设置成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Guards every feature that needs a fix. It returns false with a hint toast until the first
	 * accepted location callback.
	 */
	private boolean hasLocation() {
		if (mAmapLocation == null) {
			Toast.makeText(this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// -----------------------------------------------------------------------------
	// 定位

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Fixes with a nonzero error code are dropped, so mAmapLocation keeps the last good
		// location.
		if (location == null || location.getErrorCode() != 0) {
			return;
		}
		mAmapLocation = location;
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		// The marker is created and the camera zoomed to level 16 only on the first fix. Later
		// fixes just move the marker, so the camera stays wherever the user panned it.
		if (myMarker == null) {
			myMarker = aMap.addMarker(new MarkerOptions().position(latLng).title("我的位置"));
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		} else {
			myMarker.setPosition(latLng);
		}
		// Every accepted fix triggers an upload, so the upload frequency follows the location
		// callbacks.
		upLocation(MyUtils.getToken(this), location);
	}

	/**
	 * 上传自己的位置
	 */
	private void upLocation(String token, AMapLocation location) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("longitude", location.getLongitude() + ""));
		// The latitude goes under the key "altitude", and pos is the address text carried by the
		// fix.
		params.add(new BasicNameValuePair("altitude", location.getLatitude() + ""));
		params.add(new BasicNameValuePair("pos", location.getAddress()));
		HttpUtilsLXQ.getNetDataPost(Constant.UPLOCATION, params, new OnRequestListener() {
			@Override
			public void successed(byte[] result) {
				// The response is only logged; nothing else depends on the upload result.
				Log.e("=====================================", "上传位置" + new String(result));
			}

			@Override
			public void failed(String error) {
				Log.e("=====================================", "上传位置失败");
			}
		});
	}

	// -----------------------------------------------------------------------------
	// 左侧菜单的好友列表

	private void getFriendsList(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		HttpUtilsLXQ.getNetDataPost(Constant.FRIENDSLIST, params, new OnRequestListener() {
			@Override
			public void successed(byte[] result) {
				try {
					JSONObject obj = new JSONObject(new String(result));
					// Here code is compared as the int 201. getInt also accepts a numeric string,
					// unlike the string compare in LoginActivity.
					if (obj.getInt("code") == 201) {
						List<Friends> friends = JSONArray.parseArray(obj.getString("data"), Friends.class);
						// A new adapter replaces the old one on every successful refresh, while
						// any other code leaves the current list untouched.
						friendsAdapter = new MyFriendsAdapter(MainActivity.this, friends);
						lv_friends.setAdapter(friendsAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(String error) {
				Toast.makeText(MainActivity.this, "获取好友列表失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// -----------------------------------------------------------------------------
	// 附近的警局和医院

	private void searchNearby() {
		if (!hasLocation()) {
			return;
		}
		// The query has an empty keyword and two POI types joined by "|", and is limited to the
		// current city with 20 results per page. It is bounded to a 3000 m radius around the last
		// fix, and only the first page is requested.
		PoiSearch.Query query = new PoiSearch.Query("", "公安警察|医疗保健服务", mAmapLocation.getCity());
		query.setPageSize(20);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mAmapLocation.getLatitude(),
				mAmapLocation.getLongitude()), 3000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Any rCode other than 1000, a null result or an empty POI list shows the same not-found
		// toast.
		if (rCode != 1000 || result == null || result.getPois() == null || result.getPois().isEmpty()) {
			Toast.makeText(this, "附近没有找到警局和医院", Toast.LENGTH_SHORT).show();
			return;
		}
		List<PoiItem> pois = result.getPois();
		// The previous POI overlay is removed first, so repeated searches don't stack markers.
		if (poiOverlay != null) {
			poiOverlay.removeFromMap();
		}
		poiOverlay = new MyOverLay(aMap, pois);
		poiOverlay.addToMap();
		poiOverlay.zoomToSpan();
	}

	// -----------------------------------------------------------------------------
	// 好友的位置 -> 路线或跟随

	private void getFriendLocation(String token, String rbid, final boolean follow) {
		// The id is copied into a final local so the anonymous listener can later store it in
		// frid.
		final String friendId = rbid;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("rbid", rbid));
		HttpUtilsLXQ.getNetDataPost(Constant.GETFRIENDSLOCATION, params, new OnRequestListener() {
			@Override
			public void successed(byte[] result) {
				try {
					JSONObject obj = new JSONObject(new String(result));
					List<SepcilFriend> list = null;
					if (obj.getInt("code") == 201) {
						list = JSONArray.parseArray(obj.getString("data"), SepcilFriend.class);
					}
					// Only the first entry is used. A non-201 code, an empty list or a blank
					// coordinate shows one toast and stops.
					if (list == null || list.isEmpty() || TextUtils.isEmpty(list.get(0).getC_ALTIT())
							|| TextUtils.isEmpty(list.get(0).getC_LONGIT())) {
						Toast.makeText(MainActivity.this, "暂时获取不到好友的位置", Toast.LENGTH_SHORT).show();
						return;
					}
					// C_ALTIT holds the latitude and C_LONGIT the longitude.
					double lat = Double.valueOf(list.get(0).getC_ALTIT());
					double lon = Double.valueOf(list.get(0).getC_LONGIT());
					if (follow) {
						// Follow state is kept in fields because the navigation result arrives
						// later, in onCalculateRouteSuccess, which forwards it to
						// RealNaviActivity.
						isFollow = true;
						frid = friendId;
						fLatitude = lat;
						fLongitude = lon;
						calculateNaviRoute(lat, lon);
					} else {
						searchRoute(lat, lon);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(String error) {
				Toast.makeText(MainActivity.this, "获取好友位置失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 按开关规划步行或驾车路线
	 */
	private void searchRoute(double lat, double lon) {
		if (!hasLocation()) {
			return;
		}
		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(
				mAmapLocation.getLatitude(), mAmapLocation.getLongitude()), new LatLonPoint(lat, lon));
		// The checkbox is read when the search starts, so toggling it afterwards does not change a
		// route already requested.
		if (cb_drive.isChecked()) {
			// The query has no waypoints, no avoid areas, no avoided road and the default driving
			// strategy.
			routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo,
					RouteSearch.DrivingDefault, null, null, ""));
		} else {
			routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault));
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (rCode != 1000 || result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
			Toast.makeText(this, "路线规划失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the first returned path is drawn.
		DrivePath path = result.getPaths().get(0);
		MyDriveRoute overlay = new MyDriveRoute(this, aMap, path, result.getStartPos(), result.getTargetPos());
		// showRoute must run before addToMap, because it clears the previous overlay and hides the
		// node icons of the new one.
		showRoute(overlay);
		overlay.addToMap();
		overlay.zoomToSpan();
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		if (rCode != 1000 || result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
			Toast.makeText(this, "路线规划失败", Toast.LENGTH_SHORT).show();
			return;
		}
		WalkPath path = result.getPaths().get(0);
		MywalkRoute overlay = new MywalkRoute(this, aMap, path, result.getStartPos(), result.getTargetPos());
		showRoute(overlay);
		overlay.addToMap();
		overlay.zoomToSpan();
	}

	/**
	 * 换掉地图上原来的路线
	 */
	private void showRoute(RouteOverlay overlay) {
		// At most one route overlay is held. Walk and drive results share this slot, so a new
		// route of either kind replaces the old one.
		if (routeOverlay != null) {
			routeOverlay.removeFromMap();
		}
		routeOverlay = overlay;
		routeOverlay.setNodeIconVisibility(false);
	}

	/**
	 * 从当前位置到目的地算驾车导航路线，算好后在onCalculateRouteSuccess里开始导航
	 */
	private void calculateNaviRoute(double lat, double lon) {
		// Without a fix navigation can't start, so safe mode is dropped; the hint toast comes from
		// hasLocation.
		if (!hasLocation()) {
			isSafeMode = false;
			return;
		}
		List<NaviLatLng> start = new ArrayList<NaviLatLng>();
		List<NaviLatLng> end = new ArrayList<NaviLatLng>();
		start.add(new NaviLatLng(mAmapLocation.getLatitude(), mAmapLocation.getLongitude()));
		end.add(new NaviLatLng(lat, lon));
		// The navigation singleton takes this activity as its listener on every call, so results
		// come back to onCalculateRouteSuccess or onCalculateRouteFailure.
		aMapNavi = AMapNavi.getInstance(this);
		aMapNavi.setAMapNaviListener(this);
		// The route has one start point, one end point, no waypoints and the default driving
		// strategy.
		aMapNavi.calculateDriveRoute(start, end, null, AMapNavi.DrivingDefault);
	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = aMapNavi.getNaviPath();
		if (naviPath == null) {
			return;
		}
		if (naviOverLay != null) {
			naviOverLay.removeFromMap();
		}
		naviOverLay = new MyRouteOverLay(aMap, naviPath, this);
		// One bitmap is used for the start, end and waypoint markers of the overlay.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.touming);
		naviOverLay.setStartPointBitmap(bitmap);
		naviOverLay.setEndPointBitmap(bitmap);
		naviOverLay.setWayPointBitmap(bitmap);
		naviOverLay.addToMap();
		naviOverLay.zoomToSpan();

		Intent intent = new Intent(this, RealNaviActivity.class);
		Bundle bundle = new Bundle();
		// RealNaviActivity receives these extras. The follow friend's id and last known position
		// are added only in follow mode.
		bundle.putBoolean("isemulator", false);
		bundle.putInt("activityindex", 3);
		bundle.putBoolean("isFollow", isFollow);
		if (isFollow) {
			bundle.putString("frid", frid);
			bundle.putDouble("lat", fLatitude);
			bundle.putDouble("lon", fLongitude);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		// Safe mode is cleared because no navigation will run.
		isSafeMode = false;
		Toast.makeText(this, "路径计算失败，请检查网络或输入参数", Toast.LENGTH_SHORT).show();
	}

	/**
	 * This and the following empty callbacks are required by AMapNaviListener; this screen reacts
	 * only to route calculation success and failure.
	 */
	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
	}

	// -----------------------------------------------------------------------------

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView lifecycle is forwarded before the refresh. onResume also runs on first
		// display, so the list needs no separate initial load.
		mapView.onResume();
		// 回到主界面时刷新好友列表
		getFriendsList(MyUtils.getToken(this));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the continuous location started in initLocation; mapView.onDestroy then releases
		// the map.
		locationClient.onDestroy();
		mapView.onDestroy();
	}
}

/*
 * Runs turn-by-turn driving navigation on an AMap navi view and speaks its guidance through
 * TTSController; in follow mode it also tracks a friend from time to time. Launch extras choose
 * emulator or GPS mode, how the back key behaves, and which friend to follow. onResume starts
 * navigation and onPause stops it. A repeating timer asks the server for the friend's position.
 * When the friend is 1000 m or more from the last accepted point and this user's own position is
 * known, a new drive route is calculated. If the route is left while MainActivity.isSafeMode is
 * set, a popup counts down 30 seconds and then posts an SOS unless cancelled.
 */
package com.dalvovel.safe.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.overlay.RouteOverlay;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.TTSController;
import com.dalvovel.safe.domain.SepcilFriend;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.HttpUtilsLXQ.OnRequestListener;
import com.dalvovel.safe.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RealNaviActivity extends FragmentActivity implements
		AMapNaviViewListener, AMapNaviListener {
	private AMapNaviView mAmapAMapNaviView;
	/**
	 * Stays false when the activity starts with no extras; with extras but no "isemulator" key,
	 * processBundle sets it to true.
	 */
	private boolean mIsEmulatorNavi = false;
	/**
	 * Launch marker from the "activityindex" extra. Only 2 and 3 change the back-key path; -1
	 * means no extras were given.
	 */
	private int mCode = -1;
	private AMapNavi aMapNavi;
	private TTSController ttsController;
	private TextView sasa;
	private Button buttonsure, buttoncancle;
	private View contentview;
	/**
	 * With no extras, frid, fLatitude and fLongitude stay null, so the timer's null checks skip
	 * every friend request.
	 */
	private Boolean isFollow = false;
	private String frid;
	/**
	 * The friend's last accepted position, not the newest one. It is replaced only when a reply
	 * puts the friend at least 1000 m away from it.
	 */
	private Double fLatitude;
	private Double fLongitude;
	private TimeCount timeCount;
	private TimeCountSure timeCountSure;
	private PopupWindow popupWindow;
	private ProgressDialog dialog;
	/**
	 * This user's position as stored by getMyLocation. It stays 0.0 until a reply gives non-zero
	 * values, and 0.0 blocks both the proximity check and rerouting.
	 */
	private Double myLating = 0.0;
	private Double myLonging = 0.0;
	private RouteOverlay routeOverlay;
	/**
	 * Makes the "under 500 m" announcement happen once. It is set false after speaking, and
	 * nothing in this class sets it back.
	 */
	private boolean flag = true;
	/**
	 * Single-element start and end lists, cleared and refilled before each drive-route
	 * calculation.
	 */
	List<NaviLatLng> startLat = new ArrayList<NaviLatLng>();
	List<NaviLatLng> endsLat = new ArrayList<NaviLatLng>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_navi);
		Bundle bundle = getIntent().getExtras();
		processBundle(bundle);

		init(savedInstanceState);
	}

	/**
	 * Copies the launch extras into fields. A null bundle leaves every field at its initializer.
	 */
	private void processBundle(Bundle bundle) {
		if (bundle != null) {
			mIsEmulatorNavi = bundle.getBoolean("isemulator", true);
			mCode = bundle.getInt("activityindex");
			isFollow = bundle.getBoolean("isFollow", false);
			frid = bundle.getString("frid", "0");
			fLatitude = bundle.getDouble("lat", 0.0);
			fLongitude = bundle.getDouble("lon", 0.0);
		}
	}

	/**
	 * Sets up the friend timer, the SOS countdown, the navi singleton and view listeners, speech,
	 * and the SOS popup with its two buttons.
	 */
	private void init(Bundle savedInstanceState) {
		sasa = (TextView) findViewById(R.id.sasa);
		// Ticks every 600000 ms, ten minutes. Its onFinish restarts it, so the friend polling runs
		// until onDestroy cancels it.
		timeCount = new TimeCount(1471228928L, 600000L);
		timeCount.start();
		// A 30000 ms countdown with one-second ticks. It is started only from
		// onReCalculateRouteForYaw.
		timeCountSure = new TimeCountSure(30000, 1000);
		aMapNavi = AMapNavi.getInstance(this);
		aMapNavi.setAMapNaviListener(this);
		mAmapAMapNaviView = (AMapNaviView) findViewById(R.id.simplenavimap);
		mAmapAMapNaviView.onCreate(savedInstanceState);
		mAmapAMapNaviView.setAMapNaviViewListener(this);
		ttsController = TTSController.getinstance(this);
		ttsController.startSpeaking();

		contentview = View.inflate(this, R.layout.safepopupwindow, null);
		// The popup is four fifths of the display width; for example, a 1080 px wide display gives
		// 864 px.
		popupWindow = new PopupWindow(contentview, getWindowManager()
				.getDefaultDisplay().getWidth() * 4 / 5,
				LayoutParams.WRAP_CONTENT);
		buttonsure = (Button) contentview.findViewById(R.id.sure);
		buttoncancle = (Button) contentview.findViewById(R.id.cancle);
		// Confirm stops the countdown so its onFinish cannot send a second SOS, then sends one at
		// once.
		buttonsure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timeCountSure != null) {
					timeCountSure.cancel();
				}
				sendSOSMessage(MyUtils.getToken(RealNaviActivity.this), MainActivity.mAmapLocation);
			}
		});
		buttoncancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel stops the countdown and closes the popup without sending.
				if (timeCountSure != null) {
					timeCountSure.cancel();
				}
				popupWindow.dismiss();
			}
		});

	}

	@Override
	public void onArrivedWayPoint(int arg0) {

	}

	/**
	 * Leaves navigation by bringing MainActivity back to the front and closing this screen.
	 */
	@Override
	public void onNaviCancel() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	@Override
	public void onNaviSetting() {

	}

	@Override
	public void onNaviMapMode(int arg0) {

	}

	@Override
	public void onNaviTurnClick() {

	}

	@Override
	public void onNextRoadClick() {

	}

	@Override
	public void onScanViewButtonClick() {

	}

	/**
	 * Codes 2 and 3 both reorder MainActivity to the front before finishing; any other code just
	 * finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCode == 3) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			} else if (mCode == 2) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mAmapAMapNaviView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mAmapAMapNaviView.onResume();
		// Emulator mode replays the route at speed 100; otherwise navigation follows real GPS
		// fixes.
		if (mIsEmulatorNavi) {
			AMapNavi.getInstance(this).setEmulatorNaviSpeed(100);
			AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
		} else {
			AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mAmapAMapNaviView.onPause();
		// Navigation is stopped whenever the activity pauses; onResume starts it again in the
		// same mode, along the current route.
		AMapNavi.getInstance(this).stopNavi();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// timeCount is created in init, so it is non-null here once onCreate has run. A running SOS
		// countdown is cancelled and its popup closed, so no SOS is sent from a closed screen, and
		// the navi singleton drops this activity as its listener.
		timeCount.cancel();
		timeCountSure.cancel();
		popupWindow.dismiss();
		aMapNavi.setAMapNaviListener(null);
		mAmapAMapNaviView.onDestroy();
		TTSController.getinstance(this).stopSpeaking();
	}

	/**
	 * Clearing the safe-mode flag on arrival means a later off-route event will no longer open the
	 * SOS popup.
	 */
	@Override
	public void onArriveDestination() {
		ttsController.playText("到达目的地");
		if (MainActivity.isSafeMode) {
			MainActivity.isSafeMode = false;
			Log.e("========================================", "到达目的地");
		}
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		ttsController.playText("路径计算失败，请检查网络或输入参数");
	}

	/**
	 * Starts this activity again with extras for GPS follow mode, code 2, carrying the friend's id
	 * and current coordinates. This happens only when the navi singleton holds a path.
	 */
	@Override
	public void onCalculateRouteSuccess() {

		AMapNaviPath naviPath = aMapNavi.getNaviPath();
		if (naviPath != null) {
			// Speech is set up and started again before the ready message is played.
			TTSController.getinstance(this).init();
			TTSController.getinstance(this).startSpeaking();
			String calculateResult = "路径计算就绪";
			Log.e("=====================================", "路径计算就绪");
			ttsController.playText(calculateResult);

			Intent intent = new Intent(this, RealNaviActivity.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			Bundle bundle = new Bundle();
			// 将活动的标识传过去
			bundle.putInt("activityindex", 2);
			bundle.putBoolean("isemulator", false);
			bundle.putBoolean("isFollow", true);
			bundle.putDouble("lat", fLatitude);
			bundle.putDouble("lon", fLongitude);
			bundle.putString("frid", frid);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onEndEmulatorNavi() {
		if (MainActivity.isSafeMode) {
			Log.e("=====================================", "导航结束");
		}
		ttsController.playText("导航结束");
	}

	@Override
	public void onGetNavigationText(int arg0, String string) {
		ttsController.playText(string);
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {

	}

	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {

	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		ttsController.playText("前方路线拥堵，路线重新规划");
		Log.e("=================================", "前方路线拥堵，路线重新规划");

	}

	/**
	 * Off-route handling: it always speaks a warning. Only in safe mode does it open the popup and
	 * start the 30-second SOS countdown.
	 */
	@Override
	public void onReCalculateRouteForYaw() {
		ttsController.playText("您已偏航");
		if (MainActivity.isSafeMode) {
			Log.e("=================================", "您已偏航");
			showSafePopUpWindow();
			timeCountSure.start();
		}
	}

	@Override
	public void onStartNavi(int arg0) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	// -----------------------------------------------------------------------------
	// 定时器--->用来实时获取好友的位置更新以及设置前后路径的改变

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Restarting here makes the polling timer repeat with no end.
		 */
		@Override
		public void onFinish() {
			timeCount.start();
		}

		/**
		 * Each tick sends a friend request, but only in follow mode and when the friend id and
		 * stored coordinates are all non-null.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			Log.e("==================================", "=========="
					+ millisUntilFinished / 1000);
			if (isFollow && frid != null && fLatitude != null
					&& fLongitude != null) {
				getFriendLocation(MyUtils.getToken(RealNaviActivity.this), frid);
			}
		}
	}

	/**
	 * 获取朋友的实时经纬度
	 */
	private void getFriendLocation(String token, String rbid) {
		// Posts the token and friend id. On code 201 it reads the first friend in "data" and
		// measures two distances. One is from the stored friend point, which drives rerouting. The
		// other is from this user, which drives the 500 m alert.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("rbid", rbid));
		HttpUtilsLXQ.getNetDataPost(Constant.GETFRIENDSLOCATION, params,
				new OnRequestListener() {
					@Override
					public void successed(byte[] result) {
						try {
							JSONObject obj = new JSONObject(
									new String(result));
							if (obj.getInt("code") == 201) {
								Log.e("==================================",
										new String(result));
								String dataString = obj.getString("data");
								List<SepcilFriend> list = JSONArray.parseArray(
										dataString, SepcilFriend.class);
								Log.e("=====================================",
										"好友的个数" + (list == null ? 0 : list.size()));
								// An empty or missing list does nothing. Only the first entry is
								// used, and its coordinate strings must parse as doubles.
								if (list != null && list.size() > 0) {
									SepcilFriend sepcilFriend = list.get(0);
									String latitude = sepcilFriend.getC_ALTIT();
									String longitude = sepcilFriend
											.getC_LONGIT();
									// Straight-line distance in metres between the friend's
									// reported point and the stored fLatitude/fLongitude.
									float distance = AMapUtils
											.calculateLineDistance(
													new LatLng(Double
															.valueOf(latitude),
															Double.valueOf(longitude)),
													new LatLng(fLatitude,
															fLongitude));
									Log.e("=====================================",
											"好友前后的距离" + distance);
//-----------------------------------------------------------
									getMyLocation(MyUtils.getToken(RealNaviActivity.this));

									// getMyLocation is called just above, but the check uses
									// whatever own position the fields hold when this line runs.
									// While they are still 0.0, the alert is skipped.
									if (myLating != 0 && myLonging != 0) {
										float distanceToFriend = AMapUtils.calculateLineDistance(new LatLng(myLating, myLonging),
												new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)));
										if (distanceToFriend < 500.0f && flag) {
											TTSController.getinstance(RealNaviActivity.this).init();
											TTSController.getinstance(RealNaviActivity.this).startSpeaking();
											TTSController.getinstance(RealNaviActivity.this).playText("距离您的好友不足500米");
											flag = !flag;
										}
									}
//-----------------------------------------------------------

									if (distance < 1000.0f) {

									} else if (distance >= 1000.0f
											&& frid!=null&&myLating!=0&&myLonging!=0) {
										// Example: a friend 1200 m from the stored point becomes
										// the new stored point, and a route is planned from this
										// user to them. At 800 m nothing changes, so small moves
										// add up against the old point until they reach 1000 m.
										fLongitude=Double.valueOf(longitude);
										fLatitude=Double.valueOf(latitude);
										startLat.clear();
										endsLat.clear();
										startLat.add(new NaviLatLng(myLating, myLonging));
										endsLat.add(new NaviLatLng(Double
												.valueOf(latitude), Double
												.valueOf(longitude)));

										aMapNavi.calculateDriveRoute(startLat, endsLat,
												null, AMapNavi.DrivingDefault);

									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failed(String error) {
					}
				});
	}

	/**
	 * 获取本人的实时经纬度
	 */
	private void getMyLocation(String token) {
		// Posts the token. On code 201 it stores the returned coordinates in myLating/myLonging
		// for the next friend check.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		HttpUtilsLXQ.getNetDataPost(Constant.GETMYLOCATION, params,
				new OnRequestListener() {
					@Override
					public void successed(byte[] result) {
						Log.e("============================================",
								"获取自己的实时位置" + new String(result));
						try {
							JSONObject obj = new JSONObject(
									new String(result));
							if (obj.getInt("code") == 201) {
								// Latitude comes from the "point" object of the first element in
								// the "token" array; longitude comes from the top-level "lng"
								// field.
								double lat = obj.getJSONArray("token")
										.getJSONObject(0)
										.getJSONObject("point")
										.getDouble("lat");
								double lng = obj.getDouble("lng");
								// A zero in either coordinate leaves the previous values in place.
								if (lat != 0 && lng != 0) {
									myLating = lat;
									myLonging = lng;
								}
							}
							obj.getString("token");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failed(String error) {
					}
				});
	}

	// -----------------------------------------------------------------------------
	// 弹出的框
	private void showSafePopUpWindow() {
		// Centered on the window that holds the sasa view; the popup's contents were built in
		// init.
		popupWindow.showAtLocation(sasa, Gravity.CENTER, 0, 0);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
	}

	/**
	 * 发送求救信息
	 * 
	 * @param token
	 * @param aMapLocation
	 */
	private void sendSOSMessage(String token, AMapLocation aMapLocation) {
		// Shows a blocking progress dialog and posts the token, coordinates and address.
		// aMapLocation must not be null, because its getters are called directly. The latitude
		// goes under the key "altitude".
		showProgressbar("");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("longitude", aMapLocation
				.getLongitude() + ""));
		params.add(new BasicNameValuePair("altitude", aMapLocation
				.getLatitude() + ""));
		params.add(new BasicNameValuePair("pos", aMapLocation.getAddress()));
		HttpUtilsLXQ.getNetDataPost(Constant.SOSHELPER, params,
				new OnRequestListener() {
					@Override
					public void successed(byte[] result) {
						// The dialog is closed first on every reply; failed closes it as well.
						hindDialog();
						try {
							JSONObject obj = new JSONObject(new String(result));
							// Only code 201 counts as success. Then the popup is closed and a
							// toast is shown. Other codes leave the popup open and toast the
							// failure, as the countdown may have closed the popup already. An
							// unreadable reply is told as a failure too.
							if (obj.getInt("code") == 201) {
								buttonsure.setText("发送成功");
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
									Toast.makeText(RealNaviActivity.this,
											"信息已发送", Toast.LENGTH_SHORT).show();

								}
							} else {
								failed(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							failed(null);
						}
					}

					@Override
					public void failed(String error) {
						hindDialog();
						Toast.makeText(RealNaviActivity.this, "信息发送失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * The SOS countdown. Each tick shows the seconds left on the confirm button, and the end sends
	 * the SOS and closes the popup.
	 */
	class TimeCountSure extends CountDownTimer {
		public TimeCountSure(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Reached only when neither button cancelled the countdown. It sends with MainActivity's
		 * stored location.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			buttonsure.setText("0");
			sendSOSMessage(MyUtils.getToken(RealNaviActivity.this),
					MainActivity.mAmapLocation);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

		/**
		 * Integer division rounds down; for example, 12400 ms left shows as 12.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			buttonsure.setText(millisUntilFinished / 1000 + "秒发送求救信息");
		}
	}

	/**
	 * 在send消息的时候显现dialog
	 */
	private void showProgressbar(String info) {
		// One dialog is created and reused. It cannot be cancelled by the user, so only hindDialog
		// closes it.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.setCancelable(false);
		dialog.setMessage(info);
		dialog.show();
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden, so it is safe to call twice on
	 * one reply.
	 */
	private void hindDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}

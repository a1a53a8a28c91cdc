/*
 * Lets the user pick a place by tapping the map and returns it to the caller. Each tap moves a
 * single marker, stores the point and starts an asynchronous reverse-geocode, and the reply fills
 * in the address only if it belongs to the latest tap. The confirm button works only once both a
 * point and an address exist; it then returns them with result code 5 and the coordinates as
 * strings. The MapView needs each lifecycle call forwarded from the activity.
 */
package com.dalvovel.safe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.umeng.analytics.MobclickAgent;

/**
 * 在地图上选择地点：点击地图选中该点,逆地理编码得到地址,确定后以结果码5返回
 * addressName、C_LONGIT(经度)、C_ALTIT(纬度)
 */
public class MapActivity extends Activity implements OnClickListener, AMap.OnMapClickListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private ImageView iv_finish;
	private MapView mapView;
	private AMap aMap;
	private TextView tv_address;
	private Button btn_sure;
	private GeocodeSearch geocodeSearch;
	private Marker marker;
	/**
	 * Holds the last tapped point, which each geocode reply is compared against so that late
	 * answers for older taps are dropped.
	 */
	private LatLonPoint point;// 选中的点
	/**
	 * Null until the reverse-geocode for the current point succeeds; the confirm button checks it.
	 */
	private String addressName;// 选中点的地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		initView();
		// Runs after initView so the MapView field is already set; the map view needs the saved
		// state passed in here.
		mapView.onCreate(savedInstanceState);
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		iv_finish.setOnClickListener(this);
		tv_address = (TextView) findViewById(R.id.tv_address);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map);
		aMap = mapView.getMap();
		aMap.setOnMapClickListener(this);
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		point = new LatLonPoint(latLng.latitude, latLng.longitude);
		// Cleared on every tap so the previous point's address can't be confirmed with the new
		// coordinates while the new lookup is pending.
		addressName = null;
		// One marker is reused: it is created on the first tap and only moved afterwards.
		if (marker == null) {
			marker = aMap.addMarker(new MarkerOptions().position(latLng));
		} else {
			marker.setPosition(latLng);
		}
		tv_address.setText("正在获取地址...");
		// 逆地理编码,取得该点的地址
		geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200, GeocodeSearch.AMAP));
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 只认最后一次点击的点
		if (result == null || !result.getRegeocodeQuery().getPoint().equals(point)) {
			return;
		}
		// Code 1000 is the success code. A failed or empty lookup leaves addressName null, so
		// confirming stays blocked until a later tap succeeds.
		if (rCode == 1000 && result.getRegeocodeAddress() != null
				&& !TextUtils.isEmpty(result.getRegeocodeAddress().getFormatAddress())) {
			addressName = result.getRegeocodeAddress().getFormatAddress();
			tv_address.setText(addressName);
		} else {
			tv_address.setText("获取不到该地点的地址,请重新选择");
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.btn_sure:
			if (point == null || addressName == null) {
				Toast.makeText(this, "请在地图上点击选择地点", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("addressName", addressName);
			// Longitude goes under C_LONGIT and latitude under C_ALTIT, each as a decimal string;
			// the caller has to check for result code 5.
			data.putExtra("C_LONGIT", String.valueOf(point.getLongitude()));
			data.putExtra("C_ALTIT", String.valueOf(point.getLatitude()));
			setResult(5, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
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
		mapView.onDestroy();
	}
}

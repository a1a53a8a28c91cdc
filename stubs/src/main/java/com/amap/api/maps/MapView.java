// Stand-in for the AMap SDK's MapView: a plain view holding one AMap; a tap clicks the map there.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
	private AMap map;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		// 恢复保存的镜头
		if (savedInstanceState != null && savedInstanceState.containsKey("amap_zoom")) {
			getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble("amap_lat"),
					savedInstanceState.getDouble("amap_lng")), savedInstanceState.getFloat("amap_zoom")));
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		getMap().clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition camera = getMap().getCameraPosition();
		outState.putDouble("amap_lat", camera.target.latitude);
		outState.putDouble("amap_lng", camera.target.longitude);
		outState.putFloat("amap_zoom", camera.zoom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			getMap().performMapClick(getMap().fromScreen(event.getX(), event.getY()));
		}
		return true;
	}
}

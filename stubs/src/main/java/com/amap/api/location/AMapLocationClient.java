// Stand-in for the AMap location SDK's AMapLocationClient: reports the stand-in device's position.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceBook;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
	// 设备位置：默认在天安门；测试可用setDevicePosition移动
	private static double deviceLatitude = 39.908722;
	private static double deviceLongitude = 116.397499;
	private static final List<AMapLocationClient> STARTED = new ArrayList<AMapLocationClient>();

	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocation lastLocation;

	public AMapLocationClient(Context context) {
	}

	/** 替身附加：把设备移到该处，正在定位的客户端都会收到新位置 */
	public static synchronized void setDevicePosition(double latitude, double longitude) {
		deviceLatitude = latitude;
		deviceLongitude = longitude;
		for (AMapLocationClient client : new ArrayList<AMapLocationClient>(STARTED)) {
			client.report();
		}
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		synchronized (AMapLocationClient.class) {
			if (!STARTED.contains(this)) {
				STARTED.add(this);
			}
		}
		report();
	}

	public void stopLocation() {
		synchronized (AMapLocationClient.class) {
			STARTED.remove(this);
		}
	}

	public boolean isStarted() {
		synchronized (AMapLocationClient.class) {
			return STARTED.contains(this);
		}
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void report() {
		final AMapLocation location = new AMapLocation("lbs");
		synchronized (AMapLocationClient.class) {
			location.setLatitude(deviceLatitude);
			location.setLongitude(deviceLongitude);
		}
		location.setTime(System.currentTimeMillis());
		location.setAccuracy(30f);
		PlaceBook.Place place = PlaceBook.nearest(location.getLatitude(), location.getLongitude());
		if (place != null) {
			location.setProvince("北京市");
			location.setCity("北京市");
			location.setDistrict(place.district);
			location.setAddress(place.formatAddress());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!isStarted()) {
					return;
				}
				if (option.isOnceLocation()) {
					stopLocation();
				}
				lastLocation = location;
				if (listener != null) {
					listener.onLocationChanged(location);
				}
			}
		});
	}
}

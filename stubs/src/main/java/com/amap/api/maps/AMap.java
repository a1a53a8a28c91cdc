// Stand-in for the AMap SDK's AMap (the map controller): keeps its markers, lines and camera in memory.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	private final View view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private OnMapClickListener onMapClickListener;
	// 默认看向北京市中心
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(39.90923, 116.397428), 10);

	AMap(View view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(polylines, options);
		polylines.add(polyline);
		return polyline;
	}

	/** 地图上现有的全部标记（含隐藏的） */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** 替身附加：地图上现有的全部线 */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** 替身附加：在地图上点击该坐标（MapView的点击也走这里） */
	public void performMapClick(LatLng latLng) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(latLng);
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
			LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			int w = Math.max(view.getWidth(), 480) - 2 * update.padding;
			int h = Math.max(view.getHeight(), 800) - 2 * update.padding;
			double dLon = Math.max(ne.longitude - sw.longitude, 1e-6);
			double dLat = Math.max(ne.latitude - sw.latitude, 1e-6) / Math.cos(Math.toRadians(center.latitude));
			double zoom = Math.min(log2(Math.max(w, 1) * 360.0 / 256 / dLon), log2(Math.max(h, 1) * 360.0 / 256 / dLat));
			camera = CameraPosition.fromLatLngZoom(center, clampZoom((float) zoom));
		} else {
			camera = CameraPosition.fromLatLngZoom(update.target != null ? update.target : camera.target,
					update.zoom != null ? clampZoom(update.zoom) : camera.zoom);
		}
	}

	/** 屏幕像素位置对应的坐标（墨卡托近似） */
	LatLng fromScreen(float x, float y) {
		double pxPerDegree = 256 * Math.pow(2, camera.zoom) / 360.0;
		double lon = camera.target.longitude + (x - view.getWidth() / 2f) / pxPerDegree;
		double lat = camera.target.latitude
				- (y - view.getHeight() / 2f) * Math.cos(Math.toRadians(camera.target.latitude)) / pxPerDegree;
		return new LatLng(lat, lon);
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	private static float clampZoom(float zoom) {
		return Math.max(3f, Math.min(19f, zoom));
	}
}

// Stand-in for the AMap navi SDK's RouteOverLay: draws an AMapNaviPath (line, start, way and end markers).
package com.amap.api.navi.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
	private final AMap aMap;
	private AMapNaviPath path;
	private Bitmap startBitmap;
	private Bitmap endBitmap;
	private Bitmap wayBitmap;
	private final List<Marker> markers = new ArrayList<Marker>();
	private Polyline line;

	public RouteOverLay(AMap aMap, AMapNaviPath path) {
		this.aMap = aMap;
		this.path = path;
	}

	public void setStartPointBitmap(Bitmap bitmap) {
		startBitmap = bitmap;
	}

	public void setEndPointBitmap(Bitmap bitmap) {
		endBitmap = bitmap;
	}

	public void setWayPointBitmap(Bitmap bitmap) {
		wayBitmap = bitmap;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	public void addToMap() {
		removeFromMap();
		if (path == null) {
			return;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (NaviLatLng p : path.getCoordList()) {
			points.add(toLatLng(p));
		}
		line = aMap.addPolyline(new PolylineOptions().addAll(points).color(Color.parseColor("#3a8ef6")).width(20f));
		markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(path.getStartPoint())).title("起点")
				.icon(icon(startBitmap))));
		for (NaviLatLng p : path.getWayPoint()) {
			markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(p)).title("途经点").icon(icon(wayBitmap))));
		}
		markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(path.getEndPoint())).title("终点")
				.icon(icon(endBitmap))));
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
		if (line != null) {
			line.remove();
			line = null;
		}
	}

	public void zoomToSpan() {
		if (path == null) {
			return;
		}
		LatLngBounds.Builder b = LatLngBounds.builder();
		for (NaviLatLng p : path.getCoordList()) {
			b.include(toLatLng(p));
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));
	}

	private static BitmapDescriptor icon(Bitmap bitmap) {
		return bitmap == null ? BitmapDescriptorFactory.defaultMarker() : BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	private static LatLng toLatLng(NaviLatLng p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}

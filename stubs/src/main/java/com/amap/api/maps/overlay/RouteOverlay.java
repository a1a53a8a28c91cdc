// Stand-in for the AMap SDK's RouteOverlay (base of the route overlays): start/end markers, node markers, lines.
package com.amap.api.maps.overlay;

import android.content.Context;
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
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {
	protected List<Marker> stationMarkers = new ArrayList<Marker>();
	protected List<Polyline> allPolyLines = new ArrayList<Polyline>();
	protected Marker startMarker;
	protected Marker endMarker;
	protected LatLng startPoint;
	protected LatLng endPoint;
	protected AMap mAMap;
	protected Context mContext;
	protected boolean nodeIconVisible = true;

	public RouteOverlay(Context context) {
		mContext = context;
	}

	public void removeFromMap() {
		if (startMarker != null) {
			startMarker.remove();
		}
		if (endMarker != null) {
			endMarker.remove();
		}
		for (Marker marker : stationMarkers) {
			marker.remove();
		}
		for (Polyline line : allPolyLines) {
			line.remove();
		}
		stationMarkers.clear();
		allPolyLines.clear();
	}

	protected BitmapDescriptor getStartBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker();
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker();
	}

	protected BitmapDescriptor getWalkBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker();
	}

	protected BitmapDescriptor getDriveBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker();
	}

	protected int getWalkColor() {
		return Color.parseColor("#6db74d");
	}

	protected int getDriveColor() {
		return Color.parseColor("#537edc");
	}

	protected void addStartAndEndMarker() {
		startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint).icon(getStartBitmapDescriptor())
				.title("起点"));
		endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).icon(getEndBitmapDescriptor())
				.title("终点"));
	}

	/** 节点（每段路的起点）标记是否显示 */
	public void setNodeIconVisibility(boolean visible) {
		nodeIconVisible = visible;
		for (Marker marker : stationMarkers) {
			marker.setVisible(visible);
		}
	}

	public void zoomToSpan() {
		if (startPoint == null || endPoint == null) {
			return;
		}
		LatLngBounds.Builder b = LatLngBounds.builder().include(startPoint).include(endPoint);
		for (Polyline line : allPolyLines) {
			for (LatLng p : line.getPoints()) {
				b.include(p);
			}
		}
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
	}

	/** 画一条路径：每段一个节点标记（图标icon，标题为该段说明），再连成一条color色的线 */
	void addRoute(List<List<LatLonPoint>> legs, List<String> instructions, BitmapDescriptor icon, int color) {
		List<LatLng> line = new ArrayList<LatLng>();
		line.add(startPoint);
		for (int i = 0; i < legs.size(); i++) {
			List<LatLonPoint> leg = legs.get(i);
			if (leg.isEmpty()) {
				continue;
			}
			stationMarkers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(leg.get(0)))
					.title(instructions.get(i)).icon(icon).visible(nodeIconVisible)));
			for (LatLonPoint p : leg) {
				line.add(toLatLng(p));
			}
		}
		line.add(endPoint);
		allPolyLines.add(mAMap.addPolyline(new PolylineOptions().addAll(line).color(color).width(18f)));
		addStartAndEndMarker();
	}

	static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}

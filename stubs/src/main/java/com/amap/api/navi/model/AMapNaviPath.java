// Stand-in for the AMap navi SDK's AMapNaviPath: a straight-line path start -> way points -> end.
package com.amap.api.navi.model;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {
	// 驾车按约30公里/小时估算用时
	private static final double DRIVE_SPEED = 30 / 3.6;

	private final NaviLatLng startPoint;
	private final NaviLatLng endPoint;
	private final List<NaviLatLng> wayPoints = new ArrayList<NaviLatLng>();
	private final List<NaviLatLng> coordList = new ArrayList<NaviLatLng>();
	private int allLength;

	public AMapNaviPath(NaviLatLng start, NaviLatLng end, List<NaviLatLng> wayPoints) {
		startPoint = start;
		endPoint = end;
		if (wayPoints != null) {
			this.wayPoints.addAll(wayPoints);
		}
		coordList.add(start);
		coordList.addAll(this.wayPoints);
		coordList.add(end);
		double length = 0;
		for (int i = 1; i < coordList.size(); i++) {
			length += distance(coordList.get(i - 1), coordList.get(i));
		}
		allLength = (int) Math.round(length);
	}

	public static float distance(NaviLatLng a, NaviLatLng b) {
		return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
				new LatLng(b.getLatitude(), b.getLongitude()));
	}

	public NaviLatLng getStartPoint() {
		return startPoint;
	}

	public NaviLatLng getEndPoint() {
		return endPoint;
	}

	public List<NaviLatLng> getWayPoint() {
		return wayPoints;
	}

	/** 路线上的点：起点、途经点、终点 */
	public List<NaviLatLng> getCoordList() {
		return coordList;
	}

	/** 全长（米） */
	public int getAllLength() {
		return allLength;
	}
}

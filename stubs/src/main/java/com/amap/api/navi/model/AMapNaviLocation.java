// Stand-in for the AMap navi SDK's AMapNaviLocation (the position during navigation).
package com.amap.api.navi.model;

public class AMapNaviLocation {
	private final NaviLatLng coord;
	private final float speed;

	/** speed 单位公里/小时 */
	public AMapNaviLocation(NaviLatLng coord, float speed) {
		this.coord = coord;
		this.speed = speed;
	}

	public NaviLatLng getCoord() {
		return coord;
	}
}

// Stand-in for the AMap navi SDK's NaviInfo (what is left of the route).
package com.amap.api.navi.model;

public class NaviInfo {
	/**
	 * Kept without getters here, unlike the SDK's NaviInfo.
	 */
	private final int pathRetainDistance;
	private final int pathRetainTime;
	private final NaviLatLng coord;

	public NaviInfo(int pathRetainDistance, int pathRetainTime, NaviLatLng coord) {
		this.pathRetainDistance = pathRetainDistance;
		this.pathRetainTime = pathRetainTime;
		this.coord = coord;
	}

	public NaviLatLng getCoord() {
		return coord;
	}
}

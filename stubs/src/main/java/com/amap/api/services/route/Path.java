// Stand-in for the AMap services SDK's Path (the base of WalkPath and DrivePath).
package com.amap.api.services.route;

public class Path {
	private final float distance;
	/**
	 * No getter for duration here; AMap's Path has getDuration.
	 */
	private final long duration;

	Path(float distance, long duration) {
		this.distance = distance;
		this.duration = duration;
	}

	/** 全程距离（米） */
	public float getDistance() {
		return distance;
	}
}

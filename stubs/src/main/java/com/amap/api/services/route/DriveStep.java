// Stand-in for the AMap services SDK's DriveStep (one leg of a driving path).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
	private final List<LatLonPoint> polyline;
	private final float distance;
	private final String instruction;

	DriveStep(List<LatLonPoint> polyline, float distance, String instruction) {
		this.polyline = polyline;
		this.distance = distance;
		this.instruction = instruction;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	public float getDistance() {
		return distance;
	}

	public String getInstruction() {
		return instruction;
	}
}

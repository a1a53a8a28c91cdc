// Stand-in for the AMap SDK's DrivingRouteOverlay.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends RouteOverlay {
	private final DrivePath drivePath;

	public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end) {
		super(context);
		mAMap = amap;
		drivePath = path;
		startPoint = toLatLng(start);
		endPoint = toLatLng(end);
	}

	public void addToMap() {
		List<List<LatLonPoint>> legs = new ArrayList<List<LatLonPoint>>();
		List<String> instructions = new ArrayList<String>();
		for (DriveStep step : drivePath.getSteps()) {
			legs.add(step.getPolyline());
			instructions.add(step.getInstruction());
		}
		addRoute(legs, instructions, getDriveBitmapDescriptor(), getDriveColor());
	}
}

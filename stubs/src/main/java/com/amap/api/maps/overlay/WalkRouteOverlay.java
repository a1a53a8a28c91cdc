// Stand-in for the AMap SDK's WalkRouteOverlay.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay extends RouteOverlay {
	private final WalkPath walkPath;

	public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
		super(context);
		mAMap = amap;
		walkPath = path;
		startPoint = toLatLng(start);
		endPoint = toLatLng(end);
	}

	public void addToMap() {
		List<List<LatLonPoint>> legs = new ArrayList<List<LatLonPoint>>();
		List<String> instructions = new ArrayList<String>();
		for (WalkStep step : walkPath.getSteps()) {
			legs.add(step.getPolyline());
			instructions.add(step.getInstruction());
		}
		addRoute(legs, instructions, getWalkBitmapDescriptor(), getWalkColor());
	}
}

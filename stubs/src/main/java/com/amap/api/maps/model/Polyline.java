// Stand-in for the AMap SDK's Polyline (a line drawn on an AMap).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> owner;
	private List<LatLng> points;
	private int color;
	private float width;
	private boolean visible = true;

	/** 由AMap.addPolyline创建，owner为地图上的线列表 */
	public Polyline(List<Polyline> owner, PolylineOptions options) {
		this.owner = owner;
		points = new ArrayList<LatLng>(options.getPoints());
		color = options.getColor();
		width = options.getWidth();
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		owner.remove(this);
	}
}

// Stand-in for the AMap SDK's Marker (a marker placed on an AMap).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Marker {
	private final List<Marker> owner;
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean visible;
	private Object object;

	/** 由AMap.addMarker创建，owner为地图上的标记列表 */
	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		icon = options.getIcon();
		visible = options.isVisible();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public ArrayList<BitmapDescriptor> getIcons() {
		ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
		icons.add(icon);
		return icons;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void remove() {
		owner.remove(this);
	}
}

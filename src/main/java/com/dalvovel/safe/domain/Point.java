/*
 * Serializable latitude and longitude pair with plain accessors; unset values read as 0.0.
 */
package com.dalvovel.safe.domain;

import java.io.Serializable;

/**
 * 经纬度坐标
 */
public class Point implements Serializable {
	/**
	 * A fixed version id keeps already serialized points readable while the class keeps this
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	private double lat;
	private double lng;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}

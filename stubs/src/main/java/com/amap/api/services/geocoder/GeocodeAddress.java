// Stand-in for the AMap services SDK's GeocodeAddress (one place matching a name).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	private final String formatAddress;
	private final String district;
	private final LatLonPoint point;

	GeocodeAddress(String formatAddress, String district, LatLonPoint point) {
		this.formatAddress = formatAddress;
		this.district = district;
		this.point = point;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	/**
	 * This is fixed to 北京市, as getCity is, while AMap gives the matched place's real province.
	 */
	public String getProvince() {
		return "北京市";
	}

	public String getCity() {
		return "北京市";
	}

	public String getDistrict() {
		return district;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}

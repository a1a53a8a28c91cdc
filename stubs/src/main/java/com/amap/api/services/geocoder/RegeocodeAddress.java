// Stand-in for the AMap services SDK's RegeocodeAddress (the address found for a point).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
	private final String formatAddress;
	private final String district;
	private final List<PoiItem> pois;

	RegeocodeAddress(String formatAddress, String district, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.district = district;
		this.pois = pois;
	}

	/** 最近地点的完整地址；不在北京时为空串 */
	public String getFormatAddress() {
		return formatAddress;
	}

	/**
	 * This is fixed to 北京市 whenever an address exists, as getCity is, while AMap reports the
	 * point's real province.
	 */
	public String getProvince() {
		return formatAddress.isEmpty() ? "" : "北京市";
	}

	public String getCity() {
		return formatAddress.isEmpty() ? "" : "北京市";
	}

	public String getDistrict() {
		return district;
	}

	/** 查询半径内的地点，由近及远 */
	public List<PoiItem> getPois() {
		return pois;
	}
}

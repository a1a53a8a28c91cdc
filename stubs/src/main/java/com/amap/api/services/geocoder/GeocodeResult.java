// Stand-in for the AMap services SDK's GeocodeResult.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private final GeocodeQuery query;
	private final List<GeocodeAddress> addresses;

	GeocodeResult(GeocodeQuery query, List<GeocodeAddress> addresses) {
		this.query = query;
		this.addresses = addresses;
	}

	/** 匹配的地点；未知地名为空列表 */
	public List<GeocodeAddress> getGeocodeAddressList() {
		return addresses;
	}
}

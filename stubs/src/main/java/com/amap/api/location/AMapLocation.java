// Stand-in for the AMap location SDK's AMapLocation (a position fix with its address).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String address = "";
	private String province = "";
	private String city = "";
	private String district = "";
	private int errorCode = 0;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/** 0 为定位成功 */
	public int getErrorCode() {
		return errorCode;
	}
}

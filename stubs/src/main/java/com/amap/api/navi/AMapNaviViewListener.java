// Stand-in for the AMap navi SDK's AMapNaviViewListener (the callbacks RealNaviActivity implements).
package com.amap.api.navi;

public interface AMapNaviViewListener {
	void onNaviSetting();

	void onNaviCancel();

	void onNaviTurnClick();

	void onNextRoadClick();

	void onScanViewButtonClick();

	void onNaviMapMode(int mode);
}

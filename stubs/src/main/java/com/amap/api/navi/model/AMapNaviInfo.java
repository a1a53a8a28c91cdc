// Stand-in for the AMap navi SDK's AMapNaviInfo; only a parameter type of AMapNaviListener here (never sent).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}

// Stand-in for the AMap services SDK's PoiResult.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public final class PoiResult {
	private final PoiSearch.Query query;
	private final PoiSearch.SearchBound bound;
	private final ArrayList<PoiItem> pois;

	PoiResult(PoiSearch.Query query, PoiSearch.SearchBound bound, ArrayList<PoiItem> pois) {
		this.query = query;
		this.bound = bound;
		this.pois = pois;
	}

	/** 找到的地点，按距离排序（周边搜索）；没有结果时为空列表 */
	public ArrayList<PoiItem> getPois() {
		return pois;
	}
}

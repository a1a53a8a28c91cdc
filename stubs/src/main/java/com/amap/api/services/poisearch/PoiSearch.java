// Stand-in for the AMap services SDK's PoiSearch: keyword/type search in the stand-in place list.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceBook;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {
	public interface OnPoiSearchListener {
		/** rCode 1000 为成功 */
		void onPoiSearched(PoiResult result, int rCode);
	}

	public static class Query {
		private final String query;
		private final String category;
		private final String city;
		private int pageSize = 20;

		/** query 关键字、ctgr 类型，都可用“|”分隔多个；city 为空表示全国 */
		public Query(String query, String ctgr, String city) {
			this.query = query == null ? "" : query;
			this.category = ctgr == null ? "" : ctgr;
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public int getPageSize() {
			return pageSize;
		}

		public String getQueryString() {
			return query;
		}

		public String getCategory() {
			return category;
		}

		public String getCity() {
			return city;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int range;

		/** 以center为圆心、radiusInMeters米为半径的周边 */
		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.range = radiusInMeters;
		}

		public LatLonPoint getCenter() {
			return center;
		}

		public int getRange() {
			return range;
		}
	}

	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/**
	 * This searches the built-in place list instead of the AMap service. Only the first pageSize
	 * matches are ever returned, since Query has no page number, and rCode is always 1000.
	 */
	public void searchPOIAsyn() {
		final Query q = query;
		final SearchBound b = bound;
		final ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		String[] words = q.getQueryString().trim().isEmpty() ? new String[0] : q.getQueryString().split("\\|");
		String[] types = q.getCategory().trim().isEmpty() ? new String[0] : q.getCategory().split("\\|");
		if ((words.length > 0 || types.length > 0) && PlaceBook.inCity(q.getCity())) {
			for (PlaceBook.Place place : PlaceBook.PLACES) {
				if ((words.length == 0 || matches(words, place.title + ";" + place.typeDes))
						&& (types.length == 0 || matches(types, place.typeDes))) {
					PoiItem item = place.toPoiItem();
					if (b != null) {
						double d = PlaceBook.distance(b.getCenter().getLatitude(), b.getCenter().getLongitude(),
								place.lat, place.lon);
						if (d > b.getRange()) {
							continue;
						}
						item.setDistance((int) Math.round(d));
					}
					found.add(item);
				}
			}
		}
		if (b != null) {
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem x, PoiItem y) {
					return x.getDistance() - y.getDistance();
				}
			});
		}
		while (found.size() > q.getPageSize()) {
			found.remove(found.size() - 1);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(new PoiResult(q, b, found), 1000);
				}
			}
		});
	}

	private static boolean matches(String[] terms, String text) {
		for (String term : terms) {
			if (!term.trim().isEmpty() && text.contains(term.trim())) {
				return true;
			}
		}
		return false;
	}
}

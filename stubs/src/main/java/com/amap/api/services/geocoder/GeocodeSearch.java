// Stand-in for the AMap services SDK's GeocodeSearch: name -> points and point -> address from the place list.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceBook;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";

	public interface OnGeocodeSearchListener {
		/** rCode 1000 为成功 */
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	/**
	 * The context is ignored, and no network access or AMap key is used.
	 */
	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Names are matched against the built-in place list instead of being sent to the AMap
	 * geocoding service.
	 */
	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		final List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		String name = query.getLocationName() == null ? "" : query.getLocationName().trim();
		if (!name.isEmpty() && PlaceBook.inCity(query.getCity())) {
			for (PlaceBook.Place p : PlaceBook.PLACES) {
				if (p.title.contains(name) || name.contains(p.title) || (p.district + p.street).contains(name)) {
					found.add(new GeocodeAddress(p.formatAddress(), p.district, new LatLonPoint(p.lat, p.lon)));
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(new GeocodeResult(query, found), 1000);
				}
			}
		});
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		LatLonPoint point = query.getPoint();
		PlaceBook.Place nearest = PlaceBook.nearest(point.getLatitude(), point.getLongitude());
		List<PoiItem> pois = new ArrayList<PoiItem>();
		for (PlaceBook.Place p : PlaceBook.PLACES) {
			double d = PlaceBook.distance(point.getLatitude(), point.getLongitude(), p.lat, p.lon);
			if (d <= query.getRadius()) {
				PoiItem item = p.toPoiItem();
				item.setDistance((int) Math.round(d));
				int i = 0;
				while (i < pois.size() && pois.get(i).getDistance() <= item.getDistance()) {
					i++;
				}
				pois.add(i, item);
			}
		}
		final RegeocodeAddress address = nearest == null ? new RegeocodeAddress("", "", pois)
				: new RegeocodeAddress(nearest.formatAddress(), nearest.district, pois);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(new RegeocodeResult(query, address), 1000);
				}
			}
		});
	}
}

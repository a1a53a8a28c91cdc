// Stand-in for the AMap SDK's PoiOverlay: one marker per POI, icon asked per index.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
	private final AMap mAMap;
	private final List<PoiItem> mPois;
	private final ArrayList<Marker> mPoiMarks = new ArrayList<Marker>();

	public PoiOverlay(AMap amap, List<PoiItem> pois) {
		mAMap = amap;
		mPois = pois == null ? new ArrayList<PoiItem>() : pois;
	}

	public void addToMap() {
		for (int i = 0; i < mPois.size(); i++) {
			Marker marker = mAMap.addMarker(new MarkerOptions()
					.position(RouteOverlay.toLatLng(mPois.get(i).getLatLonPoint()))
					.title(getTitle(i)).snippet(getSnippet(i)).icon(getBitmapDescriptor(i)));
			marker.setObject(i);
			mPoiMarks.add(marker);
		}
	}

	public void removeFromMap() {
		for (Marker marker : mPoiMarks) {
			marker.remove();
		}
		mPoiMarks.clear();
	}

	public void zoomToSpan() {
		if (mPois.isEmpty()) {
			return;
		}
		LatLngBounds.Builder b = LatLngBounds.builder();
		for (PoiItem item : mPois) {
			b.include(RouteOverlay.toLatLng(item.getLatLonPoint()));
		}
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 5));
	}

	protected BitmapDescriptor getBitmapDescriptor(int index) {
		return BitmapDescriptorFactory.defaultMarker();
	}

	protected String getTitle(int index) {
		return mPois.get(index).getTitle();
	}

	protected String getSnippet(int index) {
		return mPois.get(index).getSnippet();
	}
}

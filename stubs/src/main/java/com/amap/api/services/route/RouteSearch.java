// Stand-in for the AMap services SDK's RouteSearch: walk and drive paths as straight lines, distance computed.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceBook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {
	public static final int WalkDefault = 0;
	public static final int DrivingDefault = 0;

	// 步行约1.2米/秒，城市驾车约30公里/小时
	private static final double WALK_SPEED = 1.2;
	private static final double DRIVE_SPEED = 30 / 3.6;

	public interface OnRouteSearchListener {
		/** rCode 1000 为成功 */
		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	public static class WalkRouteQuery {
		private final FromAndTo fromAndTo;
		private final int mode;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}

		public int getMode() {
			return mode;
		}
	}

	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;
		private final int mode;
		private final List<LatLonPoint> passedByPoints;

		/** passedByPoints 途经点，可为null；避让区域与道路不支持，可传null */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
			this.passedByPoints = passedByPoints;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}

		public int getMode() {
			return mode;
		}

		public List<LatLonPoint> getPassedByPoints() {
			return passedByPoints;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * AMap routes along roads, but here the path is one straight segment from start to end, timed
	 * at WALK_SPEED. The mode is ignored.
	 */
	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		WalkRouteResult result = null;
		if (valid(query.getFromAndTo())) {
			LatLonPoint a = query.getFromAndTo().getFrom(), b = query.getFromAndTo().getTo();
			float d = length(a, b);
			WalkStep step = new WalkStep(Arrays.asList(a, b), d, "步行" + Math.round(d) + "米到达终点");
			List<WalkPath> paths = new ArrayList<WalkPath>();
			paths.add(new WalkPath(d, Math.round(d / WALK_SPEED), Arrays.asList(step)));
			result = new WalkRouteResult(query, paths);
		}
		final WalkRouteResult r = result;
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onWalkRouteSearched(r, r == null ? 1901 : 1000);
				}
			}
		});
	}

	/**
	 * Each leg is a straight line between consecutive points rather than a road route, and the
	 * time is derived from DRIVE_SPEED. The mode is ignored.
	 */
	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		DriveRouteResult result = null;
		if (valid(query.getFromAndTo())) {
			List<LatLonPoint> nodes = new ArrayList<LatLonPoint>();
			nodes.add(query.getFromAndTo().getFrom());
			if (query.getPassedByPoints() != null) {
				nodes.addAll(query.getPassedByPoints());
			}
			nodes.add(query.getFromAndTo().getTo());
			List<DriveStep> steps = new ArrayList<DriveStep>();
			float total = 0;
			for (int i = 1; i < nodes.size(); i++) {
				float d = length(nodes.get(i - 1), nodes.get(i));
				total += d;
				steps.add(new DriveStep(Arrays.asList(nodes.get(i - 1), nodes.get(i)), d,
						"行驶" + Math.round(d) + "米" + (i == nodes.size() - 1 ? "到达终点" : "到达途经点")));
			}
			List<DrivePath> paths = new ArrayList<DrivePath>();
			paths.add(new DrivePath(total, Math.round(total / DRIVE_SPEED), steps));
			result = new DriveRouteResult(query, paths);
		}
		final DriveRouteResult r = result;
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDriveRouteSearched(r, r == null ? 1901 : 1000);
				}
			}
		});
	}

	private static boolean valid(FromAndTo fromAndTo) {
		return fromAndTo != null && fromAndTo.getFrom() != null && fromAndTo.getTo() != null;
	}

	private static float length(LatLonPoint a, LatLonPoint b) {
		return (float) PlaceBook.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}

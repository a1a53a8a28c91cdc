// Stand-in for the AMap navi SDK's AMapNavi: straight-line drive routes, emulated or GPS-guided navigation.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

public class AMapNavi {
	public static final int GPSNaviMode = 1;
	public static final int EmulatorNaviMode = 2;
	public static final int DrivingDefault = 0;

	private static AMapNavi instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapNaviListener listener;
	private AMapNaviPath naviPath;
	private int naviMode;
	private int emulatorSpeed = 60;
	private double travelled;
	private final Runnable emulatorTick = new Runnable() {
		@Override
		public void run() {
			emulatorStep();
		}
	};

	private AMapNavi() {
	}

	/**
	 * The context argument is ignored in this stub. The navi SDK's getInstance uses it to set up
	 * the navigator.
	 */
	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	/** 唯一的监听者，后设的替换先设的 */
	public void setAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	/** 起点、终点各取第一个，途经点可为null；算好后稍后回调onCalculateRouteSuccess */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
			int strategy) {
		// The strategy argument is ignored here. The navi SDK uses it to choose what kind of road
		// route to calculate.
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			post(new Event() {
				void run(AMapNaviListener l) {
					l.onCalculateRouteFailure(2);
				}
			});
			return false;
		}
		naviPath = new AMapNaviPath(from.get(0), to.get(0), wayPoints);
		post(new Event() {
			void run(AMapNaviListener l) {
				l.onCalculateRouteSuccess();
			}
		});
		return true;
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	/** 单位公里/小时 */
	public void setEmulatorNaviSpeed(int speed) {
		emulatorSpeed = speed;
	}

	/** 没有算好的路线时返回false；模拟导航每秒按设定速度沿路线前进，到终点时报到达 */
	public boolean startNavi(final int mode) {
		if (naviPath == null) {
			return false;
		}
		stopNavi();
		naviMode = mode;
		travelled = 0;
		final String text = "开始导航，全程" + naviPath.getAllLength() + "米";
		post(new Event() {
			void run(AMapNaviListener l) {
				l.onStartNavi(mode);
				l.onGetNavigationText(1, text);
			}
		});
		// In GPSNaviMode this stub sends nothing after the start events unless raiseYaw or
		// raiseArrival is called, while the navi SDK keeps guiding from the device's GPS position.
		if (mode == EmulatorNaviMode) {
			handler.postDelayed(emulatorTick, 1000);
		}
		return true;
	}

	public void stopNavi() {
		handler.removeCallbacks(emulatorTick);
		naviMode = 0;
	}

	public void destroy() {
		stopNavi();
		listener = null;
		naviPath = null;
		synchronized (AMapNavi.class) {
			instance = null;
		}
	}

	/** 替身附加：当前偏离路线（回调onReCalculateRouteForYaw） */
	public void raiseYaw() {
		post(new Event() {
			void run(AMapNaviListener l) {
				l.onReCalculateRouteForYaw();
			}
		});
	}

	/** 替身附加：到达终点（onArriveDestination，模拟导航中再加onEndEmulatorNavi），导航结束 */
	public void raiseArrival() {
		final boolean emulator = naviMode == EmulatorNaviMode;
		stopNavi();
		post(new Event() {
			void run(AMapNaviListener l) {
				l.onArriveDestination();
				if (emulator) {
					l.onEndEmulatorNavi();
				}
			}
		});
	}

	private void emulatorStep() {
		travelled += emulatorSpeed / 3.6;
		int remain = (int) Math.round(naviPath.getAllLength() - travelled);
		if (remain <= 0) {
			raiseArrival();
			return;
		}
		final NaviLatLng here = pointAt(travelled);
		final NaviInfo info = new NaviInfo(remain, (int) Math.round(remain / (emulatorSpeed / 3.6)), here);
		final float speed = emulatorSpeed;
		post(new Event() {
			void run(AMapNaviListener l) {
				l.onLocationChange(new AMapNaviLocation(here, speed));
				l.onNaviInfoUpdate(info);
			}
		});
		handler.postDelayed(emulatorTick, 1000);
	}

	/** 路线上距起点metres米处的点 */
	private NaviLatLng pointAt(double metres) {
		List<NaviLatLng> coords = naviPath.getCoordList();
		for (int i = 1; i < coords.size(); i++) {
			NaviLatLng a = coords.get(i - 1), b = coords.get(i);
			double leg = AMapNaviPath.distance(a, b);
			if (metres <= leg && leg > 0) {
				double f = metres / leg;
				return new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
						a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
			}
			metres -= leg;
		}
		return naviPath.getEndPoint();
	}

	private abstract static class Event {
		abstract void run(AMapNaviListener l);
	}

	private void post(final Event event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					event.run(listener);
				}
			}
		});
	}
}

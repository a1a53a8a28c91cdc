// Stand-in data for the AMap place servers: the Beijing places that PoiSearch, GeocodeSearch, RouteSearch
// and the location client stand-ins answer from.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceBook {
	static final String POLICE = "政府机构及社会团体;公检法机构;公安警察";
	static final String HOSPITAL = "医疗保健服务;综合医院;综合医院";
	static final String SUBWAY = "交通设施服务;地铁站;地铁站";
	static final String BUS = "交通设施服务;公交车站;公交车站相关";
	static final String GAS = "汽车服务;加油站;加油站";
	static final String FOOD = "餐饮服务;中餐厅;中餐厅";
	static final String HOTEL = "住宿服务;宾馆酒店;宾馆酒店";
	static final String SIGHT = "风景名胜;风景名胜;国家级景点";
	static final String RAIL = "交通设施服务;火车站;火车站";

	public static final class Place {
		public final String id, title, typeDes, district, street;
		public final double lat, lon;

		Place(String id, String title, String typeDes, double lat, double lon, String district, String street) {
			this.id = id;
			this.title = title;
			this.typeDes = typeDes;
			this.lat = lat;
			this.lon = lon;
			this.district = district;
			this.street = street;
		}

		/** 完整地址，如“北京市东城区东长安街天安门” */
		public String formatAddress() {
			return "北京市" + district + street + title;
		}

		public PoiItem toPoiItem() {
			PoiItem item = new PoiItem(id, new LatLonPoint(lat, lon), title, street);
			item.setTypeDes(typeDes);
			return item;
		}
	}

	public static final List<Place> PLACES;

	static {
		List<Place> p = new ArrayList<Place>();
		add(p, "天安门", SIGHT, 39.908722, 116.397499, "东城区", "东长安街");
		add(p, "天安门广场", SIGHT, 39.903182, 116.397755, "东城区", "东长安街");
		add(p, "故宫博物院", SIGHT, 39.916345, 116.397155, "东城区", "景山前街4号");
		add(p, "颐和园", SIGHT, 39.999982, 116.275461, "海淀区", "新建宫门路19号");
		add(p, "北京站", RAIL, 39.902842, 116.427287, "东城区", "毛家湾胡同甲13号");
		add(p, "北京西站", RAIL, 39.894914, 116.322062, "丰台区", "莲花池东路118号");
		add(p, "北京市公安局", POLICE, 39.899330, 116.404160, "东城区", "前门东大街9号");
		add(p, "东华门派出所", POLICE, 39.914150, 116.403020, "东城区", "南池子大街");
		add(p, "前门派出所", POLICE, 39.896520, 116.397480, "东城区", "前门大街");
		add(p, "王府井派出所", POLICE, 39.912040, 116.410980, "东城区", "王府井大街");
		add(p, "西长安街派出所", POLICE, 39.904060, 116.375990, "西城区", "府右街");
		add(p, "建国门派出所", POLICE, 39.908030, 116.433010, "东城区", "建国门内大街");
		add(p, "中关村派出所", POLICE, 39.983020, 116.316010, "海淀区", "中关村大街");
		add(p, "北京协和医院", HOSPITAL, 39.912730, 116.416800, "东城区", "帅府园1号");
		add(p, "北京医院", HOSPITAL, 39.904510, 116.415520, "东城区", "大华路1号");
		add(p, "北京同仁医院", HOSPITAL, 39.902010, 116.417030, "东城区", "东交民巷1号");
		add(p, "北京大学第一医院", HOSPITAL, 39.930020, 116.375010, "西城区", "西什库大街8号");
		add(p, "北京大学人民医院", HOSPITAL, 39.936520, 116.353020, "西城区", "西直门南大街11号");
		add(p, "北京朝阳医院", HOSPITAL, 39.925030, 116.451520, "朝阳区", "工人体育场南路8号");
		add(p, "北京大学第三医院", HOSPITAL, 39.982010, 116.358020, "海淀区", "花园北路49号");
		add(p, "天安门东(地铁站)", SUBWAY, 39.907510, 116.401310, "东城区", "东长安街");
		add(p, "天安门西(地铁站)", SUBWAY, 39.907520, 116.391520, "西城区", "西长安街");
		add(p, "王府井(地铁站)", SUBWAY, 39.908510, 116.411210, "东城区", "东长安街");
		add(p, "前门(地铁站)", SUBWAY, 39.899510, 116.397810, "东城区", "前门大街");
		add(p, "西单(地铁站)", SUBWAY, 39.907020, 116.374020, "西城区", "西单北大街");
		add(p, "中关村(地铁站)", SUBWAY, 39.984010, 116.316020, "海淀区", "中关村大街");
		add(p, "天安门东(公交站)", BUS, 39.907010, 116.402510, "东城区", "东长安街");
		add(p, "前门(公交站)", BUS, 39.899010, 116.396010, "东城区", "前门大街");
		add(p, "王府井(公交站)", BUS, 39.909520, 116.410010, "东城区", "王府井大街");
		add(p, "中国石化加油站(东单)", GAS, 39.913020, 116.420010, "东城区", "东单北大街");
		add(p, "中国石油加油站(广渠门)", GAS, 39.894020, 116.440020, "东城区", "广渠门内大街");
		add(p, "中国石化加油站(西直门)", GAS, 39.942010, 116.353030, "西城区", "西直门北大街");
		add(p, "全聚德(前门店)", FOOD, 39.897510, 116.398520, "东城区", "前门大街30号");
		add(p, "东来顺(王府井店)", FOOD, 39.914020, 116.410520, "东城区", "王府井大街");
		add(p, "便宜坊(鲜鱼口店)", FOOD, 39.896520, 116.400010, "东城区", "鲜鱼口街");
		add(p, "北京饭店", HOTEL, 39.908510, 116.407510, "东城区", "东长安街33号");
		add(p, "王府井大饭店", HOTEL, 39.913520, 116.412020, "东城区", "王府井大街");
		add(p, "前门建国饭店", HOTEL, 39.887020, 116.390020, "西城区", "永安路175号");
		add(p, "北京急救中心", "医疗保健服务;急救中心;急救中心", 39.899810, 116.381020, "西城区", "前门西大街103号");
		PLACES = Collections.unmodifiableList(p);
	}

	private static void add(List<Place> p, String title, String type, double lat, double lon, String district,
			String street) {
		p.add(new Place("B000A" + (10000 + p.size()), title, type, lat, lon, district, street));
	}

	private PlaceBook() {
	}

	/** 城市限定：空、北京或010都算北京 */
	public static boolean inCity(String city) {
		return city == null || city.trim().isEmpty() || city.startsWith("北京") || city.equals("010")
				|| city.equalsIgnoreCase("beijing");
	}

	/** 大圆距离（米） */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** 离该点最近的地点；50公里内没有则为null（不在北京） */
	public static Place nearest(double lat, double lon) {
		Place best = null;
		double bestDistance = 50000;
		for (Place place : PLACES) {
			double d = distance(lat, lon, place.lat, place.lon);
			if (d <= bestDistance) {
				best = place;
				bestDistance = d;
			}
		}
		return best;
	}
}

// Stand-in for the AMap services SDK's DriveRouteResult.
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult extends RouteResult {
	private final RouteSearch.DriveRouteQuery query;
	private final List<DrivePath> paths;

	DriveRouteResult(RouteSearch.DriveRouteQuery query, List<DrivePath> paths) {
		super(query.getFromAndTo().getFrom(), query.getFromAndTo().getTo());
		this.query = query;
		this.paths = paths;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}
}

// Stand-in for the AMap services SDK's WalkRouteResult.
package com.amap.api.services.route;

import java.util.List;

public class WalkRouteResult extends RouteResult {
	private final RouteSearch.WalkRouteQuery query;
	private final List<WalkPath> paths;

	WalkRouteResult(RouteSearch.WalkRouteQuery query, List<WalkPath> paths) {
		super(query.getFromAndTo().getFrom(), query.getFromAndTo().getTo());
		this.query = query;
		this.paths = paths;
	}

	public List<WalkPath> getPaths() {
		return paths;
	}
}

/*
 * Customizes the map library's walking-route overlay. The start marker, the end marker and the
 * per-step walk markers all come from R.drawable.touming, and the route line is Color.GREEN. Node
 * icons stay hidden regardless of the value a caller passes. The superclass draws the walk path
 * and asks these overridden getters for its bitmaps and color, while addStartAndEndMarker simply
 * delegates.
 */
package com.dalvovel.safe.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.dalvovel.safe.R;

public class MywalkRoute extends WalkRouteOverlay {

    public MywalkRoute(Context context, AMap aMap, WalkPath walkPath,
                       LatLonPoint start, LatLonPoint end) {
        super(context, aMap, walkPath, start, end);
    }

    @Override
    protected void addStartAndEndMarker() {
        super.addStartAndEndMarker();
    }

    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.touming);
    }

    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.touming);
    }

    @Override
    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.touming);
    }

    @Override
    protected int getWalkColor() {
        return Color.GREEN;
    }

    @Override
    public void setNodeIconVisibility(boolean visible) {
        // 始终隐藏节点图标
        super.setNodeIconVisibility(false);
    }

}

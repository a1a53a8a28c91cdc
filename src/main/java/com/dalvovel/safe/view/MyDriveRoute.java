/*
 * Customizes the map library's driving-route overlay. The start marker, the end marker and the
 * per-step drive markers all come from the same drawable, R.drawable.touming, and the route line
 * is drawn in Color.GREEN. Node icons stay hidden whatever visibility a caller asks for. The
 * superclass draws the path and calls these overridden getters for its bitmaps and color, while
 * addStartAndEndMarker only delegates to it.
 */
package com.dalvovel.safe.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.dalvovel.safe.R;

public class MyDriveRoute extends DrivingRouteOverlay {

    public MyDriveRoute(Context context, AMap aMap, DrivePath drivePath,
                        LatLonPoint start, LatLonPoint end) {
        super(context, aMap, drivePath, start, end);
    }

    @Override
    protected void addStartAndEndMarker() {
        super.addStartAndEndMarker();
    }

    @Override
    protected BitmapDescriptor getDriveBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.touming);
    }

    @Override
    protected int getDriveColor() {
        return Color.GREEN;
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
    public void setNodeIconVisibility(boolean visible) {
        // 始终隐藏节点图标
        super.setNodeIconVisibility(false);
    }

}

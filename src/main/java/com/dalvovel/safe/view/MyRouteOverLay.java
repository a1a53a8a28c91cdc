/*
 * Customizes the navigation route overlay so that the start, end and way-point markers all use the
 * drawable R.drawable.touming. Each setter ignores the bitmap passed in, logs its own name and
 * decodes that resource through the stored Context. It then hands the decoded bitmap to the
 * superclass, while setRouteInfo only delegates.
 */
package com.dalvovel.safe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.view.RouteOverLay;
import com.dalvovel.safe.R;

public class MyRouteOverLay extends RouteOverLay {

    /**
     * The Context is used only for its resources when decoding the replacement marker bitmaps.
     */
    private Context context;

    public MyRouteOverLay(AMap aMap, AMapNaviPath aMapNaviPath, Context context) {
        super(aMap, aMapNaviPath);
        this.context = context;
    }

    @Override
    public void setEndPointBitmap(Bitmap bitmap) {
        Log.e("=============================================", "setEndPointBitmap");
        // The caller's bitmap is discarded, and a fresh bitmap is decoded from the resource on
        // every call.
        super.setEndPointBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.touming));
    }

    @Override
    public void setRouteInfo(AMapNaviPath aMapNaviPath) {
        super.setRouteInfo(aMapNaviPath);
    }

    @Override
    public void setStartPointBitmap(Bitmap bitmap) {
        Log.e("=============================================", "setStartPointBitmap");
        super.setStartPointBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.touming));
    }

    @Override
    public void setWayPointBitmap(Bitmap bitmap) {
        Log.e("=============================================", "setWayPointBitmap");
        super.setWayPointBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.touming));
    }

}

/*
 * Chooses the marker icon for each point of interest that the map library's POI overlay draws.
 * getBitmapDescriptor takes the item at the given index and compares its type description with
 * seven fixed category strings, returning the matching drawable. An unmatched type or a null list
 * gets the library's default marker. zoomToSpan only delegates to the superclass.
 */
package com.dalvovel.safe.view;

import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.dalvovel.safe.R;

import java.util.List;

public class MyOverLay extends PoiOverlay {
    /**
     * This holds the same list reference handed to the superclass, so the icon lookup indexes the
     * same items the overlay draws.
     */
    private List<PoiItem> poiItems;// poi数据
    public MyOverLay(AMap aMap, List<PoiItem> poiItems) {
        super(aMap, poiItems);
        this.poiItems = poiItems;
    }
    @Override
    protected BitmapDescriptor getBitmapDescriptor(int index) {
        BitmapDescriptor bd = null;
        if(poiItems != null) {
            // subList(index, index + 1) holds only the item at index, so the loop body runs once.
            // The index must lie in 0..size-1, or subList throws IndexOutOfBoundsException.
            for (PoiItem poiItem : poiItems.subList(index, index + 1)) {
                Log.e("===================================", "poiItem.getTypeDes()=" + poiItem.getTypeDes());
                // Matching is exact equality on the full type description. Each continue skips the
                // remaining checks once an icon has been chosen.
                if (poiItem.getTypeDes().equals("汽车服务;加油站;加油站")) {
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.jiayouzhan);
                    continue;
                }
                if (poiItem.getTypeDes().equals("餐饮服务;中餐厅;中餐厅")) {
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.chilogo);
                    continue;
                }
                if (poiItem.getTypeDes().equals("住宿服务;宾馆酒店;宾馆酒店")) {
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.zhulogo);
                    continue;
                }
                if (poiItem.getTypeDes().equals("交通设施服务;地铁站;地铁站")) {
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.ditie);
                    continue;
                }
                if (poiItem.getTypeDes().equals("交通设施服务;公交车站;公交车站相关")) {
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.gongjiaologo);
                    continue;
                }
                if (poiItem.getTypeDes().equals("政府机构及社会团体;公检法机构;公安警察")) {
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.jinghui);
                    continue;
                }
                if (poiItem.getTypeDes().equals("医疗保健服务;综合医院;综合医院")) {
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.yiyuan);
                }

            }
        }
        // This branch is reached for a null list or for a category that matches none of the seven
        // strings above.
        if(bd == null) {
            bd = BitmapDescriptorFactory.defaultMarker();
        }
        return bd;
    }

    @Override
    public void zoomToSpan() {
        super.zoomToSpan();
    }

}

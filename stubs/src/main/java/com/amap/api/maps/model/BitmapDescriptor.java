// Stand-in for the AMap SDK's BitmapDescriptor (a marker icon); it remembers its drawable id or bitmap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** 图标的资源id，默认图标和位图图标为0 */
	public int getResourceId() {
		return resourceId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** 是否为默认标记图标 */
	public boolean isDefault() {
		return resourceId == 0 && bitmap == null;
	}
}

/*
 * Shows a URL in an ImageView through the image loader singleton with the shared list options,
 * which cache in memory and on disk.
 */
package com.dalvovel.safe.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通过Universal Image Loader显示网络图片
 */
public class SetImageUtil {
	public static void setImageByUrl(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderOptions.list_option);
	}
}

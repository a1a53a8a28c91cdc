/*
 * Puts a URL's image into an ImageView. It serves the bitmap from a process-wide memory cache, or
 * downloads it, decodes it and caches it. The URL stored as the view's tag decides whether a late
 * download may still be shown in that view.
 */
package com.dalvovel.safe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 下载图片并缓存在内存中
 */
public class ImageDownLoadWithCache {
	/**
	 * The capacity is one eighth of the maximum heap, measured in bitmap bytes by sizeOf: a 256 MB
	 * heap allows 32 MB of cached bitmaps.
	 */
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static void ImageDownload(Context context, final String url, final ImageView imageView) {
		// 记下这个控件最后要显示的图片,列表行复用后,先前迟到的图片不再填入
		imageView.setTag(url);
		// The tag is set before this check, so even a null URL stops an earlier pending download
		// from filling this view.
		if (url == null) {
			return;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// 缓存中没有,从网络下载
		HttpUtilsLXQ.getNetDataGet(url, true, new HttpUtilsLXQ.OnRequestListener() {
			@Override
			public void successed(byte[] resultData) {
				// Data that cannot be decoded yields null; nothing is cached and the view is left
				// unchanged.
				Bitmap bm = BitmapFactory.decodeByteArray(resultData, 0, resultData.length);
				if (bm != null) {
					cache.put(url, bm);
					if (url.equals(imageView.getTag())) {
						imageView.setImageBitmap(bm);
					}
				}
			}

			@Override
			public void failed(String fail) {
			}
		});
	}
}

/*
 * Runs HTTP GET and POST requests off the calling thread and hands back the response body bytes,
 * or a failure message, through an OnRequestListener. GET requests go through getData, either on a
 * shared three-thread pool or on a new thread. POST requests go to a PostRequestThread, which
 * posts a PostSuccessRunnable or PostFailedRunnable to the same static handler. The handler is
 * created without a Looper argument, so it binds to the thread that first loads this class, which
 * must have a Looper. Every callback then runs on that thread.
 */
package com.dalvovel.safe.utils;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtilsLXQ {
    static Handler handler = new Handler();
    /**
     * At most three pooled requests run at once; any further ones wait in the pool's queue until a
     * thread is free.
     */
    private static ExecutorService eService = Executors.newFixedThreadPool(3);

    public interface OnRequestListener {
        public void successed(byte[] resultData);
        public void failed(String fail);
    }
   /**
	 * 请求网络数据
	 */
	public static void getNetDataGet(final String strUrl, boolean isRequestBitmap, final OnRequestListener listener) {
		if (isRequestBitmap) {
			// 用线程池管理请求
			eService.execute(new Runnable() {
				@Override
				public void run() {
					getData(strUrl, listener);
				}
			});
		} else {
			new Thread() {
				@Override
				public void run() {
					super.run();
					getData(strUrl, listener);
				}
			}.start();
		}
	}

	// 请求数据
	private static void getData(final String strUrl, final OnRequestListener listener) {
		// An empty URL or the literal string "null" returns here before any request is made, and
		// the listener gets neither callback.
		if (TextUtils.isEmpty(strUrl) || "null".equals(strUrl)) {// url地址错误
			return;
		}
		boolean isSuccessed = false;
		// 用Get方式请求数据
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(strUrl);
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {// 获得数据
				HttpEntity entity = response.getEntity();
				final byte[] resultData = EntityUtils.toByteArray(entity);
				isSuccessed = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.successed(resultData);
					}
				});
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Reached for a non-200 status as well as for a caught exception, so both cases end
			// with the failed callback.
			if(!isSuccessed){
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.failed("请求数据失败");
					}
				});
			}
		}
	}

	/**
	 * 请求网络数据
	 */
	public static void getNetDataPost(final String strUrl, final List<NameValuePair> params, final OnRequestListener listener) {
			new PostRequestThread(strUrl, params, listener).start();
	}
}

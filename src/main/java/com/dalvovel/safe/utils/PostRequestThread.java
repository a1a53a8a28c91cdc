/*
 * Performs a single POST on its own thread. When params are given it form-encodes them as UTF-8,
 * then sends them to strUrl, and on a 200 status reads the whole body into bytes. The result
 * reaches the listener through HttpUtilsLXQ.handler as a PostSuccessRunnable. Any other status or
 * a caught exception posts a PostFailedRunnable instead.
 */
package com.dalvovel.safe.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.dalvovel.safe.utils.HttpUtilsLXQ.OnRequestListener;

class PostRequestThread extends Thread {
	private final String strUrl;
	private final List params;
	private final OnRequestListener listener;

	PostRequestThread(String strUrl, List<NameValuePair> params,
			OnRequestListener listener) {
		this.strUrl = strUrl;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();
		// This flag is set only after the body has been fully read, so an error while reading
		// still leads to the failed callback in finally.
		boolean isSuccessed = false;
		// 用Post方式请求数据
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(strUrl);
		try {
			// With a null params list the POST is sent with no body.
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {// 获得数据
				HttpEntity entity = response.getEntity();
				byte[] resultData = EntityUtils.toByteArray(entity);
				isSuccessed = true;
				HttpUtilsLXQ.handler.post(new PostSuccessRunnable(this, listener, resultData));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (!isSuccessed) {
				HttpUtilsLXQ.handler.post(new PostFailedRunnable(this, listener));
			}
		}
	}

	}

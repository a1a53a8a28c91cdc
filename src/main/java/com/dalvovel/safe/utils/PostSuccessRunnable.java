package com.dalvovel.safe.utils;

import com.dalvovel.safe.utils.HttpUtilsLXQ.OnRequestListener;

/**
 * Hands the complete response body to the listener on the handler's thread.
 */
class PostSuccessRunnable implements Runnable {
	final PostRequestThread thread;
	private final OnRequestListener listener;
	private final byte[] resultData;

	PostSuccessRunnable(PostRequestThread o, OnRequestListener listener,
			byte[] resultData) {
		thread = o;
		this.listener = listener;
		this.resultData = resultData;
	}

	public void run() {
		listener.successed(resultData);
	}
}

/*
 * Holds the bytes that PostRequestThread read and passes them to the listener's successed callback
 * when the shared HttpUtilsLXQ handler runs it, on that handler's thread.
 */
package com.dalvovel.safe.utils;

import com.dalvovel.safe.utils.HttpUtilsLXQ.OnRequestListener;

class PostSuccessRunnable implements Runnable {
	final PostRequestThread thread;
	private final OnRequestListener listener;
	private final byte[] resultData;

	PostSuccessRunnable(PostRequestThread thread, OnRequestListener listener,
			byte[] resultData) {
		this.thread = thread;
		this.listener = listener;
		this.resultData = resultData;
	}

	public void run() {
		listener.successed(resultData);
	}
}

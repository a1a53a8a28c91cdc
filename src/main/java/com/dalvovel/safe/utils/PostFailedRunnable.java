/*
 * Passes the POST failure message to the listener when the shared HttpUtilsLXQ handler runs it.
 */
package com.dalvovel.safe.utils;

import com.dalvovel.safe.utils.HttpUtilsLXQ.OnRequestListener;

class PostFailedRunnable implements Runnable {
	final PostRequestThread thread;
	private final OnRequestListener listener;

	PostFailedRunnable(PostRequestThread thread, OnRequestListener listener) {
		this.thread = thread;
		this.listener = listener;
	}

	public void run() {
		listener.failed("请求数据失败");
	}
}

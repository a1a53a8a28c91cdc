/*
 * Reports whether the device has an active network that is connected right now, using the context
 * given at construction.
 */
package com.dalvovel.safe.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络是否可用
 */
public class CheckNetState {
	private Context context;

	public CheckNetState(Context context) {
		this.context = context;
	}

	public boolean isNetOk() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network, or when one exists but is not yet connected.
		return info != null && info.isConnected();
	}
}

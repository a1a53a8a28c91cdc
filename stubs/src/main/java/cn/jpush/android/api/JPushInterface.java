// Stand-in for the JPush push SDK: init only records that it was called.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static volatile boolean inited;

	public static void init(Context context) {
		inited = context != null;
	}
}

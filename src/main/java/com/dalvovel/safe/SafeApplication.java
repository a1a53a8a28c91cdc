/*
 * Sets up process-wide services when the app process starts: it stores static references to
 * itself, then initializes push, Universal Image Loader and speech recognition (using the app id
 * from resources). The chat SDK is initialized only when the current process name matches the
 * package name. A Volley request queue and an image loader backed by MemoryCache are created
 * lazily on first use.
 */
package com.dalvovel.safe;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Iterator;
import java.util.List;

public class SafeApplication extends Application {
	//请求对象
	private RequestQueue requestQueue;
	private ImageLoader mImageLoader;
	public static Context applicationContext;

	private static SafeApplication instance;

	public static String currentUserNick = "";// 用户昵称

	/**
	 * Built on first call and then reused, sharing the Volley queue from getRequestQueue.
	 */
	public ImageLoader getImageLoder() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new MemoryCache());
		}
		return mImageLoader;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Uses the static instance, so the queue can only be built after onCreate has set it.
			requestQueue = Volley.newRequestQueue(instance);
		}
		return requestQueue;
	}

	public void onCreate() {
		super.onCreate();
		applicationContext = this;
		instance = this;
		// 初始化极光
		JPushInterface.init(this);
		// 初始化Universal Image Loader
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));

		// 初始化讯飞语音识别
		SpeechUtility.createUtility(SafeApplication.applicationContext,
				"appid=" + getString(R.string.app_id));
		Log.e("==============================", "appid="
				+ getString(R.string.app_id));

		// 获取当前进程 id 并取得进程名
		int pid = android.os.Process.myPid();
		// A null name, meaning no match was found, is treated like any other non-main process.
		String processAppName = getAppName(pid);

		/**
		 * 如果 app 启用了远程的 service，此 application:onCreate 会被调用 2 次
		 * 为了防止环信 SDK 被初始化 2 次，加此判断会保证 SDK 被初始化 1 次 默认的 app 会在以包名为默认的
		 * process 名下运行，如果查到的进程名不是此包名，则为其它进程
		 */
		if (processAppName == null
				|| !processAppName.equalsIgnoreCase("com.dalvovel.safe")) {
			Log.e("=========================================",
					"enter the service process!");
		} else {
			// Reached only for a process named exactly the package, ignoring case, so a second
			// process such as "com.dalvovel.safe:remote" skips chat setup.
			EMChat.getInstance().init(applicationContext);
		}

	}

	public static SafeApplication getInstance() {
		return instance;
	}

	public void logout(boolean isGCM, final EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}

	/**
	 * Scans running processes for the pid. A name like "pkg:remote" is not an installed package,
	 * so getApplicationInfo throws, the empty catch skips it, and null is returned.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	public final String PREF_USERNAME = "username";

}

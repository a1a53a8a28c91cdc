/*
 * Reads the signed-in user, saved as JSON in the private preference file "name" under key "data",
 * and parses it again on every call. The getters return "" in place of null.
 */
package com.dalvovel.safe.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dalvovel.safe.domain.User;

/**
 * 读取登录时保存的用户信息(偏好 name, 键 data)
 */
public class MyUtils {

	/**
	 * 取出保存的用户,没有登录时返回空的User
	 */
	public static User getUserBean(Context context) {
		String data = context.getSharedPreferences("name", Context.MODE_PRIVATE).getString("data", null);
		if (TextUtils.isEmpty(data)) {
			// When nothing is saved, an empty User is returned, so the getters below read null
			// fields and turn them into "".
			return new User();
		}
		return com.alibaba.fastjson.JSONObject.parseObject(data, User.class);
	}

	public static String getToken(Context context) {
		return nonNull(getUserBean(context).getUtoken());
	}

	public static String getUserID(Context context) {
		return nonNull(getUserBean(context).getUid());
	}

	// 头像地址
	public static String getUrl(Context context) {
		return nonNull(getUserBean(context).getUhimgurl());
	}

	/**
	 * Maps null to "", so callers can call equals or send the value without a null check.
	 */
	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}

/*
 * Entry screen that goes straight to MainActivity when a saved user exists, and otherwise shows a
 * phone/password form. A login POST returns the user record when code is "201". saveUser then
 * writes that record to two preference files and signs in to the chat server. Both the chat
 * success path and the chat error path continue to MainActivity. The "isLogin" extra defaults to
 * true, so only a caller that passes false forces the form despite saved data.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.SafeApplication;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录页(启动页):已保存用户时直接进入主页,退出登录后(isLogin=false)停在登录表单
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText et_username;// 手机号
	private EditText et_password;// 密码
	private Button btn_login;
	private TextView tv_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the whole user JSON that saveUser writes to file "name" under key "data"; it is
		// null before the first successful login.
		String data = getSharedPreferences("name", MODE_PRIVATE).getString("data", null);
		// 已登录过,直接进入主页
		if (!TextUtils.isEmpty(data) && getIntent().getBooleanExtra("isLogin", true)) {
			toMain();
			return;
		}
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		// 注册页带回的手机号和密码
		String username = getIntent().getStringExtra("username");
		// Either extra may be absent, and in that case the field keeps its empty default.
		String password = getIntent().getStringExtra("password");
		if (username != null) {
			et_username.setText(username);
		}
		if (password != null) {
			et_password.setText(password);
		}
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		final String phone = et_username.getText().toString().trim();
		final String pwd = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, getResources().getString(R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		// The button is disabled during the request so repeated taps don't send duplicate logins;
		// both callbacks re-enable it.
		btn_login.setEnabled(false);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("UID", phone);
		params.put("UPWD", pwd);
		// The callbacks touch views directly. This relies on AsyncHttpResponseHandler delivering
		// results on the thread that created it, which here is the UI thread.
		client.post(Constant.LOGIN, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				btn_login.setEnabled(true);
				try {
					JSONObject obj = new JSONObject(new String(responseBody, "UTF-8"));
					// Success is the string "201" in code, and any other code shows the server's
					// msg or a generic failure text. A missing code key or a non-JSON body throws
					// and lands in the catch below.
					if ("201".equals(obj.getString("code"))) {
						saveUser(obj.getJSONObject("data"), pwd);
					} else {
						Toast.makeText(LoginActivity.this, obj.optString("msg", "登录失败"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				btn_login.setEnabled(true);
				Toast.makeText(LoginActivity.this, "网络连接不可用啦", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 保存用户(偏好 name 键 data)和其他页面读的配置,再登录环信
	 */
	private void saveUser(JSONObject user, String pwd) {
		// This is written first, so the skip-to-main check in onCreate finds a user on the next
		// launch even if the chat login below fails.
		getSharedPreferences("name", MODE_PRIVATE).edit().putString("data", user.toString()).commit();
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// These are fields other screens read from "config". optString gives an empty string for
		// absent keys, so confirm_id is true only when uidcard is non-empty. recruit is true only
		// when uapply is exactly "1".
		sp.edit().putString(UserinfoActivity.USER_NICKNAME, user.optString("unickname"))
				.putString(UserinfoActivity.USER_HEADIMAGE, user.optString("uhimgurl"))
				.putString(UserinfoActivity.USER_LABLE, user.optString("usignname"))
				.putString(UserinfoActivity.USER_SEX, user.optString("usex"))
				.putString(UserinfoActivity.USER_AGE, user.optString("ubirth"))
				.putBoolean("confirm_id", !TextUtils.isEmpty(user.optString("uidcard")))
				.putString("confirm", user.optString("uidcard"))
				.putString("commendPhone", user.optString("urefid"))
				.putBoolean("recruit", "1".equals(user.optString("uapply")))
				.putString("recruit_name", user.optString("uname")).commit();
		SafeApplication.currentUserNick = user.optString("unickname");
		// The chat login uses the backend uid with the password typed in the form. Each callback
		// is wrapped in runOnUiThread before it touches the UI.
		EMChatManager.getInstance().login(user.optString("uid"), pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toMain();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginActivity.this, "登录聊天服务器失败:" + message, Toast.LENGTH_SHORT).show();
						// A chat login failure is not fatal: after the toast the user still enters
						// MainActivity.
						toMain();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * finish() removes the login screen, so Back from MainActivity does not return here.
	 */
	private void toMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

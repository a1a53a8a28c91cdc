/*
 * Settings screen that opens another screen for most rows, toggles a music preference, and logs
 * the user out. The music flag is read from the "config" SharedPreferences into is_music on
 * create. switchMusic changes the icon, the field and the stored value together, so the three stay
 * in step. Logout posts the token to the server and, only when the JSON reply has code "200",
 * clears the local session and two preference files before opening the login screen.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.SafeApplication;
import com.dalvovel.safe.utils.MyUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements OnClickListener {

	private ImageView iv_finish;// 返回按钮
	private RelativeLayout rl_address;// 关联地址
	private RelativeLayout rl_music;// 音乐设置
	private RelativeLayout rl_credit;// 诚信承诺
	private RelativeLayout rl_help;// 使用帮助
	private RelativeLayout rl_clause;// 服务条款
	private RelativeLayout rl_andun;//安盾安全中心
	private RelativeLayout rl_out_login;// 退出登录
	private SharedPreferences sp;
	/**
	 * Mirrors "is_music" in the "config" preferences and is false when the key has never been
	 * written.
	 */
	private boolean is_music;
	private ImageView iv_music_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initUI();
		// initUI has to run first, because initMusic sets the icon on iv_music_setting.
		initData();
	}

	private void initData() {
		// 获取到初始化的数据配置
		sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
		initMusic();

	}

	/**
	 * 根据配置判断音乐开关
	 */
	private void initMusic() {
		is_music = sp.getBoolean("is_music", false);
		if (is_music) {
			// 打开
			iv_music_setting.setImageResource(R.drawable.shezhikai);
		} else {
			// 关闭
			iv_music_setting.setImageResource(R.drawable.shezhi);
		}
	}

	private void initUI() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		rl_music = (RelativeLayout) findViewById(R.id.rl_music);
		iv_music_setting = (ImageView) findViewById(R.id.iv_music_setting);
		rl_credit = (RelativeLayout) findViewById(R.id.rl_credit);
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);
		rl_clause = (RelativeLayout) findViewById(R.id.rl_clause);
		rl_andun = (RelativeLayout) findViewById(R.id.rl_andun);
		rl_out_login = (RelativeLayout) findViewById(R.id.rl_out_login);

		iv_finish.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_music.setOnClickListener(this);
		rl_credit.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_clause.setOnClickListener(this);
		rl_andun.setOnClickListener(this);
		rl_out_login.setOnClickListener(this);

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.rl_andun:
			startActivity(new Intent(SettingActivity.this, AndunActivity.class));
			break;
		case R.id.rl_address:
			startActivity(new Intent(SettingActivity.this,
					com.dalvovel.safe.MySafePlaceActivity.class));
			break;
		case R.id.rl_music:
			// 音乐设置
			switchMusic();
			break;
		case R.id.rl_help:
			startActivity(new Intent(SettingActivity.this, HelpActivity.class));
			break;
		case R.id.rl_clause:
			Intent intent = new Intent(SettingActivity.this,
					LawItemActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_out_login:
			outLogin();
			break;
		default:
			break;
		}

	}

	/**
	 * 退出登录
	 */
	private void outLogin() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(this));
		params.put("uonline", 2);
		client.post(Constant.OUTLOGIN, params, new AsyncHttpResponseHandler() {
			// 请求成功
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// getString throws JSONException when "code" is missing, which the catch below
					// handles. Any code other than "200", or a body that is not JSON, leaves the
					// screen and the stored data as they are.
					String code = obj.getString("code");
					if ("200".equals(code)) {
						// 清空个人信息
						SafeApplication.getInstance().logout(false, null);
						getSharedPreferences("name", Activity.MODE_PRIVATE)
								.edit().clear().commit();
						getSharedPreferences("data", Activity.MODE_PRIVATE)
								.edit().clear().commit();
						// The screen is finished and LoginActivity is started with "isLogin" set
						// to false, so after a logout the settings screen is gone.
						finish();
						// 打开登录页面
						Intent intent = new Intent(SettingActivity.this,
								LoginActivity.class);
						intent.putExtra("isLogin", false);
						startActivity(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// 请求失败
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network failure is only logged, and nothing local is cleared.
				error.printStackTrace();

			}
		});
	}

	/**
	 * 切换音乐
	 */
	private void switchMusic() {
		// The icon is chosen from the old value before it is flipped. For example, false shows
		// shezhikai, then is_music becomes true and true is committed.
		if (!is_music) {
			// 打开
			iv_music_setting.setImageResource(R.drawable.shezhikai);
		} else {
			// 关闭
			iv_music_setting.setImageResource(R.drawable.shezhi);
		}
		// 取反
		is_music = !is_music;
		// 保存到配置文件
		sp.edit().putBoolean("is_music", is_music).commit();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below so the analytics SDK can time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

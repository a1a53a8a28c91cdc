/*
 * Submits a real name and ID number for verification. submitId rejects blank fields, then posts
 * the token, name and id. On reply code "200" it stores confirm_id=true and the ID number in the
 * "config" preferences, returns RESULT_OK with the code, and closes. Any other code shows an error
 * toast, and a network failure shows a connection toast.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.utils.MyUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 实名认证:姓名和身份证号提交到服务器,成功后保存认证状态
 */
public class ConfirmIdActivity extends Activity implements View.OnClickListener {
	private ImageView iv_finish;
	private EditText et_name;
	private EditText et_id;
	private Button bt_submit;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_id);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		et_name = (EditText) findViewById(R.id.et_name);
		et_id = (EditText) findViewById(R.id.et_id);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		iv_finish.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.bt_submit:
			submitId();
			break;
		default:
			break;
		}
	}

	private void submitId() {
		String name = et_name.getText().toString().trim();
		// Final so the success callback can store the same number that was sent.
		final String id = et_id.getText().toString().trim();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
			Toast.makeText(this, "请填写姓名和身份证号", Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(this));
		params.put("name", name);
		params.put("id", id);
		client.post(Constant.CONFRIMID, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Decodes the reply as UTF-8 explicitly rather than using the platform
					// default.
					JSONObject obj = new JSONObject(new String(responseBody, "UTF-8"));
					String code = obj.getString("code");
					// This endpoint signals success with "200", unlike the "201" that the recharge
					// and nickname calls check for.
					if ("200".equals(code)) {
						// commit writes the preferences synchronously, before the screen closes.
						sp.edit().putBoolean("confirm_id", true).putString("confirm", id).commit();
						Intent data = new Intent();
						data.putExtra("code", code);
						setResult(RESULT_OK, data);
						finish();
					} else {
						Toast.makeText(ConfirmIdActivity.this, "身份信息有误!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(ConfirmIdActivity.this, "网络连接不可用啦", Toast.LENGTH_SHORT).show();
			}
		});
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

/*
 * Binds a referrer by phone number: it validates an 11-digit number and POSTs it with the session
 * token. On code "200" it stores the number as commendPhone in "config", the same key
 * LoginActivity fills, and returns RESULT_OK. Other codes show the server message and keep the
 * screen open.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.os.Bundle;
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
 * 绑定推荐人:填写推荐人的手机号
 */
public class MyRecommendActivity extends Activity implements View.OnClickListener {
	private ImageView iv_finish;
	private EditText et_phone;
	private Button bt_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_recommend);
		initView();
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		et_phone = (EditText) findViewById(R.id.et_phone);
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
			commit();
			break;
		default:
			break;
		}
	}

	private void commit() {
		// The input is trimmed, so surrounding spaces are allowed, but matches requires the whole
		// remaining string to be exactly 11 digits. A 10-digit entry or one containing dashes is
		// rejected.
		final String phone = et_phone.getText().toString().trim();
		// 手机号为11位数字
		if (!phone.matches("\\d{11}")) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(this));
		params.put("phone", phone);
		client.post(Constant.RECOMMEND, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody, "UTF-8"));
					// This endpoint signals success with "200", not the "201" used by login.
					if ("200".equals(obj.getString("code"))) {
						// The number is saved locally so screens reading commendPhone from config
						// see the new value without a fresh login.
						getSharedPreferences("config", MODE_PRIVATE).edit().putString("commendPhone", phone).commit();
						Toast.makeText(MyRecommendActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(MyRecommendActivity.this, obj.optString("msg", "推荐人不存在"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A malformed body is only logged; the user gets no toast in that case.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(MyRecommendActivity.this, "网络连接不可用啦", Toast.LENGTH_SHORT).show();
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

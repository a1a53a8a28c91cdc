/*
 * Registers an account with a phone number, password and SMS code. The get-code button starts a
 * 60-second countdown and posts the phone number on a worker thread; a failed request cancels the
 * countdown and frees the button at once. The register button checks the network and the fields on
 * the UI thread. A worker thread then enforces a minimum password length of 6 and posts the form
 * synchronously. Results return to the UI through handler messages 0, 101 and 102, which close the
 * progress dialog. On reply code 200 or 201 it opens LoginActivity with the credentials and
 * finishes.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.utils.CheckNetState;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private EditText phonenum;
	private EditText pwd;
	private EditText pwdConfirm;
	private EditText smsNum;
	private Button getSms;
	private Button regest;
	private TextView rules;
	private TimeCount count;
	private ProgressDialog progressDialog;
	
	/**
	 * Each message closes the dialog: 0 does only that, 101 adds a failure toast, 102 a success
	 * toast. An HTTP 200 reply sends 0 first and then 101 or 102.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				hintPro();
			}
			if (msg.what == 101) {
					hintPro();
					Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
			
			} else if (msg.what == 102) {
				hintPro();
				Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		// Starts clickable; TimeCount.onTick turns it off during the countdown and onFinish turns
		// it back on.
		getSms.setClickable(true);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		phonenum = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.pwd);
		pwdConfirm = (EditText) findViewById(R.id.pwdtweth);
		smsNum = (EditText) findViewById(R.id.smstext);
		getSms = (Button) findViewById(R.id.getsms);
		regest = (Button) findViewById(R.id.start);
		rules = (TextView) findViewById(R.id.rules);
		getSms.setOnClickListener(this);
		rules.setOnClickListener(this);
		regest.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:// 注册
			CheckNetState checkNetState = new CheckNetState(this);
			if (checkNetState.isNetOk()) {
				if (check()) {
					showPro();
					// The blocking HTTP call must run off the main thread, which Android forbids
					// from doing network I/O.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String password = pwd.getText().toString();
							// Checks the untrimmed password, while check() compared trimmed text.
							// For example, "  abc " passes check() and has length 6 here, so it is
							// accepted and sent with its spaces.
							if (!TextUtils.isEmpty(password)) {
								if (password.length() < 6) {
									// Toasts must be shown on the UI thread
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											hintPro();
											Toast.makeText(RegisterActivity.this,
													"密码长度不能少于6位", Toast.LENGTH_SHORT)
													.show();
										}
									});
									return;
								}
							}
							// The phone and code are trimmed before sending, but the password is
							// sent exactly as typed.
							regest(phonenum.getText().toString().trim(), password,
									smsNum.getText().toString().trim());
						}
					}).start();
				}
			} else {
				Toast.makeText(this, "网络连接不可用啦", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.getsms:
			Log.e("=========================","data="+R.id.getsms);
			if (checkPhone()) {
				// 60 000 ms total with a tick every 1000 ms; the button stays unclickable until
				// onFinish.
				count = new TimeCount(1000 * 60, 1000);
				count.start();
				Log.e("=========================","data="+checkPhone());
				// The request goes to a worker thread; getSms itself switches back to the UI
				// thread to report failure.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Log.e("=========================","data="+"run()");
						getSms(phonenum.getText().toString().trim());
						
					}
				}).start();
			}
			break;
		case R.id.rules:// 服务条款
			startActivity(new Intent(this, LawItemActivity.class));
			break;
		}

	}

	/**
	 * The dialog is created only once and shown again on each later call.
	 */
	private void showPro() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(RegisterActivity.this);
			progressDialog.setMessage("正在注册...");
		}
		progressDialog.show();
	}
	/**
	 * The null check covers calls made before showPro has ever created the dialog.
	 */
	private void hintPro() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Trims before checking, so a phone field of only spaces counts as empty; on failure it toasts
	 * and focuses the field.
	 */
	private Boolean checkPhone() {
		if (TextUtils.isEmpty(phonenum.getText().toString().trim())) {
			Toast.makeText(this,
					getResources().getString(R.string.User_name_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			phonenum.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks run in a fixed order: phone, SMS code, password, confirmation, then equality of the
	 * trimmed passwords. Only the first failure is reported, and its field gets focus.
	 */
	private Boolean check() {
		if (TextUtils.isEmpty(phonenum.getText().toString().trim())) {
			Toast.makeText(this,
					getResources().getString(R.string.User_name_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			phonenum.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(smsNum.getText().toString().trim())) {
			Toast.makeText(this,
					getResources().getString(R.string.SmsNum_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			smsNum.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(pwd.getText().toString().trim())) {
			Toast.makeText(this,
					getResources().getString(R.string.Password_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			pwd.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(pwdConfirm.getText().toString().trim())) {
			Toast.makeText(this,
					getResources().getString(R.string.Password_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			pwdConfirm.requestFocus();
			return false;
		} else if (!pwd.getText().toString().trim()
				.equals(pwdConfirm.getText().toString().trim())) {
			Toast.makeText(this, "输入的密码不一致", Toast.LENGTH_SHORT).show();
			pwdConfirm.requestFocus();
			return false;
		}
		else{
			return true;
		}
	}

	// 注册
	private void regest(String phone, String password, String scont) {
		Log.e("=========================","msg="+phone);
		Log.e("=========================","msg="+scont);
		// Sent as a UTF-8 URL-encoded form with the fields UID, UPWD and scont.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UID", phone));
		params.add(new BasicNameValuePair("UPWD", password));
		params.add(new BasicNameValuePair("scont", scont));
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Constant.REGEST);
		
		try {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// Blocks the calling worker thread until the server answers or the client throws.
			HttpResponse response = client.execute(post);
			Log.e("=========================","data!=200");
			if (response.getStatusLine().getStatusCode() == 200) {
				// Closes the dialog as soon as HTTP 200 arrives, before the body is parsed.
				handler.sendEmptyMessage(0);
				HttpEntity entity = response.getEntity();
				String data = EntityUtils.toString(entity);
				Log.e("=========================","data="+data);
				JSONObject obj = new JSONObject(data);
				// getInt throws if code is missing or not numeric; the general catch then sends
				// 101.
				if(obj.getInt("code") == 201||obj.getInt("code") == 200){//正确
					Intent intent = new Intent(RegisterActivity.this,
							LoginActivity.class);
					intent.putExtra("username", phone);
					intent.putExtra("password", password);
					startActivity(intent);
					handler.sendEmptyMessage(102);
					finish();
				}else{//返回出错
					handler.sendEmptyMessage(101);
				}
			} else {//网络错误
				// Any status other than 200 is treated as a failure.
				hintPro();
				handler.sendEmptyMessage(101);
				Log.e("============================", "response.getStatusLine().getStatusCode()="+response.getStatusLine().getStatusCode());
			}
		} catch (UnsupportedEncodingException e) {
			handler.sendEmptyMessage(101);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(101);
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面时停止倒计时
		if (count != null) {
			count.cancel();
		}
	}

	// 获取验证码
	private void getSms(String phone) {
		// The SMS request carries only the phone number as UID.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UID", phone));
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Constant.GETSMS);
		
		try {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			Log.e("=========================","data！=200");
			// Any 200 reply counts as success, whatever the body says; the body is only logged.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				String data = EntityUtils.toString(entity);
					Log.e("=========================","data="+data);
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 获取失败:提示并可立即重新获取
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				count.cancel();
				count.onFinish();
				Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shared by every get-code request; each click creates a new instance assigned to count, and
	 * onDestroy cancels it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getSms.setText("重新获取");
			getSms.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getSms.setClickable(false);
			// Integer division truncates, so 59 400 ms left shows as 59.
			getSms.setText("  "+millisUntilFinished / 1000+ "秒  ");
		}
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

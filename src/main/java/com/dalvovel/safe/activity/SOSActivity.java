/*
 * Shows a five-second countdown, then sends a help request unless the user cancels. When the timer
 * finishes it reads longitude, altitude and pos from the launching intent. If all three are
 * present and cancelled is false, it posts them with the token through HttpUtilsLXQ and then
 * closes in every case. The timer is created in onResume and cancelled in onPause, so leaving and
 * returning restarts the full five seconds. Two buttons dial 110 or 120 directly.
 */
package com.dalvovel.safe.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SOSActivity extends FragmentActivity implements View.OnClickListener{

	private TextView sosTimer;
	private int countdownSeconds = 5;
	private TimeCount timeCount;
	private TextView sosCancel;
	/**
	 * Set only by the cancel button; onFinish checks it before sending.
	 */
	private Boolean cancelled = false;
	private ImageView callPoi;
	private ImageView callAmbul;

	private ImageView sosBack;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos);
		initView();
	}

	private void initView() {
		sosTimer = (TextView) findViewById(R.id.sostimer);
		sosCancel = (TextView) findViewById(R.id.soscancle);
		sosCancel.setOnClickListener(this);
		callPoi = (ImageView) findViewById(R.id.callpoi);
		callPoi.setOnClickListener(this);
		callAmbul = (ImageView) findViewById(R.id.callambulance);
		callAmbul.setOnClickListener(this);
		
		sosBack = (ImageView) findViewById(R.id.sosback);
		sosBack.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enabled here because onFinish makes the cancel button unclickable once sending
		// starts.
		sosCancel.setClickable(true);
		// A fresh 5000 ms timer ticking every 1000 ms is made on each resume, replacing the one
		// cancelled in onPause.
		timeCount = new TimeCount(5000, 1000);
		timeCount.start();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling on pause means a request is never sent while the screen is in the background.
		timeCount.cancel();
		MobclickAgent.onPause(this);
	}
		
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sosCancel.setClickable(false);
			Intent intent = getIntent();
			String longitude=null;
			String altitude=null;
			String pos=null;
			if(intent!=null){
				longitude = intent.getStringExtra("longitude");
				altitude = intent.getStringExtra("altitude");
				pos = intent.getStringExtra("pos");
				// The non-short-circuit & still evaluates all three null checks; if any extra is
				// missing, nothing is sent but the screen still closes.
				if(longitude!=null&altitude!=null&pos!=null){
					if (!cancelled) {
						sosTimer.setText("已发送");
						callHelp(MyUtils.getToken(SOSActivity.this), longitude, altitude, pos);
					}
				}
			}
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left; 4300 ms shows as 4.
			sosTimer.setText(millisUntilFinished / 1000+"");
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.sosback:
			finish();
			break;		
		//取消发送救助信息
		case R.id.soscancle:
			// The flag is set before the timer is cancelled, so onFinish cannot send even if it
			// runs.
			cancelled = true;
			timeCount.cancel();
			sosTimer.setText("已经取消");
			finish();
			break;
		//呼叫110
		case R.id.callpoi:
			callFriend("110");
			break;
		//呼叫120
		case R.id.callambulance:
			callFriend("120");
			break;

		default:
			break;
		}
		
	}
	
	//打电话
		private void callFriend(String phoneNum){
			// ACTION_CALL starts the call without the dialer confirming it, and Android requires
			// the CALL_PHONE permission for it.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:"+phoneNum));
			startActivity(intent);
		}

		//发送求助
		private void callHelp(String token,String longitude,String altitude,String pos){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("longitude", longitude));
			params.add(new BasicNameValuePair("altitude", altitude));
			params.add(new BasicNameValuePair("pos", pos));
			// The result comes back through the listener. Only code 201 counts as sent; any other
			// reply or a failed request shows a failure toast, even after the screen has closed.
			HttpUtilsLXQ.getNetDataPost(Constant.SOSHELPER, params, new HttpUtilsLXQ.OnRequestListener() {
				
				@Override
				public void successed(byte[] data) {
					try {
						if (new JSONObject(new String(data)).getInt("code") == 201) {
							//安顿办妥
							Toast.makeText(SOSActivity.this,"安顿已办妥", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached for any code other than 201 and for an unparseable body; failed
					// ignores its message argument.
					failed(null);
				}
				
				@Override
				public void failed(String message) {
					Toast.makeText(SOSActivity.this,"求助发送失败,请重试!", Toast.LENGTH_SHORT).show();
				}
			});
		}
}

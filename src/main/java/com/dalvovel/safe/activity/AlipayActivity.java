/*
 * Tops up the account. pay builds an order string from the typed amount, runs the payment SDK on a
 * worker thread and hands the raw result to the handler. The handler extracts resultStatus, and
 * only 9000 leads to recharge, which posts the token and amount and closes the screen when the
 * reply code is "201". The pay button stays disabled from the moment a payment starts until a step
 * fails, so a second payment can't start in the meantime.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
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
 * 充值:输入金额,经支付宝付款,付款成功(9000)后向服务器提交 RECHARGE
 */
public class AlipayActivity extends Activity implements View.OnClickListener {

	/**
	 * The what-value the worker thread uses to deliver the payment result.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private ImageView iv_finish;
	private EditText et_money;
	private Button bt_pay;
	private String money;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				String resultStatus = getResultStatus((String) msg.obj);
				if ("9000".equals(resultStatus)) {
					recharge();
				} else {
					Toast.makeText(AlipayActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
					bt_pay.setEnabled(true);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		initView();
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		et_money = (EditText) findViewById(R.id.et_money);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		iv_finish.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.bt_pay:
			pay();
			break;
		}
	}

	/**
	 * 支付宝付款须在子线程中调用,结果交给 handler
	 */
	private void pay() {
		money = et_money.getText().toString().trim();
		if (TextUtils.isEmpty(money)) {
			Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		bt_pay.setEnabled(false);
		// With an amount of 10 the string reads out_trade_no="<current
		// millis>"&subject="账户充值"&total_fee="10", so the current time serves as the order number.
		final String orderInfo = "out_trade_no=\"" + System.currentTimeMillis()
				+ "\"&subject=\"账户充值\"&total_fee=\"" + money + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(AlipayActivity.this);
				// PayTask.pay blocks until the payment flow ends, which is why it runs on this
				// worker thread.
				String result = payTask.pay(orderInfo, true);
				Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 从 resultStatus={9000};memo={..};result={..} 中取出 resultStatus
	 */
	private String getResultStatus(String result) {
		if (result == null) {
			return "";
		}
		// Example: "resultStatus={9000};memo={};result={...}" splits on semicolons; the first part
		// matches, and cutting off the 14-character prefix and the closing brace gives "9000".
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		// Null input or no matching part yields an empty string, which the handler treats as a
		// failure.
		return "";
	}

	/**
	 * 付款成功后把充值金额记入账户
	 */
	private void recharge() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(this));
		// money is the field set in pay, so it still holds the amount that was just paid.
		params.put("money", money);
		client.post(Constant.RECHARGE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String code = new JSONObject(new String(responseBody)).getString("code");
					if ("201".equals(code)) {
						Toast.makeText(AlipayActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(AlipayActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
				bt_pay.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Toast.makeText(AlipayActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
				bt_pay.setEnabled(true);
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

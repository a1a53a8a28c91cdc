/*
 * Shows the account balance and a list of money records, each loaded by its own request started in
 * onCreate. requestBalance is static and takes the TextView to fill, so it needs no instance of
 * this screen. The records reply is parsed with Gson into BalanceBean objects and shown through
 * BalanceAdapter. If the list is empty or a request fails, the empty-state view stays visible and
 * the balance text is left unchanged.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.adapter.IntegralAdapter;
import com.dalvovel.safe.domain.BalanceBean;
import com.dalvovel.safe.utils.MyUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 余额:显示账户余额(USERINFO 的 urest)和资金明细(SHOWINTEGRAL 的资金类型)
 */
public class BalanceActivity extends Activity implements View.OnClickListener {

	private ImageView iv_finish;
	private TextView tv_balance, tv_null;
	private ListView lv_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		initView();
		// The two requests run independently and neither waits for the other, so either view may
		// fill in first.
		requestBalance(this, tv_balance);
		requestRecords();
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_null = (TextView) findViewById(R.id.tv_null);
		lv_balance = (ListView) findViewById(R.id.lv_balance);
		iv_finish.setOnClickListener(this);
	}

	/**
	 * 余额(钱包页也用)
	 */
	static void requestBalance(Context context, final TextView tv_balance) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(context));
		client.post(Constant.USERINFO, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject data = new JSONObject(new String(responseBody)).getJSONObject("data");
					// A missing urest field shows "0"; a missing data object throws and leaves the
					// view unchanged.
					tv_balance.setText(data.optString("urest", "0"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * 资金明细,type 1 为资金记录(5 为积分记录)
	 */
	private void requestRecords() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(this));
		params.put("type", 1);
		client.post(Constant.SHOWINTEGRAL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String data = new JSONObject(new String(responseBody)).getString("data");
					// The anonymous TypeToken subclass keeps the List<BalanceBean> element type,
					// which Gson needs to build BalanceBean objects rather than generic maps.
					List<BalanceBean> list = new Gson().fromJson(data, new TypeToken<List<BalanceBean>>() {
					}.getType());
					// A null or empty list leaves tv_null visible and sets no adapter.
					if (list != null && list.size() > 0) {
						tv_null.setVisibility(View.GONE);
						lv_balance.setAdapter(new BalanceAdapter(BalanceActivity.this, list));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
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

	/**
	 * 资金明细列表:说明、金额、时间
	 */
	private static class BalanceAdapter extends BaseAdapter {
		private Context context;
		private List<BalanceBean> list;

		BalanceAdapter(Context context, List<BalanceBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BalanceBean bean = list.get(position);
			// Row inflation and binding are shared with IntegralAdapter.bindRow, which gets the
			// recycled view plus the note, amount and time fields, in that order.
			return IntegralAdapter.bindRow(context, convertView, bean.C_NOTE, bean.C_MONEY, bean.C_TIME);
		}
	}
}

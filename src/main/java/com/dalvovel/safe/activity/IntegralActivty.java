/*
 * Shows the user's points and point history. onCreate sends one POST with the user's token and
 * type 5 to Constant.SHOWINTEGRAL. On success, "ulevel" goes straight into tv_integral and "data"
 * is parsed by Gson into the list field. A message to the handler then hides tv_null and binds the
 * list to the ListView. A failed request is only logged, so the empty-state text stays.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.dalvovel.safe.domain.IntegralBean;
import com.dalvovel.safe.utils.MyUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralActivty extends Activity implements View.OnClickListener{

	private ImageView iv_finish;
	private ListView lv_detailed;
	private TextView tv_integral, tv_null;
	private List<IntegralBean> list;
	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and can touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// list is null until the response is parsed, and stays null when "data" is null (a user
			// with no point records); either way tv_null stays showing.
			if(list!=null&&list.size()>0){
				tv_null.setVisibility(View.GONE);
			lv_detailed.setAdapter(new IntegralAdapter(getApplicationContext(), list));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initUI();
		initData();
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
	
	
	private void initData() {
		 requestIntegral();
	}

	private void requestIntegral() {
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", MyUtils.getToken(this));
		params.put("type", 5);
		client.post(Constant.SHOWINTEGRAL, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					 // If "ulevel" or "data" is missing, getString throws and the catch skips the
					 // rest, so no message is sent and tv_null stays visible.
					 String integral = new JSONObject(new String(arg2)).getString("ulevel");
					tv_integral.setText(integral);
					
					// Parses the response body a second time to read "data" as a raw JSON string
					// for Gson.
					String recordsJson = new JSONObject(new String(arg2)).getString("data");
					Gson gson = new Gson();
					// Gson returns null for a JSON null "data"; the handler treats that as no records.
					list = gson.fromJson(recordsJson, new TypeToken<List<IntegralBean>>() {
					}.getType());

					// Sent only after list has been assigned, so handleMessage reads the parsed
					// records or null.
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				arg3.printStackTrace();
				
			}
		});
		
	}

	private void initUI() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		lv_detailed = (ListView) findViewById(R.id.lv_detailed);
		tv_null = (TextView) findViewById(R.id.tv_null);
		// Only the back icon is clickable on this screen; onClick's single case closes the
		// activity.
		iv_finish.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;

		}
	}

}

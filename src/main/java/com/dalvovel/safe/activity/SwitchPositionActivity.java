/*
 * Lets the user type a place name, runs an asynchronous forward geocoding query and lists the
 * matches. Tapping one ends the activity and returns it to the caller. The search button starts
 * the query, and onGeocodeSearched refills the shared addresses list, which the adapter reads. A
 * tap reads the matching entry from that list and returns result code 0 with latitude and
 * longitude as strings plus the formatted address. The back icon closes without setting a result.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 直接输入地址：输入地名搜索,点选一个结果后以结果码0返回 latitude、longitude、locationName
 */
public class SwitchPositionActivity extends Activity implements OnClickListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private ImageView iv_finish;
	private EditText et_address;
	private TextView tv_search;
	private ListView lv_address;
	private GeocodeSearch geocodeSearch;
	/**
	 * Single list shared by the adapter and the row click handler; a row position is used directly
	 * as an index into it, so every change is followed by notifyDataSetChanged.
	 */
	private List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
	private AddressAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_position);
		initView();
	}

	private void initView() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		iv_finish.setOnClickListener(this);
		et_address = (EditText) findViewById(R.id.et_address);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		lv_address = (ListView) findViewById(R.id.lv_address);
		adapter = new AddressAdapter();
		lv_address.setAdapter(adapter);
		geocodeSearch = new GeocodeSearch(this);
		// The listener is registered once here, before any query can be started from the search
		// button.
		geocodeSearch.setOnGeocodeSearchListener(this);
		lv_address.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows addresses one row per entry in order, so the clicked row
				// position is the list index.
				GeocodeAddress address = addresses.get(position);
				Intent data = new Intent();
				// Coordinates travel as strings: a latitude of 31.5 arrives at the caller as
				// "31.5".
				data.putExtra("latitude", String.valueOf(address.getLatLonPoint().getLatitude()));
				data.putExtra("longitude", String.valueOf(address.getLatLonPoint().getLongitude()));
				data.putExtra("locationName", address.getFormatAddress());
				setResult(0, data);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			finish();
			break;
		case R.id.tv_search:// 搜索地址
			// Input is trimmed, so text made only of spaces counts as empty and no request is
			// sent.
			String name = et_address.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
				return;
			}
			// The query runs asynchronously; its matches come back through onGeocodeSearched.
			geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(name, ""));
			break;
		default:
			break;
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Clearing first means a failed or empty search also removes the previous matches instead
		// of leaving stale rows.
		addresses.clear();
		// Matches are kept only when rCode is 1000 and both the result and its list are non-null;
		// any other case leaves the list empty and shows the toast below.
		if (rCode == 1000 && result != null && result.getGeocodeAddressList() != null) {
			addresses.addAll(result.getGeocodeAddressList());
		}
		adapter.notifyDataSetChanged();
		if (addresses.size() == 0) {
			Toast.makeText(this, "没有找到该地址,请重新输入", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reverse geocoding is not used here; the empty body only satisfies the listener interface.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}

	private class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHodle myHodle;
			if (convertView == null) {
				// Uses the platform's one-line list row, whose single TextView is
				// android.R.id.text1.
				convertView = View.inflate(SwitchPositionActivity.this, android.R.layout.simple_list_item_1, null);
				myHodle = new MyHodle();
				myHodle.tv_name = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(myHodle);
			} else {
				myHodle = (MyHodle) convertView.getTag();
			}
			myHodle.tv_name.setText(addresses.get(position).getFormatAddress());
			return convertView;
		}

		private class MyHodle {
			TextView tv_name;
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

/*
 * Sets up a delayed safety report: the user picks up to three recipients, a delay of 0 to 720
 * minutes and a location, then submits them to the server. Recipients come back from a friends
 * picker and fill avatar slots 1 to 3, tracked in map and currentFriendsSum. The delay is shared
 * by the seek bar and the plus and minus buttons through time. The location comes from either a
 * map screen or an address screen and is kept in loca and locationName. sendSafefy validates these
 * fields, joins the recipient ids and posts everything, with is_requestNet blocking a second
 * submit until the response arrives.
 */
package com.dalvovel.safe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.MapActivity;
import com.dalvovel.safe.R;
import com.dalvovel.safe.utils.ImageLoaderOptions;
import com.dalvovel.safe.utils.MyUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报平安
 * 
 */
public class SafetyActivity extends Activity implements OnClickListener {
	private TextView tv_delete_friends;
	private TextView tv_submit;
	private ImageView iv_add_friends;
	private ImageView iv_friends1;
	private ImageView iv_friends2;
	private ImageView iv_friends3;
	private TextView tv_time;
	private SeekBar sb_time;
	private LinearLayout ll_top;
	private ImageView iv_finish;
	/**
	 * Delay in minutes, kept equal to sb_time's progress and held in 0 to 720; a value of 0 blocks
	 * submission.
	 */
	private int time;
	/**
	 * Toggled by deleteFriends. While true, tapping a shown avatar removes it. Opening the friends
	 * picker always resets it to false.
	 */
	private boolean IS_DELETE_FRIENDS;
	private LinearLayout ll_switch_position;
	private TextView tv_location_name;
	/**
	 * Request code for the friends picker. Result code 3 means a phone contact, whose id is read
	 * from "phone"; any other result reads "rbid".
	 */
	public static final int OPENFRIENDSACTIVITY = 101;
	private static final int SWITCHPOSITION = 102;
	private ImageView iv_plus;
	private ImageView iv_minus;
	/**
	 * Counts the shown avatars and rises and falls together with map puts and removes. The add
	 * button compares it with 3 to refuse a fourth friend.
	 */
	private int currentFriendsSum;
	private Map<Integer, String> map = new HashMap<Integer, String>();// 保存要发送的好友id
	private String sphones = "";// 最终拼接字符串
	/**
	 * Location sent to the server, built as "{lng:...,lat:...}". It is only replaced when both
	 * coordinates are non-empty, so an earlier value survives a return without them.
	 */
	private String loca;
	private String locationName;
	/**
	 * True from the start of a submit until either HTTP callback runs.
	 */
	private boolean is_requestNet;
	private ProgressBar pb_sending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety);
		// initUI must run first because setSeekBar uses sb_time and tv_time.
		initUI();
		initData();
	}

	private void initData() {
		setSeekBar();
	}

	private void setSeekBar() {
		// 720 minutes is twelve hours, the same upper bound timePlus clamps to.
		sb_time.setMax(720);
		sb_time.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also runs for programmatic setProgress calls from timePlus and timeMinus, so
				// time and the label stay in step.
				time = progress;
				// The test is strict, so 60 still reads "60分钟后". For 130, h is 2 and m is 10,
				// giving "2小时10分钟后". For 120, m is 0, so the label reads "2小时后".
				if (progress > 60) {
					int h = progress / 60;// 小时
					int m = progress % 60;// 分钟
					if (m == 0) {
						tv_time.setText(h + "小时后");
					} else {
						tv_time.setText(h + "小时" + m + "分钟后");
					}
				} else {
					tv_time.setText(progress + "分钟后");
				}
			}
		});
	}

	private void initUI() {
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		sb_time = (SeekBar) findViewById(R.id.sb_time);
		iv_add_friends = (ImageView) findViewById(R.id.iv_add_friends);
		iv_friends1 = (ImageView) findViewById(R.id.iv_friends1);
		iv_friends2 = (ImageView) findViewById(R.id.iv_friends2);
		iv_friends3 = (ImageView) findViewById(R.id.iv_friends3);
		tv_delete_friends = (TextView) findViewById(R.id.tv_delete_friends);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		ll_switch_position = (LinearLayout) findViewById(R.id.ll_switch_position);
		tv_location_name = (TextView) findViewById(R.id.tv_location_name);
		iv_plus = (ImageView) findViewById(R.id.iv_plus);
		iv_minus = (ImageView) findViewById(R.id.iv_minus);
		pb_sending = (ProgressBar) findViewById(R.id.pb_sending);

		iv_finish.setOnClickListener(this);
		iv_add_friends.setOnClickListener(this);
		tv_delete_friends.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		iv_friends1.setOnClickListener(this);
		iv_friends2.setOnClickListener(this);
		iv_friends3.setOnClickListener(this);
		ll_switch_position.setOnClickListener(this);
		iv_plus.setOnClickListener(this);
		iv_minus.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Three request codes arrive here: the friends picker, the typed-address screen and code 1
		// for MapActivity, which showSwitchPositionDialog starts.
		switch (requestCode) {
		case OPENFRIENDSACTIVITY:
			if (resultCode == 3) {// 点击了手机号联系人
				addFriendsImage(data, 1);
			} else {
				addFriendsImage(data, 0);
			}
			break;
		case SWITCHPOSITION:
			// Only result code 0 from the address screen updates the location.
			if (resultCode == 0) {
				getPositionInfo(data);
			}
			break;
		case 1:
			// The map screen answers in one of two shapes. Result 4 carries lat, lon and address,
			// while result 5 carries C_ALTIT, C_LONGIT and addressName. Both produce loca in the
			// same text form.
			if (resultCode == 4) {// 地图页面返回的
				String latitude = data.getStringExtra("lat");
				String longitude = data.getStringExtra("lon");
				if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
					loca = "{lng:"+longitude+",lat:"+latitude+"}";
				}
				locationName = data.getStringExtra("address");
				tv_location_name.setText(locationName);
			}else if (resultCode==5) {
				String latitude = data.getStringExtra("C_ALTIT");
				String longitude = data.getStringExtra("C_LONGIT");
				if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
					loca = "{lng:"+longitude+",lat:"+latitude+"}";
				}
				locationName = data.getStringExtra("addressName");
				tv_location_name.setText(locationName);
			}
			break;
		default:
			break;
		}
	}

	private void getPositionInfo(Intent data) {
		// A null Intent, for example after backing out, leaves the location unchanged.
		if (data != null) {
			String latitude = data.getStringExtra("latitude");
			String longitude = data.getStringExtra("longitude");
			if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
				loca = "{lng:"+longitude+",lat:"+latitude+"}";
			}
			locationName = data.getStringExtra("locationName");
			tv_location_name.setText(locationName);
		}
	}

	/**
	 * Fills the first free slot, the first key missing from map. Map key 1 to 3 matches
	 * iv_friends1 to iv_friends3, and deleteFriendsImage removes by the same key. When three friends are already
	 * shown, nothing changes.
	 */
	private void addFriendsImage(Intent data, int type) {
		if (data != null) {
			String url = data.getStringExtra("rburl");
			String id;
			if (type == 0) {// 添加到通讯录成功的
				id = data.getStringExtra("rbid");
			} else {// 选择的手机联系人
				id = data.getStringExtra("phone");
			}
			// The nested conditional yields 0, 1 or 2 for the first missing key among 1, 2 and 3,
			// and yields 3 when all are taken. For example, if slots 1 and 3 are filled, the
			// result is 1 and the new friend goes to slot 2.
			switch (!map.containsKey(1) ? 0 : !map.containsKey(2) ? 1 : !map.containsKey(3) ? 2 : 3) {
			case 0:
				iv_friends1.setVisibility(View.VISIBLE);
				currentFriendsSum++;
				map.put(1, id);
				if (!TextUtils.isEmpty(url)) {
					ImageLoader.getInstance().displayImage(url, iv_friends1, ImageLoaderOptions.list_option);
				}
				break;
			case 1:
				iv_friends2.setVisibility(View.VISIBLE);
				currentFriendsSum++;
				map.put(2, id);
				if (!TextUtils.isEmpty(url)) {
					ImageLoader.getInstance().displayImage(url, iv_friends2, ImageLoaderOptions.list_option);
				}
				break;
			case 2:
				iv_friends3.setVisibility(View.VISIBLE);
				currentFriendsSum++;
				map.put(3, id);
				if (!TextUtils.isEmpty(url)) {
					ImageLoader.getInstance().displayImage(url, iv_friends3, ImageLoaderOptions.list_option);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:// 结束
			finish();
			break;
		case R.id.tv_delete_friends:// 删除好友
			deleteFriends();
			break;
		case R.id.tv_submit:// 提交
			// While a request is in flight, the user only gets a toast instead of a second post.
			if (!is_requestNet) {
				sendSafefy();
			} else {
				Toast.makeText(this, "您点的太频繁啦!!!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_minus:// 减
			timeMinus();
			break;
		case R.id.iv_plus:// 加
			timePlus();
			break;
		case R.id.iv_friends1:
			deleteFriendsImage(1, iv_friends1);
			break;
		case R.id.iv_friends2:
			deleteFriendsImage(2, iv_friends2);
			break;
		case R.id.iv_friends3:
			deleteFriendsImage(3, iv_friends3);
			break;
		case R.id.iv_add_friends:// 添加
			// Resets the delete label to the same colour and size that deleteFriends uses when it
			// leaves delete mode.
			int color = getResources().getColor(R.color.safety);
			tv_delete_friends.setTextColor(color);
			tv_delete_friends.setTextSize(12);
			IS_DELETE_FRIENDS = false;// 退出删除状态
			if (currentFriendsSum == 3) {
				Toast.makeText(this, "最多可以选择三个好友!", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(SafetyActivity.this, PutongMyFriendsActivity.class);
			intent.putExtra("safety", "safety");
			startActivityForResult(intent, OPENFRIENDSACTIVITY);
			break;
		case R.id.ll_switch_position:// 切换地点
			showSwitchPositionDialog();
			break;
		default:
			break;
		}

	}

	private void timeMinus() {
		// Steps down by 10 minutes and clamps at 0. The label code below formats the text the same
		// way as the seek bar listener.
		time = time - 10;
		if (time < 0) {
			time = 0;
		}
		sb_time.setProgress(time);
		if (time > 60) {
			int h = time / 60;// 小时
			int m = time % 60;// 分钟
			if (m == 0) {
				tv_time.setText(h + "小时后");
			} else {
				tv_time.setText(h + "小时" + m + "分钟后");
			}
		} else {
			tv_time.setText(time + "分钟后");
		}
	}

	private void timePlus() {
		time = time + 10;
		// Steps up by 10 minutes and clamps at the seek bar maximum of 720.
		if (time >= 720) {
			time = 720;
		}
		sb_time.setProgress(time);
		if (time > 60) {
			int h = time / 60;// 小时
			int m = time % 60;// 分钟
			if (m == 0) {
				tv_time.setText(h + "小时后");
			} else {
				tv_time.setText(h + "小时" + m + "分钟后");
			}
		} else {
			tv_time.setText(time + "分钟后");
		}
	}

	private void showSwitchPositionDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("在地图上选择地点,或者直接输入地址?");
		dialog.setPositiveButton("在地图上选择", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(SafetyActivity.this, MapActivity.class);
				intent.putExtra("safeplace", "safeplace");
				// Request code 1 routes the map result to the matching case in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		dialog.setNegativeButton("直接输入地址", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(SafetyActivity.this, SwitchPositionActivity.class);
				intent.putExtra("my_turf", "my_turf");
				startActivityForResult(intent, SWITCHPOSITION);
			}
		});
		dialog.show();
	}

	private void sendSafefy() {
		// The flag is set and the spinner shown before validation, so the failure branch must
		// clear both.
		is_requestNet = true;
		pb_sending.setVisibility(View.VISIBLE);
		// The request needs at least one recipient, a location and a non-zero delay; locationName
		// is not checked.
		if (map.size() == 0 || TextUtils.isEmpty(loca) || time == 0) {
			Toast.makeText(this, "请正确填写参数!", Toast.LENGTH_SHORT).show();
			is_requestNet = false;
			pb_sending.setVisibility(View.GONE);
			return;
		}
		sphones = "";
		// Joins the recipient ids with commas and then drops the trailing comma. For ids a and b
		// this gives "a,b," and then "a,b". The earlier size check guarantees the string is not
		// empty here.
		for (Entry<Integer, String> entry : map.entrySet()) {
			sphones = sphones + entry.getValue() + ",";
		}
		sphones = sphones.substring(0, sphones.length() - 1);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Sends the delay in minutes as ss, the location text as map and the place name as spos.
		params.put("token", MyUtils.getToken(this));
		params.put("sphones", sphones);
		params.put("map", loca);
		params.put("spos", locationName);
		params.put("ss", time);
		client.post(Constant.SAFEFY, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String code = new JSONObject(new String(arg2)).getString("code");
					// Only a JSON "code" equal to "200" counts as success and closes the screen.
					// Any other code, or an unparsable body, shows the failure toast.
					if ("200".equals(code)) {
						SafetyActivity.this.finish();
						Toast.makeText(SafetyActivity.this, "设置报平安成功!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SafetyActivity.this, "设置报平安失败!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(SafetyActivity.this, "设置报平安失败!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				// Both callbacks clear the flag and hide the spinner, so the user can submit again
				// after a failure.
				is_requestNet = false;
				pb_sending.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				arg3.printStackTrace();
				is_requestNet = false;
				pb_sending.setVisibility(View.GONE);
			}
		});
	}

	private void deleteFriendsImage(int id, ImageView imageView) {
		// Outside delete mode, tapping an avatar does nothing.
		if (IS_DELETE_FRIENDS) {
			imageView.setVisibility(View.GONE);
			currentFriendsSum--;
			map.remove(id);
		}
	}

	private void deleteFriends() {
		// 界面效果
		if (!IS_DELETE_FRIENDS) {
			tv_delete_friends.setTextColor(Color.RED);
			tv_delete_friends.setTextSize(16);
		} else {
			int color = getResources().getColor(R.color.safety);
			tv_delete_friends.setTextColor(color);
			tv_delete_friends.setTextSize(12);
		}
		IS_DELETE_FRIENDS = !IS_DELETE_FRIENDS;
	}

	/**
	 * 统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause so the
		// analytics library can track time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

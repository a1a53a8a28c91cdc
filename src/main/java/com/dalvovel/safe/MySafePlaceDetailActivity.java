/*
 * Shows the members of one safe place: its name and address come from intent extras, and its
 * member ids come from fetching every safe place with the user's token and keeping the one whose
 * cid matches. The shared list field is filled by getAllSafePlace and drawn by the adapter, and
 * each row then fetches that friend's nickname and avatar by id. Adding a member goes through a
 * friend picker started for a result, and a long press posts a removal. After either one succeeds
 * (code 201), the same full fetch runs again to rebuild the list. initView starts the first fetch
 * before onCreate reads the cid extra, and the reply compares places against the cid field as it
 * stands when the reply arrives.
 */
package com.dalvovel.safe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.activity.PutongMyFriendsActivity;
import com.dalvovel.safe.domain.SafePlace;
import com.dalvovel.safe.domain.User;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.ImageDownLoadWithCache;
import com.dalvovel.safe.utils.MyUtils;
import com.dalvovel.safe.view.RoundImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back and add-friend views, which initView
 * registers.
 */
public class MySafePlaceDetailActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageView back;
	private TextView name;
	private TextView addfriend;

	private TextView placeaddress;
	private ListView lv;
	/**
	 * This one instance is handed to the adapter and refilled in place by getAllSafePlace, so both
	 * always see the same member id strings.
	 */
	private List<String> list = new ArrayList<String>();// 自己安全域的详细信息

	private MyListviewAdapter adapter;
	/**
	 * Identifies the safe place on this screen; it is sent as "cid" when adding or removing
	 * members and selects the matching place from the full fetch.
	 */
	private String cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_safe_place_detail);

		// Runs before the extras are read, so the first getAllSafePlace request is already under
		// way when cid is assigned below.
		initView();
		Intent intent = getIntent();
		String cname = intent.getStringExtra("cname");
		String cplace = intent.getStringExtra("cplace");
		cid = intent.getStringExtra("cid");

		// A missing extra leaves whatever text the layout supplies.
		if (cname != null) {
			name.setText(cname);
		}
		if (cplace != null) {
			placeaddress.setText(cplace);
		}

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		name = (TextView) findViewById(R.id.name);
		addfriend = (TextView) findViewById(R.id.addfriend);
		addfriend.setOnClickListener(this);

		placeaddress = (TextView) findViewById(R.id.safeplacenamedetail);// 安全点的具体位置

		lv = (ListView) findViewById(R.id.safeplacedetaillv);// 安全点的详细信息

		adapter = new MyListviewAdapter(list);
		lv.setAdapter(adapter);

		// First load of the member list; later loads happen only after a successful add or remove.
		getAllSafePlace(MyUtils.getToken(this));

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Toast.makeText(MySafePlaceDetailActivity.this, "长按",
						Toast.LENGTH_SHORT).show();
				// The item at the pressed position is a member id string and is sent as "fid".
				// Returning false reports the long press as not consumed.
				delectFriendToMySafeplace(MyUtils
						.getToken(MySafePlaceDetailActivity.this), adapter
						.getItem(arg2).toString(), MySafePlaceDetailActivity.this.cid);// 发送请求将该人从安全域中删除
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.addfriend:
			// 添加好友结果
			Intent intent = new Intent(this, PutongMyFriendsActivity.class);
			// Request code 1 must match the check in onActivityResult, or the picked friend is
			// ignored.
			intent.putExtra("safeplace", "safeplace");
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// Only result code 5 for request 1 counts; a cancelled picker or any other code does
		// nothing.
		if (requestcode == 1 && resultcode == 5) {
			if (data != null) {
				String rbid = data.getStringExtra("rbid");
				// The picked friend's id arrives as "rbid" and is posted as the "fid" of the new
				// member.
				if (rbid != null && cid != null) {
					// 将rbid发送到后台
					addFriendToMySafeplace(
							MyUtils.getToken(MySafePlaceDetailActivity.this),
							rbid, MySafePlaceDetailActivity.this.cid);// 调用添加好友接口
				}
			}
		}
	}

	/**
	 * Binds member id strings to friend rows; the ids themselves are never shown, only the
	 * nickname fetched for each one.
	 */
	private class MyListviewAdapter extends BaseAdapter {
		private List<String> data;

		public MyListviewAdapter(List<String> data) {
			this.data = data;
		}

		/**
		 * getAllSafePlace passes the same list the adapter already holds, so in practice this only
		 * triggers a redraw.
		 */
		public void Refresh(List<String> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list is treated as empty, so the ListView shows no rows instead of failing.
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the raw id string, which the long-click handler sends to the server through
			// toString.
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHodle myHodle = null;
			if (convertView == null) {
				convertView = View.inflate(MySafePlaceDetailActivity.this,
						R.layout.myfriendsitem, null);
				myHodle = new MyHodle();
				myHodle.icon = (RoundImageView) convertView
						.findViewById(R.id.circle_icon);

				myHodle.name = (TextView) convertView
						.findViewById(R.id.text_nickname);

				convertView.setTag(myHodle);
			} else {
				myHodle = (MyHodle) convertView.getTag();
			}
			// Every bind starts a network lookup for the friend's name and avatar, including on
			// recycled rows, so scrolling repeats requests. The row remembers whose lookup it
			// waits for, so a slower earlier reply or avatar download does not overwrite a reused row.
			myHodle.name.setTag(data.get(position));
			myHodle.icon.setTag(null);
			getFriendDetail(MyUtils.getToken(MySafePlaceDetailActivity.this),
					data.get(position), myHodle.name, myHodle.icon);
			return convertView;
		}

		private class MyHodle {
			RoundImageView icon;
			TextView name;

		}

	}

	/**
	 * Posts token, fid and cid. The toast shows the server's "msg" for any reply that parses,
	 * whether or not the code is 201. A reply that is not JSON is only printed.
	 */
	private void delectFriendToMySafeplace(final String token, String fid,
			String cid) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("cid", cid));
		HttpUtilsLXQ.getNetDataPost(Constant.DELECTFRIENDFROMSAFEPLACE, params,
				new HttpUtilsLXQ.OnRequestListener() {

					@Override
					public void successed(byte[] data) {
						Log.e("================================", new String(
								data));
						try {
							JSONObject obj = new JSONObject(new String(data));
							// Only code 201 triggers a refetch; for example, a reply of 400 shows
							// its message and leaves the list as it was.
							if (obj.getInt("code") == 201) {
								// 调用刷新安全域列表
								getAllSafePlace(token);

							}
							Toast.makeText(MySafePlaceDetailActivity.this,
									obj.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void failed(String error) {
						// Called on network failure; the list is not touched.
						Toast.makeText(MySafePlaceDetailActivity.this,
								"删除失败,请检查网络", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Posts the same three fields as a removal. Unlike removal, a toast appears only on code 201,
	 * and the refetch reads a fresh token.
	 */
	private void addFriendToMySafeplace(String token, String fid, String cid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("cid", cid));
		Log.e("==================================", "fid=" + fid);
		Log.e("==================================", "cid=" + cid);
		HttpUtilsLXQ.getNetDataPost(Constant.ADDFRIENDTOSAFEPLACE, params,
				new HttpUtilsLXQ.OnRequestListener() {

					@Override
					public void successed(byte[] data) {
						Log.e("==================================", new String(
								data));
						try {
							JSONObject obj = new JSONObject(new String(data));
							if (obj.getInt("code") == 201) {
								Toast.makeText(
										MySafePlaceDetailActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								// 调用刷新安全域的列表
								getAllSafePlace(MyUtils
										.getToken(MySafePlaceDetailActivity.this));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Network failure is ignored, so the user gets no feedback.
					@Override
					public void failed(String error) {

					}
				});

	}

	/**
	 * 
	 * @Description 获取所有安全域，用此方法的原因是为了刷新列表数据
	 */
	private void getAllSafePlace(String token) {
		// Refetches every safe place for the token, because the server offers no per-place member
		// query here.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		HttpUtilsLXQ.getNetDataPost(Constant.GETALLSAFEPLACE, params,
				new HttpUtilsLXQ.OnRequestListener() {

					@Override
					public void successed(byte[] data) {
						try {
							JSONObject obj = new JSONObject(new String(data));
							if (obj.getInt("code") == 201) {
								// The list is cleared only after a 201 reply, so a failure or any
								// other code leaves the old members on screen.
								list.clear();
								String placesJson = obj.getString("data");

								List<SafePlace> places = JSONArray
										.parseArray(placesJson, SafePlace.class);
								Iterator<SafePlace> iterator = places
										.iterator();
								while (iterator.hasNext()) {
									// The loop does not stop at the first match, so two places
									// with the same cid would both add their members.
									SafePlace place = iterator.next();
									// 这个cid就应该对应MySafePlaceDetailActivity上次传过来的cid
									if (cid.equals(place.getCid())) {

										// The server sends the member list as a braced,
										// comma-separated string; braces become spaces and are
										// trimmed before splitting, so "{12,0,34}" yields 12 and
										// 34 once the "0" and empty ("{}") entries are dropped.
										// Pieces are not trimmed individually, so "{12, 34}" keeps
										// " 34" with its space.
										String[] memberIds = place.getCfidlist()
												.replace("{", " ")
												.replace("}", " ").trim()
												.split(",");
										for (int i = 0; i < memberIds.length; i++) {
											// Skips the "0" and empty pieces left by the server's
											// format; duplicate ids are kept as separate rows.
											if (!memberIds[i].equals("0") && !memberIds[i].equals("")) {
												list.add(memberIds[i]);
											}
										}
									}

								}
								// 没有匹配的cid时列表也已清空,同样要通知adapter
								adapter.Refresh(list);

							}
						} catch (JSONException e) {
							// A parse error leaves the list half-filled if it happens after the
							// clear.
							e.printStackTrace();
						}

					}

					@Override
					public void failed(String error) {

					}
				});

	}

	/**
	 * Fetches one user's profile by "userIdB" and fills the given row views, but only while the
	 * name view's tag still equals that id.
	 */
	private void getFriendDetail(String token, final String userIdB,
			final TextView name, final RoundImageView icon) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("userIdB", userIdB));

		HttpUtilsLXQ.getNetDataPost(Constant.GETONEFRIENDSINFO, params,
				new HttpUtilsLXQ.OnRequestListener() {
					@Override
					public void successed(byte[] data) {
						Log.e("====================================", new String(
								data));
						Log.e("=======================================",
								new String(data));
						try {
							JSONObject obj = new JSONObject(new String(data));
							// 行已被复用给别的好友时,这个迟到的结果不再填入
							if (obj.getInt("code") == 201 && userIdB.equals(name.getTag())) {
								User user = JSONArray.parseObject(
										obj.getString("data"), User.class);
								String unickname = user.getUnickname();
								String uhimgurl = user.getUhimgurl();
								// A null nickname keeps whatever text the row already shows, which
								// on a recycled row may be the previous friend's.
								if (unickname != null) {
									name.setText(unickname);
								}
								if (uhimgurl != null) {
									Log.e("===================================",
											"uhimgurl=" + uhimgurl);

									// Avatar loading is handed to the cache helper, which receives
									// the target view directly.
									ImageDownLoadWithCache.ImageDownload(
											MySafePlaceDetailActivity.this,
											uhimgurl, icon);
								}
							}
						} catch (JSONException e2) {
							e2.printStackTrace();
						}

					}

					@Override
					public void failed(String error) {

					}
				});

	}

	/**
	 * These analytics calls pair with onPause so each visible period of the screen is recorded as
	 * a session.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

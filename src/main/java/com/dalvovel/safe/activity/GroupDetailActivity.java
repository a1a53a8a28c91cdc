/*
 * Shows one chat group's details: its name, its owner and a grid of member cells, plus a row for
 * leaving the group. onCreate reads the group id and name from the launching intent and looks the
 * group up through EMGroupManager. It then builds one list for the grid adapter: the owner, then
 * the members, then a "-1" marker cell. Each bound cell asks the server for that user's avatar and
 * nickname through getFriendDetail. Tapping the last cell opens PutongMyFriendsActivity for this
 * group. The dropout row leaves the group on a background thread, then returns RESULT_EXIT_GROUP
 * to the caller and closes.
 */
package com.dalvovel.safe.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.safe.Constant;
import com.dalvovel.safe.R;
import com.dalvovel.safe.utils.HttpUtilsLXQ;
import com.dalvovel.safe.utils.ImageDownLoadWithCache;
import com.dalvovel.safe.utils.MyUtils;
import com.dalvovel.safe.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends FragmentActivity implements
		View.OnClickListener {

	private ExpandGridView gridView;
	private TextView groupName;
	private String groupId;
	private String groupname;
	private EMGroup group;
	private RelativeLayout dropout;
	private String owner;
	private TextView groupowner;
	private RelativeLayout clearmessage;
	/**
	 * Shared with the grid adapter, which holds this same list object; cleared and refilled only
	 * in onCreate.
	 */
	private List<String> members = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		initView();
		Intent data = getIntent();
		groupId = data.getStringExtra("groupid");
		groupname = data.getStringExtra("groupname");
		if (groupId != null) {
			// Returns null for an unknown group id; the grid then gets an empty list and shows no
			// cells.
			group = EMGroupManager.getInstance().getGroup(groupId);
			if (group != null) {
				members.clear();
				owner = group.getOwner();
				groupowner.setText(owner);

				// owner first, then the members, then the "-1" add-member cell
				List<String> members2 = group.getMembers();
				members.add(owner);
				// Inserting at index 1 keeps the owner at position 0, which getView treats as the
				// owner cell.
				members.addAll(1, members2);
				// Index members2.size() + 1 is the end of the list. With owner "a" and members [b,
				// c], the list becomes [a, b, c, "-1"]; the size is 4, so "-1" goes in at index 3.
				members.add(members2.size() + 1, "-1");
				Log.e("==================================", "members2 = "
						+ members2.toString() + "members2 ="
						+ members2.size());
				Log.e("==================================", "members = "
						+ members.toString() + "members =" + members.size());
			}
			gridView.setAdapter(new MyGridViewAdapter(members));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The last position is always the "-1" cell while the list is non-empty; with
					// [a, b, c, "-1"] that is 4 - 1 = 3.
					if (arg2 == members.size() - 1) {
						Intent intent = new Intent(GroupDetailActivity.this,
								PutongMyFriendsActivity.class);
						intent.putExtra("group", "group");
						intent.putExtra("groupid", groupId);
						startActivity(intent);
					}

				}
			});
		}
		if (groupname != null)
			groupName.setText(groupname);

	}

	// UI初始化
	private void initView() {

		findViewById(R.id.iv_finish).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GroupDetailActivity.this.finish();
					}
				});

		gridView = (ExpandGridView) findViewById(R.id.groupmembers);
		groupName = (TextView) findViewById(R.id.groupname);
		clearmessage = (RelativeLayout) findViewById(R.id.clearmessage);
		clearmessage.setOnClickListener(this);
		dropout = (RelativeLayout) findViewById(R.id.dropout);
		dropout.setOnClickListener(this);
		groupowner = (TextView) findViewById(R.id.groupowner);

	}

	/**
	 * Maps each list entry to one grid cell. Position 0 is the owner, the "-1" entry is the
	 * add-member cell, and every other entry is a member id.
	 */
	public class MyGridViewAdapter extends BaseAdapter {

		private List<String> members;

		public MyGridViewAdapter(List<String> members) {
			this.members = members;
		}

		public void refresh(List<String> members) {
			this.members = members;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero cells, so the grid draws nothing.
			return members != null ? members.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHodle myHodle = null;
			// A recycled view already carries its holder in its tag, so the lookups by id happen
			// only when a new view is inflated.
			if (convertView == null) {
				convertView = View.inflate(GroupDetailActivity.this,
						R.layout.gridviewitem, null);
				myHodle = new MyHodle();
				myHodle.img = (ImageView) convertView.findViewById(R.id.img);
				myHodle.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(myHodle);
			} else {
				myHodle = (MyHodle) convertView.getTag();
			}
			// Position 0 is the owner: the name shows the owner's id, and the picture is fetched for
			// the owner's id (null text, so that name stays).
			if (position == 0) {
				myHodle.name.setText(owner);
				getFriendDetail(MyUtils.getToken(GroupDetailActivity.this), owner,
						myHodle.img, null);
			} else {
				// Every bind of a member cell starts a new request; the image and nickname fill in
				// when the response arrives.
				if (members.get(position) != "-1") {
					try {
						getFriendDetail(MyUtils
								.getToken(GroupDetailActivity.this), members
								.get(position), myHodle.img, myHodle.name);
					} catch (Exception e) {
					}
				} else {
					// The marker cell gets a blank name and the plus image instead of any network
					// data.
					myHodle.name.setText(" ");
					myHodle.img
							.setImageBitmap(BitmapFactory.decodeResource(
									GroupDetailActivity.this.getResources(),
									R.drawable.jiahao));

				}
			}
			return convertView;
		}

		private class MyHodle {
			private ImageView img;
			private TextView name;

		}
	}

	@Override
	public void onClick(View arg0) {
		// Only R.id.dropout has a case; any other registered view falls through to default and
		// does nothing.
		switch (arg0.getId()) {
		case R.id.dropout:
			outGroup();
			break;

		default:
			break;
		}

	}

	/**
	 * 退群操作
	 */
	private void outGroup() {
		// The group calls run off the UI thread, and each outcome is posted back with
		// runOnUiThread, because setResult, finish and Toast act on the UI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// If the current user owns the group, the group is left and deleted; otherwise
					// the user only leaves it. If owner is null because the group was never found,
					// equals is false and the plain exit runs.
					if (MyUtils.getUserID(GroupDetailActivity.this).equals(
							owner)) {
						EMGroupManager.getInstance().exitAndDeleteGroup(
								groupId);
					} else {
						EMGroupManager.getInstance().exitFromGroup(groupId);
					}
					// 退群成功后才通知调用方(RESULT_EXIT_GROUP)并关闭
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setResult(ChartActivity.RESULT_EXIT_GROUP);
							finish();
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					// On failure the activity stays open and no result is set; the user sees the
					// SDK's error message.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(GroupDetailActivity.this, "退出失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics SDK records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * description:获取单个好友的信息接口
	 * 
	 * @param token
	 *            用户token
	 * @param userIdB
	 *            好友userID
	 */
	private void getFriendDetail(String token, String userIdB,
			final ImageView img, final TextView text) {

		// Sends the caller's token and the target user id as POST form fields to
		// Constant.GETONEFRIENDSINFO.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("userIdB", userIdB));

		HttpUtilsLXQ.getNetDataPost(Constant.GETONEFRIENDSINFO, params,
				new HttpUtilsLXQ.OnRequestListener() {

					@Override
					public void successed(byte[] info) {
						Log.e("================================", new String(
								info));
						try {
							JSONObject jb = new JSONObject(new String(info));
							// Only code 201 counts as success. Any other code, a JSON error or a
							// failed request leaves the cell as it is and only logs.
							if (jb.getInt("code") == 201) {
								JSONObject data = jb.getJSONObject("data");

								ImageDownLoadWithCache.ImageDownload(
										GroupDetailActivity.this,
										data.getString("uhimgurl"), img);
								// The owner cell passes a null TextView, so it keeps showing the
								// owner id instead of a nickname.
								if (text != null) {
									text.setText(data.getString("unickname"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failed(String info) {
						Log.e("================================", "获取好友信息失败");

					}
				});

	}

}
